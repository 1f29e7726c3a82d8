/*
 * Drives the Settings preference screen under Robolectric and checks what each preference does:
 * which preferences exist, picking and applying a ringtone through two dialogs, how Prefs decodes
 * list values, downloading the classic wallpaper APK from a local HTTP server and then installing
 * or opening it, the tutorial, keyboard and legal screens, and the rating prompt. Each test builds
 * a fresh activity through open(). Each test reads what was started from the application's shadow
 * queue, so every started intent must be taken off that queue in the order the code sends it. The
 * HTTP server exists only in tests that call serveApk, and it is stopped after each of them.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetix.halloween.LicenseActivity;
import com.aldetix.halloween.PreferenceSettingActivity;
import com.sun.net.httpserver.HttpServer;
import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.tools.ClassicLwUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Set only by serveApk; it stays null in tests that never download, which is why tearDown
     * checks it.
     */
    private HttpServer server;
    private MediaStoreHost media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider under the "media" authority makes content resolver queries on
        // media store URIs reach MediaStoreHost, including the row read back for the default
        // ringtone.
        media = Robolectric.setupContentProvider(MediaStoreHost.class, "media");
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stopping with zero delay frees the socket at once; each serveApk call binds a new
            // system-chosen port, so tests never share one.
            server.stop(0);
        }
    }

    /**
     * Runs create, start and resume, so each call is one more opening of the screen, which the
     * rating-prompt test counts on.
     */
    private Settings open() {
        return Robolectric.buildActivity(Settings.class).create().start().resume().get();
    }

    /**
     * Sends the click the way the framework would, with the whole screen as the tree root; an
     * unknown key passes a null preference.
     */
    private static void click(Settings settings, String key) {
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
    }

    /**
     * Pops the next started intent and names it by component class, or by action for implicit
     * intents such as security settings or the APK viewer; null means nothing was started. Each
     * call consumes one intent, so two checks in a row see two different starts.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * The default package manager here does not report telephony, so the SMS category must be
     * removed; the second half turns the feature on and opens a new screen, because the feature
     * only affects screens built after it is set.
     */
    @Test
    public void theScreenHoldsEveryPreferenceAndDropsSmsWithoutTelephony() {
        Settings settings = open();
        assertEquals("Halloween Night Settings", settings.getTitle().toString());
        for (String key : new String[] {"settings_root", "pref_screen_notif", "notif_gmail_scream", "notif_gmail_blood",
                "notification_blood_speed_type", "lightning_frequency", "scene_store_link_enabled", "clock_type",
                "audio_manager_stream_type", "audio_manager_link", "classic_lw_link", "clock_tutorial_link",
                "keyboard_tutorial_link", "keyboard_settings_link", "legal_link", "cat_other"}) {
            // The key is the assertion message, so a missing preference names itself.
            assertNotNull(key, settings.findPreference(key));
        }
        assertNull(settings.findPreference("cat_notif_sms"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertNotNull(open().findPreference("notif_sms_blood"));
    }

    /**
     * With no purchase recorded, the link is disabled, but click() still calls
     * onPreferenceTreeClick directly; the click must only show a toast and must open no track
     * dialog.
     */
    @Test
    public void lockedRingtonesDisableTheAudioLinkAndAClickOnlyToasts() {
        Settings settings = open();
        assertFalse(settings.findPreference("audio_manager_link").isEnabled());
        click(settings, "audio_manager_link");
        assertEquals("Purchase the Ultimate Pack or Ringtones Pack to apply", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnlockedTonePlaysAndIsAppliedAsRingtone() {
        // Recording the ringtone pack as bought before the screen is built is what enables the
        // audio link.
        InAppUtils.updateAzInAppPrefs(app, "three_tones_upgrade");
        Settings settings = open();
        assertTrue(settings.findPreference("audio_manager_link").isEnabled());
        click(settings, "audio_manager_link");
        Dialog tracks = ShadowDialog.getLatestDialog();
        ListView trackList = tracks.findViewById(R.id.select_track_alert_dialog_listview);
        Uri preview = Uri.parse("android.resource://airborne.cfhalloween/" + R.raw.tl_mm_l);
        // ShadowMediaPlayer only plays data sources that have media info, here 1500 ms long with
        // no preparation delay; row 1's preview is registered so that clicking it must start the
        // shared player on this exact source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, preview), new ShadowMediaPlayer.MediaInfo(1500, 0));
        assertEquals(3, trackList.getAdapter().getCount());
        trackList.performItemClick(null, 1, 1);
        assertTrue(soundManagerPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(app, preview), shadowOf(soundManagerPlayer()).getDataSource());
        // Confirming replaces the track dialog with the apply-as dialog, which then becomes the
        // latest dialog.
        tracks.findViewById(R.id.select_track_confirm_btn).performClick();

        Dialog applyAs = ShadowDialog.getLatestDialog();
        assertEquals("Apply 'Syvavo Studios - Masked Laugh' as ...",
                ((TextView) applyAs.findViewById(R.id.apply_as_title)).getText().toString());
        ListView applyList = applyAs.findViewById(R.id.apply_as_alert_dialog_listview);
        // Position 3 applies the track as the ringtone only, so the alarm default must stay null
        // below.
        applyList.performItemClick(null, 3, 3);
        applyAs.findViewById(R.id.apply_as_confirm_btn).performClick();

        assertEquals("'Syvavo Studios - Masked Laugh' applied as the default Ringtone sound",
                ShadowToast.getTextOfLatestToast());
        // The track is expected as a non-empty copy in the public ringtones folder, named by its
        // display title plus .mp3, and as a media row with that title that is the default
        // ringtone.
        assertTrue(new File(Prefs.PUBLIC_RINGTONES_PATH, "Syvavo Studios - Masked Laugh.mp3").length() > 0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (android.database.Cursor row = app.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Syvavo Studios - Masked Laugh", row.getString(row.getColumnIndex("title")));
        }
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // A media scan of the external storage root must be requested, with no MEDIA_MOUNTED
        // broadcast sent alongside it.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths()
                .contains(android.os.Environment.getExternalStorageDirectory().getPath()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(sent -> Intent.ACTION_MEDIA_MOUNTED.equals(sent.getAction())));
    }

    /**
     * The preview player is kept in a static field of SoundManager2, so the test reads it there to
     * check play state and source.
     */
    private static android.media.MediaPlayer soundManagerPlayer() {
        return soundManagerField("mMediaPlayer");
    }

    /**
     * Reads a static field of SoundManager2 by name; get(null) works only for static fields. A
     * missing field becomes an AssertionError, so the test fails instead of throwing a checked
     * exception.
     */
    @SuppressWarnings("unchecked")
    private static <T> T soundManagerField(String name) {
        try {
            java.lang.reflect.Field f = com.syvavo.livewallpaper.sound_engine.SoundManager2.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Maps each apply-as position to a type it must set: 0 sets every type, 1 alarm, 2
     * notification, 3 ringtone.
     */
    @Test
    public void theApplyAsPositionPicksTheRingtoneType() {
        InAppUtils.updateAzInAppPrefs(app, "three_tones_upgrade");
        int[][] positionsAndTypes = {{0, RingtoneManager.TYPE_ALARM}, {1, RingtoneManager.TYPE_ALARM},
                {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_RINGTONE}};
        for (int[] positionAndType : positionsAndTypes) {
            // All three defaults are cleared each round, so a type set for an earlier position
            // cannot satisfy a later check.
            android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ALARM_ALERT, null);
            android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.NOTIFICATION_SOUND, null);
            android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.RINGTONE, null);
            Settings settings = open();
            click(settings, "audio_manager_link");
            // Confirming without picking a row applies whichever track the dialog starts with.
            ShadowDialog.getLatestDialog().findViewById(R.id.select_track_confirm_btn).performClick();
            Dialog applyAs = ShadowDialog.getLatestDialog();
            ((ListView) applyAs.findViewById(R.id.apply_as_alert_dialog_listview)).performItemClick(null, positionAndType[0], 0);
            applyAs.findViewById(R.id.apply_as_confirm_btn).performClick();
            assertNotNull("position " + positionAndType[0],
                    RingtoneManager.getActualDefaultRingtoneUri(app, positionAndType[1]));
            // Position 0 must set every type; otherwise only 3 sets the ringtone and only 2 sets
            // the notification, so for example position 1 must leave both null.
            boolean all = positionAndType[0] == 0;
            assertEquals(all || positionAndType[0] == 3,
                    RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
            assertEquals(all || positionAndType[0] == 2,
                    RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null);
        }
    }

    @Test
    public void theStreamTypeSettingReachesTheSoundManager() {
        open();
        // The screen is open before the write, and SoundManager2's static stream type must already
        // be STREAM_MUSIC when commit returns; the stored "2" is a list value, not the stream
        // constant.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audio_manager_stream_type", "2").commit();
        assertEquals(AudioManager.STREAM_MUSIC, (int) soundManagerField("SCREAM_AUDIO_STREAM_TYPE"));
    }

    @Test
    public void prefsTurnListValuesIntoNumbersAndNames() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With nothing stored the stream is STREAM_RING. Stored "0" gives -1 and "4" gives
        // STREAM_SYSTEM.
        assertEquals(AudioManager.STREAM_RING, Prefs.getRealSoundStream());
        prefs.edit().putString("audio_manager_stream_type", "0").commit();
        assertEquals(-1, Prefs.getRealSoundStream());
        prefs.edit().putString("audio_manager_stream_type", "4").commit();
        assertEquals(AudioManager.STREAM_SYSTEM, Prefs.getRealSoundStream());

        // Lightning defaults to 6000 ms, named "Regularly"; "0" gives 12000 ms, named "Sometimes";
        // "-1" turns lightning off.
        assertEquals(6000, Prefs.getLightningFrequencyMillis());
        assertEquals("Regularly", Prefs.getLightningFrequencyName());
        prefs.edit().putString("lightning_frequency", "0").commit();
        assertEquals(12000, Prefs.getLightningFrequencyMillis());
        assertEquals("Sometimes", Prefs.getLightningFrequencyName());
        prefs.edit().putString("lightning_frequency", "-1").commit();
        assertFalse(Prefs.isLightningEnabled());

        // Blood speed defaults to "Medium"; "-1" both disables it and names it "Off".
        assertEquals("Medium", Prefs.getNotificationBloodSpeedName());
        prefs.edit().putString("notification_blood_speed_type", "-1").commit();
        assertFalse(Prefs.getNotificationBloodSpeedEnabled());
        assertEquals("Off", Prefs.getNotificationBloodSpeedName());

        assertEquals("Fire", Prefs.getClockTypeName());
        prefs.edit().putString("clock_type", "2").commit();
        assertEquals("Lightning", Prefs.getClockTypeName());
        // A value that is missing from the values array yields an empty name, not an exception.
        assertEquals("", Prefs.getNameFromArrayValues(R.array.clock_type_names, R.array.clock_type_values, "7"));
    }

    /**
     * Serves the APK path on the loopback interface and stores its URL under
     * ClassicLwUtils.PREF_APK_URL for the download to use. Status 200 sends a short fixed body
     * with its exact length; any other status sends length -1, meaning no body, so a failed
     * download has nothing to save.
     */
    private void serveApk(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/classic_lw.apk", exchange -> {
            byte[] body = "PK classic wallpaper".getBytes("UTF-8");
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The port is read back after start because port 0 lets the system choose it.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/classic_lw.apk";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ClassicLwUtils.PREF_APK_URL, url).commit();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, and idles the main looper each round so
     * work the download posts to the main thread can run and re-enable the link. It returns
     * quietly on timeout, and the caller's isEnabled assertion then fails.
     */
    private static void waitForDownload(Preference link) throws InterruptedException {
        for (int i = 0; i < 500 && !link.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes the unknown-sources secure setting: 0 forbids installs from outside the store and 1
     * allows them.
     */
    private static void setUnknownSources(Application app, int value) {
        android.provider.Settings.Secure.putInt(app.getContentResolver(),
                android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, value);
    }

    @Test
    public void theClassicLinkDownloadsAsksForUnknownSourcesThenInstallsOnceAllowed() throws Exception {
        serveApk(200);
        setUnknownSources(app, 0);
        // The controller is kept so that this same activity can be paused and resumed later.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).create().start().resume();
        Settings settings = controller.get();
        Preference link = settings.findPreference("classic_lw_link");
        click(settings, "classic_lw_link");
        // The click disables the link for the length of the download; waitForDownload returns once
        // it is enabled again.
        assertFalse("disabled while downloading", link.isEnabled());
        waitForDownload(link);
        assertTrue(link.isEnabled());
        assertTrue(ClassicLwUtils.apkDownloaded());
        // With unknown sources forbidden, a finished download opens the security settings instead
        // of the installer.
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, nextStarted());

        setUnknownSources(app, 1);
        // After the setting is allowed, a pause and resume must start the installer on the saved
        // APK file with the package-archive MIME type.
        controller.pause().resume();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(ClassicLwUtils.getApkFile()), install.getData());

        // Once the package is installed, resuming must remove the downloaded APK, and the link
        // must then open the installed app. The app's package may be carried on the intent or on
        // its component.
        installClassicWallpaper();
        controller.pause().resume();
        assertFalse(ClassicLwUtils.apkDownloaded());
        click(settings, "classic_lw_link");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassicLwUtils.CLASSIC_LW_PACKAGE_NAME, opened.getPackage() != null ? opened.getPackage()
                : opened.getComponent().getPackageName());
    }

    /**
     * With installs allowed, the first click downloads and then starts the installer; the second
     * click starts the installer again without waiting, because the APK is already on disk.
     */
    @Test
    public void aDownloadedApkIsInstalledAtOnceWhenUnknownSourcesAreAllowed() throws Exception {
        serveApk(200);
        setUnknownSources(app, 1);
        Settings settings = open();
        click(settings, "classic_lw_link");
        waitForDownload(settings.findPreference("classic_lw_link"));
        assertEquals(Intent.ACTION_VIEW, nextStarted());
        click(settings, "classic_lw_link");
        assertEquals("a second press installs the downloaded APK", Intent.ACTION_VIEW, nextStarted());
    }

    @Test
    public void aFailedDownloadLeavesNoApkAndTheLinkUsable() throws Exception {
        // A 404 sends no body, so the link must come back enabled with no APK kept, an error toast
        // shown and nothing started.
        serveApk(404);
        Settings settings = open();
        Preference link = settings.findPreference("classic_lw_link");
        click(settings, "classic_lw_link");
        waitForDownload(link);
        assertTrue(link.isEnabled());
        assertFalse(ClassicLwUtils.apkDownloaded());
        assertEquals("The download failed, please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * Registers the classic wallpaper package plus a launcher activity for it, so a MAIN/LAUNCHER
     * query scoped to that package resolves to an activity.
     */
    private void installClassicWallpaper() {
        String pkg = ClassicLwUtils.CLASSIC_LW_PACKAGE_NAME;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    @Test
    public void clockAndKeyboardLinksOpenTheirScreens() {
        Settings settings = open();
        // Each link is identified by the class it starts; the keyboard tutorial link opens
        // LicenseActivity.
        click(settings, "clock_tutorial_link");
        assertEquals(TutorialActivity.class.getName(), nextStarted());
        click(settings, "keyboard_tutorial_link");
        assertEquals(LicenseActivity.class.getName(), nextStarted());
        click(settings, "keyboard_settings_link");
        assertEquals(PreferenceSettingActivity.class.getName(), nextStarted());

        // The started screens are then built on their own, to check their first text and the
        // input-method settings entry.
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).create().get();
        assertTrue(firstText(license).getText().toString().contains("Halloween Keyboard"));
        PreferenceSettingActivity keyboardSettings = Robolectric.buildActivity(PreferenceSettingActivity.class).create().get();
        Preference entry = keyboardSettings.getPreferenceScreen().getPreference(0);
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS, entry.getIntent().getAction());
    }

    /**
     * Takes the first child of the first view in the content frame. Both levels must be ViewGroups
     * and that child a TextView, or this throws ClassCastException.
     */
    private static TextView firstText(android.app.Activity activity) {
        android.view.View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) ((android.view.ViewGroup) root).getChildAt(0);
    }

    @Test
    public void legalCopyShowsTermsThenPrivacyAndOpensTheShownCopyOnline() {
        Settings settings = open();
        click(settings, "legal_link");
        assertEquals(LegalCopyActivity.class.getName(), nextStarted());

        // The legal screen opens on the terms, and each online button opens the address of the
        // copy shown at that moment.
        LegalCopyActivity legal = Robolectric.buildActivity(LegalCopyActivity.class).create().start().resume().get();
        TextView terms = legal.findViewById(R.id.legal_copy_terms_tv);
        assertTrue(terms.getText().toString().contains("Terms and Conditions"));
        assertTrue(((TextView) legal.findViewById(R.id.legal_copy_privacy_tv)).getText().toString().contains("Privacy Policy"));
        assertEquals(android.view.View.VISIBLE, legal.findViewById(R.id.legal_terms_scrollview).getVisibility());
        legal.findViewById(R.id.legal_copy_terms_view_online_btn).performClick();
        assertEquals(Uri.parse("http://www.wallpaper-studio.example/terms"), shadowOf(app).getNextStartedActivity().getData());

        // Switching to privacy hides the terms scroll view and shows the privacy one.
        legal.findViewById(R.id.legal_privacy_btn).performClick();
        assertEquals(android.view.View.GONE, legal.findViewById(R.id.legal_terms_scrollview).getVisibility());
        assertEquals(android.view.View.VISIBLE, legal.findViewById(R.id.legal_privacy_scrollview).getVisibility());
        legal.findViewById(R.id.legal_copy_privacy_view_online_btn).performClick();
        assertEquals(Uri.parse("http://www.wallpaper-studio.example/privacy"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void theFifthOpenAsksOnceForARatingWhoseYesOpensTheStorePage() {
        // ShadowDialog remembers the latest dialog across activities, so null after four openings
        // means no dialog was shown at all.
        for (int i = 0; i < 4; i++) {
            open();
        }
        assertNull(ShadowDialog.getLatestDialog());
        open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The button's work is idled through the main looper before the store intent is read.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=airborne.cfhalloween"), shadowOf(app).getNextStartedActivity().getData());

        // Clearing the remembered dialog lets the sixth opening be checked on its own: the prompt
        // must not come back.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
