/*
 * Shows a titled message in an UpdateDialog whose single confirm button only dismisses it; with a
 * null context nothing is shown.
 */
package com.solnebex.update.sdk;

import android.content.Context;

public final class DialogUtil {

	public static void showMessageDialog(Context context, String title, String message) {
		if (context != null) {
			UpdateDialog dialog = new UpdateDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setButton("确定", new DismissClickListener(dialog));
			dialog.show();
		}
	}

}
