/*
 * Draws one calendar month as a grid. Each cell is a Date from monthlyDates, shown as its day
 * number, dimmed when it falls outside currentDate's month, tinted when it is today, and filled
 * with a category colour when an event's date range covers it. getView works all of this out
 * afresh for every cell and compares dates by day only through a Joda DateTimeComparator.
 * getCount, getItem and getPosition read monthlyDates instead of the ArrayAdapter's own storage.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.EventObjects;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class GridAdapter extends ArrayAdapter {

    private static final String TAG = GridAdapter.class.getSimpleName();

    /**
     * Every date the grid shows, in cell order; dates outside currentDate's month are allowed and
     * are drawn dimmed.
     */
    private List<Date> monthlyDates;
    /**
     * Only its month and year are read, to decide which cells belong to the displayed month.
     */
    private Calendar currentDate;
    private List<EventObjects> allEvents;
    private LayoutInflater mInflater;
    /**
     * Compares by calendar day only, so an event stored with any time of day still matches its
     * whole day.
     */
    private DateTimeComparator comparator;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        // Only the resource id is passed, with no list, so the base class holds no items; the
        // overrides below supply the count and the items.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        comparator = DateTimeComparator.getDateOnlyInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Date cellDate = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(cellDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.single_cell_main_layout);
        View disabledView = (View) view.findViewById(R.id.disabled_view);
        TextView date = (TextView) view.findViewById(R.id.calendar_date_id);
        LinearLayout eventWrapper = (LinearLayout) view.findViewById(R.id.event_wrapper);
        date.setText(String.valueOf(dayValue));
        // A recycled cell may still carry another day's colours, so the layout's own come back
        // first: no background, dark grey date text and a transparent event dot.
        mainLayout.setBackground(null);
        date.setTextColor(getContext().getResources().getColor(R.color.dark_gray));

        // Month and year are both checked, so the same month of another year is dimmed too; Sunday
        // dates get a fixed text colour in either branch.
        if(displayMonth == currentMonth && displayYear == currentYear) {
            disabledView.setVisibility(View.GONE);
            if(dayOfWeek == Calendar.SUNDAY) {
                date.setTextColor(Color.parseColor("#EA394D"));
            }
        } else {
            disabledView.setVisibility(View.VISIBLE);
            if(dayOfWeek == Calendar.SUNDAY) {
                date.setTextColor(Color.parseColor("#EA394D"));
            }
        }

        // to set today's date background
        Calendar cal = Calendar.getInstance();
        int tDate = cal.get(Calendar.DAY_OF_MONTH);
        int tMonth = cal.get(Calendar.MONTH) + 1;
        int tYear = cal.get(Calendar.YEAR);

        // The today highlight goes only to a cell of the displayed month, because the
        // disabled-view check excludes dimmed cells.
        if(dateCal.get(Calendar.DAY_OF_MONTH) == tDate && displayMonth == tMonth && displayYear == tYear &&
                disabledView.getVisibility() == View.GONE) {
            mainLayout.setBackgroundColor(Color.parseColor("#FCF8E3"));
        }

        LinearLayout dateBg = (LinearLayout) view.findViewById(R.id.date_bg);
        TextView event = (TextView) view.findViewById(R.id.event_id);
        event.setTextColor(Color.TRANSPARENT);

        for(int i=0; i<allEvents.size(); i++) {
            // cmp1 >= 0 means the cell is on or after the event's start day, and cmp2 <= 0 means
            // it is on or before the end day. For an event from day 10 to day 12, a cell on day 11
            // gives a positive and a negative result and matches, while day 13 gives two positives
            // and does not.
            int cmp1 = comparator.compare(cellDate, allEvents.get(i).getFromDate());
            int cmp2 = comparator.compare(cellDate, allEvents.get(i).getToDate());

            // the first event whose range covers this date decides the cell
            if (cmp1 >= 0 && cmp2 <= 0) {
                // Dimmed cells stop at the first covering event but get no colour. Exams and
                // Holidays leave Sunday cells uncoloured yet still end the search, and a category
                // other than the three named ones ends it the same way through the outer break.
                if(disabledView.getVisibility() == View.GONE) {
                    if(allEvents.get(i).getCateg().equals("Exams")) {
                        if(!(dayOfWeek == Calendar.SUNDAY)) {
                            event.setTextColor(Color.parseColor("#3e61b0"));
                            mainLayout.setBackgroundColor(Color.parseColor("#3e61b0"));
                            date.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        break;
                    } else if(allEvents.get(i).getCateg().equals("Holidays")) {
                        if(!(dayOfWeek == Calendar.SUNDAY)) {
                            event.setTextColor(Color.parseColor("#e41a4c"));
                            mainLayout.setBackgroundColor(Color.parseColor("#e41a4c"));
                            date.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        break;
                    } else if(allEvents.get(i).getCateg().equals("Events")) {
                        event.setTextColor(Color.parseColor("#52b9db"));
                        mainLayout.setBackgroundColor(Color.parseColor("#52b9db"));
                        date.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    }
                }
                break;
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // Uses Date.equals, so only a Date with the same millisecond value is found; otherwise the
        // result is -1.
        return monthlyDates.indexOf(item);
    }
}
