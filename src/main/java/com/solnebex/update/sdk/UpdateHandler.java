/*
 * Runs on the looper of the thread that built UpdateManager and applies DownloadTask's messages to
 * the UI: 1 refreshes progress, 2 verifies and installs the finished APK, and 0 closes the dialog
 * and shows a failure toast. DownloadTask stores progress, sizes and paths in UpdateManager fields
 * before posting, so the handler reads them from there rather than from the message.
 */
package com.solnebex.update.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

final class UpdateHandler extends Handler {

	final UpdateManager updateManager;

	UpdateHandler(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The progress views exist only when the prompt path built the download dialog, so
			// silent downloads skip this.
			if (updateManager.updateInfo.showDialog == 1) {
				updateManager.progressBar.setProgress(updateManager.progress);
				updateManager.progressText.setText(updateManager.downloadedSize + "/" + updateManager.totalSize);
			}
			break;
		case 2:
			if (updateManager.updateDialog != null) updateManager.updateDialog.dismiss();

			File apkFile = new File(updateManager.apkPath);
			if (!apkFile.exists()) {
				return;
			}

			String md5 = null;
			try {
				md5 = Md5Util.getFileMd5(apkFile);
				// The computed hash must match the server's md5, ignoring case. A mismatch deletes
				// the file so the next check downloads it again.
				if (!md5.equalsIgnoreCase(updateManager.updateInfo.md5)) {
					Log.e("@@", "apk下载失败");
					apkFile.delete();
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			updateManager.context.startActivity(intent);

			// A forced update ends the process right after the installer is launched.
			if (updateManager.updateInfo.showDialog == 1 && updateManager.updateInfo.forceExit == 1) {
				ApiClient.release();
				try {
					System.exit(0);
				} catch (Exception e) {
				}
			}
			break;
		case 0:
			if (updateManager.updateDialog != null) updateManager.updateDialog.dismiss();
			Toast.makeText(updateManager.context, "无法下载安装文件，请检查SD卡是否挂载", 3000).show();
			break;
		}
	}
}
