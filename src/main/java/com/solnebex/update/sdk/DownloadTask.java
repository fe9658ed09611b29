/*
 * Downloads the new APK on a worker thread and reports to UpdateManager.handler: message 1 for
 * progress, 2 when the file is complete and 0 on failure. Data streams into a .tmp file that is
 * renamed to .apk only after the stream ends, so the .apk name appears only for a finished
 * download. If the .apk for this md5 and version already exists, the download is skipped and the
 * file is verified and installed directly.
 */
package com.solnebex.update.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

final class DownloadTask implements Runnable {

	final UpdateManager updateManager;

	DownloadTask(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public final void run() {
		try {
			// Naming by md5 and versionCode lets a later run reuse a finished download of the same
			// build.
			String fileName = "App_" + updateManager.updateInfo.md5 + "_" + updateManager.updateInfo.versionCode + ".apk";
			String tmpFileName = "App_" + updateManager.updateInfo.md5 + "_" + updateManager.updateInfo.versionCode + ".tmp";
			// When storage is not mounted, the paths keep their earlier values (initially empty),
			// and the check below reports failure.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				updateManager.saveDir = StorageConfig.getInstance().rootDir + "Update/";
				File file = new File(updateManager.saveDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				updateManager.apkPath = updateManager.saveDir + fileName;
				updateManager.tmpPath = updateManager.saveDir + tmpFileName;
			}

			if (updateManager.apkPath == null || updateManager.apkPath == "") {
				updateManager.handler.sendEmptyMessage(0);
				return;
			}

			File file = new File(updateManager.apkPath);
			if (!file.exists()) {
				File tmpFile = new File(updateManager.tmpPath);
				// Opened without append, so any earlier partial .tmp restarts from zero.
				FileOutputStream fos = new FileOutputStream(tmpFile);

				InputStream is = null;
				try {
					URL url = new URL(updateManager.apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					is = conn.getInputStream();

					DecimalFormat df = new DecimalFormat("0.00");
					// Sizes are shown in megabytes with two decimals, e.g. 5,242,880 bytes gives
					// "5.00MB".
					updateManager.totalSize = (df.format((float) length / 1024 / 1024) + "MB");
					int count = 0;
					byte[] buf = new byte[1024];
					int readNum = 0;
					// The cancelled flag is checked after each chunk. A cancel leaves the .tmp in
					// place and sends no message.
					do {
						readNum = is.read(buf);
						// read returns -1 at end of stream; clamping keeps the count from dropping
						// on the last pass.
						count += Math.max(readNum, 0);
						updateManager.downloadedSize = (df.format((float) count / 1024 / 1024) + "MB");
						// Percent of the content length, e.g. 2,621,440 of 5,242,880 bytes gives
						// 50; an unknown length of -1 or 0 shows 0.
						updateManager.progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						updateManager.handler.sendEmptyMessage(1);
						// At end of stream the rename publishes the .apk and message 2 starts
						// verification. A failed rename sends nothing.
						if (readNum <= 0) {
							if (tmpFile.renameTo(file)) {
								updateManager.handler.sendEmptyMessage(2);
							}
							break;
						}
						fos.write(buf, 0, readNum);
					} while (!updateManager.cancelled);
				} finally {
					fos.close();
					if (is != null) {
						is.close();
					}
				}
			} else {
				// This branch runs on the worker thread and repeats UpdateHandler's md5 check and
				// install.
				if (updateManager.updateDialog != null) {
					updateManager.updateDialog.dismiss();
				}
				File apkFile = new File(updateManager.apkPath);
				if (!apkFile.exists()) {
					return;
				}

				String md5 = null;
				try {
					md5 = Md5Util.getFileMd5(apkFile);
					// A mismatch deletes the file, so the next run downloads it again.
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
				// Opens the package installer on the file URI.
				intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
				updateManager.context.startActivity(intent);

				if (updateManager.updateInfo.showDialog == 1 && updateManager.updateInfo.forceExit == 1) {
					ApiClient.release();
					try {
						System.exit(0);
					} catch (Exception e) {
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			updateManager.handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			updateManager.handler.sendEmptyMessage(0);
		}
	}
	
}
