/*
 * Base screen that the other activities extend, such as AttendanceActivity. onCreate installs the
 * font interceptor and creates the shared helpers in public fields that subclasses use directly
 * once super.onCreate has returned. setupToolBar is called by a subclass after it sets its layout,
 * and puts a scaled launcher icon in place of the Up arrow. The options menu hides logout and
 * search, and the back action finishes the screen. onDestroy stops the request queue owned by this
 * screen.
 */
package com.lorvarex.parent.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    /**
     * These public fields are null until initializeViews runs inside onCreate, so subclasses may
     * only use them after calling super.onCreate.
     */
    public ApiRequest mApiRequest;
    public CheckNetworkConnection mCheck;
    public DisplayAlert mDisplay;
    public HandleVolleyError mHandle;
    public LoadingAnimation mLoading;
    public SharedPreferences mPrefs;
    public ProgressDialog mProgressDialog;
    public RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers Poppins.ttf as the default font before any subclass inflates its layout.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        initializeViews();
    }

    /**
     * Must be called after setContentView, since the toolbar is looked up by app_tool_bar in the
     * current layout.
     */
    public void setupToolBar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.app_tool_bar));
        // The launcher icon is scaled to 100x100 pixels and shown as the Up indicator, so tapping
        // it reports android.R.id.home.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(bitmapDrawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(title);
    }

    private void initializeViews() {
        this.mApiRequest = new ApiRequest(this);
        // A queue owned by this screen, separate from ApiRequest; onDestroy stops it.
        this.mRequestQueue = Volley.newRequestQueue(this);
        this.mCheck = new CheckNetworkConnection();
        this.mDisplay = new DisplayAlert();
        this.mLoading = new LoadingAnimation(this);
        this.mHandle = new HandleVolleyError();
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.mProgressDialog = new ProgressDialog(this);
    }

    /**
     * The screen's own queue stops with the screen, so its dispatcher threads do not pile up.
     */
    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }

    public float dpToPx(float dp) {
        // The unit is dip, so 8dp on a density-2.0 screen returns 16px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // menu_main is shared, so the logout and search items are hidden on these screens and only
        // the rest stay visible.
        menu.findItem(R.id.action_logout).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_back) {
            // Closes only this screen; the item is still passed to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context lets ViewPump intercept inflation, which the font setup in
        // onCreate depends on.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
