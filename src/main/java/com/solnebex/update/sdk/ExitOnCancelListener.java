/*
 * Runs when the download dialog is cancelled without its button, e.g. by the back key. It mirrors
 * CancelDownloadListener: it sets the cancelled flag the download loop polls and ends the process
 * for a forced update.
 */
package com.solnebex.update.sdk;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {

	final UpdateManager updateManager;

	ExitOnCancelListener(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		updateManager.cancelled = true;
		if (updateManager.updateInfo.showDialog == 1 && updateManager.updateInfo.forceExit == 1) {
			ApiClient.release();
			try {
				System.exit(0);
			} catch (Exception e) {
			}
		}
	}

}
