/*
 * Runs the app under Robolectric and checks what startup leaves behind. The application object
 * must have loaded its clock resources and registered the keyboard listener. The launcher must
 * either start the live-wallpaper preview or, when nothing can handle it, show a dialog that
 * finishes the activity. The measuring activities must store the display size in Prefs, and Utils
 * must read back what it wrote to external storage. The static state in CustomApplication and
 * Prefs comes from the application that Robolectric builds for each test.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldetix.halloween.extra.KeyboardApplication;
import com.syvavo.livewallpaper.tools.KeyboardHelper;
import com.syvavo.livewallpaper.tools.MeasureLandscapeDisplayActivity;
import com.syvavo.livewallpaper.tools.MeasurePortraitDisplayActivity;
import com.syvavo.livewallpaper.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationComesUpAndLauncherOpensThisWallpapersPreview() {
        // The cast succeeds only if the manifest's application class is CustomApplication, whose
        // static clock resource manager is read right after.
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        assertNotNull(CustomApplication.getClockResourceManager().clBg);
        assertTrue(KeyboardApplication.getMainProjectListener() instanceof KeyboardHelper);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        // Only create() is driven, so the preview intent must be started from onCreate alone; if
        // nothing was started, this returns null.
        Intent preview = shadowOf(launch).getNextStartedActivity();
        // The action and extra key are the literal values of
        // WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER and EXTRA_LIVE_WALLPAPER_COMPONENT, so the
        // preview names this package's wallpaper service.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void aClockTypeChangeReloadsTheClock() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously on the test's main thread, so the application's preference
        // listener has already reacted when the assertion runs.
        prefs.edit().putString("clock_type", "2").commit();
        assertTrue(CustomApplication.getClockResourceManager().isLightningClock());
    }

    @Test
    public void launcherShowsADialogWhenNothingCanOpenThePreview() {
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // nothing resolves, which pushes the launcher into its dialog path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work, so the finish requested by the button has
        // taken effect before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void measuringActivitiesStoreTheDisplaySizeAndClose() {
        // setup() goes through create, start, resume and visible, so a layout pass can report a
        // size; the activity is expected to finish on its own after measuring.
        MeasurePortraitDisplayActivity portrait = Robolectric.buildActivity(MeasurePortraitDisplayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(portrait.isFinishing());
        // Only create is run for landscape, so its measurement must already be stored once
        // onCreate returns.
        Robolectric.buildActivity(MeasureLandscapeDisplayActivity.class).create();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // No rotation is applied, so both stored widths are expected to equal the one display
        // width, and the heights only need to be positive.
        assertEquals(width, Prefs.getPortraitWidth());
        assertEquals(width, Prefs.getLandscapeWidth());
        assertTrue(Prefs.getPortraitHeight() > 0 && Prefs.getLandscapeHeight() > 0);
    }

    @Test
    public void anExternalFileIsWrittenWhereAskedAndReadBack() {
        String path = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "note.txt").getPath();
        java.io.File written = Utils.writeStringToExternalFile(path, "a\nb");
        assertEquals(path, written.getPath());
        // Reading appends a newline after every line, so the input "a\nb" comes back as "a\nb\n".
        assertEquals("a\nb\n", Utils.readStringFromExternalFile(written.getPath()));
    }
}
