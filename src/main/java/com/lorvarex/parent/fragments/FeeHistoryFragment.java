/*
 * Shows the current student's fee payments as a list of plain text rows. onAttach keeps the host
 * activity, which every helper below uses as its Context, so it must run before onCreateView.
 * onCreateView inflates the layout, builds the helpers, and either posts the request or shows a
 * network alert. The response callback turns each "feehistory" entry into a three-line string and
 * always sets the adapter with the empty-view text, even when no row was parsed. An error callback
 * only stops the animation and hands the error on, so the list is left without an adapter.
 */
package com.lorvarex.parent.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.FeePaymentActivity;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payments made for the current student, one plain text row each.
 */
public class FeeHistoryFragment extends Fragment {

    /**
     * Set only in onAttach; the cast there means the host must be a FeePaymentActivity or
     * attaching throws ClassCastException.
     */
    private FeePaymentActivity mActivity;
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fee_history, container, false);
        // Must come before the check below, because mCheck is created inside initializeViews.
        initializeViews();
        if (mCheck.isNetworkAvailable(mActivity)) {
            callFeeHistoryApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your " +
                    "network connection...");
        }
        return mView;
    }

    /**
     * Needs mView inflated and mActivity already set by onAttach, since the helpers and
     * preferences are built from it.
     */
    private void initializeViews() {
        mListView = (ListView) mView.findViewById(R.id.fragment_fee_history_listview);
        mEmptyView = (TextView) mView.findViewById(R.id.fragment_fee_history_empty_view);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private void callFeeHistoryApi() {
        // Every path through both callbacks stops this animation, whether the request succeeds,
        // fails or returns bad JSON.
        mLoading.startAnim(mActivity);
        HashMap<String, String> postMap = new HashMap<>();
        // A missing preference is sent as an empty string rather than stopping the request.
        postMap.put("studentid", mPrefs.getString("student_id", ""));
        postMap.put("parent_login_id", mPrefs.getString("user_id", ""));
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlFeeHistory(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_history", response);
                // Stays empty when status is not "success", so the empty text is shown under the
                // server's message.
                List<String> payments = new ArrayList<>();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Any other status shows the server's "msg" text; a missing "msg" key throws
                    // and falls to the generic alert below.
                    if (responseObj.getString("status").equals("success")) {
                        JSONArray historyArr = responseObj.getJSONArray("feehistory");
                        for (int i = 0; i < historyArr.length(); i++) {
                            JSONObject obj = historyArr.getJSONObject(i);
                            // Example: description "Tuition", amount "5000", a paid date d and
                            // receipt "R12" give "Tuition", then "₹ 5000   d", then "Receipt No:
                            // R12" on three lines; a missing key throws, and the rows already
                            // added are kept.
                            payments.add(obj.getString("description") + "\n\u20b9 " + obj.getString("amount")
                                    + "   " + obj.getString("paid_date") + "\nReceipt No: " + obj.getString("receipt_no"));
                        }
                    } else {
                        mDisplay.displayAlert(mActivity, responseObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }
                // Runs after every parsed or unparsed response, so an empty list always shows this
                // text instead of a blank view.
                mEmptyView.setText("No payments made yet...");
                mListView.setEmptyView(mEmptyView);
                mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, payments));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // No adapter is set on this path, so the list stays blank and the empty text is
                // not shown.
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FeePaymentActivity) context;
    }
}
