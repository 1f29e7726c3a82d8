/*
 * Runs the live wallpaper engine through WallpaperHost, moving time forward frame by frame and
 * checking pixels of the drawn frame and the state of scene parts fetched by field name.
 * Preferences written while the engine runs are expected to reach it: lightning frequency, the
 * store link, blood speed and the scream's stream type. setUp registers the scream sound with
 * ShadowMediaPlayer so it can play, and unlockEverything grants the ultimate pack and then fires
 * the preference listeners. The tests also cover the figure shown on lightning fades, the tutorial
 * and upsell shown on the first visible run, and how scroll offsets are followed.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.sound_engine.SoundManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Uri scream = Uri.parse("android.resource://airborne.cfhalloween/" + R.raw.scream);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it: 800 ms
        // long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, scream), new ShadowMediaPlayer.MediaInfo(800, 0));
    }

    private void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private static void unlockEverything() {
        InAppUtils.updateAzInAppPrefs(RuntimeEnvironment.getApplication(), "ultimate_pack_upgrade");
        // Toggling a pref fires onSharedPreferenceChanged, so parts that are already running
        // reread the unlock.
        Prefs.togglInsignificantPrefToTriggerOnSharedPreferenceChanged();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void visibleEngineDrawsTheSceneAndScrollingMovesLayersAtTheirOwnRates() throws Exception {
        // Lightning is switched off, so once the background's fade has ended it stays hidden and
        // the sky pixels stay steady.
        setPref("lightning_frequency", "-1");
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        host.scrollTo(0.25f);
        Bg bg = host.part("bg");
        while (bg.getFadeHelper().isVisible()) {
            host.run(WallpaperHost.FRAME_MILLIS);
        }
        // A falling raindrop may cover one spot of the sky, so the darkest of three is read.
        int sky = host.frame.getPixel(host.frame.getWidth() / 2, 2);
        for (int x : new int[] {host.frame.getWidth() / 4, host.frame.getWidth() * 3 / 4}) {
            int pixel = host.frame.getPixel(x, 2);
            sky = Color.blue(pixel) < Color.blue(sky) ? pixel : sky;
        }
        assertTrue("the dark background is drawn: " + Integer.toHexString(sky),
                Color.blue(sky) > 0x28 && Color.blue(sky) < 0x38 && Color.red(sky) < 0x20);
        SimpleSprite leftTree = host.part("leftTree");
        SimpleSprite rightLeaves = host.part("rightLeaves");
        float bgBefore = bg.getLeftX(), treeBefore = leftTree.getLeftX(), leavesBefore = rightLeaves.getLeftX();

        host.scrollTo(0.75f);
        host.run(400);
        // Scrolling from 0.25 to 0.75 moves every left edge to the left, and the assertions need
        // each layer's distance to differ by more than 1 pixel.
        float bgMoved = bgBefore - bg.getLeftX();
        float treeMoved = treeBefore - leftTree.getLeftX();
        float leavesMoved = leavesBefore - rightLeaves.getLeftX();
        assertTrue(bgMoved > 0 && treeMoved > 0 && leavesMoved > 0);
        assertNotEquals(bgMoved, treeMoved, 1f);
        assertNotEquals(treeMoved, leavesMoved, 1f);
    }

    @Test
    public void lightningFlashesAtTheChosenFrequencyAndStopsWhenOff() throws Exception {
        setPref("lightning_frequency", "2");
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        Bg bg = host.part("bg");
        while (bg.getFadeHelper().isVisible()) {
            host.run(WallpaperHost.FRAME_MILLIS);
        }
        // With frequency "2", flashes 3 to 3.75 s apart give two or three rising edges of the
        // background fade in 10 s.
        int flashes = countFlashes(host, bg, 10000);
        assertTrue("3 to 3.75 s apart gives two or three flashes in 10 s: " + flashes, flashes >= 2 && flashes <= 3);

        setPref("lightning_frequency", "-1");
        // The 500 ms let the change of pref take effect before 15 s are checked for no flash at
        // all.
        host.run(500);
        assertEquals(0, countFlashes(host, bg, 15000));
    }

    /**
     * Counts the frames where the background fade turns from hidden to visible, one per flash.
     */
    private static int countFlashes(WallpaperHost host, Bg bg, long millis) {
        int flashes = 0;
        boolean wasVisible = bg.getFadeHelper().isVisible();
        for (long t = 0; t < millis; t += WallpaperHost.FRAME_MILLIS) {
            host.run(WallpaperHost.FRAME_MILLIS);
            boolean visible = bg.getFadeHelper().isVisible();
            if (visible && !wasVisible) {
                flashes++;
            }
            wasVisible = visible;
        }
        return flashes;
    }

    @Test
    public void figureAppearsOnlyOnceUnlockedAndNeverTwiceInARow() throws Exception {
        Bg bg = new Bg(app, null, null);
        // The Bg is built with null arguments and driven by hand; onPreferenceChanged loads the
        // still locked state.
        bg.onPreferenceChanged(null);
        for (int i = 0; i < 50; i++) {
            bg.onFadeAction(0);
            assertEquals(Bg.MM_GONE, bg.getMmState());
        }
        unlockEverything();
        bg.onPreferenceChanged(null);
        int shown = 0;
        for (int i = 0; i < 100; i++) {
            int before = bg.getMmState();
            bg.onFadeAction(0);
            // A fade action right after a visible state must always return to MM_GONE, so the
            // figure never shows twice in a row; the count of new showings must pass 10 in 100
            // actions.
            if (Bg.isMmVisible(before)) {
                assertEquals(Bg.MM_GONE, bg.getMmState());
            } else if (Bg.isMmVisible(bg.getMmState())) {
                shown++;
            }
        }
        assertTrue(shown > 10);
    }

    @Test
    public void aTouchShowsTheStoreLinkAndATapOnItOpensStorefrontThenSettingsOnceUnlocked() throws Exception {
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        Record record = host.part("mRecord");
        // Waits up to 200 frames for the record's opening animation to stop.
        for (int i = 0; i < 200 && record.animating; i++) {
            host.run(WallpaperHost.FRAME_MILLIS);
        }
        assertFalse(record.animating);
        float x = record.getLeft() + record.getWidth() / 2f, y = record.getTop() + record.getHeight() / 2f;

        // A tap far from the record, at x = 10, must start its animation again.
        host.tap(10, y);
        host.run(400);
        assertTrue(record.animating);
        // Drains the queued starts, including the tutorial opened on the first visible run, so the
        // next start read is the tap's.
        while (nextStarted() != null) {
            // the first visible run opens the tutorial
        }
        host.tap(x, y);
        host.run(400);
        // While locked, a tap on the record opens the storefront; after unlocking, the same tap
        // opens Settings.
        assertEquals(StorefrontActivity.class.getName(), nextStarted().getComponent().getClassName());

        unlockEverything();
        host.tap(x, y);
        host.run(400);
        assertEquals(Settings.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void hidingTheStoreLinkInSettingsReachesTheRunningEngine() throws Exception {
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        Record record = host.part("mRecord");
        float x = record.getLeft() + record.getWidth() / 2f, y = record.getTop() + record.getHeight() / 2f;
        // The pref is written after the engine is running, so the test shows that the change
        // reaches it: the tap starts nothing.
        setPref("scene_store_link_enabled", false);
        while (nextStarted() != null) {
        }
        host.tap(x, y);
        host.run(400);
        assertNull(nextStarted());
    }

    @Test
    public void anSmsScreamsAndBleedsAndAFullyShownOverlayIsWipedByATouch() throws Exception {
        // Telephony is reported present before the engine starts, since this test goes through the
        // SMS path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        setPref("notification_blood_speed_type", "3");
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        host.run(200);
        int splatX = host.frame.getWidth() / 2, splatY = host.frame.getHeight() / 4;
        // Before any SMS, the splat spot must not be blood-coloured.
        assertFalse(isBlood(host.frame.getPixel(splatX, splatY)));

        app.sendBroadcast(new Intent(LiveWallpaperService.SMS_RECEIVED_ACTION));
        // 80 ms is enough for the scream to begin.
        host.run(80);
        assertTrue(SoundManager2.isPlaying());
        host.run(1500);
        // A tap about 1.5 s after the SMS falls during the fade-in and must leave the blood; after
        // 2 s more it is fully shown, and a tap wipes it.
        host.tap(splatX, splatY);
        host.run(1500);
        assertTrue("a touch during the fade-in leaves it", isBlood(host.frame.getPixel(splatX, splatY)));

        host.run(2000);
        host.tap(splatX, splatY);
        host.run(1500);
        assertFalse(isBlood(host.frame.getPixel(splatX, splatY)));
    }

    @Test
    public void screamOffPlaysNothingButBleedsAndBloodSpeedOffShowsNoBloodButScreams() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        setPref("notification_blood_speed_type", "3");
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        // Stream type "0" turns the scream off; reloadStreamType makes the sound manager pick up
        // the new pref.
        setPref("audio_manager_stream_type", "0");
        SoundManager2.reloadStreamType();
        int splatX = host.frame.getWidth() / 2, splatY = host.frame.getHeight() / 4;
        app.sendBroadcast(new Intent(LiveWallpaperService.SMS_RECEIVED_ACTION));
        host.run(80);
        assertFalse(SoundManager2.isPlaying());
        host.run(3000);
        assertTrue(isBlood(host.frame.getPixel(splatX, splatY)));

        // Blood speed "-1" shows no blood, while stream type "1" brings the scream back.
        setPref("notification_blood_speed_type", "-1");
        setPref("audio_manager_stream_type", "1");
        SoundManager2.reloadStreamType();
        app.sendBroadcast(new Intent(LiveWallpaperService.SMS_RECEIVED_ACTION));
        host.run(80);
        assertTrue(SoundManager2.isPlaying());
        host.run(3000);
        assertFalse(isBlood(host.frame.getPixel(splatX, splatY)));
    }

    @Test
    public void bloodShownAgainWhileFadingOutFadesInOpaque() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        setPref("notification_blood_speed_type", "3");
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        // The private list bloodSprites is read through reflection, and its first sprite is
        // watched.
        BloodSprite spray = ((java.util.List<BloodSprite>) partOf(host.part("notificationBlood"), "bloodSprites")).get(0);
        app.sendBroadcast(new Intent(LiveWallpaperService.SMS_RECEIVED_ACTION));
        host.run(4000);
        host.tap(10, 10);
        host.run(400);
        // A tap on a fully shown overlay starts its fade-out; a second SMS during that fade must
        // switch to fading in at full alpha 255, not from the partly faded value.
        assertTrue(spray.getFadeHelper().isFadingOut());
        app.sendBroadcast(new Intent(LiveWallpaperService.SMS_RECEIVED_ACTION));
        host.run(200);
        assertTrue(spray.getFadeHelper().isFadingIn());
        assertEquals(255, spray.paint.getAlpha());
    }

    @Test
    public void aScrollThatArrivesAsTheLastOneEndsIsStillFollowed() {
        OffsetsChangedHelper offsets = new OffsetsChangedHelper(false);
        LiveWallpaperService.currentFrameStartTime = 0;
        // The first call clears whatever change is pending, so the next call reports only the
        // scroll below.
        offsets.offsetsChanged();
        offsets.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0f, 0, 0);
        // At 2500 ms the second offset arrives; the helper must report one change, land on 0.75
        // and then report no further change.
        LiveWallpaperService.currentFrameStartTime = 2500;
        offsets.onOffsetsChanged(0.75f, 0.5f, 0.25f, 0f, 0, 0);
        assertTrue(offsets.offsetsChanged());
        assertEquals(0.75f, offsets.getCurrentOffsetX(), 0f);
        assertFalse(offsets.offsetsChanged());
    }

    private static boolean isBlood(int pixel) {
        // Counts a pixel as blood when red is above 80 and green and blue are both below 40.
        return Color.red(pixel) > 80 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    @Test
    public void gmailFollowsItsOwnSettingsAndNeedsAPositiveCountAndBloodSpeedAppliesLive() throws Exception {
        // The scream for this source is switched off, so the test expects blood but no sound.
        setPref("notif_gmail_scream", false);
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        BloodSprite splat = ((java.util.List<BloodSprite>) partOf(host.part("notificationBlood"), "bloodSprites")).get(12);
        Intent gmail = new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://gmail-ls/unread/inbox"));

        // The inbox unread-count broadcast with count 0 must not show the splat; count 2 must.
        app.sendBroadcast(new Intent(gmail).putExtra("count", 0));
        host.run(2000);
        assertFalse(splat.getFadeHelper().isVisible());

        setPref("notification_blood_speed_type", "1");
        app.sendBroadcast(new Intent(gmail).putExtra("count", 2));
        host.run(4000);
        // Speed "1" set while the engine runs is slow enough that after 4 s the splat is still
        // fading in.
        assertTrue("the slow speed set while running takes over 7.5 s", splat.getFadeHelper().isFadingIn());
        assertFalse(SoundManager2.isPlaying());
    }

    private static Object partOf(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, not its superclasses, and
        // setAccessible allows the private field to be read.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void firstVisibleRunShowsTheTutorialThenTheUpsellOnceWhoseButtonOpensTheStorefront() throws Exception {
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        host.run(1600);
        // Within 1.6 s of the first visible run, the tutorial is started.
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Creating and destroying the tutorial lets the engine go on; 4.6 s later the upsell popup
        // is started.
        Robolectric.buildActivity(TutorialActivity.class).create().destroy();
        host.run(4600);
        assertEquals(UpsellPopupActivity.class.getName(), nextStarted().getComponent().getClassName());

        UpsellPopupActivity upsell = Robolectric.buildActivity(UpsellPopupActivity.class).create().get();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's confirm button must open the storefront and finish the popup activity.
        popup.findViewById(R.id.upsell_popup_confirm_btn).performClick();
        assertEquals(StorefrontActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(upsell.isFinishing());

        // Hiding and showing again must start neither the tutorial nor the upsell within 6 s, so
        // each appears only once.
        host.setVisible(false);
        host.setVisible(true);
        host.run(6000);
        assertNull(nextStarted());
    }
}
