/*
 * One instalment as InstalmentsFragment.showList fills it: number, total, paid state, can-pay flag
 * and its fee breakup. is_paid equal to "1" becomes paid true; any other text is false.
 */
package com.lorvarex.parent.models;

import java.util.ArrayList;

public class InstalmentNew {

    private String installNo;
    /**
     * callPaymentApi parses this with Double.parseDouble and casts to int, so "1500.75" pays 1500
     * and non-numeric text throws.
     */
    private String totalAmt;
    private boolean paid;
    /**
     * Payment goes ahead only when this equals "1" and paid is false.
     */
    private String canPay;
    private ArrayList<Component> componentList;

    public String getInstallNo() {
        return installNo;
    }

    public void setInstallNo(String installNo) {
        this.installNo = installNo;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public ArrayList<Component> getComponentList() {
        return componentList;
    }

    public void setComponentList(ArrayList<Component> componentList) {
        this.componentList = componentList;
    }
}
