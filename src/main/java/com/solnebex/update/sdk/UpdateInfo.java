/*
 * Holds the server's update description. showDialog and forceExit are flags compared with 1, and
 * md5 is both checked against the downloaded file and used in its name.
 */
package com.solnebex.update.sdk;

public final class UpdateInfo {

	public int versionCode;

	public String versionName;

	public String downloadUrl;

	public String description;

	public int forceExit;

	public int showDialog;

	public String md5;

}
