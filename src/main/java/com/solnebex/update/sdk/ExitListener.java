/*
 * Handles the exit button of the update prompt. The prompt is dismissed; only for a forced update
 * (showDialog and forceExit both 1) is ApiClient released and the process ended, otherwise the app
 * continues on the old version.
 */
package com.solnebex.update.sdk;

import android.view.View;

final class ExitListener implements View.OnClickListener {

	final UpdateManager updateManager;

	private final UpdateDialog dialog;

	ExitListener(UpdateManager updateManager, UpdateDialog dialog) {
		this.updateManager = updateManager;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (updateManager.updateInfo.showDialog == 1 && updateManager.updateInfo.forceExit == 1) {
			ApiClient.release();
			try {
				System.exit(0);
			} catch (Exception e) {
			}
		}
	}

}
