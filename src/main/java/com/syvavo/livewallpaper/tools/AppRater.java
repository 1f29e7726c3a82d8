/*
 * Counts calls to addClick in the default shared preferences and, on the fifth call, shows a rate
 * dialog and marks it prompted, so every later call returns at once. The dialog's positive button
 * opens getStorePage, which picks the store through Prefs.isAzSku.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.Prefs;
import airborne.cfhalloween.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Counts the opens of Settings and the storefront; at the threshold it asks once to rate the app.
 */
public class AppRater {
	public static final int CLICKS_UNTIL_PROMPT = 5;
	private static final String PREF_CLICKS = "apprater_clicks";
	private static final String PREF_PROMPTED = "apprater_prompted";

	public static void addClick(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Once the user has been prompted, the count stops changing.
		if (prefs.getBoolean(PREF_PROMPTED, false)) {
			return;
		}
		int clicks = prefs.getInt(PREF_CLICKS, 0) + 1;
		SharedPreferences.Editor editor = prefs.edit().putInt(PREF_CLICKS, clicks);
		// With CLICKS_UNTIL_PROMPT at 5, counts 1 to 4 are only saved; count 5 also sets prompted
		// and shows the dialog, whether or not the user then rates.
		if (clicks >= CLICKS_UNTIL_PROMPT) {
			editor.putBoolean(PREF_PROMPTED, true);
			String appName = context.getString(R.string.app_name);
			new AlertDialog.Builder(context)
					.setTitle("Rate " + appName)
					.setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
					.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// FLAG_ACTIVITY_NEW_TASK lets the store page open from any context,
							// not just an activity.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStorePage()))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					})
					.setNegativeButton("No, thanks", null)
					.show();
		}
		// A single commit writes the count and the prompted flag together; it runs after show,
		// which does not wait for the user.
		editor.commit();
	}

	/** The app's own page in the store it was sold through. */
	static String getStorePage() {
		if (Prefs.isAzSku()) {
			return "http://www.amazon.com/gp/mas/dl/android?p=" + Prefs.PACKAGE_NAME;
		}
		return "market://details?id=" + Prefs.PACKAGE_NAME;
	}
}
