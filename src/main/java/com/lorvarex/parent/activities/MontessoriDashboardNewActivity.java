/*
 * Shows the parent's home dashboard for the selected child: a header with name, class, section and
 * photo, and a grid of feature tiles that each open another screen. On creation it fetches the
 * school's color data into preferences and binds tile clicks by label text. On every resume it
 * redraws the header from preferences, then asks the server for the current academic year and
 * student details. That reply rewrites several preferences, rebuilds the grid and then starts the
 * app-version check, which may show an update prompt. Logging out from the menu or from the back
 * dialog sets the logged-in and child-selected flags to "false".
 */
package com.lorvarex.parent.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields not declared here, such as mPrefs, mCheck, mLoading, mApiRequest, mDisplay and mHandle,
 * come from BaseActivity; this class adds the view references, the tile list and the last update
 * prompt.
 */
public class MontessoriDashboardNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by a new adapter on every setupGrid call rather than being told the list changed.
     */
    HomeGridAdapter mAdapter;
    /**
     * Holds the most recent update prompt and is null until one is shown; callVersionApi dismisses
     * it before building another, so repeated resumes do not stack prompts.
     */
    AlertDialog dialog = null;
    private TextView mTextViewName, mTextViewClass, mTextViewScrolling;
    private ImageView mImageViewChild;
    private LinearLayout mButtonView, mButtonSwitch;
    private GridView mGridView;
    /**
     * The same list is handed to the adapter and read by position in the click listener, so a grid
     * position always maps to the tile at that index; it stays empty until the first successful
     * current-year reply, so no tile shows before that.
     */
    private List<HomeGrid> mGridList;
    /**
     * Server's version string from the last successful version reply, compared with the installed
     * versionName.
     */
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolBar("Montessori");

        // Must run before anything touches the views, including onResume, which reads
        // mTextViewName and both button layouts.
        initializeViews();

        // The color request is sent only once per creation, not on resume; without a network a
        // toast is shown and no retry is scheduled here.
        if (mCheck.isNetworkAvailable(this)) {
            callColorCodeApi();

        } else {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }

        // Tiles are matched by their display text, so a label changed in setupGrid must also
        // change in this chain or the tile does nothing; text that matches no branch falls through
        // silently.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGridList exactly as setupGrid last built it.
                String text = mGridList.get(position).getText();


                if (text.equals("Fee Payment")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, FeePaymentActivity.class));
                } else if (text.equals("Notifications")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, NotificationActivity.class));
                } else if (text.equals("Attendance")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, AttendanceActivity.class));
                } else if (text.equals("Calendar")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, CalendarActivity.class));
                } else if (text.equals("Profile")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, ProfileActivity.class));
                } else if (text.equals("Circular")) {
                    // The flag defaults to "true" when never stored; getCurrentYear writes "false"
                    // only when the server's show_circular is "0", so the category screen is the
                    // default.
                    if (mPrefs.getString("show_circular_categ", "true").equals("true")) {
                        startActivity(new Intent(MontessoriDashboardNewActivity.this, CircularCategoryActivity.class));
                    } else {
                        startActivity(new Intent(MontessoriDashboardNewActivity.this, CircularActivity.class));
                    }
                } else if (text.equals("Time Table")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, TimeTableActivity.class));
                } else if (text.equals("Exams")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, ExamActivity.class));
                } else if (text.equals("Gallery")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "  Gallery");
                    // The parent and student ids are appended straight after the base gallery
                    // string; missing preferences give empty values, for example
                    // "parent_id=&student_id=".
                    intent.putExtra("url", Singleton.getInstance().getUrlGalleryNew() + "parent_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", ""));
                    startActivity(intent);
                } else if (text.equals("Support")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, CircularWebActivity.class);
                    intent.putExtra("title", "  About App");
                    // The Support tile opens the about page in the web screen, titled "About App"
                    // rather than "Support".
                    intent.putExtra("url", Singleton.getInstance().getUrlAbout());
                    startActivity(intent);
                } else if (text.equals("Outdoor Activity")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, CompetitionListActivity.class));
                } else if (text.equals("Report Card")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, ReportCardListActivity.class));
                } else if (text.equals("Assignment")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, AssignmentActivity.class));
                } else if (text.equals("Feedback")) {
                    startActivity(new Intent(MontessoriDashboardNewActivity.this, FeedbackActivity.class));
                } else if (text.equals("QR Code")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, QRActivity.class);
                    startActivity(intent);
                } else if (text.equals("Events")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, EventsActivity.class);
                    startActivity(intent);
                } else if (text.equals("Upload Docs\n") || text.equals("Upload Docs")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, DocUploadActivity.class);
                    startActivity(intent);
                } else if (text.equals("Online\nAttendance")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, OnlineAttendanceActivity.class);
                    startActivity(intent);
                } else if (text.equals("Parent Handbook")) {
                    Intent intent = new Intent(MontessoriDashboardNewActivity.this, HandbookCategoryActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void initializeViews() {
        // The casts must match the widget types in activity_home; findViewById returns null for an
        // id not in the layout, and the first use, for example in onResume, would then throw.
        mTextViewClass = (TextView) findViewById(R.id.child_layout_class_section);
        mTextViewName = (TextView) findViewById(R.id.child_layout_student_name);
        mTextViewScrolling = (TextView) findViewById(R.id.activity_home_scrolling_text);
        mImageViewChild = (ImageView) findViewById(R.id.child_layout_image);

        mButtonView = (LinearLayout) findViewById(R.id.child_layout_button_view);
        mButtonSwitch = (LinearLayout) findViewById(R.id.child_layout_button_switch);

        mGridView = (GridView) findViewById(R.id.activity_home_gridview);
        // Created once here and reused; setupGrid clears it before refilling.
        mGridList = new ArrayList<>();


    }

    /**
     * Called once per successful current-year reply, so clearing first keeps repeated resumes from
     * duplicating tiles; the fourteen tiles are added in grid order, and new_cnt goes only to the
     * Fee Payment tile while every other tile gets "".
     */
    private void setupGrid(String new_cnt) {
        mGridList.clear();

        HomeGrid h;

        h = new HomeGrid();
        h.setText("Fee Payment");
        h.setImage(R.mipmap.ic_fee_payment);
        // For example, a due_msg of "2" gives the fee tile "2", while an absent or null due_msg
        // reaches here as "".
        h.setNewCnt(new_cnt);
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Attendance");
        h.setImage(R.mipmap.ic_attendance);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Report Card");
        h.setImage(R.mipmap.ic_report_card);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Assignment");
        h.setImage(R.mipmap.ic_assignment);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Calendar");
        h.setImage(R.mipmap.ic_calendar);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Notifications");
        h.setImage(R.mipmap.ic_notification);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Circular");
        h.setImage(R.mipmap.ic_circular);
        h.setNewCnt("");
        mGridList.add(h);



        h = new HomeGrid();
        h.setText("Profile");
        h.setImage(R.mipmap.ic_profile);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Support");
        h.setImage(R.mipmap.ic_support);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Feedback");
        h.setImage(R.mipmap.ic_feedback);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("QR Code");
        h.setImage(R.mipmap.ic_qr);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Events");
        h.setImage(R.mipmap.ic_events);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Upload Docs");
        h.setImage(R.mipmap.ic_upload_docs);
        h.setNewCnt("");
        mGridList.add(h);

        h = new HomeGrid();
        h.setText("Parent Handbook");
        h.setImage(R.mipmap.ic_handbook);
        h.setNewCnt("");
        mGridList.add(h);

        // A fresh adapter over the rebuilt list replaces the previous one, which makes the grid
        // redraw with the new tiles.
        mAdapter = new HomeGridAdapter(MontessoriDashboardNewActivity.this, mGridList);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu also carries back and search items; both are hidden so only the
        // remaining items, including logout, show.
        menu.findItem(R.id.action_back).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Each flag is written in its own edit and committed synchronously, so both are stored
            // before LoginActivity starts.
            mPrefs.edit().putString("is_logged_in", "false").commit();
            mPrefs.edit().putString("child_selected", "false").commit();
            startActivity(new Intent(MontessoriDashboardNewActivity.this, LoginActivity.class));
            // Finishing removes the dashboard so pressing back on the login screen does not return
            // here.
            finish();
        }
        // The superclass handler still runs for every item, logout included.
        return super.onOptionsItemSelected(item);
    }

    private void callColorCodeApi() {
        // A POST form request whose reply is stored as raw text, not parsed here.
        StringRequest sr = new StringRequest(Request.Method.POST, Singleton.getInstance().getUrlColorCode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Color Code Success===>", response);
                // Written through PreferenceManager's default preferences with apply, which writes
                // asynchronously, unlike the commit calls elsewhere in this class.
                PreferenceManager.getDefaultSharedPreferences(MontessoriDashboardNewActivity.this).edit().putString("color_json", response).apply();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; any color_json stored earlier stays in place.
                Log.d("Color Code Fail===>", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so school_id is read at
                // send time rather than when the request object is created.
                params.put("school_id", mPrefs.getString("school_id", ""));
                return params;
            }
        };
        // Sets a 50000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(sr);

    }

    /**
     * Runs on every resume; the loading animation starts here and is stopped in both callbacks.
     * This endpoint takes the key "schoolid", while the color request uses "school_id".
     */
    private void getCurrentYear() {
        mLoading.startAnim(MontessoriDashboardNewActivity.this);
        HashMap<String, String> params = new HashMap<>();
        params.put("schoolid", mPrefs.getString("school_id", ""));
        params.put("parentlogin_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        Log.d("post params", params.toString());
        mApiRequest.getApiResponse(MontessoriDashboardNewActivity.this, params, Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("current_year", response);

                try {
                    JSONObject json = new JSONObject(response);
                    // Any other message updates nothing, builds no grid and starts no version
                    // check; only the animation has been stopped.
                    if (json.getString("message").equals("success")) {
                        JSONArray array = json.getJSONArray("result");

                        // Only the first result entry is used; an empty array leaves the stored
                        // year and year id as they were.
                        if (array.length() > 0) {
                            JSONObject yearObject = array.getJSONObject(0);

                            mPrefs.edit().putString("current_year", yearObject.getString("year")).commit();
                            mPrefs.edit().putString("current_year_id", yearObject.getString("id")).commit();

                        }

                        // Empty strings skip the write, so previously stored values keep showing;
                        // a missing key makes getString throw JSONException, which jumps to the
                        // catch and skips everything below, including the grid and the version
                        // check.
                        if (!json.getString("student_name").equals("")) {
                            mPrefs.edit().putString("student_name", json.getString("student_name")).commit();
                        }
                        if (!json.getString("class_name").equals("")) {
                            mPrefs.edit().putString("student_class", json.getString("class_name")).commit();
                        }
                        if (!json.getString("section_name").equals("")) {
                            mPrefs.edit().putString("student_section", json.getString("section_name")).commit();
                        }
                        if (!json.getString("in_numeric").equals("")) {
                            mPrefs.edit().putString("st_class", json.getString("in_numeric")).commit();
                        }

                        // Any value other than "0", such as "1", stores "true".
                        if (json.getString("show_circular").equals("0")) {
                            mPrefs.edit().putString("show_circular_categ", "false").commit();
                        } else {
                            mPrefs.edit().putString("show_circular_categ", "true").commit();
                        }

                        if (json.getString("show_gallery").equals("0")) {
                            mPrefs.edit().putString("show_gallery", "false").commit();
                        } else {
                            mPrefs.edit().putString("show_gallery", "true").commit();
                        }

                        // The header is drawn again from the values just written, since onResume
                        // drew it from the older values before this reply arrived.
                        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
                        mTextViewName.setText(mPrefs.getString("student_name", ""));
                        // childcount must be a numeric string: "2" shows the switch button, "1" or
                        // "0" hides it; this overrides the single_child hiding done earlier in
                        // onResume because it runs later.
                        if (Integer.parseInt(json.getString("childcount")) > 1) {
                            mButtonSwitch.setVisibility(View.VISIBLE);
                        } else {
                            mButtonSwitch.setVisibility(View.GONE);
                        }

                        // isNull is true both for an absent key and for a JSON null, and either
                        // case gives the fee tile an empty badge.
                        setupGrid((!json.isNull("due_msg") ? json.getString("due_msg") : ""));

                        // Both flags go in one edit and one commit before the alert-and-finish
                        // helper runs; the version request below is skipped only if the activity
                        // is already finishing when callVersionApi checks.
                        if (json.getString("parent_status").equals("no")) {
                            mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                            mDisplay.displayAlertAndFinish(MontessoriDashboardNewActivity.this, "Alert!", json.getString("parent_msg"));
                        }

                        // The version check is started only from here, so it follows each
                        // successful current-year reply, which means once per resume.
                        if (mCheck.isNetworkAvailable(MontessoriDashboardNewActivity.this)) {
                            callVersionApi("test message");
                        } else {
                            mDisplay.displayAlert(MontessoriDashboardNewActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error after some writes leaves those preferences changed and the rest
                    // untouched.
                    mDisplay.displayAlert(MontessoriDashboardNewActivity.this, "Something went wrong!\nPlease try again...");
                }

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                // Network or server failures go to the shared error handler after the animation
                // stops.
                mHandle.handleError(MontessoriDashboardNewActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both ids receive this listener in onResume through setOnClickListener(this).
        switch (view.getId()) {
            case R.id.child_layout_button_view:
                startActivity(new Intent(MontessoriDashboardNewActivity.this, ProfileActivity.class));
                break;
            case R.id.child_layout_button_switch:
                Intent intent = new Intent(MontessoriDashboardNewActivity.this, ChildListActivity.class);
                // Passes the type extra "school" to the child list screen.
                intent.putExtra("type", "school");
                startActivity(intent);
                break;
        }
    }

    /**
     * Does nothing at all while the activity is finishing, for example after the parent_status
     * alert; the request is sent with an empty parameter map.
     */
    private void callVersionApi(final String msg) {

        if (!this.isFinishing()) {

            mLoading.startAnim(MontessoriDashboardNewActivity.this);
            HashMap<String, String> params = new HashMap<>();

            mApiRequest.getApiResponse(MontessoriDashboardNewActivity.this, params, Singleton.getInstance().getUrlAppVersion(), new VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    // No prompt on a screen that closed while the answer was on its way.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    mLoading.stopAnim();
                    Log.d("version_response", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A non-success message only shows a toast, and no prompt appears.
                        if (json.getString("message").equals("success")) {

                            // Only the first result entry is read; an empty array throws
                            // JSONException, which is caught below, so no prompt appears.
                            JSONObject versionObject = json.getJSONArray("result").getJSONObject(0);
                            mVersion = versionObject.getString("version");
                            PackageInfo pInfo = null;
                            try {
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Log.d("dialog", String.valueOf(dialog == null));
                            // The comparison below is plain string equality, not version ordering,
                            // so "1.10" against "1.9", or an installed version newer than the
                            // server's, also prompts.
                            String version = pInfo.versionName;
                            Log.d("version", version);
                            // Prompt for an update when the installed version differs from the server's
                            if (!version.equals(mVersion)) {
                                // An earlier prompt is dismissed first, after which isShowing is
                                // false and a new prompt is built; both branches build the same
                                // dialog, except that the null branch shows it only above API 15.
                                if (dialog != null) {
                                    Log.d("showing", String.valueOf(dialog.isShowing()));
                                    dialog.dismiss();
                                    if (!dialog.isShowing()) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardNewActivity.this);
                                        builder.setTitle("Alert");
                                        builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");

                                        // UPDATE NOW finishes the dashboard, then opens the store
                                        // page for this package through ACTION_VIEW; the dialog
                                        // parameter here is the clicked dialog, not the field.
                                        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));

                                                startActivity(intent);
                                            }
                                        });

                                        // Mandatory "0" gives a cancelable prompt with a DISMISS
                                        // button; any other value makes it non-cancelable with no
                                        // dismiss button, so back and outside taps do not close it
                                        // and only UPDATE NOW leaves it.
                                        if (versionObject.getString("mandatory").equals("0")) {
                                            builder.setCancelable(true);

                                            builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            // The cancel listener is empty, so back or an outside
                                            // tap just closes the prompt and the dashboard stays
                                            // usable.
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {

                                                }
                                            });
                                        } else {
                                            builder.setCancelable(false);
                                        }

                                        // Kept in the field so the next version reply can dismiss
                                        // it before showing another.
                                        dialog = builder.show();
                                    }
                                } else {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardNewActivity.this);
                                    builder.setTitle("Alert");
                                    builder.setMessage("A newer version of this app is available on play store.\nPlease update your app...");

                                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));

                                            startActivity(intent);
                                        }
                                    });

                                    if (versionObject.getString("mandatory").equals("0")) {
                                        builder.setCancelable(true);

                                        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {

                                            }
                                        });
                                    } else {
                                        builder.setCancelable(false);
                                    }

                                    // ICE_CREAM_SANDWICH_MR1 is API 15, so the prompt appears on
                                    // API 16 and above; below that, nothing shows and the field
                                    // stays null.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        dialog = builder.show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(MontessoriDashboardNewActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed; the animation was already stopped and no
                        // prompt or toast appears.
                        e.printStackTrace();

                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Stops the animation before the shared handler reports the failure.
                    mLoading.stopAnim();
                    mHandle.handleError(MontessoriDashboardNewActivity.this, error);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is filled at once from stored preferences, before getCurrentYear's reply
        // rewrites and redraws it.
        mTextViewName.setText(mPrefs.getString("student_name", ""));
        // The font is loaded from the app's assets on every resume.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewName.setTypeface(tf);
        mTextViewClass.setText("Class : " + mPrefs.getString("student_class", "") + "   Section : \"" + mPrefs.getString("student_section", "") + "\"");
        // The placeholder is set first so a previous child's photo does not remain when
        // student_image is empty; Glide then loads the stored image into the view.
        mImageViewChild.setImageResource(R.mipmap.ic_user);
        if (!mPrefs.getString("student_image", "").equals("")) {
            Glide.with(MontessoriDashboardNewActivity.this).load(mPrefs.getString("student_image", "")).into(mImageViewChild);
        }
        // Listeners are attached here rather than in onCreate; setting them again on a later
        // resume just replaces the same listener.
        mButtonSwitch.setOnClickListener(this);
        mButtonView.setOnClickListener(this);
        // Hides the switch at once for a single child; the current-year reply later sets its
        // visibility from childcount anyway.
        if (mPrefs.getString("single_child", "").equals("true")) {
            mButtonSwitch.setVisibility(View.GONE);
        }
        if (mCheck.isNetworkAvailable(MontessoriDashboardNewActivity.this)) {
            // Starts the chain: current year, then header and grid, then the version check.
            getCurrentYear();
        } else {
            mDisplay.displayAlert(MontessoriDashboardNewActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks first, using the RightButtonsDialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(MontessoriDashboardNewActivity.this, R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to exit?");
        // Clears both login flags with separate synchronous commits, then runs the default back
        // handling, which leaves this screen.
        builder.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPrefs.edit().putString("is_logged_in", "false").commit();
                mPrefs.edit().putString("child_selected", "false").commit();
                MontessoriDashboardNewActivity.super.onBackPressed();
            }
        });
        // Leaves through the default back handling without touching either flag.
        builder.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MontessoriDashboardNewActivity.super.onBackPressed();
            }
        });
        // Only closes the dialog; the dashboard stays open.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
