/*
 * Groups keyboard-related actions behind IMainProjectListener: a purchase check delegated to
 * InAppUtils, a storefront jump through the application context, and two static launchers that
 * open LicenseActivity or PreferenceSettingActivity.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.Prefs;

import android.content.Context;
import android.content.Intent;

import com.aldetix.halloween.LicenseActivity;
import com.aldetix.halloween.PreferenceSettingActivity;
import com.aldetix.halloween.extra.IMainProjectListener;
import com.syvavo.billing.InAppUtils;

public class KeyboardHelper implements IMainProjectListener {
    private static final String LOGTAG = Prefs.createLogtag(KeyboardHelper.class.getSimpleName());    
    

    public boolean isKeyboardPurchased() {    	
        return InAppUtils.isKeyboardsUnlocked();
    }    
    
    /**
     * Uses the application-wide context from CustomApplication, so callers need not pass one.
     */
    public void openToStorefront() {
        Prefs.openStorefront(CustomApplication.getContext());        
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context, such as an
     * application or service context.
     */
    public static void openKeyboardTutorial(Context context){
    	Intent i = new Intent(context, LicenseActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);        
    }
    
    public static void openKeyboardSettings(Context context){
    	Intent i = new Intent(context, PreferenceSettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);        
    }

	
}
