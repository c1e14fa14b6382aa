package com.welrovan.plugin;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.welrovan.plugin.tabs.VolumeConnectTab;
import com.welrovan.plugin.tabs.VolumeDisconnectTab;

/**
 * Volume settings of one mode: the levels set when the device connects and the levels restored
 * when it disconnects, each on its own tab. The "mode" extra is handed on to both tabs.
 */
public class SetVolumeTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_volume);
		// Needs the "mode" extra. An intent with no extras at all makes getExtras() return null,
		// and this line throws.
		String mode = getIntent().getExtras().getString("mode");
		TabHost tabHost = getTabHost();

		// Each tab gets its own intent, and each intent carries the mode.
		Intent intent = new Intent().setClass(this, VolumeConnectTab.class);
		intent.putExtra("mode", mode);
		tabHost.addTab(tabHost.newTabSpec("Connect").setIndicator("On connect").setContent(intent));

		intent = new Intent().setClass(this, VolumeDisconnectTab.class);
		intent.putExtra("mode", mode);
		tabHost.addTab(tabHost.newTabSpec("Disconnect").setIndicator("On disconnect").setContent(intent));
	}
}
