/*
 * Application subclass that leaves all setup to YMApplication; it only logs after the inherited
 * onCreate runs, and attachBaseContext simply forwards to the superclass.
 */
package com.fendeno;

import android.content.Context;
import android.util.Log;

import com.ym.sdk.YMApplication;

public class MyApplication extends YMApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("YMMID", "myapplication added");
		}
	

	@Override
	public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
	}
	
	

}
