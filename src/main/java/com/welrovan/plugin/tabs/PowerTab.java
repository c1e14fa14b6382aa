/*
 * Shows and stores the Power tab's settings: check boxes, a toggle button and a launch-mode radio
 * group are mirrored into shared preferences under keys ending in "-Power". The screen shows
 * either the single chosen app or a scrolling row of icons for several apps. onCreate binds views
 * and listeners, onResume reloads the controls from the preferences and rebuilds the launch-mode
 * area, and onCheckedChanged swaps the single-app block, the icon row and an inflated no-app-set
 * block in and out of position 3 of the root layout. Every click on an app icon, the current app
 * name or the set-app button opens SetApp with mode "Power" and a "many" extra (0 in single mode,
 * 1 otherwise).
 */
package com.welrovan.plugin.tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrovan.plugin.DataHelper;
import com.welrovan.plugin.Main;
import com.welrovan.plugin.R;
import com.welrovan.plugin.SetApp;
import com.welrovan.plugin.dialog.GetProVersionDialog;

import java.util.List;

public class PowerTab extends Activity implements OnClickListener, OnCheckedChangeListener {

    private static final String LOGGING_TAG = PowerTab.class.getSimpleName();

    private CheckBox dialogCheck, toggleCheck, unlockCheck;
    private RadioButton single, multiple;
    /**
     * The three containers that the launch-mode code rearranges: llRoot holds the swappable block
     * at index 3, llSingleApp is the single-app block, and llMultipleApp receives one icon per
     * stored package.
     */
    LinearLayout llRoot, llSingleApp, llCheckboxes, llMultipleApp;
    /**
     * Inflated lazily by addNoAppSetButtonToLayout and then reused, so null until no app has been
     * set at least once.
     */
    private View noAppSetLayout = null;
    private Button buttonSetToggles;
    private ToggleButton togglebutton;
    private SharedPreferences settings;
    /**
     * One editor shared by every listener; each handler puts its value and commits at once, so a
     * preference is written only on a user click and never on setChecked.
     */
    private Editor editor;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        llRoot = (LinearLayout) findViewById(R.id.linearLayoutRootPower);
        llSingleApp = (LinearLayout) findViewById(R.id.linearLayoutSingleAppPower);
        llCheckboxes = (LinearLayout) findViewById(R.id.LinearLayoutCheckboxesPower);
        scrollViewMultiple = (HorizontalScrollView) findViewById(R.id.scrollViewMultipleIconsPower);
        llMultipleApp = (LinearLayout) findViewById(R.id.linearLayoutMultipleIconsPower);

        // The preference file name comes from a string resource, so every screen reading
        // R.string.Prefs sees the same values.
        settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs),
                Context.MODE_PRIVATE);
        editor = settings.edit();

        dialogCheck = (CheckBox) findViewById(R.id.powerDialogCheck);
        dialogCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialogCheck.isChecked()) {
                    editor.putBoolean("prefDialog-Power", true);
                } else {
                    editor.putBoolean("prefDialog-Power", false);
                }
                editor.commit();
            }
        });

        unlockCheck = (CheckBox) findViewById(R.id.powerScreenOn);
        unlockCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (unlockCheck.isChecked()) {
                    editor.putBoolean("prefScreenOn-Power", true);
                } else {
                    editor.putBoolean("prefScreenOn-Power", false);
                }
                editor.commit();
            }
        });

        togglebutton = (ToggleButton) findViewById(R.id.ToggleButtonPower);
        togglebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (togglebutton.isChecked()) {
                    editor.putBoolean("prefStatus-Power", true);
                    // Tab index 0 is this tab, matching the prefLastLoadedTab value written in
                    // onResume.
                    Main.setIndicatorForTab(0, true);
                } else {
                    editor.putBoolean("prefStatus-Power", false);
                    Main.setIndicatorForTab(0, false);
                }
                editor.commit();
            }
        });

        buttonSetToggles = (Button) findViewById(R.id.powerButtonSetToggles);
        buttonSetToggles.setOnClickListener(this);

        toggleCheck = (CheckBox) findViewById(R.id.powerToggleCheckbox);
        toggleCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (toggleCheck.isChecked()) {
                    editor.putBoolean("prefToggles-Power", true);
                    // The set-toggles button is only usable while this box is checked;
                    // setRadioButtonsFromPrefs applies the same rule when values are reloaded.
                    buttonSetToggles.setEnabled(true);
                } else {
                    editor.putBoolean("prefToggles-Power", false);
                    buttonSetToggles.setEnabled(false);
                }
                editor.commit();
            }
        });

        RadioGroup launchModeGroup = (RadioGroup) findViewById(R.id.radioGroupLaunchModePower);
        launchModeGroup.setOnCheckedChangeListener(this);

        single = (RadioButton) findViewById(R.id.radioSingleAppPower);
        multiple = (RadioButton) findViewById(R.id.radioMultipleAppPower);
        // Builds the launch-mode area once before the first resume; onResume calls it again after
        // the radio buttons are restored.
        setUpLaunchMode();

    }

    /**
     * Shows the stored app name, or a not-set text when the key is absent; a click on the name
     * opens SetApp just like the icon does.
     */
    private void setCurrentAppText() {
        String appText;
        if (settings.contains("AppToLaunchName-Power")) {
            appText = settings.getString("AppToLaunchName-Power", null);
        } else {
            appText = getApplicationContext().getString(R.string.CurrentAppNotSet);
        }
        TextView tv2 = (TextView) findViewById(R.id.CurrentAppNamePower);

        tv2.setTextSize(22);
        tv2.setText(appText);
        tv2.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName(getApplicationContext(), SetApp.class.getName());
                        intent.putExtra("mode", "Power");
                        boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Power", false);
                        // Example: prefSingleLaunchMode-Power true gives many = 0; false or absent
                        // gives 1.
                        intent.putExtra("many", isSingle ? 0 : 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Each branch first removes every view that may occupy the swappable slot, so the following
     * addView at index 3 never hits a view that already has a parent.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioSingleAppPower:
                llCheckboxes.removeView(dialogCheck);
                llRoot.removeView(llSingleApp);
                llRoot.removeView(scrollViewMultiple);
                llRoot.removeView(noAppSetLayout);
                llRoot.addView(llSingleApp, 3);
                // The dialog check box exists only in single mode, so it is put back at position 1
                // of the check box row here and removed again in multiple mode.
                llCheckboxes.addView(dialogCheck, 1);
                setSingleAppIconAndText();
                // The check box is only synced when the key exists; otherwise it keeps its current
                // state.
                if (settings.contains("prefDialog-Power")) {
                    if (settings.getBoolean("prefDialog-Power", false)) {
                        dialogCheck.setChecked(true);
                    } else {
                        dialogCheck.setChecked(false);
                    }
                }
                dialogCheck.setEnabled(true);
                editor.putBoolean("prefSingleLaunchMode-Power", true);
                editor.commit();
                break;
            case R.id.radioMultipleAppPower:
                llCheckboxes.removeView(dialogCheck);
                llRoot.removeView(scrollViewMultiple);
                llRoot.removeView(llSingleApp);
                llRoot.removeView(noAppSetLayout);
                // Icons are built only when the row is empty, so switching back and forth does not
                // reload every package icon.
                if (llMultipleApp.getChildCount() < 1) {
                    setAppIconMultiple();
                }
                llRoot.addView(scrollViewMultiple, 3);
                editor.putBoolean("prefSingleLaunchMode-Power", false);
                editor.commit();
            default:
                break;
        }

    }

    /**
     * Multiple-mode app icons are plain ImageViews registered with this listener, so any ImageView
     * click opens SetApp; ImageButton extends ImageView, but the single-app button has its own
     * listener.
     */
    public void onClick(View src) {
        if (src instanceof ImageView) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(getApplicationContext(), SetApp.class.getName());
            intent.putExtra("mode", "Power");
            boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Power", false);
            intent.putExtra("many", isSingle ? 0 : 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (src.getId()) {
                case R.id.powerButtonSetToggles:
                    // The toggle button only opens the pro version dialog, with no extras.
                    intent.setClassName(getApplicationContext(), GetProVersionDialog.class.getName());
                    startActivity(intent);
                    break;
                case R.id.buttonSetApp:
                    intent.setClassName(getApplicationContext(), SetApp.class.getName());
                    intent.putExtra("mode", "Power");
                    boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Power", false);
                    intent.putExtra("many", isSingle ? 0 : 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                default:
                    break;
            }
        }
    }

    /**
     * Restoring the radio buttons can fire onCheckedChanged before setUpLaunchMode runs, so the
     * layout may be rearranged twice on resume.
     */
    public void onResume() {
        super.onResume();
        setRadioButtonsFromPrefs();
        setUpLaunchMode();
        editor.putInt("prefLastLoadedTab", 0);
        editor.commit();
    }

    /**
     * Chooses between the two layouts from the stored mode; an absent key means multiple mode,
     * which also hides the dialog check box.
     */
    private void setUpLaunchMode() {
        if (settings.getBoolean("prefSingleLaunchMode-Power", false)) {
            llRoot.removeView(scrollViewMultiple);
            setSingleAppIconAndText();
        } else {
            llRoot.removeView(llSingleApp);
            llCheckboxes.removeView(dialogCheck);
            setAppIconMultiple();
        }
    }

    /**
     * Throws NameNotFoundException when either the stored package or class name is missing, and
     * getActivityIcon throws it too when the component no longer resolves; the caller treats both
     * alike.
     */
    private void setAppIcon() throws NameNotFoundException {
        String packageName = settings.getString("App_to_launch_package-Power", null);
        String className = settings.getString("App_to_launch_className-Power", null);
        ImageButton imgB = (ImageButton) findViewById(R.id.ImageButtonSetAppPower);
        // The app's own icon is only a default; every branch that reaches setImageDrawable
        // replaces it.
        Drawable draw = getApplication().getResources().getDrawable(R.drawable.icon);
        if (packageName != null && className != null) {
            imgB.setVisibility(View.VISIBLE);
            // A package and class name of "nothing", in any case, mean no app is launched, so the
            // no-launch icon is shown instead of resolving a component.
            if (!packageName.equalsIgnoreCase("nothing") && !className.equalsIgnoreCase("nothing")) {
                PackageManager pm = getPackageManager();
                ComponentName cn = new ComponentName(packageName, className);
                draw = pm.getActivityIcon(cn);
            } else {
                draw = getResources().getDrawable(R.drawable.dont_launch_icon);
            }
        } else {
            imgB.setVisibility(View.INVISIBLE);
            throw new NameNotFoundException();
        }
        imgB.setAdjustViewBounds(true);
        // Caps the icon at 100 pixels; adjustViewBounds keeps its aspect ratio within that box.
        imgB.setMaxHeight(100);
        imgB.setMaxWidth(100);
        imgB.setImageDrawable(draw);
        imgB.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName(getApplicationContext(), SetApp.class.getName());
                        intent.putExtra("mode", "Power");
                        boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Power", false);
                        intent.putExtra("many", isSingle ? 0 : 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
        );
    }

    private void setSingleAppIconAndText() {
        if (settings.contains("AppToLaunchName-Power")) {
            // indexOfChild returns -1 when the view is not a child, so the swap happens only while
            // the no-app block is shown.
            if (llRoot.indexOfChild(noAppSetLayout) > 0) {
                llRoot.removeView(noAppSetLayout);
                llRoot.addView(llSingleApp, 3);
            }
            try {
                setAppIcon();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOGGING_TAG, "setAppIcon() : could not resolve packageName", e);
                // reset the preferences
                editor.remove("App_to_launch_package-Power");
                editor.remove("App_to_launch_className-Power");
                editor.remove("AppToLaunchName-Power");
                editor.commit();
                // start all over again
                setSingleAppIconAndText();
                return;
            }
            // Reached only after the icon was set, so the name and the icon come from the same
            // stored values.
            setCurrentAppText();
        } else {
            llRoot.removeView(llSingleApp);
            addNoAppSetButtonToLayout();
        }
    }

    /**
     * Kept outside the single-app block so both can be removed and re-added at index 3 of llRoot.
     */
    HorizontalScrollView scrollViewMultiple;

    /**
     * Always clears the row before filling it, so repeat calls never duplicate icons; an empty
     * list from DataHelper shows the no-app block instead.
     */
    private void setAppIconMultiple() {
        if (llRoot.indexOfChild(noAppSetLayout) > 0) {
            llRoot.removeView(noAppSetLayout);
        }
        llMultipleApp.removeAllViews();
        DataHelper dbHelper = DataHelper.getInstance(getApplicationContext());
        List<String> packageNames = dbHelper.selectPackageNames("Power");
        if (packageNames.size() < 1) {
            addNoAppSetButtonToLayout();
        } else {
            PackageManager pm = getPackageManager();
            Drawable d = null;
            // numberID runs alongside i from 1, so the icons get ids 201, 202 and so on in list
            // order.
            for (int i = 0, numberID = 1; i < packageNames.size(); i++, numberID++) {
                ImageView temp = new ImageView(this);
                temp.setId(numberID + 200);
                if (packageNames.get(i).equalsIgnoreCase("nothing")) {
                    // A stored package name of "nothing" gets the grey no-launch icon and is not
                    // looked up.
                    d = getApplication().getResources().getDrawable(R.drawable.grey_no_launch);
                } else {
                    try {
                        d = pm.getApplicationInfo(packageNames.get(i), 0).loadIcon(pm);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An unresolved package is deleted from the database for the Power mode,
                        // but its ImageView is still added in this pass with no image.
                        d = null;
                        Log.e(LOGGING_TAG, "setAppIconMultiple() : could not resolve packageName = " + packageNames.get(i), e);
                        // remove the entry from the database
                        DataHelper.getInstance(this).deletePackageName(packageNames.get(i), "Power");
                    }
                }
                temp.setImageDrawable(d);
                temp.setAdjustViewBounds(true);
                // Only the height is capped at 75 pixels; adjustViewBounds scales the width to
                // match.
                temp.setMaxHeight(75);
                temp.setOnClickListener(this);
                llMultipleApp.addView(temp);
            }
        }
    }

    /**
     * Removing first keeps a repeat call from adding the same view twice; the layout is inflated
     * only once and reused.
     */
    private void addNoAppSetButtonToLayout() {
        llRoot.removeView(noAppSetLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (noAppSetLayout == null)
            noAppSetLayout = inflater.inflate(R.layout.no_app_set_layout, (ViewGroup) findViewById(R.id.layout_root));
        Button b = (Button) noAppSetLayout.findViewById(R.id.buttonSetApp);
        // The set-app button goes to this activity's onClick, which opens SetApp through the
        // buttonSetApp case.
        b.setOnClickListener(this);
        llRoot.addView(noAppSetLayout, 3);
    }

    /**
     * Each control is synced only when its key exists, so an absent key leaves the control in its
     * layout default.
     */
    private void setRadioButtonsFromPrefs() {
        if (settings.contains("prefDialog-Power")) {
            if (settings.getBoolean("prefDialog-Power", false)) {
                dialogCheck.setChecked(true);
            } else {
                dialogCheck.setChecked(false);
            }
        }
        if (settings.contains("prefToggles-Power")) {
            if (settings.getBoolean("prefToggles-Power", false)) {
                toggleCheck.setChecked(true);
            } else {
                toggleCheck.setChecked(false);
            }
        }
        if (toggleCheck.isChecked()) {
            buttonSetToggles.setEnabled(true);
        } else {
            buttonSetToggles.setEnabled(false);
        }
        if (settings.contains("prefStatus-Power")) {
            if (settings.getBoolean("prefStatus-Power", false)) {
                togglebutton.setChecked(true);
            } else {
                togglebutton.setChecked(false);
            }
        }
        if (settings.contains("prefScreenOn-Power")) {
            if (settings.getBoolean("prefScreenOn-Power", false)) {
                unlockCheck.setChecked(true);
            } else {
                unlockCheck.setChecked(false);
            }
        }
        // Checking a radio button that was not already checked fires onCheckedChanged, which
        // rearranges the layout for that mode.
        if (settings.getBoolean("prefSingleLaunchMode-Power", false)) {
            single.setChecked(true);
        } else {
            multiple.setChecked(true);
            // In multiple mode the dialog box is forced on, disabled and removed from view; since
            // only its click listener writes, prefDialog-Power is not changed here.
            dialogCheck.setChecked(true);
            dialogCheck.setEnabled(false);
            llCheckboxes.removeView(dialogCheck);
        }
    }

}
