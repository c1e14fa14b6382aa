/*
 * Edits the auto-play delay for one mode, stored under AutoPlayDelay- plus that mode in the shared
 * preferences. The constructor fills the field with any saved value. Both OK and the back key go
 * through commitChanges, but only OK keeps the dialog open and shows a toast when the value is out
 * of range.
 */
package com.welrovan.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrovan.plugin.Constants;
import com.welrovan.plugin.R;

public class SetAutoPlayDelayDialog extends Dialog {

	private EditText et;
	private Button okButton;
	private Context mContext;
	private String mode;

	public SetAutoPlayDelayDialog(Context context, String mode) {
		super(context);
		mContext = context;
		this.mode = mode;
		setTitle("Enter delay in seconds");
		setContentView(R.layout.autoplay_delay_dialog);
		SharedPreferences settings = context.getSharedPreferences(
				mContext.getString(R.string.Prefs), Context.MODE_PRIVATE);

		// -1 means no saved value and leaves the field empty; a stored 0 is still shown because
		// the test is >= 0.
		int delay = settings.getInt("AutoPlayDelay-" + mode, -1);
		et = (EditText) findViewById(R.id.editTextAutoPlayDelay);
		if (delay >= 0) {
			et.setText("" + delay);
			// Selecting the text lets the first keystroke replace the old value.
			et.selectAll();
		}

		okButton = (Button) findViewById(R.id.ButtonAutoPlayExplain);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!commitChanges()) {
					Toast
							.makeText(
									mContext,
									"Delay out of range, please input a number between 0 and 60",
									Toast.LENGTH_LONG).show();
				} else {
					getOut();
				}
			}
		});
	}

	private void getOut() {
		dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The result is ignored, so a valid value is saved but an out-of-range one is dropped, and
		// the dialog closes either way.
		commitChanges();
		super.onBackPressed();
	}

	private boolean commitChanges() {
		boolean result = true;
		int value;
		int len = et.getText().toString().length();
		// An empty field falls back to Constants.AutoPlayDefaultValue, which then goes through the
		// same range check before it is stored.
		if (len < 1) // nothing entered
			value = Constants.AutoPlayDefaultValue;
		else
			value = Integer.parseInt(et.getText().toString());

		// Accepts 0 to 60 inclusive, as the message says.
		if (value < Constants.AutoPlayMinValue || value > Constants.AutoPlayMaxValue) {
			result = false;
		} else {
			SharedPreferences settings = mContext.getSharedPreferences(getContext()
					.getString(R.string.Prefs), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("AutoPlayDelay-" + mode, value);
			editor.commit();
		}
		return result;
	}
}
