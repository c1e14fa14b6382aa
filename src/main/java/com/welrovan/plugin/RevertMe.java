/*
 * Restores saved per-mode volume levels on Android's audio streams and reports each restored level
 * to Flurry analytics. A caller builds it with a context and a mode string, then calls doStuff,
 * which fetches the AudioManager and hands it to doAudioStuff. Every preference key is a fixed
 * prefix joined to the mode by a hyphen, so one preferences file holds separate settings for each
 * mode.
 */
package com.welrovan.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RevertMe {

	private Context c;
	private String mode;
	/**
	 * Private preferences file named by the R.string.Prefs resource, opened once in the
	 * constructor and read again on every call.
	 */
	private final SharedPreferences settings;

	public RevertMe(Context context, String mode) {
		c = context;
		this.mode = mode;
		settings = c.getSharedPreferences(c.getString(R.string.Prefs),
				Context.MODE_PRIVATE);
	}

	public void doStuff() {

		AudioManager audioManager = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);
		doAudioStuff(c, audioManager);
	}

	/**
	 * Nothing changes unless the master prefVolumeControl flag for this mode is true. Each of the
	 * six streams is then handled on its own, in the order music, notification, ringer, voice
	 * call, alarm, system, and only when its own change flag is set. For mode "car" the music
	 * check reads prefchangeVolumeMediaRevert-car and the level from prefVolumeMediaRevert-car.
	 */
	private void doAudioStuff(Context c, AudioManager audioManager) {
		if (settings.getBoolean("prefVolumeControl-" + mode, false)) {

			if (settings.getBoolean("prefchangeVolumeMediaRevert-" + mode,
					false)) {
				// Flags value 0 applies the level without showing the volume panel or playing a
				// sound. If the level key is missing, -1 is passed to setStreamVolume as it is.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						settings.getInt("prefVolumeMediaRevert-" + mode, -1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				// The logged volume is read again from the same key and turned into a string, so
				// it matches the level just applied, including "-1" when the key is absent.
				appInfoParams.put("volume",
						settings.getInt("prefVolumeMediaRevert-" + mode, -1)
								+ "");
				FlurryAgent.logEvent("ExtraActions:volumeRevert_MUSIC",
						appInfoParams);
			}
			if (settings.getBoolean(
					"prefchangeVolumeNotificationRevert-" + mode, false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						settings.getInt("prefVolumeNotificationRevert-" + mode,
								-1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				appInfoParams.put("volume", settings.getInt(
						"prefVolumeNotificationRevert-" + mode, -1)
						+ "");
				FlurryAgent.logEvent(
						"ExtraActions:volumeRevert_Notification", appInfoParams);
			}
			if (settings.getBoolean("prefchangeVolumeRingerRevert-" + mode,
					false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						settings.getInt("prefVolumeRingerRevert-" + mode, -1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				appInfoParams.put("volume",
						settings.getInt("prefVolumeRingerRevert-" + mode, -1)
								+ "");
				FlurryAgent.logEvent("ExtraActions:volumeRevert_Ringer",
						appInfoParams);
			}
			if (settings.getBoolean("prefchangeVolumeVoiceRevert-" + mode,
					false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						settings.getInt("prefVolumeVoiceRevert-" + mode, -1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				appInfoParams.put("volume",
						settings.getInt("prefVolumeVoiceRevert-" + mode, -1)
								+ "");
				FlurryAgent.logEvent("ExtraActions:volumeRevert_Voice",
						appInfoParams);
			}
			if (settings.getBoolean("prefchangeVolumeAlarmRevert-" + mode,
					false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						settings.getInt("prefVolumeAlarmRevert-" + mode, -1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				appInfoParams.put("volume",
						settings.getInt("prefVolumeAlarmRevert-" + mode, -1)
								+ "");
				FlurryAgent.logEvent("ExtraActions:volumeRevert_Alarm",
						appInfoParams);
			}
			if (settings.getBoolean("prefchangeVolumeSystemRevert-" + mode,
					false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						settings.getInt("prefVolumeSystemRevert-" + mode, -1), 0);
				Map<String, String> appInfoParams = new HashMap<String, String>();
				appInfoParams.put("mode", mode);
				appInfoParams.put("volume",
						settings.getInt("prefVolumeSystemRevert-" + mode, -1)
								+ "");
				FlurryAgent.logEvent("ExtraActions:volumeRevert_System",
						appInfoParams);
			}

		}
	}
}
