/*
 * Activity that asks whether to launch the app chosen for a mode, given as the mode extra, and
 * starts it on yes. setUpNewDialog builds an alert dialog whose message names the app stored under
 * AppToLaunchName- plus the mode. The no, yes and cancel paths, the 20 second timeout and onPause
 * each dismiss the dialog and finish the activity. They share the dialog and autoKill fields, and
 * FlurryAgent records a session and events along the way.
 */
package com.welrovan.plugin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.welrovan.plugin.LaunchHelper;
import com.welrovan.plugin.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class YesNoDialog extends Activity {

	private Timer timer;
	private Timer autoKill;
	private String mode;
	private Dialog dialog;
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras; without them getExtras() returns null and this
		// line throws.
		mode = this.getIntent().getExtras().getString("mode");
		settings = getSharedPreferences(
				this.getApplicationContext()
						.getString(R.string.Prefs),
				MODE_PRIVATE);
		setUpNewDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session runs from onStart to onStop, so the events logged by the dialog
		// fall inside it.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void setUpNewDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.yes_no_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		FlurryAgent.logEvent("YesNoDialog:Shown");
		Button no = (Button) layout.findViewById(R.id.buttonYesNoNo);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("YesNoDialog:Cancel");
				autoKill.cancel();
				dialog.dismiss();
				finish();
			}
		});
		Button yes = (Button) layout.findViewById(R.id.buttonYesNoYes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				autoKill.cancel();
				dialog.dismiss();
				launchAppFromPref();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				autoKill.cancel();
				dialog.dismiss();
				finish();
			}
		});
		
		// With no stored name, Java string concatenation puts the word null into the message.
		String name = settings.getString("AppToLaunchName-" + mode, null);
		builder.setView(layout);
		builder.setMessage("Would you like to launch " + name + "?");
		dialog = builder.create();
		
		// A stored package of "nothing" means no app is chosen, so the activity finishes without a
		// dialog. A missing key still shows it, and yes then tells that no app is set.
		if(!settings.getString("App_to_launch_package-" + mode, "").equalsIgnoreCase("nothing")) {
			dialog.show();
			final Handler handler = new Handler();
			autoKill = new Timer();
			// Close the dialog automatically after 20 seconds
			autoKill.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// The dialog may already be closed when the task runs, so the timeout
							// event is logged only if it was still showing, while finish runs
							// either way.
							if(dialog.isShowing()) {
								FlurryAgent.logEvent("YesNoDialog:DialogAutoKillTimoueReached");
								dialog.dismiss();
							}
							finish();
						}
					});
				}
			}, 20000); 
		} else {
			this.finish();
		}
	}

	@Override
	public void onPause() {
		autoKill.cancel();
		dialog.dismiss();
		super.onPause();
		this.finish();
	}
	
	/**
	 * Reads the package and class stored for the mode and starts that activity with ACTION_MAIN,
	 * or shows a toast if either value is missing. The launch event is logged whenever both values
	 * are present, whether or not startActivity succeeded. LaunchHelper.doAllExtras runs in every
	 * case.
	 */
	private void launchAppFromPref() {
		SharedPreferences settings = this.getSharedPreferences(
				"Prefs", MODE_PRIVATE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String packageName = settings.getString("App_to_launch_package-" + mode, null);
		String className = settings.getString("App_to_launch_className-" + mode, null);
		if(packageName == null || className == null) {
			Toast
			.makeText(this.getApplicationContext(), "App to Launch is not set. Please run the application and set the app to launch",
			Toast.LENGTH_LONG).show();
			
		} else {
			try {
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				// NEW_TASK opens the app outside this dialog activity's task, and REORDER_TO_FRONT
				// brings a running instance forward instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setAction(Intent.ACTION_MAIN);
				this.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast
				.makeText(this.getApplicationContext(), "Sorry, There was a problem launching the app you specified :(",
				Toast.LENGTH_LONG).show();	
			}
			Map<String, String> appInfoParams = new HashMap<String, String>();
			appInfoParams.put("mode", mode);
			appInfoParams.put("packageName", packageName);
			FlurryAgent.logEvent("YesNoDialog:appLaunched", appInfoParams);
		}
		LaunchHelper hl = new LaunchHelper(this, mode);
		hl.doAllExtras();
	}
}
