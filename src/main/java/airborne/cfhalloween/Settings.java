/*
 * Shows the wallpaper's preference screen from an XML resource and turns preference clicks and
 * some value changes into analytics events. Two dialogs run in sequence: pick a track, which plays
 * a preview when tapped, then apply it as alarm, notification, ringtone or all three. The chosen
 * track passes from the first dialog to the second through currentSound and currentSoundIndex. A
 * background task started from one preference survives configuration changes through
 * onRetainNonConfigurationInstance and is reattached in onCreate, and its start and finish
 * callbacks switch that preference on or off.
 */
package airborne.cfhalloween;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.sound_engine.ApplyAsDialogListviewEntry;
import com.syvavo.livewallpaper.sound_engine.Sound;
import com.syvavo.livewallpaper.sound_engine.SoundManager2;
import com.syvavo.livewallpaper.tools.AppRater;
import com.syvavo.livewallpaper.tools.ClassicLwAsyncTask;
import com.syvavo.livewallpaper.tools.ClassicLwUtils;
import com.syvavo.livewallpaper.tools.FlurryUtils;
import com.syvavo.livewallpaper.tools.IAsyncTaskListener;
import com.syvavo.livewallpaper.tools.KeyboardHelper;
import com.syvavo.livewallpaper.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class Settings extends PreferenceActivity implements OnSharedPreferenceChangeListener, IAsyncTaskListener {
    private static final String LOGTAG = Prefs.createLogtag("Settings");

	/**
	 * Dialog ids passed to showDialog, which calls onCreateDialog; removeDialog with the same id
	 * drops the cached instance so the next showDialog builds it again.
	 */
	final private static int DIALOG_ID_SELECT_TRACK = 1;
	final private static int DIALOG_ID_APPLY_AS = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private SharedPreferences mPrefs;

	private PreferenceScreen prefScreen, prefScreenNotif;
	private PreferenceCategory catNotifSms, catOther;
	private Preference audioManagerPref, classicLwPref;

        private ClassicLwAsyncTask classicLwAsyncTask;
    
	/**
	 * Set when the track dialog is confirmed and read when the apply-as dialog is built, so it
	 * must be non-null before DIALOG_ID_APPLY_AS is shown.
	 */
	private Sound currentSound;
	/**
	 * Only the index goes into the saved instance state; onRestoreInstanceState looks the Sound up
	 * again from ResourceManager's sound array.
	 */
	private int currentSoundIndex = 0;
    /**
     * Starts at -1, so the first onResume can never count as a change from 0 to 1 and never
     * triggers an install on its own.
     */
    private int installNonMarketAppsValue = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		CustomApplication.initializeStaticAppWideData();

		// Set title
		final String settingsTitleFormat = getString(R.string.settings_title);
		final String lwName = getString(R.string.storefront_name);
		// The title resource is used as a format string, with the storefront name as its argument.
		setTitle(String.format(settingsTitleFormat, lwName));

		// Load the settings from an XML resource
		addPreferencesFromResource(R.xml.settings);

		mContext = this;
		mInflater = getLayoutInflater();

		// A task kept over a rotation is handed back here; attach gives it this new activity as
		// context and listener so its callbacks update this instance's preference.
		if (getLastNonConfigurationInstance() != null) 
        {
            classicLwAsyncTask = (ClassicLwAsyncTask) getLastNonConfigurationInstance();
            classicLwAsyncTask.attach(this, this);
        }

		// These lookups depend on the keys declared in R.xml.settings; a key that is not found
		// yields null, and reload will then fail when it uses that preference.
		prefScreen = (PreferenceScreen) this.findPreference("settings_root");
		prefScreenNotif = (PreferenceScreen) prefScreen.findPreference("pref_screen_notif");
		catNotifSms = (PreferenceCategory) prefScreen.findPreference("cat_notif_sms");
		catOther = (PreferenceCategory) prefScreen.findPreference("cat_other");

                audioManagerPref = prefScreen.findPreference("audio_manager_link");
                classicLwPref = prefScreen.findPreference("classic_lw_link");

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Paired with the unregister in onDestroy, so the preferences object does not keep calling
		// a destroyed activity.
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		AppRater.addClick(this);

		// Runs here and again in every onResume, so the enabled states follow unlocks or task
		// progress that change while the screen is hidden.
		reload();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Stays null for any id other than the two dialog ids.
		Dialog dialog = null;

		switch (id) {
			case DIALOG_ID_SELECT_TRACK:
			// The SelectTrackDialog object only serves as a factory; create builds and returns a
			// separate Dialog.
			SelectTrackDialog selectTrackDialog = new SelectTrackDialog(mContext);
			dialog = selectTrackDialog.create(id);
			break;

			case DIALOG_ID_APPLY_AS:
			ApplyAsDialog applyAsDialog = new ApplyAsDialog(mContext);
			dialog = applyAsDialog.create(id);
			break;

			default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("currentSoundIndex", currentSoundIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		currentSoundIndex = state.getInt("currentSoundIndex");
		// With no saved index the default 0 is read, which selects the first sound.
		currentSound = ResourceManager.getAllSoundsArray()[currentSoundIndex];
	}

	private void reload() {
		// The SMS notification options are taken off the screen on devices without telephony
		// hardware.
		if (!Utils.hardwareTelephonyFeatureAvailable()) {
			prefScreenNotif.removePreference(catNotifSms);
		}

                handleAudioManagerPref();
                handleClassicLwPref();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		reload();

		// Example: the last resume read 0 and the user then enabled unknown sources in system
		// settings. This read returns 1, so nonMarketAppsNowAllowed is true; a value that stays at
		// 1 gives false.
		int oldValue = installNonMarketAppsValue;
		installNonMarketAppsValue = android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		boolean nonMarketAppsNowAllowed = (oldValue == 0) && (installNonMarketAppsValue == 1);
		
		// If the companion wallpaper is already installed, the downloaded APK is deleted.
		// Otherwise an install starts only when the APK is present and unknown sources have just
		// been allowed.
		if(ClassicLwUtils.classicLwInstalled())
			ClassicLwUtils.removeDownloadedApk();
		else if(!ClassicLwUtils.classicLwInstalled() && ClassicLwUtils.apkDownloaded() && nonMarketAppsNowAllowed)
			ClassicLwUtils.initiateInstall();

		CustomApplication.checkKeyboardEnabledState();
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Detaching first stops the task from reporting to the activity that is going away; the
        // returned task is picked up in the next onCreate.
        if(classicLwAsyncTask != null)
            classicLwAsyncTask.detach();
        
        return classicLwAsyncTask;
    }

    @Override
    protected void onStop() 
    {
    	super.onStop();
    	
    	FlurryUtils.onEndSession(this);
        // Stops any track preview that is still playing when the screen leaves view.
        SoundManager2.stopSound();
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		String prefName = null;
		boolean enabled = false;

                // Toggle keys set prefName and enabled, which the code below logs and then treats
                // as handled. Other keys perform their action and fall through to the superclass.
                // The scene store key is logged under the shorter name "scene_store_link".
                if (key.equals("scene_store_link_enabled")) {
			prefName = "scene_store_link";
			enabled = Prefs.getSceneStoreLinkEnabled();
		} else if (key.equals("clock_tutorial_link")) {
			FlurryUtils.logEvent("clock_tutorial_link_pressed");
			Prefs.openTutorialActivity(this);
		} else if (key.equals("keyboard_tutorial_link")) {
			FlurryUtils.logEvent("keyboard_tutorial_link_pressed");
			KeyboardHelper.openKeyboardTutorial(this);
		} else if (key.equals("keyboard_settings_link")) {
			FlurryUtils.logEvent("keyboard_settings_link_pressed");
			KeyboardHelper.openKeyboardSettings(this);
		} else if (key.equals("audio_manager_link")) {
                    // The track dialog opens only when the ringtone unlock is present; otherwise
                    // only a toast is shown.
                    if (InAppUtils.isThreeRingtonesUnlocked()) {
                            FlurryUtils.logEvent("audio_manager_link_pressed");
                            showDialog(DIALOG_ID_SELECT_TRACK);
                    } else {
                            Toast.makeText(this, "Purchase the Ultimate Pack or Ringtones Pack to apply", Toast.LENGTH_LONG).show();
                    }
		} else if (key.equals("classic_lw_link")) {
                    FlurryUtils.logEvent("classic_lw_link_pressed");

                    // Start a new task only if none is running
                    if((classicLwAsyncTask == null) || (classicLwAsyncTask != null && classicLwAsyncTask.isFinished())) 
                    {
                        classicLwAsyncTask = ClassicLwUtils.handleClassicLwBtnPress(this, this);

			if(classicLwAsyncTask != null)
                            classicLwAsyncTask.execute();
                    }
		} else if (key.equals("notif_sms_scream")) {
			prefName = "notif_sms_scream";
			enabled = Prefs.getSmsScreamEnabled();
		} else if (key.equals("notif_sms_blood")) {
			prefName = "notif_sms_blood";
			enabled = Prefs.getSmsBloodEnabled();
		} else if (key.equals("notif_gmail_scream")) {
			prefName = "notif_gmail_scream";
			enabled = Prefs.getGmailScreamEnabled();
		} else if (key.equals("notif_gmail_blood")) {
			prefName = "notif_gmail_blood";
			enabled = Prefs.getGmailBloodEnabled();
		} else if (key.equals("legal_link")) {
			FlurryUtils.logEvent("terms_and_conditions_viewer_opened");
			startActivity(new Intent(this, LegalCopyActivity.class));
		} 

		// Example: tapping "notif_gmail_blood" while it is enabled logs
		// "notif_gmail_blood_enabled" and returns true without calling the superclass.
		if (prefName != null) {
			FlurryUtils.logEvent(String.format("%s_%s", prefName,
					enabled ? "enabled" : "disabled"));
			return true;
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Lightning and clock changes are logged with their readable names in a "value" map. A
		// stream type change makes the sound manager reload its stream type.
		if (key.equals("lightning_frequency")) {
			Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getLightningFrequencyName());

			FlurryUtils.logEvent(key, mappedInfo);
		}
		else if (key.equals("clock_type")) {
			Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getClockTypeName());

			FlurryUtils.logEvent(key, mappedInfo);
		}
		else if (key.equals("audio_manager_stream_type")) {
			SoundManager2.reloadStreamType();
		}
	}

        /**
         * The audio manager entry is enabled exactly when the ringtone unlock is present.
         */
        public void handleAudioManagerPref()
        {
            if(InAppUtils.isThreeRingtonesUnlocked())
                audioManagerPref.setEnabled(true);
            else
                audioManagerPref.setEnabled(false);
        }

        /**
         * The entry is disabled while a task exists and has not finished; it is enabled when there
         * is no task or the task has finished.
         */
        public void handleClassicLwPref()
        {
            if(classicLwAsyncTask != null)
            {
                if(!classicLwAsyncTask.isFinished())
                    classicLwPref.setEnabled(false);
                else
                    classicLwPref.setEnabled(true);
            }
            else
                classicLwPref.setEnabled(true);
        }

	/**
	 * Copies the current window attributes, shows the dialog, then sets them back on the window
	 * after showing. The dialog is therefore already visible when create returns it.
	 */
	public void setDialogWindowSize(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	private class SelectTrackDialog extends Dialog {
		private Context context;
		/**
		 * Starts at 0 to match the first row, which is preselected, so confirming without a tap
		 * chooses the first track.
		 */
		private int selectedPosition;

		protected SelectTrackDialog(Context context) {
			super(context);

			this.context = context;
		}

		public Dialog create(int id) {
			final int dialogId = id;
			final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Custom);

			View customView = mInflater.inflate(R.layout.select_track_alert_dialog_layout, (ViewGroup) findViewById(R.id.select_track_alert_dialog_layout_root));
			Button confirmBtn = (Button) customView.findViewById(R.id.select_track_confirm_btn);
			TextView titleTv = (TextView) customView.findViewById(R.id.select_track_title);

			dialog.setContentView(customView);
			setDialogWindowSize(dialog);

			// Cancelling stops the preview and removes the dialog, so the next showDialog builds
			// it fresh with the selection reset.
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SoundManager2.stopSound();
					removeDialog(dialogId);
				}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager2.stopSound();
					// Stores the choice before showDialog, because the apply-as dialog reads
					// currentSound for its title while it is being built.
					currentSoundIndex = selectedPosition;
					currentSound = ResourceManager.getAllSoundsArray()[selectedPosition];
					removeDialog(dialogId);
					showDialog(DIALOG_ID_APPLY_AS);
				}
			});

			ListView listView = (ListView) customView.findViewById(R.id.select_track_alert_dialog_listview);
			final SelectTrackDialogAdapter selectTrackDialogAdapter = new SelectTrackDialogAdapter();
			// The selection is kept as a selected flag on each Sound. All flags are cleared, then
			// the first row is marked to match selectedPosition 0.
			selectTrackDialogAdapter.resetSelection();
			selectTrackDialogAdapter.getItem(0).selected = true;
			listView.setAdapter(selectTrackDialogAdapter);

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
					selectTrackDialogAdapter.resetSelection();
					selectTrackDialogAdapter.getItem(selectedPosition).selected = true;
					// Each tap moves the radio mark to the tapped row and plays that track's raw
					// resource as a preview.
					SoundManager2.playSound("", false, selectTrackDialogAdapter.getItem(selectedPosition).getRawResId(), true);
				}
			});

			return dialog;
		}
	}

	private class ApplyAsDialog extends Dialog {
		private Context context;
		/**
		 * Defaults to 0, the first row, which the switch below treats as applying to all types.
		 */
		private int selectedPosition;

		protected ApplyAsDialog(Context context) {
			super(context);

			this.context = context;
		}

		public Dialog create(int id) {
			final int dialogId = id;
			final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Custom);

			View customView = mInflater.inflate(R.layout.apply_as_alert_dialog_layout, (ViewGroup) findViewById(R.id.apply_as_alert_dialog_layout_root));
			Button confirmBtn = (Button) customView.findViewById(R.id.apply_as_confirm_btn);
			TextView titleTv = (TextView) customView.findViewById(R.id.apply_as_title);
			// Requires currentSound to be set, either by the track dialog's confirm button or by a
			// restored instance state.
			titleTv.setText(String.format("Apply '%s' as ...", currentSound.getFullName()));

			dialog.setContentView(customView);
			setDialogWindowSize(dialog);

			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(dialogId);
				}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cases are list positions: 0 applies TYPE_ALL, 1 alarm, 2 notification, 3
					// ringtone. This assumes the entry array is in that order. Any other position
					// applies nothing and only closes the dialog.
					switch (selectedPosition) {
						case 0:
						currentSound.applySound(mContext,
								RingtoneManager.TYPE_ALL, true);
						Toast.makeText(
								mContext,
								String.format(
										"'%s' applied as the default Alarm, Notification, and Ringtone sound",
										currentSound.getPrefixedFullName()),
										Toast.LENGTH_LONG).show();
						FlurryUtils.logEvent("apply_all", currentSound.toMap());
						break;

						case 1:
						currentSound.applySound(mContext,
								RingtoneManager.TYPE_ALARM, true);
						Toast.makeText(
								mContext,
								String.format(
										"'%s' applied as the default Alarm sound",
										currentSound.getPrefixedFullName()),
										Toast.LENGTH_LONG).show();
						FlurryUtils.logEvent("apply_alarm", currentSound.toMap());
						break;

						case 2:
						currentSound.applySound(mContext,
								RingtoneManager.TYPE_NOTIFICATION, true);
						Toast.makeText(
								mContext,
								String.format(
										"'%s' applied as the default Notification sound",
										currentSound.getPrefixedFullName()),
										Toast.LENGTH_LONG).show();
						FlurryUtils.logEvent("apply_notification",
								currentSound.toMap());
						break;

						case 3:
						currentSound.applySound(mContext,
								RingtoneManager.TYPE_RINGTONE, true);
						Toast.makeText(
								mContext,
								String.format(
										"'%s' applied as the default Ringtone sound",
										currentSound.getPrefixedFullName()),
										Toast.LENGTH_LONG).show();
						FlurryUtils.logEvent("apply_ringtone", currentSound.toMap());
						break;

						default:
						break;
					}
					// Removed rather than dismissed, so the next opening rebuilds the title for
					// the new track.
					removeDialog(dialogId);
				}
			});

			ListView listView = (ListView) customView.findViewById(R.id.apply_as_alert_dialog_listview);
			final ApplyAsDialogAdapter applyAsDialogAdapter = new ApplyAsDialogAdapter();
			applyAsDialogAdapter.resetSelection();
			applyAsDialogAdapter.getItem(0).selected = true;
			listView.setAdapter(applyAsDialogAdapter);

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
					applyAsDialogAdapter.resetSelection();
					applyAsDialogAdapter.getItem(selectedPosition).selected = true;
				}
			});

			return dialog;
		}
	}

	/**
	 * Lists the apply-as targets and draws each entry's selected flag as a filled or empty radio
	 * icon with a matching text colour.
	 */
	private class ApplyAsDialogAdapter extends BaseAdapter {
		private ApplyAsDialogListviewEntry[] allApplyAsEntries;

		public ApplyAsDialogAdapter() {
			this.allApplyAsEntries = ResourceManager.getApplyAsDialogListviewEntryArray();
		}

		@Override
		public int getCount() {
			return allApplyAsEntries.length;
		}

		/**
		 * notifyDataSetChanged makes the list redraw, so a cleared flag shows up as an empty radio
		 * icon.
		 */
		public void resetSelection() {
			for (int i = 0; i < allApplyAsEntries.length; i++) {
				allApplyAsEntries[i].selected = false;
			}

			notifyDataSetChanged();
		}

		@Override
		public ApplyAsDialogListviewEntry getItem(int position) {
			return allApplyAsEntries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Rows are inflated only when no recycled view is given; a recycled row has every
			// field rewritten below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.apply_as_alert_dialog_listview_entry, null);
			}

			ApplyAsDialogListviewEntry applyAsEntry = getItem(position);

			ImageView icon = (ImageView) v.findViewById(R.id.al_entry_icon);
			TextView applyAsName = (TextView) v.findViewById(R.id.al_entry_name);
			ImageView radioButton = (ImageView) v.findViewById(R.id.al_radio_btn);

			// A row with no icon gets its image cleared, so a recycled row does not keep the icon
			// from another entry.
			if (applyAsEntry.hasIcon()) {
				icon.setImageResource(applyAsEntry.iconResId);
			} else {
				icon.setImageBitmap(null);
			}

			applyAsName.setText(applyAsEntry.name);

			if (applyAsEntry.selected) {
				radioButton.setImageResource(R.drawable.btn_radio_filled);
				applyAsName.setTextColor(getResources().getColor(R.color.choose_purchase_type_top_line_selected_color));
			} else {
				radioButton.setImageResource(R.drawable.btn_radio_empty);
				applyAsName.setTextColor(getResources().getColor(R.color.choose_purchase_type_top_line_normal_color));
			}

			return v;
		}
	}

	/**
	 * Same row and selection handling as ApplyAsDialogAdapter, but over the sound array and
	 * showing track titles.
	 */
	private class SelectTrackDialogAdapter extends BaseAdapter {
		private Sound[] allSounds;

		public SelectTrackDialogAdapter() {
			this.allSounds = ResourceManager.getAllSoundsArray();
		}

		@Override
		public int getCount() {
			return allSounds.length;
		}

		public void resetSelection() {
			for (int i = 0; i < allSounds.length; i++) {
				allSounds[i].selected = false;
			}

			notifyDataSetChanged();
		}

		@Override
		public Sound getItem(int position) {
			return allSounds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_track_alert_dialog_listview_entry, null);
			}

			Sound sound = getItem(position);

			ImageView icon = (ImageView) v.findViewById(R.id.al_entry_icon);
			TextView trackName = (TextView) v.findViewById(R.id.al_entry_name);
			ImageView radioButton = (ImageView) v.findViewById(R.id.al_radio_btn);

			// Track rows never show an icon; the image is cleared so recycled views stay blank.
			icon.setImageBitmap(null);

			trackName.setText(sound.getTrackTitle());

			if (sound.selected) {
				radioButton.setImageResource(R.drawable.btn_radio_filled);
				trackName.setTextColor(getResources().getColor(R.color.choose_purchase_type_top_line_selected_color));
			} else {
				radioButton.setImageResource(R.drawable.btn_radio_empty);
				trackName.setTextColor(getResources().getColor(R.color.choose_purchase_type_top_line_normal_color));
			}

			return v;
		}
	}

    /**
     * Called by the task when it starts, so the entry is disabled while it runs.
     */
    @Override
    public void onExecutionStarted() 
    {
        handleClassicLwPref();
    }

    @Override
    public void onExecutionFinished() 
    {
        // Called when the task ends, so the entry is enabled again.
        handleClassicLwPref();
    }
}
