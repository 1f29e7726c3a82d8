/*
 * Keeps unlock records in the "in_app_purchases" SharedPreferences. Each product gets a random
 * UUID under KEY_PREFIX and its encrypted form under CHECK_KEY_PREFIX. verifyPref treats a product
 * as unlocked only when both entries exist and the check entry decrypts back to the UUID. The key
 * comes from the package name plus device identifiers, so a pair written under one key fails to
 * verify under another. The feature checks combine the ultimate pack with the individual products.
 */
package com.syvavo.billing;

import airborne.cfhalloween.CustomApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";
	/**
	 * Same value as the platform's MODE_MULTI_PROCESS flag.
	 */
	public static final int MODE_MULTI_PROCESS = 0x0004;

	/**
	 * Refunded or canceled removes both keys. Purchased writes a fresh UUID pair, replacing any
	 * earlier one. Any other state leaves the prefs untouched.
	 */
	static void updateInAppPrefs(Context context, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime,
			String developerPayload) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();

		if (purchaseState == Consts.PurchaseState.REFUNDED
				|| purchaseState == Consts.PurchaseState.CANCELED) {
			edit.remove(Consts.KEY_PREFIX + productId);		
			edit.remove(Consts.CHECK_KEY_PREFIX + productId);		
			edit.commit();
		} else if (purchaseState == Consts.PurchaseState.PURCHASED) {
			AESObfuscator obfuscator = getObfuscator(context);
			
			String uuid = UUID.randomUUID().toString();
			edit.putString(Consts.KEY_PREFIX + productId, uuid);
			// verifyPref accepts the pair only if this value decrypts back to uuid under the key
			// in use at that time.
			String check_key = obfuscator.obfuscate(uuid);
			edit.putString(Consts.CHECK_KEY_PREFIX + productId, check_key);				
			edit.commit();
		}
	}

	/**
	 * Performs the same write as the PURCHASED branch, without needing a purchase state.
	 */
	public static void updateAzInAppPrefs(Context context, String productId) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();

		AESObfuscator obfuscator = getObfuscator(context);
			
		String uid = UUID.randomUUID().toString();
		edit.putString(Consts.KEY_PREFIX + productId, uid);
		String check_key = obfuscator.obfuscate(uid);
		edit.putString(Consts.CHECK_KEY_PREFIX + productId, check_key);				
		edit.commit();
	}

	public static void removeAzInAppPrefs(Context context, String productId) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();

		edit.remove(Consts.KEY_PREFIX + productId);		
		edit.remove(Consts.CHECK_KEY_PREFIX + productId);		
		edit.commit();
	}

	/**
	 * This one prefs file is shared by every writer and by verifyPref.
	 */
	public static SharedPreferences getInAppPrefs(Context context) {
		return context.getSharedPreferences("in_app_purchases", MODE_MULTI_PROCESS);
	}

	public static void saveTestPurchase(Context context, String productId) {
	}
	
	public static boolean verifiedUltimatePackUpgrade() {
		return verifyPref("ultimate_pack_upgrade");
	}
	public static boolean isMmUnlocked() {
		return verifyPref("ultimate_pack_upgrade") || verifyPref("michael_myers_upgrade");
	}
	public static boolean isThreeRingtonesUnlocked() {
		return verifyPref("ultimate_pack_upgrade") || verifyPref("three_tones_upgrade");
	}
	public static boolean isKeyboardsUnlocked() {
		return verifyPref("ultimate_pack_upgrade") || verifyPref("keyboards_upgrade");
	}
	/**
	 * && binds tighter than ||, so this is the ultimate pack OR all three individual unlocks. Each
	 * of those three checks also accepts the ultimate pack.
	 */
	public static boolean isUltimatePackOrSimilarUnlocked() {
		return 	verifiedUltimatePackUpgrade() 
				|| 
				isMmUnlocked()&&isThreeRingtonesUnlocked()&&isKeyboardsUnlocked();
	}
	public static boolean verifyPref(String pref) {
		boolean result = false;
		Context context = CustomApplication.getContext();
		SharedPreferences prefs = getInAppPrefs(context);
		String key = prefs.getString(Consts.KEY_PREFIX + pref, "");
		String check_key = prefs.getString(Consts.CHECK_KEY_PREFIX + pref, "");
		if (!key.equals("") && !check_key.equals("")) {
			try {
				String decrypted_check_key = getObfuscator(context).unobfuscate(check_key);
				if(key.equals(decrypted_check_key)) {
					result = true;
				}
			} catch (ValidationException e) {               
				// Try again after resetting the obfuscator
				try {
					AESObfuscator.reset();
					String decrypted_check_key = getObfuscator(context).unobfuscate(check_key);
					if(key.equals(decrypted_check_key)) {
						result = true;
					}
				} catch (Exception e2) {
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Once the ciphers exist the constructor ignores its IDs, so empty strings are enough.
	 * Otherwise the key source is the package name plus the telephony device ID and ANDROID_ID,
	 * each with a fixed fallback string.
	 */
	private static AESObfuscator getObfuscator(Context context) {
		AESObfuscator rg;
		if(AESObfuscator.isReady()) {
			rg = new AESObfuscator("", "");
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid1 = "nodeviceid758gab70as14h8sd8f9sf";
			// getDeviceId returns null when no ID is available, and then the fallback is kept.
			if (null != tm && null != tm.getDeviceId()) {
				deviceid1 = tm.getDeviceId();
			}

			String deviceid2 = "noandroidid0239547sbqeif12357a";
				String android_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID); 
				if (null != android_id) {
					deviceid2 = android_id;
				}
				
				// For example, device ID "A" and ANDROID_ID "B" give "AB".
				String deviceid = deviceid1 + deviceid2;			
				rg = new AESObfuscator(context.getPackageName(), deviceid);
		}
		return rg;
	}
}
