/*
 * Shows one month of attendance for the student stored in preferences, on a calendar view with
 * summary counts. onCreate relies on BaseActivity.onCreate having created the shared helpers
 * (mCheck, mLoading, mApiRequest, mPrefs) before this class uses them. callAttencanceApi fetches
 * the day records for the month of the given Calendar; on a "success" status it starts
 * callAttendanceCountApi for the same month, then rebuilds mEventsList and hands it to
 * CalendarCustomView. The count request fills the working, present and absent text views on its
 * own. The class_group preference value "1" switches both requests to alternate endpoints.
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.models.EventObjects;
import com.lorvarex.parent.utilities.CalendarCustomView;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends BaseActivity {
    /**
     * Receives the finished event list through setUpAttendanceAdapter after each successful reply.
     */
    CalendarCustomView mCalendarView;
    /**
     * Reused across requests and cleared before each fill, so the calendar shows only the last
     * month loaded.
     */
    private List<EventObjects> mEventsList;
    private TextView mTextViewAbsentCount;
    private TextView mTextViewWorkingDaysCount;
    private TextView mTextViewPresentCount;
    private int presentCount = 0;
    private int absentCount = 0;
    private int halfDayCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        // BaseActivity.onCreate creates mCheck, mLoading, mApiRequest and mPrefs, so it must run
        // before any of them is used here.
        super.onCreate(bundle);
        setContentView(R.layout.activity_attendance);
        // Called after setContentView because setupToolBar looks up app_tool_bar in the layout
        // inflated just above.
        setupToolBar("Attendance");
        initializeViews();
        if (this.mCheck.isNetworkAvailable(this)) {
            // A fresh Calendar means the first request covers the current year and month.
            callAttencanceApi(Calendar.getInstance());
        } else {
            this.mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void initializeViews() {
        this.mCalendarView = (CalendarCustomView) findViewById(R.id.activity_attendance_calendar);
        this.mTextViewPresentCount = (TextView) findViewById(R.id.activity_attendance_present_count);
        this.mTextViewAbsentCount = (TextView) findViewById(R.id.activity_attendance_absent_count);
        this.mTextViewWorkingDaysCount = (TextView) findViewById(R.id.activity_attendance_holiday_count);
        this.mEventsList = new ArrayList<>();
    }

    /**
     * Only the year and month of the Calendar are read, and the same object is passed on to the
     * count request so both cover one month.
     */
    public void callAttencanceApi(final Calendar calendar) {
        this.mLoading.startAnim(this);
        HashMap params = new HashMap();
        params.put("studentid", this.mPrefs.getString("student_id", ""));
        params.put("parent_login_id", this.mPrefs.getString("user_id", ""));
        // Calendar.MONTH is zero-based. For March it is 2, so "03" is sent.
        params.put("year", "" + calendar.get(Calendar.YEAR));
        params.put("month", String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        // The academic year comes from the current_year preference, empty when unset.
        params.put("cyear", this.mPrefs.getString("current_year", ""));
        String class_group = this.mPrefs.getString("class_group", "");
        // Class group "1" uses the newer attendance endpoint
        String url = class_group.equals("1") ? Singleton.getInstance().getUrlAttendanceNew()
                : Singleton.getInstance().getUrlAttendance();
        this.mApiRequest.getApiResponse(this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                AttendanceActivity.this.mLoading.stopAnim();
                Log.d("attendance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Records are parsed only on a "success" status; any other status shows the
                    // server's "msg" text instead.
                    if (jsonObject.getString("status").equals("success")) {
                        // The count request is sent before the records are parsed and runs
                        // independently, starting its own loading animation.
                        if (AttendanceActivity.this.mCheck.isNetworkAvailable(AttendanceActivity.this)) {
                            AttendanceActivity.this.callAttendanceCountApi(calendar);
                        }
                        AttendanceActivity.this.presentCount = 0;
                        AttendanceActivity.this.absentCount = 0;
                        AttendanceActivity.this.halfDayCount = 0;
                        JSONArray attendanceArray = jsonObject.getJSONArray("attendancelist");
                        // Cleared before the loop so reloading a month replaces the old entries
                        // rather than adding to them.
                        AttendanceActivity.this.mEventsList.clear();
                        for (int i = 0; i < attendanceArray.length(); i++) {
                            JSONObject attendanceObject = attendanceArray.getJSONObject(i);
                            EventObjects eventObjects = new EventObjects();
                            // Each key is optional, but when late_comer, early_depart,
                            // special_entry or holiday is present its paired time or name key must
                            // be too, or a JSONException ends the loop and the calendar is not
                            // updated.
                            if (attendanceObject.has("attendance")) {
                                eventObjects.setPresent(attendanceObject.getString("attendance"));
                            }
                            if (attendanceObject.has("late_comer")) {
                                eventObjects.setLate(attendanceObject.getString("late_comer"));
                                eventObjects.setLateTime(attendanceObject.getString("late_comer_time"));
                            }
                            if (attendanceObject.has("early_depart")) {
                                eventObjects.setEarly(attendanceObject.getString("early_depart"));
                                eventObjects.setEarlyTime(attendanceObject.getString("early_depart_time"));
                            }
                            if (attendanceObject.has("special_entry")) {
                                eventObjects.setSpecial(attendanceObject.getString("special_entry"));
                                eventObjects.setSpecialTime(attendanceObject.getString("special_entry_time"));
                            }
                            if (attendanceObject.has("comp_name")) {
                                eventObjects.setCompName(attendanceObject.getString("comp_name"));
                            }
                            if (attendanceObject.has("attendance_date")) {
                                // Dates must match dd-MM-yyyy; any other form throws
                                // ParseException, which also ends the loop before the calendar is
                                // set.
                                eventObjects.setDate(new SimpleDateFormat("dd-MM-yyyy").parse(attendanceObject.getString("attendance_date")));
                            }
                            if (attendanceObject.has("holiday")) {
                                eventObjects.setHoliday(attendanceObject.getString("holiday"));
                                eventObjects.setHolidayName(attendanceObject.getString("holiday_name"));
                            }
                            AttendanceActivity.this.mEventsList.add(eventObjects);
                        }
                        // The whole list is handed over once, after every record has been read.
                        AttendanceActivity.this.mCalendarView.setUpAttendanceAdapter(AttendanceActivity.this.mEventsList);
                    } else {
                        AttendanceActivity.this.mDisplay.displayAlert(AttendanceActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the loading animation was already stopped at
                    // the top of this callback.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                AttendanceActivity.this.mLoading.stopAnim();
                AttendanceActivity.this.mHandle.handleError(AttendanceActivity.this, volleyError);
            }
        });
    }

    /**
     * Fetches the summary counts; frommonth and tomonth are equal, so the range is a single month,
     * for example March of any year gives yyyy-03 for both.
     */
    private void callAttendanceCountApi(Calendar calendar) {
        this.mLoading.startAnim(this);
        HashMap params = new HashMap();
        params.put("studentid", this.mPrefs.getString("student_id", ""));
        params.put("parent_login_id", this.mPrefs.getString("user_id", ""));
        params.put("frommonth", calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        params.put("tomonth", calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        // Same current_year preference as the records request, but sent under the key acyear
        // instead of cyear.
        params.put("acyear", this.mPrefs.getString("current_year", ""));
        String class_group = this.mPrefs.getString("class_group", "");
        String url = class_group.equals("1") ? Singleton.getInstance().getUrlAttendanceCountNew()
                : Singleton.getInstance().getUrlAttendanceCount();
        this.mApiRequest.getApiResponse(this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                AttendanceActivity.this.mLoading.stopAnim();
                Log.d("count", response);
                // An empty reply returns quietly and leaves the previous counts on screen.
                if (response == null || response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The view held in mTextViewWorkingDaysCount is filled with working_days.
                    AttendanceActivity.this.mTextViewWorkingDaysCount.setText(jsonObject.getString("working_days"));
                    AttendanceActivity.this.mTextViewPresentCount.setText(jsonObject.getString("present_days"));
                    // Absent days are working days minus present days, so 22 and 19.5 give 2.5.
                    float absentDays = Float.parseFloat(jsonObject.getString("working_days")) - Float.parseFloat(jsonObject.getString("present_days"));
                    // The "##.#" pattern keeps at most one decimal and drops a trailing zero, so
                    // 3.0 shows as "3" and 2.5 as "2.5".
                    NumberFormat numberFormat = new DecimalFormat("##.#");
                    AttendanceActivity.this.mTextViewAbsentCount.setText(numberFormat.format(absentDays));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                AttendanceActivity.this.mLoading.stopAnim();
                // Error display is delegated to HandleVolleyError after the animation stops.
                AttendanceActivity.this.mHandle.handleError(AttendanceActivity.this, volleyError);
            }
        });
    }
}
