// Stand-in for the Paytm pgsdk (not served here): a billing stand-in that always answers unpaid.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * No payment page exists here: startTransaction answers at once that the order's transaction
 * failed, so nothing is ever paid through this gateway.
 */
public class TransactionManager {

    private final PaytmOrder mOrder;
    private final PaytmPaymentTransactionCallback mCallback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        mOrder = order;
        mCallback = callback;
    }

    public void setShowPaymentUrl(String url) {
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.mOrderId);
        response.putString("TXNAMOUNT", mOrder.mAmount);
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Paytm is not available here.");
        mCallback.onTransactionResponse(response);
    }
}
