/*
 * Holds a fixed pool of rain drops in three depth layers, 70 per layer, and draws only the first
 * numRainPerLayer of each. Changing the weather therefore just changes how many pooled drops show.
 * Drops advance themselves while being drawn, which is why update here is empty.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class RainGroup extends Sprite
{
	static final int MAX_RAIN = 150;
	static final int MAX_RAIN_PER_LAYER = 70;
	
	RainDrop[] rainLayer1 = new RainDrop[MAX_RAIN_PER_LAYER];
	RainDrop[] rainLayer2 = new RainDrop[MAX_RAIN_PER_LAYER];
	RainDrop[] rainLayer3 = new RainDrop[MAX_RAIN_PER_LAYER];
	int numRainPerLayer = MAX_RAIN_PER_LAYER;
	
	public RainGroup(Context context, ResourceManager rm, Random gen) 
	{
		super(context, rm, gen);
		
		for (int i = 0; i < MAX_RAIN_PER_LAYER; i++)
		{
			rainLayer1[i] = new RainDrop(context, rm, gen, 1);
			rainLayer2[i] = new RainDrop(context, rm, gen, 2);
			rainLayer3[i] = new RainDrop(context, rm, gen, 3);
		}		
		
		// The pool starts at HEAVY, so all 70 drops of each layer show until another condition is
		// set.
		setWeatherCondition(RainDrop.HEAVY);
	}

	@Override
	public void draw(Canvas canvas, float xOffset) 
	{
		// Layer 1, the smallest and slowest, is drawn first so the nearer layers cover it.
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer1[i].draw(canvas, xOffset);             					
		}
		
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer2[i].draw(canvas, xOffset);             					
		}
    	
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer3[i].draw(canvas, xOffset);             				
		}
    }
	
	/**
	 * The per-layer draws let a caller interleave rain with other scenery; calling them as well as
	 * draw would advance the drops twice per frame.
	 */
	public void drawLayer1(Canvas canvas, float xOffset)
	{
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer1[i].draw(canvas, xOffset);             					
		}
	}
	
	public void drawLayer2(Canvas canvas, float xOffset)
	{
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer2[i].draw(canvas, xOffset);             					
		}
	}
	
	public void drawLayer3(Canvas canvas, float xOffset)
	{
		for (int i = 0; i < numRainPerLayer; i++)
		{
			rainLayer3[i].draw(canvas, xOffset);             					
		}
	}

	@Override
	public void update(float xOffset) 
	{		
		
	}

	@Override
	public void resetPosition(float baseLeft, float baseTop) 
	{
		// Every pooled drop is reset, including those hidden by a lighter condition, so they are
		// ready if the count rises.
		for (int i = 0; i < MAX_RAIN_PER_LAYER; i++)
		{
			rainLayer1[i].resetPosition(baseLeft, baseTop);  
			rainLayer2[i].resetPosition(baseLeft, baseTop);  
			rainLayer3[i].resetPosition(baseLeft, baseTop);  
		}
	}

	@Override
	public void onPreferenceChanged(String key) 
	{
		
	}
	
	public void setWeatherCondition(int condn)
	{
		for (int i = 0; i < MAX_RAIN_PER_LAYER; i++)
		{
			rainLayer1[i].setWeatherCondition(condn);
			rainLayer2[i].setWeatherCondition(condn);
			rainLayer3[i].setWeatherCondition(condn);
		}	
		
		switch (condn)
    	{
    	case RainDrop.LIGHT:
    		numRainPerLayer = 30;
    		break;
    		
    	case RainDrop.MEDIUM:
    		// Integer math: 70 / 7 × 5 = 50 drops per layer. An unknown condition leaves the count
    		// as it was.
    		numRainPerLayer = MAX_RAIN_PER_LAYER / 7 * 5;
    		break;
    		
    	case RainDrop.HEAVY:
    		numRainPerLayer = MAX_RAIN_PER_LAYER;
    		break;
    	}
		
	}
}
