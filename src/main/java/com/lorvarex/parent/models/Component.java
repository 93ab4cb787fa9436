/*
 * One named fee amount, both as strings; FeeList and InstalmentNew keep lists of these as their
 * breakup.
 */
package com.lorvarex.parent.models;

public class Component {

    private String feeName;
    private String amount;

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
