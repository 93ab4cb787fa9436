/*
 * One fee summary: total, amount, balance, paid, stage, opted, can-pay flag, fees paid, last date,
 * class and year names, plus the fee breakup. All values are strings, so callers parse any amount
 * they compute with.
 */
package com.lorvarex.parent.models;

import java.util.ArrayList;

public class FeeList {

    /**
     * grandTotal, totalPaid, stage and opted have setters only; no getter here reads them.
     */
    private String grandTotal;
    private String feeAmt;
    private String totalBalance;
    private String totalPaid;
    private String stage;
    private String opted;
    /**
     * A string flag, not a boolean; nothing here limits its values.
     */
    private String canPay;
    private String feesPaid;
    private String lastDate;
    private String className;
    private String yearName;
    /**
     * The breakup list is stored by reference; getBreakupList returns the same list, null until
     * set.
     */
    private ArrayList<Component> breakupList;

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getFeeAmt() {
        return feeAmt;
    }

    public void setFeeAmt(String feeAmt) {
        this.feeAmt = feeAmt;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setTotalPaid(String totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setOpted(String opted) {
        this.opted = opted;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public String getFeesPaid() {
        return feesPaid;
    }

    public void setFeesPaid(String feesPaid) {
        this.feesPaid = feesPaid;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public ArrayList<Component> getBreakupList() {
        return breakupList;
    }

    public void setBreakupList(ArrayList<Component> breakupList) {
        this.breakupList = breakupList;
    }
}
