/*
 * Constants shared by the billing classes. The enums map Play's numeric codes by ordinal. The
 * strings name the bind action, the broadcast actions, the request and answer bundle keys and the
 * broadcast extras, and the prefixes mark the keys that InAppUtils stores.
 */
package com.syvavo.billing;

/**
 * Names and codes of version 2 of Google Play's in-app billing API, and the keys under which
 * InAppUtils stores purchases.
 */
public class Consts {

	/** The response codes of Play's answers, in the order of their numbers. */
	public enum ResponseCode {
		/**
		 * Each ordinal is Play's number, so reordering these constants changes how every received
		 * code is read; RESULT_OK is 0.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown number counts as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			// For example, 2 gives RESULT_SERVICE_UNAVAILABLE, while -1 or 7 give RESULT_ERROR.
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The state of an order, in the order of the numbers that Play sends. */
	public enum PurchaseState {
		/**
		 * The same ordinal rule applies: 0 is PURCHASED, 1 is CANCELED and 2 is REFUNDED.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown number counts as CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				// A number such as 3 reads as CANCELED, so an unknown state is not taken for a
				// purchase.
				return CANCELED;
			}
			return values[index];
		}
	}

	public static final String MARKET_PACKAGE_NAME = "com.android.vending";
	/**
	 * bindToMarketBillingService sends this action only to Play's package, MARKET_PACKAGE_NAME.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	// Play's broadcasts to the app
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Requests
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Answers
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * Serves both as the default when an answer bundle holds no id and as what run returns when no
	 * answer is owed; ids below 0 are never put in mSentRequests.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	// Extras of Play's broadcasts
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

	// Keys of InAppUtils' stored purchases
	public static final String KEY_PREFIX = "inapp_";
	/**
	 * CHECK_KEY_PREFIX itself begins with KEY_PREFIX, so matching on KEY_PREFIX alone finds both
	 * kinds of key.
	 */
	public static final String CHECK_KEY_PREFIX = "inapp_check_";
}
