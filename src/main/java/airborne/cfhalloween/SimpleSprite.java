/*
 * Draws a single bitmap at the position worked out by the Sprite base class; init must supply the
 * bitmap before draw is called. resetPosition stores the base coordinates and places the sprite at
 * fractions of the scaled background size that were set through setOffsets. Preference changes
 * have no effect.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public  class SimpleSprite extends Sprite
{
    private float xOffset, yOffset;
    private Bitmap bitmap;

    public SimpleSprite(Context context, ResourceManager resourceManager, Random rGen)
    {
        super(context, resourceManager, rGen);
    }

    public void init(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setOffsets(float xOffset, float yOffset)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void draw(Canvas c, float xOffset)
    {
        c.drawBitmap(bitmap, getLeftX(), getTopY(), paint);
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop)
    {
        this.baseLeft = baseLeft;
        this.baseTop = baseTop;

        // Float.MIN_VALUE in xOffset skips placement. Example: offsets 0.5 and 0.25 on an 800×600
        // scaled background give left 400 and top 150. Offsets never set are 0, which places the
        // sprite at 0,0.
        if(xOffset != Float.MIN_VALUE)
        {
            this.left = ResourceManager.SCALED_BG_WIDTH * this.xOffset;
            this.top  = ResourceManager.SCALED_BG_HEIGHT * this.yOffset;
        }
    }

    @Override
    public void onPreferenceChanged(String prefKey) {
        
    }
}
