// Stand-in for the Paytm pgsdk (not served here): a billing stand-in that always answers unpaid.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * No payment page exists here: startTransaction answers at once with a transaction the user did
 * not complete, so nothing is ever paid through this gateway.
 */
public class TransactionManager {

    private final PaytmPaymentTransactionCallback mCallback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        mCallback = callback;
    }

    public void setShowPaymentUrl(String url) {
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "User has not completed transaction.");
        mCallback.onTransactionResponse(response);
    }
}
