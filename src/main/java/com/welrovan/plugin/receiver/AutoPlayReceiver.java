/*
 * Handles a delayed broadcast for the mode named in its alarm_message extra. When auto-play is on
 * for that mode and no music is playing, it simulates a press of the media play/pause key. The
 * delay extra is used only in the analytics event.
 */
package com.welrovan.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AutoPlayReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			String mode = bundle.getString("alarm_message");
			int delay = bundle.getInt("delay");
			autoPlay(context, mode, delay);

		} catch (Exception e) {
			Toast.makeText(context,
					"There was an error with auto play", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	private void autoPlay(Context context, String mode, int delay) {
		long now = SystemClock.uptimeMillis();
		SharedPreferences settings = context.getSharedPreferences("Prefs",
				Context.MODE_PRIVATE);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Play/pause toggles, so requiring that no music is active keeps the simulated press from
		// pausing audio that is already playing.
		if (settings.contains("prefAutoPlay-" + mode)
				&& settings.getBoolean("prefAutoPlay-" + mode, false)
				&& !audioManager.isMusicActive()) {
			// A key press is a down event followed by an up event. Both use the same time, taken
			// when autoPlay started, and each goes out as an ordered media-button broadcast.
			Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
			context.sendOrderedBroadcast(down, null);

			Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now,
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
			context.sendOrderedBroadcast(up, null);
			Map<String, String> appInfoParams = new HashMap<String, String>();
			appInfoParams.put("mode", mode);
			appInfoParams.put("delay", "" + delay);
			FlurryAgent.logEvent("ExtraActions:AutoPlay", appInfoParams);
		}
	}
}
