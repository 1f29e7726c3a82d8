/*
 * Records the default display's width and height in Prefs as the landscape size, then closes
 * itself in onCreate without showing any content.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.Prefs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;

/**
 * A simple plain activity to measure the display properties
 */
public class MeasureLandscapeDisplayActivity extends Activity {
    private static final String LOGTAG = Prefs.createLogtag(MeasureLandscapeDisplayActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        // The values follow the orientation the activity has right now; Prefs stores them as
        // landscape without checking.
        int newWidth = display.getWidth();  // deprecated
        int newHeight = display.getHeight();  // deprecated
        Prefs.setLandscapeWidth(newWidth);
        Prefs.setLandscapeHeight(newHeight);

        finish();
    }    	
}
