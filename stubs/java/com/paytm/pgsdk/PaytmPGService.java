// Stand-in for the Paytm pgsdk (not served here): the app only declares a field of this type.
package com.paytm.pgsdk;

public class PaytmPGService {
}
