/*
 * Draws a figure made of a body bitmap and a knife bitmap, shown only while the background state
 * is Bg.MM_KNIFE. Each state change turns visibility on or off and re-rolls scale, horizontal
 * position and knife mirroring. While the figure is visible, each update shifts it by a scaled
 * parallax offset and raises the knife a little until it reaches a cap. It then rebuilds the two
 * matrices that draw() uses, so draw() only shows what the last update() computed.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

@SuppressWarnings("unused")
public class MM extends Sprite implements IMmStateListener {

  private static final boolean DEBUG_MM_KNIFE = false;
  private static final boolean DEBUG_MM_KNIFE_SCALE = false;

  private static final float KNIFE_SPEED = 1.0f;
  private static final float MAX_RAISE = -175;
  private static final float MIN_SCALE = 0.75f;
  private static final float MAX_SCALE = 1.0f;

  private Matrix matrixBody = new Matrix();
  private Matrix matrixKnife = new Matrix();

  private float scale;
  private float yKnifeOffset;

  private float xBaseKnifeOffset;
  private float yBaseKnifeOffset;
  private boolean mirroredKnife;

  public MM(Context context, ResourceManager rm, Random gen) {
    super(context, rm, gen);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  }

  public void draw(Canvas c, float xOffset) {
    if (!visible) {
      return;
    }
    c.drawBitmap(rm.mmBody, matrixBody, paint);
    c.drawBitmap(rm.mmKnife, matrixKnife, paint);

  }

  public void update(final float xOffset) {
    if (!visible) {
      return;
    }
    // Parallax factor grows with scale: scale 0.75 gives 0.875 and scale 1.0 gives 1.0, so smaller
    // figures shift less with xOffset.
    float mult = (0.5f * scale) + 0.5f;
    super.update(xOffset * mult);
    // Negative offsets move the knife up. It rises in proportion to drawDelay, and the clamp below
    // stops it at scaleDownTo*scale*MAX_RAISE; for example, scaleDownTo 1 and scale 0.8 stop it at
    // -140.
    yKnifeOffset -= ResourceManager.scaleDownTo * scale * KNIFE_SPEED * drawDelay;
    if (yKnifeOffset < ResourceManager.scaleDownTo * scale * MAX_RAISE) {
      yKnifeOffset = ResourceManager.scaleDownTo * scale * MAX_RAISE;
    }

    matrixBody.setTranslate(getLeftX(), getTopY());
    // Scaling pivots on the body's horizontal center and its unscaled bottom edge, so the body
    // shrinks toward its feet instead of toward its top-left corner.
    matrixBody.postScale(scale, scale, getCenterX(), getTopY() + rm.mmBody.getHeight());

    if (mirroredKnife) {
      matrixKnife.setTranslate(getLeftX() + xBaseKnifeOffset - (2.0f * rm.mmKnife.getWidth()),
              getTopY() + yBaseKnifeOffset + yKnifeOffset);
      // The negative x scale flips the knife around the pivot, and the translate above is moved
      // left by twice the knife width to go with that flip.
      matrixKnife.postScale(-scale, scale, getCenterX() + xBaseKnifeOffset, getTopY() + rm.mmKnife.getHeight() + yBaseKnifeOffset + yKnifeOffset);
    } else {
      matrixKnife.setTranslate(getLeftX() + xBaseKnifeOffset, getTopY() + yBaseKnifeOffset + yKnifeOffset);
      matrixKnife.postScale(scale, scale, getCenterX() + xBaseKnifeOffset, getTopY() + rm.mmKnife.getHeight() + yBaseKnifeOffset + yKnifeOffset);
    }
  }

  @Override
  public void resetPosition(float baseLeft, float baseTop) {
    this.baseLeft = baseLeft;
    this.baseTop = baseTop;
    // Places the body so its bottom edge sits at ResourceManager.maxDimension.
    top = ResourceManager.maxDimension - rm.mmBody.getHeight();
    xBaseKnifeOffset = -ResourceManager.getScaleDownToValue(25);
    yBaseKnifeOffset = rm.mmBody.getHeight() - rm.mmKnife.getHeight() + ResourceManager.getScaleDownToValue(65.0f);
  }

  @Override
  public void onPreferenceChanged(String key) {
  }

  private void reset() {
    scale = Utils.getRandomFloat(MIN_SCALE, MAX_SCALE);
    if (LiveWallpaperService.offsetsChanged) {
      // With launcher offsets available, the figure can start anywhere in the first 90% of the
      // background width; otherwise it starts near the background's center, within half of
      // minDimension either way.
      left = Utils.getRandomFloat(0, rm.bgBitmaps[0].getWidth() * 0.90f);
    } else {
      left = (rm.bgBitmaps[0].getWidth() * 0.50f) - (rm.mmBody.getWidth() * 0.5f * scale);
      left += Utils.getRandomFloat(-(ResourceManager.minDimension * 0.5f), ResourceManager.minDimension*0.5f);
    }
    yKnifeOffset = 0;
    mirroredKnife = Utils.getRandomIntIn(0, 1) == 0;
  }

  @Override
  public void onStateChange(int mmState) {
    visible = (mmState == Bg.MM_KNIFE);
    // Runs on every state change, including one that hides the figure, so the knife always starts
    // again from offset 0.
    reset();
  }
}
