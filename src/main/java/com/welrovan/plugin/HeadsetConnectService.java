/*
 * Watches wired headset plug events while the service is alive and runs the "Headset" mode. On
 * unplug it calls RevertMe; on plug it may wake the screen and then calls LaunchMe. The plug
 * receiver is registered in onCreate and unregistered in onDestroy, which also stores
 * prefStatus-Headset as false. If waking the screen lifted the keyguard, isSecurityDisabledByMe
 * and a screen-off receiver track that until screen-off or destruction restores it.
 */
package com.welrovan.plugin;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class HeadsetConnectService extends Service {

    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    private PowerManager.WakeLock wl;
    /**
     * True only between disableKeyguard() and the matching re-enable, which is also exactly when
     * screenOffReceiver is registered.
     */
    private boolean isSecurityDisabledByMe;
    private PowerManager pm;

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service: binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("HeadsetListener");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
        // keeps it on for a while after the quick release in turnOnScreen.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "HeadsetListener");
        Log.i("Headset", "Headset onCreate()");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("Headset", "Headset onStart()");
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so registering delivers the last known state at once.
            // Skipping that initial broadcast means only real plug changes act.
            if (intent.hasExtra("state") && !isInitialStickyBroadcast()) {
                int state = intent.getIntExtra("state", 0);
                // State 0 means unplugged; any other value is treated as plugged in.
                if (state == 0) {
                    RevertMe reverter = new RevertMe(getApplicationContext(), "Headset");
                    reverter.doStuff();
                } else {
                    turnOnScreen();
                    LaunchMe launcher = new LaunchMe(arg0, "Headset");
                    launcher.launchAppAndEverything();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetPlugReceiver);
        SharedPreferences settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("prefStatus-Headset", false);
        editor.commit();
        // Restore the keyguard, and drop the screen-off receiver, if this service disabled it and
        // the screen has not turned off since.
        if (isSecurityDisabledByMe) {
            kl.reenableKeyguard();
            unregisterScreen();
        }
        pm = null;
        km = null;
        wl = null;
        kl = null;
        Log.i("Headset", "Headset *********onDestroy()");
        super.onDestroy();
    }

    private void turnOnScreen() {
        SharedPreferences settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs), Context.MODE_PRIVATE);
        if (settings.contains(Constants.Prefs.UnlockBypassSecurity + "Headset")) {
            boolean unlockBypass = settings.getBoolean(Constants.Prefs.UnlockBypassSecurity + "Headset", false);
            // Wakes only when the setting exists and is true and the screen is currently off.
            if (unlockBypass && (!pm.isScreenOn())) {
                wl.acquire();
                if (km.inKeyguardRestrictedInputMode()) {
                    kl.disableKeyguard();
                    isSecurityDisabledByMe = true;
                    /*
                     * re-enable the keyguard once the screen goes off
                     */
                    registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                }
                // Released at once: ON_AFTER_RELEASE keeps the screen lit, and the keyguard stays
                // lifted until screen-off or onDestroy.
                wl.release();
            }
        }
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                kl.reenableKeyguard();
                // Clearing the flag stops onDestroy from unregistering a second time, which would
                // throw IllegalArgumentException.
                isSecurityDisabledByMe = false;
                unregisterScreen();
            }
        }
    };

    private void unregisterScreen() {
        unregisterReceiver(screenOffReceiver);
    }
}
