/*
 * Draws window overlays over the background at positions relative to this sprite: two upper
 * windows that blink on and off, and a figure bitmap at a porch spot and a back-of-house spot.
 * Each frame, update advances the two fade helpers and copies their alpha into the paints that
 * draw then uses. resetPosition turns fractional constants into pixel offsets from
 * ResourceManager's scaled background size, so it must run before draw places anything correctly.
 * onStateChange, driven by the MM state, decides which figure spots are shown and which bitmap the
 * top-middle window uses. A figure flag stays set until a state that hides the figure arrives.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvavo.livewallpaper.tools.Utils;

import java.util.Random;

public class Windows extends Sprite implements IMmStateListener {
	// TL
	private static final float X_OFFSET_TL = 0.47558594F;
	private static final float Y_OFFSET_TL = 0.55546874F;
	private float xOffsetTl;
	private float yOffsetTl;
	private Paint paintTl = new Paint();
	private FadeHelper fadeHelperTl = new FadeHelper();

	// TM
	private static final float X_OFFSET_TM = 0.5361328F;
	private static final float Y_OFFSET_TM = 0.53125F;
	private float xOffsetTm;
	private float yOffsetTm;
	private Paint paintTm = new Paint();
	private FadeHelper fadeHelperTm = new FadeHelper();
	private int tmIndex;

	// MM
	private static final float MIN_X_OFFSET_MM_PORCH = 0.55126953F;
	private static final float MAX_X_OFFSET_MM_PORCH = 0.5805664F;
	private static final float Y_OFFSET_MM_PORCH = 0.690625F;
	private static final float OFFSET_MM_PORCH_MULTIPLIER = 1.03F;
	private float xBaseOffsetMmPorch;
	private float xVariableOffsetMmPorch;
	private float yOffsetMmPorch;
	private boolean mmPorchVisible;
	private static final boolean DEBUG_MM_PORCH = false;
	private static final boolean DEBUG_MM_PORCH_OFFSETS = false;
	private Paint paintMmPorch = new Paint();

	private static final float MIN_X_OFFSET_MM_BACK_OF_HOUSE = 0.6816406F;
	private static final float MAX_X_OFFSET_MM_BACK_OF_HOUSE = 0.72265625F;
	private static final float Y_OFFSET_MM_BACK_OF_HOUSE = 0.71875F;
	private float xBaseOffsetMmBackOfHouse;
	private float xVariableOffsetMmBackOfHouse;
	private float yOffsetMmBackOfHouse;
	private boolean mmBackOfHouseVisible;
	private static final boolean DEBUG_MM_BACK_OF_HOUSE = false;
	private static final boolean DEBUG_MM_BACK_OF_HOUSE_OFFSETS = false;

	private static final boolean DEBUG_MM_WINDOW = false;
	private boolean mmWindowVisible;

	public Windows(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		initFadeHelper(fadeHelperTl);
		initFadeHelper(fadeHelperTm);
		// The alternate top-middle bitmap chosen in onStateChange stays until this window next
		// goes fully invisible, and only while the window state is active.
		fadeHelperTm.addFadeListener(new IFadeHelperListener() {
			@Override
			public void onFadeAction(int fadeActionType) {
				// the middle window has faded out completely
				if (fadeActionType == FadeHelper.FT_INVISIBLE && mmWindowVisible) {
					tmIndex = 0;
				}
			}
		});
		tmIndex = 0;
	}

	/**
	 * Fade-in and fade-out durations of 0 make the window switch instantly between visible and
	 * invisible. Cycling forever keeps it blinking without any restart.
	 */
	private void initFadeHelper(FadeHelper fadeHelper) {
		fadeHelper.startFadeIn();
		fadeHelper.setCycleForever(true);
		fadeHelper.setFadeInDuration(0);
		fadeHelper.setFadeOutDuration(0);
		fadeHelper.setFullyVisibleDuration(1000, 3000);
		fadeHelper.setInvisibleDuration(1000, 3000);
	}

	@Override
	public void draw(Canvas canvas, float xOffset) {
		if (fadeHelperTl.isVisible()) {
			canvas.drawBitmap(rm.windowTopLeft, getLeftX() + xOffsetTl, getTopY() + yOffsetTl, paintTl);
		}

		if (fadeHelperTm.isVisible()) {
			canvas.drawBitmap(rm.windowTopMiddleBitmaps[tmIndex], getLeftX() + xOffsetTm, getTopY() + yOffsetTm,
							  paintTm);
		}

		if (mmPorchVisible) {
			// offset is scaled by 1.03 here instead of going through getLeftX. For example, an
			// offset of 100 contributes 103 px.
			float leftX = parentLeft + baseLeft + left + (float) (offset * OFFSET_MM_PORCH_MULTIPLIER);

			canvas.drawBitmap(rm.mmPorch, xBaseOffsetMmPorch + leftX + xVariableOffsetMmPorch,
							  getTopY() + yOffsetMmPorch, paintMmPorch);
		}

		if (mmBackOfHouseVisible) {
			// This spot reuses the porch multiplier, bitmap and paint, so only its base and random
			// x offsets and its y offset differ.
			float leftX = parentLeft + baseLeft + left + (float) (offset * OFFSET_MM_PORCH_MULTIPLIER);

			canvas.drawBitmap(rm.mmPorch, xBaseOffsetMmBackOfHouse + leftX + xVariableOffsetMmBackOfHouse,
					getTopY() + yOffsetMmBackOfHouse, paintMmPorch);
		}
	}

	private void resetMmPorch() {
		// The random range equals MAX_X_OFFSET_MM_PORCH minus MIN_X_OFFSET_MM_PORCH. With a scaled
		// width of 1024, the shift falls between 0 and 30 px.
		xVariableOffsetMmPorch = Utils.getRandomFloat(0.0F,
													  ResourceManager.SCALED_BG_WIDTH * 0.029296875F);
	}

	private void resetMmBackOfHouse() {
		// The range equals the back-of-house max constant minus its min, so a scaled width of 1024
		// gives 0 to 42 px.
		xVariableOffsetMmBackOfHouse = Utils.getRandomFloat(
				0.0F, ResourceManager.SCALED_BG_WIDTH * 0.041015625F);
	}

	@Override
	public void update(float xOffset) {
		super.update(xOffset);

		fadeHelperTl.update();
		fadeHelperTm.update();

		// Alpha is copied after the helpers advance so that draw paints with this frame's value.
		paintTl.setAlpha(fadeHelperTl.getAlphaInt());
		paintTm.setAlpha(fadeHelperTm.getAlphaInt());
	}

	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;

		// Fractions of the scaled background become pixels. For example, a width of 1024 gives
		// xOffsetTl = 0.47558594 × 1024 = 487.
		xOffsetTl = X_OFFSET_TL * ResourceManager.SCALED_BG_WIDTH;
		yOffsetTl = Y_OFFSET_TL * ResourceManager.SCALED_BG_HEIGHT;
		xOffsetTm = X_OFFSET_TM * ResourceManager.SCALED_BG_WIDTH;
		yOffsetTm = Y_OFFSET_TM * ResourceManager.SCALED_BG_HEIGHT;
		// base x offsets of the porch and back-of-house figures
		xBaseOffsetMmPorch = ResourceManager.SCALED_BG_WIDTH * 0.5678076F;
		yOffsetMmPorch = Y_OFFSET_MM_PORCH*ResourceManager.SCALED_BG_HEIGHT;
		xBaseOffsetMmBackOfHouse = ResourceManager.SCALED_BG_WIDTH * 0.70208985F;
		yOffsetMmBackOfHouse = Y_OFFSET_MM_BACK_OF_HOUSE*ResourceManager.SCALED_BG_HEIGHT;
	}

	@Override
	public void onPreferenceChanged(String key) {
	}

	@Override
	public void onStateChange(int mmState) {
		// Any state that hides the figure clears all three flags and restores the first top-middle
		// bitmap.
		if (!Bg.isMmVisible(mmState)) {
			mmPorchVisible = false;
			mmBackOfHouseVisible = false;
			mmWindowVisible = false;
			tmIndex = 0;
		} else if (mmState == Bg.MM_PORCH) {
			// A new random offset is drawn each time this state arrives.
			resetMmPorch();
			mmPorchVisible = true;
		} else if (mmState == Bg.MM_BACK_OF_HOUSE) {
			resetMmBackOfHouse();
			mmBackOfHouseVisible = true;
		} else if (mmState == Bg.MM_WINDOW) {
			mmWindowVisible = true;
			// Index 1 selects the second top-middle bitmap while the figure is at the window.
			tmIndex = 1;
		}
	}
}
