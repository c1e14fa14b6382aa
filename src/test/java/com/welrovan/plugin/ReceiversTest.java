/*
 * Drives the app's plug, boot and screen-off handling with Robolectric broadcasts. It checks which
 * activity or service each event starts, based on preference keys that end in a mode name.
 * launchDirectly stores settings that make a mode launch one fixed app with no dialog. Each test
 * then sends events and reads the next queued start from the shadow application, and each read
 * uses up that entry. The keyguard and power shadows fake a locked, dark screen where a test needs
 * the unlock path.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class ReceiversTest extends AppTest {

    /**
     * Switches the mode on in single-app mode with the ask-first dialog off, and stores the
     * package and class to launch. For example, mode "Power" gives keys such as
     * "prefStatus-Power". commit() writes synchronously, so the next broadcast already sees these
     * values.
     */
    private void launchDirectly(String mode, String packageName, String className) {
        prefs().edit().putBoolean("prefStatus-" + mode, true).putBoolean("prefSingleLaunchMode-" + mode, true)
                .putBoolean("prefDialog-" + mode, false).putString("App_to_launch_package-" + mode, packageName)
                .putString("App_to_launch_className-" + mode, className).commit();
    }

    /**
     * Compares only the class name of the component in the intent that started(null) returns.
     */
    private void assertLaunched(String className) {
        assertEquals(className, started(null).getComponent().getClassName());
    }

    @Test
    public void chargerRunsPowerOrUsbModeOnlyWhileItIsOn() {
        launchDirectly("Power", "com.example.maps", "com.example.maps.MapsActivity");
        launchDirectly("Usb", "com.example.music", "com.example.music.PlayerActivity");
        // Each plug type picks its own mode: AC runs the Power settings (Maps) and USB runs the
        // Usb settings (Music).
        plugPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertLaunched("com.example.maps.MapsActivity");
        plugPower(BatteryManager.BATTERY_PLUGGED_USB);
        assertLaunched("com.example.music.PlayerActivity");
        // Wireless charging matches neither Power nor Usb, so no activity is queued.
        plugPower(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // With Power switched off, an AC plug starts neither an activity nor a service.
        prefs().edit().putBoolean("prefStatus-Power", false).commit();
        plugPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // With screen-on set for Usb, a USB plug queues ScreenUnlockOffListenerService as well as
        // the app. Activities and services are read from separate queues, so the order of the two
        // checks does not matter.
        prefs().edit().putBoolean("prefScreenOn-Usb", true).commit();
        plugPower(BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(ScreenUnlockOffListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertLaunched("com.example.music.PlayerActivity");
    }

    @Test
    public void headsetServiceIgnoresTheStickyStateRunsPlugAndWritesItselfOff() throws Exception {
        // The sticky broadcast is sent before the service exists, so the service's registration
        // receives it at once. The test expects that first delivery to launch nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ServiceController<HeadsetConnectService> service = Robolectric.buildService(HeadsetConnectService.class).create();
        // Runs the pending main-looper work so that any delivery of the sticky intent has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A restricted keyguard, a non-interactive screen and prefScreenOn-Headset together take
        // the unlock path on plug.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        prefs().edit().putBoolean("prefScreenOn-Headset", true).putBoolean("prefStatus-Headset", true).commit();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // No single-app settings are stored for Headset here, and the test expects GridDialog with
        // mode "Headset".
        assertEquals("Headset", started(GridDialog.class).getStringExtra("mode"));
        // Reads the service's lock by reflection. Disabled means the keyguard is lifted, and
        // screen-off is expected to enable it again.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(service.get(), "kl");
        assertFalse(shadowOf(lock).isEnabled());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(lock).isEnabled());

        // Destroying the service is expected to write prefStatus-Headset false. The default true
        // in getBoolean makes the check fail if the key is missing, and a later plug must then
        // launch nothing.
        service.destroy();
        assertFalse(prefs().getBoolean("prefStatus-Headset", true));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootRestartsHeadsetMonitoringOnlyWhileHeadsetIsOn() {
        // With prefStatus-Headset unset, boot starts no service; once it is true, boot starts
        // HeadsetConnectService.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putBoolean("prefStatus-Headset", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(HeadsetConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenUnlockLiftsTheKeyguardUntilTheScreenGoesOff() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Locks the keyguard and turns screen-on on for Power, so that an AC plug queues the
        // unlock service.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        launchDirectly("Power", "com.example.maps", "com.example.maps.MapsActivity");
        prefs().edit().putBoolean("prefScreenOn-Power", true).commit();
        plugPower(BatteryManager.BATTERY_PLUGGED_AC);
        // Builds the service from the intent the plug queued, so its extras reach it.
        // startCommand(0, 1) passes flags 0 and start id 1.
        ScreenUnlockOffListenerService service = Robolectric.buildService(ScreenUnlockOffListenerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(service, "kl");
        assertFalse(shadowOf(lock).isEnabled());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(lock).isEnabled());
        // Screen-off is expected both to re-enable the lock and to make the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
