/*
 * Shows a full-screen splash image for two seconds of uninterrupted foreground time, then opens
 * the activity named in the manifest metadata and closes itself. onResume arms a delayed runnable
 * and onPause cancels it. Because of this, the countdown restarts from the full two seconds each
 * time the activity comes back to the foreground.
 */
package com.obvotor.gamecenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class GaSplashActivity extends Activity {

	private Handler mHandler = new Handler();
	private boolean isPause = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = new View(this);
		// The drawable is looked up by name at run time; if no ga_splash drawable exists the id is
		// 0 and the view gets no background.
		int id = getResources().getIdentifier("ga_splash", "drawable", getPackageName());
		view.setBackgroundResource(id);
		setContentView(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		mHandler.postDelayed(runnable, 2000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		mHandler.removeCallbacks(runnable);
	}

	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Extra guard in case the runnable fires after onPause has already run.
			if(!isPause) {
				jump();
				finish();
			}
		}
	};
	
	private void jump() {
		String ga_launchActivity = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			ga_launchActivity = appInfo.metaData.getString("ga_launchActivity");
		} catch (Exception e) {
			LogUtil.e("Get ga_launchActivity error");
		}
		
		Intent intent = new Intent();
		// The target class name comes from the ga_launchActivity metadata and is resolved inside
		// this same package.
		ComponentName componentName = new ComponentName(getPackageName(), ga_launchActivity);
		intent.setComponent(componentName);
		startActivity(intent);
	}
}
