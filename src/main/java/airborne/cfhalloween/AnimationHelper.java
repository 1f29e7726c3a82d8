/*
 * Produces a 0-to-1 interpolated value over a time window measured from the shared frame start
 * time. start fixes the start time and picks a duration, and optionally random interpolators. Each
 * update turns elapsed time into a fraction and runs it through the interpolator chosen by
 * setInterpolatorType; at completion it resets and, if cycling, starts a new run. The value is
 * only as fresh as the last update call. setInterpolator and setEdgeInterpolator take effect only
 * after setInterpolatorType copies the chosen index into the current one.
 */
package airborne.cfhalloween;

import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.syvavo.livewallpaper.tools.Utils;

public class AnimationHelper {
	public static final float DEFAULT_INTERPOLATOR_FACTOR = 1f;
	public static final float DEFAULT_INTERPOLATOR_TENSION = 1f;
	private static final String LOGTAG = Prefs.createLogtag("AnimationHelper");

	public static final int ITYPE_NORMAL = 0;
	public static final int ITYPE_EDGE = 1;
	private static final boolean SHOW_ANIMATION_LOGS = false;

	public static final int I_DECELERATE = 1;
	public static final int I_ACCELERATE = 2;
	public static final int I_ACCELERATE_DECELERATE = 3;
	public static final int I_ANTICIPATE = 4;
	public static final int I_ANTICIPATE_OVERSHOOT = 6;
	public static final int I_OVERSHOOT = 5;
	public static final int I_BOUNCE = 7;
	public static final int I_CYCLE = 8;
	public static final int I_LINEAR = 0;
	
	public static final boolean DEFAULT_CYCLE_FOREVER = false;
	public static final boolean DEFAULT_RANDOMIZE_INTERPOLATORS = false;
	public static final int DEFAULT_INTERPOLATOR_CYCLES = 1;
	public static final int DEFAULT_INTERPOLATOR_INDEX = I_LINEAR;
	public static final int DEFAULT_MIN_DURATION = 500;
	public static final int DEFAULT_MAX_DURATION = 1000;

	private int currentInterpolatorType;
	
	/**
	 * The keys are the I_* constants 0 to 8 with none missing, so the map's size also bounds the
	 * key range used when interpolators are randomized.
	 */
	public SparseArray<Interpolator> ALL_INTERPOLATORS = null;
	private long startTime;
	private float percentDone = 0;
	private float value;
	private boolean running;

	private float interpolatorFactor;
	private float interpolatorTension;

	private int minDuration = DEFAULT_MIN_DURATION;
	private int maxDuration = DEFAULT_MAX_DURATION;
	private int duration;
	
	private int interpolatorCycles;
	private int normalInterpolatorIndex;
	private int edgeInterpolatorIndex;
	private int currentInterpolatorIndex;
	
	private boolean cycleForever = DEFAULT_CYCLE_FOREVER;
	private boolean randomizeInterpolators = DEFAULT_RANDOMIZE_INTERPOLATORS;

	public void setCycleForever(boolean cycleForever) {
		this.cycleForever = cycleForever;
	}

	public void setRandomizeInterpolators(boolean randomizeInterpolators) {
		this.randomizeInterpolators = randomizeInterpolators;
	}
	
	/**
	 * createInterpolators reads factor, tension and cycles, so they are stored before it runs.
	 * reset then leaves the helper stopped with value 0.
	 */
	public AnimationHelper(float factor, float tension, int cycles) {
		interpolatorFactor = factor;
		interpolatorTension = tension;
		interpolatorCycles = cycles;
		currentInterpolatorType = ITYPE_NORMAL;

		createInterpolators();
		reset();
	}

	public AnimationHelper() {
		this(DEFAULT_INTERPOLATOR_FACTOR, DEFAULT_INTERPOLATOR_TENSION, DEFAULT_INTERPOLATOR_CYCLES);
	}
	
	private void createInterpolators() {
		ALL_INTERPOLATORS = new SparseArray<Interpolator>();
	    ALL_INTERPOLATORS.put(I_ACCELERATE, new AccelerateInterpolator(interpolatorFactor));
	    ALL_INTERPOLATORS.put(I_ACCELERATE_DECELERATE, new AccelerateDecelerateInterpolator());
	    ALL_INTERPOLATORS.put(I_ANTICIPATE, new AnticipateInterpolator(interpolatorTension));
	    ALL_INTERPOLATORS.put(I_ANTICIPATE_OVERSHOOT, new AnticipateOvershootInterpolator(interpolatorTension));
	    ALL_INTERPOLATORS.put(I_BOUNCE, new BounceInterpolator());
	    ALL_INTERPOLATORS.put(I_DECELERATE, new DecelerateInterpolator(interpolatorFactor));
	    ALL_INTERPOLATORS.put(I_LINEAR, new LinearInterpolator());
	    ALL_INTERPOLATORS.put(I_OVERSHOOT, new OvershootInterpolator(interpolatorTension));
	    ALL_INTERPOLATORS.put(I_CYCLE, new CycleInterpolator(interpolatorCycles)); 
	}

	public void setDuration(int duration) {
		setDuration(duration, duration);
	}
	
	public void setDuration(int minDuration, int maxDuration) {
		this.minDuration = minDuration;
		this.maxDuration = maxDuration;
	}
	
	public void setInterpolator(int normalInterpolator) {
		this.normalInterpolatorIndex = normalInterpolator;
	}
	
	public void setEdgeInterpolator(int edgeInterpolator) {
		this.edgeInterpolatorIndex = edgeInterpolator;
	}
	
	private void randomize() {
		
		if(minDuration == maxDuration) { 
			duration = minDuration;
		} else {
			// Chosen once per start, so a run keeps the same duration until it finishes or is
			// restarted.
			duration = Utils.getRandomIntEx(minDuration, maxDuration);
		}
		
		// The new indices go only into the normal and edge slots. The interpolator in use changes
		// when setInterpolatorType is next called.
		if (randomizeInterpolators) {
			normalInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
			edgeInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		start(false);
	}
	
	/**
	 * A running animation keeps its duration and interpolators. forceRestart only moves its start
	 * time to the current frame, so its fraction begins again from 0.
	 */
	public void start(boolean forceRestart) {
		if (!running) {
			running = true;
			startTime = LiveWallpaperService.currentFrameStartTime;
			randomize();
		}
		if (forceRestart) {
			startTime = LiveWallpaperService.currentFrameStartTime;
		}
	}
	
	public float getPercentDone(int duration) {
		// Elapsed time over duration, capped at 1. With duration 500, 250 ms elapsed gives 0.5 and
		// 600 ms gives 1. A zero duration at zero elapsed time divides 0 by 0 and gives NaN.
		if (LiveWallpaperService.currentFrameStartTime - startTime <= duration) {
			return (float) ((LiveWallpaperService.currentFrameStartTime - startTime)) / duration;
		} else {
			return 1;
		}		
	}
	
	public void setInterpolatorType(int interpolatorType) {
		this.currentInterpolatorType = interpolatorType;
		
		// Any unknown type falls back to the normal interpolator.
		switch (currentInterpolatorType) {
		case ITYPE_EDGE:
			currentInterpolatorIndex = edgeInterpolatorIndex;
			break;

		case ITYPE_NORMAL:
		default:
			currentInterpolatorIndex = normalInterpolatorIndex;
			break;
		}		
	}
	
	public void update() {
		if (isRunning()) {
			percentDone = getPercentDone(duration);
			value = ALL_INTERPOLATORS.get(currentInterpolatorIndex).getInterpolation(percentDone); 
			
			// reset clears the value computed for the final fraction in the same call, so getValue
			// returns 0 after a finishing update. With cycleForever, a new run with a freshly
			// picked duration begins at the current frame.
			if (percentDone >= 1f) {
				reset();
				
				if (cycleForever) {
					start();
				}
			}
		}
	}

	private void reset() {
		running = false;
		value = 0;
		percentDone = 0;		
		startTime = LiveWallpaperService.currentFrameStartTime;
	}

	public float getValue() {
		return value;
	}
	
	/**
	 * Runs the same curve backwards; for example, 0.3 becomes 0.7.
	 */
	public float getReverseValue() {
		return (1f - value);
	}
}
