/*
 * Single entry point that starts ACRA with CustomApplication's application object, so it must be
 * called once that object exists.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.CustomApplication;

import org.acra.ACRA;

public class AcraUtils {

	/**
	 * Starts crash reporting as the application's @ReportsCrashes annotation sets it up.
	 */
	public static void init() {
		ACRA.init(CustomApplication.getApplication());
	}
}
