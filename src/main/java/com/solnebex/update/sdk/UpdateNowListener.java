/*
 * Handles the update-now button. It closes the prompt and replaces any earlier download dialog
 * with a new progress dialog. It then hands that dialog's progress views to UpdateManager for
 * UpdateHandler, wires the cancel button and cancel listener, and starts the download.
 */
package com.solnebex.update.sdk;

import android.view.View;

final class UpdateNowListener implements View.OnClickListener {

	final UpdateManager updateManager;

	private final UpdateDialog dialog;

	UpdateNowListener(UpdateManager updateManager, UpdateDialog dialog) {
		this.updateManager = updateManager;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (updateManager.updateDialog != null) {
			updateManager.updateDialog.dismiss();
			updateManager.updateDialog = null;
		}
		updateManager.updateDialog = new UpdateDialog(updateManager.context);
		updateManager.updateDialog.setTitle("正在下载新版本");
		updateManager.updateDialog.initProgress();
		// Assigned before startDownload, so the first progress message finds the views.
		updateManager.progressBar = updateManager.updateDialog.progressBar;
		updateManager.progressText = updateManager.updateDialog.progressText;
		// Touching outside does not close the dialog; the button and a back-key cancel both set
		// the cancelled flag.
		updateManager.updateDialog.setCanceledOnTouchOutside(false);
		updateManager.updateDialog.setButton("取消", new CancelDownloadListener(updateManager));
		updateManager.updateDialog.setOnCancelListener(new ExitOnCancelListener(updateManager));
		updateManager.updateDialog.show();
		updateManager.startDownload();
	}

}
