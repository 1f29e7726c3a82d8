/*
 * Drives DigitalClockAppWidgetProvider the way the system would. Broadcasts go to onReceive
 * through a host context, every service it starts is built and run, and the RemoteViews for widget
 * ids 1 and 2 are read back from the shadow AppWidgetManager. The tests check the digit images,
 * the switch of style by the clock_type pref, tap targets, the alarms scheduled on enable and
 * cancelled on disable, and how the animation indices stored in Prefs wrap. Each test that needs
 * widgets calls placeWidgets first. The last test covers the DateTools digit helpers.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.syvavo.dateutils.DateTools;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
    /**
     * The provider's component name; it is what the widget ids get bound to, so the shadow manager
     * sends the provider's views for ids 1 and 2 to them.
     */
    private static final ComponentName PROVIDER = new ComponentName("airborne.cfhalloween",
            DigitalClockAppWidgetProvider.class.getName());
    private Application app;
    private Context host;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android's part: an app targeting SDK 19 may start its service by an implicit intent.
        host = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                // The provider's service intent is resolved through the package manager and made
                // explicit, naming the declared service; if nothing resolves, resolved is null and
                // the start throws.
                ResolveInfo resolved = getPackageManager().resolveService(service, 0);
                return super.startService(new Intent(service).setClassName(resolved.serviceInfo.packageName,
                        resolved.serviceInfo.name));
            }
        };
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Delivers a broadcast to the provider as Android does, then runs the service it started. */
    private void deliver(String action) {
        // Every action carries ids 1 and 2, matching the two ids that placeWidgets binds.
        new DigitalClockAppWidgetProvider().onReceive(host,
                new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1, 2}));
        Intent started;
        // The loop drains every queued start, including ones queued while an earlier service ran;
        // each one runs on a freshly built service with startId 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DigitalClockAppWidgetProvider.UpdateService.class, started).create().startCommand(0, 1);
        }
    }

    private void placeWidgets() {
        widgets.bindAppWidgetId(1, PROVIDER);
        widgets.bindAppWidgetId(2, PROVIDER);
        // ENABLED goes before UPDATE, the order the system delivers them when the first widget of
        // a provider is placed.
        deliver(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        deliver(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    }

    private int image(int widgetId, int viewId) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // getCreatedFromResId gives the drawable resource set on the ImageView, so assertions
        // compare it with R.drawable ids; a view without a drawable would fail here.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyPlacedWidgetShowsTheCurrentTimeInTheFireStyle() {
        Calendar now;
        // The clock is rendered again whenever the minute rolls over between reading it and
        // rendering, for example a read at 10:59 and a render at 11:00; otherwise the digits
        // compared below could belong to different minutes.
        while (true) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            placeWidgets();
            now = Calendar.getInstance();
            if (now.get(Calendar.MINUTE) == minute) {
                break;
            }
        }
        // Calendar.HOUR runs from 0 to 11, and 0 is shown as 12; only the ones digit is checked,
        // so 12 expects clf_2.
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        int[] digits = {R.drawable.clf_0, R.drawable.clf_1, R.drawable.clf_2, R.drawable.clf_3, R.drawable.clf_4,
                R.drawable.clf_5, R.drawable.clf_6, R.drawable.clf_7, R.drawable.clf_8, R.drawable.clf_9};
        for (int widget : new int[] {1, 2}) {
            assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.dcw_fire_container).getVisibility());
            assertEquals(digits[hour % 10], image(widget, R.id.dcw_clf_hour_1));
            // For minute 47, the tens digit 4 picks clf_4 for minute_0 and the ones digit 7 picks
            // clf_7 for minute_1.
            assertEquals(digits[now.get(Calendar.MINUTE) / 10], image(widget, R.id.dcw_clf_minute_0));
            assertEquals(digits[now.get(Calendar.MINUTE) % 10], image(widget, R.id.dcw_clf_minute_1));
            assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? R.drawable.clf_am : R.drawable.clf_pm,
                    image(widget, R.id.dcw_clf_am_pm));
            assertEquals(R.drawable.clf_colon, image(widget, R.id.dcw_clf_colon));
        }
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes days, and
        // getIdentifier looks up a name such as clf_day_sun.
        assertEquals(app.getResources().getIdentifier("clf_day_" + days[now.get(Calendar.DAY_OF_WEEK) - 1], "drawable",
                app.getPackageName()), image(1, R.id.dcw_clf_day_name));
        assertEquals(R.drawable.clf_bg_01, image(1, R.id.dcw_bg));
    }

    @Test
    public void aChangeOfClockTypeSwitchesToTheLightningStyleWithTheYear() {
        placeWidgets();
        // The pref change alone is not checked; the minute-tick broadcast that follows is what
        // must redraw with the fire container hidden and the lightning one shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clock_type", "2").commit();
        deliver(DigitalClockAppWidgetProvider.ACTION_MY_TIME_TICK);
        View widget = widgets.getViewFor(1);
        assertEquals(View.GONE, widget.findViewById(R.id.dcw_fire_container).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.dcw_lightning_container).getVisibility());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int[] smaller = {R.drawable.cll_smaller_0, R.drawable.cll_smaller_1, R.drawable.cll_smaller_2,
                R.drawable.cll_smaller_3, R.drawable.cll_smaller_4, R.drawable.cll_smaller_5, R.drawable.cll_smaller_6,
                R.drawable.cll_smaller_7, R.drawable.cll_smaller_8, R.drawable.cll_smaller_9};
        // Only the first and last year digits are checked: for 2026, 2026 / 1000 = 2 and 2026 % 10
        // = 6.
        assertEquals(smaller[year / 1000], image(1, R.id.dcw_cll_year_0));
        assertEquals(smaller[year % 10], image(1, R.id.dcw_cll_year_3));
    }

    @Test
    public void tapsOpenSettingsAndAKnownClockApp() {
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        // Registering this clock activity gives the widget's whole-body tap something to open; the
        // tap on the area with id dcw_clf_mm_area must open Settings instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        placeWidgets();
        // A click on a view inflated from RemoteViews fires its pending intent, which shows up as
        // the next started activity.
        widgets.getViewFor(1).findViewById(R.id.dcw_clf_mm_area).performClick();
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widgets.getViewFor(1).performClick();
        assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void enablingSchedulesTheAnimationAlarmsAndTheMinuteTickWhichAdvanceAndPersistTheIndices() {
        placeWidgets();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Enabling schedules three alarms: the background and foreground animation alarms, and the
        // minute tick, found below by its 60000 ms interval.
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm tick = alarms.getScheduledAlarms().stream()
                .filter(a -> a.getIntervalMs() == 60000).findFirst().orElse(null);
        long now = ShadowSystem.currentTimeMillis();
        // The first tick must fall within the next minute and on a whole minute: with now at
        // 12:00:42.5, the trigger is 12:01:00.000, whose seconds are 0.
        assertTrue("the minute tick starts at the next minute", tick.getTriggerAtMs() > now
                && tick.getTriggerAtMs() <= now + 60000 && tick.getTriggerAtMs() / 1000 % 60 == 0);

        int bg = Prefs.getNextBgAnimationIndex();
        deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_BG_CALLED);
        // A background alarm advances the stored index by one, and the widget shows clBg at the
        // new index.
        assertEquals(bg + 1, Prefs.getNextBgAnimationIndex());
        ClockResourceManager crm = CustomApplication.getClockResourceManager();
        assertEquals(crm.clBg[bg + 1], image(1, R.id.dcw_bg));
        // The foreground array is set to cllFgBig so the expected frame comes from a known array
        // whatever the clock type.
        crm.currentCllFgArray = crm.cllFgBig;
        deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_FG_CALLED);
        // The foreground index starts at 0 in a fresh test, so one alarm moves it to 1.
        assertEquals(1, Prefs.getNextFgAnimationIndex());
        assertEquals(crm.currentCllFgArray[1], image(2, R.id.dcw_fg));
        // Still three alarms after both fired, so each fired alarm was replaced rather than added
        // to.
        assertEquals(3, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theBackgroundIndexWrapsAndTheForegroundRestartsAfterADelay() {
        placeWidgets();
        Prefs.setNextBgAnimationIndex(9);
        deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_BG_CALLED);
        // The background index wraps from 9 back to 0.
        assertEquals(0, Prefs.getNextBgAnimationIndex());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int frames = CustomApplication.getClockResourceManager().currentCllFgArray.length;
        // Starting two frames before the end means one more foreground alarm reaches the last
        // frame and schedules the restart.
        Prefs.setNextFgAnimationIndex(frames - 2);
        long before = ShadowSystem.currentTimeMillis();
        deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_FG_CALLED);
        // Only one-shot alarms due more than 0.5 s later are kept, and the latest is taken as the
        // restart; the 1100 to 3200 ms bounds leave some slack around the 1 to 3 s delay.
        long next = alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && a.getIntervalMs() == 0 && a.getTriggerAtMs() > before + 500)
                .mapToLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).max().orElse(0);
        assertTrue("the restart waits 1 to 3 s", next >= before + 1100 && next <= before + 3200);
    }

    @Test
    public void withTheClockOffFromTheStartTheWidgetAndItsAlarmsRun() throws Exception {
        // With clock_type "-1" and a new ClockResourceManager put into the private static rmClock,
        // the state matches a process that starts with the clock off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clock_type", "-1").commit();
        java.lang.reflect.Field restarted = CustomApplication.class.getDeclaredField("rmClock");
        restarted.setAccessible(true);
        restarted.set(null, new ClockResourceManager());
        placeWidgets();
        // Three rounds of both animation alarms must run without failing while no clock digits are
        // drawn, and the count of three alarms must not grow.
        for (int i = 0; i < 3; i++) {
            deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_BG_CALLED);
            deliver(DigitalClockAppWidgetProvider.ACTION_ALARM_FG_CALLED);
        }
        assertNull(((ImageView) widgets.getViewFor(1).findViewById(R.id.dcw_clf_hour_1)).getDrawable());
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void dateToolsDigitsAndSuffixes() {
        // Hour 0 splits into 1 and 2 because it is shown as 12; hour 9 gets a leading 0.
        assertEquals(1, DateTools.getHour0(0));
        assertEquals(2, DateTools.getHour1(0));
        assertEquals(0, DateTools.getHour0(9));
        assertEquals(5, DateTools.getMinute0(59));
        assertEquals(9, DateTools.getMinute1(59));
        // Day 31 gives tens digit 3, and day 7 gives 0.
        assertEquals(3, DateTools.getDayOfMonth0(31));
        assertEquals(0, DateTools.getDayOfMonth0(7));
        assertEquals(2, DateTools.getYear0(2026));
        assertEquals(6, DateTools.getYear3(2026));
        // Each pair is {day, suffix index}: 1, 21 and 31 give 0, 2 and 22 give 1, 3 and 23 give 2,
        // and index 3 covers 4 and the teens 11 to 13.
        int[][] suffixes = {{1, 0}, {2, 1}, {3, 2}, {4, 3}, {11, 3}, {12, 3}, {13, 3}, {21, 0}, {22, 1}, {23, 2}, {31, 0}};
        for (int[] daySuffix : suffixes) {
            assertEquals("day " + daySuffix[0], daySuffix[1], DateTools.getDayOfMonthSuffix(daySuffix[0]));
        }
        // Calendar.JANUARY is 0 and Calendar.SUNDAY is 1, and both map to index 0, so the match
        // functions return zero-based indices.
        assertEquals(0, DateTools.matchMonth(Calendar.JANUARY));
        assertEquals(0, DateTools.matchDayOfWeek(Calendar.SUNDAY));
        assertEquals(DateTools.PM, DateTools.matchAmPm(Calendar.PM));
    }

    @Test
    public void disablingTheLastWidgetCancelsTheAlarmsAndStopsTheService() throws Exception {
        placeWidgets();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // As after a restart of the process, which keeps the alarms but not the static fields.
        for (String name : new String[] {"mAlarmBgPendingIntent", "mAlarmFgPendingIntent", "mNextAlarmTickPendingIntent"}) {
            // The three private static pending intents are nulled through reflection; the
            // scheduled alarms stay in the shadow alarm manager.
            java.lang.reflect.Field pending = DigitalClockAppWidgetProvider.class.getDeclaredField(name);
            pending.setAccessible(true);
            pending.set(null, null);
        }
        new DigitalClockAppWidgetProvider().onReceive(host, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Even with those fields null, disabling must cancel every scheduled alarm and stop the
        // update service.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(DigitalClockAppWidgetProvider.UpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        DigitalClockAppWidgetProvider.UpdateService service = Robolectric
                .buildService(DigitalClockAppWidgetProvider.UpdateService.class).create().get();
        // Once disabled, a later start with the update action makes the service stop itself.
        service.onStart(new Intent("airborne.cfhalloween.UPDATE_DIGITAL_CLOCK_SERVICE"), 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Enabling again schedules alarms again, so disabling leaves nothing behind that blocks a
        // later enable.
        deliver(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertFalse(alarms.getScheduledAlarms().isEmpty());
    }
}
