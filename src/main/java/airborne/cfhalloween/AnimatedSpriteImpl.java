/*
 * Frame-sequence sprite that plays its bitmaps once, optionally through a custom index order, then
 * stays hidden for a random delay before playing again. update steps the frame through the base
 * class. At the last frame, onAnimationEnd resets to frame 0, stops animating and schedules the
 * next run from the shared frame start time. draw shows a frame only once that time has passed,
 * and restarts the animation at that moment.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.Animation;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class AnimatedSpriteImpl extends AnimatedSprite {
	public static final int DEFAULT_MIN_NEXT_ANIMATION_DELAY = 0;
	public static final int DEFAULT_MAX_NEXT_ANIMATION_DELAY = 1;

	public Bitmap[] bitmaps;
	public int[] animationIndexOrder = null;
	/**
	 * Float.MIN_VALUE marks these offsets as unset, and resetPosition then leaves left and top
	 * unchanged.
	 */
	public float xOffset = Float.MIN_VALUE;
	public float yOffset = Float.MIN_VALUE;
	
	private long nextAnimationTime;
	private int nextAnimationDelay;
	private int minNextAnimationDelay;
	private int maxNextAnimationDelay;
	
	public AnimatedSpriteImpl(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		animated = true;
		minNextAnimationDelay = DEFAULT_MIN_NEXT_ANIMATION_DELAY;
		maxNextAnimationDelay = DEFAULT_MAX_NEXT_ANIMATION_DELAY;
		randomize();
	}

	/**
	 * Width, height and frame count come from the frames, so the array needs at least one bitmap.
	 * setAnimationIndexOrder has to be called after this, because init resets numFrames to
	 * bitmaps.length.
	 */
	public void init(Bitmap [] bitmaps) {
		this.bitmaps = bitmaps;
		this.width = bitmaps[0].getWidth();
		this.height = bitmaps[0].getHeight();
		this.numFrames = bitmaps.length;
	}
	
	public void setAnimationIndexOrder(int[] animationIndexOrder) {
		this.animationIndexOrder = animationIndexOrder;
		// Each entry must be a valid index into bitmaps, since draw looks frames up through this
		// array.
		this.numFrames = animationIndexOrder.length;
	}
	
	private void randomize() {
		nextAnimationDelay = Utils.getRandomIntIn(minNextAnimationDelay, maxNextAnimationDelay);
		nextAnimationTime = LiveWallpaperService.currentFrameStartTime + nextAnimationDelay;
	}
	
	private boolean shouldShowAnimation() {
		boolean showAnimation = false;
		// This stays true until onAnimationEnd moves nextAnimationTime forward, so a whole run is
		// drawn once it is due.
		if (LiveWallpaperService.currentFrameStartTime > nextAnimationTime) {
			showAnimation = true;
		}
		if (showAnimation && !animated) {
			animated = true;
			index = 0;
		}
		return showAnimation;
	}
	
	@Override
	public void draw(Canvas canvas, float xOffset) {
		if (shouldShowAnimation()) {
			if (animationIndexOrder != null) {
				canvas.drawBitmap(bitmaps[animationIndexOrder[index]], getLeftX(), getTopY(), paint);
			} else {
				canvas.drawBitmap(bitmaps[index], getLeftX(), getTopY(), paint);
			}
		}
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
	}

	public void setOffsets(float xOffset, float yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void setNextAnimationDelay(int minNextAnimationDelay, int maxNextAnimationDelay) {
		this.minNextAnimationDelay = minNextAnimationDelay;
		this.maxNextAnimationDelay = maxNextAnimationDelay;
		randomize();
	}
	
	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;
		
		if (xOffset != Float.MIN_VALUE) {
			// The offsets are fractions of the scaled background; for example, xOffset 0.25 with a
			// width of 1000 puts left at 250.
			left = ResourceManager.SCALED_BG_WIDTH * xOffset;
			top = ResourceManager.SCALED_BG_HEIGHT * yOffset;
		}
	}

	@Override
	public void onPreferenceChanged(String key) {
		// Do nothing
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationNextFrame() {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0;
		animated = false;
		randomize();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
