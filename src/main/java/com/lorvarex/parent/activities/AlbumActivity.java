/*
 * Shows a tabbed gallery screen with one tab per year returned by the server. onCreate installs
 * the font interceptor and toolbar, then initializeViews creates the helpers and the empty year
 * list, which callYearApi needs before it runs. callYearApi posts the parent login id and school
 * id from default shared preferences, turns the JSON array reply into YearBean entries in
 * mYearList, and attaches a new ViewPagerAdapter linked to the TabLayout. The adapter reads
 * mYearList directly for tab count, titles and pages, so the tabs match the list. Without a
 * network connection only an alert is shown and no tabs are built.
 */
package com.lorvarex.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.R;
import com.lorvarex.parent.fragments.AlbumFragment;
import com.lorvarex.parent.models.YearBean;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends AppCompatActivity {
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mLoading;
    private SharedPreferences mPrefs;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Shared by the response handler, which fills it, and the adapter, which reads it live; its
     * size is the tab count.
     */
    private List<YearBean> mYearList;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The font config is registered before setContentView so the layout inflated next already
        // goes through the interceptor set up here.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        setContentView(R.layout.activity_album);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_album_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Gallery");
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_album_toolbar);
        // Apply the app font to the toolbar title views
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) child, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }
        // Must run before the network check, because mCheck is only created inside initializeViews
        // and would still be null otherwise.
        initializeViews();
        if (this.mCheck.isNetworkAvailable(this)) {
            callYearApi();
        } else {
            this.mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    /**
     * Count, titles and pages come from the outer mYearList, with position n mapped to the n-th
     * YearBean: tab 0 shows the first year's name and holds an AlbumFragment built from that
     * year's id.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AlbumActivity.this.mYearList.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            new AlbumFragment();
            // FragmentStatePagerAdapter calls this whenever a page must be created; the fragment
            // receives only the year id.
            return AlbumFragment.newInstance(AlbumActivity.this.mYearList.get(position).getId());
        }

        @Override
        public int getCount() {
            return AlbumActivity.this.mYearList.size();
        }

        private void addFrag(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar Up arrow reports android.R.id.home, which is turned into a back press; the
        // item is still passed to super.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void initializeViews() {
        this.mTabLayout = (TabLayout) findViewById(R.id.activity_album_tab_layout);
        this.mViewPager = (ViewPager) findViewById(R.id.activity_album_viewpager);
        this.mCheck = new CheckNetworkConnection();
        this.mDisplay = new DisplayAlert();
        this.mLoading = new LoadingAnimation(this);
        this.mHandle = new HandleVolleyError();
        this.mApiRequest = new ApiRequest(this);
        // Starts empty and stays empty until the year reply arrives, so the pager shows no tabs
        // before then.
        this.mYearList = new ArrayList<>();
        // Supplies user_id and school_id for the year request; a missing key is sent as an empty
        // string.
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void callYearApi() {
        // The animation is stopped as the first step of both the success and error callbacks.
        this.mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_login_id", this.mPrefs.getString("user_id", ""));
        params.put("school_id", this.mPrefs.getString("school_id", ""));
        this.mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlYearList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                AlbumActivity.this.mLoading.stopAnim();
                Log.d("year", response);
                try {
                    // Expects an array of objects that each have "id" and "year"; a reply of one
                    // object with id "5" yields one tab titled by its year string whose fragment
                    // gets "5". A missing key throws JSONException, which only logs and keeps the
                    // entries added so far.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        YearBean yearBean = new YearBean();
                        yearBean.setId(jsonObject.getString("id"));
                        yearBean.setName(jsonObject.getString("year"));
                        AlbumActivity.this.mYearList.add(yearBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the adapter is still attached with whatever
                // years were read.
                AlbumActivity.this.mViewPager.removeAllViews();
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(AlbumActivity.this.getSupportFragmentManager());
                AlbumActivity.this.mViewPager.setAdapter(viewPagerAdapter);
                // The tabs are built from the adapter's getPageTitle, one tab per entry in
                // mYearList.
                AlbumActivity.this.mTabLayout.setupWithViewPager(AlbumActivity.this.mViewPager);
            }

            @Override
            public void onError(VolleyError volleyError) {
                AlbumActivity.this.mLoading.stopAnim();
                // Error display is delegated to HandleVolleyError after the animation stops.
                AlbumActivity.this.mHandle.handleError(AlbumActivity.this, volleyError);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context lets ViewPump intercept inflation, which the font config
        // registered in onCreate depends on.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
