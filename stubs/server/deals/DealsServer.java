/*
 * Stand-in for the deals server (api.dealsapp.example, api.retail.example) and the store page
 * (play.google.com), which can't be had here: a small working replacement on 127.0.0.1:443 that
 * answers from deals.json beside it. The run points the code's hosts at it with a hosts file and
 * trusts its certificate, which the build makes (see pom.xml).
 */
package deals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsServer {

	private static DealsServer running;
	private final Path dir = Paths.get(System.getProperty("server.data", "stubs/server"));
	private final JSONObject data;
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final HttpsServer server;
	// the version the store page shows: -Dstore.version, by default the app's own
	public volatile String storeVersion = System.getProperty("store.version", "1.0");
	// a body that a test sets for the next device request, sent with 200 in place of the answer
	public volatile String nextReply;

	/** The server of this run, started on first use; it runs until the run ends. */
	public static synchronized DealsServer running() throws Exception {
		if (running == null)
			running = new DealsServer();
		return running;
	}

	private DealsServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(dir.resolve("deals.json")), StandardCharsets.UTF_8));
		JSONArray known = data.getJSONArray("devices");
		for (int i = 0; i < known.length(); i++)
			devices.put(known.getJSONObject(i).getString("uuid"), known.getJSONObject(i));

		char[] password = System.getProperty("server.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/images/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("placeholder.png")));
			} else if (path.equals("/store/apps/details")) {
				String page = "<html><body><div itemprop=\"softwareVersion\"> " + storeVersion + " </div></body></html>";
				send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/device/v1/") && exchange.getRequestMethod().equals("POST")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply = nextReply;
				nextReply = null;
				if (reply != null) {
					send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
					return;
				}
				Object answer = answer(path.substring("/api/device/v1/".length()), new JSONObject(body));
				if (answer == null)
					send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "application/json", new JSONObject().put("data", answer).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	// the "data" of an endpoint's answer, or null for 404
	private synchronized Object answer(String endpoint, JSONObject req) throws JSONException {
		switch (endpoint) {
		case "register-uuid": {
			JSONObject device = new JSONObject().put("uuid", UUID.randomUUID().toString())
					.put("device_token", req.optString("device_token")).put("os", req.optString("os"))
					.put("user_agent", req.optString("user_agent")).put("name", "").put("email", "");
			devices.put(device.getString("uuid"), device);
			return new JSONObject().put("uuid", device.getString("uuid"));
		}
		case "update-devicetoken": {
			JSONObject device = devices.get(req.getString("uuid"));
			if (device == null)
				return null;
			device.put("device_token", req.getString("device_token"));
			if (!req.optString("email").isEmpty())
				device.put("email", req.getString("email"));
			return new JSONObject().put("uuid", device.getString("uuid"))
					.put("name", device.getString("name")).put("email", device.getString("email"));
		}
		case "refresh": {
			JSONArray ids = req.getJSONArray("url_data_record_ids");
			JSONArray catalogue = data.getJSONArray("catalogue");
			JSONArray found = new JSONArray();
			for (int i = 0; i < ids.length(); i++)
				for (int j = 0; j < catalogue.length(); j++)
					if (catalogue.getJSONObject(j).getString("url_data_record_id").equals(ids.getString(i)))
						found.put(catalogue.getJSONObject(j));
			return found;
		}
		case "hot-deals":
			return data.getJSONArray("deals");
		case "suggestions": {
			String keyword = req.getString("keyword").toLowerCase();
			JSONArray products = data.getJSONArray("products");
			JSONArray found = new JSONArray();
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				if (product.getString("name").toLowerCase().contains(keyword))
					found.put(new JSONObject().put("id", product.getString("id"))
							.put("name", product.getString("name")).put("photo", product.opt("photo")));
			}
			return found;
		}
		case "product": {
			JSONArray products = data.getJSONArray("products");
			for (int i = 0; i < products.length(); i++)
				if (products.getJSONObject(i).getString("id").equals(req.getString("id")))
					return products.getJSONObject(i).getJSONArray("offers");
			return null;
		}
		default:
			return null;
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
