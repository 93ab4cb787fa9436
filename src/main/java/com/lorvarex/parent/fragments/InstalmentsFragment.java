package com.lorvarex.parent.fragments;

import com.lorvarex.parent.adapters.InstalmentNewAdapter;
import com.lorvarex.parent.models.Component;
import com.lorvarex.parent.models.InstalmentNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fee's page with its instalments listed in place of the whole fee. Breakup and payment are
 * FeeParticularFragment's, for the one instalment of the tapped row.
 */
public class InstalmentsFragment extends FeeParticularFragment {

    private List<InstalmentNew> mInstalmentList = new ArrayList<>();

    @Override
    protected void showList(String response) {
        mInstalmentList.clear();
        try {
            JSONArray instalmentArr = new JSONObject(response).getJSONObject("currentfeelist")
                    .getJSONObject("schoolfee").getJSONArray("installments");
            for (int i = 0; i < instalmentArr.length(); i++) {
                JSONObject instObj = instalmentArr.getJSONObject(i);
                InstalmentNew model = new InstalmentNew();
                model.setInstallNo(instObj.getString("install_no"));
                model.setTotalAmt(instObj.getString("total_amount"));
                model.setPaid(instObj.getString("is_paid").equals("1"));
                model.setCanPay(instObj.getString("can_pay"));
                ArrayList<Component> components = new ArrayList<>();
                JSONArray breakupArr = instObj.getJSONArray("fee_breakup");
                for (int j = 0; j < breakupArr.length(); j++) {
                    Component breakup = new Component();
                    breakup.setFeeName(breakupArr.getJSONObject(j).getString("fee_name"));
                    breakup.setAmount(breakupArr.getJSONObject(j).getString("amount"));
                    components.add(breakup);
                }
                model.setComponentList(components);
                mInstalmentList.add(model);
            }
        } catch (JSONException e) {
            // The fee load has already told the user what went wrong.
            e.printStackTrace();
        }
        mListView.setAdapter(new InstalmentNewAdapter(mActivity, mInstalmentList, this));
    }

    /**
     * Pays the instalment of row pos when it is unpaid, can_pay is "1" and the network is up.
     */
    public void callPaymentApi(int pos) {
        InstalmentNew in = mInstalmentList.get(pos);
        if (!in.isPaid() && in.getCanPay().equals("1") && mCheck.isNetworkAvailable(mActivity)) {
            callFeePaymentApi((int) Double.parseDouble(in.getTotalAmt()), in.getInstallNo());
        }
    }

    public void displayFeeBreakup(int pos) {
        mBreakupList.clear();
        mBreakupList.addAll(mInstalmentList.get(pos).getComponentList());
        displayFeeBreakup();
    }
}
