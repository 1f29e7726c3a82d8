package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Layer extends Sprite
{
	private final static float DEFAULT_SCALE_FACTOR = 1.0f;

	/**
	 * Float.MIN_VALUE marks an unset offset; resetPosition tests only xOffset, so both offsets
	 * should be set together via setOffsets.
	 */
	public float xOffset = Float.MIN_VALUE;
	public float yOffset = Float.MIN_VALUE;

	private Bitmap bitmap;

	public Layer(Context context, ResourceManager rm, Random gen)
	{
		super(context, rm, gen);

		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // Smooth.
	}

	/**
	 * A null bitmap leaves width and height at their previous values.
	 */
	public void init(Bitmap b)
	{
		bitmap = b;

		if (bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	@Override
	public void draw(Canvas canvas, float percentDoneX)
	{
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Rebuilds the matrix every frame from the current position; the scale of 1.0 around the
	 * center leaves the size unchanged.
	 */
	@Override
	public void update(float percentDoneX)
	{
		super.update(percentDoneX);

		matrix.reset();

		matrix.postTranslate(getLeftX(), getTopY());

		matrix.postScale(DEFAULT_SCALE_FACTOR, DEFAULT_SCALE_FACTOR, getCenterX(), getCenterY());
	}

	public void setOffsets(float offsetX, float offsetY)
	{
		xOffset = offsetX;
		yOffset = offsetY;
	}

	@Override
	public void resetPosition(float baseLeft, float baseTop)
	{
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;

		// Offsets are fractions of the scaled background; unset offsets leave the position alone.
		if (xOffset != Float.MIN_VALUE)
		{
			// Example: with a scaled background width of 1000 and xOffset 0.25, left becomes 250.
			left = ResourceManager.SCALED_BG_WIDTH * xOffset;
			top = ResourceManager.SCALED_BG_HEIGHT * yOffset;
		}
	}

	/**
	 * Layers ignore preference changes.
	 */
	@Override
	public void onPreferenceChanged(String key)
	{
	}
}
