/*
 * Closes itself and moves its task to the back once the screen is on. onStart does this at once if
 * the screen is already on. Otherwise a receiver registered in onCreate and removed in onDestroy
 * does the same when the screen turns on or the user unlocks.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class FloatActivity extends Activity {


	/**
	 * Screen-off broadcasts also arrive because the filter includes them, but they match neither
	 * branch and are ignored.
	 */
	BroadcastReceiver screenListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				moveTaskToBack(true);
				finish();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				moveTaskToBack(true);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//解锁和屏幕亮的时候都调用
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.setPriority(1000);
		registerReceiver(screenListener, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("FloatAct", "onStart");
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mPowerManager.isScreenOn()) {
			finish();
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("FloatAct", "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(screenListener);
	}
}
