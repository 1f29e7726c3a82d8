/*
 * Shows a badge bitmap that fades in when startAnimation is called, spins as the home screen is
 * scrolled, and fades out after two seconds without scrolling; tapping it opens settings or the
 * storefront. A state machine in update(xOffset, autoPanEnabled) drives the fade through fade-in,
 * normal and fade-out. It times each phase from LiveWallpaperService.currentFrameStartTime and
 * uses Long.MAX_VALUE to mean the timer is not running. Scroll progress arrives through the
 * onOffsetsChanged overloads, which set the rotation that updateSpin turns into the draw matrix.
 * Fading out fully, or the wallpaper turning invisible, resets everything to the idle state.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.tools.FlurryUtils;
import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class Record extends Sprite 
{
	private final static int STATE_INVALID = -1;
	private final static int STATE_FADE_IN = 0;
	private final static int STATE_NORMAL = 1;
    private final static int STATE_FADE_OUT = 2;
	
	private int state;
	
	private final static int ALPHA_FADE_IN_MS = 1000;
	private final static int ALPHA_FADE_OUT_DELAY_MS = 2000;	
	private final static int ALPHA_FADE_OUT_MS = 1000;
	
	private final static int ARTIFICIAL_MAX_STEPS = 5;
		
	private long alphaFadeInStartTime;
	/**
	 * Length of the current fade-in; startAnimation and a resumed fade both set it to
	 * ALPHA_FADE_IN_MS.
	 */
	private long alphaFadeInMs;	
	
	private long alphaFadeOutStartTime;
	private long alphaFadeOutDelayStartTime;
		
	public boolean animating;
	
	private float percentFadeInDone;
	private float percentFadeOutDelayDone;
	private float percentFadeOutDone;	
	
	private float alpha;
	
	private boolean autoPanEnabled;		
	
	private Matrix textMatrix = new Matrix();
	private float storeLinkTextWidth;
	private float storeLinkTextXOffset;	
	
	private double previousOffset = 0f;
	private boolean isSpinning = false;
	private float baseRotation = 0;
	private float maxRotation;	
	/**
	 * Last progress value passed to the two-argument onOffsetsChanged; offsetsChanged treats
	 * values strictly between 0 and 0.9 as active scrolling.
	 */
	private float prevPercentDone;
	
	private Matrix touchMatrix = new Matrix();
	
	public Record(Context context, ResourceManager rm, Random gen)
	{
		super(context, rm, gen);
		
		width = rm.storeLinkBitmap.getWidth();
		height = rm.storeLinkBitmap.getHeight();			
		
		state = STATE_INVALID;
		animated = false;
		
		animationFps = 100;
		
		animating = false;
			
		reset();		
		
		handlePrefs();
		
		// Bitmap filtering smooths the badge while it is rotated.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);		
	}

	@Override
	public void draw(Canvas canvas, float xOffset) 
	{
		if (visible == false)
		{			
			return;
		}
		
		if (!animating)
		{
			return;
		}
		
		// Nothing is updated here, so the caller must run update(xOffset, autoPanEnabled) each
		// frame for the fade and spin to progress.
		canvas.drawBitmap(rm.storeLinkBitmap, matrix, paint);
	}

	/**
	 * This override does nothing; the badge is placed only by the three-argument version.
	 */
	@Override
	public void resetPosition(float baseLeft, float baseTop) 
	{
		
	}
	
	public void resetPosition(float baseLeft, float baseTop, boolean homescreenProbablyHasGoogleSearchBar)
	{		
		if (ResourceManager.isPortrait())
		{
			// Portrait: right-aligned with a five-unit margin, and lower when a search bar likely
			// occupies the top. All offsets scale with scaleDownTo.
			left = ResourceManager.screenWidth - width - 5 * ResourceManager.scaleDownTo;
			
			if (homescreenProbablyHasGoogleSearchBar)
			{
				top = 200 * ResourceManager.scaleDownTo;			
			}
			else
			{
				top = 65 * ResourceManager.scaleDownTo;		
			}
		}
		else
		{
			left = ResourceManager.screenWidth - (280 * ResourceManager.scaleDownTo);
			top = 75 *ResourceManager.scaleDownTo;	
		}
		
		// Centers a text of storeLinkTextWidth under the bitmap.
		storeLinkTextXOffset = (width / 2) - (storeLinkTextWidth / 2);
	}	
	
	public void update(float xOffset, boolean autoPanEnabled) 
	{
		this.autoPanEnabled = autoPanEnabled;		
		
		if (this.autoPanEnabled == false)
		{
			previousOffset = offset; 
		}
		
		super.update(xOffset);			
		
		// STATE_INVALID has no case, so an idle badge keeps alpha 0 until startAnimation.
		switch(state)
		{
			case STATE_FADE_IN:			
				percentFadeInDone = Utils.getPercentDone(alphaFadeInStartTime, alphaFadeInMs);				
				alpha = percentFadeInDone;
				
				if (percentFadeInDone >= 1.0f)
				{
					alpha = 1.0f;
					state = STATE_NORMAL;
				}
				break;
				
			case STATE_NORMAL:
			{
				// The fade-out delay timer starts on the first still frame and is cleared whenever
				// scrolling resumes, so only two uninterrupted seconds of stillness trigger the
				// fade-out.
				if ((offsetsChanged() == false) && (alphaFadeOutDelayStartTime == Long.MAX_VALUE))
				{
					alphaFadeOutDelayStartTime = LiveWallpaperService.currentFrameStartTime; 					
				}
				else if (offsetsChanged())
				{
					alphaFadeOutDelayStartTime = Long.MAX_VALUE;
				}				
				
				if (alphaFadeOutDelayStartTime != Long.MAX_VALUE)
				{
					percentFadeOutDelayDone = Utils.getPercentDone(alphaFadeOutDelayStartTime, ALPHA_FADE_OUT_DELAY_MS);	
									
					if (percentFadeOutDelayDone >= 1.0f)
					{
						state = STATE_FADE_OUT;
						alphaFadeOutStartTime = LiveWallpaperService.currentFrameStartTime; 
						alphaFadeOutDelayStartTime = Long.MAX_VALUE;						
					}
				}
				
				break;
			}
					
			case STATE_FADE_OUT:			
				percentFadeOutDone = Utils.getPercentDone(alphaFadeOutStartTime, ALPHA_FADE_OUT_MS);
				alpha = 1.0f - percentFadeOutDone;
				
				//If the user starts scrolling again, resume fade in from the current alpha.
				if (offsetsChanged())
				{
					// The fade-in starts part way, at the current alpha. For example, 300 ms into a
					// fade-out gives alpha 0.7, and full alpha 300 ms later.
					alphaFadeInStartTime = LiveWallpaperService.currentFrameStartTime - (long) (alpha * ALPHA_FADE_IN_MS);
					alphaFadeInMs = ALPHA_FADE_IN_MS;
					state = STATE_FADE_IN;
				}
				else if (percentFadeOutDone >= 1.0f)
				{
					// Fade-out finished without new scrolling: stop animating and return to the
					// idle state.
					index = 0;
					animating = false;
					alpha = 0.0f;
					
					reset();
				}	
				break;
		}
		
		if (offsetsChanged())
		{
			animated = true;
		}
				
		updateAlpha(); 
		updateSpin();
	}
	
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels, boolean isPreview)
	{
		if (isPreview)
		{
			return;
		}
		else
		{
			// Example: xOffset 0.5 gives 900 degrees, and the full range spans five turns.
			// Negative or extreme results collapse to 0.
			maxRotation = 1800.0f;
			rotation = maxRotation * xOffset;
			
			if ((rotation < 0.0f) ||
				(rotation == Float.POSITIVE_INFINITY) || 
				(rotation == Float.NEGATIVE_INFINITY) ||
				(rotation == Float.MAX_VALUE) ||
				(rotation == Float.MIN_VALUE))
			{
				rotation = 0.0f;	
			}
		}
	}
	
	/**
	 * DIR_IDLE only records progress, DIR_LEFT spins counter-clockwise and DIR_RIGHT clockwise. Any
	 * other value spins clockwise. maxRotation is 360 after reset and 1800 after the
	 * seven-argument overload has run.
	 */
	public void onOffsetsChanged(int offsetsChangeHelperDirection, float percentDone)
	{
		boolean spinClockwise = true; 
		
		switch (offsetsChangeHelperDirection)
		{
			case OffsetsChangedHelper.DIR_IDLE:
				prevPercentDone = percentDone;
				return;
				
			case OffsetsChangedHelper.DIR_LEFT:
				spinClockwise = false;
				break;
				
			case OffsetsChangedHelper.DIR_RIGHT:
				spinClockwise = true;
				break;				
		}
		
		prevPercentDone = percentDone;
		
		if (spinClockwise)
		{
			// Example with baseRotation 0 and maxRotation 360: percentDone 0.25 gives 90 degrees,
			// or -90 when spinning left.
			rotation = baseRotation + maxRotation * percentDone;
		}
		else
		{
			rotation = baseRotation + -maxRotation * percentDone;
		}
	}
	
	private boolean offsetsChanged()
	{
		if (autoPanEnabled == false)
		{			
			// Progress strictly between 0 and 0.9 counts as scrolling. With auto-pan on, scrolling
			// is never reported, so the badge fades out on the idle timer alone.
			if ((prevPercentDone > 0.0f) && (prevPercentDone < 0.9f))
			{
				isSpinning = true;
			}
			else
			{
				isSpinning = false;
			}
			
			return isSpinning;
		}
		else
		{ 
			return false;
		}
	}
		
	@SuppressWarnings("unused")
	private void resetRotation()
	{
		baseRotation = 0.0f;
		maxRotation = 360.0f;
		rotation = baseRotation;		
	}		
	
	private void updateAlpha()
	{
		paint.setAlpha((int)(alpha * MAX_ALPHA_INT));
	}
	
	private void updateSpin()
	{
		//Move the image to the left x,y
		matrix.setTranslate(left, top);
		// textMatrix sits at the bitmap's bottom-left corner, ready for text drawn below it.
		textMatrix.setTranslate(left, top + height);
		
		//Rotate around the center of the image
		matrix.postRotate(rotation, left + width/2 , top + height/2);				
	}	
	
	private void reset()
	{
		state = STATE_INVALID;
		
		alphaFadeInStartTime = Long.MAX_VALUE;
		alphaFadeOutStartTime = Long.MAX_VALUE;
		alphaFadeOutDelayStartTime = Long.MAX_VALUE;
		
		rotation = 0;
		baseRotation = 0;
		maxRotation = 360.0f; 
		prevPercentDone = 0.0f;
		
		index = 0;
		animating = false;
		
		alpha = 0.0f;
	}
	
	public void startAnimation()
	{
		// Calls while already animating are ignored, so a running fade or spin is not restarted.
		if (animating == false)
		{
			state = STATE_FADE_IN;
			alphaFadeInMs = ALPHA_FADE_IN_MS;
			
			animating = true;
			rotation = 0;
			alphaFadeInStartTime = LiveWallpaperService.currentFrameStartTime;
		}
	}
	
	public boolean isWithinBoundsNoOffset(float x, float y)
	{		
		// Hit box in scaled screen space: parent, base and own position are each multiplied by
		// scale, then widened by withinBoundsPadding on every side; points exactly on the edge
		// miss.
		float xStart = parentLeft * scale + baseLeft * scale + left * scale - withinBoundsPadding;
		float xEnd = parentLeft * scale + baseLeft * scale + left * scale + width * scale + withinBoundsPadding;
		
		float yStart = parentTop * scale + baseTop * scale + top * scale - withinBoundsPadding;
		float yEnd = parentTop * scale + baseTop * scale + top * scale + height * scale + withinBoundsPadding;
		
		return ((x > xStart) && (x < xEnd) && (y > yStart) && (y < yEnd)); 
	}	
	
	public boolean onTouchEvent(int x, int y)
	{
		boolean handled = false;
		
		if (visible && animating)
		{	
			if (isWithinBoundsNoOffset(x, y))
			{
				// Unlocked users go to settings and others to the storefront; either way an
				// analytics event is logged and the touch is consumed.
				if (InAppUtils.isUltimatePackOrSimilarUnlocked())
				{
					Prefs.openSettingsActivity(context);
					FlurryUtils.logEvent("mask_to_settings_pressed");
				}
				else
				{
					Prefs.openStorefront(context);
					FlurryUtils.logEvent("mask_to_storefront_pressed");
				}
				
				handled = true;
			}
		}
		
		return handled;
	}
	
	@Override
	public void onPreferenceChanged(String key) 
	{
		handlePrefs();
	}	
	
	private void handlePrefs() 
	{
		visible = Prefs.getSceneStoreLinkEnabled();
	}
	
	public void onVisibilityChanged(boolean visible)
	{
		// Hiding the wallpaper cancels any fade or spin; the badge stays idle until startAnimation
		// is called again.
		if (visible == false)
		{
			reset();
		}		
	}
	
	public float[] mapTouchPoint(float x, float y)
    {			
		float destTmp[] = {x, y};				

		return destTmp;				
    } 			
}
