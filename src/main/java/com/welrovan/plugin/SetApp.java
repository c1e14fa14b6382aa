/*
 * Lets the user choose which installed apps are tied to a mode string passed in the launching
 * intent: either one app, saved to shared preferences, or up to two apps, stored through
 * DataHelper. Each time the activity resumes it reads the stored names for the mode, waits on a
 * background task if Main has not yet filled its shared app lists, then marks stored entries in
 * the selected array and builds one of two list adapters. A row position indexes Main.appNameList,
 * Main.appDrawables, Main.applicationInfoList and selected alike, so those lists must line up. In
 * multiple mode every check or uncheck is written to the database at once, so the OK button only
 * closes the screen.
 */
package com.welrovan.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

public class SetApp extends Activity {
	private ListView list;
	private PackageManager pm;
	private DataHelper dh;
	private String mode;
	private List<String> listNames;
	private Button save;
	private Button clear;
	/**
	 * One slot per entry in Main.appNameList, where 1 means the row is checked; getView reads it
	 * to draw the check marks.
	 */
	public int[] selected;

	/**
	 * Caps how many apps can be checked in multiple mode; with 2 already checked, tapping a third
	 * row opens the limit dialog instead.
	 */
	private final int MAX_SELECT = 2;

	private Dialog dialog;

	/**
	 * Read from the "many" extra: 0 shows the single-choice list and any other value shows the
	 * multiple-choice list.
	 */
	int howManyMode;
	/**
	 * Count of 1s in selected, raised and lowered by the multiple-list click handler so the cap
	 * check needs no scan.
	 */
	private int numSelected;
	private AllIconAdapterMultiple multipleListAdapter;

	public void onPause() {
		// Dismissing here keeps the limit dialog's window from outliving the activity's visible
		// state.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.set_app);
		this.howManyMode = getIntent().getExtras().getInt("many");
		Log.d("SetApp", "hoManyMode == " + this.howManyMode);

		pm = getPackageManager();

		list = (ListView) findViewById(R.id.listOfApps);

		save = (Button) findViewById(R.id.buttonSetAppOk);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		clear = (Button) findViewById(R.id.buttonSetAppClear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes every stored app for this mode, then rebuilds selected as all zeros so
				// that notifyDataSetChanged redraws the visible rows unchecked.
				dh.deleteAllForMode(mode);
				selected = new int[Main.appNameList.size()];
				numSelected = 0;
				multipleListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reset before the recount in doAfterAppListLoadedStuff, because onResume runs again on
		// every return to this screen and would otherwise add to the old count.
		numSelected = 0;

		// Assigned here rather than in onCreate; the clear handler uses it, which works because
		// onResume runs before the user can tap anything.
		dh = DataHelper.getInstance(this.getApplicationContext());

		mode = this.getIntent().getExtras().getString("mode");

		listNames = dh.selectNames(mode);

		// If Main has not finished filling its lists, the background task polls for them and then
		// calls the same setup method from its post-execute step.
		if (!Main.isListPopulated) {
			new WaitForAppList().execute();
		} else {
			doAfterAppListLoadedStuff();
		}

	}

	private void doAfterAppListLoadedStuff() {
		// Sized to the current app list, so any marks from an earlier resume are dropped.
		selected = new int[Main.appNameList.size()];

		FlurryAgent.logEvent("SetApp:appListLoaded");

		// mark selected
		for (String name : listNames) {
			// Stored names that are no longer in the app list are skipped and not counted; indexOf
			// marks only the first matching position.
			if (Main.appNameList.contains(name)) {
				int pos = Main.appNameList.indexOf(name);
				selected[pos] = 1;
				numSelected++;
			}
		}

		if (howManyMode == 0) {
			displaySingleRecycledList();

			// In single mode a tap saves and finishes on its own, so the layout holding the OK
			// button is removed.
			RelativeLayout root = (RelativeLayout) findViewById(R.id.relativeLayoutRootSetApp);
			RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayoutButtonSetAppOK);
			root.removeView(r);

		} else {
			displayMultipleList();
		}
	}

	public void displayMultipleList() {
		multipleListAdapter = new AllIconAdapterMultiple();
		list.setAdapter(multipleListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where the
															// click
															// happened.
					View view, // The view within the AdapterView
								// that was clicked (this will be a
								// view provided by the adapter)
					int pos, // The position of the view in
								// the adapter.
					long id// The row id of the item that was
								// clicked.
			) {
				CheckedTextView check = (CheckedTextView) view.findViewById(R.id.checkedText1);

				// The label comes from the resolve info at the same position as the tapped row,
				// and that label is the name stored and later deleted by.
				String nameOfApp = Main.applicationInfoList.get(pos).activityInfo.applicationInfo
						.loadLabel(pm).toString();
				String packageName = Main.applicationInfoList.get(pos).activityInfo.applicationInfo.packageName;
				String className = Main.applicationInfoList.get(pos).activityInfo.name;

				// Checks the row only when fewer than MAX_SELECT are checked; for example, with
				// numSelected at 1 a tap checks the row and raises it to 2.
				if (!check.isChecked() && numSelected < MAX_SELECT) {// non
																		// checked
																		// yet
																		// -
																		// check
					numSelected++;
					selected[pos] = 1;
					check.setChecked(!check.isChecked());
				} else if (check.isChecked()) {// already checked - uncheck
					check.setChecked(false);
					numSelected--;
					selected[pos] = 0;

					// Unchecking deletes the stored row straight away, since the OK button does no
					// saving.
					dh.deleteName(nameOfApp, mode);

				} else { // Don't allow checking more and more because we have
							// reached the max. allowed
					displayLimitReachedBuyProDialog();
				}

				// Only the first branch leaves the row checked, so this inserts exactly the newly
				// checked app.
				if (check.isChecked()) {
					selected[pos] = 1;
					dh.insert(nameOfApp, mode, packageName, className);
				}

			}
		});

	}

	/**
	 * Stores the dialog in the field so that onPause and the dialog's own buttons can dismiss it.
	 */
	private void displayLimitReachedBuyProDialog() {
		FlurryAgent.logEvent("SetApp:displayLimitReachedBuyProDialog - Shown");

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.set_app_limit_reached_dialog,
				(ViewGroup) findViewById(R.id.layout_root_limit_reached));

		ImageView close = (ImageView) layout.findViewById(R.id.buttonGridClose);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(SetApp.this);
		Button buy = (Button) layout.findViewById(R.id.buttonLimitBuy);
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				FlurryAgent.logEvent("SetApp:displayLimitReachedBuyProDialog - BUY");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.welrovan.pro.plugin"));
				startActivity(intent);
			}
		});

		Button cancel = (Button) layout.findViewById(R.id.buttonLimitCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Back-cancelling the dialog also finishes the activity, whereas the close and cancel
		// buttons only dismiss it.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SetApp.this.finish();
			}

		});
		builder.setView(layout);

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolderMultiple {
		public TextView textView;
		public ImageView imageView;
		public CheckedTextView checkBox;
	}

	class AllIconAdapterMultiple extends ArrayAdapter<String> {

		AllIconAdapterMultiple() {
			// Backed by Main.appNameList, so the row count equals that list's size and matches the
			// length of selected.
			super(SetApp.this, R.layout.app_row_multiple, R.id.checkedText1, Main.appNameList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolderMultiple viewHolder;

			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.app_row_multiple, null, true);

				viewHolder = new ViewHolderMultiple();

				viewHolder.textView = (TextView) rowView.findViewById(R.id.rowLabel);
				viewHolder.imageView = (ImageView) rowView.findViewById(R.id.icon);
				viewHolder.checkBox = (CheckedTextView) rowView.findViewById(R.id.checkedText1);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderMultiple) rowView.getTag();
			}

			// set text
			viewHolder.textView.setText(Main.appNameList.get(position).toString());

			// The state is set in both directions because a recycled row can still carry the check
			// mark of the app it showed before.
			if (selected[position] == 1) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			
			viewHolder.imageView.setAdjustViewBounds(true);
			// Together with setAdjustViewBounds, this caps the icon height at 70 pixels while
			// keeping its aspect ratio.
			viewHolder.imageView.setMaxHeight(70);
			viewHolder.imageView.setImageDrawable(Main.appDrawables.get(position));

			return rowView;
		}

	}

	static class ViewHolderSingle {
		public TextView textView;
		public ImageView imageView;
	}

	class AllIconAdapterSingleRecycle extends ArrayAdapter<String> {

		AllIconAdapterSingleRecycle() {
			super(SetApp.this, R.layout.app_row, R.id.rowLabel, Main.appNameList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolderSingle viewHolder;

			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.app_row, null, true);

				viewHolder = new ViewHolderSingle();

				viewHolder.textView = (TextView) rowView.findViewById(R.id.rowLabel);
				viewHolder.imageView = (ImageView) rowView.findViewById(R.id.icon);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderSingle) rowView.getTag();
			}

			// set text
			viewHolder.textView.setText(Main.appNameList.get(position).toString());

			viewHolder.imageView.setImageDrawable(Main.appDrawables.get(position));
			viewHolder.imageView.setAdjustViewBounds(true);
			viewHolder.imageView.setMaxHeight(70);
			
			return rowView;
		}

	}

	/**
	 * Tapping a row stores that app as the single launch target for this mode and closes the
	 * screen.
	 */
	public void displaySingleRecycledList() {
		list.setAdapter(new AllIconAdapterSingleRecycle());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where the
															// click
															// happened.
					View view, // The view within the AdapterView
								// that was clicked (this will be a
								// view provided by the adapter)
					int pos, // The position of the view in
								// the adapter.
					long id// The row id of the item that was
								// clicked.
			) {
				String packageName = Main.applicationInfoList.get(pos).activityInfo.applicationInfo.packageName;
				String className = Main.applicationInfoList.get(pos).activityInfo.name;

				String nameOfApp = Main.applicationInfoList.get(pos).activityInfo.applicationInfo
						.loadLabel(pm).toString();

				// Keys carry the mode as a suffix, so each mode keeps its own app; with a mode of
				// "a", the name is stored under "AppToLaunchName-a".
				SharedPreferences settings = getSharedPreferences(getString(R.string.Prefs),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AppToLaunchName" + "-" + mode, nameOfApp);
				editor.putString("App_to_launch_package" + "-" + mode, packageName);
				editor.putString("App_to_launch_className" + "-" + mode, className);
				// commit writes the values synchronously, so they are saved before the activity
				// finishes.
				editor.commit();

				finish();
			}

		});
	}

	/**
	 * Shows a cancelable progress dialog while a background thread waits for Main.isListPopulated,
	 * then builds the list on the UI thread.
	 */
	private class WaitForAppList extends AsyncTask<Void, Void, Void> {

		public ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(SetApp.this, "", "Loading list of apps", true);

			progressDialog.setCancelable(true);
			// Cancelling the progress dialog closes the whole screen, because there is nothing to
			// show without the app list.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SetApp.this.finish();
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Polls every 200 ms off the UI thread, so the spinner stays responsive while Main
			// fills its lists.
			while (!Main.isListPopulated) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e("SetApp", "thread interupted exception", e);
				}
			}

			return null;
		}

		@Override
		public void onCancelled() {
			try {
				progressDialog.cancel();
				progressDialog = null;
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {

			}
			
			// Runs on the UI thread after the polling ends, so the adapters can be set up here.
			doAfterAppListLoadedStuff();
		}

	}

}
