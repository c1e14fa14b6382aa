/*
 * Starts the headset connection service for any broadcast it receives, but only when the Headset
 * mode is enabled in the shared preferences; otherwise it does nothing.
 */
package com.welrovan.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrovan.plugin.HeadsetConnectService;

public class StartUpIntentReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("Prefs",
				Context.MODE_PRIVATE);
		if (settings.contains("prefStatus-Headset")
				&& settings.getBoolean("prefStatus-Headset", false)) {
			Intent startIntent = new Intent(context,
					HeadsetConnectService.class);
			context.startService(startIntent);
		}
	}

}
