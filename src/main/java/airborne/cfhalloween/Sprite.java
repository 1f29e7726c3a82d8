/*
 * Abstract base that passes construction straight to AnimatedSprite and answers every animation
 * callback with nothing, except that an ending animation sets index back to 0.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Base of the scene's sprites: an AnimatedSprite without frames of its own. Its animation
 * callbacks only keep index in range.
 */
public abstract class Sprite extends AnimatedSprite implements ISprite {

	public Sprite(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationNextFrame() {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// index is inherited from AnimatedSprite, and 0 is the only value this class ever writes
		// to it.
		index = 0;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
