/*
 * Handles power connection broadcasts; disconnection does nothing. On connect it reads the battery
 * status to tell an AC charger from USB and records the result in the isUsb and isPower
 * preferences. If the matching Power or Usb mode is enabled, it can start the screen service and
 * then runs the launch for that mode.
 */
package com.welrovan.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.welrovan.plugin.LaunchMe;
import com.welrovan.plugin.ScreenUnlockOffListenerService;

public class PowerReceiver extends BroadcastReceiver {

	private static boolean isUsb = false;
	private int plugged = -1;
	
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("Prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			// nothing for now
		} else if(intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {

			// Passing a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent;
			// no receiver is left registered.
			Intent power = context.getApplicationContext().registerReceiver(
					null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Any other plug value, including the -1 default for a missing extra, matches neither
			// branch, so nothing is written or launched.
			plugged = power.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);
			if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
				editor.putBoolean("isUsb", false);
				editor.putBoolean("isPower", true);
				// The flags are committed before the mode check, so they record the charger type
				// even when that mode is disabled.
				editor.commit();
				if (settings.contains("prefStatus-Power")
						&& settings.getBoolean("prefStatus-Power", false)) {
					if (settings.getBoolean("prefScreenOn-Power", false)) {
						turnScreenOn(settings, context);
					}
					LaunchMe launcher = new LaunchMe(context, "Power");
					launcher.launchAppAndEverything();

				}
			} else if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
				editor.putBoolean("isUsb", true);
				editor.putBoolean("isPower", false);
				editor.commit();
				if (settings.contains("prefStatus-Usb")
						&& settings.getBoolean("prefStatus-Usb", false)) {
					if (settings.getBoolean("prefScreenOn-Usb", false)) {
						turnScreenOn(settings, context);
					}
					LaunchMe launcher = new LaunchMe(context, "Usb");
					launcher.launchAppAndEverything();
				}
			}
		} 
	}
	
	private void turnScreenOn(SharedPreferences settings, Context context) {
		Intent intent = new Intent(context, ScreenUnlockOffListenerService.class);
		context.startService(intent);
	}
}
