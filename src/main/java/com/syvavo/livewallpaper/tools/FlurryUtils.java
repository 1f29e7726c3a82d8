/*
 * Analytics helpers that only write info lines to the Android log under the tag from
 * Prefs.createLogtag. Session calls log the context's simple class name, and event calls log the
 * name, plus the map's toString when one is given.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.Prefs;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The analytics calls. No analytics service is used: sessions and events go to the Android log.
 */
public class FlurryUtils {
	private static final String LOGTAG = Prefs.createLogtag("Analytics");

	public static void onStartSession(Context context) {
		Log.i(LOGTAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(LOGTAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(LOGTAG, "event: " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(LOGTAG, "event: " + event + " " + parameters);
	}
}
