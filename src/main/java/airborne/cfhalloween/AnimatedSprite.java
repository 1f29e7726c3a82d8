/*
 * Base for time-driven sprites. It keeps a layered position made of parent, base and local
 * coordinates plus a horizontal scroll offset, a frame index that advances on wall-clock time, and
 * a per-frame draw delay taken from the service's shared frame start time. Subclasses supply
 * drawing and the animation callbacks. update must run once per frame before drawing, because it
 * refreshes the draw delay and offset, steps the frame index and hands the end-of-frames case to
 * onAnimationEnd. The edge tests, getLeftX/getTopY and isWithinBounds all read the same position
 * fields, so a subclass moves a sprite by setting baseLeft/baseTop and left/top.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public abstract class AnimatedSprite implements IAnimatedSprite {
	protected static final String LOGTAG = Prefs.createLogtag("AnimatedSprite");
	
	static final int MAX_ALPHA_INT = 255;
	static final int DEFAULT_ANIMATION_FPS = 40;
	static final float DEFAULT_ROTATION = 0f;
	static final float DEFAULT_SCALE = 1f;
	static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0 * ResourceManager.trueScale;
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;
	
	protected long drawDelta;
	protected long lastDrawnTime;
	protected int number;
	protected boolean visible;
	protected Context context;

	protected ResourceManager rm;
	protected Random gen;
	protected Matrix matrix;
	protected Paint paint = new Paint();

	protected int type;
	protected int width;
	protected int height;

	protected long savedTime = 0;
	protected float speed;

	protected float parentLeft = 0;
	protected float parentTop = 0;
	protected float baseLeft = 0;
	protected float baseTop = 0;
	protected float left = 0;
	protected float top = 0;
	protected double offset = 0;

	/**
	 * Multiplier for per-frame movement, set by setDrawDelay. It is 1 in fixed-step mode and
	 * elapsed time over DRAW_DELAY_SCALE_FACTOR in smooth mode. It is 0 on the first frame or
	 * after a gap longer than MAX_TIME_TO_DRAW.
	 */
	protected float drawDelay = 1;

	protected float scrollFactor = 1;
	protected int numFrames;
	protected int index = 0;
	/**
	 * update compares this with elapsed milliseconds, so it acts as the minimum gap in
	 * milliseconds between frame steps: the default of 40 steps at most once every 40 ms.
	 */
	protected int animationFps = DEFAULT_ANIMATION_FPS;

	protected boolean animated = true;

	protected float scale = DEFAULT_SCALE;
	protected float rotation = DEFAULT_ROTATION;
	
	protected int color = Color.WHITE;
	
	protected float withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
	
	protected boolean allowSlowRunning = true;
	
	public AnimatedSprite(Context context, ResourceManager rm, Random gen, int number) {
		matrix = new Matrix();
		this.context = context;
		this.rm = rm;
		this.gen = gen;
		visible = true;
		this.number = number;
	}

	public AnimatedSprite(Context context, ResourceManager rm, Random gen) {
		this(context, rm, gen, -1);
	}

	@Override
	public void update(float xOffset) {
		setDrawDelay();
		offset = xOffset;
		if (animated) {
			long timeNow = System.currentTimeMillis();
			// At most one frame is advanced per call, even when several intervals have passed, and
			// the interval then restarts from now.
			if (timeNow - savedTime >= animationFps) {
				index++;
				savedTime = timeNow;
			}

			// index is not clamped here. Once it reaches numFrames, onAnimationEnd must bring it
			// back into range before it is used as a frame index.
			if (index >= numFrames) {
				onAnimationEnd(null);
			} else {
				onAnimationNextFrame();
			}
		}
	}

	/**
	 * @return Whether this sprite is past the screen edge's X=0 plane
	 *         (Left).
	 */
	protected boolean isPastScreenEdgeLeft() {
		// Uses only the base and local position, not parentLeft or the scroll offset. The sprite
		// is past the left edge once its right side is left of 0; with width 50 that means x below
		// -50.
		return baseLeft + left < (0 - width);
	}

	/**
	 * @return Whether this sprite is past the screen edge's X=screenwidth
	 *         plane (Right).
	 */
	protected boolean isPastScreenEdgeRight() {
		// The right-hand test allows a full extra width beyond SCALED_BG_WIDTH. With width 50 and
		// a background width of 1000, the sprite counts as past only beyond x = 1050.
		return baseLeft + left > (ResourceManager.SCALED_BG_WIDTH + width);
	}

	/**
	 * @return Whether this sprite is past the screen edge's Y=0 plane (Top).
	 */
	protected boolean isPastScreenEdgeTop() {
		return baseTop + top < (0 - height);
	}

	/**
	 * @return Whether this sprite is past the screen edge's Y=screenheight
	 *         plane (Bottom).
	 */
	protected boolean isPastScreenEdgeBottom() {
		return baseTop + top > (ResourceManager.SCALED_BG_HEIGHT + height);
	}

	/**
	 * @return Whether this sprite is within some bounds of the screen.
	 *         Takes into consideration this sprite's width/height.
	 */
	protected boolean isVisibleOnscreen() {
		return !isPastScreenEdgeLeft() && !isPastScreenEdgeTop() && !isPastScreenEdgeRight() && !isPastScreenEdgeBottom();
	}

	protected float getLeftX() {
		return parentLeft + baseLeft + left + (float) offset;
	}

	protected float getTopY() {
		return parentTop + baseTop + top;
	}

	protected float getCenterX() {
		// width / 2 is integer division, so a width of 31 adds 15, not 15.5.
		return getLeftX() + width / 2;
	}

	protected float getCenterY() {
		return getTopY() + height / 2;
	}

	public int getType() {
		return type;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isWithinBounds(float x, float y) {
		// Every term is multiplied by scale, so x and y are compared in scaled coordinates. With
		// scale 2, a summed left of 100 and width 40, x must lie strictly between 200 - padding
		// and 280 + padding.
		return x > (parentLeft * scale + baseLeft * scale + left * scale + offset * scale - withinBoundsPadding)
				&& x < (parentLeft * scale + baseLeft * scale + left * scale + offset * scale + width * scale + withinBoundsPadding)
				&& y > (parentTop * scale + baseTop * scale + top * scale - withinBoundsPadding)
				&& y < (parentTop * scale + baseTop * scale + top * scale + height * scale + withinBoundsPadding);
	}

	public void setAnimationFps(int fps) {
		animationFps = fps;
	}

	public void setDrawDelay() {
		// Smooth timing applies only when smoother animations are on and the service is not
		// running slow, or when this sprite opts out of slow running. Every other case uses a
		// fixed step of 1.
		if (LiveWallpaperService.USE_SMOOTHER_ANIMATIONS && (!LiveWallpaperService.RUN_SLOW || !allowSlowRunning)) {
			drawDelta = LiveWallpaperService.currentFrameStartTime - lastDrawnTime;
			drawDelay = drawDelta / LiveWallpaperService.DRAW_DELAY_SCALE_FACTOR;
			
			// A first frame, with no earlier timestamp, or a gap longer than MAX_TIME_TO_DRAW
			// gives 0. Movement scaled by drawDelay is then skipped for that frame instead of
			// covering the whole gap.
			if (lastDrawnTime == 0 || drawDelta > LiveWallpaperService.MAX_TIME_TO_DRAW) {
				drawDelay = 0;
			}
		} else {
			drawDelay = 1;
		}
		// Recorded in both branches, so switching between modes never leaves an old timestamp for
		// the next delta.
		lastDrawnTime = LiveWallpaperService.currentFrameStartTime;
	}
	
	public void randomizeColor(int[] colors) {
		color = colors[Utils.getRandomIntEx(0, colors.length)];
	}
}
