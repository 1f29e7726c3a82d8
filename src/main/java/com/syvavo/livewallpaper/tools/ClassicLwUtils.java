/*
 * Decides what the classic wallpaper button does: it launches the installed package, installs an
 * APK that is already downloaded, or else returns a new ClassicLwAsyncTask for the caller to
 * execute. The APK is stored as classic_lw.apk in the app's external files directory. Its address
 * comes from settings, with a resource string as the default.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;

/**
 * The classic wallpaper link: opens the classic wallpaper when it is installed, has a downloaded
 * APK installed, or else hands back the task that downloads it.
 */
public class ClassicLwUtils {
	public static final String CLASSIC_LW_PACKAGE_NAME = "airborne.cfhalloween.classic";
	/** The setting that holds the APK's address; R.string.classic_lw_apk_url is its default. */
	public static final String PREF_APK_URL = "classic_lw_apk_url";
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	public static boolean classicLwInstalled() {
		return Utils.isPackageInstalled(CLASSIC_LW_PACKAGE_NAME);
	}

	public static File getApkFile() {
		return new File(CustomApplication.getContext().getExternalFilesDir(null), "classic_lw.apk");
	}

	public static String getApkUrl() {
		Context context = CustomApplication.getContext();
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_APK_URL, context.getString(R.string.classic_lw_apk_url));
	}

	public static boolean apkDownloaded() {
		// A missing file and an empty one both give length 0, so both count as not downloaded.
		return getApkFile().length() > 0;
	}

	public static void removeDownloadedApk() {
		Utils.deleteFile(getApkFile());
	}

	/**
	 * Hands the downloaded APK to the system installer.
	 */
	public static void initiateInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type lets the system installer pick the file
		// up.
		intent.setDataAndType(Uri.fromFile(getApkFile()), APK_MIME_TYPE);
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
		// starts this.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CustomApplication.getContext().startActivity(intent);
	}

	/**
	 * Installs the downloaded APK, first sending the user to allow unknown sources when that is
	 * off; Settings.onResume installs it once they are allowed.
	 */
	static void installOrAllowUnknownSources(Activity activity) {
		// A value of 1 means unknown sources are allowed; a missing setting reads as 0 and sends
		// the user to security settings.
		if (Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
			initiateInstall();
		} else {
			activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
		}
	}

	/**
	 * @return the download task still to be executed, or null when nothing is left to download
	 */
	public static ClassicLwAsyncTask handleClassicLwBtnPress(Activity activity, IAsyncTaskListener listener) {
		// Order matters: an installed package wins over a leftover APK, and a download is offered
		// only when neither exists.
		if (classicLwInstalled()) {
			Utils.openLaunchIntentForPackage(activity, CLASSIC_LW_PACKAGE_NAME);
			return null;
		}
		if (apkDownloaded()) {
			installOrAllowUnknownSources(activity);
			return null;
		}
		// Not executed here; the caller must call execute.
		return new ClassicLwAsyncTask(activity, listener);
	}
}
