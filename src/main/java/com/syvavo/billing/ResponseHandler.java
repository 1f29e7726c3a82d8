/*
 * Static relay between InAppBillingService and at most one PurchaseObserver, held in
 * sPurchaseObserver. Each method reads the observer under the class lock and, when one is set,
 * posts the callback to the observer's handler; with none set, the answer is dropped.
 */
package com.syvavo.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the billing service's answers to the one registered observer, on its handler. A purchase
 * state change is recorded first, whether an observer is registered or not.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the registered observer can clear itself, so an old observer that unregisters after
		// a new one registers leaves the new one in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		// Copied into a final local so the posted Runnable uses the observer seen now, even if it
		// is unregistered before the Runnable runs.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			// This call is not posted: checkout starts on the thread that answered the request.
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId, String orderId, final long purchaseTime, final String developerPayload) {
		// The state is recorded outside the lock and before the observer check, so a purchase is
		// stored even when no screen is listening.
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		synchronized (ResponseHandler.class) {
			final PurchaseObserver observer = sPurchaseObserver;
			if (observer != null) {
				observer.post(new Runnable() {
					public void run() {
						// The quantity passed on is always 1.
						observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
					}
				});
			}
		}
	}

	static synchronized void responseCodeReceived(final InAppBillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final InAppBillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
