/*
 * Stand-in for Google Play's in-app billing service (version 2 of its API); Play itself is not
 * rebuilt. It answers unpaid: billing is supported, a purchase's checkout ends cancelled by the
 * user, and a restore finds nothing, unless a test's own call has marked an item owned with
 * setOwned. Answers come as Play's broadcasts to the app, after the call that asked for them.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
	public static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private static final Set<String> owned = new LinkedHashSet<String>();

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> requests = new ArrayList<String>();
	private long nextRequestId = 1;

	/** Marks an item owned, as a finished checkout would; only tests call this. */
	public static void setOwned(String productId, boolean isOwned) {
		if (isOwned) {
			owned.add(productId);
		} else {
			owned.remove(productId);
		}
	}

	public MarketBillingService(Context context) {
		this.context = context;
	}

	/**
	 * Ends the checkout that a purchase intent opened, as its user would: bought when the item is
	 * owned, else cancelled.
	 */
	public void checkout(Intent checkoutIntent) {
		String productId = checkoutIntent.getStringExtra("ITEM_ID");
		boolean bought = owned.contains(productId);
		sendResponseCode(checkoutIntent.getLongExtra("REQUEST_ID", -1), bought ? RESULT_OK : RESULT_USER_CANCELED);
		if (bought) {
			List<String> items = new ArrayList<String>();
			items.add(productId);
			sendPurchaseStateChanged(items);
		}
	}

	/** The method of every request received so far, oldest first. */
	public List<String> getRequests() {
		return requests;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		requests.add(method);
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("REQUEST_PURCHASE".equals(method)) {
			long requestId = nextRequestId++;
			Intent checkout = new Intent(ACTION_CHECKOUT)
					.putExtra("ITEM_ID", request.getString("ITEM_ID"))
					.putExtra("REQUEST_ID", requestId);
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
			response.putLong("REQUEST_ID", requestId);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			long requestId = nextRequestId++;
			response.putLong("REQUEST_ID", requestId);
			sendResponseCode(requestId, RESULT_OK);
			if (!owned.isEmpty()) {
				sendPurchaseStateChanged(new ArrayList<String>(owned));
			}
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	private void sendResponseCode(long requestId, int responseCode) {
		send(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId)
				.putExtra("response_code", responseCode));
	}

	private void sendPurchaseStateChanged(List<String> productIds) {
		try {
			JSONArray orders = new JSONArray();
			for (String productId : productIds) {
				orders.put(new JSONObject()
						.put("orderId", "order." + productId)
						.put("productId", productId)
						.put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", PURCHASED));
			}
			send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", new JSONObject().put("orders", orders).toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(final Intent intent) {
		intent.setPackage(context.getPackageName());
		handler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
