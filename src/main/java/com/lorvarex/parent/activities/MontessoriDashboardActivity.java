/*
 * Runs the home screen a parent sees for a Montessori-stage child: it shows the child's name,
 * class, photo and any fee-due notice, and routes taps on its tiles, grid and menu to the matching
 * screens. onCreate installs the font interceptor, binds the views, registers this activity as the
 * click listener for every tile and sends a colour-code request. onResume then refreshes the
 * header from preferences and calls getCurrentYear. That call stores the server's year, student
 * details and visibility flags, and then chains callVersionApi. The default SharedPreferences are
 * the shared state, and keys written here, such as show_circular_categ and is_logged_in, decide
 * where later taps and launches go.
 */
package com.lorvarex.parent.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.HomeGridAdapter;
import com.lorvarex.parent.models.HomeGrid;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * Implements View.OnClickListener itself, so the single onClick switch on view ids serves all
 * sixteen tile layouts and the two header text views registered in onCreate.
 */
public class MontessoriDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tile containers, bound in initializeViews and registered in onCreate; most of them also
     * slide in on the first successful getCurrentYear response.
     */
    private FrameLayout mLinearLayoutFeePayment;
    private FrameLayout mLinearLayoutCurriculum;
    private FrameLayout mLinearLayoutAttendance;
    private FrameLayout mLinearLayoutPlanner;
    private FrameLayout mLinearLayoutReportCard;
    private FrameLayout mLinearLayoutAssignment;
    private FrameLayout mLinearLayoutGallery;
    private FrameLayout mLinearLayoutCalendar;
    private FrameLayout mLinearLayoutNotifications;
    private FrameLayout mLinearLayoutCirculars;
    private FrameLayout mLinearLayoutProfile;
    private FrameLayout mLinearLayoutSupport;
    private FrameLayout mLinearLayoutFeedback;
    private FrameLayout mLinearLayoutQr;
    private FrameLayout mLinearLayoutEvents;
    private FrameLayout mLinearLayoutUploadDocs;
    private TextView mTextViewProfile;
    private TextView mTextViewSwitch;
    private TextView mTextViewName;
    private TextView mTextViewClass;
    /**
     * Shown only when the server sends a non-empty due_msg; otherwise set to GONE so it takes no
     * space.
     */
    private TextView mTextViewFeeDue;
    private CircleImageView mCircleImageView;
    /**
     * The default preferences file; every key this screen reads or writes holds a string, with
     * flags stored as the text "true" or "false", not as booleans.
     */
    private SharedPreferences mPrefs;
    private CheckNetworkConnection mCheckNetworkConnection;
    private RequestQueue mRequestQueue;
    private LoadingAnimation mLoading;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandleVolley;
    /**
     * Loaded once in initializeViews and reused; the same Animation instance can be started on
     * several views at once.
     */
    private Animation animMove, animSlideDown, animBounce, animSlideFromLeft, animSlideFromRight, animRotate;
    /**
     * Set true in onCreate and cleared by the first successful year response, so the intro
     * animation plays once per activity instance and not on every onResume.
     */
    private boolean isFirstTime;
    private ScrollView mScrollView;
    private DisplayAlert mDisplay;
    /**
     * Version string sent by the server, compared in callVersionApi with the installed
     * versionName.
     */
    private String mVersion;
    /**
     * The last update prompt shown, kept so a later version response can dismiss it before
     * building a new one; null until the first prompt is shown.
     */
    AlertDialog dialog = null;
    /**
     * Rows behind the GridView; the position passed to the item click listener indexes this list,
     * so it must stay in the same order as the adapter's data.
     */
    private List<HomeGrid> mGridList;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the Calligraphy interceptor is in place when the
        // layout inflates; views inflated through the context wrapped in attachBaseContext then
        // get PatrickHandRegular.ttf unless they set the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("PatrickHandRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_montessori_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_montessori_dashboard_toolbar);
        // Has to precede initializeViews, which calls getSupportActionBar() and would get null
        // before an action bar is set.
        setSupportActionBar(toolbar);
        initializeViews();
        // Every tile and both header links send their taps to onClick below, which picks the
        // target screen by view id.
        mLinearLayoutFeePayment.setOnClickListener(this);
        mLinearLayoutCurriculum.setOnClickListener(this);
        mLinearLayoutAttendance.setOnClickListener(this);
        mLinearLayoutPlanner.setOnClickListener(this);
        mLinearLayoutReportCard.setOnClickListener(this);
        mLinearLayoutAssignment.setOnClickListener(this);
        mLinearLayoutGallery.setOnClickListener(this);
        mLinearLayoutCalendar.setOnClickListener(this);
        mLinearLayoutNotifications.setOnClickListener(this);
        mLinearLayoutCirculars.setOnClickListener(this);
        mLinearLayoutProfile.setOnClickListener(this);
        mLinearLayoutSupport.setOnClickListener(this);
        mLinearLayoutFeedback.setOnClickListener(this);
        mLinearLayoutQr.setOnClickListener(this);
        mLinearLayoutEvents.setOnClickListener(this);
        mLinearLayoutUploadDocs.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);
        mTextViewSwitch.setOnClickListener(this);

        // The colour request is sent once per creation; its only effect is caching the response,
        // so without a network the screen still works and only the toast appears.
        if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
            callColorCodeApi();
        } else {
            Toast.makeText(MontessoriDashboardActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
        // onResume always follows onCreate, so the first getCurrentYear response still sees this
        // flag as true and plays the intro.
        isFirstTime = true;

        // Grid items are dispatched by their label text, not their position; a label that matches
        // no branch does nothing, so renaming a label in setupGrid needs the same change here.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = mGridList.get(position).getText();
                if (s.equals("Fee Payment")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, FeePaymentActivity.class));
                } else if (s.equals("Curriculum")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CurriculumActivity.class));
                } else if (s.equals("Planner")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, PlannerActivity.class));
                } else if (s.equals("Notifications")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, NotificationActivity.class));
                } else if (s.equals("Attendance")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, AttendanceActivity.class));
                } else if (s.equals("Calendar")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CalendarActivity.class));
                } else if (s.equals("Profile")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                } else if (s.equals("Circular")) {
                    // show_circular_categ is written by getCurrentYear from the server's
                    // show_circular field and picks between the category list and the flat
                    // circular list; it defaults to "true" when unset, so before the first
                    // response the category screen opens.
                    if (mPrefs.getString("show_circular_categ", "true").equals("true")) {
                        startActivity(new Intent(MontessoriDashboardActivity.this, CircularCategoryActivity.class));
                    } else {
                        startActivity(new Intent(MontessoriDashboardActivity.this, CircularActivity.class));
                    }
                } else if (s.equals("Gallery")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, AlbumActivity.class));
                } else if (s.equals("Support")) {
                    // Support reuses the generic web screen, passing a title and the about-page
                    // URL held by the Singleton as extras.
                    Intent intent = new Intent(MontessoriDashboardActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "  About App");
                    intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                    startActivity(intent);
                } else if (s.equals("Report Card")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, ReportCardListActivity.class));
                } else if (s.equals("Feedback")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, FeedbackActivity.class));
                } else if (s.equals("Upload Docs")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, UploadDocsActivity.class));
                }
            }
        });

    }

    /**
     * Binds every view, creates the network and dialog helpers and loads the animations; it must
     * run after setContentView and setSupportActionBar, because both the findViewById calls and
     * getSupportActionBar depend on them.
     */
    private void initializeViews() {
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("  Montessori");
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_montessori_dashboard_toolbar);
        // Walks the toolbar's children and applies the font by hand to each TextView among them,
        // which includes the title set just above.
        for (int j = 0; j < toolbar.getChildCount(); j++) {
            View v = toolbar.getChildAt(j);
            if (v instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) v, TypefaceUtils.load(getAssets(), "PatrickHandRegular.ttf"));
            }
        }
        mScrollView  = (ScrollView) findViewById(R.id.activity_md_scrollView);
        mCircleImageView = (CircleImageView) findViewById(R.id.activity_md_profile_image);
        mLinearLayoutFeePayment = (FrameLayout) findViewById(R.id.activity_md_ll_fee_payment);
        mLinearLayoutCurriculum = (FrameLayout) findViewById(R.id.activity_md_ll_curriculum);
        mLinearLayoutAttendance = (FrameLayout) findViewById(R.id.activity_md_ll_attendance);
        mLinearLayoutPlanner = (FrameLayout) findViewById(R.id.activity_md_ll_planner);
        mLinearLayoutReportCard = (FrameLayout) findViewById(R.id.activity_md_ll_report_card);
        mLinearLayoutAssignment = (FrameLayout) findViewById(R.id.activity_md_ll_assignment);
        mLinearLayoutGallery = (FrameLayout) findViewById(R.id.activity_md_ll_gallery);
        mLinearLayoutCalendar = (FrameLayout) findViewById(R.id.activity_md_ll_calendar);
        mLinearLayoutNotifications = (FrameLayout) findViewById(R.id.activity_md_ll_notifications);
        mLinearLayoutCirculars = (FrameLayout) findViewById(R.id.activity_md_ll_circular);
        mLinearLayoutProfile = (FrameLayout) findViewById(R.id.activity_md_ll_profile);
        mLinearLayoutSupport = (FrameLayout) findViewById(R.id.activity_md_ll_support);
        mLinearLayoutFeedback = (FrameLayout) findViewById(R.id.activity_md_ll_feedback);
        mLinearLayoutQr = (FrameLayout) findViewById(R.id.activity_md_ll_qr);
        mLinearLayoutEvents = (FrameLayout) findViewById(R.id.activity_md_ll_events);
        mLinearLayoutUploadDocs = (FrameLayout) findViewById(R.id.activity_md_ll_upload_docs);
        mTextViewProfile = (TextView) findViewById(R.id.activity_md_textView_profile);
        mTextViewSwitch = (TextView) findViewById(R.id.activity_md_textView_switch);
        mTextViewName = (TextView) findViewById(R.id.activity_md_name);
        mTextViewClass = (TextView) findViewById(R.id.activity_md_class_section);
        mTextViewFeeDue = (TextView) findViewById(R.id.activity_montessori_dashboard_fee_due);
        mGridView  = (GridView) findViewById(R.id.activity_md_home_gridview);
        mCheckNetworkConnection = new CheckNetworkConnection();
        // A request queue owned by this screen; the colour request goes through it, while
        // getCurrentYear and callVersionApi use ApiRequest instead.
        mRequestQueue = Volley.newRequestQueue(MontessoriDashboardActivity.this);
        mHandleVolley = new HandleVolleyError();
        mLoading = new LoadingAnimation(MontessoriDashboardActivity.this);
        mApiRequest = new ApiRequest(MontessoriDashboardActivity.this);
        // Loaded with the application context, so the animations do not hold a reference to this
        // activity.
        animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        animSlideFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        animSlideFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        mDisplay = new DisplayAlert();
        // Starts empty; only setupGrid adds rows to it.
        mGridList = new ArrayList<>();
        // Uses the default preferences file, so other screens that read the same keys see the
        // values written here.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(MontessoriDashboardActivity.this);
    }

    /**
     * Builds HomeGrid rows, each a label and an icon, appends the rows that are passed to add to
     * mGridList, and attaches an adapter over that list; each label must match a string in the
     * onItemClick chain in onCreate to open a screen.
     */
    private void setupGrid() {
        HomeGrid homeGrid = new HomeGrid();
        homeGrid.setText("Fee Payment");
        homeGrid.setImage(R.mipmap.ic_fee_payment);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Curriculum");
        homeGrid.setImage(R.mipmap.ic_curriculum_144);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Attendance");
        homeGrid.setImage(R.mipmap.ic_attendance);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Planner");
        homeGrid.setImage(R.mipmap.ic_planner_144);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Report Card");
        homeGrid.setImage(R.mipmap.ic_report_card);

        homeGrid = new HomeGrid();
        homeGrid.setText("Gallery");
        homeGrid.setImage(R.mipmap.ic_gallery);

        homeGrid = new HomeGrid();
        homeGrid.setText("Calendar");
        homeGrid.setImage(R.mipmap.ic_calendar);

        homeGrid = new HomeGrid();
        homeGrid.setText("Notification");
        homeGrid.setImage(R.mipmap.ic_notification);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Circular");
        homeGrid.setImage(R.mipmap.ic_circular);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Profile");
        homeGrid.setImage(R.mipmap.ic_profile);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Support");
        homeGrid.setImage(R.mipmap.ic_support);
        mGridList.add(homeGrid);

        homeGrid = new HomeGrid();
        homeGrid.setText("Feedback");
        homeGrid.setImage(R.mipmap.ic_feedback);
        mGridList.add(homeGrid);

        // The adapter gets the same list object, so click positions and displayed rows refer to
        // the same entries.
        HomeGridAdapter montGridAdapter = new HomeGridAdapter(MontessoriDashboardActivity.this, mGridList);
        mGridView.setAdapter(montGridAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon goes through onBackPressed, so it shows the exit dialog instead of closing
        // the screen directly.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Logout writes both flags as the string "false" with commit, which writes synchronously,
        // so LoginActivity reads the cleared values; finish then removes the dashboard from the
        // back stack.
        if (item.getItemId() == R.id.action_logout) {
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(MontessoriDashboardActivity.this, LoginActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each case starts exactly one screen; the QR, Events and Assignment tiles are reachable
        // only from here, not from the grid.
        switch (view.getId()) {
            case R.id.activity_md_ll_fee_payment:
                startActivity(new Intent(MontessoriDashboardActivity.this, FeePaymentActivity.class));
                break;

            case R.id.activity_md_ll_curriculum:
                startActivity(new Intent(MontessoriDashboardActivity.this, CurriculumActivity.class));
                break;

            case R.id.activity_md_ll_planner:
                startActivity(new Intent(MontessoriDashboardActivity.this, PlannerActivity.class));
                break;

            case R.id.activity_md_ll_assignment:
                startActivity(new Intent(MontessoriDashboardActivity.this, AssignmentActivity.class));
                break;

            case R.id.activity_md_ll_report_card:
                startActivity(new Intent(MontessoriDashboardActivity.this, ReportCardListActivity.class));
                break;

            case R.id.activity_md_ll_gallery:
                startActivity(new Intent(MontessoriDashboardActivity.this, AlbumActivity.class));
                break;

            case R.id.activity_md_ll_calendar:
                startActivity(new Intent(MontessoriDashboardActivity.this, CalendarActivity.class));
                break;

            case R.id.activity_md_ll_profile:
                startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                break;

            case R.id.activity_md_ll_attendance:
                startActivity(new Intent(MontessoriDashboardActivity.this, AttendanceActivity.class));
                break;

            case R.id.activity_md_ll_notifications:
                startActivity(new Intent(MontessoriDashboardActivity.this, NotificationActivity.class));
                break;

            case R.id.activity_md_ll_circular:
                // Same rule as the grid branch: the stored flag, defaulting to "true", chooses the
                // category list or the flat circular list.
                if (mPrefs.getString("show_circular_categ", "true").equals("true")) {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CircularCategoryActivity.class));
                } else {
                    startActivity(new Intent(MontessoriDashboardActivity.this, CircularActivity.class));
                }
                break;
            case R.id.activity_md_textView_profile:
                startActivity(new Intent(MontessoriDashboardActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_md_textView_switch:
                // Marks the child list request with the extra type set to "montessori".
                Intent intent = new Intent(MontessoriDashboardActivity.this, ChildListActivity.class);
                intent.putExtra("type", "montessori");
                startActivity(intent);
                break;
            case R.id.activity_md_ll_support:
                // Reuses the intent variable declared in the switch case above, since every case
                // of a switch shares one scope.
                intent = new Intent(MontessoriDashboardActivity.this, CircularWebActivity.class);
                intent.putExtra("title", "  About App");
                intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                startActivity(intent);
                break;
            case R.id.activity_md_ll_feedback:
                startActivity(new Intent(MontessoriDashboardActivity.this, FeedbackActivity.class));
                break;
            case R.id.activity_md_ll_qr:
                startActivity(new Intent(MontessoriDashboardActivity.this, QRActivity.class));
                break;
            case R.id.activity_md_ll_events:
                startActivity(new Intent(MontessoriDashboardActivity.this, EventsActivity.class));
                break;

            case R.id.activity_md_ll_upload_docs:
                startActivity(new Intent(MontessoriDashboardActivity.this, DocUploadActivity.class));
                break;
        }
    }

    private void callMDApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Posts the stored school_id, sent as an empty string when unset; on success the raw body is
     * cached as color_json without parsing, and a failure is only logged, so nothing on this
     * screen changes either way.
     */
    private void callColorCodeApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Singleton.getInstance().getUrlColorCode(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Color Code Success===>", response);
                        PreferenceManager.getDefaultSharedPreferences(MontessoriDashboardActivity.this).edit().putString("color_json", response).apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Color Code Fail===>", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("school_id", mPrefs.getString("school_id", ""));

                return params;
            }
        };
        // A 50000 ms first timeout with Volley's default of one retry and a backoff multiplier of
        // 1: the retry's timeout grows by 50000 × 1 to 100000 ms, so a dead server holds the
        // request for about 150 s in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Sends the parent login id (stored as user_id), school id and student id, and keeps the
     * loading animation up until the response or the error arrives; runs from every onResume.
     */
    private void getCurrentYear() {
        mLoading.startAnim(MontessoriDashboardActivity.this);
        HashMap<String, String> params = new HashMap<>();
        params.put("parentlogin_id", mPrefs.getString("user_id", ""));
        params.put("schoolid", mPrefs.getString("school_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        mApiRequest.getApiResponse(MontessoriDashboardActivity.this, params, Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stops the spinner before parsing, so it ends even when the JSON turns out to be
                // malformed.
                mLoading.stopAnim();
                Log.d("current_year", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any message other than "success" ends here, with no change on screen and no
                    // version check.
                    if (jsonObject.getString("message").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Only the first element of result is used; an empty array keeps the year
                        // and year id stored by an earlier call.
                        if (jsonArray.length() > 0) {
                            JSONObject yearObject = jsonArray.getJSONObject(0);
                            mPrefs.edit().putString("current_year", yearObject.getString("year")).commit();
                            mPrefs.edit().putString("current_year_id", yearObject.getString("id")).commit();
                        }
                        // An empty name or class leaves the stored value in place, so the header
                        // keeps showing the last known details.
                        if (!jsonObject.getString("student_name").equals(""))
                            mPrefs.edit().putString("student_name", jsonObject.getString("student_name")).commit();
                        if (!jsonObject.getString("class_name").equals(""))
                            mPrefs.edit().putString("student_class", jsonObject.getString("class_name")).commit();

                        // Reset to "0" on every successful response, whatever the server sent.
                        mPrefs.edit().putString("st_class", "0").commit();

                        // "0" maps to "false"; any other value, including a missing-looking "1",
                        // maps to "true" and keeps the category screen.
                        if (jsonObject.getString("show_circular").equals("0"))
                            mPrefs.edit().putString("show_circular_categ", "false").commit();
                        else
                            mPrefs.edit().putString("show_circular_categ", "true").commit();

                        if (!jsonObject.getString("section_name").equals(""))
                            mPrefs.edit().putString("student_section", jsonObject.getString("section_name")).commit();
                        // Built from preferences rather than the response, so a blank field falls
                        // back to the stored one; class "UKG" with section "A" shows as Class :
                        // UKG, "A".
                        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + ", " + "\"" + mPrefs.getString("student_section", "") + "\"");
                        mTextViewName.setText(mPrefs.getString("student_name", ""));
                        // A non-empty message shows white text on the due background; an empty one
                        // hides the label with GONE.
                        if (!jsonObject.getString("due_msg").equals("")) {
                            mTextViewFeeDue.setText(jsonObject.getString("due_msg"));
                            mTextViewFeeDue.setTextColor(Color.parseColor("#ffffff"));
                            mTextViewFeeDue.setBackgroundResource(R.drawable.due_msg_bg);
                            mTextViewFeeDue.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewFeeDue.setVisibility(View.GONE);
                        }
                        // childcount "2" shows the switch link; "1" or "0" makes it INVISIBLE,
                        // which keeps its space in the layout. This runs after onResume's
                        // single_child check and replaces that visibility.
                        int childCount = Integer.parseInt(jsonObject.getString("childcount"));
                        if (childCount > 1) {
                            mTextViewSwitch.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewSwitch.setVisibility(View.INVISIBLE);
                        }

                        // Alternate tiles slide in from left and right; Curriculum, Planner and
                        // Gallery are left without an intro animation.
                        if (isFirstTime) {
                            isFirstTime = false;
                            mCircleImageView.startAnimation(animRotate);
                            mTextViewProfile.startAnimation(animSlideFromLeft);
                            mTextViewSwitch.startAnimation(animSlideFromRight);
                            mLinearLayoutFeePayment.startAnimation(animSlideFromLeft);
                            mLinearLayoutAttendance.startAnimation(animSlideFromRight);
                            mLinearLayoutReportCard.startAnimation(animSlideFromLeft);
                            mLinearLayoutAssignment.startAnimation(animSlideFromRight);
                            mLinearLayoutCalendar.startAnimation(animSlideFromLeft);
                            mLinearLayoutNotifications.startAnimation(animSlideFromRight);
                            mLinearLayoutCirculars.startAnimation(animSlideFromLeft);
                            mLinearLayoutProfile.startAnimation(animSlideFromRight);
                            mLinearLayoutSupport.startAnimation(animSlideFromLeft);
                            mLinearLayoutFeedback.startAnimation(animSlideFromRight);
                            mLinearLayoutQr.startAnimation(animSlideFromLeft);
                            mLinearLayoutEvents.startAnimation(animSlideFromRight);
                            mLinearLayoutUploadDocs.startAnimation(animSlideFromLeft);

                            // The Handler is tied to the main thread's looper because Volley
                            // delivers responses there. After 2000 ms the view scrolls to the
                            // bottom and the last two tiles bounce, and 1000 ms later it scrolls
                            // back up, so the tour ends 3 s after the response.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    mLinearLayoutEvents.startAnimation(animBounce);
                                    mLinearLayoutUploadDocs.startAnimation(animBounce);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                                        }
                                    }, 1000);
                                }
                            }, 2000);
                        }
                        // A parent_status of "no" clears both login flags in a single commit and
                        // shows the server's parent_msg through displayAlertAndFinish; the version
                        // check below still runs after it.
                        if (jsonObject.getString("parent_status").equals("no")) {
                            mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                            mDisplay.displayAlertAndFinish(MontessoriDashboardActivity.this, "Alert!", jsonObject.getString("parent_msg"));
                        }
                        // The version check runs only after a successful year response; neither
                        // onCreate nor onResume calls it directly.
                        if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
                            callVersionApi();
                        } else {
                            mDisplay.displayAlert(MontessoriDashboardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key ends parsing with this alert; preferences already written
                    // earlier in the same response stay written.
                    mDisplay.displayAlert(MontessoriDashboardActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Stops the spinner before passing the error on, so a failed request does not
                // leave the loading animation running.
                mLoading.stopAnim();
                mHandleVolley.handleError(MontessoriDashboardActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the ViewPump interceptor set up in onCreate see
        // each view as it is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void callVersionApi() {
        // Skips the request entirely when the screen is already closing, for example after the
        // parent_status alert.
        if (!isFinishing()) {
            mLoading.startAnim(MontessoriDashboardActivity.this);
            HashMap<String, String> params = new HashMap<>();
            // Sends an empty parameter map; the answer depends only on the URL.
            mApiRequest.getApiResponse(MontessoriDashboardActivity.this, params, Singleton.getInstance().getUrlAppVersion(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    // No prompt on a screen that closed while the answer was on its way.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    mLoading.stopAnim();
                    Log.d("version_response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("message").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Reads only the first element of result, where the server's version
                            // and mandatory flag are expected.
                            JSONObject versionObject = jsonArray.getJSONObject(0);
                            mVersion = versionObject.getString("version");
                            PackageInfo pinfo = null;
                            try {
                                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            Log.d("dialog", String.valueOf(dialog == null));

                            // Plain string equality, so any mismatch prompts, whether the server
                            // version is older or newer; installed "2.1" against server "2.1.0"
                            // also prompts.
                            String versionName = pinfo.versionName;
                            Log.d("version", versionName);
                            if (!versionName.equals(mVersion)) {
                                // When a prompt from an earlier response exists, it is dismissed
                                // first so prompts do not stack; dismiss runs on the main thread
                                // here, so isShowing then reads false and a fresh prompt is built.
                                if (dialog != null) {
                                    Log.d("showing", String.valueOf(dialog.isShowing()));
                                    dialog.dismiss();
                                    if (!dialog.isShowing()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this);
                                        builder.setTitle("Alert");
                                        builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Closes the dashboard before opening the store
                                                // listing for this package.
                                                finish();
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                                startActivity(i);
                                            }
                                        });
                                        // mandatory "0" gives a cancellable prompt with a DISMISS
                                        // button; any other value removes the cancel path and
                                        // leaves UPDATE NOW as the only way out.
                                        if (versionObject.getString("mandatory").equals("0")) {
                                            builder.setCancelable(true);
                                            builder.setNegativeButton("DISMISS",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                }
                                            });
                                        } else
                                            builder.setCancelable(false);
                                        dialog = builder.show();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this);
                                    builder.setTitle("Alert");
                                    builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                            startActivity(i);
                                        }
                                    });
                                    if (versionObject.getString("mandatory").equals("0")) {
                                        builder.setCancelable(true);
                                        builder.setNegativeButton("DISMISS",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });
                                    } else
                                        builder.setCancelable(false);
                                    // Shown only above API 15; on older devices no prompt appears
                                    // and dialog stays null.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                        dialog = builder.show();
                                }

                            }
                        } else {
                            // A non-success message gets only a toast; the installed version is
                            // not compared.
                            Toast.makeText(MontessoriDashboardActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(VolleyError error) {
                    // Stops the spinner before passing the failure on, the same way getCurrentYear
                    // does.
                    mLoading.stopAnim();
                    mHandleVolley.handleError(MontessoriDashboardActivity.this, error);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + ", " + "\"" + mPrefs.getString("student_section", "") + "\"");
        // Resets to the placeholder first, so when student_image is empty the previous child's
        // photo is not left in place.
        mCircleImageView.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals(""))
            Glide.with(MontessoriDashboardActivity.this).load(mPrefs.getString("student_image", "")).into(mCircleImageView);
        mTextViewSwitch.setOnClickListener(this);
        mTextViewProfile.setOnClickListener(this);
        // Hides the switch link with GONE for a single child; the later year response sets it to
        // VISIBLE or INVISIBLE from childcount.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mTextViewSwitch.setVisibility(View.GONE);
        }

        // Without a network only the alert appears, and the header keeps the values read from
        // preferences above.
        if (mCheckNetworkConnection.isNetworkAvailable(MontessoriDashboardActivity.this)) {
            getCurrentYear();
        } else {
            mDisplay.displayAlert(MontessoriDashboardActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardActivity.this, R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to exit?");

        // Clears the same two flags as the menu logout before leaving, so the next launch does not
        // treat the parent as logged in.
        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                MontessoriDashboardActivity.super.onBackPressed();
            }
        });

        // Leaves the login flags untouched, so the stored session survives the exit.
        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                MontessoriDashboardActivity.super.onBackPressed();
            }
        });
        // Only closes the dialog and keeps the dashboard open.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The screen's own queue stops with it, so its dispatcher threads do not pile up.
        mRequestQueue.stop();
        super.onDestroy();
    }
}
