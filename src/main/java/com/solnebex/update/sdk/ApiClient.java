/*
 * request builds the check URL from the package name and versionCode, reads the whole answer,
 * turns its top-level JSON object into a map and resolves a relative downloadUrl. release
 * disconnects the connection that the last request left in the shared static field. Both methods
 * are synchronized on the class, so a release never runs in the middle of a request. Any I/O or
 * JSON failure reaches the caller as an AppException.
 */
package com.solnebex.update.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Asks the update server about the running app: GET {serverUrl}update/check with the package
 * name and versionCode, answered by a JSON object whose fields UpdateParser reads
 * (versionCode, versionName, downloadUrl, description, forceExit, showDialog, md5).
 */
public final class ApiClient {

	/** The update server's address, ending with "/". */
	public static String serverUrl = "http://127.0.0.1:8080/";

	/**
	 * Replaced by each request and left open afterwards until release disconnects it.
	 */
	private static HttpURLConnection connection;

	public static synchronized Map request(Context context, String params) throws AppException {
		try {
			String pkg = context.getPackageName();
			// Stays 0 when the package manager does not know the package.
			int versionCode = 0;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// params is appended as given, so it must start with '&' and be encoded already. For
			// example package com.a, versionCode 5 and null params give
			// "{serverUrl}update/check?package=com.a&versionCode=5".
			URL url = new URL(serverUrl + "update/check?package=" + URLEncoder.encode(pkg, "UTF-8")
					+ "&versionCode=" + versionCode + (params == null ? "" : params));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// getResponseCode sends the request; any status other than 200 becomes an IOException,
			// and so an AppException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads the body in 1 KB chunks until end of stream before closing it.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 and must be one JSON object, or JSONException leads to
			// AppException.
			Map map = toMap(new JSONObject(out.toString("UTF-8")));
			if (map.get("downloadUrl") != null) {
				// a relative download address is taken from the update server
				map.put("downloadUrl", new URL(url, String.valueOf(map.get("downloadUrl"))).toString());
			}
			return map;
		} catch (IOException e) {
			throw new AppException("update request failed", e);
		} catch (JSONException e) {
			throw new AppException("bad update answer", e);
		}
	}

	/** Closes the connection of the last request. */
	public static synchronized void release() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private static Map toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// JSON null becomes Java null; nested objects and arrays stay as JSONObject and
			// JSONArray values.
			map.put(key, json.isNull(key) ? null : json.get(key));
		}
		return map;
	}

}
