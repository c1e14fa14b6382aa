/*
 * Finds the app's launcher activity through the package manager, starts it under Robolectric, and
 * prints the app name, every tab tag and the current tab. It then walks the current tab's view
 * tree depth first and prints a line for each visible text or image view. Nothing is asserted; the
 * run fails only if setup throws.
 */
package com.welrovan.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app as the phone's launcher does, in Robolectric, and prints its screen.
 * Run with "mvn -q test -Dtest=Start"; a plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match. If the manifest declares no launcher activity for this package,
        // get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Naming the class makes the intent explicit, matching what the launcher sends.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Runs posted main-looper work so the screen is settled before it is printed.
        shadowOf(Looper.getMainLooper()).idle();

        TabHost tabs = ((TabActivity) main).getTabHost();
        // Visiting each tab changes the selection, so the starting tab is saved and restored.
        // Otherwise "Current tab" would show the last tab.
        int current = tabs.getCurrentTab();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            names.append(i == 0 ? "" : " | ").append(tabs.getCurrentTabTag());
        }
        tabs.setCurrentTab(current);
        System.out.println(app.getString(R.string.app_name) + " (" + launcher.activityInfo.name + ")");
        System.out.println("Tabs: " + names);
        System.out.println("Current tab: " + tabs.getCurrentTabTag());
        // Prints the window of the activity hosted in the current tab, not the TabActivity's own
        // window.
        print(((TabActivity) main).getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also checks ancestors, so a hidden view and its whole subtree print nothing.
        if (!view.isShown())
            return;
        // CompoundButton extends TextView, so checkboxes and toggles land here with [x] or [ ]. A
        // leaf view that is none of these types prints nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String state = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + state + " " + text.getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ImageView) {
            System.out.println("  " + view.getClass().getSimpleName());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
