/*
 * Holds app-wide constants: dialog label text, grid and auto-play limits, a colour parsed once
 * when the class loads, and the SharedPreferences key names in Prefs. Most Prefs keys end in a
 * hyphen and act as prefixes that callers join with a mode name, as LaunchHelper does with its
 * mode and HeadsetConnectService does with "Headset". Each mode therefore keeps its own copy of
 * every setting.
 */
package com.welrovan.plugin;

import android.graphics.Color;

public final class Constants {
    
    /**
     * BuildConfig.DEBUG is a constant expression, so this is a compile-time constant too. Its
     * value is copied into any class that reads it, and those readers must be recompiled to see a
     * change.
     */
    public static final boolean DEBUG_MODE = BuildConfig.DEBUG;

    /**
     * Fixed English text for the dialog options' check boxes. These are not read from string
     * resources, so they stay untranslated.
     */
    public final static String DialogCheckBoxMultipleText = "Multiple apps will be shown in Dialog";
    public final static String DialogCheckBoxYesNoDialogText = "Display a Yes/No dialog";
    public final static int maxNumAppsGrid = 2;
    /**
     * Milliseconds, so 20000 is 20 s; GridDialog dismisses itself after this time.
     */
    public final static int GridDialogTimeoutToDismiss = 20000;
    /**
     * Default and bounds of the auto-play setting. The default 1 lies inside the 0..60 range.
     */
    public final static int AutoPlayDefaultValue = 1;
    public final static int AutoPlayMinValue = 0;
    public final static int AutoPlayMaxValue = 60;
    /**
     * Color.parseColor runs once, when Constants is first initialised, and yields a packed ARGB
     * int. An invalid string here would throw IllegalArgumentException during class
     * initialisation.
     */
    public final static int myRedColor = Color.parseColor("#8A0808");

    /**
     * Key names only, not values. A trailing-hyphen entry becomes a full key once a mode is
     * appended: AutoPlayDelay + "Headset" gives "AutoPlayDelay-Headset". Renaming a value orphans
     * settings already saved under the old key.
     */
    public final class Prefs {
        public static final String SingleLaunchMode = "prefSingleLaunchMode-";
        public static final String EnableBluetooth = "prefEnableBluetooth-";
        public static final String DisableBluetooth = "prefDisableBluetooth-";
        /**
         * Has no trailing hyphen, unlike the prefixes around it, so it reads as a whole key rather
         * than one joined to a mode.
         */
        public static final String BluetoothDeviceToLaunch = "prefBluetoothDeviceToLaunch";
        public static final String EnableWifi = "prefEnableWifi-";
        public static final String DisableWifi = "prefDisableWifi-";
        public static final String EnableBluetoothRevert = "prefEnableBluetoothRevert-";
        public static final String DisableBluetoothRevert = "prefDisableBluetoothRevert-";
        public static final String EnableWifiRevert = "prefEnableWifiRevert-";
        public static final String DisableWifiRevert = "prefDisableWifiRevert-";
        /**
         * The stored name differs from the field name. HeadsetConnectService reads this +
         * "Headset" to decide whether to wake the screen and lift the keyguard on plug-in.
         */
        public static final String UnlockBypassSecurity = "prefScreenOn-";
        public static final String BrightnessChangeStatus = "prefBrightnessChangeStatus-";
        public static final String BrightnessRevertStatus = "prefBrightnessRevertStatus-";
        public static final String BrightnessChangeValue = "prefBrightnessChangeValue-";
        public static final String BrightnessRevertValue = "prefBrightnessRevertValue-";
        public static final String BrightnessChangeAutoMode = "prefBrightnessChangeAutoMode-";
        public static final String BrightnessRevertAutoMode = "prefBrightnessRevertAutoMode-";
        public static final String Last_Loaded_tab = "prefLastLoadedTab";
        public static final String ScreenTimeoutToChangeStatus = "prefScreenTimeout-";
        public static final String ScreenTimeoutValueToChange = "prefScreenTimeoutToChangeValue-";
        public static final String ScreenTimeoutRevertStatus = "prefScreenTimeoutRevert-";
        public static final String ScreenTimeoutValueRevert = "prefScreenTimeoutRevertValue-";
        /**
         * Holds a delay in seconds for each mode. LaunchHelper adds it to the current time when it
         * schedules the auto-play alarm.
         */
        public static final String AutoPlayDelay = "AutoPlayDelay-";
        public static final String RingModeChangeStatus = "prefChangeRingMode-";
        public static final String RingModeRevertStatus = "prefRevertRingMode-";
        public static final String RingModeChangeTo = "prefRingModeToChangeTo-";
        public static final String RingModeRevertTo = "prefRingModeToRevertTo-";
        public static final String SilentMode = "prefSilentMode-";
        public static final String LoudMode = "prefLoudMode-";
        public static final String VibrateMode = "prefVibrateMode-";
        public static final String SilentModeRevert = "prefSilentModeRevert-";
        public static final String LoudModeRevert = "prefLoudModeRevert-";
        public static final String VibrateModeRevert = "prefVibrateModeRevert-";
        /**
         * Each stream has a change flag and a level, each with a Revert twin. LaunchHelper reads
         * the non-Revert pair, gated by a "prefVolumeControl-" + mode switch that has no constant
         * here.
         */
        public static final String changeVolumeAlarm = "prefchangeVolumeAlarm-";
        public static final String changeVolumeAlarmRevert = "prefchangeVolumeAlarmRevert-";
        public static final String changeVolumeMedia = "prefchangeVolumeMedia-";
        public static final String changeVolumeMediaRevert = "prefchangeVolumeMediaRevert-";
        public static final String changeVolumeNotification = "prefchangeVolumeNotification-";
        public static final String changeVolumeNotificationRevert = "prefchangeVolumeNotificationRevert-";
        public static final String changeVolumeRinger = "prefchangeVolumeRinger-";
        public static final String changeVolumeRingerRevert = "prefchangeVolumeRingerRevert-";
        public static final String changeVolumeSystem = "prefchangeVolumeSystem-";
        public static final String changeVolumeSystemRevert = "prefchangeVolumeSystemRevert-";
        public static final String changeVolumeVoice = "prefchangeVolumeVoice-";
        public static final String changeVolumeVoiceRevert = "prefchangeVolumeVoiceRevert-";
        public static final String VolumeAlarm = "prefVolumeAlarm-";
        public static final String VolumeAlarmRevert = "prefVolumeAlarmRevert-";
        public static final String VolumeMedia = "prefVolumeMedia-";
        public static final String VolumeMediaRevert = "prefVolumeMediaRevert-";
        public static final String VolumeNotification = "prefVolumeNotification-";
        public static final String VolumeNotificationRevert = "prefVolumeNotificationRevert-";
        public static final String VolumeRinger = "prefVolumeRinger-";
        public static final String VolumeRingerRevert = "prefVolumeRingerRevert-";
        public static final String VolumeSystem = "prefVolumeSystem-";
        public static final String VolumeSystemRevert = "prefVolumeSystemRevert-";
        public static final String VolumeVoice = "prefVolumeVoice-";
        public static final String VolumeVoiceRevert = "prefVolumeVoiceRevert-";

    }

}
