/*
 * Loads the fee summary for the student and parent stored in shared preferences, then builds Full
 * Payment, Instalments and Fee History pages, choosing which ones from the instalment and payment
 * flags in the reply. callFeeParticularsApi drives everything. On first load it sends an empty
 * class id. When the reply lists classes, pages appear only after one is picked in the class
 * dialog, which stores its id in mClassId and calls the API again. Razorpay results and activity
 * results go to whichever page is current, found through the pager adapter.
 */
package com.lorvarex.parent.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.ClassAdapter;
import com.lorvarex.parent.fragments.FeeHistoryFragment;
import com.lorvarex.parent.fragments.FeeParticularFragment;
import com.lorvarex.parent.fragments.InstalmentsFragment;
import com.lorvarex.parent.models.FeeList;
import com.lorvarex.parent.models.YearBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current student's fees in tabs whose set depends on the instalment and payment state,
 * and hands Razorpay results to the page that started the payment.
 */
public class FeePaymentActivity extends BaseActivity implements View.OnClickListener, PaymentResultWithDataListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<FeeList> mFeeListList;
    private List<YearBean> mClassList;
    private TextView mTextViewSelectClass, mTextViewClass, mTextViewName;
    private LinearLayout mButtonView, mButtonSwitch, mChildLayout;
    private ImageView mImageViewChild;
    /**
     * Class id sent as class_id on every fee request. It starts empty and is set either from the
     * dialog pick or, when the reply lists no classes, from the reply's schoolfee class_id; being
     * public it can be read from outside the activity.
     */
    public String mClassId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_payment);
        setupToolBar("Fee Payment");
        initializeViews();
        // An empty argument means no class has been chosen yet. If the reply then lists classes,
        // only the select-class control is shown and no pages are built.
        callFeeParticularsApi("");
        mTextViewSelectClass.setOnClickListener(this);
    }

    /**
     * The argument only decides whether pages are built; the request itself always sends mClassId.
     * A status other than success shows the server's msg, and a schoolfee sent as an array means
     * no fee structure yet. Otherwise the class list is refreshed, a FeeList summary is stored and
     * the pager is rebuilt. A JSONException ends in the generic retry alert.
     */
    public void callFeeParticularsApi(final String value_class) {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        Log.d("stu_id", mPrefs.getString("student_id", ""));
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("class_id", mClassId);
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlFeeList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_particulars", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Cleared before the status check, so a failed or unfixed reply leaves no
                    // earlier summary behind.
                    mFeeListList.clear();
                    if (object.getString("status").equals("success")) {
                        JSONObject currentFeeListObject = object.getJSONObject("currentfeelist");
                        // The server signals an unfixed structure by sending schoolfee as an array
                        // instead of an object.
                        if (currentFeeListObject.get("schoolfee") instanceof JSONArray) {
                            mDisplay.displayAlert(FeePaymentActivity.this, "Your fee structure has not been fixed yet...");
                        } else {
                            JSONObject schoolFeeObject = currentFeeListObject.getJSONObject("schoolfee");
                            JSONArray classArray = schoolFeeObject.getJSONArray("class_arr");
                            // Rebuilt from scratch on each reply, so repeated calls do not add
                            // duplicate entries to the class dialog.
                            mClassList.clear();
                            for (int i = 0; i < classArray.length(); i++) {
                                YearBean bean = new YearBean();
                                JSONObject classObject = classArray.getJSONObject(i);
                                bean.setId(classObject.getString("id"));
                                bean.setName(classObject.getString("class_name"));
                                mClassList.add(bean);
                            }
                            // With classes to choose from, the chooser is shown. With none, the
                            // class id comes from the reply itself, so later refreshes through
                            // setupViewPager ask for that same class.
                            if (!mClassList.isEmpty()) {
                                mTextViewSelectClass.setVisibility(View.VISIBLE);
                            } else {
                                mTextViewSelectClass.setVisibility(View.GONE);
                                mClassId = schoolFeeObject.getString("class_id");
                            }
                            // Pages are built when there is nothing to choose, or when a class was
                            // passed in. Example: the first call with "" and two classes listed
                            // skips this; picking one calls again with its id and enters here.
                            if (mClassList.isEmpty() || !value_class.equals("")) {
                                mTabLayout.setVisibility(View.VISIBLE);
                                // Stage and opted are left empty; the other fields copy the
                                // reply's totals and labels as strings.
                                FeeList bean = new FeeList();
                                bean.setGrandTotal(schoolFeeObject.getString("grandtotal"));
                                bean.setFeeAmt(schoolFeeObject.getString("feeamount"));
                                bean.setTotalBalance(schoolFeeObject.getString("totalbalance"));
                                bean.setTotalPaid(schoolFeeObject.getString("totalpaid"));
                                bean.setStage("");
                                bean.setOpted("");
                                bean.setCanPay(schoolFeeObject.getString("can_pay"));
                                bean.setFeesPaid(schoolFeeObject.getString("paid_fee"));
                                bean.setLastDate(schoolFeeObject.getString("fee_msg"));
                                bean.setClassName(schoolFeeObject.getString("class_name"));
                                bean.setYearName(schoolFeeObject.getString("academic_year"));
                                mFeeListList.add(bean);
                            }
                            // The totals may carry decimals, as "5000.50".
                            double total = 0, paid = 0, balance = 0;
                            total = Double.parseDouble(schoolFeeObject.getString("grandtotal"));
                            // The server may send the literal text null for these two fields; the
                            // value then stays 0.
                            if (!schoolFeeObject.getString("totalpaid").equals("null"))
                                paid = Double.parseDouble(schoolFeeObject.getString("totalpaid"));
                            if (!schoolFeeObject.getString("totalbalance").equals("null"))
                                balance = Double.parseDouble(schoolFeeObject.getString("totalbalance"));
                            if (mClassList.isEmpty() || !value_class.equals("")) {
                                JSONArray instalmentArray = schoolFeeObject.getJSONArray("installments");
                                // No instalments, or paid_fee 1, gives Full Payment plus Fee
                                // History. Instalments with none paid gives all three pages. Once
                                // any instalment is paid, only Instalments and Fee History remain,
                                // so full payment is no longer offered.
                                if (instalmentArray.length() == 0) {
                                    // Detaching the old adapter first makes ViewPager destroy the
                                    // previous pages before the new set is installed.
                                    mViewPager.setAdapter(null);
                                    // setupWithViewPager later removes all tabs and refills them
                                    // from the adapter. The titles shown are therefore those from
                                    // getPageTitle, and tabs from earlier calls do not pile up.
                                    mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                    mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));
                                    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, false);
                                    mViewPager.setAdapter(adapter);
                                    mTabLayout.setupWithViewPager(mViewPager);
                                } else {
                                    // getInt also accepts a numeric string such as "1"; a
                                    // non-numeric value throws and ends in the generic alert.
                                    if (schoolFeeObject.getInt("paid_fee") == 1) {
                                        mViewPager.setAdapter(null);
                                        mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                        mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));
                                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, false);
                                        mViewPager.setAdapter(adapter);
                                        mTabLayout.setupWithViewPager(mViewPager);
                                    } else {
                                        // Stops at the first instalment whose is_paid is the
                                        // string "1"; any other value counts as unpaid.
                                        boolean anyInstalmentPaid = false;
                                        for (int i = 0; i < instalmentArray.length(); i++) {
                                            JSONObject instObject = instalmentArray.getJSONObject(i);
                                            if (instObject.getString("is_paid").equals("1")) {
                                                anyInstalmentPaid = true;
                                                break;
                                            }
                                        }
                                        if (anyInstalmentPaid == false) {
                                            mViewPager.setAdapter(null);
                                            mTabLayout.addTab(mTabLayout.newTab().setText("Full Payment"));
                                            mTabLayout.addTab(mTabLayout.newTab().setText("Instalments"));
                                            mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));
                                            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 3, false);
                                            mViewPager.setAdapter(adapter);
                                            mTabLayout.setupWithViewPager(mViewPager);
                                        } else {
                                            mViewPager.setAdapter(null);
                                            mTabLayout.addTab(mTabLayout.newTab().setText("Instalments"));
                                            mTabLayout.addTab(mTabLayout.newTab().setText("Fee History"));
                                            // The true flag puts Instalments instead of Full
                                            // Payment at position 0 of the two-page adapter.
                                            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2, true);
                                            mViewPager.setAdapter(adapter);
                                            mTabLayout.setupWithViewPager(mViewPager);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        mDisplay.displayAlert(FeePaymentActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(FeePaymentActivity.this,
                            "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // Network and server errors go to the shared handler once the spinner has stopped.
                mHandle.handleError(FeePaymentActivity.this, error);
            }
        });
    }

    /**
     * Only finds views and creates the lists. The class chooser's click listener is attached in
     * onCreate, and the child header's buttons get theirs in onResume.
     */
    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_fee_payment_tablayout);
        mViewPager = findViewById(R.id.activity_fee_payment_viewpager);
        mTextViewSelectClass = findViewById(R.id.activity_fee_payment_select_class);
        mTextViewClass = findViewById(R.id.child_layout_class_section);
        mTextViewName = findViewById(R.id.child_layout_student_name);
        mImageViewChild = findViewById(R.id.child_layout_image);
        mButtonView = findViewById(R.id.child_layout_button_view);
        mButtonSwitch = findViewById(R.id.child_layout_button_switch);
        mFeeListList = new ArrayList<>();
        mClassList = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        // Each case matches a view that registered this activity as its listener.
        switch (view.getId()) {
            case R.id.child_layout_button_switch:
                startActivity(new Intent(this, ChildListActivity.class));
                break;

            case R.id.child_layout_button_view:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.activity_fee_payment_select_class:
                // The chooser is visible only when classes exist, and this guard also stops an
                // empty dialog from opening.
                if (!mClassList.isEmpty()) {
                    showClassDialog();
                }
                break;
        }
    }

    /**
     * Lists mClassList using the instalment dialog layout. A pick updates the label, stores the id
     * in mClassId and reloads the fees for it, which builds the pages.
     */
    private void showClassDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_instalment);
        ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
        final ClassAdapter adapter = new ClassAdapter(this, mClassList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mTextViewSelectClass.setText(mClassList.get(i).getName());
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                mClassId = mClassList.get(i).getId();
                // Without a network the pick is still stored and shown, but no reload happens
                // until another pick or a call to setupViewPager.
                if (mCheck.isNetworkAvailable(FeePaymentActivity.this)) {
                    callFeeParticularsApi(mClassId);
                } else {
                    mDisplay.displayAlert(FeePaymentActivity.this,
                            "Network connection unavailable!\nPlease check your network connection...");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // The current page, whose pay button started the payment (InstalmentsFragment is a
            // FeeParticularFragment too). If it is another page, the exception is caught and only
            // logged, so the payment result is dropped.
            FeeParticularFragment fragment = (FeeParticularFragment) mViewPager.getAdapter().
                    instantiateItem(mViewPager, mViewPager.getCurrentItem());
            // true tells the page the payment succeeded; it receives the Razorpay data with it.
            fragment.checkRazorResponse(paymentData, true);
        } catch (Exception e) {
            Log.e("Exception in onPaymentSuccess", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            // Same lookup as in onPaymentSuccess, with false telling the page the payment failed.
            FeeParticularFragment fragment = (FeeParticularFragment) mViewPager.getAdapter().
                    instantiateItem(mViewPager, mViewPager.getCurrentItem());
            fragment.checkRazorResponse(paymentData, false);
        } catch (Exception e) {
            Log.e("Exception in onPaymentSuccess", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Creates the pages on demand from count and instPaid, so getItem and getPageTitle must keep
     * the same order. Any count other than 2 gets the three-page order Full Payment, Instalments,
     * Fee History.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private int count;
        private boolean instPaid;

        /**
         * count 2 with paid true gives Instalments, Fee History. count 2 with paid false gives
         * Full Payment, Fee History. count 3 ignores paid.
         */
        private ViewPagerAdapter(FragmentManager manager, final int count, boolean paid) {
            super(manager);
            this.count = count;
            this.instPaid = paid;
        }

        /**
         * Returns a new fragment on each call. FragmentStatePagerAdapter keeps the instance it
         * made for a position, so instantiateItem in the payment callbacks returns the live page
         * instead of a fresh one.
         */
        @Override
        public Fragment getItem(int position) {
            if (count == 2) {
                if (instPaid) {
                    if (position == 0) {
                        return new InstalmentsFragment();
                    } else {
                        return new FeeHistoryFragment();
                    }
                } else {
                    if (position == 0) {
                        return new FeeParticularFragment();
                    } else {
                        return new FeeHistoryFragment();
                    }
                }
            } else {
                if (position == 0) {
                    return new FeeParticularFragment();
                } else if (position == 1) {
                    return new InstalmentsFragment();
                } else {
                    return new FeeHistoryFragment();
                }
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Supplies each tab's text, which setupWithViewPager reads when it fills the tab strip.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (count == 2) {
                if (instPaid) {
                    if (position == 0) {
                        return "Instalments";
                    } else {
                        return "Fee History";
                    }
                } else {
                    if (position == 0) {
                        return "Full Payment";
                    } else {
                        return "Fee History";
                    }
                }
            } else {
                if (position == 0) {
                    return "Full Payment";
                } else if (position == 1) {
                    return "Instalments";
                } else {
                    return "Fee History";
                }
            }
        }
    }

    /**
     * Reads the student details from preferences on every resume, so changes made while away from
     * this screen are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(typeface);
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" +
                mPrefs.getString("student_section", "") + "\"");
        // The placeholder is set first and is replaced by Glide only when an image URL is stored.
        mImageViewChild.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);
        }
        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);
        // Switching child is hidden when the stored flag is the string "true".
        if (mPrefs.getString("single_child", "").equals("true")) {
            mButtonSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current page gets the result, found as for Razorpay's: the fragment manager's list
        // also holds other fragments (Glide's), so its order does not follow the pages. Before the
        // pages exist there is none to hand it to.
        if (mViewPager.getAdapter() != null) {
            final Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Public refresh that reloads fees for the stored class id. Passing mClassId instead of ""
     * means pages are rebuilt whenever a class id is set.
     */
    public void setupViewPager() {
        callFeeParticularsApi(mClassId);
    }

    private void setupViewPager(ViewPager viewPager) {

    }
}
