/*
 * Applies a mode's extra actions after an app launch, reading per-mode keys built from a
 * Constants.Prefs prefix plus the mode name. doAllExtras sets stream volumes first and then
 * schedules the auto-play alarm. Each instance binds one context and one mode, and GridDialog
 * creates one per tap.
 */
package com.welrovan.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.flurry.android.FlurryAgent;
import com.welrovan.plugin.receiver.AutoPlayReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LaunchHelper {

    private Context mContext;
    private String mode;
    private SharedPreferences settings;
    final AudioManager audioManager;

    public LaunchHelper(Context c, String mode) {
        mContext = c;
        this.mode = mode;
        settings = c.getSharedPreferences(c.getString(R.string.Prefs), Context.MODE_PRIVATE);
        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    public void doAllExtras() {
        doAudioStuff();
        doAutoPlay();
    }

    private void doAutoPlay() {
        Calendar cal = Calendar.getInstance();
        // Delay in seconds: with 5 stored, the alarm fires about five seconds from now.
        int delayValue = settings.getInt(Constants.Prefs.AutoPlayDelay + mode, -1);
        cal.add(Calendar.SECOND, delayValue);
        Intent intent = new Intent(mContext, AutoPlayReceiver.class);
        intent.putExtra("alarm_message", mode);
        intent.putExtra("delay", delayValue);
        // A fixed request code with FLAG_UPDATE_CURRENT returns the same PendingIntent each time,
        // with its extras replaced. A newer call therefore overwrites the mode and delay of one
        // still pending.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // set() with an equal PendingIntent replaces any earlier alarm, so only the latest
        // schedule fires. RTC_WAKEUP wakes the device for it.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }

    private void doAudioStuff() {
        /* Audio stuff is here. */
        if (settings.getBoolean("prefVolumeControl-" + mode, false)) {

            if (settings.getBoolean(Constants.Prefs.changeVolumeMedia + mode, false)) {
                // Flags of 0 mean no volume UI is shown and no sound plays on the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, settings.getInt(Constants.Prefs.VolumeMedia + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                // The level is read again for the analytics event, so the logged value matches
                // what was just applied.
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeMedia + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_MUSIC", appInfoParams);
            }
            if (settings.getBoolean(Constants.Prefs.changeVolumeNotification + mode, false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, settings.getInt(Constants.Prefs.VolumeNotification + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeNotification + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_Notification", appInfoParams);
            }
            if (settings.getBoolean(Constants.Prefs.changeVolumeRinger + mode, false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, settings.getInt(Constants.Prefs.VolumeRinger + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeRinger + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_Ringer", appInfoParams);
            }
            if (settings.getBoolean(Constants.Prefs.changeVolumeVoice + mode, false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, settings.getInt(Constants.Prefs.VolumeVoice + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeVoice + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_Voice", appInfoParams);
            }
            if (settings.getBoolean(Constants.Prefs.changeVolumeAlarm + mode, false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, settings.getInt(Constants.Prefs.VolumeAlarm + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeAlarm + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_Alarm", appInfoParams);
            }
            if (settings.getBoolean(Constants.Prefs.changeVolumeSystem + mode, false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, settings.getInt(Constants.Prefs.VolumeSystem + mode, -1), 0);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("volume", "" + settings.getInt(Constants.Prefs.VolumeSystem + mode, -1));
                FlurryAgent.logEvent("ExtraActions:volumeChange_System", appInfoParams);
            }
        }
    }
}
