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

/**
 * Shows one month of attendance on a calendar, plus counts for that month taken from a separate
 * request.
 */
public class AttendanceActivity extends BaseActivity {
    CalendarCustomView mCalendarView;
    private List<EventObjects> mEventsList;
    private TextView mTextViewAbsentCount;
    private TextView mTextViewHalfDayCount;
    private TextView mTextViewPresentCount;
    private int presentCount = 0;
    private int absentCount = 0;
    private int halfDayCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_attendance);
        setupToolBar("Attendance");
        initializeViews();
        if (this.mCheck.isNetworkAvailable(this)) {
            // The first load uses the current month.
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
        this.mTextViewHalfDayCount = (TextView) findViewById(R.id.activity_attendance_holiday_count);
        this.mEventsList = new ArrayList<>();
    }

    public void callAttencanceApi(final Calendar calendar) {
        this.mLoading.startAnim(this);
        HashMap hashMap = new HashMap();
        hashMap.put("studentid", this.mPrefs.getString("student_id", ""));
        hashMap.put("parent_login_id", this.mPrefs.getString("user_id", ""));
        // calendar.get(1) is the year and get(2) is the zero-based month. For March, get(2) is 2,
        // so "03" is sent.
        hashMap.put("year", "" + calendar.get(1));
        hashMap.put("month", "" + String.format("%02d", Integer.valueOf(calendar.get(2) + 1)));
        // cyear is the current year value stored in preferences, not the year of the calendar.
        hashMap.put("cyear", this.mPrefs.getString("current_year", ""));
        String class_group = this.mPrefs.getString("class_group", "");
        // Class group "1" uses the newer attendance endpoint
        String str = class_group.equals("1") ? Singleton.getInstance().getUrlAttendanceNew()
                : Singleton.getInstance().getUrlAttendance();
        this.mApiRequest.getApiResponse(this, hashMap, str, new VolleyResponseListener() {
            @Override
            public void onResponse(String str2) {
                AttendanceActivity.this.mLoading.stopAnim();
                Log.d("attendance", str2);
                try {
                    JSONObject jSONObject = new JSONObject(str2);
                    if (jSONObject.getString("status").equals("success")) {
                        // The count request starts only after a success status. It runs while this
                        // response is parsed, and both requests start and stop the same loading
                        // animation.
                        if (AttendanceActivity.this.mCheck.isNetworkAvailable(AttendanceActivity.this)) {
                            AttendanceActivity.this.callAttendanceCountApi(calendar);
                        }
                        AttendanceActivity.this.presentCount = 0;
                        AttendanceActivity.this.absentCount = 0;
                        AttendanceActivity.this.halfDayCount = 0;
                        JSONArray jSONArray = jSONObject.getJSONArray("attendancelist");
                        // Cleared so entries from a previously loaded month don't carry into this
                        // one.
                        AttendanceActivity.this.mEventsList.clear();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            EventObjects eventObjects = new EventObjects();
                            // Every key is optional. When late_comer, early_depart, special_entry
                            // or holiday is present, its paired time or name key must also be
                            // present, or the JSONException stops parsing and the calendar is not
                            // refreshed.
                            if (jSONObject2.has("attendance")) {
                                eventObjects.setPresent(jSONObject2.getString("attendance"));
                            }
                            if (jSONObject2.has("late_comer")) {
                                eventObjects.setLate(jSONObject2.getString("late_comer"));
                                eventObjects.setLateTime(jSONObject2.getString("late_comer_time"));
                            }
                            if (jSONObject2.has("early_depart")) {
                                eventObjects.setEarly(jSONObject2.getString("early_depart"));
                                eventObjects.setEarlyTime(jSONObject2.getString("early_depart_time"));
                            }
                            if (jSONObject2.has("special_entry")) {
                                eventObjects.setSpecial(jSONObject2.getString("special_entry"));
                                eventObjects.setSpecialTime(jSONObject2.getString("special_entry_time"));
                            }
                            if (jSONObject2.has("comp_name")) {
                                eventObjects.setCompName(jSONObject2.getString("comp_name"));
                            }
                            if (jSONObject2.has("attendance_date")) {
                                // Dates use day-month-four-digit-year. A ParseException likewise
                                // leaves the calendar unrefreshed.
                                eventObjects.setDate(new SimpleDateFormat("dd-MM-yyyy").parse(jSONObject2.getString("attendance_date")));
                            }
                            if (jSONObject2.has("holiday")) {
                                eventObjects.setHoliday(jSONObject2.getString("holiday"));
                                eventObjects.setHolidayName(jSONObject2.getString("holiday_name"));
                            }
                            AttendanceActivity.this.mEventsList.add(eventObjects);
                        }
                        // The calendar gets the list only after the whole array has parsed.
                        AttendanceActivity.this.mCalendarView.setUpAttendanceAdapter(AttendanceActivity.this.mEventsList);
                    } else {
                        // For a non-success status, the server's "msg" is shown instead.
                        AttendanceActivity.this.mDisplay.displayAlert(AttendanceActivity.this, jSONObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e2) {
                    e2.printStackTrace();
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
     * Fetches the totals for the same month shown on the calendar.
     */
    private void callAttendanceCountApi(Calendar calendar) {
        this.mLoading.startAnim(this);
        HashMap hashMap = new HashMap();
        hashMap.put("studentid", this.mPrefs.getString("student_id", ""));
        hashMap.put("parent_login_id", this.mPrefs.getString("user_id", ""));
        // frommonth and tomonth are the same "year-MM" value, so the range covers exactly one
        // month.
        hashMap.put("frommonth", calendar.get(1) + "-" + String.format("%02d", Integer.valueOf(calendar.get(2) + 1)));
        hashMap.put("tomonth", calendar.get(1) + "-" + String.format("%02d", Integer.valueOf(calendar.get(2) + 1)));
        hashMap.put("acyear", this.mPrefs.getString("current_year", ""));
        String class_group = this.mPrefs.getString("class_group", "");
        String str = class_group.equals("1") ? Singleton.getInstance().getUrlAttendanceCountNew()
                : Singleton.getInstance().getUrlAttendanceCount();
        this.mApiRequest.getApiResponse(this, hashMap, str, new VolleyResponseListener() {
            @Override
            public void onResponse(String str2) {
                AttendanceActivity.this.mLoading.stopAnim();
                Log.d("count", str2);
                // An empty body leaves whatever counts were shown before.
                if (str2 == null || str2.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(str2);
                    // The view held in mTextViewHalfDayCount is filled with working_days.
                    AttendanceActivity.this.mTextViewHalfDayCount.setText(jSONObject.getString("working_days"));
                    AttendanceActivity.this.mTextViewPresentCount.setText(jSONObject.getString("present_days"));
                    // Absent days are working days minus present days. Values may be fractional,
                    // for example 22 - 19.5 = 2.5.
                    float parseFloat = Float.parseFloat(jSONObject.getString("working_days")) - Float.parseFloat(jSONObject.getString("present_days"));
                    // "##.#" keeps at most one decimal and drops a trailing zero, so 2.5 shows
                    // "2.5" and 3.0 shows "3".
                    NumberFormat numberFormat = new DecimalFormat("##.#");
                    AttendanceActivity.this.mTextViewAbsentCount.setText(numberFormat.format(parseFloat));
                } catch (JSONException e) {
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
}
