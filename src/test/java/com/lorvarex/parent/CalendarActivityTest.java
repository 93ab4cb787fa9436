/*
 * Robolectric tests of the events calendar. They read the event list under the grid and the
 * background colour of each day cell while moving between months. events reads the message of each
 * list item, sunday tests a day of a given month on a copy, and plain accepts either no background
 * or today's tint. The tests also add an event to the sample server data before opening the
 * screen, and sign in as either of two children to check filtering by class.
 */
package com.lorvarex.parent;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.parent.activities.CalendarActivity;
import com.lorvarex.parent.models.EventObjects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The events calendar: the month's events of the child's class coloured on the grid and listed
 * below it; the previous and next months.
 */
public class CalendarActivityTest extends ScreenTest {

    /**
     * Expected cell backgrounds per event category, plus the tint used for today's cell.
     */
    private static final int EXAMS = Color.parseColor("#3e61b0");
    private static final int HOLIDAYS = Color.parseColor("#e41a4c");
    private static final int EVENTS = Color.parseColor("#52b9db");
    private static final int TODAY = Color.parseColor("#FCF8E3");

    private static List<String> events(View calendar) {
        ListAdapter adapter = ((ListView) calendar.findViewById(R.id.calendar_layout_events_listview)).getAdapter();
        List<String> events = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            events.add(((EventObjects) adapter.getItem(i)).getMessage());
        }
        return events;
    }

    private static boolean sunday(Calendar month, int day) {
        // Clones the month so that setting the day does not change the caller's Calendar.
        Calendar date = (Calendar) month.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        return date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /** No event colour: no background, or today's tint. */
    private static boolean plain(View cell) {
        // Today's tint is allowed, because the cell under test may fall on the current date.
        return colour(cell) == null || colour(cell) == TODAY;
    }

    private CalendarActivity open(String studentId) throws Exception {
        signIn(studentId);
        return Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    @Test
    public void showsTheMonthsEventsAndMovesBetweenMonths() throws Exception {
        CalendarActivity activity = open("201");
        View calendar = activity.findViewById(R.id.activity_calendar_custom_calendar);
        // The first answer holds five events for this month, so the size is the readiness signal.
        waitFor(() -> events(calendar).size() == 5);
        assertEquals(Arrays.asList("Book week", "Parent-teacher meeting", "Mid-term break", "Unit test 2", "Science fair"),
                events(calendar));
        // Row 3 is "Unit test 2"; its view is built directly to read the classes line.
        View row = ((ListView) calendar.findViewById(R.id.calendar_layout_events_listview)).getAdapter().getView(3, null, null);
        assertEquals("Applicable for: 5, 6", ((TextView) row.findViewById(R.id.event_class)).getText().toString());
        assertEquals(EVENTS, (int) colour(cell(calendar, month(0), 25)));
        // Exams do not colour Sundays, so when the 21st is a Sunday the 22nd is checked instead.
        assertEquals(EXAMS, (int) colour(cell(calendar, month(0), sunday(month(0), 21) ? 22 : 21)));

        calendar.findViewById(R.id.calendar_layout_previous_month).performClick();
        // The previous month's list includes "Book week", which also reaches into the current
        // month.
        waitFor(() -> events(calendar).equals(Arrays.asList("Book week", "Unit test 1")));
        assertEquals(EVENTS, (int) colour(cell(calendar, month(-1), 27)));

        // Going forward again reloads the five events before moving on to the empty next month,
        // where day 25 stays plain.
        calendar.findViewById(R.id.calendar_layout_next_month).performClick();
        waitFor(() -> events(calendar).size() == 5);
        calendar.findViewById(R.id.calendar_layout_next_month).performClick();
        waitFor(() -> events(calendar).isEmpty());
        assertTrue(plain(cell(calendar, month(1), 25)));
    }

    /**
     * Exams and Holidays colour their days but Sundays, Events every day, other categories none;
     * days of the neighbouring months stay plain even when an event covers them.
     */
    @Test
    public void whichEventsColourACell() throws Exception {
        CalendarActivity activity = open("201");
        View calendar = activity.findViewById(R.id.activity_calendar_custom_calendar);
        waitFor(() -> events(calendar).size() == 5);
        // Days 10 to 16 cover a full week of a holiday; only its Sunday must stay plain and show
        // red date text.
        for (int day = 10; day <= 16; day++) {
            View cell = cell(calendar, month(0), day);
            if (sunday(month(0), day)) {
                assertTrue(plain(cell));
                assertEquals(Color.parseColor("#EA394D"), ((TextView) cell.findViewById(R.id.calendar_date_id)).getCurrentTextColor());
            } else {
                assertEquals(HOLIDAYS, (int) colour(cell));
            }
        }
        assertEquals(EVENTS, (int) colour(cell(calendar, month(0), 1)));
        assertTrue(plain(cell(calendar, month(0), 5)));
        // The cell of the 1st, reused for a weekday with no event, shows that day's own colours.
        GridView grid = calendar.findViewById(R.id.calendar_layout_calendar_grid);
        Calendar date = Calendar.getInstance();
        // Falls back to the 6th when the 5th is a Sunday, because a Sunday's red date text would
        // fail the dark_gray check below.
        int plainDay = sunday(month(0), 5) ? 6 : 5;
        View reused = cell(calendar, month(0), 1);
        // Finds the grid position of plainDay in this month and renders it into the view already
        // filled for the 1st, which is an Events day. That checks the adapter resets the
        // background, the text colour and the event marker on a reused view.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            date.setTime((Date) grid.getAdapter().getItem(i));
            if (date.get(Calendar.MONTH) == month(0).get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == plainDay) {
                grid.getAdapter().getView(i, reused, grid);
            }
        }
        assertEquals(String.valueOf(plainDay), ((TextView) reused.findViewById(R.id.calendar_date_id)).getText().toString());
        assertTrue(plain(reused));
        assertEquals(activity.getResources().getColor(R.color.dark_gray), ((TextView) reused.findViewById(R.id.calendar_date_id)).getCurrentTextColor());
        // On a day with no event, the event marker text is made invisible.
        assertEquals(Color.TRANSPARENT, ((TextView) reused.findViewById(R.id.event_id)).getCurrentTextColor());
        // The days of the month before, shown ahead of the 1st, are in Book week too.
        for (int i = 0; i < 7; i++) {
            date.setTime((Date) grid.getAdapter().getItem(i));
            if (date.get(Calendar.MONTH) != month(0).get(Calendar.MONTH)) {
                assertTrue(plain(grid.getAdapter().getView(i, null, grid)));
            }
        }
    }

    /** An event from the month before to the month after colours this month's days too. */
    @Test
    public void anEventOverThreeMonthsColoursTheMiddleOne() throws Exception {
        // The event's from and to months are -1 and 1, so it spans from the 20th of the month
        // before to the 3rd of the month after.
        JSONObject event = new JSONObject().put("applicable_classes", "All").put("category", "Events")
                .put("event_name", "Reading season").put("from", new JSONObject().put("month", -1).put("day", 20))
                .put("to", new JSONObject().put("month", 1).put("day", 3));
        // It is added to the server's data before the activity opens, so the first request already
        // returns it; that makes six events instead of five.
        server.data("attendance").getJSONArray("events").put(event);
        CalendarActivity activity = open("201");
        View calendar = activity.findViewById(R.id.activity_calendar_custom_calendar);
        waitFor(() -> events(calendar).size() == 6);
        // The 8th lies inside the span, so the Events colour shows the middle month is filled in
        // too.
        assertEquals(EVENTS, (int) colour(cell(calendar, month(0), 8)));
    }

    /** The Montessori child sees the events of its class and the school's, not class 5's. */
    @Test
    public void listsOnlyTheEventsOfTheChildsClass() throws Exception {
        CalendarActivity activity = open("202");
        View calendar = activity.findViewById(R.id.activity_calendar_custom_calendar);
        // Child 202's class gets four events this month, fewer than class 5's five.
        waitFor(() -> events(calendar).size() == 4);
        calendar.findViewById(R.id.calendar_layout_previous_month).performClick();
        waitFor(() -> events(calendar).equals(Arrays.asList("Book week", "Casa open day")));
    }
}
