/*
 * Activity that only hosts an upgrade prompt: onCreate inflates the layout into an alert dialog
 * that offers the store page or cancel. The dialog and autoKill fields are shared by the button
 * handlers, the cancel listener, the 20 second timeout and onPause. Each of these paths dismisses
 * the dialog and finishes the activity.
 */
package com.welrovan.plugin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrovan.plugin.R;

import java.util.Timer;
import java.util.TimerTask;

public class GetProVersionDialog extends Activity {
	private Timer autoKill;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayInflatedDialog();
	}

	private void displayInflatedDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.get_pro_dialog,
				(ViewGroup) findViewById(R.id.layout_root_get_pro));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Button buy = (Button) layout.findViewById(R.id.buttonBuyInMarket);
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancels the timeout first so its posted dismiss and finish cannot run after the
				// store page is opened.
				autoKill.cancel();
				dialog.dismiss();
				finish();
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.welrovan.pro.plugin"));
		        startActivity(intent);
			}
		});

		Button cancel = (Button) layout.findViewById(R.id.buttonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				autoKill.cancel();
				// This dialog is the listener's parameter, which shadows the field but refers to
				// the same dialog created by the builder.
				dialog.dismiss();
				finish();
			}
		});
		builder.setView(layout);
		dialog = builder.create();
		dialog.show();
		final Handler handler = new Handler();
		autoKill = new Timer();
		// Close the dialog automatically after 20 seconds
		autoKill.schedule(new TimerTask() {
			public void run() {
				// TimerTask runs on a background thread, so the dismiss and finish are posted to
				// the Handler built on the UI thread in onCreate.
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						finish();
					}
				});
			}
		}, 20000); 
	}
	
	@Override
	public void onPause() {
		// Any pause, including the market page opening, stops the timer, closes the dialog and
		// finishes the activity, so no empty screen is left to return to.
		autoKill.cancel();
		dialog.dismiss();
		super.onPause();
		finish();
	}

}
