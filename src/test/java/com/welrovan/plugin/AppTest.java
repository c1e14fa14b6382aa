package com.welrovan.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh app state, installed apps to launch, and ways to follow the
 * intents that the app sends, as the phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // App statics outlive a test's sandbox: start each test as a new process would.
        Main.isListPopulated = false;
        // The name must match DataHelper's private static field. If the field is renamed, every
        // test fails here.
        Field instance = DataHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the instance makes the next getInstance open the database against this test's
        // application.
        instance.set(null, null);
        // Tests find these apps by label ("Maps") and by activity class.
        installApp("com.example.maps", "com.example.maps.MapsActivity", "Maps");
        installApp("com.example.music", "com.example.music.PlayerActivity", "Music");
        installApp("com.example.radio", "com.example.radio.RadioActivity", "Radio");
    }

    protected void installApp(String packageName, String className, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This label is the name the app list shows and the name pick() searches for.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // The package manager lists an activity as launchable only when it has a MAIN/LAUNCHER
        // filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, and lets background tasks run, until the condition holds. */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs work posted after the condition turned true. The assert then reports a
        // timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Holds the app's background tasks until the latch returned is counted down. */
    protected CountDownLatch holdBackgroundTasks() {
        CountDownLatch held = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task keeps later tasks
        // queued. Callers must count the latch down, in a finally block, or queued tasks never
        // run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return held;
    }

    /** Opens the app from the launcher and waits for its list of apps. */
    protected Main openMain() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // Main sets this flag when its app list has loaded. freshApp clears it before each test.
        idleUntil(() -> Main.isListPopulated);
        return main;
    }

    /** Shows tab index of Main and returns its activity. */
    protected Activity tab(TabActivity host, int index) {
        host.getTabHost().setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab contents live in the host's LocalActivityManager, not in the app's started-activity
        // queue.
        return host.getLocalActivityManager().getCurrentActivity();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the app named, as the list shows it. */
    protected void pick(SetApp setApp, String name) {
        ListView list = setApp.findViewById(R.id.listOfApps);
        // The row position comes from Main.appNameList, so the list's rows must follow that list's
        // order.
        int position = Main.appNameList.indexOf(name);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SetApp openSetApp(Activity tab) {
        click(tab, R.id.buttonSetApp);
        return follow(SetApp.class);
    }

    /** The next activity the app started, checked against the class it names. */
    protected Intent started(Class<?> expected) {
        // Each call takes one intent off the queue. A second call sees the next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        if (expected != null)
            org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity the app asked for, with the intent it sent. */
    protected <T extends Activity> T follow(Class<T> type) {
        return follow(type, started(type));
    }

    protected <T extends Activity> T follow(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A charger of the given BatteryManager plug type goes in. */
    protected void plugPower(int plugged) {
        // The sticky battery broadcast goes out first, so a receiver that reads the plug type on
        // power-connected finds it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    }

    /** Sends a broadcast and lets the receivers run. */
    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void forgetStartedActivities() {
        while (shadowOf(app).getNextStartedActivity() != null);
    }

    protected ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Null when no alarm is scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }
}
