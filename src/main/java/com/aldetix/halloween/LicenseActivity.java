/*
 * Shows the install layout when created and again when onConfigurationChanged runs, requesting
 * garbage collection first and ignoring any exception thrown.
 */
package com.aldetix.halloween;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class LicenseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			System.gc();
			setContentView(R.layout.install);
			
		}
		catch (Exception e) {
		}
		}

	@Override	
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	 try{
			System.gc();
			setContentView(R.layout.install);
		}
		catch (Exception e) {
		}
	 }
}
