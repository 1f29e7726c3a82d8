/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** The answer to a purchase request; a receipt only when SUCCESSFUL. */
public final class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
