/*
 * Settings screen for what happens when a headset is connected. Each checkbox and the status
 * toggle store a "-Headset" boolean in shared preferences when clicked, and some of them also
 * enable a matching button. The status toggle also starts or stops HeadsetConnectService and
 * updates tab indicator 2. llRoot holds one mode panel at child index 3: the single-app panel, the
 * multiple-icon scroll view, or an inflated "no app set" panel. onResume restores widget states
 * from preferences and then applies the stored launch mode. Taps on icons, on the app name, or on
 * the set-app button open SetApp with mode "Headset".
 */
package com.welrovan.plugin.tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.welrovan.plugin.HeadsetConnectService;
import com.welrovan.plugin.Main;
import com.welrovan.plugin.R;
import com.welrovan.plugin.SetApp;
import com.welrovan.plugin.SetVolumeTabActivity;
import com.welrovan.plugin.dialog.AutoPlayNoteDialog;
import com.welrovan.plugin.dialog.GetProVersionDialog;
import com.welrovan.plugin.dialog.SetAutoPlayDelayDialog;

import java.util.List;

/**
 * Acts as the click listener for the buttons, the multiple-mode icons and the no-app button, and
 * as the listener for the launch-mode radio group.
 */
public class HeadsetTab extends Activity implements OnClickListener, OnCheckedChangeListener {

	private static final String LOGGING_TAG = HeadsetTab.class.getSimpleName();
	LinearLayout llCheckboxes;
	private RadioButton single, multiple;
	private ToggleButton togglebuttonStatus;
	private CheckBox dialogCheck;
	private CheckBox playCheck;
	private CheckBox volumeCheck;
	private CheckBox screenCheck;
	private CheckBox toggleCheck;
	private Button buttonVolume;
	private Button buttonSetToggles;
	private Button buttonAutoPlayDelay;
	/**
	 * settings and editor are shared by onCheckedChanged, setSingleAppIconAndText and onResume,
	 * while each anonymous listener creates its own editor.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	LinearLayout llRoot;
	LinearLayout llSingleApp;
	LinearLayout llMultipleApp;
	HorizontalScrollView scrollViewMultiple;
	/**
	 * Stays null until addNoAppSetButtonToLayout first inflates it, and that same view is reused
	 * afterwards.
	 */
	private View noAppSetLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.headset);


		llRoot = (LinearLayout) findViewById(R.id.linearLayoutRootHeadset);

		llSingleApp = (LinearLayout) findViewById(R.id.linearLayoutSingleAppHeadset);
		llCheckboxes = (LinearLayout) findViewById(R.id.LinearLayoutCheckboxesHeadset);

		scrollViewMultiple = (HorizontalScrollView) findViewById(R.id.scrollViewMultipleIconsHeadset);
		llMultipleApp = (LinearLayout) findViewById(R.id.linearLayoutMultipleIconsHeadset);

		// The preferences file name comes from a string resource, and setRadioButtonsFromPrefs
		// reads the same file.
		settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs), Context.MODE_PRIVATE);
		editor = settings.edit();

		//Volume Level
		buttonVolume = (Button) findViewById(R.id.ButtonVolumeSettings);
		buttonVolume.setOnClickListener(this);

		//Auto play delay
		buttonAutoPlayDelay = (Button) findViewById(R.id.headsetButtonSetAutoPlayDelay);
		buttonAutoPlayDelay.setOnClickListener(this);

		//Prefs
		dialogCheck = (CheckBox) findViewById(R.id.headsetDialogCheck);
		dialogCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (dialogCheck.isChecked()) {
					editor.putBoolean("prefDialog-Headset", true);
				} else {
					editor.putBoolean("prefDialog-Headset", false);
				}
				editor.commit();
			}
		});

		playCheck = (CheckBox) findViewById(R.id.headsetPlayCheck);
		// The auto-play note dialog opens every time auto-play is switched on, unless
		// "dontShowNote" is stored as true.
		playCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (playCheck.isChecked()) {
					editor.putBoolean("prefAutoPlay-Headset", true);
					buttonAutoPlayDelay.setEnabled(true);
					if (!settings.getBoolean("dontShowNote", false)) {
						launchNoteDialog();
					}
				} else {
					editor.putBoolean("prefAutoPlay-Headset", false);
					buttonAutoPlayDelay.setEnabled(false);
				}
				editor.commit();
			}

		});

		volumeCheck = (CheckBox) findViewById(R.id.headsetVolumeCheck);
		volumeCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (volumeCheck.isChecked()) {
					editor.putBoolean("prefVolumeControl-Headset", true);
					buttonVolume.setEnabled(true);
				} else {
					editor.putBoolean("prefVolumeControl-Headset", false);
					buttonVolume.setEnabled(false);
				}
				editor.commit();
			}
		});

		screenCheck = (CheckBox) findViewById(R.id.headsetScreenOn);
		screenCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (screenCheck.isChecked()) {
					editor.putBoolean("prefScreenOn-Headset", true);
				} else {
					editor.putBoolean("prefScreenOn-Headset", false);
				}
				editor.commit();
			}
		});

		//Status
		togglebuttonStatus = (ToggleButton) findViewById(R.id.HeadsetToggleButtonStatus);
		// Uses tab index 2, the same index that onResume stores as prefLastLoadedTab.
		togglebuttonStatus.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (togglebuttonStatus.isChecked()) {
					editor.putBoolean("prefStatus-Headset", true);
					Main.setIndicatorForTab(2, true);
					getApplicationContext().startService(new Intent(getApplicationContext(), HeadsetConnectService.class));

				} else {
					editor.putBoolean("prefStatus-Headset", false);
					Main.setIndicatorForTab(2, false);
					getApplicationContext().stopService(new Intent(getApplicationContext(), HeadsetConnectService.class));
				}
				editor.commit();
			}
		});

		//toggles
		buttonSetToggles = (Button) findViewById(R.id.headsetButtonSetToggles);
		buttonSetToggles.setOnClickListener(this);
		toggleCheck = (CheckBox) findViewById(R.id.headsetToggleCheckbox);
		toggleCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				if (toggleCheck.isChecked()) {
					editor.putBoolean("prefToggles-Headset", true);
					buttonSetToggles.setEnabled(true);
				} else {
					editor.putBoolean("prefToggles-Headset", false);
					buttonSetToggles.setEnabled(false);
				}
				editor.commit();
			}
		});

		//RadioButtons
		RadioGroup launchModeGroup = (RadioGroup) findViewById(R.id.radioGroupLaunchModeHeadset);
		launchModeGroup.setOnCheckedChangeListener(this);

		single = (RadioButton) findViewById(R.id.radioSingleAppHeadset);
		multiple = (RadioButton) findViewById(R.id.radioMultipleAppHeadset);

		// Runs again from onResume right after this, so the layout is built twice on first launch.
		setUpLaunchMode();
	}

	/**
	 * Shows the stored app name, or the "not set" string when the key is absent, and makes the
	 * name open SetApp when tapped.
	 */
	private void setCurrentAppText() {

		String appText;
		if (settings.contains("AppToLaunchName-Headset")) {
			appText = settings.getString("AppToLaunchName-Headset", null);
		}
		else {
			appText = getApplicationContext().getString(R.string.CurrentAppNotSet);
		}

		final TextView tv2 = (TextView) findViewById(R.id.CurrentAppNameHeadset);
		tv2.setTextSize(22);
		tv2.setText(appText);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(getApplicationContext(), SetApp.class.getName());
				intent.putExtra("mode", "Headset");
				boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Headset", false);
				// "many" is 1 in multiple mode and 0 in single mode, so an absent
				// prefSingleLaunchMode-Headset (read as false) sends many=1.
				intent.putExtra("many", !isSingle ? 1 : 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	//Radio Button Listener
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

		// Fired by user taps and also by single.setChecked or multiple.setChecked in
		// setRadioButtonsFromPrefs when the checked button changes.
		switch (checkedId) {
			case R.id.radioSingleAppHeadset:
				//remove dialogCheck and add it again as second child
				llCheckboxes.removeView(dialogCheck);

				// All three possible panels are removed first, so that only the chosen one ends up
				// at index 3.
				llRoot.removeView(llSingleApp);
				llRoot.removeView(scrollViewMultiple);
				llRoot.removeView(noAppSetLayout);

				llRoot.addView(llSingleApp, 3);
				llCheckboxes.addView(dialogCheck, 1);

				//set text and icon and set dialogCheck
				setSingleAppIconAndText();
				// The checkbox is only updated when the key exists, which undoes the forced
				// checked state set for multiple mode.
				if (settings.contains("prefDialog-Headset")) {
					if (settings.getBoolean("prefDialog-Headset", false)) {
						dialogCheck.setChecked(true);
					} else {
						dialogCheck.setChecked(false);
					}
				}
				// Re-enabled because setRadioButtonsFromPrefs disables it in multiple mode.
				dialogCheck.setEnabled(true);

				editor.putBoolean("prefSingleLaunchMode-Headset", true);
				editor.commit();
				break;

			case R.id.radioMultipleAppHeadset:
				//remove and add
				llCheckboxes.removeView(dialogCheck);

				llRoot.removeView(scrollViewMultiple);
				llRoot.removeView(llSingleApp);
				llRoot.removeView(noAppSetLayout);

				//set icons
				if (llMultipleApp.getChildCount() < 1) {
					setAppIconMultiple();
				}
				llRoot.addView(scrollViewMultiple, 3);

				editor.putBoolean("prefSingleLaunchMode-Headset", false);
				editor.commit();
				break;
		}
	}

	//OnClickListener
	public void onClick(View src) {

		// Multiple-mode icons are plain ImageViews that use this listener, while the single-mode
		// ImageButton has its own listener.
		if (src instanceof ImageView) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(getApplicationContext(), SetApp.class.getName());
			intent.putExtra("mode", "Headset");
			boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Headset", false);
			intent.putExtra("many", !isSingle ? 1 : 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			switch (src.getId()) {
				case R.id.headsetButtonSetAutoPlayDelay:
					SetAutoPlayDelayDialog delayDialog = new SetAutoPlayDelayDialog(this, "Headset");
					delayDialog.show();
					break;
				case R.id.ButtonVolumeSettings:
					intent.setClassName(getApplicationContext(), SetVolumeTabActivity.class.getName());
					intent.putExtra("mode", "Headset");
					this.startActivity(intent);
					break;
				case R.id.headsetButtonSetToggles:
					// GetProVersionDialog is started as an activity through an Intent rather than
					// shown as a dialog object.
					intent.setClassName(getApplicationContext(), GetProVersionDialog.class.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				// Set only on the button inside the inflated no-app layout.
				case R.id.buttonSetApp:
					//button of the no app set layout from addNoAppSetButtonToLayout()
					intent.setClassName(getApplicationContext(), SetApp.class.getName());
					intent.putExtra("mode", "Headset");
					boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Headset", false);
					intent.putExtra("many", !isSingle ? 1 : 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Order matters here. Checking a radio button first fires onCheckedChanged, then
		// setUpLaunchMode applies the stored mode on top of that.
		setRadioButtonsFromPrefs();
		setUpLaunchMode();
		// Records this tab as the last one loaded, every time the screen resumes.
		editor.putInt("prefLastLoadedTab", 2);
		editor.commit();

	}

	private void launchNoteDialog() {

		AutoPlayNoteDialog noteDialog = new AutoPlayNoteDialog(this);
		noteDialog.show();

	}

	/**
	 * In single mode this drops the scroll view and fills the single panel. In multiple mode it
	 * drops the single panel and dialogCheck, then rebuilds the icon row.
	 */
	private void setUpLaunchMode() {

		if (settings.getBoolean("prefSingleLaunchMode-Headset", false)) { //single launch

			//remove multiple scroll view
			llRoot.removeView(scrollViewMultiple);

			setSingleAppIconAndText();

		} else { //multiple

			//remove dialog checkbox and single launch linear layout
			llRoot.removeView(llSingleApp);
			llCheckboxes.removeView(dialogCheck);

			setAppIconMultiple();
		}
	}

	/**
	 * Hides the button when the package or class key is missing. If either value is "nothing", it
	 * shows dont_launch_icon. Otherwise it asks PackageManager for the activity icon, which throws
	 * NameNotFoundException for an unresolvable component and passes it on to
	 * setSingleAppIconAndText.
	 */
	private void setAppIcon() throws NameNotFoundException {

		String packageName = settings.getString("App_to_launch_package-Headset", null);
		String className = settings.getString("App_to_launch_className-Headset", null);
		ImageButton imgB = (ImageButton) findViewById(R.id.ImageButtonSetAppHeadset);
		if ((packageName == null) || (className == null)) {
			imgB.setVisibility(ImageButton.INVISIBLE);
		} else {
			imgB.setVisibility(ImageButton.VISIBLE);

			Drawable draw;
			if ((packageName.equalsIgnoreCase("nothing")) || (className.equalsIgnoreCase("nothing"))) {
				draw = getResources().getDrawable(R.drawable.dont_launch_icon);
			} else {

				//check icon exists

				PackageManager pm = getPackageManager();
				ComponentName cn = new ComponentName(packageName, className);
				draw = pm.getActivityIcon(cn);
			}

			imgB.setAdjustViewBounds(true);
			// Caps the icon at 100 by 100 pixels while keeping its aspect ratio through
			// adjustViewBounds.
			imgB.setMaxHeight(100);
			imgB.setMaxWidth(100);
			imgB.setImageDrawable(draw);
			imgB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(getApplicationContext(), SetApp.class.getName());
					intent.putExtra("mode", "Headset");
					boolean isSingle = settings.getBoolean("prefSingleLaunchMode-Headset", false);
					intent.putExtra("many", !isSingle ? 1 : 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Has three outcomes: no stored name gives the no-app panel, a resolvable app gives its icon
	 * and name, and an unresolvable app has its keys cleared before the method runs again.
	 */
	private void setSingleAppIconAndText() {

		// check the name and icon are set
		if (!settings.contains("AppToLaunchName-Headset")) {

			//add button to set app
			llRoot.removeView(llSingleApp);

			addNoAppSetButtonToLayout();
		} else {
			//remove button
			if (llRoot.indexOfChild(noAppSetLayout) > 0) {
				llRoot.removeView(noAppSetLayout);

				llRoot.addView(llSingleApp, 3);
			}

			//set icon
			try {
				setAppIcon();
			} catch (NameNotFoundException e) {
				//couldn't find package name
				Log.e(LOGGING_TAG, "setAppIcon() : could not resolve packageName", e);

				//set everything to nothing
				editor.remove("App_to_launch_package-Headset");
				editor.remove("App_to_launch_className-Headset");
				editor.remove("AppToLaunchName-Headset");
				editor.commit();

				setSingleAppIconAndText();

				return;
			}

			//set text
			setCurrentAppText();

		}

	}

	/**
	 * Clears the no-app panel and the old icons, then loads the "Headset" package names from
	 * DataHelper. An empty list shows the no-app panel. Otherwise each name becomes an ImageView
	 * with id 400 plus its 1-based position, so the third package gets id 403.
	 */
	private void setAppIconMultiple() {

		if (llRoot.indexOfChild(noAppSetLayout) > 0) {
			llRoot.removeView(noAppSetLayout);
		}
		llMultipleApp.removeAllViews();

		List<String> packageNames = DataHelper.getInstance(getApplicationContext()).selectPackageNames("Headset");

		if (packageNames.size() < 1) {

			addNoAppSetButtonToLayout();

		} else {

			PackageManager pm = getPackageManager();

			for (int i = 0, numberID = 1; i < packageNames.size(); numberID++, i++) {

				ImageView temp = new ImageView(this);
				temp.setId(numberID + 400);

				//get image
				Drawable d;
				// The "nothing" entry gets the grey no-launch image instead of a package icon.
				if ((packageNames.get(i)).equalsIgnoreCase("nothing")) {
					d = getApplication().getResources().getDrawable(R.drawable.grey_no_launch);
				} else {
					try {
						d = pm.getApplicationInfo(packageNames.get(i), 0).loadIcon(pm);
					} catch (NameNotFoundException e) {
						//couldn't find packageName
						d = null;
						Log.e(LOGGING_TAG, "setAppIconMultiple() : could not resolve packageName = " + packageNames.get(i), e);
						DataHelper.getInstance(this).deletePackageName(packageNames.get(i), "Headset");
					}
				}
				//set image
				temp.setImageDrawable(d);
				temp.setAdjustViewBounds(true);
				temp.setMaxHeight(75);
				// Taps reach the ImageView branch of onClick, which opens SetApp.
				temp.setOnClickListener(this);
				llMultipleApp.addView(temp);
			}
		}

	}

	/**
	 * Inflates the no-app layout only once and then reinserts it at index 3 with its button wired
	 * to onClick.
	 */
	private void addNoAppSetButtonToLayout() {

		// Detaches any earlier copy first, so the addView below does not fail on a view that
		// already has a parent.
		llRoot.removeView(noAppSetLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (noAppSetLayout == null) {
			noAppSetLayout = inflater.inflate(R.layout.no_app_set_layout, (ViewGroup) findViewById(R.id.layout_root));
		}
		Button b = (Button) noAppSetLayout.findViewById(R.id.buttonSetApp);
		b.setOnClickListener(this);

		llRoot.addView(noAppSetLayout, 3);
	}

	/**
	 * Each widget changes only when its key exists, so a missing key keeps the widget's current
	 * state. Each dependent button is then enabled from the checkbox state rather than directly
	 * from the preference.
	 */
	private void setRadioButtonsFromPrefs() {

		SharedPreferences settings = getSharedPreferences(getString(R.string.Prefs), Context.MODE_PRIVATE);

		//Toggles Checkbox
		if (settings.contains("prefToggles-Headset")) {
			if (settings.getBoolean("prefToggles-Headset", false)) {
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

		if (settings.contains("prefDialog-Headset")) {
			if (settings.getBoolean("prefDialog-Headset", false)) {
				dialogCheck.setChecked(true);
			} else {
				dialogCheck.setChecked(false);
			}
		}

		//Screen On
		if (settings.contains("prefScreenOn-Headset")) {
			if (settings.getBoolean("prefScreenOn-Headset", false)) {
				screenCheck.setChecked(true);
			} else {
				screenCheck.setChecked(false);
			}
		}

		//Auto play
		if (settings.contains("prefAutoPlay-Headset")) {
			if (settings.getBoolean("prefAutoPlay-Headset", false)) {
				playCheck.setChecked(true);
			} else {
				playCheck.setChecked(false);
			}
		}
		if (playCheck.isChecked()) {
			buttonAutoPlayDelay.setEnabled(true);
		} else {
			buttonAutoPlayDelay.setEnabled(false);
		}

		//Volume
		if (settings.contains("prefVolumeControl-Headset")) {
			if (settings.getBoolean("prefVolumeControl-Headset", false)) {
				volumeCheck.setChecked(true);
			} else {
				volumeCheck.setChecked(false);
			}
		}
		if (volumeCheck.isChecked()) {
			buttonVolume.setEnabled(true);
		} else {
			buttonVolume.setEnabled(false);
		}

		//Status
		if (settings.contains("prefStatus-Headset")) {
			if (settings.getBoolean("prefStatus-Headset", false)) {
				togglebuttonStatus.setChecked(true);
			} else {
				togglebuttonStatus.setChecked(false);
			}
		}


		//RadioButtons
		if (settings.getBoolean("prefSingleLaunchMode-Headset", false)) {
			single.setChecked(true);
		} else {
			multiple.setChecked(true);
			// In multiple mode the dialog checkbox is forced checked, disabled and hidden, and
			// none of this is written back to preferences.
			dialogCheck.setChecked(true);
			dialogCheck.setEnabled(false);
			llCheckboxes.removeView(dialogCheck);
		}

	}
}
