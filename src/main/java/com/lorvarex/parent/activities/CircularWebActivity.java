package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorvarex.parent.R;

/**
 * Shows one web page under a toolbar title: the "url" and "title" extras, or whatever a subclass
 * returns from getPageUrl and getPageTitle.
 */
public class CircularWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_web);
        setupToolBar(getPageTitle());

        WebView webView = findViewById(R.id.activity_circular_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (mCheck.isNetworkAvailable(this)) {
            webView.loadUrl(getPageUrl());
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
