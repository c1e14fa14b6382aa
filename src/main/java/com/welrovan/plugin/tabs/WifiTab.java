package com.welrovan.plugin.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welrovan.plugin.R;

/**
 * Wifi mode belongs to the paid edition: this tab only points to its market page.
 */
public class WifiTab extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);
		findViewById(R.id.buttonWifiGoToMarket).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the paid edition's page through a market: URI. startActivity throws if no
				// installed app handles that URI.
				intent.setData(Uri.parse("market://details?id=com.welrovan.pro.plugin"));
				startActivity(intent);
			}
		});
	}
}
