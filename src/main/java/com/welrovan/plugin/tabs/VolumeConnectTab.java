/*
 * Lets the user pick, for the mode string passed in the launching intent's extras, which of six
 * audio streams (media, ringer, notification, voice call, alarm, system) should be changed and to
 * what level, and saves those choices to the app's private SharedPreferences. Each saved key ends
 * in "-" plus the mode, so every mode keeps its own set of values. onCreate loads the stored
 * levels, falling back to the device's current stream volumes, then builds the seek bars, then the
 * check boxes, then applies the stored check states. Every check box or seek bar change commits
 * straight to preferences, so the OK button only closes the screen.
 */
package com.welrovan.plugin.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.welrovan.plugin.R;

public class VolumeConnectTab extends Activity {  
private SharedPreferences settings;
/**
 * One editor shared by all listeners; each put is followed by its own commit, so every change is
 * written as it happens.
 */
private SharedPreferences.Editor editor;

/**
 * Suffix for every preference key read or written here; for a mode "x" the media level lives under
 * "prefVolumeMedia-x".
 */
private String mode;

private CheckBox checkBoxMedia, checkBoxRinger, checkBoxNotification,checkBoxVoice, checkBoxAlarm, checkBoxSystem;
private SeekBar volControlMedia, volControlRinger, volControlNotification, volControlVoice, volControlAlarm, volControlSystem;
/**
 * Levels last loaded or chosen per stream; onCreate sets them and the seek bar listeners update
 * them.
 */
private int media, ringer, notification, voice, alarm, system = 0;
private Button okButton;

@Override
public void onCreate(Bundle savedInstanceState) {  
		
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.set_volume_connect); 
        settings = getSharedPreferences(this.getBaseContext().getString(R.string.Prefs), Context.MODE_PRIVATE);
        editor = settings.edit();
        
    	Bundle extras = getIntent().getExtras();
        // Any extras bundle lacking "mode" leaves mode null, and the keys then end in "-null".
        mode = extras.getString("mode");
        
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        // When no level is stored for this mode, the stream's live level is used, so if music is
        // at 7 and nothing is saved the bar opens at 7.
        media = settings.getInt("prefVolumeMedia-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		ringer = settings.getInt("prefVolumeRinger-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_RING));
		notification = settings.getInt("prefVolumeNotification-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		voice = settings.getInt("prefVolumeVoice-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		alarm = settings.getInt("prefVolumeAlarm-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        system = settings.getInt("prefVolumeSystem-"+mode, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        
        // Seek bars must exist first: the check box listeners and initUIFromPrefs call setEnabled
        // on them.
        initSeekbars(audioManager);
        initCheckboxes();
        
        // Runs after initCheckboxes, so any setChecked here that changes a box's state fires its
        // listener, which enables the bar and commits the same boolean just read.
        initUIFromPrefs();
}
        
private void initCheckboxes(){
	// check boxes	
	checkBoxMedia = (CheckBox) findViewById(R.id.checkBoxMediaVolume);
	// Ticking a box enables its seek bar and records that this stream should be changed for the
	// mode; unticking disables the bar but keeps the stored level.
	checkBoxMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlMedia.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeMedia-"+mode, isChecked).commit();
		}
	});
	
	checkBoxRinger = (CheckBox) findViewById(R.id.checkBoxRingerVolume);
	checkBoxRinger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlRinger.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeRinger-"+mode, isChecked).commit();
		}
	});
	
	checkBoxNotification = (CheckBox) findViewById(R.id.checkBoxNotificationVolume);
	checkBoxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlNotification.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeNotification-"+mode, isChecked).commit();
		}
	});
	
	checkBoxVoice = (CheckBox) findViewById(R.id.checkBoxVoiceVolume);
	checkBoxVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlVoice.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeVoice-"+mode, isChecked).commit();
		}
	});
	
	checkBoxAlarm = (CheckBox) findViewById(R.id.checkBoxAlarmVolume);
	checkBoxAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlAlarm.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeAlarm-"+mode, isChecked).commit();
		}
	});
	
	checkBoxSystem = (CheckBox) findViewById(R.id.checkBoxSystemVolume);
	checkBoxSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			volControlSystem.setEnabled(isChecked);
			editor.putBoolean("prefchangeVolumeSystem-"+mode, isChecked).commit();
		}
	});
}       

private void initUIFromPrefs(){
		
		// A stored flag that is absent reads as false, so every bar starts disabled until its box
		// is ticked.
		checkBoxMedia.setChecked(settings.getBoolean("prefchangeVolumeMedia-"+mode, false));
    	// setEnabled is repeated here because setChecked(false) on a box already unchecked does
    	// not fire its listener, and the bar would otherwise keep its default enabled state.
    	volControlMedia.setEnabled(checkBoxMedia.isChecked());

		checkBoxNotification.setChecked(settings.getBoolean("prefchangeVolumeNotification-"+mode, false));
    	volControlNotification.setEnabled(checkBoxNotification.isChecked());
    	
		checkBoxRinger.setChecked(settings.getBoolean("prefchangeVolumeRinger-"+mode, false));
    	volControlRinger.setEnabled(checkBoxRinger.isChecked());
    	
		checkBoxVoice.setChecked(settings.getBoolean("prefchangeVolumeVoice-"+mode, false));
    	volControlVoice.setEnabled(checkBoxVoice.isChecked());
    	
		checkBoxAlarm.setChecked(settings.getBoolean("prefchangeVolumeAlarm-"+mode, false));
    	volControlAlarm.setEnabled(checkBoxAlarm.isChecked());
    	
		checkBoxSystem.setChecked(settings.getBoolean("prefchangeVolumeSystem-"+mode, false));
    	volControlSystem.setEnabled(checkBoxSystem.isChecked());
}

private void initSeekbars(final AudioManager audioManager){
	   
	// Each stream reports its own maximum, so each bar's range matches the stream it controls.
	int maxVolumeMedia = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
	// media stream
	volControlMedia = (SeekBar)findViewById(R.id.seekbarMediaVolume);
	// setMax comes before setProgress so the stored level is clamped to this stream's range rather
	// than to the bar's default maximum.
	volControlMedia.setMax(maxVolumeMedia);
	// The listener is attached after the starting progress is set, so loading the bar does not
	// write the value back to preferences.
	volControlMedia.setProgress(media);
	
	volControlMedia.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// arg1 is the new position, from 0 to the stream's maximum; user drags and any later
			// programmatic change both land here and are committed at once.
			media = arg1;
			editor.putInt("prefVolumeMedia-"+mode, media).commit();
		}
	} );
		
	// notification
	int maxVolumeNotification = audioManager.getStreamMaxVolume( AudioManager.STREAM_NOTIFICATION );
	volControlNotification = (SeekBar)findViewById(R.id.seekbarNotificationVolume);
	volControlNotification.setMax(maxVolumeNotification);
	// Same pattern as the media bar: range from the stream, stored or live level as start,
	// listener added afterwards.
	volControlNotification.setProgress(notification);
		
	volControlNotification.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			notification = arg1;
			editor.putInt("prefVolumeNotification-"+mode, notification).commit();
		}
	} );
		
	// ringer stream
	int maxVolumeRinger = audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
	volControlRinger = (SeekBar)findViewById(R.id.seekbarRingerVolume);
	volControlRinger.setMax(maxVolumeRinger);
	// Ringer level is stored under "prefVolumeRinger-" plus mode, the same key onCreate reads
	// from.
	volControlRinger.setProgress(ringer);
	
	volControlRinger.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			ringer = arg1;
			editor.putInt("prefVolumeRinger-"+mode, ringer).commit();
		}
	} );
	
	// voice stream
	int maxVolumeVoice = audioManager.getStreamMaxVolume( AudioManager.STREAM_VOICE_CALL );
	volControlVoice = (SeekBar)findViewById(R.id.seekbarVoiceVolume);
	volControlVoice.setMax(maxVolumeVoice);
	// Voice call stream uses its own maximum, which can differ from the media stream's.
	volControlVoice.setProgress(voice);
		
	volControlVoice.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			voice = arg1;
			editor.putInt("prefVolumeVoice-"+mode, voice).commit();
		}
	} );
		
	// alarm stream
	int maxVolumeAlarm = audioManager.getStreamMaxVolume( AudioManager.STREAM_ALARM );
	volControlAlarm = (SeekBar)findViewById(R.id.seekbarAlarmVolume);
	volControlAlarm.setMax(maxVolumeAlarm);
	// Alarm level loads and saves under the alarm key for this mode only.
	volControlAlarm.setProgress(alarm);
		
	volControlAlarm.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			alarm = arg1;
			editor.putInt("prefVolumeAlarm-"+mode, alarm).commit();
		}
	} );
		
	// system stream
	int maxVolumeSystem = audioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM );
	volControlSystem = (SeekBar)findViewById(R.id.seekbarSystemVolume);
	volControlSystem.setMax(maxVolumeSystem);
	// Last of the six bars; the OK button is wired up after it, at the end of initSeekbars.
	volControlSystem.setProgress(system);
		
	volControlSystem.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		    
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			system = arg1;
			editor.putInt("prefVolumeSystem-"+mode, system).commit();
		}
	} );
		
	// ButtonOKVolumeConnect
	okButton = (Button)findViewById(R.id.ButtonOKVolumeConnect);
	// All values are committed as they change, so closing needs no save step and leaving by the
	// back key keeps the same result.
	okButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	});
}

}
