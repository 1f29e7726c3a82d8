/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

/** The entitled receipts since an offset, the revoked SKUs, and the offset to ask from next. */
public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;
	private final Offset offset;

	PurchaseUpdatesResponse(Set<Receipt> receipts, Set<String> revokedSkus, Offset offset) {
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
		this.offset = offset;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return PurchaseUpdatesRequestStatus.SUCCESSFUL;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Set<String> getRevokedSkus() {
		return revokedSkus;
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return false;
	}
}
