package com.velnora.cursocarr;

import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends a request to the school's server and reads its answer as a JSON object.
 * When the system property cursocarr.server is set (for example http://127.0.0.1:8080), it takes
 * the place of the scheme and host of every URL, so that a run on this machine reaches a local
 * server.
 */
public class JSONParser {

	final static private String	TAG = "JSONParser.java";

	/**
	 * GET adds the parameters to the URL's query string and POST sends them as a form body. Returns
	 * null when there is no usable answer: no connection, an error status or a body that is not a
	 * JSON object. With debug set, the answer's body is written to the log.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params, boolean debug) {
		String server = System.getProperty("cursocarr.server");
		if (server != null) {
			url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
		}
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpUriRequest request;
			if (method.equals("POST")) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse response = client.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (debug) {
				Log.d(TAG, "makeHttpRequest " + response.getStatusLine() + ": " + body);
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, "makeHttpRequest " + url + ": " + e);
			return null;
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				Log.e(TAG, "close: " + e);
			}
		}
	}
}
