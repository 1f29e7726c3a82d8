/*
 * Abstract receiver that ResponseHandler calls. Subclasses implement the four callbacks, and post
 * runs them on mHandler, so they run on that handler's looper thread. startBuyPageActivity is
 * called directly instead of posted, and it launches checkout from mActivity.
 */
package com.syvavo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the answers of the billing service on the activity's handler.
 */
public abstract class PurchaseObserver {
	private static final String LOGTAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * Opens Play's checkout for a purchase request.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The PendingIntent is sent from the activity; if it was cancelled, the error is only
			// logged and no callback follows.
			pendingIntent.send(mActivity, 0, intent);
		} catch (PendingIntent.CanceledException e) {
			Log.e(LOGTAG, "error starting activity", e);
		}
	}

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
