/*
 * AsyncTask that downloads the APK into a .part file in the background and, on success, renames it
 * to ClassicLwUtils.getApkFile. Back on the main thread it tells the listener, then either starts
 * the install or shows a failure toast. attach swaps in a new activity and listener, and detach
 * clears them, across a configuration change; while they are null their steps are skipped, and
 * finished lets a new activity see that the task has already ended.
 */
package com.syvavo.livewallpaper.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the classic wallpaper's APK, then has it installed. It survives the activity's
 * configuration change through detach and attach.
 */
public class ClassicLwAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private static final String LOGTAG = "ClassicLwAsyncTask";

	private Activity activity;
	private IAsyncTaskListener listener;
	private boolean finished = false;

	public ClassicLwAsyncTask(Activity activity, IAsyncTaskListener listener) {
		attach(activity, listener);
	}

	public void attach(Activity activity, IAsyncTaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void detach() {
		activity = null;
		listener = null;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onExecutionStarted();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File apk = ClassicLwUtils.getApkFile();
		// Bytes are written under a separate name, and only a completed rename puts them under the
		// name that apkDownloaded checks.
		File partial = new File(apk.getPath() + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ClassicLwUtils.getApkUrl()).openConnection();
			try {
				// Any status other than 200 fails without creating a file.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				// Creates the external files directory if it is missing.
				apk.getParentFile().mkdirs();
				Utils.copyFile(connection.getInputStream(), new FileOutputStream(partial));
			} finally {
				connection.disconnect();
			}
			// The download counts as done only if the rename succeeds.
			return partial.renameTo(apk);
		} catch (IOException e) {
			Log.w(LOGTAG, "download failed", e);
			// The partial file is removed on any I/O error, including one inside copyFile.
			partial.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		// Set before the callbacks, so a listener that checks isFinished already sees true.
		finished = true;
		if (listener != null) {
			listener.onExecutionFinished();
		}
		if (activity != null) {
			if (downloaded) {
				ClassicLwUtils.installOrAllowUnknownSources(activity);
			} else {
				Toast.makeText(activity, "The download failed, please try again later", Toast.LENGTH_LONG).show();
			}
		}
	}
}
