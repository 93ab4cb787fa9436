// Stand-in for the Paytm pgsdk (not served here): the order the app hands to TransactionManager.
package com.paytm.pgsdk;

/**
 * No gateway is contacted in this stand-in: only the order id and amount are kept, for the answer.
 */
public class PaytmOrder {

    final String mOrderId;
    final String mAmount;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        mOrderId = orderId;
        mAmount = amount;
    }
}
