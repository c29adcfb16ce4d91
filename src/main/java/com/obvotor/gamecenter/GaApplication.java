/*
 * Calls UmUtil.init and then GaUtils.initGame, which initializes the HMS agent, when the
 * application process starts.
 */
package com.obvotor.gamecenter;

import android.app.Application;

import com.obvotor.um.UmUtil;

public class GaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UmUtil.init(this);
		GaUtils.initGame(this);
	}
}
