/*
 * Background thread that fetches update data through ApiClient, parses it with UpdateParser and
 * posts one Message to the result handler. what is 1 with the UpdateInfo in obj, -1 when parsing
 * yields null, and stays 0 when the request throws AppException.
 */
package com.solnebex.update.sdk;

import android.os.Handler;
import android.os.Message;

import com.solnebex.update.sdk.parser.UpdateParser;

import java.util.HashMap;
import java.util.Map;

final class CheckThread extends Thread {

	final UpdateManager updateManager;

	private final Handler resultHandler;

	CheckThread(UpdateManager updateManager, Handler handler) {
		this.updateManager = updateManager;
		this.resultHandler = handler;
	}

	@Override
	public final void run() {
		Message resultMsg = new Message();
		Map resultMap;
		try {
			resultMap = ApiClient.request(updateManager.context, "");
			// A null result becomes an empty map, so the parser always receives a map.
			resultMap = resultMap == null ? new HashMap() : resultMap;
			UpdateInfo entity = UpdateParser.parse(resultMap);
			if (entity != null) {
				resultMsg.what = 1;
				resultMsg.obj = entity;
			} else {
				resultMsg.what = -1;
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		// Sent after both success and AppException, so the callback can still close the check
		// dialog.
		resultHandler.sendMessage(resultMsg);
	}
}
