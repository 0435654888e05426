/*
 * Builds a form-encoded query from the name/value pairs and sends it in the body for POST, or adds
 * it to the URL for any other method. It then reads the whole response and parses it as one JSON
 * object. Each call opens and disconnects its own connection, so calls share no state.
 */
package com.example.schoolapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form-encoded parameters to a URL and parses the answer as JSON.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) throws IOException, JSONException {
		// Each name and value is encoded as UTF-8, so a space becomes + and & becomes %26; for
		// example InstCode with the value "A B" gives InstCode=A+B.
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : params) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		boolean post = method.equals("POST");
		// The comparison is case-sensitive, so only the exact string POST sends a body; with no
		// parameters the URL is left as given.
		if (!post && query.length() > 0)
			url += "?" + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// An error status such as 404 makes this throw an IOException, which reaches the
			// caller; a body that is not a JSON object throws JSONException in the parse below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 only at the end of the stream, and each pass copies just the n bytes
			// it read, so a body longer than 4096 bytes takes several passes.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
