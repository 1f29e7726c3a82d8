/*
 * Common drawing, per-frame update, preference and positioning contract for sprites.
 */
package airborne.cfhalloween;

import android.graphics.Canvas;

public interface ISprite
{
	public void draw(Canvas canvas, float offset);
	public void update(float offset);
	public void onPreferenceChanged(String key);
	public void resetPosition(float baseLeft, float baseTop);
}
