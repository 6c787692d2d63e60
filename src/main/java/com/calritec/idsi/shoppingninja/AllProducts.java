/*
 * A fragment whose search box fires a suggestion request each time its text changes. The text goes
 * to the suggestions endpoint on a background task, and the answer's "data" list becomes the
 * adapter of the list below.
 */
package com.calritec.idsi.shoppingninja;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calritec.idsi.adapters.SuggestionAdapter;
import com.calritec.idsi.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search box whose text is sent to the server; the suggested products are listed below it.
 */
public class AllProducts extends Fragment {

	ListView list_suggestions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_products, container, false);
		list_suggestions = (ListView) view.findViewById(R.id.list_suggestions);
		EditText edt_search = (EditText) view.findViewById(R.id.edt_search);
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box sends nothing and leaves the last suggestions on screen; every
				// non-empty edit starts its own task.
				if (s.length() > 0)
					new HttpAsyncTask_Suggestions().execute(s.toString());
			}
		});
		return view;
	}

	private class HttpAsyncTask_Suggestions extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... keywords) {
			JSONObject req = new JSONObject();
			try {
				// If put fails, the request goes out as an empty object.
				req.put("keyword", keywords[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return SplashScreen.POST("https://api.dealsapp.example/api/device/v1/suggestions", req);
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran; without this check the
			// adapter would get a null activity.
			if (getActivity() == null)
				return;
			list_suggestions.setAdapter(new SuggestionAdapter(getActivity(), Utils.getDataList(result), AllProducts.this));
		}
	}
}
