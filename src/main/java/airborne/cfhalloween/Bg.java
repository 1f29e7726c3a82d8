/*
 * Background sprite that draws a base image plus a brighter copy whose alpha follows a looping
 * FadeHelper, giving repeated lightning flashes. Each flash's fade-in may switch the popup state
 * (the MM_* values), and its fully visible point notifies the registered listeners, so popups
 * change in step with the flashes. The lightning preferences set the wait between flashes, or stop
 * the looping and force the state to MM_GONE.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Bg extends Sprite implements IFadeHelperListener {
	public static final int MM_GONE = 0;
	public static final int MM_WINDOW = 1;
	public static final int MM_PORCH = 2;
	public static final int MM_BACK_OF_HOUSE = 3;
	public static final int MM_KNIFE = 4;
	public static final int MM_GONE_WP_FLASH = 5;
	public static final int MM_GONE_K_FLASH = 6;
	public static final int[] MM_STATES = { MM_GONE, MM_WINDOW, MM_PORCH, MM_BACK_OF_HOUSE, MM_KNIFE, MM_GONE_WP_FLASH, MM_GONE_K_FLASH };
	/**
	 * The weights line up with MM_STATES by position and sum to 100. MM_KNIFE carries 50 of them
	 * and MM_GONE only 2.
	 */
	public static final int[] MM_STATE_WEIGHTS = { 2, 30, 5, 5, 50, 4, 4 };
	
	private Paint mBrightPaint = new Paint();
	
	private boolean mmUnlocked = false;

	private float xOffsetCopyright;
	private float yOffsetCopyright;
	
	private FadeHelper fadeHelper = new FadeHelper();

	private List<IMmStateListener> mmStateListeners;

	/**
	 * The state the MM Popups are in. See the MM_* constants.
	 */
	private int mmPrevState;
	private int mmState;

	private int lightningFrequencyMillis;
	
	public Bg(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);

		fadeHelper.startFadeIn();
		fadeHelper.setCycleForever(true);
		fadeHelper.setFadeInDuration(100, 150);
		fadeHelper.setFadeOutDuration(150, 175);
		fadeHelper.setFullyVisibleDuration(0, 50);
		fadeHelper.addFadeListener(this);
		
		mmStateListeners = new ArrayList<IMmStateListener>();
		mmPrevState = MM_GONE;
		mmState = MM_GONE;
		
		// This runs after the listener list exists, because it can call callOnStateChange.
		resetLightningFrequency();
	}

	public void addMmStateListener(IMmStateListener mmStateListener) {
		if (mmStateListener != null) {
			mmStateListeners.add(mmStateListener);
		}
	}
	
	public void removeMmStateListener(IMmStateListener mmStateListener) {
		if (mmStateListener != null) {
			mmStateListeners.remove(mmStateListener);
		}
	}
	
	private void callOnStateChange() {
		for (IMmStateListener listener : mmStateListeners) {
			listener.onStateChange(mmState);
		}
	}
	
	@Override
	public void draw(Canvas canvas, float xOffset) {
		canvas.drawBitmap(rm.bgBitmaps[0], getLeftX(), getTopY(), paint);
		
		// update sets mBrightPaint's alpha, so update has to run before draw for the overlay to
		// match the current fade.
		if (fadeHelper.isVisible()) {
			canvas.drawBitmap(rm.bgBitmaps[1], getLeftX(), getTopY(), mBrightPaint);
		}
	}

	public void drawCopyright(Canvas canvas, float xOffset) {
		canvas.drawBitmap(rm.copyrightText, getLeftX() + xOffsetCopyright, getTopY() + yOffsetCopyright, paint);
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		
		fadeHelper.update();
		mBrightPaint.setAlpha(fadeHelper.getAlphaInt());
	}

	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;

		xOffsetCopyright = rm.bgBitmaps[0].getWidth() - rm.copyrightText.getWidth();
		yOffsetCopyright = ResourceManager.maxDimension - rm.copyrightText.getHeight();
	}

	@Override
	public void onPreferenceChanged(String key) {
		
		// Re-read on every preference change, whatever the key, including a null key.
		mmUnlocked = InAppUtils.isMmUnlocked();
		
		if (key != null && key.equals("lightning_frequency")) {
			resetLightningFrequency();
		}
	}
	
	private void resetLightningFrequency() {
		lightningFrequencyMillis = Prefs.getLightningFrequencyMillis();

		// With lightning off, the fades stop looping, and the state is forced to MM_GONE and
		// announced to listeners at once.
		if (!Prefs.isLightningEnabled()) {
			fadeHelper.setCycleForever(false);
			mmState = MM_GONE;
			mmPrevState = MM_GONE;
			
			callOnStateChange();
		} else {
			// The wait between flashes ranges from the preference value to 1.25 times it; for
			// example, 4000 ms gives 4000 to 5000 ms.
			fadeHelper.setInvisibleDuration(lightningFrequencyMillis, (int)(lightningFrequencyMillis * 1.25f));
			if (!fadeHelper.isVisible()) {
				fadeHelper.startFadeIn();
			}
			fadeHelper.setCycleForever(true);
		}
	}

	public FadeHelper getFadeHelper() {
		return fadeHelper;
	}
	
	public void randomizeMmState() {
		// A popup state other than MM_GONE can be picked only when lightning is enabled and the
		// unlock flag is set.
		if (Prefs.isLightningEnabled() && mmUnlocked) {
			mmState = MM_STATES[Utils.getWeightedRandomInt(MM_STATE_WEIGHTS)];
		} else {
			mmState = MM_GONE;
		}
	}
	
	@Override
	public void onFadeAction(int fadeActionType) {
		// A visible state is always followed by MM_GONE, so popups never chain. The new state is
		// held silently until FT_FULLY_VISIBLE notifies listeners. mmPrevState lets isStateOrPrevState
		// cover both ends of the change.
		if (fadeActionType == FadeHelper.FT_FADE_IN) {
			mmPrevState = mmState;
			if (isMmVisible(mmState)) {
				mmState = MM_GONE;
			} else {
				randomizeMmState();
			}
		} else if (fadeActionType == FadeHelper.FT_FULLY_VISIBLE) {
			callOnStateChange();
		}
	}
	
	public boolean isStateOrPrevState(int state) {
		return mmState == state || mmPrevState == state;
	}
	
	public int getMmState() {
		return mmState;
	}
	
	public static boolean isMmVisible(int state) {
		return state != MM_GONE;
	}
}
