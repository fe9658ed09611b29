/*
 * Maps the server answer's loosely typed values into an UpdateInfo, and treats a missing
 * versionCode or any unparsable number as no update.
 */
package com.solnebex.update.sdk.parser;

import com.solnebex.update.sdk.UpdateInfo;

import java.util.Map;

/**
 * Reads the update server's answer (see ApiClient) into an UpdateInfo.
 */
public final class UpdateParser {

	/** Returns null when the answer holds no update information (no versionCode, or a bad number). */
	public static UpdateInfo parse(Map map) {
		if (map.get("versionCode") == null) {
			return null;
		}
		try {
			UpdateInfo info = new UpdateInfo();
			info.versionCode = number(map, "versionCode");
			info.versionName = string(map, "versionName");
			info.downloadUrl = string(map, "downloadUrl");
			info.description = string(map, "description");
			info.forceExit = number(map, "forceExit");
			info.showDialog = number(map, "showDialog");
			info.md5 = string(map, "md5");
			return info;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int number(Map map, String key) {
		Object value = map.get(key);
		// Accepts numbers or strings, since String.valueOf and trim handle both: 12 and " 12 "
		// both give 12, and an absent key gives 0.
		return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
	}

	private static String string(Map map, String key) {
		Object value = map.get(key);
		// An absent key stays null instead of becoming the text "null".
		return value == null ? null : String.valueOf(value);
	}

}
