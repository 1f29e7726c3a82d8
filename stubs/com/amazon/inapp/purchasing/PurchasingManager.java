/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers unpaid: the SDK is available, a purchase fails and the updates hold nothing owned,
 * unless a test's own call has granted a SKU. Each answer reaches the registered observer later,
 * on the main thread, as the SDK's do. The update offset counts the grants seen so far.
 */
public final class PurchasingManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final List<String> grants = new ArrayList<String>();
	private static final Set<String> revoked = new LinkedHashSet<String>();
	private static BasePurchasingObserver observer;
	private static int nextRequestId = 1;

	private PurchasingManager() {
	}

	/** Grants a SKU, or revokes it with false; only tests call this. */
	public static synchronized void setEntitled(String sku, boolean entitled) {
		if (entitled) {
			grants.add(sku);
			revoked.remove(sku);
		} else {
			revoked.add(sku);
		}
	}

	public static synchronized void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		handler.post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(nextRequestId++);
		boolean entitled = grants.contains(sku) && !revoked.contains(sku);
		final PurchaseResponse response = new PurchaseResponse(
				entitled ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED,
				entitled ? new Receipt(sku, Receipt.ItemType.ENTITLED) : null);
		final BasePurchasingObserver target = observer;
		handler.post(new Runnable() {
			public void run() {
				target.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		String requestId = String.valueOf(nextRequestId++);
		Set<Receipt> receipts = new LinkedHashSet<Receipt>();
		for (int i = Math.min(offset.position, grants.size()); i < grants.size(); i++) {
			if (!revoked.contains(grants.get(i))) {
				receipts.add(new Receipt(grants.get(i), Receipt.ItemType.ENTITLED));
			}
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(receipts,
				new LinkedHashSet<String>(revoked), new Offset(grants.size()));
		final BasePurchasingObserver target = observer;
		handler.post(new Runnable() {
			public void run() {
				target.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}
}
