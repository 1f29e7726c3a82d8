/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** A purchased SKU. */
public final class Receipt {
	public enum ItemType {
		ENTITLED
	}

	private final String sku;
	private final ItemType itemType;

	Receipt(String sku, ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
