/*
 * Button listener that only dismisses the UpdateDialog it was built for; DialogUtil's message
 * dialogs use it.
 */
package com.solnebex.update.sdk;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	private final UpdateDialog dialog;

	DismissClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
