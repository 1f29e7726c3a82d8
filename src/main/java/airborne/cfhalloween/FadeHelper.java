/*
 * Drives a repeating fade cycle of fade-in, fully visible, fade-out and invisible, and turns it
 * into an alpha value for drawing. Callers start a phase with startFadeIn or startFadeOut, then
 * call update once per frame and read getAlpha or getAlphaInt. All timing is measured against the
 * shared LiveWallpaperService.currentFrameStartTime, so update must run after that value is set
 * for the frame. Each phase change is reported to the registered listeners as one of the FT_
 * codes.
 */
package airborne.cfhalloween;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class FadeHelper
{
	private final static String LOGTAG = Prefs.createLogtag(FadeHelper.class.getSimpleName());

	/**
	 * Indexes into ALL_INTERPOLATORS; setInterpolatorIndex must receive one of these, or update
	 * throws when it indexes the array.
	 */
	public final static int II_LINEAR = 0;
	public final static int II_DECELERATE = 1;
	public final static int II_ACCELERATE = 2;

	/**
	 * Phase codes held in fadeType and passed to listeners; getFadeActionString maps them to the
	 * names below.
	 */
	public final static int FT_INVISIBLE = -1;
	public final static int FT_FADE_IN = 0;
	public final static int FT_FULLY_VISIBLE = 1;
	public final static int FT_FADE_OUT = 2;

	public Interpolator[] ALL_INTERPOLATORS = { new LinearInterpolator(), new DecelerateInterpolator(), new AccelerateInterpolator() };

	/**
	 * A stored fraction of 1.0 maps to 255 in the integer getters.
	 */
	private static final float MAX_ALPHA_INT = 0xFF;
	public static final float DF_MAX_ALPHA_FLOAT = 1.0f;

	public static final int DF_INTERPOLATOR_INDEX = 0;
	public static final boolean DF_CYCLE_FOREVER = false;
	public static final int DF_MIN_INVISIBLE_DURATION = 500;
	public static final int DF_MAX_INVISIBLE_DURATION = 1000;
	public static final int DF_MIN_FADE_IN_DURATION = 500;
	public static final int DF_MAX_FADE_IN_DURATION = 1000;
	public static final int DF_MIN_FULLY_VISIBLE_DURATION = 500;
	public static final int DF_MAX_FULLY_VISIBLE_DURATION = 1000;
	public static final int DF_MIN_FADE_OUT_DURATION = 500;
	public static final int DF_MAX_FADE_OUT_DURATION = 1000;

	public static final String FADE_IN_STRING = "FADE_IN";
	public static final String FADE_FULLY_VISIBLE_STRING = "FADE_FULLY_VISIBLE";
	public static final String FADE_OUT_STRING = "FADE_OUT";
	public static final String FADE_INVISIBLE_STRING = "FADE_INVISIBLE";

	private final static boolean SHOW_FADE_LOGS = false;

	/**
	 * Frame time at which the current phase began; getPercentDone measures elapsed time from it.
	 */
	private long fadeStartTime;
	/**
	 * These four durations are redrawn from their min/max bounds each time a fade starts, so
	 * changed bounds apply only from the next fade.
	 */
	private int invisibleDuration;
	private int fadeInDuration;
	private int fullyVisibleDuration;
	private int fadeOutDuration;
	private float percentDone = 0.0f;
	/**
	 * Unscaled 0..1 output of the interpolator; maxAlpha is applied only in the getters.
	 */
	private float alpha;
	private int fadeType;
	private float maxAlpha;
	private List<IFadeHelperListener> mFadeHelperListeners;

	private int interpolatorIndex;
	private boolean cycleForever;
	private int minInvisibleDuration;
	private int maxInvisibleDuration;
	private int minFadeInDuration;
	private int maxFadeInDuration;
	private int minFullyVisibleDuration;
	private int maxFullyVisibleDuration;
	private int minFadeOutDuration;
	private int maxFadeOutDuration;

	public FadeHelper()
	{
		mFadeHelperListeners = new ArrayList<IFadeHelperListener>();
		fadeType = FT_INVISIBLE;
		alpha = 0;
		maxAlpha = DF_MAX_ALPHA_FLOAT;

		interpolatorIndex = DF_INTERPOLATOR_INDEX;
		cycleForever = DF_CYCLE_FOREVER;
		minInvisibleDuration = DF_MIN_INVISIBLE_DURATION;
		maxInvisibleDuration = DF_MAX_INVISIBLE_DURATION;
		minFadeInDuration = DF_MIN_FADE_IN_DURATION;
		maxFadeInDuration = DF_MAX_FADE_IN_DURATION;
		minFullyVisibleDuration = DF_MIN_FULLY_VISIBLE_DURATION;
		maxFullyVisibleDuration = DF_MAX_FULLY_VISIBLE_DURATION;
		minFadeOutDuration = DF_MIN_FADE_OUT_DURATION;
		maxFadeOutDuration = DF_MAX_FADE_OUT_DURATION;
	}

	public void addFadeListener(IFadeHelperListener fadeHelperListener)
	{
		// Null is ignored, but duplicates are not: a listener added twice is notified twice and
		// needs two removals.
		if (fadeHelperListener != null)
		{
			mFadeHelperListeners.add(fadeHelperListener);
		}
	}

	public void removeFadeListener(IFadeHelperListener fadeHelperListener)
	{
		if (fadeHelperListener != null)
		{
			mFadeHelperListeners.remove(fadeHelperListener);
		}
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	private void callOnFadeAction(int action)
	{
		for (IFadeHelperListener listener : mFadeHelperListeners)
		{
			listener.onFadeAction(action);
		}
	}

	public void setCycleForever(boolean cycleForever)
	{
		this.cycleForever = cycleForever;
	}

	public void setMaxAlpha(float maxAlpha)
	{
		this.maxAlpha = maxAlpha;
	}

	/**
	 * Sets the lower bound to the given duration and the upper bound one above it.
	 * 
	 * @param duration
	 */
	public void setInvisibleDuration(int duration)
	{
		setInvisibleDuration(duration, duration + 1);
	}

	/**
	 * Sets the upper and lower bounds for both fade in and fade out durations.
	 * 
	 * @param duration
	 */
	public void setFadeDuration(int duration)
	{
		setFadeInDuration(duration, duration + 1);
		setFadeOutDuration(duration, duration + 1);
	}

	/**
	 * Sets the upper and lower bounds for both fade in and fade out durations.
	 * 
	 * @param min
	 * @param max
	 */
	public void setFadeDuration(int min, int max)
	{
		setFadeInDuration(min, max);
		setFadeOutDuration(min, max);
	}

	/**
	 * Sets the lower bound to the given duration and the upper bound one above it.
	 * 
	 * @param duration
	 */
	public void setFadeInDuration(int duration)
	{
		setFadeInDuration(duration, duration + 1);
	}

	/**
	 * Sets the lower bound to the given duration and the upper bound one above it.
	 * 
	 * @param duration
	 */
	public void setFullyVisibleDuration(int duration)
	{
		setFullyVisibleDuration(duration, duration + 1);
	}

	/**
	 * Sets the lower bound to the given duration and the upper bound one above it.
	 * 
	 * @param duration
	 */
	public void setFadeOutDuration(int duration)
	{
		setFadeOutDuration(duration, duration + 1);
	}

	public void setInvisibleDuration(int min, int max)
	{
		minInvisibleDuration = min;
		maxInvisibleDuration = max;
	}

	public void setFadeInDuration(int min, int max)
	{
		minFadeInDuration = min;
		maxFadeInDuration = max;
	}

	public void setFullyVisibleDuration(int min, int max)
	{
		minFullyVisibleDuration = min;
		maxFullyVisibleDuration = max;
	}

	public void setFadeOutDuration(int min, int max)
	{
		minFadeOutDuration = min;
		maxFadeOutDuration = max;
	}

	/**
	 * Called only from startFading, so the fully visible and invisible durations used later in the
	 * cycle come from the draw made when the preceding fade began.
	 */
	private void randomize()
	{
		invisibleDuration = Utils.getRandomIntEx(minInvisibleDuration, maxInvisibleDuration);
		fadeInDuration = Utils.getRandomIntEx(minFadeInDuration, maxFadeInDuration);
		fullyVisibleDuration = Utils.getRandomIntEx(minFullyVisibleDuration, maxFullyVisibleDuration);
		fadeOutDuration = Utils.getRandomIntEx(minFadeOutDuration, maxFadeOutDuration);
	}

	public void setInterpolatorIndex(int index)
	{
		interpolatorIndex = index;
	}

	public boolean isVisible()
	{
		return (fadeType != FT_INVISIBLE);
	}

	public boolean isFullyVisible()
	{
		return (fadeType == FT_FULLY_VISIBLE);
	}

	public boolean isFadingIn()
	{
		return (fadeType == FT_FADE_IN);
	}

	public boolean isFadingOut()
	{
		return (fadeType == FT_FADE_OUT);
	}

	private void startFading()
	{
		// Restarting mid-fade resets the clock, so the new phase begins from zero elapsed time.
		fadeStartTime = LiveWallpaperService.currentFrameStartTime;
		randomize();
	}

	public void startFadeIn()
	{
		startFadeIn(true);
	}

	/**
	 * Passing false lets update set the phase and redraw durations before it notifies listeners
	 * itself, so each transition is reported exactly once.
	 */
	public void startFadeIn(boolean callOnFadeAction)
	{
		fadeType = FT_FADE_IN;
		if (callOnFadeAction)
		{
			callOnFadeAction(fadeType);
		}

		startFading();
	}

	public void startFadeOut()
	{
		startFadeOut(true);
	}

	public void startFadeOut(boolean callOnFadeAction)
	{
		fadeType = FT_FADE_OUT;
		if (callOnFadeAction)
		{
			callOnFadeAction(fadeType);
		}

		startFading();
	}

	/**
	 * Returns elapsed/duration, clamped to 1.0 once the duration has passed: with a duration of
	 * 800, 200 elapsed gives 0.25 and 900 elapsed gives 1.0.
	 */
	public float getPercentDone(int fadeDuration)
	{
		return LiveWallpaperService.currentFrameStartTime - fadeStartTime <= fadeDuration ? (float)(LiveWallpaperService.currentFrameStartTime - fadeStartTime)
				/ fadeDuration : 1.0f;
	}

	/**
	 * Advances at most one phase per call; when a phase ends, the new phase's timing starts from
	 * this frame.
	 */
	public void update()
	{
		if (fadeType == FT_FADE_IN)
		{
			percentDone = getPercentDone(fadeInDuration);

			alpha = ALL_INTERPOLATORS[interpolatorIndex].getInterpolation(percentDone);

			if (percentDone >= 1.0f)
			{
				fadeType = FT_FULLY_VISIBLE;
				// Restarting the clock here makes the fully visible period count from the end of
				// the fade-in.
				fadeStartTime = LiveWallpaperService.currentFrameStartTime;
				percentDone = 0.0f;

				callOnFadeAction(fadeType);
			}
		}
		else if (fadeType == FT_FULLY_VISIBLE)
		{
			percentDone = getPercentDone(fullyVisibleDuration);

			alpha = 1.0f;

			if (percentDone >= 1.0f)
			{
				percentDone = 0.0f;

				// startFadeOut already restarts the clock and redraws durations; fadeType is
				// FT_FADE_OUT by the time listeners are told.
				startFadeOut(false);

				callOnFadeAction(fadeType);
			}
		}
		else if (fadeType == FT_FADE_OUT)
		{
			percentDone = getPercentDone(fadeOutDuration);

			// The progress is reversed, so alpha runs from 1 down to 0 along the same interpolator
			// curve used for fading in.
			alpha = ALL_INTERPOLATORS[interpolatorIndex].getInterpolation(1.0f - (percentDone));

			if (percentDone >= 1.0f)
			{
				// Forced to 0 so the invisible phase starts fully transparent.
				alpha = 0;
				percentDone = 0.0f;
				fadeStartTime = LiveWallpaperService.currentFrameStartTime;
				fadeType = FT_INVISIBLE;

				callOnFadeAction(fadeType);
			}
		}
		else if (fadeType == FT_INVISIBLE && cycleForever)
		{
			percentDone = getPercentDone(invisibleDuration);

			alpha = 0;

			if (percentDone >= 1.0f)
			{
				alpha = 0;
				percentDone = 0.0f;

				startFadeIn(false);

				callOnFadeAction(fadeType);
			}
		}
	}

	public float getAlpha()
	{
		// Example: alpha 0.5 with maxAlpha 0.8 gives 0.4.
		return alpha * maxAlpha;
	}

	public float getReverseAlpha()
	{
		// Same example: (1 - 0.5) * 0.8 gives 0.4; when fully visible this returns 0.
		return (1.0f - alpha) * maxAlpha;
	}

	public int getAlphaInt()
	{
		// The cast truncates: 0.4 * 255 = 102.0 gives 102, and maxAlpha 1.0 when fully visible
		// gives 255.
		return (int)(getAlpha() * MAX_ALPHA_INT);
	}

	public int getReverseAlphaInt()
	{
		return (int)(getReverseAlpha() * MAX_ALPHA_INT);
	}

	public int getFadeType()
	{
		return fadeType;
	}

	public static String getFadeActionString(int action)
	{
		// Returned for any code that is not one of the four FT_ constants.
		String actionString = "NO FADE STATE";

		switch (action)
		{
			case FT_FADE_IN:
				actionString = FADE_IN_STRING;
				break;
			case FT_FULLY_VISIBLE:
				actionString = FADE_FULLY_VISIBLE_STRING;
				break;
			case FT_FADE_OUT:
				actionString = FADE_OUT_STRING;
				break;
			case FT_INVISIBLE:
				actionString = FADE_INVISIBLE_STRING;
				break;
		}

		return actionString;
	}
}
