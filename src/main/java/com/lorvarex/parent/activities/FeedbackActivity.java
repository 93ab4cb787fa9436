/*
 * Shows two tabs over one WebView. The Feedback tab loads the feedback page with the parent,
 * student, school and branch ids from shared preferences as query parameters, and Rate App loads
 * the rating page with only the parent id. Selecting a tab restyles the custom tab labels and
 * swaps the URL, while the WebViewClient runs the loading animation from page start to finish. The
 * Calligraphy setup in onCreate and the wrapped context in attachBaseContext together give
 * inflated views the default Poppins font.
 */
package com.lorvarex.parent.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Singleton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FeedbackActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private WebView mWebView;
    /**
     * initializeViews creates these before any use; URL building and the WebView callbacks depend
     * on mPrefs and mLoading being set.
     */
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configured before super.onCreate and setContentView, so the layout inflated below
        // already gets the default font. The fontPath attribute lets a single view name its own
        // font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolBar("Feedback");
        initializeViews();
        // The tabs must exist before createTabIcons, which loops over the current tab count.
        mTabLayout.addTab(mTabLayout.newTab().setText("Feedback"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Rate App"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Opens on the Feedback page, matching tab 0 being styled as selected. Parameter names are
        // appended straight onto the base URL, so that URL has to end ready for them.
        mWebView.loadUrl(Singleton.getInstance().getUrlFeedback() + "parent_login_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", "") + "&school_id=" + mPrefs.getString("school_id", "") + "&branch_id=" + mPrefs.getString("branch_id", ""));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoading.startAnim(FeedbackActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.stopAnim();
            }
        });
        createTabIcons();
        // Selecting a tab restyles its label and also reloads the WebView, so going back to a tab
        // reloads its page instead of restoring it.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabLabel = view.findViewById(R.id.tab);
                    tabLabel.setBackgroundResource(R.drawable.login_btn_bg);
                    if (tab.getPosition() == 0) {
                        tabLabel.setText("Feedback");
                    } else {
                        tabLabel.setText("Rate App");
                    }
                    tabLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                }
                if (tab.getPosition() == 0) {
                    mWebView.loadUrl(Singleton.getInstance().getUrlFeedback() + "parent_login_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", "") + "&school_id=" + mPrefs.getString("school_id", "") + "&branch_id=" + mPrefs.getString("branch_id", ""));
                } else if (tab.getPosition() == 1) {
                    mWebView.loadUrl(Singleton.getInstance().getUrlRateApp() + "parent_login_id=" + mPrefs.getString("user_id", ""));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabLabel = tab.getCustomView().findViewById(R.id.tab);
                tabLabel.setBackgroundResource(R.drawable.linear_home_bg);
                if (tab.getPosition() == 0) {
                    tabLabel.setText("Feedback");
                } else {
                    tabLabel.setText("Rate App");
                }
                tabLabel.setTextColor(getResources().getColor(R.color.dark_gray));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Replaces each tab with a custom_tab view. Tab 0 gets the selected style and every other tab
     * the unselected one, because the screen opens on Feedback.
     */
    private void createTabIcons() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView tabLabel = tabView.findViewById(R.id.tab);
            if (i == 0) {
                tabLabel.setText("Feedback");
                tabLabel.setBackgroundResource(R.drawable.login_btn_bg);
                tabLabel.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                tabLabel.setText("Rate App");
                tabLabel.setBackgroundResource(R.drawable.linear_home_bg);
                tabLabel.setTextColor(getResources().getColor(R.color.dark_gray));
            }
            mTabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back; super still runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_feedback_tab_layout);
        mWebView = findViewById(R.id.activity_feedback_web_webview);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Wrapping the base context lets ViewPump intercept inflation in this activity; without it the
     * font setup in onCreate would not apply here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
