/*
 * Stand-in for the old AdMob ad view, whose SDK is not served: a plain grey strip where the ad
 * would show. requestFreshAd fetches nothing.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	/**
	 * Does nothing here, whereas AdMob's fetches a new ad.
	 */
	public void requestFreshAd() {
	}
}
