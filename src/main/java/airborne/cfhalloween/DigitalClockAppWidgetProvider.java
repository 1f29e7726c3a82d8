/*
 * Drives an animated home-screen clock widget whose background and foreground frames are stepped
 * by one-shot AlarmManager broadcasts, each of which re-arms itself. Every broadcast first runs
 * setup, which refreshes the shared static state: system managers, widget ids, frame indices from
 * Prefs and the resource manager. The action then decides whether to advance a frame index, re-arm
 * an alarm and start UpdateService. UpdateService builds one RemoteViews from those same static
 * fields and the current time, and pushes it to every widget instance, so it only works after
 * setup has run in the same process. onEnabled also arms a per-minute tick, and onDisabled cancels
 * all three alarms.
 */
package airborne.cfhalloween;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.syvavo.dateutils.ClockHelper;
import com.syvavo.dateutils.DateTools;
import com.syvavo.livewallpaper.tools.Utils;

public class DigitalClockAppWidgetProvider extends AppWidgetProvider {
   private static final String LOGTAG = Prefs.createLogtag("DigitalClockAppWidgetProvider");
   private static final boolean SHOW_LOGS = false;
   /**
    * Checked by UpdateService.onStart before every redraw. onEnabled sets it and onDisabled clears
    * it; in a fresh process it starts out true.
    */
   static boolean enabled = true;
   public static final boolean LINK_ALL_APP_WIDGETS = true;
   
   
   /**
    * Context from the latest setup, used by the reschedule methods to build alarm PendingIntents
    * and by setPendingClicks to build the Settings intent.
    */
   private static Context mContext;
   private static PowerManager mPowerManager;
   private static AlarmManager mAlarmManager;
   
   /**
    * Fetched again from CustomApplication on every setup; buildUpdate draws nothing from it while
    * it is null.
    */
   private static ClockResourceManager crm; 
   
   private static AppWidgetManager mWidgetManager = null;
   /**
    * Every placed instance of this provider. onReceive ignores all custom actions while this is
    * empty, and update pushes the same views to each id.
    */
   private static int[] mWidgetIds;
   /**
    * First widget id, or -1 when none is placed; setPendingClicks uses it as the request code for
    * the Settings clicks.
    */
   private static int mAppWidgetId;
   

   /**
    * The last PendingIntent of each alarm is kept so the next reschedule can cancel it before
    * arming a new one.
    */
   private static PendingIntent mAlarmBgPendingIntent;
   private static PendingIntent mAlarmFgPendingIntent;
   private static PendingIntent mNextAlarmTickPendingIntent;
   
   /**
    * Current frame positions. setup reloads them from Prefs on every broadcast, so the stored
    * values carry across process restarts.
    */
   private static int bgIndex; 
   private static int fgIndex;
   
   /**
    * Replaced with a new instance on each update before any digit is read.
    */
   private static ClockHelper clockHelper;
   

   
   // ACTION codes
   public static final String ACTION_UPDATE_DIGITAL_CLOCK = "airborne.cfhalloween.UPDATE_DIGITAL_CLOCK";
   /**
    * BG and FG are fired by the one-shot animation alarms, MY_TIME_TICK by the repeating minute
    * alarm, and RESCHEDULE_ALARMS re-arms both animation chains and redraws.
    */
   public static final String ACTION_ALARM_BG_CALLED = "airborne.cfhalloween.ALARM_BG_CALLED";
   public static final String ACTION_ALARM_FG_CALLED = "airborne.cfhalloween.ALARM_FG_CALLED";
   public static final String ACTION_MY_TIME_TICK = "airborne.cfhalloween.MY_TIME_TICK";
   public static final String ACTION_RESCHEDULE_ALARMS = "airborne.cfhalloween.RESCHEDULE_ALARMS"; 
   
   /**
    * Action code to communicate from the Alarm broadcast receiver to Service
    */

   private static final String ACTION_UPDATE_DIGITAL_CLOCK_SERVICE = "airborne.cfhalloween.UPDATE_DIGITAL_CLOCK_SERVICE";
   
   /**
    * Put on the service start intent and read back in UpdateService.onStart, which passes them on
    * to update.
    */
   public static final String EXTRA_ANIMATE_BG_LAYOUT = "airborne.cfhalloween.EXTRA_ANIMATE_BG_LAYOUT";
   public static final String EXTRA_ANIMATE_FG_LAYOUT = "airborne.cfhalloween.EXTRA_ANIMATE_FG_LAYOUT";



   /**
    * Runs first in every onReceive, so the static managers, ids and indices are filled before
    * super.onReceive dispatches to onEnabled, onUpdate or onDisabled, which rely on them.
    */
   private void setup(Context context) {
      mContext = context;
      mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
      mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
      
      mWidgetManager = AppWidgetManager.getInstance(context);
      mWidgetIds = mWidgetManager.getAppWidgetIds(new ComponentName(context, DigitalClockAppWidgetProvider.class));
      if (mWidgetIds != null && mWidgetIds.length > 0) {
         mAppWidgetId = mWidgetIds[0];
      } else {
         mAppWidgetId = -1;
      }
      
      // Stored indices are clamped to the current arrays. For example, a stored foreground index
      // of 7 with a 5-frame array becomes 0.
      bgIndex = Prefs.getNextBgAnimationIndex();
      fgIndex = Prefs.getNextFgAnimationIndex();
      crm = CustomApplication.getClockResourceManager();
      checkClBgIndex();
      if (fgIndex >= crm.currentCllFgArray.length) {
         fgIndex = 0;
      }

   }
   
   /**
    * Resets bgIndex to 0 only when the resource manager and its background array exist and the
    * index is past the end. For example, index 12 with 10 frames becomes 0.
    */
   private static void checkClBgIndex() {
      if (crm != null && crm.clBg != null && bgIndex >= crm.clBg.length) {
         bgIndex = 0;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      setup(context);
      String action = intent.getAction();
      // With no placed widgets or a null action, nothing here runs, but the call to
      // super.onReceive below still does.
      if (mWidgetIds != null && mWidgetIds.length > 0 && action != null) {
    	   if (action.equals(ACTION_UPDATE_DIGITAL_CLOCK) 
            || action.equals(Intent.ACTION_TIME_CHANGED)
            || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Explicit update requests and system time or timezone changes redraw at once, so the
            // digits follow the new clock.
            context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_BG_LAYOUT, true));
         } else if (action.equals(ACTION_ALARM_BG_CALLED)) {
            // The background alarm is re-armed before the screen check, so the chain keeps running
            // while the screen is off. Frames only advance and redraw while it is on.
            rescheduleBgAlarms(false);
            if (mPowerManager.isScreenOn()) {
               advanceBgIndex(mAppWidgetId);
               context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_BG_LAYOUT, true));
            }
         } else if (action.equals(ACTION_ALARM_FG_CALLED)) {
            // The foreground index is advanced first because its result, whether the last frame
            // was reached, tells rescheduleFgAlarms to reshuffle the frames and add a pause. This
            // advance happens even with the screen off.
            boolean animationRestarted = advanceFgIndex(mAppWidgetId);
            rescheduleFgAlarms(false, animationRestarted);
            if (mPowerManager.isScreenOn()) {
               context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_FG_LAYOUT, true));
            }
         } else if (action.equals(ACTION_MY_TIME_TICK)) {
            // Minute tick: a redraw is enough to change the digits.
            context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_BG_LAYOUT, true));
         } else if (action.equals(ACTION_RESCHEDULE_ALARMS)) {
            // Re-arms both animation chains without touching the minute tick, then redraws.
            rescheduleBgAlarms(false);
            rescheduleFgAlarms(false, false);
            context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_BG_LAYOUT, true));
         }
    	   
      }

      // Dispatches the standard widget broadcasts to onEnabled, onUpdate, onDeleted and
      // onDisabled.
      super.onReceive(context, intent);
   }
   
   /**
    * Wraps around the background array. With 10 frames, index 9 gives 0. The array must be
    * non-empty, or the modulo throws ArithmeticException.
    */
   public static int getNextBgIndex() {
      return ((bgIndex + 1) % crm.clBg.length); 
   }
   
   public static int getNextFgIndex() {
      return ((fgIndex + 1) % crm.currentCllFgArray.length);
   }
   
   /**
    * Replaces the pending background alarm with a one-shot RTC alarm 100 ms ahead. An RTC alarm
    * does not wake the device; it is delivered once the device is awake again. Request code 0 with
    * FLAG_UPDATE_CURRENT yields the same PendingIntent for the same action each time, which is
    * what lets onDisabled rebuild it to cancel it.
    */
   private static void rescheduleBgAlarms(boolean fromOnEnabled) {
      if (mAlarmBgPendingIntent != null)
         mAlarmManager.cancel(mAlarmBgPendingIntent);
         
      long nextAnimationMillis = 100L;
         
      Intent bcastBg = new Intent(ACTION_ALARM_BG_CALLED);
      mAlarmBgPendingIntent =
         PendingIntent.getBroadcast(mContext, 0, bcastBg,
            PendingIntent.FLAG_UPDATE_CURRENT);
         
      final long triggerTimeBg = System.currentTimeMillis()
         + nextAnimationMillis;
         
      mAlarmManager.set(AlarmManager.RTC, triggerTimeBg, mAlarmBgPendingIntent);
      
      if (fromOnEnabled) {
         Time time = new Time();
         time.setToNow();
         // Aligns the repeating tick to the next whole minute. At second 45, the first tick fires
         // 15000 ms later and then every 60000 ms.
         int secondsLeftToNextMinute = 60 - time.second;
         Intent alarmTimeTick = new Intent(ACTION_MY_TIME_TICK);
         mNextAlarmTickPendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmTimeTick, PendingIntent.FLAG_UPDATE_CURRENT);
         mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + secondsLeftToNextMinute*1000,  1000*60, mNextAlarmTickPendingIntent);
      }
   }
   
   /**
    * Replaces the pending foreground alarm, normally 100 ms ahead. When the sequence has just
    * reached its last frame, the foreground frames are reshuffled, fgIndex goes back to 0 and a
    * random 1000 to 3000 ms pause is added. For example, a pause of 2000 makes the alarm fire 2100
    * ms out.
    */
   private static void rescheduleFgAlarms(boolean fromOnEnabled, boolean animationRestarted) {
      if (mAlarmFgPendingIntent != null)
         mAlarmManager.cancel(mAlarmFgPendingIntent);
         
      long nextAnimationMillis = Utils.getRandomIntIn(1000, 3000);
      long fgAnimationFrequencyMillis = 100L;
      
      Intent bcastFg = new Intent(ACTION_ALARM_FG_CALLED);
      mAlarmFgPendingIntent =
         PendingIntent.getBroadcast(mContext, 0, bcastFg,
            PendingIntent.FLAG_UPDATE_CURRENT);
         
      long triggerTimeFg = System.currentTimeMillis()
         + fgAnimationFrequencyMillis;
      
      if (animationRestarted) {
         crm.randomizeCllFg();
         fgIndex = 0;
         triggerTimeFg += nextAnimationMillis;
      }
         
      mAlarmManager.set(AlarmManager.RTC, triggerTimeFg, mAlarmFgPendingIntent);
      
      // When both methods are called from onEnabled they arm the same tick. Because the
      // PendingIntent matches, the second setRepeating replaces the first instead of adding
      // another.
      if (fromOnEnabled) {
         Time time = new Time();
         time.setToNow();
         int secondsLeftToNextMinute = 60 - time.second;
         Intent alarmTimeTick = new Intent(ACTION_MY_TIME_TICK);
         mNextAlarmTickPendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmTimeTick, PendingIntent.FLAG_UPDATE_CURRENT);
         mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + secondsLeftToNextMinute*1000, 1000*60, mNextAlarmTickPendingIntent);
      }
      
   }
   
   /**
    * Called when the first instance is placed. It re-enables redraws and arms both animation
    * chains plus the minute tick.
    */
   @Override
   public void onEnabled(Context context) {
      super.onEnabled(context);
      enabled = true;
      rescheduleBgAlarms(true);
      rescheduleFgAlarms(true, false);
   }
   
   /**
    * Re-arms the animation chains without the minute tick and redraws straight away.
    */
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager,
   int[] appWidgetIds) {
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      rescheduleBgAlarms(false);
      rescheduleFgAlarms(false, false);
      context.startService(new Intent(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(EXTRA_ANIMATE_BG_LAYOUT, true));
   }
   
   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      super.onDeleted(context, appWidgetIds);
   }
   
   @Override
   public void onDisabled(Context context) {
      // Runs when the last widget instance is removed. Clearing enabled makes UpdateService stop
      // itself on any later start request. The alarms' PendingIntents are looked up again, since
      // the static ones are null once the process has been restarted.
      super.onDisabled(context);
      context.stopService(new Intent(context, UpdateService.class));
      mAlarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_BG_CALLED), PendingIntent.FLAG_UPDATE_CURRENT));
      mAlarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_FG_CALLED), PendingIntent.FLAG_UPDATE_CURRENT));
      mAlarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_MY_TIME_TICK), PendingIntent.FLAG_UPDATE_CURRENT));
      enabled = false;
   }
   
   /**
    * Started service holding no state of its own. It reads the provider's static fields for the
    * widget manager, ids, resource manager and frame indices. Each valid start request triggers
    * one full redraw, and it only stops itself once enabled is false.
    */
   public static class UpdateService extends Service {
      private static final String LOGTAG = Prefs
         .createLogtag("DigitalClockAppWidgetProvider-UpdateService");
      
      @Override
      public void onCreate() {
         super.onCreate();
      }
      
      @Override
      public void onDestroy() {
         super.onDestroy();
      }
      
      @Override
      public void onStart(Intent intent, int startId) {
         // A start request after onDisabled stops the service instead of drawing.
         if (!enabled) {
            stopSelf();
         } else {
            if (intent != null) {
               String action = intent.getAction();
               if (action != null
                  && action.equals(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE)) {
                  boolean shouldAnimateBgLayout = intent.getBooleanExtra(EXTRA_ANIMATE_BG_LAYOUT, false);
                  boolean shouldAnimateFgLayout = intent.getBooleanExtra(EXTRA_ANIMATE_FG_LAYOUT, false);
                  // The widget id comes from the provider's static state, not from the intent.
                  update(mAppWidgetId, shouldAnimateBgLayout, shouldAnimateFgLayout);
               }
            }
         }
      }
      
      /**
       * Builds the views once and applies the same object to every widget id, so all instances
       * show the same frame and time.
       */
      public void update(int appWidgetId, boolean shouldAnimateBgLayout, boolean shouldAnimateFgLayout) {
         clockHelper = new ClockHelper();
         RemoteViews updateViews =
            buildUpdate(this, appWidgetId, shouldAnimateBgLayout, shouldAnimateFgLayout);
         for (int i : mWidgetIds) {
            mWidgetManager.updateAppWidget(i, updateViews);
         }
      }
      
      /**
       * Nests the foreground layout inside the root layout's holder and sets the background image
       * directly on the root. Time digits and click targets are added on every build, because
       * shouldUpdateTime returns true.
       */
      public RemoteViews buildUpdate(Context context, int appWidgetId, boolean shouldAnimateBgLayout, boolean shouldAnimateFgLayout) {
         RemoteViews updateViews = new RemoteViews(context.getPackageName(),
         R.layout.digital_clock_initial_layout);
         
         RemoteViews bgViews = new RemoteViews(context.getPackageName(),
         R.layout.dcw_bg_layout);
         
         RemoteViews fgViews = new RemoteViews(context.getPackageName(),
         R.layout.dcw_fg_layout);
         
         if (DigitalClockAppWidgetProvider.crm != null) {
            // The animation alarms advance bgIndex and fgIndex; every rebuild shows those frames.
            updateViews.setImageViewResource(R.id.dcw_bg, crm.clBg[bgIndex]);
            fgViews.setImageViewResource(R.id.dcw_fg, crm.currentCllFgArray[fgIndex]);
            // Clearing the holder first keeps a single foreground child when the host applies
            // these actions onto an already inflated layout.
            updateViews.removeAllViews(R.id.dcw_fg_layout_holder);
            updateViews.addView(R.id.dcw_fg_layout_holder, fgViews);
            // Only the fire and lightning types change visibility or digits. For any other type,
            // those views keep what the layout declares.
            handleViewVisibility(updateViews);
            if (shouldUpdateTime()) {
               updateTimeViews(updateViews);
               setPendingClicks(context, updateViews, appWidgetId);
            }
         }
         return updateViews;
      }
      
      /**
       * Each ClockHelper getter returns an index into an image array of the resource manager, so
       * every array must be long enough for the values the getter can return. The fire layout
       * shows the day name, and the lightning layout shows a four-digit year instead.
       */
      private void updateTimeViews(RemoteViews updateViews) {
            if (crm.isFireClock()) {
               updateViews.setImageViewResource(R.id.dcw_clf_hour_0, crm.clNumbers[clockHelper.getHour0()]);
               updateViews.setImageViewResource(R.id.dcw_clf_hour_1, crm.clNumbers[clockHelper.getHour1()]);
               // Entry COLON of clAmPmColon is the colon image. The AM/PM image comes from the same
               // array at the index getAmPm returns.
               updateViews.setImageViewResource(R.id.dcw_clf_colon, crm.clAmPmColon[DateTools.COLON]);
               updateViews.setImageViewResource(R.id.dcw_clf_minute_0, crm.clNumbers[clockHelper.getMinute0()]);
               updateViews.setImageViewResource(R.id.dcw_clf_minute_1, crm.clNumbers[clockHelper.getMinute1()]);
               updateViews.setImageViewResource(R.id.dcw_clf_am_pm, crm.clAmPmColon[clockHelper.getAmPm()]);
               updateViews.setImageViewResource(R.id.dcw_clf_day_name, crm.clDays[clockHelper.getMatchedDayOfWeek()]);
               updateViews.setImageViewResource(R.id.dcw_clf_month_name, crm.clMonths[clockHelper.getMatchedMonth()]);
               updateViews.setImageViewResource(R.id.dcw_clf_day_0, crm.clSmallerNumbers[clockHelper.getDayOfMonth0()]);
               updateViews.setImageViewResource(R.id.dcw_clf_day_1, crm.clSmallerNumbers[clockHelper.getDayOfMonth1()]);
               updateViews.setImageViewResource(R.id.dcw_clf_dom_suffix, crm.clDaySuffixes[clockHelper.getMatchedDayOfMonthSuffix()]);
            } else if (crm.isLightningClock()) {
               updateViews.setImageViewResource(R.id.dcw_cll_hour_0, crm.clNumbers[clockHelper.getHour0()]);
               updateViews.setImageViewResource(R.id.dcw_cll_hour_1, crm.clNumbers[clockHelper.getHour1()]);
               updateViews.setImageViewResource(R.id.dcw_cll_colon, crm.clAmPmColon[DateTools.COLON]);
               updateViews.setImageViewResource(R.id.dcw_cll_minute_0, crm.clNumbers[clockHelper.getMinute0()]);
               updateViews.setImageViewResource(R.id.dcw_cll_minute_1, crm.clNumbers[clockHelper.getMinute1()]);
               updateViews.setImageViewResource(R.id.dcw_cll_am_pm, crm.clAmPmColon[clockHelper.getAmPm()]);
               updateViews.setImageViewResource(R.id.dcw_cll_month_name, crm.clMonths[clockHelper.getMatchedMonth()]);
               updateViews.setImageViewResource(R.id.dcw_cll_day_0, crm.clSmallerNumbers[clockHelper.getDayOfMonth0()]);
               updateViews.setImageViewResource(R.id.dcw_cll_day_1, crm.clSmallerNumbers[clockHelper.getDayOfMonth1()]);
               updateViews.setImageViewResource(R.id.dcw_cll_dom_suffix, crm.clDaySuffixes[clockHelper.getMatchedDayOfMonthSuffix()]);
               updateViews.setImageViewResource(R.id.dcw_cll_year_0, crm.clSmallerNumbers[clockHelper.getYear0()]);
               updateViews.setImageViewResource(R.id.dcw_cll_year_1, crm.clSmallerNumbers[clockHelper.getYear1()]);
               updateViews.setImageViewResource(R.id.dcw_cll_year_2, crm.clSmallerNumbers[clockHelper.getYear2()]);
               updateViews.setImageViewResource(R.id.dcw_cll_year_3, crm.clSmallerNumbers[clockHelper.getYear3()]);
               
            }
      }
      
      /**
       * Each branch shows one type's container, time area and click area and hides the matching
       * three of the other type.
       */
      private void handleViewVisibility(RemoteViews updateViews) {
         if (crm.isFireClock()) {
            updateViews.setViewVisibility(R.id.dcw_fire_container, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dcw_lightning_container, View.GONE);
            updateViews.setViewVisibility(R.id.dcw_clf_mm_container, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dcw_cll_mm_container, View.GONE);
            updateViews.setViewVisibility(R.id.dcw_clf_mm_area, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dcw_cll_mm_area, View.GONE);
         } else if (crm.isLightningClock()) {
            updateViews.setViewVisibility(R.id.dcw_fire_container, View.GONE);
            updateViews.setViewVisibility(R.id.dcw_lightning_container, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dcw_clf_mm_container, View.GONE);
            updateViews.setViewVisibility(R.id.dcw_cll_mm_container, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dcw_clf_mm_area, View.GONE);
            updateViews.setViewVisibility(R.id.dcw_cll_mm_area, View.VISIBLE);
         }
      }
      
      /**
       * Both click areas open Settings. The two intents differ only in flags, which PendingIntent
       * matching ignores, and share the request code, so both areas get the same PendingIntent.
       * FLAG_ACTIVITY_NEW_TASK is required to start an activity from outside an activity.
       */
      public void setPendingClicks(Context context, RemoteViews updateViews, int appWidgetId) {

         Intent dcwClfMmSettingsIntent = new Intent(mContext, Settings.class);
         dcwClfMmSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         PendingIntent pendingIntentClfMm =
            PendingIntent.getActivity(context, appWidgetId,
               dcwClfMmSettingsIntent, 0);
         updateViews.setOnClickPendingIntent(R.id.dcw_clf_mm_area,
            pendingIntentClfMm);
         
         Intent dcwCllMmSettingsIntent = new Intent(mContext, Settings.class);
         dcwCllMmSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         PendingIntent pendingIntentCllMm =
            PendingIntent.getActivity(context, appWidgetId,
               dcwCllMmSettingsIntent, 0);
         updateViews.setOnClickPendingIntent(R.id.dcw_cll_mm_area,
            pendingIntentCllMm);
         

         // The root only gets a click target when a known clock app is installed.
         // canFindSystemClock and getInstalledClockComponentName each scan the table.
         if (canFindSystemClock()) {
            Intent alarmClockIntent =
               new Intent(Intent.ACTION_MAIN)
                  .addCategory(Intent.CATEGORY_LAUNCHER);
            alarmClockIntent.setComponent(getInstalledClockComponentName());
            
            PendingIntent alarmClockPendingIntent =
               PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
            
            updateViews.setOnClickPendingIntent(
               R.id.clock_initial_layout_root, alarmClockPendingIntent);
         }
      }
      
      /**
       * Used only as a started service; returning null refuses binding.
       */
      @Override
      public IBinder onBind(Intent intent) {
         // We don't need to bind to this service
         return null;
      }
   }
   
   public static boolean shouldUpdateTime() {
      return true;
   }
   
   /**
    * Advances with wraparound and writes the result to Prefs, since the next broadcast's setup
    * reloads bgIndex from there.
    */
   private static void advanceBgIndex(int appWidgetId) {
      bgIndex = getNextBgIndex();
      Prefs.setNextBgAnimationIndex(bgIndex);
   }
   
   /**
    * Returns true when the new index is the last frame. With 4 frames, moving from 2 to 3 returns
    * true.
    */
   private static boolean advanceFgIndex(int appWidgetId) {
      fgIndex = getNextFgIndex();
      Prefs.setNextFgAnimationIndex(fgIndex);
      return (fgIndex == (crm.currentCllFgArray.length - 1));
   }

   /**
    * Tries the table rows in order and returns the first component whose activity the package
    * manager resolves. NameNotFoundException means that app is not installed, so the next row is
    * tried; null comes back when no row matches.
    */
   public static ComponentName getInstalledClockComponentName() {
      final PackageManager packageManager = CustomApplication.getApplication().getPackageManager();
      for (int i = 0; i < CLOCK_IMPLEMENTATIONS.length; i++) {
         String clockPackageName = CLOCK_IMPLEMENTATIONS[i][1];
         String alarmClockClassName = CLOCK_IMPLEMENTATIONS[i][2];
         try {
            ComponentName cn = new ComponentName(clockPackageName, alarmClockClassName);
            packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            return cn;
         } catch (PackageManager.NameNotFoundException e) {
         }
      }
      
      return null;
   }
   
   public static boolean canFindSystemClock() {
      return getInstalledClockComponentName() != null; 
   }
   
   /**
    * Rows are label, package and activity class. Only the last two are read, and row order sets
    * which installed app wins.
    */
   private static final String[][] CLOCK_IMPLEMENTATIONS = new String[][] {
         {
            "HTC Alarm Clock",
            "com.htc.android.worldclock",
            "com.htc.android.worldclock.WorldClockTabControl"            
         },
         {
            "Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"
         },
         {
            "Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"
         },
         {
            "Moto Blur Alarm Clock",
            "com.motorola.blur.alarmclock",
            "com.motorola.blur.alarmclock.AlarmClock"
         },
         {
            "Samsung Galaxy Clock",
            "com.sec.android.app.clockpackage",
            "com.sec.android.app.clockpackage.ClockPackage"
         }
      };
}
