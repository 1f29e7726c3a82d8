package airborne.cfhalloween;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Only opens the system wallpaper screen, then closes itself when that screen returns.
 */
public class LaunchActivity extends Activity
{
	/**
	 * Same values as WallpaperManager's API 16 change-live-wallpaper action and component extra.
	 * They are only sent on API 16 and above.
	 */
	private static final String MY_ACTION_CHANGE_LIVE_WALLPAPER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	private static final String MY_EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";
	private static final Class MAIN_LW_CLASS = LiveWallpaperService.class;

	private int REQUEST_CODE = 1;
	private boolean okToFinish = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// API 16 and above can open this wallpaper's preview directly. Older versions only get the
		// general chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Launch directly into this live wallpaper.
			try
			{
				final ComponentName baseLiveWallpaperComponentName = new ComponentName(this, MAIN_LW_CLASS);
				final Intent intent = new Intent();
				intent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, baseLiveWallpaperComponentName);
				startActivityForResult(intent, REQUEST_CODE);
			}
			catch (Exception e)
			{
				// Keeps onActivityResult from finishing, so the error dialog stays up. Its Ok
				// button finishes instead.
				okToFinish = false;
				printErrorAlert();
			}
		}
		else
		{
			// Display a toast informing the user where the live wallpaper is located.
			final String appName = getResources().getString(R.string.service_name);
			final Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>." +
					"<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
			final Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
			// Shown before the chooser launches so it appears over it. It is cancelled if the
			// launch fails.
			toast.setGravity(Gravity.BOTTOM, 5, 5);
			toast.show();

			// Launch the live wallpaper menu.
			try
			{
				final Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(intent, REQUEST_CODE);
			} catch (Exception e)
			{
				okToFinish = false;
				toast.cancel();
				printErrorAlert();
			}
		}
	}

	/** Called when a child launched from this activity is finished. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Finishes only for this request code, and only when launching succeeded.
		if (requestCode == REQUEST_CODE)
		{
			// Close this activity once the user is finished with the menu.
			if (okToFinish)
				LaunchActivity.this.finish();
		}
	}

	/** Present an alert to the user, informing them that the live wallpaper is not supported. */
	private void printErrorAlert()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports live wallpapers" +
				" by doing the following:" + "\n\n" + "Home > Menu > Wallpaper > Live Wallpapers\n");

		// Cancelling with Back dismisses the dialog but leaves the activity open, since only Ok
		// calls finish().
		builder.setCancelable(true);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				LaunchActivity.this.finish();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}
}
