// Stand-in for the Paytm pgsdk (not served here): the order the app hands to TransactionManager.
package com.paytm.pgsdk;

/**
 * No gateway is contacted in this stand-in, so the order's values are not kept.
 */
public class PaytmOrder {

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
    }
}
