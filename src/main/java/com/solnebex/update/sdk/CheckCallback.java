/*
 * Receives the version-check result on the thread that created its Handler and decides what to
 * show. Message 1 carries an UpdateInfo; any other code counts as failure, including 0, which is
 * what a failed request leaves. A newer version either prompts the user or, when the server turns
 * the dialog off, downloads silently. notifyUser only controls the progress dialog and the
 * "already latest" and failure messages.
 */
package com.solnebex.update.sdk;

import android.os.Handler;
import android.os.Message;

final class CheckCallback implements Handler.Callback {

	final UpdateManager updateManager;

	/**
	 * True for a user-initiated check; false keeps routine checks quiet.
	 */
	private final boolean notifyUser;

	CheckCallback(UpdateManager updateManager, boolean notifyUser) {
		this.updateManager = updateManager;
		this.notifyUser = notifyUser;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// The user cancelled the check dialog, so the result is dropped.
		if (updateManager.checkDialog != null && !updateManager.checkDialog.isShowing()) {
			updateManager.checkDialog = null;
			return false;
		}

		if (notifyUser && updateManager.checkDialog != null) {
			updateManager.checkDialog.dismiss();
			updateManager.checkDialog = null;
		}

		switch (msg.what) {
		case 1:
			updateManager.updateInfo = (UpdateInfo) msg.obj;
			if (updateManager.updateInfo != null) {
				// The comparison is strict, so a server version equal to the installed one is not
				// offered. currentVersionCode stays 0 if the package lookup failed.
				if (updateManager.currentVersionCode < updateManager.updateInfo.versionCode) {
					// apkUrl must be set before startDownload, since DownloadTask reads it.
					updateManager.apkUrl = updateManager.updateInfo.downloadUrl;
					updateManager.description = updateManager.updateInfo.description;
					if (updateManager.updateInfo.showDialog == 1) {
						UpdateDialog dialog = new UpdateDialog(updateManager.context);
						dialog.setTitle("软件版本更新");
						dialog.setMessage(updateManager.description);
						// Not cancelable, so only the two buttons close the prompt.
						dialog.setCancelable(false);
						dialog.setButtons("立即更新", "退出", new UpdateNowListener(updateManager, dialog), new ExitListener(updateManager, dialog));
						dialog.show();
					} else if (NetworkUtil.isNetworkAvailable(updateManager.context)) {
						updateManager.startDownload();
					}
				} else {
					if (notifyUser) {
						DialogUtil.showMessageDialog(updateManager.context, "系统提示", "您当前已经是最新版本");
					}
				}
			}
			break;
		default:
			if (notifyUser) {
				DialogUtil.showMessageDialog(updateManager.context, "系统提示", "无法获取版本更新信息");
			}
		}
		return false;
	}
}
