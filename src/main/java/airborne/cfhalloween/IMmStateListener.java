/*
 * Callback interface reporting a state change as an int action code.
 */
package airborne.cfhalloween;

interface IMmStateListener
{
	public void onStateChange(int action);
}
