/*
 * Shows a student's period-by-period attendance for one day, starting with today and changing when
 * the user picks a date from the date label. Each date becomes a weekday number and a yyyy-MM-dd
 * string that are passed to callOnlineAttApi, which posts them with ids taken from preferences.
 * The response is parsed into Period objects, each holding its Attendance entries, in mPeriodList.
 * That list then feeds a new PeriodsAdapter or, when empty, the empty view.
 */
package com.lorvarex.parent.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.PeriodsAdapter;
import com.lorvarex.parent.models.Attendance;
import com.lorvarex.parent.models.Period;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAttendanceActivity extends BaseActivity {

    private TextView mTextViewDate, mEmptyView;

    private ListView mListView;

    /**
     * dd-MM-yyyy is the label format and yyyy-MM-dd the request format; server times in HH:mm:ss
     * are rewritten as 12-hour hh:mm aa with an AM/PM marker.
     */
    private SimpleDateFormat sdfDisplayDate, sdfApiDate, sdfTime, sdfDisplayTime;

    /**
     * Reused across requests; each response clears it before refilling.
     */
    private List<Period> mPeriodList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_attendance);

        setupToolBar("Online Attandance");

        initializeViews();

        final Calendar calendar = Calendar.getInstance();

        mTextViewDate.setText("Date: " + sdfDisplayDate.format(calendar.getTime()));

        if (mCheck.isNetworkAvailable(OnlineAttendanceActivity.this)) {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day_no runs from 0
            // to 6; a Wednesday gives 4 - 1 = 3.
            callOnlineAttApi(calendar.get(Calendar.DAY_OF_WEEK) - 1, sdfApiDate.format(calendar.getTime()));
        } else {
            mDisplay.displayAlert(OnlineAttendanceActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

        mTextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date currently shown.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(OnlineAttendanceActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // The picker's month is 0-based, hence the +1: day 5, monthOfYear
                                // 2 and year y give "5-3-y", which the dd-MM-yyyy parse accepts
                                // and the label shows as 05-03-y.
                                String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                                final Calendar calendar = Calendar.getInstance();

                                try {
                                    mTextViewDate.setText("Date: " + sdfDisplayDate.format(sdfDisplayDate.parse(selectedDate)));

                                    // Calendar.set also takes a 0-based month, so the raw
                                    // monthOfYear is passed; the calendar is used only to derive
                                    // the weekday.
                                    calendar.set(year, (monthOfYear), dayOfMonth);

                                    Log.d("cal time", calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR));

                                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                                    // The request date is made by reparsing the display string,
                                    // not from the calendar.
                                    callOnlineAttApi(dayOfWeek, sdfApiDate.format(sdfDisplayDate.parse(selectedDate)));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

    }

    private void initializeViews() {
        mTextViewDate = (TextView) findViewById(R.id.activity_online_att_select_date);
        mListView = (ListView) findViewById(R.id.activity_online_att_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_online_att_empty_view);

        sdfDisplayDate = new SimpleDateFormat("dd-MM-yyyy");
        sdfApiDate = new SimpleDateFormat("yyyy-MM-dd");
        sdfTime = new SimpleDateFormat("HH:mm:ss");
        sdfDisplayTime = new SimpleDateFormat("hh:mm aa");

        mPeriodList = new ArrayList<>();
    }

    /**
     * day is the 0-6 weekday computed by the callers and date is yyyy-MM-dd; the remaining ids
     * come from preferences, sent as empty strings when unset.
     */
    private void callOnlineAttApi(int day, String date) {

        mLoading.startAnim(OnlineAttendanceActivity.this);

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("parent_login_id", mPrefs.getString("user_id", ""));
        postParams.put("class_id", mPrefs.getString("student_class_id", ""));
        postParams.put("section_id", mPrefs.getString("student_section_id", ""));
        postParams.put("day_no", String.valueOf(day));
        postParams.put("student_id", mPrefs.getString("student_id", ""));
        postParams.put("year_id", mPrefs.getString("current_year_id", ""));
        postParams.put("school_id", mPrefs.getString("school_id", ""));
        postParams.put("date", date);

        Log.d("post params", postParams.toString());

        VolleyResponseListener responseListener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("periods", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status yes is parsed; any other status alerts No records found and
                    // empties the list.
                    if (jsonObject.getString("status").equals("yes")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("periods");

                        // The previous day's periods go whatever the answer holds, so an empty
                        // array shows the empty view.
                        mPeriodList.clear();

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                Period period = new Period();

                                // For example 14:05:00 becomes 02:05 PM. If from_time fails to
                                // parse, to_time is not attempted and both stay unset, but the
                                // rest of the period is still filled.
                                try {
                                    period.setFromTime(sdfDisplayTime.format(sdfTime.parse(obj.getString("from_time"))));
                                    period.setToTime(sdfDisplayTime.format(sdfTime.parse(obj.getString("to_time"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                period.setType(obj.getString("period_type"));
                                period.setSubject(obj.getString("subject_short"));
                                period.setIsAlloted(obj.getString("is_alloted"));
                                period.setPeriod(obj.getString("period_name"));
                                period.setTotalAtt(obj.getString("total"));
                                period.setTotalPresent(obj.getString("present_total"));
                                period.setTotalAbsent(obj.getString("absent_total"));

                                JSONArray arr;

                                List<Attendance> list = new ArrayList<>();

                                // A null or missing attendance value is treated as an empty array,
                                // so the period is still kept, with no entries.
                                if (!obj.isNull("attendance")) {
                                    arr = obj.getJSONArray("attendance");
                                } else {
                                    arr = new JSONArray("[]");
                                }
                                for (int j = 0; j < arr.length(); j++) {

                                    JSONObject o = arr.getJSONObject(j);

                                    Attendance attendance = new Attendance();

                                    attendance.setId(o.getString("id"));
                                    attendance.setType(o.getString("type"));
                                    attendance.setDate(o.getString("attend_date"));
                                    attendance.setAttText(o.getString("att_text"));

                                    list.add(attendance);
                                }

                                period.setAttList(list);

                                mPeriodList.add(period);
                            }
                        }

                    } else {
                        mDisplay.displayAlert(OnlineAttendanceActivity.this, "No records found...");
                        mPeriodList.clear();
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing here; periods added before it stay in the list
                    // and are shown.
                    e.printStackTrace();
                }

                if (mPeriodList.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);

                    // A new adapter is built for each successful load over the reused list.
                    PeriodsAdapter adapter = new PeriodsAdapter(OnlineAttendanceActivity.this, mPeriodList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(OnlineAttendanceActivity.this, error);
            }
        };

        // The URL comes from Singleton; the listener above receives either the response string or
        // the VolleyError.
        mApiRequest.getApiResponse(OnlineAttendanceActivity.this, postParams, Singleton.getInstance().getUrlOnlineAttendance(), responseListener);

    }
}
