/*
 * Keeps the lock screen out of the way while the device stays awake, then restores it when the
 * screen turns off. Each start checks whether the keyguard is currently showing. If it is, the
 * service disables it through a KeyguardLock created in onCreate, records that it did so, and
 * listens for screen-off. The screen-off broadcast re-enables the keyguard, clears that record,
 * removes the listener and stops the service.
 */
package com.welrovan.plugin;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class ScreenUnlockOffListenerService extends Service {

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				kl.reenableKeyguard();
				// Clearing the flag before stopping keeps onDestroy from re-enabling the keyguard
				// a second time. It also stops onDestroy from unregistering a receiver that is
				// already gone, which would throw IllegalArgumentException.
				isSecurityDisabledByMe = false;
				unregisterScreen();
				killMe();
			}
		}
	};

	private KeyguardManager.KeyguardLock kl;
	private KeyguardManager km;
	@SuppressWarnings("deprecation")
	private boolean isSecurityDisabledByMe;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("HeadsetListener");
		Log.i("ScreenUnlockOffListenerService", " onCreate()");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Log.i("ScreenUnlockOffListenerService", "Headset onStart()");

		if (km.inKeyguardRestrictedInputMode()) {
			kl.disableKeyguard();
			isSecurityDisabledByMe = true;
			registerReceiver(screenOffReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {

		// Re-enables on destroy, and drops the screen-off receiver, only if this service disabled
		// the keyguard itself and the screen has not turned off since.
		if (isSecurityDisabledByMe) {
			kl.reenableKeyguard();
			unregisterScreen();
		}
		km = null;
		kl = null;
		Log.i("ScreenUnlockOffListenerService", " *********onDestroy()");
		super.onDestroy();
	}

	private void unregisterScreen() {
		unregisterReceiver(screenOffReceiver);
	}

	private void killMe() {
		stopSelf();
	}
}
