/*
 * Animates one tilted rain streak that falls down and to the right on each drawn frame. Once it
 * passes the bottom of the screen or the right edge of the first background bitmap, it respawns
 * above the screen. The weather condition sets the base fall speed, and every respawn
 * re-randomizes speed, tilt and opacity; the layer fixes the size and speed scales.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class RainDrop extends Sprite
{	
	static final float TOTAL_ANGLE_VARIANCE = 5.0f;
	static final float TOTAL_SPEED_VARIANCE = 25.0f;
	static final float SPEED_VERY_FAST = 250.0f;
	static final float SPEED_FAST = 60.0f;
	static final float SPEED_MED = 50.0f;
	static final float SPEED_SLOW = 15.0f;
	float speedY;
	float speedX;
	
	static final int LIGHT = 0;
	static final int MEDIUM = 1;
	static final int HEAVY = 2;
	static final int[] CONDITIONS = { LIGHT, MEDIUM, HEAVY };	
	int conditionIndex; 
	
	Matrix matrix = new Matrix();
	Paint paint = new Paint();
	float rotation = -15.0f;
	
	float sizeScale;
	float speedScale;
	
	float alpha;
	
	public RainDrop(Context context, ResourceManager rm, Random gen, int layer) 
	{
		super(context, rm, gen);
		allowSlowRunning = false;
		
		width = rm.rainDropBitmap.getWidth();
		height = rm.rainDropBitmap.getHeight();		
		
		setLayer(layer);
		
		conditionIndex = LIGHT;
	}

	@Override
	public void draw(Canvas canvas, float xOffset) 
	{		
		if (visible == false)
		{			
			return;
		}
		
		// Position advances inside draw, so a hidden drop stays frozen where it was.
		update(xOffset);
		canvas.drawBitmap(rm.rainDropBitmap, matrix, paint);
	}

	@Override
	public void update(float xOffset) 
	{
		super.update(xOffset);
		
		// speedX is never negative, so drops only drift right; both axes scale by drawDelay,
		// speedScale and scaleDownTo.
		top += speedY * drawDelay * speedScale * ResourceManager.scaleDownTo;
		left += speedX * drawDelay * speedScale * ResourceManager.scaleDownTo;
		
		if ((top > ResourceManager.screenHeight) || (left > rm.bgBitmaps[0].getWidth()))
		{
			reset(false);			
		}
		
		// Translate first, then scale and rotate about the center, so the drop shrinks and tilts
		// in place instead of around the canvas origin.
		matrix.reset();
		matrix.postTranslate(getLeftX(), getTopY());
		matrix.postScale(sizeScale, sizeScale, getCenterX(), getCenterY());
		matrix.postRotate(rotation, getCenterX(), getCenterY());		
	}	

	@Override
	public void resetPosition(float baseLeft, float baseTop) 
	{
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;
		reset(true);
	}
	
	public void reset(boolean initial)
	{
		setWeatherCondition(conditionIndex);
		
		// A respawn can start up to a fifth of the background width left of its edge, since drops
		// drift right.
		left = Utils.getRandomFloat((-rm.bgBitmaps[0].getWidth() * 0.2f), rm.bgBitmaps[0].getWidth() * 0.95f);

		if (initial)
		{
			top = Utils.getRandomFloat(0, ResourceManager.screenHeight - height);
		}
		else
		{
			// The drop lands between one and two drop heights above the top, so respawns enter
			// from out of view.
			top = Utils.getRandomFloat(-height, -height * 2);
		}
	}

	public void setLayer(int layer)
	{
		switch (layer)
    	{
    	case 1:
    		sizeScale = 0.4f;
    		speedScale = 0.6f;
    		break;
    		
    	case 2:
    		sizeScale = 0.7f;
    		speedScale = 0.8f;
    		break;
    		
    	case 3:
    		sizeScale = 1.0f;
    		speedScale = 1.0f;
    		break;
    	}
	}
	
	public void setWeatherCondition(int condn)
	{
		conditionIndex = condn;
		
		switch (condn)
        {
        case LIGHT:
        	{
	        	speedY = SPEED_MED;
	        	rotation = -15.0f;
	        	visible = true;
        	}
        	break;
        	
        case MEDIUM:
        	{
        	    speedY = SPEED_FAST;
        	    rotation = -15.0f;
        	    visible = true;
        	} 
        	break;
            
        case HEAVY:
        	{
        	    speedY = SPEED_VERY_FAST;
        	    rotation = -15.0f;
        	    visible = true;
        	}
        	break;
        }
            	
    	// Example without jitter: LIGHT gives speedY 50 and rotation -15, so speedX = |50 ×
    	// tan(-15°)| ≈ 13.4 and the motion follows the tilt.
    	rotation += Utils.getRandomFloat(-(TOTAL_ANGLE_VARIANCE / 2.0f), TOTAL_ANGLE_VARIANCE / 2.0f);
    	speedY += Utils.getRandomFloat(-(TOTAL_SPEED_VARIANCE / 2.0f), TOTAL_SPEED_VARIANCE / 2.0f);    	
    	speedX = (float)Math.abs(speedY * Math.tan(Math.toRadians(rotation)));
    	    	
    	alpha = Utils.getRandomFloat(0.15f, 0.4f);    	
    	paint.setAlpha((int)(MAX_ALPHA_INT * alpha));
	}

	@Override
	public void onPreferenceChanged(String key) 
	{	
		
	}
}
