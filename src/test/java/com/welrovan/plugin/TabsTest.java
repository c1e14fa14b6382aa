/*
 * Walks the Power, Usb and Headset tabs from one table row each. It clicks every control, then
 * checks the preference written, the indicator visibility on Main and the intent started. It then
 * checks the headset-only auto-play and volume controls, the stop and restart of
 * HeadsetConnectService, and that the Bluetooth and Wifi tabs start the paid edition's store page.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrovan.plugin.dialog.AutoPlayNoteDialog;
import com.welrovan.plugin.dialog.GetProVersionDialog;
import com.welrovan.plugin.dialog.SetAutoPlayDelayDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTest {

    @Test
    public void powerUsbAndHeadsetTabsStoreTheirSettings() throws Exception {
        Main main = openMain();
        // tab, mode, on/off button, indicator, single, ask first, screen on, toggles, set toggles
        int[][] tabs = {
                { 0, R.id.ToggleButtonPower, R.id.indicatorPower, R.id.radioSingleAppPower, R.id.powerDialogCheck,
                        R.id.powerScreenOn, R.id.powerToggleCheckbox, R.id.powerButtonSetToggles },
                { 1, R.id.ToggleButtonUsb, R.id.indicatorUsb, R.id.radioSingleAppUsb, R.id.usbDialogCheck,
                        R.id.usbScreenOn, R.id.usbToggleCheckbox, R.id.usbButtonSetToggles },
                { 2, R.id.HeadsetToggleButtonStatus, R.id.indicatorHeadset, R.id.radioSingleAppHeadset,
                        R.id.headsetDialogCheck, R.id.headsetScreenOn, R.id.headsetToggleCheckbox,
                        R.id.headsetButtonSetToggles } };
        // t[0] is both the tab index and the index into modes. t[1] to t[7] are the on/off button,
        // indicator, single radio, ask-first check, screen-on, toggles check and set-toggles
        // button.
        String[] modes = { "Power", "Usb", "Headset" };
        for (int[] t : tabs) {
            String mode = modes[t[0]];
            Activity tab = tab(main, t[0]);
            // Each mode starts on, so the first click writes false and hides the indicator, and
            // the second turns both back on.
            click(tab, t[1]);
            assertFalse(prefs().getBoolean("prefStatus-" + mode, true));
            assertEquals(View.INVISIBLE, main.findViewById(t[2]).getVisibility());
            click(tab, t[1]);
            assertTrue(prefs().getBoolean("prefStatus-" + mode, false));
            assertEquals(View.VISIBLE, main.findViewById(t[2]).getVisibility());

            // In multiple mode SetApp gets many=1 and the ask-first check does not exist yet.
            // After single is chosen, many=0 and the mode is passed.
            click(tab, R.id.buttonSetApp);
            assertEquals(1, started(SetApp.class).getIntExtra("many", -1));
            assertNull(tab.findViewById(t[4]));
            click(tab, t[3]);
            assertTrue(prefs().getBoolean("prefSingleLaunchMode-" + mode, false));
            click(tab, R.id.buttonSetApp);
            Intent setApp = started(SetApp.class);
            assertEquals(0, setApp.getIntExtra("many", -1));
            assertEquals(mode, setApp.getStringExtra("mode"));
            click(tab, t[4]);
            assertTrue(prefs().getBoolean("prefDialog-" + mode, false));
            click(tab, t[5]);
            assertTrue(prefs().getBoolean("prefScreenOn-" + mode, false));
            // Set-toggles stays disabled until the toggles box is checked; then it opens
            // GetProVersionDialog.
            assertFalse(tab.findViewById(t[7]).isEnabled());
            click(tab, t[6]);
            assertTrue(prefs().getBoolean("prefToggles-" + mode, false));
            click(tab, t[7]);
            started(GetProVersionDialog.class);
        }
        // Switching Headset off and on in the loop stops the service and then starts it again. The
        // earliest queued start is skipped, so the following one is the restart.
        assertEquals(HeadsetConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app).getNextStartedService();
        assertEquals(HeadsetConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Activity headset = tab(main, 2);
        // Checking auto-play stores the flag and shows a note dialog. The delay button shows its
        // own dialog.
        click(headset, R.id.headsetPlayCheck);
        assertTrue(prefs().getBoolean("prefAutoPlay-Headset", false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoPlayNoteDialog);
        click(headset, R.id.headsetButtonSetAutoPlayDelay);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetAutoPlayDelayDialog);
        click(headset, R.id.headsetVolumeCheck);
        assertTrue(prefs().getBoolean("prefVolumeControl-Headset", false));
        click(headset, R.id.ButtonVolumeSettings);
        assertEquals("Headset", started(SetVolumeTabActivity.class).getStringExtra("mode"));
    }

    @Test
    public void bluetoothAndWifiTabsPointToThePaidEdition() throws Exception {
        Main main = openMain();
        // Each row holds the tab index, the expected text id and the store button id.
        int[][] pages = { { 3, R.string.bluetooth_tab_get_pro, R.id.buttonBluetoothGoToMarket },
                { 4, R.string.wifi_tab_get_pro, R.id.buttonWifiGoToMarket } };
        for (int[] page : pages) {
            Activity tab = tab(main, page[0]);
            // The text checked is the first child of the button's parent.
            TextView text = (TextView) ((android.view.ViewGroup) tab.findViewById(page[2]).getParent()).getChildAt(0);
            assertEquals(app.getString(page[1]), text.getText().toString());
            click(tab, page[2]);
            assertEquals("market://details?id=com.welrovan.pro.plugin", started(null).getDataString());
        }
    }
}
