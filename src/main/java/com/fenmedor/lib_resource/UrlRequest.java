/*
 * Fetches a URL with a plain HTTP GET and returns the whole response body decoded as UTF-8. Every
 * failure, including a refused connection, a timeout or an error status, turns into an empty
 * string, so callers cannot tell an empty body from a failed request.
 */
package com.fenmedor.lib_resource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlRequest {
	/**
	 * HTTP GET; the body as UTF-8, or "" when the request fails.
	 */
	public static String request(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 5000 ms, so a dead host fails within about five seconds per phase
			// instead of blocking the caller indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// getInputStream throws for error statuses such as 404, so those responses reach the
			// catch and yield "" rather than the error page.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		finally {
			// Runs on both the return and the failure path; connection is still null only when the
			// URL could not be parsed or opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
