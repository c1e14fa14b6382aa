/*
 * Checks the do-not-launch entry of the app list. In single-app mode it is stored as "nothing",
 * and a USB plug then starts no app yet still schedules the extras alarm. In multiple-app mode it
 * becomes one grid icon that runs only the extras, next to a normal app.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.BatteryManager;
import android.widget.GridView;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DoNotLaunchTest extends AppTest {

    @Test
    public void doNotLaunchRunsTheExtrasAloneInSingleAndMultipleMode() throws Exception {
        Main main = openMain();
        Activity usb = tab(main, 1);
        click(usb, R.id.radioSingleAppUsb);
        pick(openSetApp(usb), Main.doNotLaunchText);
        assertEquals("nothing", prefs().getString("App_to_launch_package-Usb", null));
        // Leaving the USB tab and coming back redraws its icon from the stored choice.
        tab(main, 0);
        usb = tab(main, 1);
        ImageButton icon = usb.findViewById(R.id.ImageButtonSetAppUsb);
        assertEquals(R.drawable.dont_launch_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Clears earlier starts, so the null check below covers only the plug.
        forgetStartedActivities();
        plugPower(BatteryManager.BATTERY_PLUGGED_USB);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Usb", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));

        click(usb, R.id.radioMultipleAppUsb);
        SetApp setApp = openSetApp(usb);
        pick(setApp, Main.doNotLaunchText);
        pick(setApp, "Maps");
        plugPower(BatteryManager.BATTERY_PLUGGED_USB);
        Robolectric.buildActivity(GridDialog.class, started(GridDialog.class)).setup();
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Two icons appear in the order they were picked: do-not-launch at 0 and Maps at 1.
        assertEquals(2, icons.getAdapter().getCount());
        // Position 0 starts nothing but schedules the alarm; position 1, further down, starts
        // Maps.
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(nextAlarm());

        plugPower(BatteryManager.BATTERY_PLUGGED_USB);
        Robolectric.buildActivity(GridDialog.class, started(GridDialog.class)).setup();
        icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        assertEquals("com.example.maps.MapsActivity", started(null).getComponent().getClassName());
    }
}
