/*
 * Sorts Play's two billing broadcasts by action: signed purchase data goes to
 * InAppBillingService.purchaseStateChanged, and a request id with its response code goes to
 * checkResponseCode. Any other action is ignored.
 */
package com.syvavo.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's billing answers, which come as broadcasts, and hands them to
 * InAppBillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			InAppBillingService.purchaseStateChanged(context, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing id gives -1, which is never stored in mSentRequests, so checkResponseCode
			// drops such a broadcast.
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
			// A missing code defaults to RESULT_ERROR's ordinal, and valueOf also reads any
			// out-of-range number as RESULT_ERROR.
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
					Consts.ResponseCode.RESULT_ERROR.ordinal());
			InAppBillingService.checkResponseCode(requestId, Consts.ResponseCode.valueOf(responseCode));
		}
	}
}
