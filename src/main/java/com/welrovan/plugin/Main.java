/*
 * Hosts the settings screen as five tabs, Power, USB, Headset, Bluetooth and Wifi at indices 0 to
 * 4, and loads the list of launchable apps into static fields. onCreate looks up the indicator
 * views, fills in default preferences, builds the tabs and then sets the indicators, in that order
 * because each step reads what the one before set. onResume starts a background task that fills
 * the three parallel app lists and raises isListPopulated when done. onDestroy closes the shared
 * DataHelper and cancels that task.
 */
package com.welrovan.plugin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.welrovan.plugin.tabs.BluetoothTab;
import com.welrovan.plugin.tabs.HeadsetTab;
import com.welrovan.plugin.tabs.PowerTab;
import com.welrovan.plugin.tabs.UsbTab;
import com.welrovan.plugin.tabs.WifiTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Main extends TabActivity {

	public static final String doNotLaunchText = "Do Not Launch an app. (extras only)";
	/**
	 * Filled by the loader task so that the same index in appNameList, applicationInfoList and
	 * appDrawables describes one app, with the "do not launch" entry at index 0; every onCreate
	 * puts new empty lists here.
	 */
	public static ArrayList<String> appNameList;
	public static List<ResolveInfo> applicationInfoList;
	public static ArrayList<Drawable> appDrawables;
	/**
	 * Cleared by onResume before a reload and set again only by the task's onPostExecute, so it is
	 * false while a load is pending.
	 */
	public static boolean isListPopulated = false;
	public static DataHelper dh = null;
	/**
	 * Static so setIndicatorForTab can reach them without an instance; they hold the views of the
	 * latest Main created and stay null until onCreate runs.
	 */
	private static FrameLayout indicatorRootPower, indicatorRootUsb,
			indicatorRootHeadset, indicatorRootBluetooth, indicatorRootWifi;
	private static View indicatorViewPower, indicatorViewUsb,
			indicatorViewHeadset;
	private GetAppList myGetAppListTask;
	private SharedPreferences settings;

	/**
	 * Writes a default only for keys not yet stored, so the user's choices survive every start;
	 * all edits go through one editor and are saved by the single commit at the end.
	 */
	private void initPrefs() {
		settings = getSharedPreferences(getApplicationContext().getString(R.string.Prefs), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// If not set, then set defaults here
		if (!settings.contains("prefDialog-Headset"))
			editor.putBoolean("prefDialog-Headset", false);
		if (!settings.contains("prefBoot-Headset"))
			editor.putBoolean("prefBoot-Headset", true);
		if (!settings.contains("prefDialog-Power"))
			editor.putBoolean("prefDialog-Power", false);
		if (!settings.contains("prefDialog-Usb"))
			editor.putBoolean("prefDialog-Usb", false);
		if (!settings.contains("prefDialog-Bluetooth"))
			editor.putBoolean("prefDialog-Bluetooth", false);
		if (!settings.contains("prefDialog-Wifi"))
			editor.putBoolean("prefDialog-Wifi", false);
		if (!settings.contains("prefStatus-Usb"))
			editor.putBoolean("prefStatus-Usb", true);
		if (!settings.contains("prefStatus-Power"))
			editor.putBoolean("prefStatus-Power", true);
		if (!settings.contains("prefStatus-Bluetooth"))
			editor.putBoolean("prefStatus-Bluetooth", true);
		if (!settings.contains("prefStatus-Wifi"))
			editor.putBoolean("prefStatus-Wifi", true);

		// The headset service is started only when this default is first written, that is on a
		// fresh install or after the key was removed.
		if (!settings.contains("prefStatus-Headset")) {
			editor.putBoolean("prefStatus-Headset", true);
			getApplicationContext().startService(
					new Intent(getApplicationContext(), HeadsetConnectService.class));
		}

		if (!settings.contains("prefAutoPlay-Headset"))
			editor.putBoolean("prefAutoPlay-Headset", false);
		if (!settings.contains("prefAutoPlay-Bluetooth"))
			editor.putBoolean("prefAutoPlay-Bluetooth", false);
		if (!settings.contains("prefAutoPlay-Wifi"))
			editor.putBoolean("prefAutoPlay-Wifi", false);

		if (!settings.contains("volumeToChange-Headset"))
			editor.putInt("volumeToChange-Headset", 7);
		if (!settings.contains("volumeToRevert-Headset"))
			editor.putInt("volumeToRevert-Headset", 7);
		if (!settings.contains("volumeToChangeRinger-Headset"))
			editor.putInt("volumeToChangeRinger-Headset", 7);
		if (!settings.contains("volumeToRevertRinger-Headset"))
			editor.putInt("volumeToRevertRinger-Headset", 7);
		if (!settings.contains("prefVolumeControl-Headset"))
			editor.putBoolean("prefVolumeControl-Headset", false);

		if (!settings.contains("volumeToChange-Bluetooth"))
			editor.putInt("volumeToChange-Bluetooth", 7);
		if (!settings.contains("volumeToChangeRinger-Bluetooth"))
			editor.putInt("volumeToChangeRinger-Bluetooth", 7);
		if (!settings.contains("prefVolumeControl-Bluetooth"))
			editor.putBoolean("prefVolumeControl-Bluetooth", false);

		if (!settings.contains("volumeToChange-Wifi"))
			editor.putInt("volumeToChange-Wifi", 7);
		if (!settings.contains("volumeToChangeRinger-Wifi"))
			editor.putInt("volumeToChangeRinger-Wifi", 7);
		if (!settings.contains("prefVolumeControl-Wifi"))
			editor.putBoolean("prefVolumeControl-Wifi", false);

		if (!settings.contains("prefScreenOn-Headset"))
			editor.putBoolean("prefScreenOn-Headset", false);
		if (!settings.contains("prefToggles-Power"))
			editor.putBoolean("prefToggles-Power", false);
		if (!settings.contains("prefToggles-Usb"))
			editor.putBoolean("prefToggles-Usb", false);
		if (!settings.contains("prefToggles-Headset"))
			editor.putBoolean("prefToggles-Headset", false);
		if (!settings.contains("AutoPlayDelay-Headset"))
			editor.putInt("AutoPlayDelay-Headset", Constants.AutoPlayDefaultValue);

		// Reads from settings see only committed values, not the editor's pending puts, so on a
		// fresh install prefStatus-Headset still reads false and this block is skipped. It runs on
		// the first start where that key is already stored as true, restarts the headset service
		// and records the update key, and does not run again while that key is stored.
		String update = "prefUpdate9";
		if (!settings.contains(update) && settings.getBoolean("prefStatus-Headset", false)) {
			editor.putBoolean(update, true);
			getApplicationContext().startService(
					new Intent(getApplicationContext(), HeadsetConnectService.class));
			editor.putBoolean("prefStatus-Headset", true);
		}
		editor.commit();
	}

	/**
	 * Only the Power, USB and Headset tabs have indicator views; each is shown when its status
	 * preference is on, and made invisible, keeping its space, when it is off or missing.
	 */
	private void initIndicators() {
		if (settings.getBoolean("prefStatus-Power", false) == true) {
			indicatorViewPower.setVisibility(View.VISIBLE);
		} else {
			indicatorViewPower.setVisibility(View.INVISIBLE);
		}
		if (settings.getBoolean("prefStatus-Usb", false) == true) {
			indicatorViewUsb.setVisibility(View.VISIBLE);
		} else {
			indicatorViewUsb.setVisibility(View.INVISIBLE);
		}
		if (settings.getBoolean("prefStatus-Headset", false) == true) {
			indicatorViewHeadset.setVisibility(View.VISIBLE);
		} else {
			indicatorViewHeadset.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tab numbers follow the order in initUI: 0 Power, 1 USB, 2 Headset. Any other number,
	 * including the Bluetooth and Wifi tabs, changes nothing. The static views must have been
	 * assigned by onCreate first.
	 */
	public static void setIndicatorForTab(int tabNumber, boolean on) {
		switch (tabNumber) {
		case 0:
			if (on) {
				indicatorViewPower.setVisibility(View.VISIBLE);
			} else {
				indicatorViewPower.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (on) {
				indicatorViewUsb.setVisibility(View.VISIBLE);
			} else {
				indicatorViewUsb.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (on) {
				indicatorViewHeadset.setVisibility(View.VISIBLE);
			} else {
				indicatorViewHeadset.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	private void initUI() {
		AdView adview = (AdView) findViewById(R.id.ad);
		adview.setVisibility(View.VISIBLE);
		adview.requestFreshAd();

		// Initiate Main Tabs
		final TabHost tabHost = getTabHost();
		tabHost.getTabWidget();
		Intent intent;
		TabSpec spec;

		// Tabs are added in the order that fixes their indices 0 to 4, which setIndicatorForTab
		// and the stored last tab depend on.
		intent = new Intent().setClass(this, PowerTab.class);
		spec = tabHost.newTabSpec("Power")
				.setIndicator("", getResources().getDrawable(R.drawable.power_white_is)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(), UsbTab.class);
		spec = tabHost.newTabSpec("USB")
				.setIndicator("", getResources().getDrawable(R.drawable.usb_white_is)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(), HeadsetTab.class);
		spec = tabHost.newTabSpec("Headset")
				.setIndicator("", getResources().getDrawable(R.drawable.headset_white_is)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(), BluetoothTab.class);
		spec = tabHost
		.newTabSpec("Bluetooth")
		.setIndicator("", getResources().getDrawable(R.drawable.bluetooth_white_is))
		.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(), WifiTab.class);
		spec = tabHost.newTabSpec("Wifi")
				.setIndicator("", getResources().getDrawable(R.drawable.wifi_white_is)).setContent(intent);
		tabHost.addTab(spec);

		// Recolours the tab strip on each change so that only the selected tab stays highlighted.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);
			}
		});

		// All five indicator roots get the highlight colour as a background, including Bluetooth
		// and Wifi, which have no indicator view to toggle.
		indicatorRootPower.setBackgroundColor(Constants.myRedColor);
		indicatorRootUsb.setBackgroundColor(Constants.myRedColor);
		indicatorRootHeadset.setBackgroundColor(Constants.myRedColor);
		indicatorRootBluetooth.setBackgroundColor(Constants.myRedColor);
		indicatorRootWifi.setBackgroundColor(Constants.myRedColor);
		setTabColor(tabHost);

		// Get last loaded tab, if it does not exist, use default
		int tabNumber = settings.getInt("prefLastLoadedTab", -2);
		if (tabNumber >= 0)
			tabHost.setCurrentTab(tabNumber);
		else
			// set to headset tab
			tabHost.setCurrentTab(2);
	}

	/**
	 * Paints every tab black, then the current one with the highlight colour; with tab 2 current,
	 * children 0, 1, 3 and 4 end up black and child 2 highlighted.
	 */
	public static void setTabColor(TabHost tabhost) {
		int unSelectedColor = Color.parseColor("#000000");
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundColor(unSelectedColor);
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
				.setBackgroundColor(Constants.myRedColor);
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The theme is picked by API level and is set before super.onCreate and setContentView so
		// that it applies to the window.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			setTheme(android.R.style.Theme_NoTitleBar);
		else
			setTheme(R.style.tabTheme);
		super.onCreate(icicle);
		setContentView(R.layout.tabbed_main);

		// The indicator views must be found before initUI and initIndicators, which use them.
		indicatorViewPower = findViewById(R.id.indicatorPower);
		indicatorViewUsb = findViewById(R.id.indicatorUsb);
		indicatorViewHeadset = findViewById(R.id.indicatorHeadset);
		indicatorRootPower = (FrameLayout) findViewById(R.id.indicatorRootPower);
		indicatorRootUsb = (FrameLayout) findViewById(R.id.indicatorRootUsb);
		indicatorRootHeadset = (FrameLayout) findViewById(R.id.indicatorRootHeadset);
		indicatorRootBluetooth = (FrameLayout) findViewById(R.id.indicatorRootBluetooth);
		indicatorRootWifi = (FrameLayout) findViewById(R.id.indicatorRootWifi);
		dh = DataHelper.getInstance(getApplicationContext());

		// One task per Main instance; an AsyncTask can run only once, so this instance is the only
		// one onResume can start.
		myGetAppListTask = new GetAppList();
		applicationInfoList = new ArrayList<ResolveInfo>();
		appDrawables = new ArrayList<Drawable>();
		appNameList = new ArrayList<String>();

		// initPrefs assigns settings, which initUI and initIndicators read, so it must run first.
		initPrefs();
		initUI();
		initIndicators();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		final String TAG = "Main";
		Log.d(TAG, "onDestroy");
		if (dh != null)
			dh.close();
		// A replaced Main's task must not mark the next Main's lists as filled.
		myGetAppListTask.cancel(false);
		super.onDestroy();
	}

	// Create Menu Options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	// MenuChoice Handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(getApplicationContext(), HelpPage.class.getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		case R.id.email:
			Utils.emailDeveloper(this);
			return true;
		case R.id.share:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent
			.putExtra(Intent.EXTRA_TEXT,
					"I've been using this app called Plug In Launcher, you should check it out. http://market.android.com/details?id=com.welrovan.plugin");
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
			FlurryAgent.logEvent("App Shared via Context Menu");
			return true;
		case R.id.itemBuyPro:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.welrovan.pro.plugin"));
			startActivity(marketIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// ===============================================================================
	// START REGION Flurry init
	// ===============================================================================
	@Override
	public void onStart() {
		super.onStart();
		// A stop and restart within 60000 ms, one minute, continues the same analytics session.
		FlurryAgent.setContinueSessionMillis(60000);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// End Flurry init

	@Override
	public void onResume() {
		super.onResume();
		// A load is attempted while fewer than 4 names are present, and the populated flag is
		// cleared first; it is set again only when the task finishes.
		if (appNameList.size() < 4) {
			isListPopulated = false;

			// Fill the app list. Make sure it isn't already running
			try {
				// Only a running task is skipped. A task that has already finished cannot be
				// executed again: execute throws IllegalStateException, which lands in the catch
				// below and shows the error toast.
				if (!myGetAppListTask.getStatus().equals(AsyncTask.Status.RUNNING))
					myGetAppListTask.execute();

			} catch (IllegalStateException ise) {
				Toast.makeText(
						getApplicationContext(),
						"Error loading app list. Please restart app. Contact developer if problem persists",
						Toast.LENGTH_LONG).show();
				FlurryAgent.logEvent("Main: Error loading app list");
				Log.e("Main", "IllegalStateException", ise);
			}
		}
	}

	/**
	 * Runs in three phases: onPreExecute, on the main thread, captures the package manager and the
	 * current lists; doInBackground queries the apps and fills the lists; onPostExecute marks them
	 * complete.
	 */
	private class GetAppList extends AsyncTask<Void, Void, Void> {
		PackageManager pm;
		// The lists of the Main that started this task; a later Main's new lists are not touched.
		ArrayList<String> names;
		List<ResolveInfo> infos;
		ArrayList<Drawable> drawables;

		@Override
		protected void onPreExecute() {
			pm = getPackageManager();
			names = appNameList;
			infos = applicationInfoList;
			drawables = appDrawables;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Asks the package manager for every activity that can appear in a launcher, then
			// sorts them by display label so the lists come out alphabetical.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
			// The "do not launch" choice comes first; its package and class "nothing" run the
			// extras alone.
			ResolveInfo nothing = new ResolveInfo();
			nothing.activityInfo = new ActivityInfo();
			nothing.activityInfo.packageName = nothing.activityInfo.name = "nothing";
			nothing.activityInfo.applicationInfo = new ApplicationInfo();
			nothing.activityInfo.applicationInfo.packageName = "nothing";
			nothing.activityInfo.applicationInfo.nonLocalizedLabel = doNotLaunchText;
			// Each add goes to all three lists in the same order, which keeps their indices
			// aligned.
			names.add(doNotLaunchText);
			drawables.add(getResources().getDrawable(R.drawable.dont_launch_icon));
			infos.add(nothing);
			for (ResolveInfo rInfo : list) {
				// The name is the application's label while the icon is the activity's own, so an
				// app with several launcher activities appears once per activity under the same
				// name.
				names.add(rInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
				drawables.add(rInfo.loadIcon(pm));
				infos.add(rInfo);
			}
			return null;
		}

		/**
		 * Left empty, so a cancelled run never sets isListPopulated.
		 */
		@Override
		public void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, and only if the task was not
			// cancelled.
			isListPopulated = true;
		}
	}
}
