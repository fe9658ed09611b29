/*
 * Lazily builds one shared holder of the external storage root path, ending with a separator so
 * callers can append file names directly.
 */
package com.solnebex.update.sdk;

import android.os.Environment;

import java.io.File;

public final class StorageConfig {

	private static StorageConfig instance;

	/** Root folder on external storage, ending with a separator. */
	public final String rootDir;

	private StorageConfig() {
		rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static synchronized StorageConfig getInstance() {
		if (instance == null) {
			instance = new StorageConfig();
		}
		return instance;
	}

}
