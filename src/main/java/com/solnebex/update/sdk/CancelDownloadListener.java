/*
 * Handles the cancel button of the download progress dialog by closing it and raising the shared
 * cancelled flag, which the download loop checks after each chunk.
 */
package com.solnebex.update.sdk;

import android.view.View;

final class CancelDownloadListener implements View.OnClickListener {

	final UpdateManager updateManager;

	CancelDownloadListener(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public final void onClick(View v) {
		updateManager.updateDialog.dismiss();
		updateManager.cancelled = true;
		// Only a forced update, with both flags equal to 1, ends the process; otherwise the app
		// keeps running on the installed version.
		if (updateManager.updateInfo.showDialog == 1 && updateManager.updateInfo.forceExit == 1) {
			ApiClient.release();
			try {
				System.exit(0);
			} catch (Exception e) {
			}
		}
	}

}
