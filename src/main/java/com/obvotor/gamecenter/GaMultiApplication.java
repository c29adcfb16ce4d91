/*
 * A multidex application that initializes the HMS agent on startup but does not call UmUtil.
 */
package com.obvotor.gamecenter;

import android.support.multidex.MultiDexApplication;

public class GaMultiApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		GaUtils.initGame(this);
	}
}
