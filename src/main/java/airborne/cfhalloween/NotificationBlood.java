/*
 * Owns a fixed set of TOTAL_SPRITES blood sprites and forwards draw, update, resetPosition,
 * preference changes and show to each one in list order. The sprites are created once in the
 * constructor, so the list never changes size. handleTouch hides the whole group only when every
 * sprite has fully faded in, and it reports whether it did.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationBlood {

  private List<BloodSprite> bloodSprites;
  public static final int NUM_TRAIL = 6;
  public static final int NUM_SPRAY = 6;
  public static final int NUM_SPLAT = 1;
  public static final int TOTAL_SPRITES = NUM_TRAIL + NUM_SPRAY + NUM_SPLAT;

  public NotificationBlood(Context context, ResourceManager rm, Random gen) {
    bloodSprites = new ArrayList<BloodSprite>(TOTAL_SPRITES);
    // sprays first, then trails, then the splat
    int currentType = BloodSprite.TYPE_SPRAY;
    // With the current constants, indexes 0 to 5 are sprays, 6 to 11 are trails and 12 is the
    // single splat, which is 13 sprites in all.
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = new BloodSprite(context, rm, gen, i);
      if (i < NUM_SPRAY) {
        currentType = BloodSprite.TYPE_SPRAY;
      } else if (i >= NUM_SPRAY && i < NUM_SPRAY + NUM_TRAIL) {
        currentType = BloodSprite.TYPE_TRAIL;
      } else if (i >= NUM_SPRAY + NUM_TRAIL && i < TOTAL_SPRITES) {
        currentType = BloodSprite.TYPE_SPLAT;
      }
      // Each sprite gets its list index in the constructor and its type through init before it is
      // stored.
      bloodSprite.init(currentType);
      bloodSprites.add(bloodSprite);
    }
    // Applies the current preferences once with a null key so every sprite starts configured.
    onPreferenceChanged(null);
  }

  public void draw(Canvas c, float xOffset) {
    // Drawing in list order paints the splat last, over the sprays and trails.
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      bloodSprite.draw(c, xOffset);
    }
  }

  public void update(final float xOffset) {
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      bloodSprite.update(xOffset);
    }
  }

  public void resetPosition(float baseLeft, float baseTop) {
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      bloodSprite.resetPosition(baseLeft, baseTop);
    }
  }

  public void onPreferenceChanged(String key) {
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      bloodSprite.onPreferenceChanged(key);
    }
  }

  public void show() {
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      bloodSprite.show();
    }
  }

  public boolean handleTouch() {
    boolean allFullyVisible = true;
    for (int i = 0; i < TOTAL_SPRITES; i++) {
      BloodSprite bloodSprite = bloodSprites.get(i);
      // The &= operator does not short-circuit, so every sprite's fade helper is queried even
      // after one reports false.
      allFullyVisible &= bloodSprite.getFadeHelper().isFullyVisible();
    }
    if (allFullyVisible) {
      for (int i=0;i<TOTAL_SPRITES;i++) {
        BloodSprite bloodSprite = bloodSprites.get(i);
        bloodSprite.hide();
      }
      return true;
    } else {
      return false;
    }
  }

}
