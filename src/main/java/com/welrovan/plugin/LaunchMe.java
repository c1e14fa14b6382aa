/*
 * Decides what a connection event for one mode does: open the app grid, open a yes/no prompt, or
 * start the stored app directly. Every settings key is a fixed prefix plus the mode. True means a
 * dialog activity was started and the extras were not run here; false means
 * LaunchHelper.doAllExtras ran.
 */
package com.welrovan.plugin;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.welrovan.plugin.dialog.YesNoDialog;

public class LaunchMe {

	private Context c;
	private String mode;
	private String packageName;
	private String className;
	/**
	 * Used only for the direct launch; the dialog branches build their own intents.
	 */
	private Intent intent;
	private final SharedPreferences settings;

	/**
	 * @param mode
	 *            to launch
	 */
	public LaunchMe(Context context, String mode) {
		c = context;
		this.mode = mode;
		intent = new Intent(Intent.ACTION_VIEW);
		settings = c.getSharedPreferences(c.getString(R.string.Prefs), Context.MODE_PRIVATE);
	}

	public boolean launchAppAndEverything() {
		boolean isSingleLaunchMode = settings.getBoolean("prefSingleLaunchMode-" + mode, false);
		packageName = settings.getString("App_to_launch_package-" + mode, null);
		className = settings.getString("App_to_launch_className-" + mode, null);

		// With either stored name missing, only the warning shows, and control still reaches the
		// extras below.
		if (isSingleLaunchMode && (packageName == null || className == null)) {
			Toast.makeText(
					c,
					"App to Launch on " + mode + " connect is not set. Please run Plug In Launcher and set the app to launch",
					Toast.LENGTH_LONG).show();
		} else {
			// Outside single launch mode the grid gets the mode, and the method returns before the
			// extras.
			if (!isSingleLaunchMode) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(c, GridDialog.class.getName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("mode", mode);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(intent);
				return true;
			}

			// Launch app without grid dialog
			boolean isNothing = settings.getString("App_to_launch_package-" + mode, "").equalsIgnoreCase("nothing");
			boolean dialog = settings.getBoolean("prefDialog-" + mode, true);

			if (dialog && !isNothing) {
				Intent yesNoIntent = new Intent(Intent.ACTION_VIEW);
				yesNoIntent.setClassName(c, YesNoDialog.class.getName());
				yesNoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				yesNoIntent.putExtra("mode", mode);
				yesNoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(yesNoIntent);
				return true;
			} else if (!packageName.equalsIgnoreCase("nothing") && !className.equalsIgnoreCase("nothing")) {
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setAction(Intent.ACTION_MAIN);
				Log.d("LaunchMe", "launching : " + packageName + "  c:  " + className);
				try {
					c.startActivity(intent);
				} catch (ActivityNotFoundException anf) {
					Toast.makeText(c, "Sorry, There was a problem launching the app you specified :(", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Reached after the warning, after a direct launch attempt whether or not it failed, and
		// after the nothing choice.
		LaunchHelper hl = new LaunchHelper(c, mode);
		hl.doAllExtras();
		return false;
	}

}
