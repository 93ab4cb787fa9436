/*
 * Shows a calendar screen and fills it with events that a server returns for one month. onCreate
 * sets up the layout, toolbar and views, then requests the current month if a network is
 * available, or shows an alert if not. callCalendarApi builds the request from stored preferences
 * and the given month. Its response handler turns the "eventslist" array into EventObjects in
 * mEventsList and hands that list to the calendar view. Loading, preferences, network checks and
 * error handling come from fields inherited from BaseActivity.
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.util.Preconditions;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.models.EventObjects;
import com.lorvarex.parent.utilities.CalendarCustomView;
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

public class CalendarActivity extends BaseActivity
{
    CalendarCustomView mCalendarView;
    /**
     * The same list object is reused for every response: it is cleared and refilled on success,
     * and then passed to the calendar view.
     */
    private List<EventObjects> mEventsList;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        setupToolBar("Calendar");

        initializeViews();

        // At start only the current month is requested; without a network no request is made and
        // only the alert appears.
        if(mCheck.isNetworkAvailable(this))
            callCalendarApi(Calendar.getInstance());
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        // After a home press, onBackPressed has run and the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews()
    {
        mCalendarView = (CalendarCustomView) findViewById(R.id.activity_calendar_custom_calendar);
        mEventsList = new ArrayList<>();
    }

    public String getDayOfMonthSuffix(final int n)
    {
        // Values outside 1 to 31 make checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        // 11, 12 and 13 are checked first so that 11 gives "th" instead of the "st" its last digit
        // would give.
        if (n >= 11 && n <= 13)
        {
            return "th";
        }
        // Otherwise the last digit decides: 22 % 10 = 2 gives "nd", and 30 falls to the default
        // and gives "th".
        switch (n % 10)
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public void callCalendarApi(final Calendar calendar)
    {
        // Server dates must match the day-month-year pattern; a value in any other form throws
        // ParseException.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("studentid",mPrefs.getString("student_id", ""));
        params.put("parent_login_id",mPrefs.getString("user_id", ""));
        params.put("year", calendar.get(Calendar.YEAR) +"");
        // Calendar.MONTH counts from zero, so one is added and the result is padded to two digits;
        // March (2) is sent as "03".
        params.put("month", String.format("%02d",(calendar.get(Calendar.MONTH) + 1)));
        params.put("cyear",mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCalendar(),
                new VolleyResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        mLoading.stopAnim();
                        Log.d("calendar", response);
                        // If a JSON or date error occurs partway through the loop, the list holds
                        // only the events read so far and the calendar view is not updated.
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // With any status other than "success" the list keeps its previous
                            // contents, yet it is still passed to the calendar view below.
                            if (jsonObject.getString("status").equals("success"))
                            {
                                JSONArray eventsArray = jsonObject.getJSONArray("eventslist");
                                mEventsList.clear();
                                for (int i = 0; i < eventsArray.length(); i++)
                                {
                                    JSONObject eventObject = eventsArray.getJSONObject(i);
                                    EventObjects currentEvent = new EventObjects();
                                    currentEvent.setFromDate(sdf.parse(eventObject.getString("event_from")));
                                    currentEvent.setToDate(sdf.parse(eventObject.getString("event_to")));
                                    currentEvent.setCateg(eventObject.getString("category"));
                                    currentEvent.setMessage(eventObject.getString("event_name"));
                                    currentEvent.setClasses(eventObject.getString("applicable_classes"));
                                    mEventsList.add(currentEvent);
                                }
                            }
                            mCalendarView.setUpCalendarAdapter(mEventsList);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        // The loading animation is stopped on both paths so the spinner does not
                        // stay after a failed request.
                        mLoading.stopAnim();
                        mHandle.handleError(CalendarActivity.this, error);
                    }
                });

    }

}
