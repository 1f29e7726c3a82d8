/*
 * Draws one blood image (a spray, a splat or a trail) that fades in when shown, stays up for a
 * very long time, and fades out when hidden or touched. init(type) must run before show, update or
 * draw, because the bitmap is only chosen there. show() places the sprite and starts the fade-in:
 * a spray fades in at once, and the other types fade in about a second later when update sees that
 * the delay has passed. Each frame, update sets the paint alpha and the matrix from the FadeHelper
 * state, and draw only paints with them. Preference changes set whether the sprite is visible and
 * how long its fade-in takes.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class BloodSprite extends Sprite {
	/**
	 * Drives all alpha and timing. The fade-out is fixed at 1000 ms, and the fade-in duration is
	 * set again on each preference change.
	 */
	private FadeHelper fadeHelper;
	
	private Bitmap bitmap;
	
	private int type;
	public static final int TYPE_SPRAY = 1;
	public static final int TYPE_SPLAT = 2;
	public static final int TYPE_TRAIL = 3;
	
	private int speedType;
	
	private static final int FADE_IN_SPEED_FAST = 1500;
	private static final int FADE_IN_SPEED_MEDIUM = 3000;
	private static final int FADE_IN_SPEED_SLOW = 7500;
	
	/**
	 * 3 * 24 * 3600 * 1000 = 259200000 ms. As the fully visible time, it keeps the sprite up until
	 * hide() starts the fade-out.
	 */
	private static final int VERY_VERY_LONG_TIME = 259200000;	//3 days
	
	private int baseFadeInSpeedMillis;
	
	/**
	 * Pending delayed fade-in. show() sets it for splat and trail, and update() uses it once and
	 * then clears it.
	 */
	private long nextFadeHelperInTime = 0;
	private boolean shouldFadeIn = false;
	
	/**
	 * Used only by trails to pick a horizontal slot.
	 */
	private int number;
	
	public BloodSprite(Context context, ResourceManager rm, Random gen, int number) {
		super(context, rm, gen);
		this.number = number;
		fadeHelper = new FadeHelper();
		fadeHelper.setInterpolatorIndex(FadeHelper.II_DECELERATE);
		fadeHelper.setCycleForever(false);
		fadeHelper.setFadeOutDuration(1000);
		fadeHelper.setFullyVisibleDuration(VERY_VERY_LONG_TIME);	//basically never fade out by itself
		
		// Loads visibility and speed and sets the fade-in duration. The pref name argument is not
		// read.
		onPreferenceChanged(null);
	}
	
	public FadeHelper getFadeHelper() {
		return fadeHelper;
	}
	
	public void init(int type) {
		this.type = type;
		resetTypeBitmap();
	}
	
	public void resetTypeBitmap() {
		// An unknown type matches no case, so the previous bitmap is kept.
		switch (type) {
		case TYPE_SPRAY:
			bitmap = rm.bloodSprayBitmap;
			break;

		case TYPE_SPLAT:
			bitmap = rm.bloodSplatBitmap;
			break;
			
		case TYPE_TRAIL:
			int index = Utils.getRandomIntEx(0, rm.bloodTrailBitmaps.length);
			bitmap = rm.bloodTrailBitmaps[index];
			break;
		}
	}
	
	private void resetPosition() {
		switch (type) {
		case TYPE_SPRAY:
			left = Utils.getRandomFloat(-ResourceManager.minDimension*0.5f, ResourceManager.minDimension*0.5f);
			top = Utils.getRandomFloat(0f, ResourceManager.maxDimension - bitmap.getHeight());
			rotation = Utils.getRandomFloat(0, 360);
			scale = Utils.getRandomFloat(0.75f, 1.25f);
			break;
			
		case TYPE_SPLAT:
			left = -ResourceManager.minDimension*0.5f;
			top = 0f;
			rotation = 0f;
			scale = 1f;
			break;
			
		case TYPE_TRAIL:
			// Example: number 9 gives index 3 and percent 0, so left is 0 with no jitter. Number 6
			// gives -0.5, so left is -0.5 * minDimension plus a jitter of up to a tenth of that
			// offset.
			int index = number-6;	//6 is first
			float percentForIndex = (float)index/6f - 0.5f;
			float percentOfScreen = ResourceManager.minDimension*percentForIndex + Utils.getRandomFloat(0f, ResourceManager.minDimension*percentForIndex*0.1f);
			left = percentOfScreen;
			top = Utils.getRandomFloat(-ResourceManager.minDimension*0.35f, 0);
			rotation = 0f;
			scale = 1f;
			break;
		}
	}
	
	private void reset() {
		resetSpeed();
		
		fadeHelper.setFadeInDuration(baseFadeInSpeedMillis);
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		// Paints with the matrix and paint left by the last update().
		if (!visible || !fadeHelper.isVisible()) {
			return;
		}
		c.drawBitmap(bitmap, matrix, paint);
	}

	public boolean isSpray() {
		return type == TYPE_SPRAY;
	}
	
	public boolean isSplat() {
		return type == TYPE_SPLAT;
	}
	
	public boolean isTrail() {
		return type == TYPE_TRAIL;
	}
	
	@Override
	public void update(float xOffset) {
		if (!visible) {
			return;
		}
		
		// Fires the delayed fade-in once the wall clock passes the time set in show().
		if (shouldFadeIn && System.currentTimeMillis() > nextFadeHelperInTime) {
			fadeHelper.startFadeIn();
			shouldFadeIn = false;
			nextFadeHelperInTime = 0;
		}

		if (!fadeHelper.isVisible()) {
			return;
		}
		
		fadeHelper.update();
		
		// Non-spray images are raised by bitmap height times this factor. It is forced to 0 while
		// fading out, so they fade in place.
		float heightFactor = fadeHelper.getReverseAlpha();

		if (fadeHelper.isFadingIn()) {
			if (isSplat()) {
				// Splat is already opaque at 1/30 of the fade. For example, an alpha of 0.02 gives
				// 0.6, which is 60% of MAX_ALPHA_INT.
				float alphaValue = fadeHelper.getAlpha() * 30f;
				if (alphaValue > 1) {
					alphaValue = 1;
				}
				paint.setAlpha((int) (alphaValue * MAX_ALPHA_INT));
			} else {
				// A fade-out cut short by a new show leaves the paint faint; spray and trail fade
				// in opaque, as on their first show.
				paint.setAlpha(MAX_ALPHA_INT);
			}
		} else if (fadeHelper.isFadingOut()) {
			paint.setAlpha(fadeHelper.getAlphaInt());
			heightFactor = 0;
		} else {
			paint.setAlpha(MAX_ALPHA_INT);
		}
		
		// Spray is only translated, then scaled and rotated about its centre. The post operations
		// apply after the translation.
		if (isSpray()) {
			matrix.setTranslate(getLeftX(), getTopY());
		} else {
			matrix.setTranslate(getLeftX(), getTopY() - bitmap.getHeight() * heightFactor);
		}
		
		if (isSplat()) {
			float alphaToUse;
			if (fadeHelper.isFadingOut()) {
				alphaToUse = 1f;
			} else {
				alphaToUse = fadeHelper.getAlpha();
			}
			// Alpha 0.5 gives 0.75 across and 1.5 down. While fading out, the scale is held at 1
			// and 2.
			float scaleValue = 0.5f + 0.5f * alphaToUse;
			matrix.postScale(scaleValue, scaleValue*2f, getLeftX() + bitmap.getWidth()*0.5f, getTopY() + bitmap.getHeight()*0.5f);
		} else if (isSpray()) {
			matrix.postScale(scale, scale, getCenterX(), getCenterY());
		}

		if (isSpray()) {
			matrix.postRotate(rotation, getCenterX(), getCenterY());
		}
	}
	
	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		this.baseLeft = baseLeft;
		// baseTop is ignored. The parent is anchored at the horizontal middle of the screen and at
		// the top.
		parentLeft = ResourceManager.screenWidth / 2f;
		parentTop = 0;
	}
	
	@Override
	public void onPreferenceChanged(String prefName) {
		speedType = Prefs.getNotificationBloodSpeedType();
		// Both blood preferences must be on.
		visible = Prefs.getNotificationBloodEnabled() && Prefs.getNotificationBloodSpeedEnabled();
		
		reset();
	}
	
	private void resetSpeed() {
		// Off, or any unlisted value, matches no case, so the previous duration is kept (0 before
		// the first set).
		switch (speedType) {
		case Prefs.NOTIF_BLOOD_SPEED_TYPE_SLOW:
			baseFadeInSpeedMillis = FADE_IN_SPEED_SLOW;
			break;

		case Prefs.NOTIF_BLOOD_SPEED_TYPE_MEDIUM:
			baseFadeInSpeedMillis = FADE_IN_SPEED_MEDIUM;
			break;

		case Prefs.NOTIF_BLOOD_SPEED_TYPE_FAST:
			baseFadeInSpeedMillis = FADE_IN_SPEED_FAST;
			break;
		}
		

		// Off keeps the fade-in time without jitter. Otherwise up to 50% is added, so medium gives
		// 3000 to 4500 ms.
		if (speedType != Prefs.NOTIF_BLOOD_SPEED_TYPE_OFF) {
			baseFadeInSpeedMillis += Utils.getRandomIntIn(0, (int)(baseFadeInSpeedMillis*0.5f));
		}
	}

	public void show() {
		resetPosition();
		if (isSpray()) {
			fadeHelper.startFadeIn();
		} else {
			//make subsequent parts slightly delayed compared to the spray
			nextFadeHelperInTime = System.currentTimeMillis() + 1000;
			shouldFadeIn = true;
		}
	}
	
	public boolean handleTouch() {
		// Only a fully faded-in sprite hides on touch. The true result tells the caller that the
		// touch was used.
		if (visible && fadeHelper.isFullyVisible()) {
			hide();
			return true;
		}
		return false;
	}
	
	public void hide() {
		fadeHelper.startFadeOut();
	}
}
