/*
 * Each public request method wraps a BillingRequest subclass and calls runRequest. If mService is
 * bound, the request runs at once; otherwise a bind starts and the request waits in
 * mPendingRequests until onServiceConnected drains that queue in order. A request that Play
 * accepts with an id stays in mSentRequests until its RESPONSE_CODE broadcast reaches
 * checkResponseCode. mService and both collections are static, so all instances share one
 * connection and queue, while mContext belongs to each instance, and setContext must come before
 * any request or unbind.
 */
package com.syvavo.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of Google Play's in-app billing (version 2): binds to Play's billing service,
 * sends it requests, and passes its answers on through ResponseHandler. Requests made before the
 * service is bound wait until it is.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Null whenever the service is unbound, disconnected or has thrown RemoteException;
	 * runIfConnected tests it to choose between running now and queueing.
	 */
	private static IMarketBillingService mService;
	/**
	 * First in, first out; onServiceConnected removes a request only after it has run.
	 */
	private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/** Requests that Play has accepted, by request id, until their response code arrives. */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	abstract class BillingRequest {
		protected long mRequestId;

		/** Runs the request now, or once the service is bound. */
		boolean runRequest() {
			// With a live service the request runs at once and is never queued.
			if (runIfConnected()) {
				return true;
			}
			// The request is queued only if bindService reports success; false means it was
			// neither run nor queued.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean runIfConnected() {
			if (mService != null) {
				try {
					mRequestId = run();
					// An id below 0, such as CheckBillingSupported's -1, means no RESPONSE_CODE
					// broadcast is expected, so nothing is kept.
					if (mRequestId >= 0) {
						mSentRequests.put(mRequestId, this);
					}
					return true;
				} catch (RemoteException e) {
					Log.w(LOGTAG, "remote billing service crashed");
					// Clearing mService makes this return false: runRequest then binds again and
					// queues, and onServiceConnected binds again and stops draining.
					mService = null;
				}
			}
			return false;
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// Every request goes out as API version 2 and names the calling package, which needs
			// mContext to be set.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/** Sends the request; returns Play's request id, or -1 when none is owed. */
		protected abstract long run() throws RemoteException;

		/**
		 * By default the code is ignored; only RequestPurchase and RestoreTransactions pass it to
		 * ResponseHandler.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			// Support is answered at once in the returned bundle, and only RESULT_OK, ordinal 0,
			// counts as supported.
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// A null payload is left out of the bundle entirely.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// With no checkout intent nothing is shown, and -1 keeps the request out of
			// mSentRequests.
			if (pendingIntent == null) {
				Log.e(LOGTAG, "no purchase intent for " + mProductId);
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			// Checkout is opened before the id is returned; the empty Intent is the fill-in for
			// PendingIntent.send.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			// Each restore request carries a fresh random nonce from SecureRandom.
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
			// Here this is the ServiceConnection; true only means a connection is on its way, and
			// onServiceConnected fires later.
			return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(LOGTAG, "Security exception: " + e);
		}
		return false;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		try {
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// never bound
		}
		// Cleared even when unbinding failed, so the next request binds again.
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		// peek comes before remove, so a request that fails stays at the head and is retried after
		// the new bind.
		while ((request = mPendingRequests.peek()) != null) {
			if (!request.runIfConnected()) {
				bindToMarketBillingService();
				return;
			}
			mPendingRequests.remove();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/** Play's RESPONSE_CODE broadcast: the answer to an accepted request. */
	static void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		// remove rather than get: each request receives at most one response code, and a repeated
		// or unknown id is ignored.
		BillingRequest request = mSentRequests.remove(requestId);
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	/**
	 * Play's PURCHASE_STATE_CHANGED broadcast: {"orders":[{"orderId", "productId", "purchaseTime",
	 * "purchaseState", "developerPayload"}, ...]}. Each order is handed on and recorded.
	 */
	static void purchaseStateChanged(Context context, String signedData) {
		if (signedData == null) {
			return;
		}
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			// A missing "orders" array gives zero passes.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// For example, {"orders":[{"productId":"x","purchaseState":0,"purchaseTime":5}]}
				// hands on PURCHASED, "x", a null orderId, 5 and a null payload. A JSONException
				// ends the loop, so orders after a malformed one are skipped.
				ResponseHandler.purchaseResponse(context,
						Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", null),
						order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			Log.e(LOGTAG, "bad purchase data: " + signedData, e);
		}
	}
}
