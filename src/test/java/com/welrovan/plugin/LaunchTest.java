/*
 * Covers the launch path from a plug event to the app. LaunchMe chooses the grid, the yes/no
 * prompt or a direct start from the per-mode preferences, and GridDialog shows the stored apps and
 * drops those no longer installed. LaunchHelper's extras set volumes and schedule the auto-play
 * alarm, AutoPlayReceiver sends play, and RevertMe restores volumes. Preference keys are a name, a
 * "-" and the mode, and results are read back from Robolectric shadows.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.GridView;

import com.welrovan.plugin.dialog.YesNoDialog;
import com.welrovan.plugin.receiver.AutoPlayReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class LaunchTest extends AppTest {

    /**
     * Writes the four single-app preferences of a mode; a null package and class leave the mode
     * with no app set.
     */
    private void singleApp(String mode, boolean ask, String packageName, String className) {
        prefs().edit().putBoolean("prefSingleLaunchMode-" + mode, true).putBoolean("prefDialog-" + mode, ask)
                .putString("App_to_launch_package-" + mode, packageName)
                .putString("App_to_launch_className-" + mode, className).commit();
    }

    @Test
    public void launchMeOpensTheGridThePromptOrTheAppAndRunsExtrasOnlyWhenItLaunches() {
        // With no preferences, a mode is not in single-app mode, so the grid opens; true here and
        // with the prompt marks that a dialog was started, and no alarm means the extras wait for
        // that dialog.
        assertTrue(new LaunchMe(app, "Power").launchAppAndEverything());
        assertEquals("Power", started(GridDialog.class).getStringExtra("mode"));
        assertNull(nextAlarm());

        singleApp("Power", true, "com.example.maps", "com.example.maps.MapsActivity");
        assertTrue(new LaunchMe(app, "Power").launchAppAndEverything());
        started(YesNoDialog.class);
        assertNull(nextAlarm());

        singleApp("Power", false, "com.example.maps", "com.example.maps.MapsActivity");
        // Without the prompt, the app starts at once with ACTION_MAIN, the call returns false, and
        // the extras alarm carries the mode name.
        assertFalse(new LaunchMe(app, "Power").launchAppAndEverything());
        Intent launched = started(null);
        assertEquals("com.example.maps.MapsActivity", launched.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        assertEquals("Power", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));

        // With no package stored, nothing starts and a toast names the mode, but the extras still
        // run.
        singleApp("Usb", true, null, null);
        assertFalse(new LaunchMe(app, "Usb").launchAppAndEverything());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App to Launch on Usb connect is not set"));
        assertEquals("Usb", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));
    }

    @Test
    public void gridClosesOpensTheAppOrSettingsAndDropsUninstalledApps() throws Exception {
        // AppTest never installs "Gone", so the grid must drop it, while Maps is installed.
        DataHelper store = DataHelper.getInstance(app);
        store.insert("Gone", "Usb", "com.example.gone", "com.example.gone.GoneActivity");
        store.insert("Maps", "Usb", "com.example.maps", "com.example.maps.MapsActivity");
        store.insert("Gone", "Power", "com.example.gone", "com.example.gone.GoneActivity");
        Intent open = new Intent().putExtra("mode", "Usb");
        GridDialog grid = Robolectric.buildActivity(GridDialog.class, open).setup().get();
        // Only Maps is shown, and the Usb row for Gone is deleted from the store while the Power
        // row stays.
        assertEquals(1, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(Arrays.asList("com.example.maps"), store.selectPackageNames("Usb"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonGridClose));
        assertTrue(grid.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cancel opens Main and settings opens the system settings, whereas close only finishes
        // the grid.
        Robolectric.buildActivity(GridDialog.class, open).setup();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonGridCancel));
        started(Main.class);
        Robolectric.buildActivity(GridDialog.class, open).setup();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonGridSettings));
        assertEquals(Settings.ACTION_SETTINGS, started(null).getAction());

        // Only create() runs: Power's one app is uninstalled, so the grid finishes during creation
        // with a toast and empties that mode.
        grid = Robolectric.buildActivity(GridDialog.class, new Intent().putExtra("mode", "Power")).create().get();
        assertTrue(grid.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Apps to launch are configured for Power mode"));
        assertTrue(store.selectPackageNames("Power").isEmpty());

        // The tabs drop an uninstalled app from the store too.
        store.insert("Gone", "Power", "com.example.gone", "com.example.gone.GoneActivity");
        // Showing the power tab of Main also checks the stored packages against the installed
        // ones.
        tab(openMain(), 0);
        assertTrue(store.selectPackageNames("Power").isEmpty());
    }

    /**
     * Collects every media button broadcast sent since the test began; the list is cumulative, so
     * later counts include earlier presses.
     */
    private List<Intent> mediaButtons() {
        List<Intent> sent = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
                sent.add(intent);
        return sent;
    }

    @Test
    public void extrasSetVolumesAndTheAlarmPressesPlay() throws Exception {
        // The master switch prefVolumeControl and the media change flag are both on, so media
        // volume 4 is applied; a delay of 3 means 3000 ms.
        prefs().edit().putBoolean("prefVolumeControl-Headset", true).putBoolean("prefchangeVolumeMedia-Headset", true)
                .putInt("prefVolumeMedia-Headset", 4).putInt("AutoPlayDelay-Headset", 3)
                .putBoolean("prefAutoPlay-Headset", true).commit();
        long before = System.currentTimeMillis();
        new LaunchHelper(app, "Headset").doAllExtras();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is wall-clock time within 3000 ms after the start and the end of the call.
        assertTrue(alarm.triggerAtTime >= before + 3000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3000);
        // Firing the alarm's pending intent gives one play/pause press, sent as a down broadcast
        // followed by an up broadcast.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> presses = mediaButtons();
        assertEquals(2, presses.size());
        KeyEvent down = presses.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        KeyEvent up = presses.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
    }

    @Test
    public void autoPlayPressesOnlyWhenOnAndNothingPlays() {
        // The same message the alarm carries, sent straight to the receiver, with the "delay"
        // extra set as well.
        Intent alarm = new Intent(app, AutoPlayReceiver.class).putExtra("alarm_message", "Headset").putExtra("delay", 1);
        broadcast(alarm);
        // With prefAutoPlay-Headset unset nothing is pressed; with it on but music playing, still
        // nothing is pressed.
        assertTrue(mediaButtons().isEmpty());
        prefs().edit().putBoolean("prefAutoPlay-Headset", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        broadcast(alarm);
        assertTrue(mediaButtons().isEmpty());
        shadowOf(audio).setIsMusicActive(false);
        broadcast(alarm);
        // The down/up pair is sent only once nothing plays, and because the list is cumulative
        // these 2 are the only presses in the test.
        assertEquals(2, mediaButtons().size());
    }

    @Test
    public void noVolumeIsTouchedWhileTheMasterSwitchIsOff() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        // Change flags and levels are set for media on connect and for the ringer on revert, but
        // prefVolumeControl-Headset is left unset.
        prefs().edit().putBoolean("prefchangeVolumeMedia-Headset", true).putInt("prefVolumeMedia-Headset", 6)
                .putBoolean("prefchangeVolumeRingerRevert-Headset", true).putInt("prefVolumeRingerRevert-Headset", 5)
                .commit();
        new LaunchHelper(app, "Headset").doAllExtras();
        new RevertMe(app, "Headset").doStuff();
        // Both streams keep 2, so each flag is ignored while the master switch is off.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        prefs().edit().putBoolean("prefVolumeControl-Headset", true).commit();
        new RevertMe(app, "Headset").doStuff();
        // With the switch on, reverting sets the ringer to the stored 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
