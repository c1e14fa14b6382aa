package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class SetAppTest extends AppTest {

    @Test
    public void multipleChoiceIsStoredShownLaunchedAndCleared() throws Exception {
        Main main = openMain();
        SetApp forPower = openSetApp(tab(main, 0));
        pick(forPower, "Radio");
        SetApp forUsb = openSetApp(tab(main, 1));
        assertEquals(1, forUsb.getIntent().getIntExtra("many", -1));
        pick(forUsb, "Maps");
        pick(forUsb, "Music");
        click(forUsb, R.id.buttonSetAppOk);
        assertTrue(forUsb.isFinishing());
        DataHelper store = DataHelper.getInstance(app);
        assertEquals(Arrays.asList("Maps", "Music"), store.selectNames("Usb"));

        tab(main, 0);
        Activity usb = tab(main, 1);
        assertEquals(2, ((LinearLayout) usb.findViewById(R.id.linearLayoutMultipleIconsUsb)).getChildCount());

        new LaunchMe(app, "Usb").launchAppAndEverything();
        ActivityController<GridDialog> grid = Robolectric.buildActivity(GridDialog.class, started(GridDialog.class)).setup();
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(2, icons.getAdapter().getCount());
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        Intent launched = started(null);
        assertEquals("com.example.music.PlayerActivity", launched.getComponent().getClassName());
        grid.pause();
        assertEquals(Arrays.asList("com.example.maps", "com.example.music"), store.selectPackageNames("Usb"));

        click(((LinearLayout) usb.findViewById(R.id.linearLayoutMultipleIconsUsb)).getChildAt(0));
        SetApp again = follow(SetApp.class);
        click(again, R.id.buttonSetAppClear);
        assertTrue(store.selectNames("Usb").isEmpty());
        assertEquals(Arrays.asList("Radio"), store.selectNames("Power"));
    }
}
