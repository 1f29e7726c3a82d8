/*
 * Sprite contract like ISprite, also receiving Android view animation callbacks and a per-frame
 * step through onAnimationNextFrame.
 */
package airborne.cfhalloween;

import android.graphics.Canvas;
import android.view.animation.Animation;

public interface IAnimatedSprite extends Animation.AnimationListener
{
	public void draw(Canvas canvas, float offset);
	public void update(float offset);
	public void onPreferenceChanged(String key);
	public void resetPosition(float baseLeft, float baseTop);
	public void onAnimationNextFrame();
}
