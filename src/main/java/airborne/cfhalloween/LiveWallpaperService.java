/*
 * A Halloween live wallpaper that loads its bitmaps once per service and builds one layered scene:
 * background, trees, leaves, rain, monsters, windows, a blood overlay and a record. Every engine
 * the service creates (preview or home screen) draws those same scene objects. onCreate links Bg
 * state changes to the monsters and windows. It also registers one receiver for SMS and Gmail
 * unread broadcasts, which can play a scream or show blood depending on preferences. Each engine
 * pushes preference changes to every layer and smooths home-screen scroll offsets through
 * OffsetsChangedHelper, turning them into per-layer parallax shifts on each frame. Visibility
 * starts and stops a self-rescheduling drawFrame loop on the main Handler and schedules the
 * tutorial and upsell activities after fixed delays.
 */
package airborne.cfhalloween;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.sound_engine.SoundManager2;
import com.syvavo.livewallpaper.tools.FlurryUtils;
import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

	public static final String LOGTAG = Prefs
			.createLogtag("LiveWallpaperService");

	/**
	 * drawFrame measures the gap between frames with these two stamps; the start stamp is also set
	 * in onCreate, so the first gap runs from service creation.
	 */
	static long currentFrameEndTime;
	public static long currentFrameStartTime;

	/** Frame timing stuff **/
	/** Max amount of time to draw **/
	static final int MAX_TIME_TO_DRAW = 500;
	static final float DRAW_DELAY_SCALE_FACTOR = 100.0f;
	/** frame time in ms above which the device is considered slow **/
	static final int TARGET_FPS_PER_FRAME_MS = 100;
	/**
	 * static variable to indicate whether the device is fast or slow so that
	 * sprites can draw accordingly
	 **/
	static boolean RUN_SLOW = false;

	// preferences and defaults
	public static final int DEFAULT_ANIMATION_FPS = 40;
	public static final boolean USE_ON_COMMAND = false;
	public static final boolean USE_ON_COMMAND_SINGLE_TAP_FEED = false;
	public static final boolean USE_ON_COMMAND_DOUBLE_TAP = false;
	public static final boolean USE_ON_COMMAND_SINGLE_TAP_STORE_LINK = false;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the service; frames and popup runnables run one at a time on that thread.
	 */
	private final Handler mHandler = new Handler();

	private SimpleSprite leftTree;
	private SimpleSprite rightTree;
	private SimpleSprite leftLeaves;
	private SimpleSprite rightLeaves;
	private Bg bg;
	private ResourceManager mResManager;
	private Random mGenerator;

	/**
	 * Written by loadPrefs; drawFrame reads it to choose between posting the next frame at once or
	 * after a fixed delay.
	 */
	public static boolean USE_SMOOTHER_ANIMATIONS = true;	
	/**
	 * Set true by every onOffsetsChanged and reset to false whenever a new engine is constructed.
	 */
	public static boolean offsetsChanged = false;
	
	/**
	 * When true, savedBaseXOffset is pinned at .5 so the parallax layers stay centered while
	 * realXOffset still follows the scroll.
	 */
	public static boolean LOCK_X_MOVEMENT = false;

	/**
	 * Fractions passed unchanged to the matching tree or leaf sprite's setOffsets in onCreate.
	 */
	public static final float LT_X_OFFSET =  0.1953125f;
	public static final float LT_Y_OFFSET =  0.0f;
	public static final float RT_X_OFFSET =  0.6542969f;
	public static final float RT_Y_OFFSET =  0.0f;
	public static final float LL_X_OFFSET =  0.0f;
	public static final float LL_Y_OFFSET =  0.0f;
	public static final float RL_X_OFFSET =  0.4501953f;
	public static final float RL_Y_OFFSET =  0.0f;
	
	private MM monsters;
	private RainGroup rainGroup;
	private Windows windows;
	private NotificationBlood notificationBlood;
	private Record mRecord;

	@Override
	public void onCreate() {
		super.onCreate();
		
		CustomApplication.initializeStaticAppWideData();
		
		currentFrameStartTime = System.currentTimeMillis();
		
		// One generator, seeded from the clock, is handed to every scene object, so they all draw
		// from a single sequence.
		mGenerator = new Random(System.currentTimeMillis());

		// instantiate objects
		mResManager = new ResourceManager(getApplicationContext());
		// Must run before init below, which reads indices 0 and 1 of treeBitmaps and leafBitmaps.
		mResManager.loadResources();

		bg = new Bg(getApplicationContext(), mResManager, mGenerator);
		leftTree = new SimpleSprite(getApplicationContext(), mResManager, mGenerator);
		rightTree = new SimpleSprite(getApplicationContext(), mResManager, mGenerator);
		leftLeaves = new SimpleSprite(getApplicationContext(), mResManager, mGenerator);
		rightLeaves = new SimpleSprite(getApplicationContext(), mResManager, mGenerator);
		monsters = new MM(getApplicationContext(), mResManager, mGenerator);
		rainGroup = new RainGroup(getApplicationContext(), mResManager, mGenerator);
		windows = new Windows(getApplicationContext(), mResManager, mGenerator);
		notificationBlood = new NotificationBlood(getApplicationContext(), mResManager, mGenerator);
		mRecord = new Record(getApplicationContext(), mResManager, mGenerator);
		
		leftTree.init(mResManager.treeBitmaps[0]);
		rightTree.init(mResManager.treeBitmaps[1]);
		leftLeaves.init(mResManager.leafBitmaps[0]);
		rightLeaves.init(mResManager.leafBitmaps[1]);

		// Monsters and windows receive Bg's state changes; drawFrame later checks the same Bg
		// states to decide on white flash overlays.
		bg.addMmStateListener(monsters);
		bg.addMmStateListener(windows);
		
		leftTree.setOffsets(LT_X_OFFSET, LT_Y_OFFSET);
		rightTree.setOffsets(RT_X_OFFSET, RT_Y_OFFSET);
		leftLeaves.setOffsets(LL_X_OFFSET, LL_Y_OFFSET);
		rightLeaves.setOffsets(RL_X_OFFSET, RL_Y_OFFSET);
		
		IntentFilter gmailIntentFilter;
		// Stays null without telephony; registration below is guarded by the same check, so a null
		// filter is never registered.
		IntentFilter smsIntentFilter = null;
		
		if (Utils.hardwareTelephonyFeatureAvailable()) {
			smsIntentFilter = new IntentFilter();
			smsIntentFilter.addAction(SMS_RECEIVED_ACTION);
		}

		gmailIntentFilter = new IntentFilter();
		gmailIntentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
		gmailIntentFilter.addDataScheme("content");
		gmailIntentFilter.addDataAuthority("gmail-ls", null);
		gmailIntentFilter.addDataPath("/unread/.*", PatternMatcher.PATTERN_SIMPLE_GLOB);		
		
		multipleNotificationReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getAction();
				
				// An SMS arrival always reaches handleNotification, but a Gmail change does so
				// only with a positive "count" extra (0 when the extra is missing).
				if (action.equals(SMS_RECEIVED_ACTION)) {
										
					handleNotification(NOTIF_SMS);
					
				} else if (action.equals(Intent.ACTION_PROVIDER_CHANGED)) {
					
					int count = intent.getIntExtra("count", 0);
					
					if (count > 0) {
						
					handleNotification(NOTIF_GMAIL);
					
					}
					
				}
			}
		};
		if (Utils.hardwareTelephonyFeatureAvailable()) {
			registerReceiver(multipleNotificationReceiver, smsIntentFilter);
		}
		// The same receiver object is registered under both filters; the single unregisterReceiver
		// in onDestroy removes every registration of it.
		registerReceiver(multipleNotificationReceiver, gmailIntentFilter);
		
	}
	
	/**
	 * Maps the source to its own scream and blood preferences, and the two effects are
	 * independent; for example, NOTIF_GMAIL with scream on and blood off only plays the sound.
	 * Unknown types leave both flags false and do nothing.
	 */
	private void handleNotification( int t ) {
		
		boolean playsound = false;
		boolean showBlood = false;
		
		switch (t) {
		case NOTIF_SMS:
			playsound = Prefs.getSmsScreamEnabled();
			showBlood = Prefs.getSmsBloodEnabled();
			break;
		case NOTIF_GMAIL:
			playsound = Prefs.getGmailScreamEnabled();
			showBlood = Prefs.getGmailBloodEnabled();
			break;
		default:
			break;
		}

		if ( playsound )
			SoundManager2.playScream(true);
		if ( showBlood )
			notificationBlood.show();
	
	}

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final int NOTIF_SMS = 1; 	 
	public static final int NOTIF_GMAIL = 2; 	
	
	private BroadcastReceiver multipleNotificationReceiver;
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Bitmaps are released here, after every engine has gone, since engines draw from this
		// ResourceManager.
		mResManager.unloadResources();
				
		unregisterReceiver(multipleNotificationReceiver);
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	/**
	 * One engine per wallpaper surface. All engines share the service's scene objects and Handler
	 * but keep their own offsets, visibility and gesture state.
	 */
	class LiveWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Gates the frame loop's reposting and both popup runnables.
		 */
		private boolean mVisible;
		/**
		 * Background shift in pixels, recomputed by setOffsets from savedBaseXOffset and the
		 * screen width.
		 */
		private float mXOffset;

		// animation stuff
		private float realXOffset;
		/**
		 * Scroll fraction used for parallax, normally 0..1 but .5 in preview or when X movement is
		 * locked; realXOffset keeps the forced-center preview value but ignores the lock, and goes
		 * only to the record.
		 */
		private float savedBaseXOffset;

		// whether the home screen probably shows a Google Search Bar, used to
		// position the Record
		private boolean mHomescreenProbablyHasGoogleSearchBar = false;

		private long deltaTime;
		/**
		 * fps counts frames drawn since lastFpsLogTime and is zeroed once more than 1000 ms have
		 * passed.
		 */
		private long lastFpsLogTime = 0;
		private int fps;
		private long lastTapTimeMillis = 0;
		private int lastTapX = 0;
		private int lastTapY = 0;

		private GestureDetector mGestureDetector;
		private OffsetsChangedHelper mOffsetsChangedHelper;

		/**
		 * The service's scene objects already exist by the time an engine is built, so
		 * loadPrefs(null) can push every preference to them. The listener registered here is
		 * removed in onDestroy.
		 */
		LiveWallpaperEngine() {
			super();		

			offsetsChanged = false;						
			
			// Init gesture detector.
			initGestureDetector();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.registerOnSharedPreferenceChangeListener(this);
			loadPrefs(null);
			setTouchEventsEnabled(true);
		}

		private void initGestureDetector() {
			mGestureDetector = new GestureDetector(LiveWallpaperService.this,
					new GestureDetector.OnGestureListener() {

						public boolean onSingleTapUp(MotionEvent e) {
							return true;
						}

						public void onShowPress(MotionEvent e) {
						}

						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							return true;
						}

						public void onLongPress(MotionEvent e) {
						}

						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							return true;
						}

						// Fires on every finger-down, before taps are classified, so any touch
						// reaches the blood overlay and restarts the record animation.
						public boolean onDown(MotionEvent e) {
							notificationBlood.handleTouch();
							mRecord.startAnimation();							
							return true;
						}
					});

			mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

				// Called only once the double-tap timeout passes without a second tap; the record
				// does the hit test.
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return handleSingleTap((int) e.getX(), (int) e.getY(),
							false);
				}

				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}

				// Double taps are consumed without action.
				public boolean onDoubleTap(MotionEvent e) {
					return handleDoubleTap((int) e.getX(), (int) e.getY());
				}
			});

			mGestureDetector.setIsLongpressEnabled(false); // we don't use
															// onLongpress, so
															// turn off
															// detection to
															// save CPU
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {			
			loadPrefs(key);
		}

		/**
		 * A null key means a full reload, as from the constructor and on becoming visible; each
		 * scene object gets the key to decide what to refresh. A change to tutorial_overlay_shown
		 * reschedules the upsell popup, and removing first keeps at most one pending.
		 */
		public void loadPrefs(String key) {	
			USE_SMOOTHER_ANIMATIONS = Prefs.getSmootherAnimationsEnabled();			
			bg.onPreferenceChanged(key);
			leftTree.onPreferenceChanged(key);
			rightTree.onPreferenceChanged(key);
			leftLeaves.onPreferenceChanged(key);
			rightLeaves.onPreferenceChanged(key);
			rainGroup.onPreferenceChanged(key);
			monsters.onPreferenceChanged(key);
			windows.onPreferenceChanged(key);
			notificationBlood.onPreferenceChanged(key);
			mRecord.onPreferenceChanged(key);
			if (key != null) {
				if (key.equals("tutorial_overlay_shown")) {
					if (!isPreview() && shouldShowUpsellPopupActivity()) {
						mHandler.removeCallbacks(mShowUpsellPopupActivity);
						mHandler.postDelayed(mShowUpsellPopupActivity,
								UPSELL_POPUP_DELAY_MILLIS);
					}
				} else if (key
						.equals("last_upsell_popup_millis")) {
					// nothing to do for this key
				}
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);

			// Must exist before onOffsetsChanged or drawFrame use it; the preview flag is fixed at
			// creation.
			mOffsetsChangedHelper = new OffsetsChangedHelper(isPreview());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawEverything);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Becoming visible reloads prefs and re-detects the search bar, which re-lays every
		 * sprite. It then schedules the popups and restarts the frame loop with a direct
		 * drawFrame, after clearing any pending frame so only one chain runs. Hiding removes the
		 * pending frame, and because mVisible is now false a running drawFrame will not repost.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;			
			mRecord.onVisibilityChanged(visible);
			if (visible) {
				FlurryUtils.onStartSession(LiveWallpaperService.this);
				checkForFixedGoogleSearchBar();
				loadPrefs(null);

				if (!isPreview() && shouldShowTutorialOverlayActivity()) {
					mHandler.removeCallbacks(mShowTutorialOverlayActivity);
					mHandler.postDelayed(mShowTutorialOverlayActivity,
							TUTORIAL_POPUP_DELAY_MILLIS);
				}

				if (!isPreview() && shouldShowUpsellPopupActivity()) {
					mHandler.removeCallbacks(mShowUpsellPopupActivity);
					mHandler.postDelayed(mShowUpsellPopupActivity,
							UPSELL_POPUP_DELAY_MILLIS);
				}

				mHandler.removeCallbacks(mDrawEverything);

				drawFrame();
			} else {
				FlurryUtils.onEndSession(LiveWallpaperService.this);
				mHandler.removeCallbacks(mDrawEverything);
			}
		}

		private boolean shouldShowTutorialOverlayActivity() {
			return !Prefs.getTutorialOverlayShownAlready();
		}

		/**
		 * Upsell appears only after the tutorial, only if never shown before, and only while MM is
		 * still locked.
		 */
		private boolean shouldShowUpsellPopupActivity() {
			return (Prefs.getTutorialOverlayShownAlready()
					&& !Prefs.hasUpsellPopupBeenShownOnce() && !InAppUtils
					.isMmUnlocked());
		}

		

		/**
		 * Preview always reports no search bar; the relayout afterwards lets the record react even
		 * when the surface size is unchanged.
		 */
		private void checkForFixedGoogleSearchBar() {
			if (isPreview()) {
				// don't show Google Now widget in preview mode.
				mHomescreenProbablyHasGoogleSearchBar = false;
			} else {
				mHomescreenProbablyHasGoogleSearchBar = Utils
						.homescreenProbablyHasGoogleSearchBar();
			}

			// We won't get an onSurfaceChanged() event here if the Record text
			// doesn't actually change...
			// Force the text to reset so it appears/disappears with the Search
			// Bar
			surfaceChangedWorker();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHandler.removeCallbacks(mDrawEverything);

			surfaceChangedWorker();

			// Ensure we have something drawn on screen from the start.
			drawFrame();
		}

		/**
		 * Portrait keeps the background at the origin. Landscape lifts it by 65% of the dimension
		 * difference; for example, max 1920 and min 1080 give -(840)*.65 = -546. Every sprite is
		 * placed from bg's base, so bg must be reset first, and setOffsets then recomputes
		 * mXOffset for the new screen width.
		 */
		private void surfaceChangedWorker() {

			ResourceManager.setDimensions();
			
			if (ResourceManager.isPortrait()) {				
				bg.resetPosition(0,0);
			} else {
				bg.resetPosition(0,-(ResourceManager.maxDimension - ResourceManager.minDimension)*.65f);
			}
			
			// Update the location of all the sprites...
			leftTree.resetPosition(bg.baseLeft, bg.baseTop);
			rightTree.resetPosition(bg.baseLeft, bg.baseTop);
			leftLeaves.resetPosition(bg.baseLeft, bg.baseTop);
			rightLeaves.resetPosition(bg.baseLeft, bg.baseTop);
			monsters.resetPosition(bg.baseLeft, bg.baseTop);
			windows.resetPosition(bg.baseLeft, bg.baseTop);
			notificationBlood.resetPosition(bg.baseLeft, bg.baseTop);
			rainGroup.resetPosition(bg.baseLeft, bg.baseTop);
			mRecord.resetPosition(bg.baseLeft, bg.baseTop, mHomescreenProbablyHasGoogleSearchBar);
		
			setOffsets();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag keeps a drawFrame that is already running from reposting for a
			// surface that is gone.
			mVisible = false;
			mHandler.removeCallbacks(mDrawEverything);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// Launcher commands are ignored; taps reach the scene only through onTouchEvent.
			return null;
		}
		
		/**
		 * Only the touch path reaches the record; a call marked fromOnCommand returns false
		 * without touching it.
		 */
		private boolean handleSingleTap(int x, int y, boolean fromOnCommand) {
			return !fromOnCommand ? mRecord.onTouchEvent(x, y) : false;
		}

		private boolean handleDoubleTap(int x, int y) {
			return true;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only records the raw values; the next drawFrame pulls the smoothed result from the
			// helper, so layout changes stay in step with frames.
			mOffsetsChangedHelper.onOffsetsChanged(xOffset, yOffset, xOffsetStep,yOffsetStep, xPixelOffset, yPixelOffset);
			offsetsChanged = true;
		}

		/**
		 * The step and pixel arguments are ignored; drawFrame passes -1 for them.
		 */
		private void offsetsChangedWorker(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			if (isPreview()) {
				xOffset = .5f; // Center in preview mode
			}

			if (LOCK_X_MOVEMENT) {
				savedBaseXOffset = .5f;
			} else {
				savedBaseXOffset = xOffset;
			}
			realXOffset = xOffset;			
			
			setOffsets();
			
			mRecord.startAnimation();			
			mRecord.onOffsetsChanged(mOffsetsChangedHelper.getDirection(), mOffsetsChangedHelper.getPercentDone());
		}
		
		/**
		 * Shifts the background by its overflow times the scroll fraction; for example, a 1440 px
		 * bitmap on a 1080 px screen at .5 gives -(360)*.5 = -180.
		 */
		private void setOffsets() {
			//default X move for background
			mXOffset = -(mResManager.bgBitmaps[0].getWidth()-
					ResourceManager.screenWidth) * savedBaseXOffset; 
		}
		
		/**
		 * Maps the 0..1 fraction linearly onto minRangePoint..maxRangePoint, then scales by the
		 * overflow. For leftTree (0.4, 1.1) at .5 the fraction is .5*.7+.4 = .75, so a 360 px
		 * overflow gives -270. Ranges wider than 1 move faster than the background, narrower ones
		 * slower, which yields the parallax.
		 */
		private float getCustomOffset(float widthOfLayer, float minRangePoint, float maxRangePoint) {
			return -(widthOfLayer-
					ResourceManager.screenWidth) * 
					((savedBaseXOffset*(maxRangePoint-minRangePoint))+minRangePoint); 
		}
		
		private float getCustomOffset(float minRangePoint, float maxRangePoint) {
			return getCustomOffset(mResManager.bgBitmaps[0].getWidth(), minRangePoint, maxRangePoint);
		}			

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			// pass event to gesture detector
			mGestureDetector.onTouchEvent(event);
		}

		// /////////////////////////////////////////////////////////////////////////
		// Animation stuff
		// /////////////////////////////////////////////////////////////////////////
		
		private void drawFrame() {
			// lockCanvas can return null when the surface isn't ready; then nothing is drawn, but
			// the next frame is still scheduled.
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {

					currentFrameEndTime = System.currentTimeMillis();
					deltaTime = currentFrameEndTime - currentFrameStartTime;

					// A gap of 100 ms or more marks the device slow; for example, 120 ms sets
					// RUN_SLOW true for the sprites.
					if (deltaTime < TARGET_FPS_PER_FRAME_MS) {
						RUN_SLOW = false;
					} else {
						RUN_SLOW = true;
					}
					currentFrameStartTime = System.currentTimeMillis();

					if (currentFrameStartTime - lastFpsLogTime > 1000) { // every
																			// second
						lastFpsLogTime = currentFrameStartTime;
						fps = 0;
					}

					// The helper's current offset is applied at most once per frame, before any
					// layer updates.
					if (mOffsetsChangedHelper.offsetsChanged()) {
						offsetsChangedWorker(
								mOffsetsChangedHelper.getCurrentOffsetX(),
								mOffsetsChangedHelper.getCurrentOffsetY(), -1,
								-1, -1, -1);
					}

					// Cleared to black each frame so nothing from earlier frames stays visible.
					c.drawColor(Color.BLACK);

					// render assets
					if (mResManager.bitmapsLoaded) {
						bg.update(mXOffset);
						leftTree.update(getCustomOffset(0.4f, 1.1f));
						rightTree.update(getCustomOffset(-0.5f, 1.0f));
						leftLeaves.update(getCustomOffset(0.0f, 1.25f));
						rightLeaves.update(getCustomOffset(-0.25f, 1.0f));
						rainGroup.update(mXOffset);
						monsters.update(getCustomOffset(-0.125f, 1.125f));
						windows.update(mXOffset);
						notificationBlood.update(mXOffset);
						mRecord.update(realXOffset,false);
						
						bg.draw(c, mXOffset);
						
						windows.draw(c, mXOffset);
			
						// A white overlay whose alpha comes from Bg's fade helper. Drawn here, it
						// washes out only the background and windows during the porch, window and
						// flash states.
						if (bg.isStateOrPrevState(Bg.MM_PORCH) || bg.isStateOrPrevState(Bg.MM_WINDOW) || bg.isStateOrPrevState(Bg.MM_GONE_WP_FLASH)) {
							c.drawARGB(bg.getFadeHelper().getAlphaInt(), 255, 255, 255);
						}

						rainGroup.drawLayer1(c, mXOffset);						

						leftLeaves.draw(c, mXOffset);
						rightLeaves.draw(c, mXOffset);

						monsters.draw(c, mXOffset);

						// In the knife states the overlay comes after the monsters, so they are
						// washed out as well.
						if (bg.isStateOrPrevState(Bg.MM_KNIFE) || bg.isStateOrPrevState(Bg.MM_GONE_K_FLASH)) {
							c.drawARGB(bg.getFadeHelper().getAlphaInt(), 255, 255, 255);
						}

						rainGroup.drawLayer2(c, mXOffset);
						

						leftTree.draw(c, mXOffset);
						rightTree.draw(c, mXOffset);
						
						rainGroup.drawLayer3(c, mXOffset);
						
						bg.drawCopyright(c, mXOffset);
						
						mRecord.draw(c, mXOffset);
						
						notificationBlood.draw(c, mXOffset);

					}
				}
			} finally {
				// Posts only a canvas that was locked; exceptions are printed so the rescheduling
				// below still runs.
				if (c != null) {
					try{					
						holder.unlockCanvasAndPost(c);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mDrawEverything);
			// The value 40 serves as a 40 ms delay between frames, not a rate; smoother mode posts
			// the next frame at once.
			if (mVisible) {
				if (USE_SMOOTHER_ANIMATIONS) {
					mHandler.post(mDrawEverything);
				} else {
					mHandler.postDelayed(mDrawEverything,
							DEFAULT_ANIMATION_FPS);
				}
			}

			// Counted even when the canvas could not be locked.
			fps++;
		}

		private final Runnable mDrawEverything = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Launching from a Service context needs FLAG_ACTIVITY_NEW_TASK.
		 */
		private final Runnable mShowUpsellPopupActivity = new Runnable() {
			public void run() {
				// Need to check if visible because the view may have been
				// switched
				// while this message was in the queue.
				if (mVisible && shouldShowUpsellPopupActivity()) {
					Intent i = new Intent(LiveWallpaperService.this,
							UpsellPopupActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		};

		private final Runnable mShowTutorialOverlayActivity = new Runnable() {
			public void run() {
				// Need to check if visible because the view may have been
				// switched
				// while this message was in the queue.
				if (mVisible && shouldShowTutorialOverlayActivity()) {
					Prefs.openTutorialActivity(LiveWallpaperService.this);
				}
			}
		};
	}

	/**
	 * Delays in milliseconds from becoming visible or a preference change: 4.5 s for upsell, 1.5 s
	 * for the tutorial.
	 */
	static final int UPSELL_POPUP_DELAY_MILLIS = 4500;
	static final int TUTORIAL_POPUP_DELAY_MILLIS = 1500;

}
