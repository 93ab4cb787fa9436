/*
 * Shows the selected child's curriculum areas as a list of tappable rows loaded from a server call
 * when the screen opens. onCreate registers the default font, looks up the views and, if the
 * network check passes, posts the parent and school ids from preferences. The response callback
 * turns each curriculum entry into a bean, has the adapter build one row view per bean, adds the
 * rows straight into a LinearLayout, animates them and makes each row open the details screen.
 * onResume refreshes the child banner from preferences each time the screen returns, and the two
 * header links open the profile or child-switch screens.
 */
package com.lorvarex.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.CurriculumAdapter;
import com.lorvarex.parent.models.CurriculumBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mImageView;
    private LinearLayout mLinearLayoutMain, mLinearLayoutProfileBanner;
    private FrameLayout mFrameLayoutLanguage, mFrameLayoutSensorial, mFrameLayoutCulture,mFrameLayoutArithmetic,mFrameLayoutPracticalLife;
    private TextView mTextViewName, mTextViewClass, mTextViewProfile, mTextViewSwitch;
    /**
     * Loaded once in initializeViews and shared by every row, so alternate rows start the same
     * Animation instance.
     */
    private Animation animSlideFromLeft, animSlideFromRight;
    /**
     * Filled in server order; a row's index in mLinearLayoutMain is also its index here, which the
     * row click handler relies on.
     */
    private List<CurriculumBean> mCurriculumBeanList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //font style code
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // The font interceptor is registered just above, before this inflation, so views inflated
        // from this layout get the default font.
        setContentView(R.layout.activity_curriculum);

        //initialize views
        initializeViews();

        //check network connection
        if(mCheck.isNetworkAvailable(this)){
            // The request is only sent when the check passes; otherwise the alert is shown and the
            // list stays empty.
            callCurriculumApi();
        }else {
            mDisplay.ShowAlert(this,"Network Error","Please check your internet connection!");
        }

        // The same listeners are set again in onResume; setting them twice just replaces the
        // listener with the same object.
        mTextViewProfile.setOnClickListener(this);
        mTextViewSwitch.setOnClickListener(this);
    }

    private void initializeViews(){

        setSupportActionBar((Toolbar) findViewById(R.id.activity_curriculum_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  "+"Curriculum");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_curriculum_toolbar);
        // Walks the toolbar's direct children and applies the font to each TextView found, which
        // covers the title view the toolbar shows.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CalligraphyUtils.applyFontToTextView(textView, TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf"));
            }
        }

        mImageView = (ImageView) findViewById(R.id.activity_curriculum_image);
        mTextViewName = (TextView) findViewById(R.id.activity_curriculum_name);
        mTextViewClass = (TextView) findViewById(R.id.activity_curriculum_class_section);

        mLinearLayoutProfileBanner = (LinearLayout) findViewById(R.id.activity_c_ll_profile_banner);
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.activity_curriculum_ll_main);
        // Created here, before any request, so the response callback has a list to append to.
        mCurriculumBeanList = new ArrayList<>();

        mTextViewProfile = (TextView) findViewById(R.id.activity_curriculum_textView_profile);
        mTextViewSwitch = (TextView) findViewById(R.id.activity_curriculum_textView_switch);

        animSlideFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        animSlideFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
    }

    private void callCurriculumApi(){
        // Shown before the request; both onResponse and onError dismiss it first.
        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        // Missing preferences are sent as empty strings, not null.
        params.put("parent_login_id", mPrefs.getString("user_id",""));
        params.put("school_id", mPrefs.getString("school_id",""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCurriculum(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Curriculum Success===>", response);
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Compared case-insensitively; any other status shows the server failure
                        // alert, while a missing key throws JSONException and shows the parse
                        // alert.
                        if (obj.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = obj.getJSONArray("curriculum");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject  = jsonArray.getJSONObject(i);

                                CurriculumBean mCurriculumBean = new CurriculumBean();
                                mCurriculumBean.setId(jsonObject.getString("id"));
                                mCurriculumBean.setCurriculumName(jsonObject.getString("curriculum_name"));

                                // An empty path stays empty; otherwise the relative path is
                                // appended to the base URL, e.g. "img/a.png" becomes the base
                                // followed by "img/a.png".
                                if(jsonObject.getString("image_path").isEmpty()){
                                    mCurriculumBean.setIconPath("");
                                }else{
                                    mCurriculumBean.setIconPath(Singleton.getInstance().getUrlMontBase()+jsonObject.getString("image_path"));
                                }
                                mCurriculumBeanList.add(mCurriculumBean);
                            }

                            CurriculumAdapter mCurriculumAdapter = new CurriculumAdapter(CurriculumActivity.this,mCurriculumBeanList);

                            // Clears any rows already in the layout before the new ones are added.
                            mLinearLayoutMain.removeAllViews();
                            // The adapter is used only as a view factory: each getView call gets a
                            // null convertView, so every row is built fresh and all rows exist at
                            // once with no recycling.
                            for (int i = 0; i < mCurriculumAdapter.getCount(); i++) {
                                View item = mCurriculumAdapter.getView(i, null, mLinearLayoutMain);
                                mLinearLayoutMain.addView(item);
                            }

                            for (int i = 0; i < mLinearLayoutMain.getChildCount(); i++) {
                                View child = mLinearLayoutMain.getChildAt(i);
                                // Even indices slide in from the right and odd ones from the left:
                                // row 0 right, row 1 left, row 2 right.
                                if (i % 2 == 0) {
                                    child.startAnimation(animSlideFromRight);
                                } else {
                                    child.startAnimation(animSlideFromLeft);
                                }

                                // A final copy of the loop index is captured by the listener,
                                // which looks the bean up by that index in mCurriculumBeanList.
                                final int position = i;
                                child.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CurriculumActivity.this, CurriculumDetailsActivity.class);
                                        // Passes the tapped entry's id and name as extras under
                                        // these two keys.
                                        intent.putExtra("curriculum_id",mCurriculumBeanList.get(position).getId());
                                        intent.putExtra("curriculum_name",mCurriculumBeanList.get(position).getCurriculumName());
                                        startActivity(intent);
                                    }
                                });

                            }

                        }else {
                            mDisplay.ShowAlert(CurriculumActivity.this,"Failed!","Something went wrong at server side");
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing key lands here; the dialog was already
                        // dismissed at the top of onResponse.
                        e.printStackTrace();
                        mDisplay.ShowAlert(CurriculumActivity.this,"oh! Error","Unable to parse json data");
                    }
                } else {
                    mDisplay.ShowAlert(CurriculumActivity.this,"oh! Error","Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley errors skip parsing; the alert text comes from mHandle's mapping of the
                // error.
                Log.d("Curriculum Fail===>", error.toString());
                mProgressDialog.dismiss();
                mDisplay.ShowAlert(CurriculumActivity.this,"oh! Error",mHandle.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // The toolbar's up arrow goes through onBackPressed so the same exit animation plays
            // as for the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's interceptors run on inflation in this activity;
        // without it the font settings would not be applied.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // finish comes first and the transition override directly after it, replacing the default
        // exit animation for this close.
        finish();
        // For transition ( ANIMATION )
        overridePendingTransition(R.anim.slide_fast, R.anim.move_fast);
    }

    @Override
    public void onClick(View v) {
        Intent profile_intent,i;
        // Dispatches on the view id, so only the two header links registered in onCreate and
        // onResume do anything here.
        switch (v.getId()) {
            case R.id.activity_curriculum_textView_profile:
                profile_intent=new Intent(CurriculumActivity.this,ProfileMActivity.class);
                startActivity(profile_intent);
                break;

            case R.id.activity_curriculum_textView_switch:
                i = new Intent(CurriculumActivity.this,ChildListActivity.class);
                // The "montessori" type extra tells ChildListActivity which kind of child list is
                // being switched from.
                i.putExtra("type","montessori");
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTextViewName.setText(mPrefs.getString("student_name",""));
        // Builds the class line, e.g. class "UKG" and section "A" give UKG   "A".
        mTextViewClass.setText(mPrefs.getString("student_class","")+"   \""+mPrefs.getString("student_section","")+"\"");
        // Resets to the placeholder first, so a child without a stored image does not keep the
        // previous photo; Glide replaces it when a URL exists.
        mImageView.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image","").equals("")) {
            Glide.with(CurriculumActivity.this).load(mPrefs.getString("student_image","")).into(mImageView);
        }
        // add clicklistener  profile and switch and check single child or not
        mTextViewSwitch.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);

        // Only hides the switch link; nothing in this screen makes it visible again.
        if(mPrefs.getString("single_child","").equals("true"))
            mTextViewSwitch.setVisibility(View.GONE);
    }
}
