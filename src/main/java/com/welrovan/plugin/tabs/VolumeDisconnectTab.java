/*
 * Lets the user choose, for each of six audio streams (media, ringer, notification, voice call,
 * alarm, system), a volume level and whether that level should be applied. The choices are stored
 * in SharedPreferences under keys that end in the "mode" extra. onCreate loads the stored levels,
 * defaulting to the current stream volumes. It then builds the seekbars, then the checkboxes, then
 * sets checkbox state from the stored flags. That order matters: the checkbox listeners and
 * initUIFromPrefs call setEnabled on seekbar fields, which must already be assigned. Every seekbar
 * or checkbox change is committed at once, so the OK button only has to close the screen.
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

public class VolumeDisconnectTab extends Activity {
	
	/**
	 * Volume levels per stream, first loaded from preferences and then updated from the matching
	 * seekbar's progress. Each is written back under its "prefVolume...Revert-" key.
	 */
	private int ringer;
	private int notification;
	private int media;
	private int voice;
	private int alarm;
	/**
	 * The initial 0 is always overwritten in onCreate before the seekbars read it.
	 */
	private int system=0;
	
	private SeekBar volControlMediaRever;
	private SeekBar volControlRingerRevert;
	private SeekBar volControlNotificationRevert;
	private SeekBar volControlVoiceRevert;
	private SeekBar volControlAlarmRevert;
	private SeekBar volControlSystemRevert;
	
	private CheckBox checkBoxMediaRevert;
	private CheckBox checkBoxRingerRevert;
	private CheckBox checkBoxNotificationRevert;
	private CheckBox checkBoxVoiceRevert;
	private CheckBox checkBoxAlarmRevert;
	private CheckBox checkBoxSystemRevert;
	private Button okButton;

	private SharedPreferences settings;
	/**
	 * Suffix appended to every preference key, so each mode value keeps its own independent set of
	 * levels and flags.
	 */
	private String mode;
	/**
	 * A single editor is shared by all listeners; each put is followed by commit(), which writes
	 * synchronously.
	 */
	private android.content.SharedPreferences.Editor editor;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.set_volume_disconnect);
	    	 // Preferences file name comes from a string resource and is opened private to the
	    	 // app.
	    	 this.settings =getSharedPreferences(this.getBaseContext().getString(R.string.Prefs),Activity.MODE_PRIVATE );
		     this.editor = this.settings.edit();
		     // getExtras() must be non-null or this throws. If the "mode" key is absent, mode is
		     // null and every key ends in "-null".
		     this.mode=getIntent().getExtras().getString("mode");
		     
		   AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		   // The default is the stream's current volume, so a mode never saved shows today's
		   // level. Nothing is stored until the user moves the bar.
		   media = settings.getInt("prefVolumeMediaRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		   ringer = settings.getInt("prefVolumeRingerRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_RING));
	       notification = settings.getInt("prefVolumeNotificationRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	       voice = settings.getInt("prefVolumeVoiceRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	       alarm = settings.getInt("prefVolumeAlarmRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
	       system = settings.getInt("prefVolumeSystemRevert-"+this.mode, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
	
	       initSeekbars(audioManager);
	       initCheckboxes();
	       initUIFromPrefs();
	}
	/**
	 * Binds each stream's checkbox to its seekbar and to a "prefchangeVolume...Revert-" flag. It
	 * needs initSeekbars to have run first, because each listener dereferences a seekbar field.
	 */
	private void initCheckboxes() {
		// MEDIA
		checkBoxMediaRevert = (CheckBox) findViewById(R.id.checkBoxMediaVolumeRevert);
		checkBoxMediaRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
                        // An unchecked stream's bar is disabled. The flag is committed on every
                        // change, including changes made programmatically by initUIFromPrefs.
                        volControlMediaRever.setEnabled(isChecked);
                        editor.putBoolean("prefchangeVolumeMediaRevert-"+mode, isChecked).commit();
				}
        });
		// RINGER
		checkBoxRingerRevert = (CheckBox) findViewById(R.id.checkBoxRingerVolumeRevert);
		checkBoxRingerRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
			                volControlRingerRevert.setEnabled(isChecked);
			                editor.putBoolean("prefchangeVolumeRingerRevert-"+mode, isChecked).commit();
					}
		});
		
		// NOTIFICATION
		checkBoxNotificationRevert = (CheckBox) findViewById(R.id.checkBoxNotificationVolumeRevert);
		checkBoxNotificationRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
			                volControlNotificationRevert.setEnabled(isChecked);
			                editor.putBoolean("prefchangeVolumeNotificationRevert-"+mode, isChecked).commit();
					}
		});
		
		// VOICE
		checkBoxVoiceRevert = (CheckBox) findViewById(R.id.checkBoxVoiceVolumeRevert);
		checkBoxVoiceRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
			                volControlVoiceRevert.setEnabled(isChecked);
			                editor.putBoolean("prefchangeVolumeVoiceRevert-"+mode, isChecked).commit();
					}
		});

		// ALARM
		checkBoxAlarmRevert = (CheckBox) findViewById(R.id.checkBoxAlarmVolumeRevert);
		checkBoxAlarmRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
			                volControlAlarmRevert.setEnabled(isChecked);
			                editor.putBoolean("prefchangeVolumeAlarmRevert-"+mode, isChecked).commit();
					}
		});

		// SYSTEM
		checkBoxSystemRevert = (CheckBox) findViewById(R.id.checkBoxSystemVolumeRevert);
		checkBoxSystemRevert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
			                volControlSystemRevert.setEnabled(isChecked);
			                editor.putBoolean("prefchangeVolumeSystemRevert-"+mode, isChecked).commit();
					}
		});

	}
	
	/**
	 * Restores each checkbox from its stored flag, defaulting to false. setChecked fires the
	 * listener only when the state actually changes. The explicit setEnabled call therefore also
	 * covers an unchanged, unchecked box, which would otherwise leave the bar at its layout
	 * default.
	 */
	private void initUIFromPrefs() {
		// MEDIA
		checkBoxMediaRevert.setChecked(settings.getBoolean("prefchangeVolumeMediaRevert-"+mode, false));
		volControlMediaRever.setEnabled(checkBoxMediaRevert.isChecked());

		// NOTIFICATION
		checkBoxNotificationRevert.setChecked(settings.getBoolean("prefchangeVolumeNotificationRevert-"+mode, false));
		volControlNotificationRevert.setEnabled(checkBoxNotificationRevert.isChecked());
		// RINGER
		checkBoxRingerRevert.setChecked(settings.getBoolean("prefchangeVolumeRingerRevert-"+mode, false));
		volControlRingerRevert.setEnabled(checkBoxRingerRevert.isChecked());
		
		// VOICE
		checkBoxVoiceRevert.setChecked(settings.getBoolean("prefchangeVolumeVoiceRevert-"+mode, false));
		volControlVoiceRevert.setEnabled(checkBoxVoiceRevert.isChecked());

		// ALARM
		checkBoxAlarmRevert.setChecked(settings.getBoolean("prefchangeVolumeAlarmRevert-"+mode, false));
		volControlAlarmRevert.setEnabled(checkBoxAlarmRevert.isChecked());

		// SYSTEM
		checkBoxSystemRevert.setChecked(settings.getBoolean("prefchangeVolumeSystemRevert-"+mode, false));
		volControlSystemRevert.setEnabled(checkBoxSystemRevert.isChecked());
	}
	
	/**
	 * Each bar's range is set from AudioManager's maximum for that stream before its progress is
	 * set, so the stored level is clamped to that range. For example, a stored 20 with a max of 15
	 * shows as 15, while the field still holds 20 until the bar moves.
	 */
	private void initSeekbars(final AudioManager audioManager) {
		// MEDIA
    	int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	volControlMediaRever = (SeekBar)findViewById(R.id.seekbarMediaVolumeRevert);
    	volControlMediaRever.setMax(max);
    	volControlMediaRever.setProgress(media);
    	// The listener is attached after setProgress, so loading the stored value does not run the
    	// commit below.
    	volControlMediaRever.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         	   
            // Empty touch callbacks exist only to satisfy the listener interface; all work happens
            // in onProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
          	  // fromUser is ignored, so any progress change, user-driven or not, updates the field
          	  // and commits it immediately.
          	  media  = progress;
                    editor.putInt("prefVolumeMediaRevert-"+mode, media).commit();
            }
        });		
		// NOTIFICATION
    	 max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    	volControlNotificationRevert = (SeekBar)findViewById(R.id.seekbarNotificationVolumeRevert);
    	volControlNotificationRevert.setMax(max);
    	volControlNotificationRevert.setProgress(notification);
    	volControlNotificationRevert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          	   
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Mirrors the media case: field and "prefVolumeNotificationRevert-" key always
                    // hold the same value after a move.
                    notification = progress;
                    editor.putInt("prefVolumeNotificationRevert-"+mode, notification).commit();
            }
        });
		// RINGER
    	max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	 	volControlRingerRevert = (SeekBar)findViewById(R.id.seekbarRingerVolumeRevert);
	 	volControlRingerRevert.setMax(max);
	 	volControlRingerRevert.setProgress(ringer);
	 	volControlRingerRevert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          	   
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Ringer level committed on every progress step; dragging from 2 to 5 commits
                    // 3, 4 and 5 in turn.
                    ringer = progress;
                    editor.putInt("prefVolumeRingerRevert-"+mode, ringer).commit();
            }
        });
	 	
		// VOICE
    	 max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    	volControlVoiceRevert = (SeekBar)findViewById(R.id.seekbarVoiceVolumeRevert);
    	volControlVoiceRevert.setMax(max);
    	volControlVoiceRevert.setProgress(voice);
    	volControlVoiceRevert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          	   
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Voice-call level, stored under "prefVolumeVoiceRevert-" plus mode.
                    voice = progress;
                    editor.putInt("prefVolumeVoiceRevert-"+mode, voice).commit();
            }
        });
    	
		// ALARM
    	max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		volControlAlarmRevert = (SeekBar)findViewById(R.id.seekbarAlarmVolumeRevert);
    	volControlAlarmRevert.setMax(max);
    	volControlAlarmRevert.setProgress(alarm);
    	volControlAlarmRevert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          	   
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Alarm level, committed on each progress change like the other streams.
                    alarm = progress;
                    editor.putInt("prefVolumeAlarmRevert-"+mode, alarm).commit();
            }
        });
    	
		// SYSTEM
    	max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		volControlSystemRevert = (SeekBar)findViewById(R.id.seekbarSystemVolumeRevert);
		volControlSystemRevert.setMax(max);
		volControlSystemRevert.setProgress(system);
		volControlSystemRevert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	          	   
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) { }
	            
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) { }
	            
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	                    // System level. Its field started at 0 but was replaced in onCreate, so
	                    // the stored or current volume is what is saved here.
	                    system = progress;
	                    editor.putInt("prefVolumeSystemRevert-"+mode, system).commit();
	            }
	        });
    	
		//OK Button
    	
    	okButton = (Button) findViewById(R.id.ButtonOKVolumeConnectRevert);
    	// finish() only closes the activity. Nothing is saved here because each change was
    	// committed when it happened, so leaving by Back keeps the same values.
    	okButton.setOnClickListener(
				new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						finish();
					}
				});
    	
    }		
       
	}
