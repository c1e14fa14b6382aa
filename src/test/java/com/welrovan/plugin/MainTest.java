/*
 * Checks Main at start-up: its five tabs, the first-run defaults written to preferences, the
 * started headset service, and the app list. That list puts the do-not-launch entry first and
 * keeps three parallel lists the same size. It also checks that a Main recreated while its list
 * loads keeps one copy of each app, and that each options menu item starts the expected intent.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

public class MainTest extends AppTest {

    @Test
    public void opensWithFiveTabsHeadsetFirstDefaultsAndAppList() throws Exception {
        Main main = openMain();
        TabHost tabs = main.getTabHost();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // A first start opens on the Headset tab and writes defaults such as prefStatus-Headset
        // true and AutoPlayDelay-Headset 1.
        assertEquals("Headset", tabs.getCurrentTabTag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad).getVisibility());
        for (int id : new int[] { R.id.indicatorPower, R.id.indicatorUsb, R.id.indicatorHeadset })
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        assertTrue(prefs().getBoolean("prefStatus-Headset", false));
        assertFalse(prefs().getBoolean("prefDialog-Power", true));
        assertTrue(prefs().contains("prefToggles-Power"));
        assertEquals(1, prefs().getInt("AutoPlayDelay-Headset", -1));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HeadsetConnectService.class.getName(), service.getComponent().getClassName());
        // The do-not-launch choice, then the installed apps by name.
        assertEquals(Main.doNotLaunchText, Main.appNameList.get(0));
        assertTrue(Main.appNameList.containsAll(java.util.Arrays.asList("Maps", "Music", "Radio")));
        // Names, application infos and icons share one index, so a list position names the same
        // app in all three.
        assertEquals(Main.appNameList.size(), Main.applicationInfoList.size());
        assertEquals(Main.appNameList.size(), Main.appDrawables.size());

        // A user's choice survives a restart, and the last tab comes back.
        prefs().edit().putBoolean("prefDialog-Power", true).commit();
        tab(main, 1);
        // A second Main keeps the true stored above, so defaults are written only when absent, and
        // it opens on the last tab shown, tagged "USB".
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USB", again.getTabHost().getCurrentTabTag());
        assertTrue(prefs().getBoolean("prefDialog-Power", false));
    }

    @Test
    public void aMainRecreatedWhileTheListLoadsKeepsOneCopyOfEachApp() throws Exception {
        // Blocks the AsyncTask serial executor, so the list loads of the first Main and of its
        // recreated copy queue up, and both run once the latch is released.
        CountDownLatch loading = holdBackgroundTasks();
        try {
            Robolectric.buildActivity(Main.class).setup().recreate();
        } finally {
            loading.countDown();
        }
        idleUntil(() -> Main.isListPopulated);
        // Exactly five entries: do-not-launch, then the installed apps by name, including the
        // app's own "Plug In Launcher", with no duplicates.
        assertEquals(java.util.Arrays.asList(Main.doNotLaunchText, "Maps", "Music", "Plug In Launcher", "Radio"), Main.appNameList);
        assertEquals(5, Main.applicationInfoList.size());
    }

    @Test
    public void optionsMenuOpensHelpEmailShareAndMarket() throws Exception {
        Main main = openMain();
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.help);
        HelpPage help = follow(HelpPage.class);
        click(help, R.id.buttonEmailDev);
        // The started intent carries the send intent in EXTRA_INTENT, here with the feedback
        // subject.
        Intent mail = started(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback from Plug In Launcher FREE user", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf((android.app.Activity) main).clickMenuItem(R.id.email);
        assertEquals(Intent.ACTION_SEND, ((Intent) started(null).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.share);
        Intent share = started(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Plug In Launcher"));
        // Buy pro opens the same market page as the other paid-edition buttons.
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.itemBuyPro);
        assertEquals("market://details?id=com.welrovan.pro.plugin", started(null).getDataString());
    }
}
