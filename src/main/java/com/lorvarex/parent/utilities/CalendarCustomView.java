package com.lorvarex.parent.utilities;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.AttendanceActivity;
import com.lorvarex.parent.activities.CalendarActivity;
import com.lorvarex.parent.adapters.EventsAdapter;
import com.lorvarex.parent.adapters.GridAdapter;
import com.lorvarex.parent.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

/**
 * A month calendar: the month's name between previous and next buttons, and six weeks of dates
 * from the Sunday on or before the 1st. The calendar screen also lists the month's events below
 * the grid. Changing month asks the host screen to load that month; its answer comes back through
 * setUpCalendarAdapter or setUpAttendanceAdapter.
 */
public class CalendarCustomView extends LinearLayout {

    private static final int MAX_CALENDAR_COLUMN = 42;

    private ImageView mPreviousButton, mNextButton;
    private TextView mCurrentDate;
    private GridView mCalendarGridView;
    private ListView mEventsListView;
    private Context mContext;
    private Calendar cal = Calendar.getInstance();
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
    private DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initializeUILayout();
        // Shows the new month's name and asks the host screen to load it; the host hands the
        // month's list back to this view.
        OnClickListener changeMonth = new OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.MONTH, v == mNextButton ? 1 : -1);
                mCurrentDate.setText(formatter.format(cal.getTime()));
                if (mContext instanceof CalendarActivity) {
                    ((CalendarActivity) mContext).callCalendarApi(cal);
                } else if (mContext instanceof AttendanceActivity) {
                    ((AttendanceActivity) mContext).callAttencanceApi(cal);
                }
            }
        };
        mPreviousButton.setOnClickListener(changeMonth);
        mNextButton.setOnClickListener(changeMonth);
    }

    private void initializeUILayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.calendar_layout, this);
        mPreviousButton = (ImageView) view.findViewById(R.id.calendar_layout_previous_month);
        mNextButton = (ImageView) view.findViewById(R.id.calendar_layout_next_month);
        mCurrentDate = (TextView) view.findViewById(R.id.calendar_layout_display_current_date);
        mCalendarGridView = (GridView) view.findViewById(R.id.calendar_layout_calendar_grid);
        mEventsListView = (ListView) view.findViewById(R.id.calendar_layout_events_listview);
        mCurrentDate.setText(formatter.format(cal.getTime()));
    }

    /**
     * Dates of six weeks, starting on the Sunday on or before the 1st of the shown month.
     */
    private List<Date> getMonthDates() {
        List<Date> dayValueInCells = new ArrayList<>();
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dayValueInCells;
    }

    /**
     * Colours the month's days by their events (GridAdapter) and lists the events below.
     */
    public void setUpCalendarAdapter(List<EventObjects> mEvents) {
        mCalendarGridView.setAdapter(new GridAdapter(mContext, getMonthDates(), (Calendar) cal.clone(), mEvents));
        mEventsListView.setAdapter(new EventsAdapter(mContext, mEvents));
    }

    /**
     * Marks each day of the month that has an attendance record: green when present ("P"), red
     * when absent ("A") and orange on a holiday (holiday "1"). Days outside the month stay grey.
     */
    public void setUpAttendanceAdapter(final List<EventObjects> mEvents) {
        mEventsListView.setVisibility(View.GONE);
        mCalendarGridView.setAdapter(new GridAdapter(mContext, getMonthDates(), (Calendar) cal.clone(),
                new ArrayList<EventObjects>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view.findViewById(R.id.disabled_view).getVisibility() == View.VISIBLE) {
                    return view;
                }
                LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.single_cell_main_layout);
                TextView date = (TextView) view.findViewById(R.id.calendar_date_id);
                for (EventObjects event : mEvents) {
                    if (event.getDate() == null || comparator.compare(getItem(position), event.getDate()) != 0) {
                        continue;
                    }
                    if ("1".equals(event.getHoliday())) {
                        mainLayout.setBackgroundColor(Color.parseColor("#f0ad4e"));
                    } else if ("P".equals(event.getPresent())) {
                        mainLayout.setBackgroundColor(Color.parseColor("#4caf50"));
                    } else if ("A".equals(event.getPresent())) {
                        mainLayout.setBackgroundColor(Color.parseColor("#e41a4c"));
                    } else {
                        continue;
                    }
                    date.setTextColor(Color.parseColor("#FFFFFF"));
                    break;
                }
                return view;
            }
        });
    }
}
