/*
 * Tests SetApp, the screen where apps are chosen for a mode. In multiple mode, picks go through
 * DataHelper rows per mode, appear as icons on the tab, are offered by GridDialog when LaunchMe
 * runs, and can be cleared. In single mode, one pick is written to preferences and the screen
 * finishes, once the app list's background load is done. A third test checks the limit dialog:
 * adding beyond the limit is refused, Buy and Cancel both close the dialog, and picking a chosen
 * app again deletes its row.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

public class SetAppTest extends AppTest {

    @Test
    public void multipleChoiceIsStoredShownLaunchedAndCleared() throws Exception {
        Main main = openMain();
        SetApp forPower = openSetApp(tab(main, 0));
        pick(forPower, "Radio");
        SetApp forUsb = openSetApp(tab(main, 1));
        // The Usb tab starts in multiple mode, so SetApp receives many=1.
        assertEquals(1, forUsb.getIntent().getIntExtra("many", -1));
        pick(forUsb, "Maps");
        pick(forUsb, "Music");
        click(forUsb, R.id.buttonSetAppOk);
        assertTrue(forUsb.isFinishing());
        DataHelper store = DataHelper.getInstance(app);
        // selectNames returns the names for one mode in the order they were picked.
        assertEquals(Arrays.asList("Maps", "Music"), store.selectNames("Usb"));

        // Switching to Power and back to Usb is expected to show one icon view per stored app.
        tab(main, 0);
        Activity usb = tab(main, 1);
        assertEquals(2, ((LinearLayout) usb.findViewById(R.id.linearLayoutMultipleIconsUsb)).getChildCount());

        // With two Usb apps, LaunchMe starts GridDialog. Its grid has one item per app, and
        // position 1 is the second pick, Music.
        new LaunchMe(app, "Usb").launchAppAndEverything();
        ActivityController<GridDialog> grid = Robolectric.buildActivity(GridDialog.class, started(GridDialog.class)).setup();
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(2, icons.getAdapter().getCount());
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        Intent launched = started(null);
        assertEquals("com.example.music.PlayerActivity", launched.getComponent().getClassName());
        // After the grid pauses, the stored package names are checked in pick order.
        grid.pause();
        assertEquals(Arrays.asList("com.example.maps", "com.example.music"), store.selectPackageNames("Usb"));

        // Clicking an icon reopens SetApp for Usb. Clear empties only the Usb rows and leaves
        // Power's Radio in place.
        click(((LinearLayout) usb.findViewById(R.id.linearLayoutMultipleIconsUsb)).getChildAt(0));
        SetApp again = follow(SetApp.class);
        click(again, R.id.buttonSetAppClear);
        assertTrue(store.selectNames("Usb").isEmpty());
        assertEquals(Arrays.asList("Radio"), store.selectNames("Power"));
    }

    @Test
    public void singleModeWaitsForTheAppListThenSavesOneApp() throws Exception {
        // Hold the app list's background task, so that SetApp opens while it loads.
        CountDownLatch loading = holdBackgroundTasks();
        // Declared before the try so it can be used after the finally. It is assigned once, so the
        // lambda below can capture it.
        SetApp setApp;
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            Activity power = tab(main, 0);
            click(power, R.id.radioSingleAppPower);
            setApp = openSetApp(power);
            // While the load is held, a ProgressDialog shows and the list has no adapter yet.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertNull(((ListView) setApp.findViewById(R.id.listOfApps)).getAdapter());
        } finally {
            // Releases the held task in finally, so it still runs if an assertion above fails.
            loading.countDown();
        }
        // Runs queued work until the loaded list gets its adapter.
        idleUntil(() -> ((ListView) setApp.findViewById(R.id.listOfApps)).getAdapter() != null);
        // Single mode has no OK bar: one pick stores name, package and class, then finishes.
        assertNull(setApp.findViewById(R.id.relativeLayoutButtonSetAppOK));
        pick(setApp, "Music");
        assertTrue(setApp.isFinishing());
        assertEquals("Music", prefs().getString("AppToLaunchName-Power", null));
        assertEquals("com.example.music", prefs().getString("App_to_launch_package-Power", null));
        assertEquals("com.example.music.PlayerActivity", prefs().getString("App_to_launch_className-Power", null));
    }

    @Test
    public void aThirdAppOpensTheLimitUncheckingDeletesAndUninstalledNamesDoNotCount() throws Exception {
        // Three rows exist after Music is added, yet Music is accepted and Radio refused. That
        // fits a limit of two counted apps in which the Gone row does not count.
        DataHelper store = DataHelper.getInstance(app);
        store.insert("Gone", "Usb", "com.example.gone", "com.example.gone.GoneActivity");
        store.insert("Maps", "Usb", "com.example.maps", "com.example.maps.MapsActivity");
        openMain();
        // Opens SetApp directly for Usb in multiple mode.
        SetApp setApp = follow(SetApp.class, new Intent().putExtra("mode", "Usb").putExtra("many", 1));
        pick(setApp, "Music");
        assertEquals(Arrays.asList("Gone", "Maps", "Music"), store.selectNames("Usb"));
        pick(setApp, "Radio");
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertFalse(store.selectNames("Usb").contains("Radio"));
        // Buy closes the dialog and starts a market view intent for the paid edition.
        click(limit.findViewById(R.id.buttonLimitBuy));
        assertFalse(limit.isShowing());
        assertEquals("market://details?id=com.welrovan.pro.plugin", started(null).getDataString());
        pick(setApp, "Radio");
        // Cancel also closes the dialog, and Radio is still not stored.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLimitCancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Picking an app that is already chosen unchecks it and deletes its row.
        pick(setApp, "Maps");
        assertEquals(Arrays.asList("Gone", "Music"), store.selectNames("Usb"));
    }
}
