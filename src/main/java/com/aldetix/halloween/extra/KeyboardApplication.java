/*
 * Holds process-wide statics that onCreate sets: this instance, also handed out as the Context,
 * and one shared Random. The host project registers the listener here. handleKeyboardPurchased
 * uses that listener to decide whether the keyboard may be used, and prompts a purchase when the
 * listener reports it is not bought.
 */
package com.aldetix.halloween.extra;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.Random;

public class KeyboardApplication extends Application {
	public static final boolean MASTER_DEBUG = false;
	private static final String TAG = "KeyboardApplication";
	
	
	private static KeyboardApplication instance;
	private static Random generator;
	
	private static IMainProjectListener mMainProjectListener;
	
	@Override
	public void onCreate(){
		super.onCreate();
		instance = this;
		generator = new Random();
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public static KeyboardApplication getApplication(){
		return instance;
	}
	
	public static Random getGenerator(){
		return generator;
	}

	public static Context getContext(){
		return instance;
	}

	public static void setMainProjectListener(IMainProjectListener mainProjectListener) {
		mMainProjectListener = mainProjectListener;
	}
	
	public static IMainProjectListener getMainProjectListener() {
		return mMainProjectListener;
	}

	/**
	 * Returns true only when a listener is registered and reports the purchase. With no listener
	 * it returns false silently. With a listener that reports no purchase it also shows a toast,
	 * opens the storefront and returns false.
	 */
	public static boolean handleKeyboardPurchased(Context context) {
		boolean isPurchased = false;
		if(getMainProjectListener() == null) {
			// No listener registered, so there is no storefront to open
			isPurchased = false;
		} else if(getMainProjectListener().isKeyboardPurchased()) {
			isPurchased = true;
		} else {
			Toast.makeText(context, "Unlock keyboard to use it", Toast.LENGTH_SHORT).show();
			getMainProjectListener().openToStorefront();
		}
		return isPurchased;
	}
}
