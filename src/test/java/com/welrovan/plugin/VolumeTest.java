/*
 * Sets a media level on the volume screen's connect tab and a ringer level on its disconnect tab
 * for Headset. It then runs HeadsetConnectService and expects a plug to set music to 5 and an
 * unplug to set the ringer to 3. The levels travel from the seek bars through preferences keyed by
 * Constants.Prefs names plus the mode.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class VolumeTest extends AppTest {

    @Test
    public void levelsChosenOnBothTabsAreSetOnPlugAndRestoredOnUnplug() throws Exception {
        Main main = openMain();
        // Keeps the service intent queued when Main opened, to start the service with it below.
        Intent headsetService = shadowOf(app).getNextStartedService();
        Activity headset = tab(main, 2);
        // The volume button is expected to be enabled only after single mode and the volume check
        // are both set.
        click(headset, R.id.radioSingleAppHeadset);
        click(headset, R.id.headsetVolumeCheck);
        assertTrue(headset.findViewById(R.id.ButtonVolumeSettings).isEnabled());
        click(headset, R.id.ButtonVolumeSettings);
        SetVolumeTabActivity volume = follow(SetVolumeTabActivity.class);
        // Tab 0 holds the levels for connect and tab 1 the levels for disconnect.
        assertEquals(2, volume.getTabHost().getTabWidget().getTabCount());

        Activity connect = tab(volume, 0);
        click(connect, R.id.checkBoxMediaVolume);
        ((SeekBar) connect.findViewById(R.id.seekbarMediaVolume)).setProgress(5);
        Activity disconnect = tab(volume, 1);
        click(disconnect, R.id.checkBoxRingerVolumeRevert);
        ((SeekBar) disconnect.findViewById(R.id.seekbarRingerVolumeRevert)).setProgress(3);
        // Each level is stored under its Constants.Prefs name followed by the mode, e.g.
        // VolumeMedia + "Headset".
        assertEquals(5, prefs().getInt(Constants.Prefs.VolumeMedia + "Headset", -1));
        assertEquals(3, prefs().getInt(Constants.Prefs.VolumeRingerRevert + "Headset", -1));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Creates and starts the service so it registers for headset plugs. idleUntil keeps
        // running queued work until each volume change has happened.
        Robolectric.buildService(HeadsetConnectService.class, headsetService).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 3);
    }
}
