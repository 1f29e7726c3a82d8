package airborne.cfhalloween;

/**
 * Called synchronously from FadeHelper's start methods and from update().
 */
interface IFadeHelperListener
{
	/**
	 * 
	 * @param action Use the public constants from {@link FadeHelper}.
	 */
	public void onFadeAction(int action);
}
