/*
 * Shows a note about which music app auto-plays, with a checkbox to stop the note from being shown
 * again. The acknowledge button saves that choice to the shared preferences and then closes the
 * dialog. The help button opens the help page and closes the dialog without saving the choice.
 */
package com.welrovan.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.welrovan.plugin.HelpPage;
import com.welrovan.plugin.R;

public class AutoPlayNoteDialog extends Dialog {

	private CheckBox dont;
	private Context mContext;
	private Button ackButton;
	private Button help;

	public AutoPlayNoteDialog(Context context) {
		super(context);
		mContext = context;
		setTitle("Which Music App Auto-Plays?");
		setContentView(R.layout.play_note_dialog);
		ackButton = (Button) findViewById(R.id.ButtonVolumeAck);
		ackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this button saves the do-not-show choice; the help button and the back key
				// leave the preference as it was.
				setPref();
				AutoPlayNoteDialog.this.dismiss();
			}
		});
		dont = (CheckBox) findViewById(R.id.checkBoxDoNotShowAutoPlayNote);
		help = (Button) findViewById(R.id.helpButtonDialog);
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchHelp();
				AutoPlayNoteDialog.this.dismiss();
			}
		});
	}

	/**
	 * Writes dontShowNote as true only when the box is checked; an unchecked box writes nothing,
	 * so an earlier true value is never cleared here.
	 */
	private void setPref() {
		if(dont.isChecked()) {
			SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.Prefs), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("dontShowNote", true);
			editor.commit();
		}
	}
	
	private void launchHelp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(mContext, HelpPage.class.getName());
		// Starting an activity from a context that is not an activity requires a new task, so the
		// flag lets the help page open from any context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
