/*
 * Shows the preference screen inflated from R.xml.preference_setting; what its entries do is set
 * in that XML, not here.
 */
package com.aldetix.halloween;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The keyboard's settings; its entry opens the system's input-method settings.
 */
public class PreferenceSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_setting);
	}
}
