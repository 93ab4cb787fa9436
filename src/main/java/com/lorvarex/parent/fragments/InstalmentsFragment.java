package com.lorvarex.parent.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.FeePaymentActivity;
import com.lorvarex.parent.adapters.FeeBreakupAdapter;
import com.lorvarex.parent.adapters.InstalmentNewAdapter;
import com.lorvarex.parent.models.Component;
import com.lorvarex.parent.models.InstalmentNew;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fee's instalments. Breakup and payment work as in FeeParticularFragment, for the one
 * instalment of the tapped row: the payment request names the instalment by install_no.
 */
public class InstalmentsFragment extends Fragment {

    private FeePaymentActivity mActivity;
    private View mView;
    private ListView mListView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private List<InstalmentNew> mInstalmentList;

    private static final int paytmRequestCode = 123;
    private SharedPreferences mPrefs;
    private String mYearId = "";
    private String mRazorCallback = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_instalments, container, false);
        initializeViews();
        Checkout.preload(mActivity.getApplicationContext());
        if (mCheck.isNetworkAvailable(mActivity)){
            callInstalmentsApi();
        }else {
            mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your " +
                    "network connection...");
        }
        return mView;
    }

    private void initializeViews() {
        mListView = (ListView) mView.findViewById(R.id.fragment_instalments_listview);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mInstalmentList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * The instalments come with the fee list, in its "installments" array.
     */
    private void callInstalmentsApi() {
        mLoading.startAnim(mActivity);
        HashMap<String,String> postMap = new HashMap<>();
        postMap.put("studentid",mPrefs.getString("student_id",""));
        postMap.put("parent_login_id",mPrefs.getString("user_id",""));
        postMap.put("class_id",mActivity.mClassId);
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlFeeList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("instalments",response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    mInstalmentList.clear();
                    if (responseObj.getString("status").equals("success")){
                        JSONObject feeList = responseObj.getJSONObject("currentfeelist");
                        if (feeList.get("schoolfee") instanceof JSONArray){
                            mDisplay.displayAlert(mActivity,"Your fee structure has not been fixed yet...");
                            return;
                        }
                        JSONObject feeInfoObj = feeList.getJSONObject("schoolfee");
                        mYearId = feeInfoObj.getString("year_id");
                        JSONArray instalmentArr = feeInfoObj.getJSONArray("installments");
                        for (int i=0; i<instalmentArr.length(); i++){
                            JSONObject instObj = instalmentArr.getJSONObject(i);
                            InstalmentNew model = new InstalmentNew();
                            model.setInstallNo(instObj.getString("install_no"));
                            model.setTotalAmt(instObj.getString("total_amount"));
                            model.setPaid(instObj.getString("is_paid").equals("1"));
                            model.setCanPay(instObj.getString("can_pay"));
                            ArrayList<Component> components = new ArrayList<>();
                            JSONArray breakupArr = instObj.getJSONArray("fee_breakup");
                            for (int j=0; j<breakupArr.length(); j++){
                                JSONObject breakupObj = breakupArr.getJSONObject(j);
                                Component breakup = new Component();
                                breakup.setFeeName(breakupObj.getString("fee_name"));
                                breakup.setAmount(breakupObj.getString("amount"));
                                components.add(breakup);
                            }
                            model.setComponentList(components);
                            mInstalmentList.add(model);
                        }
                    }else
                    {
                        mDisplay.displayAlert(mActivity,responseObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity,"Something went wrong!\nPlease try again...");
                }
                InstalmentNewAdapter adapter = new InstalmentNewAdapter(mActivity, mInstalmentList, InstalmentsFragment.this);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FeePaymentActivity)context;
    }

    /**
     * Asks the server for an order for one instalment; the answer names the gateway, as for the
     * whole fee.
     */
    private void callInstalmentPaymentApi(String installNo) {
        mLoading.startAnim(mActivity);
        PackageInfo packageInfo = null;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;
        HashMap<String,String> postMap = new HashMap<>();
        postMap.put("studentid",mPrefs.getString("student_id",""));
        postMap.put("parent_login_id",mPrefs.getString("user_id",""));
        postMap.put("year_id",mYearId);
        postMap.put("class_id",mActivity.mClassId);
        postMap.put("install_no",installNo);
        postMap.put("source","android");
        postMap.put("version",versionName); // app version
        Log.d("checkPayment params:",postMap.toString());
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlSchoolFeePayment(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("payment_response",response);
                try{
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.getString("status").equals("success")){
                        JSONObject tempObj = responseObj.getJSONObject("payment_param");
                        if (tempObj.getString("pg_type").equals("paytm")){ // paytm
                            PaytmOrder order = new PaytmOrder(tempObj.getString("orderID"),tempObj.getString("paytmMID"),
                                    tempObj.getString("paytmToken"),tempObj.getString("amount"),tempObj.getString("paytmCallback"));
                            TransactionManager transactionManager = new TransactionManager(
                                    order, new PaytmPaymentTransactionCallback() {
                                @Override
                                public void someUIErrorOccurred(String s) {
                                    System.out.println("UI error:"+s);
                                }

                                @Override
                                public void onTransactionResponse(Bundle bundle) {
                                    if(bundle!=null){
                                        System.out.println("paytm: "+bundle.toString());
                                        if (bundle.getString("STATUS").equals("TXN_FAILURE") && bundle.getString("RESPMSG")
                                                .equals("User has not completed transaction.")){
                                            // means transaction was cancelled
                                            mDisplay.displayAlert(mActivity,"Your transaction was cancelled...");
                                            return;
                                        }
                                        HashMap<String, String> map = new HashMap<>();
                                        Set<String> keys = bundle.keySet();
                                        for (String key : keys) {
                                            map.put(key, bundle.get(key).toString());
                                        }
                                        callPaytmResponseApi(map);
                                    }else{
                                        mDisplay.displayAlert(mActivity,"No response from Paytm...");
                                    }
                                }

                                @Override
                                public void networkNotAvailable() {
                                    System.out.println("network not available");
                                }

                                @Override
                                public void onErrorProceed(String s) {
                                    System.out.println("Error: "+s);
                                }

                                @Override
                                public void clientAuthenticationFailed(String s) {
                                    System.out.println("Authentication failed: "+s);
                                }

                                @Override
                                public void onErrorLoadingWebPage(int i, String s, String s1) {
                                    System.out.println("Web page error: "+s+" , "+s1);
                                }

                                @Override
                                public void onBackPressedCancelTransaction() {
                                    System.out.println("user cancelled transaction");
                                }

                                @Override
                                public void onTransactionCancel(String s, Bundle bundle) {
                                    System.out.println("Transaction cancelled"+s+bundle.toString());
                                }
                            });
                            if (tempObj.getString("mode").equals("test")){
                                transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage");
                            }
                            transactionManager.setAppInvokeEnabled(false);
                            transactionManager.startTransaction(mActivity, paytmRequestCode);
                        } else if (tempObj.getString("pg_type").equals("razorpay")){ // razorpay
                            mRazorCallback = tempObj.getString("razor_callback");
                            Checkout checkout = new Checkout();
                            try {
                                JSONObject options = new JSONObject();
                                options.put("name", tempObj.getString("name"));
                                options.put("description", "School Fees");
                                options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                                options.put("currency", tempObj.getString("currency"));
                                options.put("amount", tempObj.getString("amount"));
                                options.put("order_id",tempObj.getString("razor_oid"));

                                JSONObject preFill = new JSONObject();
                                preFill.put("email", mPrefs.getString("user_email",""));
                                preFill.put("contact", mPrefs.getString("user_phone",""));

                                options.put("prefill", preFill);

                                checkout.setKeyID(tempObj.getString("razor_apikey"));
                                checkout.open(mActivity, options);
                            } catch(Exception e) {
                                Toast.makeText(mActivity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }else{
                        mDisplay.displayAlert(mActivity, responseObj.getString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    /**
     * Pays the instalment of row pos when it is unpaid, can_pay is "1" and the network is up.
     */
    public void callPaymentApi(int pos) {
        InstalmentNew in = mInstalmentList.get(pos);
        if (!in.isPaid() && in.getCanPay().equals("1") && mCheck.isNetworkAvailable(mActivity)){
            callInstalmentPaymentApi(in.getInstallNo());
        }
    }

    /**
     * The activity-result route of the Paytm flow, as in FeeParticularFragment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == paytmRequestCode && data!=null) {
            System.out.println("paytm response: "+data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"));
            try {
                JSONObject paytm = new JSONObject(data.getStringExtra("response"));
                if (paytm.getString("STATUS").equals("TXN_FAILURE") && paytm.getString("RESPMSG")
                        .equals("User has not completed transaction.")){
                    // means transaction was cancelled
                    mDisplay.displayAlert(mActivity,"Your transaction was cancelled...");
                    return;
                }
                Iterator<String> keys = paytm.keys();
                HashMap<String, String> map = new HashMap<>();
                while (keys.hasNext()){
                    String key = keys.next();
                    map.put(key,paytm.get(key).toString());
                }
                callPaytmResponseApi(map);
            } catch (JSONException e) {
                e.printStackTrace();
                mDisplay.displayAlert(mActivity,data.getStringExtra("response"));
            }
        }
    }

    /**
     * Shows the breakup of the instalment of row pos.
     */
    public void displayFeeBreakup(int pos) {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_fee_breakup);
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_box_fee_breakup_title);
        textView.setText("Instalment " + mInstalmentList.get(pos).getInstallNo() + " Breakup");
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_fee_breakup_listview);
        listView.setAdapter(new FeeBreakupAdapter(mActivity,mInstalmentList.get(pos).getComponentList()));
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void callPaytmResponseApi(final HashMap<String, String> params) {
        mLoading.startAnim(mActivity);
        StringRequest request = new StringRequest(Request.Method.POST, Singleton.getInstance().getUrlPaytmResponse(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mLoading.stopAnim();
                        Log.d("response",response);
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getString("status").equals("yes")){
                                new AlertDialog.Builder(mActivity)
                                        .setCancelable(false)
                                        .setTitle("Success!!!")
                                        .setMessage("Your payment was completed successfully.\n" +
                                                "You can check your payment history in Fee History.")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mActivity.callFeeParticularsApi("");
                                            }
                                        })
                                        .show();
                            }else{
                                //failed
                                new AlertDialog.Builder(mActivity)
                                        .setCancelable(false)
                                        .setTitle("Failed...")
                                        .setMessage(responseObj.getString("msg"))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mActivity.callFeeParticularsApi("");
                                            }
                                        })
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity,error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        RequestQueue queue = Volley.newRequestQueue(mActivity);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Razorpay's result for an instalment, handed on by FeePaymentActivity as for the whole fee.
     */
    public void checkRazorResponse(PaymentData data, boolean success) {
        if (success){
            if (mCheck.isNetworkAvailable(mActivity))
                callRazorPayResponseApi(data);
            else
                mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your " +
                        "network connection...");
        } else {
            mDisplay.displayAlert(mActivity,"Payment failed...");
        }
    }

    private void callRazorPayResponseApi(PaymentData data) {
        mLoading.startAnim(mActivity);
        HashMap<String,String> postMap = new HashMap<>();
        postMap.put("paymentID",data.getPaymentId());
        postMap.put("orderID",data.getOrderId());
        postMap.put("signature",data.getSignature());
        postMap.put("student_id",mPrefs.getString("student_id",""));
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlBase()+"parentapi/"+mRazorCallback,
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mLoading.stopAnim();
                        Log.d("razor response", response);
                        try {
                            JSONObject secondResponseObj = new JSONObject(response);
                            if (secondResponseObj.getString("status").equals("yes")){
                                new AlertDialog.Builder(mActivity)
                                        .setCancelable(false)
                                        .setTitle("Success!!!")
                                        .setMessage("Your payment was completed successfully.\n" +
                                                "You can check your payment history in Fee History.")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mActivity.setupViewPager();
                                            }
                                        })
                                        .show();
                            } else {
                                //failed
                                new AlertDialog.Builder(mActivity)
                                        .setCancelable(false)
                                        .setTitle("Failed...")
                                        .setMessage(secondResponseObj.getString("msg"))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mActivity.setupViewPager();
                                            }
                                        })
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDisplay.displayAlert(mActivity,"Some error occurred. If your amount was " +
                                    "deducted, please contact our support team.");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mLoading.stopAnim();
                        mHandle.handleError(mActivity,error);
                    }
                });
    }
}
