/*
 * Tracks the horizontal wallpaper offset by animating a current value from a base toward a target.
 * Targets arrive either from the launcher through onOffsetsChanged or from touch drags, which turn
 * pixel movement into a clamped offset change. Each frame, offsetsChanged() advances the
 * AnimationHelper, sets current to base plus progress times the gap from base to target, and picks
 * the edge or normal interpolator. It also updates the swipe direction. Until the first
 * offsetsChanged() call sets ranOnce, new targets are applied at once with no animation. In
 * preview mode the target is pinned at 0.5.
 */
package airborne.cfhalloween;

import android.view.MotionEvent;

public class OffsetsChangedHelper {

    private static final String LOGTAG = Prefs.createLogtag("OffsetsChangedHelper");

    public static final int DIR_IDLE = 0;
    public static final int DIR_LEFT = 1;
    public static final int DIR_RIGHT = 2;

    public static final boolean PARALLAX_USING_ON_OFFSETS_CHANGED = true;

    //defaults
    private static final float DEFAULT_EDGE_THRESHOLD = 0.75f;
    private static final float DEFAULT_OFFSETS = 0.5f;
    private static final float DEFAULT_TOUCH_TO_OFFSET_MOVEMENT_FACTOR = 0.625f;
    /**
     * Caps how far a single touch event can move the offset, in either direction.
     */
    private static final float MAX_OFFSET_FACTOR = 0.14285713f;


    private static final int MAX_OFFSET_SCREEN_EMULATION = 7;
    /**
     * Current is the drawn value, target is where the animation ends, and base is where the
     * current animation started.
     */
    private float mCurrentOffsetX = DEFAULT_OFFSETS;
    private float mCurrentOffsetY = DEFAULT_OFFSETS;
    private float mTargetOffsetX = DEFAULT_OFFSETS;
    private float mTargetOffsetY = DEFAULT_OFFSETS;
    private float mBaseOffsetX = DEFAULT_OFFSETS;

    private AnimationHelper mAnimationHelper;
    private boolean isPreview;
    private boolean ranOnce;
    private int direction;

    //simulated values/touch interaction
    private float savedXStep;
    private float downX;

    //animation helper instance values
    private static final float AHI_TENSION = 4.0f;
    private static final float AHI_FACTOR = 1.5f;
    private static final int AHI_DURATION = 2000;
    private static final int AHI_CYCLES = 1;

    public OffsetsChangedHelper(boolean preview) {
        isPreview = preview;
        ranOnce = false;
        direction = DIR_IDLE;
        mAnimationHelper = new AnimationHelper(AHI_FACTOR, AHI_TENSION, AHI_CYCLES);
        mAnimationHelper.setDuration(AHI_DURATION);
        mAnimationHelper.setCycleForever(false);
        mAnimationHelper.setInterpolator(AnimationHelper.I_DECELERATE);
        onPreferenceChanged(null);
    }


    public void onTouchChangeOffsets(MotionEvent e) {
        onTouchChangeOffsetsWorker(e);
    }

    private void onTouchChangeOffsetsWorker(MotionEvent e) {

        // Rebasing on every touch event makes any restarted animation start from the position now
        // on screen.
        mBaseOffsetX = mCurrentOffsetX;

        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                break;

            default:
                float touchX = e.getX();
                // Dragging the finger left gives a positive delta, which moves the offset right.
                // For a background width of 1600 the divisor is 1000, so a 50 px drag adds 0.05
                // and a 200 px drag is clamped to 0.14285713.
                float deltaXPixels = downX - touchX;
                // downX is updated on each move, so each event uses only the movement since the
                // previous event.
                downX = touchX;
                float deltaXOffset = deltaXPixels / (ResourceManager.SCALED_BG_WIDTH * DEFAULT_TOUCH_TO_OFFSET_MOVEMENT_FACTOR);

                if (deltaXOffset > MAX_OFFSET_FACTOR) {
                    deltaXOffset = MAX_OFFSET_FACTOR;
                } else if (deltaXOffset < -MAX_OFFSET_FACTOR) {
                    deltaXOffset = -MAX_OFFSET_FACTOR;
                }

                float newXOffset = getCurrentOffsetX() + deltaXOffset;

                if (newXOffset < 0.0f) {
                    newXOffset = 0.0f;
                } else if (newXOffset > 1.0f) {
                    newXOffset = 1.0f;
                }
                // Passing an xStep of 0 makes hasReliableHomescreenScreenCount() false until the
                // launcher reports a real step again.
                onOffsetsChanged(newXOffset, 0.0f, 0.0f, 0.0f, 0, 0);
                break;
        }

    }


    public void onOffsetsChanged(float fxOffset, float fyOffset, float xStep,
                                 float yStep, int xPixelOffset, int yPixelOffset) {

        savedXStep = xStep;
        if (isPreview) {
            mTargetOffsetX = DEFAULT_OFFSETS;
            mTargetOffsetY = DEFAULT_OFFSETS;
        } else {
            mTargetOffsetX = fxOffset;
            mTargetOffsetY = fyOffset;
            // Before the first frame, the current and base offsets jump straight to the target, so
            // the wallpaper does not slide in from 0.5.
            if (!ranOnce) {
                mCurrentOffsetX = mTargetOffsetX;
                mBaseOffsetX = mCurrentOffsetX;
            }
        }

        // The helper is restarted only after the first frame has run.
        if (ranOnce) {
            mAnimationHelper.start(false);
        }
    }

    public boolean hasReliableHomescreenScreenCount() {
        return savedXStep > 0.0f;
    }

    // -1 if invalid
    public int getPossibleHomescreenScreenCount() {
        // For example, an xStep of 0.25 gives 1/0.25 = 4.
        return !hasReliableHomescreenScreenCount() ? -1 : (int) (1.0f / savedXStep);
    }


    public float getFirstHomescreenScreenThreshold() {
        // For example, an xStep of 0.25 gives a first threshold of 0.1875 and a last threshold of
        // 0.8125.
        return !hasReliableHomescreenScreenCount() ? -1 : savedXStep * DEFAULT_EDGE_THRESHOLD;
    }

    // -1 if invalid
    public float getLastHomescreenScreenThreshold() {
        return !hasReliableHomescreenScreenCount() ? -1 : 1.0f - (savedXStep * DEFAULT_EDGE_THRESHOLD);
    }

    /**
     * True while moving left with the target within three quarters of a step of the left end; this
     * selects the edge interpolator type.
     */
    public boolean swipingToLeftEdge() {
        return mTargetOffsetX < getFirstHomescreenScreenThreshold() && direction == DIR_LEFT;
    }

    public boolean swipingToRightEdge() {
        return hasReliableHomescreenScreenCount() && mTargetOffsetX > getLastHomescreenScreenThreshold() && direction == DIR_RIGHT;
    }

    private void setDirection() {
        // Direction compares the target with the base of the current animation, not with the
        // current value.
        if (mTargetOffsetX > mBaseOffsetX) {
            direction = DIR_RIGHT;
        } else if (mTargetOffsetX < mBaseOffsetX) {
            direction = DIR_LEFT;
        } else if (mTargetOffsetX == mBaseOffsetX) {
            direction = DIR_IDLE;
        }
    }

    public void forceAnimationStart() {
        mAnimationHelper.start(true);
        mBaseOffsetX = mCurrentOffsetX;
    }

    public boolean offsetsChanged() {
        boolean running;
        // The first call only marks the helper as started and returns true so a frame is drawn; it
        // does not advance the animation.
        if (!ranOnce) {
            ranOnce = true;
            running = true;
        } else {

            // The interpolator type is set before update() so that this frame already uses it.
            if (swipingToLeftEdge() || swipingToRightEdge()) {
                mAnimationHelper.setInterpolatorType(AnimationHelper.ITYPE_EDGE);
            } else {
                mAnimationHelper.setInterpolatorType(AnimationHelper.ITYPE_NORMAL);
            }
            mAnimationHelper.update();
            if (mAnimationHelper.isRunning()) {
                // For example, base 0.25, target 0.5 and a helper value of 0.6 give 0.25 + 0.6 *
                // 0.25 = 0.4.
                mCurrentOffsetX = mBaseOffsetX + (mAnimationHelper.getValue() * getBaseDeltaX());
                running = true;
            } else {
                // The frame that ends the animation still draws the target once, as does a new
                // target that arrived on that frame.
                running = mCurrentOffsetX != mTargetOffsetX;
                mCurrentOffsetX = mTargetOffsetX; // no longer animating, so get out
                mBaseOffsetX = mCurrentOffsetX;
            }

            setDirection();
        }
        // A true result means the offset may have moved and the caller should redraw.
        return running;
    }

    public float getPercentDone() {
        return mAnimationHelper.getValue();
    }


    public int getDirection() {
        return direction;
    }

    public float getBaseDeltaX() {
        // Total distance of the current animation, while getDeltaX() gives the distance still left
        // from the current value.
        return mTargetOffsetX - mBaseOffsetX;
    }

    public float getDeltaX() {
        return mTargetOffsetX - mCurrentOffsetX;
    }


    public float getCurrentOffsetX() {
        return mCurrentOffsetX;
    }


    public float getCurrentOffsetY() {
        return mCurrentOffsetY;
    }


    public void onPreferenceChanged(String key) {
        // The argument is ignored, and the edge interpolator is always I_DECELERATE.
        mAnimationHelper.setEdgeInterpolator(AnimationHelper.I_DECELERATE);
    }


}
