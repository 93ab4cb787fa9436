/*
 * Home screen for a parent account. On each resume it fills the child header from shared
 * preferences and, when online, posts the school, parent and student ids to the current-year
 * endpoint. From the reply it stores the year, class details and feature flags in preferences and
 * rebuilds the tile grid from them. A successful reply then starts the version check, which
 * compares the server's version string with the installed versionName and may show an update
 * dialog. Tile taps are routed by label text, so the labels written in setupGrid and the strings
 * matched in the item click listener must stay identical.
 */
package com.lorvarex.parent.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.HomeGridAdapter;
import com.lorvarex.parent.models.HomeGrid;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed shortcut layouts. Each one is given this activity as its click listener in onCreate,
     * and onClick dispatches on the view id.
     */
    private LinearLayout mFeeLayout,
            mComplaintLayout,
            mLeaveLayout,
            mGallerylayout,
            mReportCardLayout,
            mTimeTableLayout,
            mCalendarLayout,
            mAttendanceLayout,
            mAssignmentLayout,
            mNotificationLayout,
            mProfileLayout,
            mExamLayout,
            mSupportLayout,
            mCircularLayout,
            mCompetitionLayout;

    /**
     * Tile model list. initializeViews creates it empty and setupGrid refills it. The same list
     * instance is handed to the adapter, so the click listener's position index always refers to
     * the tile being shown.
     */
    private List<HomeGrid> mGridList;
    private GridView mGridView;
    /**
     * Stays null until the first setupGrid call, which is why the broadcast receiver checks for
     * null before using it.
     */
    HomeGridAdapter mAdapter;

    private ImageView mImageViewChild;
    private TextView mTextViewClass, mTextViewName, mTextViewScrolling;
    private LinearLayout mButtonView, mButtonSwitch;

    /**
     * Version string from the server's first result entry, compared by plain string equality with
     * the installed versionName.
     */
    private String mVersion;
    /**
     * Holds the last update dialog. The version check runs after every successful current-year
     * reply, and this field lets a later check dismiss the old dialog instead of stacking a second
     * one.
     */
    AlertDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolBar("NPS - Parent");
        // Must run before the listener wiring below, which dereferences the view fields that
        // initializeViews assigns.
        initializeViews();

        // Registered here and unregistered in onDestroy, so the two calls have to stay paired. The
        // action string must match whatever sends the broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("NOTIFICATION_RECEIVED"));


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing goes by label rather than position because setupGrid can leave out Time
                // Table and Gallery, which shifts later tiles. For example, with class_group "1"
                // Time Table is dropped and position 3 becomes Exams.
                String text = mGridList.get(position).getText();

                if (text.equals("Fee Payment")) {
                    startActivity(new Intent(HomeActivity.this, FeePaymentActivity.class));
                } else if (text.equals("Notifications")) {
                    startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                } else if (text.equals("Attendance")) {
                    startActivity(new Intent(HomeActivity.this, AttendanceActivity.class));
                } else if (text.equals("Calendar")) {
                    startActivity(new Intent(HomeActivity.this, CalendarActivity.class));
                } else if (text.equals("Profile")) {
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                } else if (text.equals("Circular")) {
                    // getCurrentYear sets this flag from show_circular. Its default of "true"
                    // means the category screen opens if no reply has stored the flag yet.
                    if (mPrefs.getString("show_circular_categ", "true").equals("true")) {
                        startActivity(new Intent(HomeActivity.this, CircularCategoryActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, CircularActivity.class));
                    }

                } else if (text.equals("Time Table")) {
                    startActivity(new Intent(HomeActivity.this, TimeTableActivity.class));
                } else if (text.equals("Exams")) {
                    startActivity(new Intent(HomeActivity.this, ExamActivity.class));
                } else if (text.equals("Gallery")) {
                    Intent intent = new Intent(HomeActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "Gallery");
                    // parent_id and student_id are appended directly to the base value from
                    // Singleton, so that base must end where a query parameter can start.
                    intent.putExtra("url", Singleton.getInstance().getUrlGalleryNew() + "parent_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", ""));
                    startActivity(intent);
                } else if (text.equals("Support")) {
                    // The Support tile opens the about page in the web screen, while the fixed
                    // Support layout in onClick opens SupportActivity instead.
                    Intent intent = new Intent(HomeActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "About App");
                    intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                    startActivity(intent);
                } else if (text.equals("Outdoor Activity")) {
                    startActivity(new Intent(HomeActivity.this, CompetitionListActivity.class));
                } else if (text.equals("Report Card")) {
                    startActivity(new Intent(HomeActivity.this, ReportCardListActivity.class));
                } else if (text.equals("Assignment")) {
                    startActivity(new Intent(HomeActivity.this, AssignmentActivity.class));
                } else if (text.equals("Feedback")) {
                    startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
                } else if (text.equals("QR Code")) {
                    Intent intent = new Intent(HomeActivity.this, QRActivity.class);
                    startActivity(intent);
                } else if (text.equals("Events")) {
                    Intent intent = new Intent(HomeActivity.this, EventsActivity.class);
                    startActivity(intent);
                } else if (text.equals("Upload Docs\n")) {
                    Intent intent = new Intent(HomeActivity.this, DocUploadActivity.class);
                    startActivity(intent);
                }
                else if (text.equals("Upload Docs")) {
                    Intent intent = new Intent(HomeActivity.this, DocUploadActivity.class);
                    startActivity(intent);
                }
                else if (text.equals("Online\nAttendance")) {
                    Intent intent = new Intent(HomeActivity.this, OnlineAttendanceActivity.class);
                    startActivity(intent);
                }

            }
        });

        // All fifteen layouts share one listener; each click is resolved by view id in onClick.
        mFeeLayout.setOnClickListener(this);
        mComplaintLayout.setOnClickListener(this);
        mLeaveLayout.setOnClickListener(this);
        mGallerylayout.setOnClickListener(this);
        mReportCardLayout.setOnClickListener(this);
        mTimeTableLayout.setOnClickListener(this);
        mCalendarLayout.setOnClickListener(this);
        mAttendanceLayout.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);
        mAssignmentLayout.setOnClickListener(this);
        mProfileLayout.setOnClickListener(this);
        mExamLayout.setOnClickListener(this);
        mSupportLayout.setOnClickListener(this);
        mCircularLayout.setOnClickListener(this);
        mCompetitionLayout.setOnClickListener(this);
    }

    //receiver for receiving notification
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            Log.d("receiver", "Got message: notification received");
            if (mAdapter != null) {
                // Only redraws the tiles already in mGridList. It does not refetch anything or
                // rebuild the list.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void initializeViews() {
        mFeeLayout = findViewById(R.id.activity_home_fee_payment_layout);
        mComplaintLayout = findViewById(R.id.activity_home_complaint_layout);
        mLeaveLayout = findViewById(R.id.activity_home_leave_appn_layout);
        mGallerylayout = findViewById(R.id.activity_home_gallery_layout);
        mReportCardLayout = findViewById(R.id.activity_home_report_card_layout);
        mTimeTableLayout = findViewById(R.id.activity_home_time_table_layout);
        mCalendarLayout = findViewById(R.id.activity_home_calendar_layout);
        mAttendanceLayout = findViewById(R.id.activity_home_attendance_layout);
        mNotificationLayout = findViewById(R.id.activity_home_notification_layout);
        mAssignmentLayout = findViewById(R.id.activity_home_assignment_layout);
        mProfileLayout = findViewById(R.id.activity_home_profile_layout);
        mExamLayout = findViewById(R.id.activity_home_exam_layout);
        mSupportLayout = findViewById(R.id.activity_home_support_layout);
        mCircularLayout = findViewById(R.id.activity_home_circular_layout);
        mCompetitionLayout = findViewById(R.id.activity_home_competition_layout);

        mTextViewClass = findViewById(R.id.child_layout_class_section);
        mTextViewName = findViewById(R.id.child_layout_student_name);
        mTextViewScrolling = findViewById(R.id.activity_home_scrolling_text);

        mImageViewChild = findViewById(R.id.child_layout_image);
        mButtonView = findViewById(R.id.child_layout_button_view);
        mButtonSwitch = findViewById(R.id.child_layout_button_switch);

        mGridView = findViewById(R.id.activity_home_gridview);
        // The list stays empty, and the grid has no adapter, until the first successful
        // current-year reply calls setupGrid.
        mGridList = new ArrayList<>();


    }

    /**
     * Clears and rebuilds the whole list on every call; the order of the adds is the display
     * order. cnt is placed only on the Fee Payment tile, and every other tile gets an empty count.
     */
    private void setupGrid(String cnt) {
        mGridList.clear();

        HomeGrid grid = new HomeGrid();
        grid.setText("Fee Payment");
        grid.setImage(R.mipmap.ic_fee_payment);
        grid.setNewCnt(cnt);
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Notifications");
        grid.setImage(R.mipmap.ic_notification);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Attendance");
        grid.setImage(R.mipmap.ic_attendance);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Time Table");
        grid.setImage(R.mipmap.ic_time_table);
        grid.setNewCnt("");
        // Time Table is hidden only for class_group "1" or "2". An unset value reads as empty, so
        // the tile is shown.
        if (!(mPrefs.getString("class_group", "").equals("1") || mPrefs.getString("class_group", "").equals("2"))) {
            mGridList.add(grid);
        }

        grid = new HomeGrid();
        grid.setText("Exams");
        grid.setImage(R.mipmap.ic_exam);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Report Card");
        grid.setImage(R.mipmap.ic_report_card);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Assignment");
        grid.setImage(R.mipmap.ic_assignment);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Calendar");
        grid.setImage(R.mipmap.ic_calendar);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Circular");
        grid.setImage(R.mipmap.ic_circular);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Gallery");
        grid.setImage(R.mipmap.ic_gallery);
        grid.setNewCnt("");
        // Gallery appears only when show_gallery is exactly "true"; the default "false" hides it.
        if (mPrefs.getString("show_gallery", "false").equals("true")) {
            mGridList.add(grid);
        }

        grid = new HomeGrid();
        grid.setText("Profile");
        grid.setImage(R.mipmap.ic_profile);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Outdoor Activity");
        grid.setImage(R.mipmap.ic_competition);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Support");
        grid.setImage(R.mipmap.ic_support);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Feedback");
        grid.setImage(R.mipmap.ic_feedback);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("QR Code");
        grid.setImage(R.mipmap.ic_qr);
        grid.setNewCnt("");
        mGridList.add(grid);

        grid = new HomeGrid();
        grid.setText("Events");
        grid.setImage(R.mipmap.ic_events);
        grid.setNewCnt("");
        mGridList.add(grid);


        // The label gets a trailing newline only when both Gallery and Time Table are present.
        // With both present the grid holds 18 tiles; without either it holds 16.
        grid = new HomeGrid();
        if (mPrefs.getString("show_gallery", "false").equals("true")) {
            if (mPrefs.getString("class_group", "").equals("1") || mPrefs.getString("class_group", "").equals("2")) {
                grid.setText("Upload Docs");
            } else {
                grid.setText("Upload Docs\n");
            }
        } else {
            grid.setText("Upload Docs");
        }
        grid.setImage(R.mipmap.ic_upload_docs);
        grid.setNewCnt("");
        mGridList.add(grid);


        grid = new HomeGrid();
        grid.setText("Online\nAttendance");
        grid.setImage(R.mipmap.ic_online_att);
        grid.setNewCnt("");
        mGridList.add(grid);


        // A new adapter is built on each call, but it wraps the same list instance that the click
        // listener reads.
        mAdapter = new HomeGridAdapter(this, mGridList);
        mGridView.setAdapter(mAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared menu resource is reused here, with back and search hidden on the home screen.
        menu.findItem(R.id.action_back).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // commit writes synchronously, so LoginActivity already sees the logged-out flags when
            // it starts.
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            Intent intent = new Intent(this, LoginActivity.class);

            startActivity(intent);
            // Finishing removes the home screen, so back from the login screen does not return
            // here.
            finish();


        }

        return super.onOptionsItemSelected(item);
    }

    //api to get current year details
    private void getCurrentYear() {
        // Every path through the callbacks below stops this loader, on both success and error.
        mLoading.startAnim(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("schoolid", mPrefs.getString("school_id", ""));
        map.put("parentlogin_id", mPrefs.getString("user_id", ""));
        map.put("student_id", mPrefs.getString("student_id", ""));
         Log.d("post params", map.toString());
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                 Log.d("current_year", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A message other than success leaves preferences and the grid untouched and
                    // shows no alert, although the loader is still stopped.
                    if (jsonObject.getString("message").equals("success")) {
                        JSONArray result = jsonObject.getJSONArray("result");
                        // Only the first entry is used. An empty array keeps whatever year was
                        // stored before.
                        if (result.length() > 0) {
                            JSONObject yearObject = result.getJSONObject(0);
                            mPrefs.edit().putString("current_year", yearObject.getString("year")).commit();
                            mPrefs.edit().putString("current_year_id", yearObject.getString("id")).commit();
                        }
                        // Empty strings keep the previously stored values. A missing key makes
                        // getString throw JSONException, which ends in the generic alert below.
                        if (!(jsonObject.getString("student_name").equals(""))) {
                            mPrefs.edit().putString("student_name", jsonObject.getString("student_name")).commit();
                        }

                        if (!(jsonObject.getString("class_name").equals(""))) {
                            mPrefs.edit().putString("student_class", jsonObject.getString("class_name")).commit();
                        }

                        if (!(jsonObject.getString("section_name").equals(""))) {
                            mPrefs.edit().putString("student_section", jsonObject.getString("section_name")).commit();
                        }
                        if (!(jsonObject.getString("in_numeric").equals(""))) {
                            mPrefs.edit().putString("st_class", jsonObject.getString("in_numeric")).commit();
                        }

                        //setting value to show_circular category
                        if (jsonObject.getString("show_circular").equals("0")) {
                            mPrefs.edit().putString("show_circular_categ", "false").commit();
                        } else {
                            mPrefs.edit().putString("show_circular_categ", "true").commit();
                        }

                        //setting value to show_gallery option
                        if (jsonObject.getString("show_gallery").equals("0")) {
                            mPrefs.edit().putString("show_gallery", "false").commit();
                        } else {
                            mPrefs.edit().putString("show_gallery", "true").commit();
                        }

                        // The header is re-read from preferences after the writes above, so a
                        // field the server sent empty still shows its older stored value.
                        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
                        mTextViewName.setText(mPrefs.getString("student_name", ""));

                        // childcount must be an integer string. For example, "2" shows the switch
                        // button and "1" or "0" hides it. This overrides the visibility onResume
                        // set from single_child.
                        if (Integer.parseInt(jsonObject.getString("childcount")) > 1) {
                            mButtonSwitch.setVisibility(View.VISIBLE);
                        } else {
                            mButtonSwitch.setVisibility(View.GONE);
                        }

                        String cnt = "";
                        // A JSON null due_msg leaves the Fee Payment count empty.
                        if (!jsonObject.isNull("due_msg")) {
                            cnt = jsonObject.getString("due_msg");
                        }
                        setupGrid(cnt);

                        // A parent_status of "no" clears both login flags in one editor commit
                        // before the alert is shown.
                        if (jsonObject.getString("parent_status").equals("no")) {
                            mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                            mDisplay.displayAlertAndFinish(HomeActivity.this, "Alert!", jsonObject.getString("parent_msg"));
                        }

                        // The version check is reached only through a successful current-year
                        // reply, so it runs again on every resume that gets this far.
                        if (mCheck.isNetworkAvailable(HomeActivity.this)) {
                            callVersionApi("test message");
                        }
                        else {
                            mDisplay.displayAlert(HomeActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(HomeActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(HomeActivity.this, error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The two child_layout button ids are wired in onResume; the other ids are wired in
        // onCreate.
        switch (v.getId()) {
            case R.id.activity_home_fee_payment_layout:
                startActivity(new Intent(HomeActivity.this, FeePaymentActivity.class));
                break;
            case R.id.activity_home_leave_appn_layout:
                startActivity(new Intent(HomeActivity.this, LeaveActivity.class));
                break;
            // This fixed layout opens AlbumActivity, whereas the grid's Gallery tile opens the web
            // gallery page.
            case R.id.activity_home_gallery_layout:
                startActivity(new Intent(HomeActivity.this, AlbumActivity.class));
                break;
            case R.id.activity_home_report_card_layout:
                startActivity(new Intent(HomeActivity.this, ReportCardListActivity.class));
                break;
            case R.id.activity_home_time_table_layout:
                startActivity(new Intent(HomeActivity.this, TimeTableActivity.class));
                break;
            case R.id.activity_home_calendar_layout:
                startActivity(new Intent(HomeActivity.this, CalendarActivity.class));
                break;
            case R.id.activity_home_attendance_layout:
                startActivity(new Intent(HomeActivity.this, AttendanceActivity.class));
                break;
            case R.id.activity_home_notification_layout:
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                break;
            case R.id.activity_home_assignment_layout:
                startActivity(new Intent(HomeActivity.this, AssignmentActivity.class));
                break;
            case R.id.activity_home_profile_layout:
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                break;
            case R.id.activity_home_exam_layout:
                startActivity(new Intent(HomeActivity.this, ExamActivity.class));
                break;
            case R.id.activity_home_support_layout:
                startActivity(new Intent(HomeActivity.this, SupportActivity.class));
                break;
            case R.id.activity_home_circular_layout:
                // Always opens CircularActivity, unlike the grid tile, which checks
                // show_circular_categ.
                startActivity(new Intent(HomeActivity.this, CircularActivity.class));
                break;
            case R.id.activity_home_competition_layout:
                startActivity(new Intent(HomeActivity.this, CompetitionListActivity.class));
                break;

            case R.id.child_layout_button_view:
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                break;
            case R.id.child_layout_button_switch:
                // The type extra "school" is passed on to the child list screen.
                Intent intent = new Intent(HomeActivity.this, ChildListActivity.class);
                intent.putExtra("type", "school");
                startActivity(intent);
                break;
        }
    }

    //api to get latest app version from server
    private void callVersionApi(String msg) {
        // Skips the request entirely if the activity is already finishing. The guard inside
        // onResponse covers the case where it closes while the request is in flight.
        if (!isFinishing()) {
            mLoading.startAnim(this);
            // The version endpoint is called with no parameters.
            HashMap<String, String> map = new HashMap<String, String>();

            mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlAppVersion(), new VolleyResponseListener() {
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
                            JSONArray result = jsonObject.getJSONArray("result");
                            // Only the first entry is read. An empty array throws JSONException,
                            // which the catch below only prints.
                            JSONObject versionObject = result.getJSONObject(0);
                            mVersion = versionObject.getString("version");
                            PackageInfo pInfo = null;
                            try {
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            Log.d("dialog", String.valueOf(dialog == null));

                            // Compared as strings, so any difference prompts, older or newer. For
                            // example, a server value "1.2.0" against an installed "1.2" is
                            // treated as different.
                            String version = pInfo.versionName;
                            Log.d("version", version);
                            if (!version.equals(mVersion)) {
                                // A dialog from an earlier check is dismissed first, so isShowing
                                // returns false and a fresh dialog replaces it.
                                if (dialog != null) {
                                    Log.d("showing", String.valueOf(dialog.isShowing()));
                                    dialog.dismiss();
                                    if (!dialog.isShowing()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                        builder.setTitle("Alert");
                                        builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The activity finishes before the store page opens,
                                                // so returning from the store does not land back on
                                                // this screen.
                                                finish();
                                                Intent i = new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                                startActivity(i);
                                            }
                                        });
                                        // A mandatory value of "0" adds DISMISS and allows
                                        // back-cancel. Any other value makes the dialog
                                        // uncancelable, leaving only UPDATE NOW.
                                        if (versionObject.getString("mandatory").equals("0")) {
                                            builder.setCancelable(true);
                                            builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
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
                                        } else {
                                            builder.setCancelable(false);
                                        }

                                        // Stored so that the next version check can dismiss this
                                        // dialog.
                                        dialog = builder.show();

                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setTitle("Alert");
                                    builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                            Intent i = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                            startActivity(i);
                                        }
                                    });
                                    if (versionObject.getString("mandatory").equals("0")) {
                                        builder.setCancelable(true);
                                        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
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
                                    } else {
                                        builder.setCancelable(false);
                                    }
                                    // On this first-dialog path the dialog is shown, and stored,
                                    // only above API level 15; the re-show path above has no such
                                    // check.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                        dialog = builder.show();

                                }
                            }

                        } else {
                            // The loader has already been stopped above, so only the toast is
                            // shown.
                            Toast.makeText(HomeActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Stops the loader and hands the error to the shared handler, matching
                    // getCurrentYear.
                    mLoading.stopAnim();
                    mHandle.handleError(HomeActivity.this, error);
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fills the header from cached preferences straight away, before the network reply
        // refreshes it.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        // The font file must exist in assets, or createFromAsset throws.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(myTypeface);
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");

        // The placeholder is reset first, so a switched-to child without a photo does not keep the
        // previous child's image.
        mImageViewChild.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals(""))
            Glide.with(HomeActivity.this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);

        // Setting these listeners on every resume simply replaces the previous ones.
        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);
        // Hides the switch button early from cached data; getCurrentYear later sets its visibility
        // again from childcount.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mButtonSwitch.setVisibility(View.GONE);
        }

        // Runs on every resume, including returns from child screens, so preferences and the grid
        // are refreshed each time.
        if (mCheck.isNetworkAvailable(this)) {
            getCurrentYear();
        } else {
            mDisplay.displayAlert(HomeActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

    }

    //back press show exit alert
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a three-way choice: logout and exit, exit only,
        // or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.RightButtonsDialog);

        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the same two flags as the menu logout, then uses the default back
                // behaviour, which leaves this screen.
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                HomeActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exits without touching the login flags, so the saved session stays in
                // preferences.
                HomeActivity.super.onBackPressed();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
