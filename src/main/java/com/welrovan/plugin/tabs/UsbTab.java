/*
 * Shows the USB tab as an Android activity: it loads a layout, ties each checkbox and the toggle
 * button to a boolean key in shared preferences, and shows either one chosen app or a row of app
 * icons. The active launch mode decides which child views sit at index 3 of the root layout, and
 * the code swaps them by removing views and adding them back. The fields settings and editor are
 * shared by every method, and the view fields are only valid after onCreate has run. onResume
 * first copies the stored preferences into the widgets and then rebuilds the launch-mode area.
 * Each path that leads to SetApp sends mode "Usb" and a "many" flag taken from the stored launch
 * mode.
 */
package com.welrovan.plugin.tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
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

public class UsbTab extends Activity implements OnClickListener, OnCheckedChangeListener {
	private static final String LOGGING_TAG = UsbTab.class.getSimpleName();
	/**
	 * Its checked state is saved under "prefStatus-Usb" and also drives the tab indicator.
	 */
	private ToggleButton togglebutton;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private CheckBox dialogCheck, unlockCheck, toggleCheck;
	private RadioButton single, multiple;
	private Button buttonSetToggles;
	HorizontalScrollView scrollViewMultiple;
	LinearLayout llMultipleApp, llCheckboxes, llSingleApp, llRoot;
	/**
	 * Stays null until addNoAppSetButtonToLayout first inflates it; after that the same view is
	 * reused.
	 */
	private View noAppSetLayout = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_usb);

		llRoot = (LinearLayout) findViewById(R.id.linearLayoutRootUsb);
		llSingleApp = (LinearLayout) findViewById(R.id.linearLayoutSingleAppUsb);
		llCheckboxes = (LinearLayout) findViewById(R.id.LinearLayoutCheckboxesUsb);
		scrollViewMultiple = (HorizontalScrollView) findViewById(R.id.scrollViewMultipleIconsUsb);
		llMultipleApp = (LinearLayout) findViewById(R.id.linearLayoutMultipleIconsUsb);

		settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs), Context.MODE_PRIVATE);
		// The field editor is used by onCheckedChanged, onResume and setSingleAppIconAndText,
		// while each click listener below makes its own editor for each click.
		editor = settings.edit();

		dialogCheck = (CheckBox) findViewById(R.id.usbDialogCheck);
		dialogCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = settings.edit();
				if (dialogCheck.isChecked()) {
					editor.putBoolean("prefDialog-Usb", true);
				} else {
					editor.putBoolean("prefDialog-Usb", false);
				}
				editor.commit();
			}
		});

		unlockCheck = (CheckBox) findViewById(R.id.usbScreenOn);
		unlockCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = settings.edit();
				if (unlockCheck.isChecked()) {
					editor.putBoolean("prefScreenOn-Usb", true);
				} else {
					editor.putBoolean("prefScreenOn-Usb", false);
				}
				editor.commit();
			}
		});

		togglebutton = (ToggleButton) findViewById(R.id.ToggleButtonUsb);
		togglebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (togglebutton.isChecked()) {
					editor.putBoolean("prefStatus-Usb", true);
					// Tab index 1 is the same value that onResume stores under
					// "prefLastLoadedTab".
					Main.setIndicatorForTab(1, true);
				} else {
					editor.putBoolean("prefStatus-Usb", false);
					Main.setIndicatorForTab(1, false);
				}
				editor.commit();
			}
		});

		buttonSetToggles = (Button) findViewById(R.id.usbButtonSetToggles);
		buttonSetToggles.setOnClickListener(this);

		toggleCheck = (CheckBox) findViewById(R.id.usbToggleCheckbox);
		toggleCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = settings.edit();
				if (toggleCheck.isChecked()) {
					editor.putBoolean("prefToggles-Usb", true);
					// The set-toggles button is enabled only while this box is checked;
					// setRadioButtonsFromPrefs applies the same rule from stored state.
					buttonSetToggles.setEnabled(true);
				} else {
					editor.putBoolean("prefToggles-Usb", false);
					buttonSetToggles.setEnabled(false);
				}
				editor.commit();
			}
		});

		RadioGroup launchModeGroup = (RadioGroup) findViewById(R.id.radioGroupLaunchModeUsb);
		launchModeGroup.setOnCheckedChangeListener(this);
		single = (RadioButton) findViewById(R.id.radioSingleAppUsb);
		multiple = (RadioButton) findViewById(R.id.radioMultipleAppUsb);
		// Runs at creation so the view of the mode that is not active is removed before the tab is
		// first drawn.
		setUpLaunchMode();
	}

	private void setCurrentAppText() {
		String appText;
		// When no name is stored, the "not set" string is shown instead, so the text is never null
		// from a missing key.
		if (settings.contains("AppToLaunchName-Usb"))
			appText = settings.getString("AppToLaunchName-Usb", null);
		else
			appText = getApplicationContext().getString(R.string.CurrentAppNotSet);
		TextView tv2 = (TextView) findViewById(R.id.CurrentAppNameUsb);
		tv2.setTextSize(22);
		tv2.setText(appText);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent setAppIntent = new Intent(Intent.ACTION_VIEW);
				setAppIntent.setClassName(getApplicationContext(), SetApp.class.getName());
				setAppIntent.putExtra("mode", "Usb");
				boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Usb", false);
				// "many" is 0 in single mode and 1 in multiple mode; with no stored mode the
				// default false gives 1.
				setAppIntent.putExtra("many", isSingle ? 0 : 1);
				setAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setAppIntent);
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.main_usb);
		Log.d("USBTab", "onConfigurationChanged");
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int id) {
		// Each branch first removes every view it might insert, because adding a view that still
		// has a parent throws; the view is then put back at a known position.
		switch (id) {
		case R.id.radioSingleAppUsb:
			llCheckboxes.removeView(dialogCheck);
			llRoot.removeView(llSingleApp);
			llRoot.removeView(scrollViewMultiple);
			llRoot.removeView(noAppSetLayout);
			// Index 3 requires llRoot to hold at least three other children at this point, or
			// addView throws.
			llRoot.addView(llSingleApp, 3);
			llCheckboxes.addView(dialogCheck, 1);

			// If no app name is stored, this removes llSingleApp again and puts the "no app set"
			// layout in its place.
			setSingleAppIconAndText();
			// The check state changes only when the key exists; otherwise it keeps its current
			// state, which multiple mode may have set to checked.
			if (settings.contains("prefDialog-Usb")) {
				if (settings.getBoolean("prefDialog-Usb", false))
					dialogCheck.setChecked(true);
				else
					dialogCheck.setChecked(false);
			}
			dialogCheck.setEnabled(true);

			editor.putBoolean("prefSingleLaunchMode-Usb", true);
			editor.commit();
			break;
		case R.id.radioMultipleAppUsb:
			llCheckboxes.removeView(dialogCheck);
			llRoot.removeView(scrollViewMultiple);
			llRoot.removeView(llSingleApp);
			llRoot.removeView(noAppSetLayout);

			// Icons are built only when the row is empty, so switching back to multiple mode
			// reuses the icons already there.
			if (llMultipleApp.getChildCount() < 1) setAppIconMultiple();
			llRoot.addView(scrollViewMultiple, 3);

			editor.putBoolean("prefSingleLaunchMode-Usb", false);
			editor.commit();
			break;
		}
	}

	@Override
	public void onClick(View src) {
		// The icons made by setAppIconMultiple are ImageViews, so a click on any of them opens
		// SetApp. Buttons are handled by id.
		if (src instanceof ImageView) {
			Intent setAppIntent = new Intent(Intent.ACTION_VIEW);
			setAppIntent.setClassName(getApplicationContext(), SetApp.class.getName());
			setAppIntent.putExtra("mode", "Usb");

			boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Usb", false);

			setAppIntent.putExtra("many", isSingle ? 0 : 1);
			setAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(setAppIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			switch (src.getId()) {

			// Opens GetProVersionDialog with no extras and without FLAG_ACTIVITY_NEW_TASK, unlike
			// the SetApp intents.
			case R.id.usbButtonSetToggles:
				intent.setClassName(getApplicationContext(), GetProVersionDialog.class.getName());
				startActivity(intent);
				break;
			case R.id.buttonSetApp:
				intent.setClassName(getApplicationContext(), SetApp.class.getName());
				intent.putExtra("mode", "Usb");
				boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Usb", false);
				intent.putExtra("many", isSingle ? 0 : 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Widgets are synced from prefs first so setUpLaunchMode then sees the views in their
		// stored state.
		setRadioButtonsFromPrefs();
		setUpLaunchMode();
		// Stores this tab's index, 1, as the last tab loaded.
		editor.putInt("prefLastLoadedTab", 1);
		editor.commit();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebuilds the mode layout before super restores the saved view state.
		setUpLaunchMode();
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void setUpLaunchMode() {
		// A missing key reads as false, so multiple mode is the default on a fresh install.
		if (settings.getBoolean("prefSingleLaunchMode-Usb", false)) {
			llRoot.removeView(scrollViewMultiple);
			setSingleAppIconAndText();
		} else {
			llRoot.removeView(llSingleApp);
			llCheckboxes.removeView(dialogCheck);
			setAppIconMultiple();
		}
	}

	/**
	 * if there is a package name or class name associated with this Usb use it as
	 * an image for the button
	 * @throws NameNotFoundException
	 */
	private void setAppIcon() throws NameNotFoundException {

		// Both values must be present; if either one is missing, the button is made INVISIBLE,
		// which still keeps its space in the layout.
		String packageName = settings.getString("App_to_launch_package-Usb", null);
		String className = settings.getString("App_to_launch_className-Usb", null);
		ImageButton imgB = (ImageButton) findViewById(R.id.ImageButtonSetAppUsb);

		if (packageName != null && className != null) {
			imgB.setVisibility(View.VISIBLE);
			Drawable draw;
			// "nothing" in either field, in any letter case, shows the built-in dont_launch_icon
			// and skips the package lookup.
			if (packageName.equalsIgnoreCase("nothing") || className.equalsIgnoreCase("nothing")) {
				draw = getResources().getDrawable(R.drawable.dont_launch_icon);
			} else {
				PackageManager pm = getPackageManager();
				ComponentName cn = new ComponentName(packageName, className);
				// Throws NameNotFoundException when the component cannot be found;
				// setSingleAppIconAndText handles that.
				draw = pm.getActivityIcon(cn);
			}
			imgB.setAdjustViewBounds(true);
			imgB.setMaxHeight(100);
			imgB.setMaxWidth(100);
			imgB.setImageDrawable(draw);
			imgB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent setAppIntent = new Intent(Intent.ACTION_VIEW);
					setAppIntent.setClassName(getApplicationContext(), SetApp.class.getName());
					setAppIntent.putExtra("mode", "Usb");
					boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Usb", false);
					setAppIntent.putExtra("many", isSingle ? 0 : 1);
					setAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(setAppIntent);
				}
			});
		} else
			imgB.setVisibility(View.INVISIBLE);
	}

	private void setSingleAppIconAndText() {
		if (!settings.contains("AppToLaunchName-Usb")) {
			llRoot.removeView(llSingleApp);
			addNoAppSetButtonToLayout();
		} else {
			// indexOfChild returns -1 when the view is absent, so the swap back to llSingleApp
			// happens only when the placeholder sits in the root at an index above 0.
			if (llRoot.indexOfChild(noAppSetLayout) > 0) {
				llRoot.removeView(noAppSetLayout);
				llRoot.addView(llSingleApp, 3);
			}
			try {
				setAppIcon();
			} catch (NameNotFoundException e) {
				Log.e(LOGGING_TAG, "setAppIcon() : could not resolve packageName", e);
				// need to remove pref values from shared prefs and call this function again.
				editor.remove("App_to_launch_package-Usb");
				editor.remove("App_to_launch_className-Usb");
				editor.remove("AppToLaunchName-Usb");
				editor.commit();
				// The three keys were just removed, so the contains check fails on this second
				// call, the no-app branch runs, and the recursion stops at depth two.
				setSingleAppIconAndText();
				// Returning here skips setCurrentAppText, because the placeholder has already been
				// shown.
				return;
			}
			setCurrentAppText();
		}
	}

	private void setAppIconMultiple() {
		if (llRoot.indexOfChild(noAppSetLayout) > 0) llRoot.removeView(noAppSetLayout);

		// Clearing the row first keeps repeated calls from adding the same icons twice.
		llMultipleApp.removeAllViews();
		List<String> packageNames;

		packageNames = DataHelper.getInstance(getApplicationContext()).selectPackageNames("Usb");

		if (packageNames.size() < 1)
			addNoAppSetButtonToLayout();
		else { // go through packageNames array and add one ImageView to LinearLayout
				// llMultipleApp for each of the package names in the arraylist
			Drawable d;

			PackageManager pm = getPackageManager();
			for (int i = 0, numberID = 1; i < packageNames.size(); i++, numberID++) {
				ImageView temp = new ImageView(this);
				// Ids count up from 301, so three packages give ids 301, 302 and 303.
				temp.setId(numberID + 300);
				// A stored "nothing" entry, matched in any letter case, is shown with the grey
				// no-launch icon.
				if (packageNames.get(i).equalsIgnoreCase("nothing")) {
					d = this.getApplication().getResources().getDrawable(R.drawable.grey_no_launch);
				} else {
					try {
						d = pm.getApplicationInfo(packageNames.get(i), 0).loadIcon(pm);
					} catch (NameNotFoundException e) {
						// The icon is still added with no image and still takes clicks; only the
						// stored entry is deleted, so the next rebuild leaves it out.
						d = null;
						Log.e(LOGGING_TAG,
								"setAppIconMultiple() : could not resolve packageName = " + packageNames.get(i), e);
						// drop the unresolvable package from the stored list
						DataHelper.getInstance(this).deletePackageName(packageNames.get(i), "Usb");
					}
				}
				temp.setImageDrawable(d);
				temp.setAdjustViewBounds(true);
				temp.setMaxHeight(75);
				// These clicks go to the ImageView branch of onClick.
				temp.setOnClickListener(this);
				llMultipleApp.addView(temp);
			}
		}
	}

	/**
	 * adds the inflated "no app set" layout with its set-app button to the root
	 * layout, reusing the inflated view once created.
	 */
	private void addNoAppSetButtonToLayout() {
		// The reused view may already be attached, so it is removed before it is added at index 3
		// again.
		llRoot.removeView(noAppSetLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation happens only on the first call; later calls reuse the same view and its
		// button.
		if (noAppSetLayout == null) noAppSetLayout = inflater.inflate(R.layout.no_app_set_layout, (ViewGroup) findViewById(R.id.layout_root));
		// Clicks on this button reach the buttonSetApp case in onClick.
		Button b = (Button) noAppSetLayout.findViewById(R.id.buttonSetApp);
		b.setOnClickListener(this);
		this.llRoot.addView(noAppSetLayout, 3);
	}

	/**
	 * sets the Radio Buttons and checkboxes on the tab based on the value in sharedPrefs
	 */
	private void setRadioButtonsFromPrefs() {

		// A local variable hides the field settings, but both read the same preferences file.
		SharedPreferences settings = getSharedPreferences(getString(R.string.Prefs), Context.MODE_PRIVATE);
		// Each widget changes only when its key is stored; otherwise it keeps the state set by the
		// layout or an earlier call.
		if (settings.contains("prefDialog-Usb")) {
			if (settings.getBoolean("prefDialog-Usb", false))
				dialogCheck.setChecked(true);
			else
				dialogCheck.setChecked(false);
		}

		if (settings.contains("prefToggles-Usb")) {
			if (settings.getBoolean("prefToggles-Usb", false))
				toggleCheck.setChecked(true);
			else
				toggleCheck.setChecked(false);
		}
		// This runs after the stored value is applied, so the button's state always follows the
		// checkbox, even when no key is stored.
		if (toggleCheck.isChecked())
			buttonSetToggles.setEnabled(true);
		else
			buttonSetToggles.setEnabled(false);

		if (settings.contains("prefStatus-Usb")) {
			if (settings.getBoolean("prefStatus-Usb", false))
				togglebutton.setChecked(true);
			else
				togglebutton.setChecked(false);
		}
		if (settings.contains("prefScreenOn-Usb")) {
			if (settings.getBoolean("prefScreenOn-Usb", false))
				unlockCheck.setChecked(true);
			else
				unlockCheck.setChecked(false);
		}
		// Checking a radio button can fire onCheckedChanged when the checked button changes, and
		// that method rearranges the layout.
		if (settings.getBoolean("prefSingleLaunchMode-Usb", false)) {
			single.setChecked(true);
		} else {
			multiple.setChecked(true);

			// In multiple mode the dialog option is forced checked, disabled and removed from the
			// layout.
			dialogCheck.setChecked(true);
			dialogCheck.setEnabled(false);
			llCheckboxes.removeView(dialogCheck);
		}
	}
}
