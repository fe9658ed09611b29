/*
 * Builds a title-less dialog entirely in code: a vertical root with a nine-patch background holds
 * a title, a body and a button bar. The body shows either a message or a progress bar with its
 * text; setMessage and initProgress each clear it first, so whichever was called last wins.
 * setButton and setButtons likewise replace every existing button. progressBar and progressText
 * are package-visible and stay null until initProgress runs, so callers must call it before
 * updating progress.
 */
package com.solnebex.update.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * The update SDK's dialog: title, message or download progress, and one or two buttons, on a
 * background drawn by NinePatchUtil from the asset update_dialog_bg.9.png.
 */
public final class UpdateDialog extends Dialog {

	static final String BACKGROUND = "update_dialog_bg.9.png";

	private final TextView titleView;

	private final LinearLayout body;

	private final LinearLayout buttonBar;

	ProgressBar progressBar;

	TextView progressText;

	public UpdateDialog(Context context) {
		super(context);
		// Must come before setContentView below, because the Dialog framework rejects window
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels; on a screen of density 2.0, pad is 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		try {
			root.setBackground(NinePatchUtil.loadNinePatchDrawable(context, BACKGROUND));
		} catch (IOException e) {
			Log.e("@@", "no dialog background " + BACKGROUND, e);
		}
		root.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(0, pad, 0, pad);
		buttonBar = new LinearLayout(context);
		root.addView(titleView);
		root.addView(body);
		root.addView(buttonBar);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		TextView messageView = new TextView(getContext());
		messageView.setTextColor(Color.DKGRAY);
		messageView.setText(message);
		body.removeAllViews();
		body.addView(messageView);
	}

	/** Shows a progress bar (0..100) and a progress text in place of the message. */
	public void initProgress() {
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressText = new TextView(getContext());
		progressText.setTextColor(Color.DKGRAY);
		body.removeAllViews();
		body.addView(progressBar);
		body.addView(progressText);
	}

	public void setButton(String text, View.OnClickListener listener) {
		buttonBar.removeAllViews();
		addButton(text, listener);
	}

	public void setButtons(String text1, String text2, View.OnClickListener listener1, View.OnClickListener listener2) {
		buttonBar.removeAllViews();
		addButton(text1, listener1);
		addButton(text2, listener2);
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		// Zero width with weight 1 gives every button an equal share of the bar, so two buttons
		// each take half.
		buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

}
