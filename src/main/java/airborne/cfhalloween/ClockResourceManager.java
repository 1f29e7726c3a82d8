/*
 * Loads resource id arrays for the clock type stored in Prefs into public fields that other code
 * reads directly. The constructor calls reloadClock, and the application calls it again when the
 * clock_type preference changes. Fire and lightning load their own background, number, month,
 * suffix and am/pm arrays. Both types also load the big and small foreground arrays, and one of
 * them is picked at random as the current foreground.
 */
package airborne.cfhalloween;

import com.syvavo.livewallpaper.tools.Utils;

/**
 * Resource id arrays for the selected clock, fire or lightning.
 */
public class ClockResourceManager {
	/**
	 * Type seen by the last reloadClock. The is...Clock checks read it.
	 */
	private int clockType;

    // Like currentCllFgArray, these stay non-null when the clock is disabled before the first load.
    public int[] clBg = new int[1];
    public int[] cllFgBig = new int[1];
    public int[] cllFgSmall = new int[1];
    public int[] currentCllFgArray = new int[1];
    /**
     * Null until a fire or lightning reload fills it.
     */
    public int[] clNumbers = null;
    public int[] clSmallerNumbers = null;
    public int[] clMonths = null;
    public int[] clDays = null;
    public int[] clDaySuffixes = null;
    public int[] clAmPmColon = null;

	public ClockResourceManager() {
        reloadClock();
	}
	
	public void reloadClock() {
		clockType = Prefs.getClockType();
		// Off returns before touching any array, so the arrays from the previous load (or the
		// one-element defaults) stay in place.
		if (clockType == Prefs.CLOCK_TYPE_OFF) {
			return;
		}
		
		if (clockType == Prefs.CLOCK_TYPE_FIRE) {
            clBg = ResourceManager.getResourceIds(R.array.clf_bg_images);
            clNumbers = ResourceManager.getResourceIds(R.array.clf_number_images);
            clSmallerNumbers = ResourceManager.getResourceIds(R.array.clf_smaller_number_images);
            clMonths = ResourceManager.getResourceIds(R.array.clf_month_images);
            clDays = ResourceManager.getResourceIds(R.array.clf_day_images);
            clDaySuffixes = ResourceManager.getResourceIds(R.array.clf_day_suffixes_images);
            clAmPmColon = ResourceManager.getResourceIds(R.array.clf_am_pm_colon_images);
        } else if (clockType == Prefs.CLOCK_TYPE_LIGHTNING) {
            clBg = ResourceManager.getResourceIds(R.array.cll_bg_images);
            clNumbers = ResourceManager.getResourceIds(R.array.cll_number_images);
            clSmallerNumbers = ResourceManager.getResourceIds(R.array.cll_smaller_number_images);
            clMonths = ResourceManager.getResourceIds(R.array.cll_month_images);
            clDaySuffixes = ResourceManager.getResourceIds(R.array.cll_day_suffixes_images);
            clAmPmColon = ResourceManager.getResourceIds(R.array.cll_am_pm_colon_images);
        }
		
		// Loaded for fire and for lightning alike.
		cllFgBig = ResourceManager.getResourceIds(R.array.cll_fg_big_images);
		cllFgSmall = ResourceManager.getResourceIds(R.array.cll_fg_small_images);

		randomizeCllFg();
	}
	
	/**
	 * About 60% of calls pick the big set and the rest pick the small set. This can be called
	 * again to re-roll without reloading the arrays.
	 */
	public void randomizeCllFg() {
		//get between 0 and 1
		float random = Utils.getRandomFloat(0f, 1f);

		//big is the default
		if (random < 0.6f) {
			currentCllFgArray = cllFgBig;
		} else {
			currentCllFgArray = cllFgSmall;
		}
	}
	
	public int getClockType() {
		return clockType;
	}
	
	public boolean isFireClock() {
		return clockType == Prefs.CLOCK_TYPE_FIRE;
	}
	
	public boolean isLightningClock() {
		return clockType == Prefs.CLOCK_TYPE_LIGHTNING;
	}

}
