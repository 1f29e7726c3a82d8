package com.syvavo.livewallpaper.tools;

/**
 * Receives start and finish notifications from an AsyncTask.
 */
public interface IAsyncTaskListener
{		

	/**
	 * Called when an AsyncTask has been started.
	 */
	void onExecutionStarted();
    
	/**
	 * Called when an AsyncTask has finished execution.
	 */
	void onExecutionFinished();
}
