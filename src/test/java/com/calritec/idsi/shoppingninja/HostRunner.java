/*
 * A RobolectricTestRunner subclass that installs a JVM-wide content handler and narrows the class
 * loader configuration for each test method. setContentHandlerFactory may be set only once per JVM
 * and throws an Error on a second call; the static initializer guarantees a single call by running
 * once on class load.
 */
package com.calritec.idsi.shoppingninja;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, the app's host, with httpclient's own classes instead of the old copies that
 * android-all carries, and Android's answer to URLConnection.getContent.
 */
public class HostRunner extends RobolectricTestRunner {

	static {
		// As on Android, URLConnection.getContent gives an image's stream; the JDK's own handlers
		// would decode it into an AWT ImageProducer.
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		});
	}

	public HostRunner(Class<?> testClass) throws Exception {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages excluded this way are loaded from the test classpath rather than through
		// Robolectric's instrumenting loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
