/*
 * Entry point and shared state for the updater. checkUpdate starts a CheckThread whose result
 * reaches CheckCallback, which may call startDownload; DownloadTask then reports to UpdateHandler.
 * The listeners, the task and the handler all read and write this object's package-private fields.
 * checkUpdate must run first, because it sets context and updateInfo before any download.
 */
package com.solnebex.update.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class UpdateManager {

	/**
	 * Lazily created singleton.
	 */
	private static UpdateManager instance;

	Context context;

	String description;

	UpdateDialog updateDialog;

	String apkUrl;

	String saveDir;

	String apkPath;
	String tmpPath;

	TextView progressText;

	String totalSize;
	String downloadedSize;

	ProgressBar progressBar;
	int progress;

	/**
	 * Polled by the download loop and set by the cancel listeners.
	 */
	boolean cancelled;

	ProgressDialog checkDialog;

	private Thread downloadThread;

	Handler handler;
	private Runnable downloadTask;

	int currentVersionCode;
	private String currentVersionName;

	UpdateInfo updateInfo;

	public UpdateManager() {
		this.description = "";
		this.apkUrl = "";
		this.saveDir = "";
		this.apkPath = "";
		this.tmpPath = "";
		this.currentVersionName = "";
		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// and UpdateHandler touches views from there.
		this.handler = new UpdateHandler(this);
		this.downloadTask = new DownloadTask(this);
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		// Each call clears the flag, so a cancel from a previous download does not stop the next
		// one.
		instance.cancelled = false;
		return instance;
	}

	final void startDownload() {
		// Starts a new thread on each call, reusing the same DownloadTask.
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	public final void checkUpdate(Context context, boolean notifyUser) {
		this.context = context;
		try {
			// If the lookup fails, currentVersionCode stays 0, so any positive server version
			// counts as newer.
			PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			currentVersionName = packageInfo.versionName;
			currentVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (notifyUser) {
			// A dialog that is still showing means a check is running, so a second user request is
			// ignored. The dialog is cancelable, and CheckCallback detects a cancel and drops the
			// result.
			if (checkDialog == null) {
				checkDialog = ProgressDialog.show(this.context, null, "正在检测，请稍后...", true, true);
			} else {
				if (checkDialog.isShowing()) {
					return;
				}
			}
		}
		// The Handler binds to the calling thread, so CheckCallback runs there.
		Handler handler = new Handler(new CheckCallback(this, notifyUser));
		new CheckThread(this, handler).start();
	}

}
