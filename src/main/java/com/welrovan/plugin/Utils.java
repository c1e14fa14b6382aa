/*
 * Holds a static helper that opens a mail-app chooser for sending feedback, prefilled with a
 * recipient, a subject and the device's maker, model and Android release.
 */
package com.welrovan.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.flurry.android.FlurryAgent;

public class Utils {
	public static void emailDeveloper(Context c) {
		FlurryAgent.logEvent("Email Developer context menu");

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mailhost.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback from Plug In Launcher FREE user");
		// The leading newlines leave blank lines above the device details for the user's own
		// message.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n" + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid " + Build.VERSION.RELEASE);
		// createChooser asks the user to pick a mail app each time rather than using a default
		// one.
		c.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
