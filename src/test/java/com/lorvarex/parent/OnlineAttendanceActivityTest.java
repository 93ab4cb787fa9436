/*
 * Tests the online attendance screen for student 201: the periods of a day, with the child's marks
 * in each, and other days chosen in the date picker. rows builds each row through the adapter's
 * getView and flattens it into one string, so a whole day can be compared in a single assert.
 * Expected dates are worked out from the device clock with day, since the sample's classes are
 * placed relative to today. pickDate sets a day in the DatePickerDialog and confirms it; each
 * choice starts a new request, whose answer is awaited by row count or by the empty view.
 */
package com.lorvarex.parent;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.parent.activities.OnlineAttendanceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Online attendance: the day's periods with the child's marks in each; other days from the
 * picker. The sample's online classes are today and yesterday.
 */
public class OnlineAttendanceActivityTest extends ScreenTest {

    /** Each period row: name, time, subject, totals and marks on one line. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name, time, subject and counts are joined with " | ", then each mark is appended
            // after them, so a period without marks ends with its counts.
            String line = text(row, R.id.list_item_period_name) + " | " + text(row, R.id.list_item_period_time) + " | "
                    + text(row, R.id.list_item_period_subject) + " | " + text(row, R.id.list_item_period_count);
            // Every child of the marks layout is read as a TextView, one per recorded mark.
            ViewGroup marks = row.findViewById(R.id.list_item_period_att_layout);
            for (int j = 0; j < marks.getChildCount(); j++) {
                line += " | " + ((TextView) marks.getChildAt(j)).getText();
            }
            rows.add(line);
        }
        return rows;
    }

    /**
     * Calendar.add rolls over month and year ends, so an offset of -1 on the 1st of March gives
     * the last day of February.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static void pickDate(OnlineAttendanceActivity activity, Calendar day) {
        activity.findViewById(R.id.activity_online_att_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) shownDialog();
        // DatePickerDialog months start at 0, like Calendar.MONTH, so the value is passed
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The date applies only when the positive button is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The screen once today's three periods have come. */
    private OnlineAttendanceActivity open() throws Exception {
        signIn("201");
        OnlineAttendanceActivity activity = Robolectric.buildActivity(OnlineAttendanceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_online_att_listview);
        // Today's sample timetable has three periods, so a count of 3 means today's answer has
        // filled the list.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void showsTodaysPeriodsWithTheirAttendance() throws Exception {
        OnlineAttendanceActivity activity = open();
        ListView list = activity.findViewById(R.id.activity_online_att_listview);
        // Marks show dates as yyyy-MM-dd while the label uses dd-MM-yyyy, so both formats are
        // built from the same day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime());
        assertEquals("Date: " + new SimpleDateFormat("dd-MM-yyyy").format(day(0).getTime()),
                text(activity.getWindow().getDecorView(), R.id.activity_online_att_select_date));
        // Period 2 has two marks, giving Total 2 with one present and one absent; Period 3 has
        // none, so its row ends at the counts.
        assertEquals(Arrays.asList(
                "Period 1 | 09:00 AM - 09:40 AM | MAT | Total: 1   Present: 1   Absent: 0 | " + today + " 09:02:00  Present",
                "Period 2 | 09:45 AM - 10:25 AM | ENG | Total: 2   Present: 1   Absent: 1 | " + today + " 09:46:00  Present | "
                        + today + " 10:20:00  Absent",
                "Period 3 | 10:30 AM - 10:50 AM | Activity | Total: 0   Present: 0   Absent: 0"), rows(list));
    }

    @Test
    public void anotherDateFromThePickerAndADayWithoutPeriods() throws Exception {
        OnlineAttendanceActivity activity = open();
        ListView list = activity.findViewById(R.id.activity_online_att_listview);
        pickDate(activity, day(-1));
        // Yesterday has two periods, so a count of 2 means the new answer has replaced today's
        // three rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime());
        assertEquals("Date: " + new SimpleDateFormat("dd-MM-yyyy").format(day(-1).getTime()),
                text(activity.getWindow().getDecorView(), R.id.activity_online_att_select_date));
        assertEquals(Arrays.asList(
                "Period 1 | 09:00 AM - 09:40 AM | SCI | Total: 1   Present: 0   Absent: 1 | " + yesterday + " 09:05:00  Absent",
                "Period 2 | 09:45 AM - 10:25 AM | HIN | Total: 1   Present: 1   Absent: 0 | " + yesterday + " 09:47:00  Present"),
                rows(list));

        // Two days back has no entry in the sample, so the list hides, the empty view shows, and a
        // dialog says no records were found.
        pickDate(activity, day(-2));
        View empty = activity.findViewById(R.id.activity_online_att_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No records found...", message(shownDialog()));
    }

    @Test
    public void aDayWithAnEmptyTimetableClearsThePreviousPeriods() throws Exception {
        // Adds an entry three days back, with class_id 15, section_id 51 and an empty periods
        // array, before the screen opens.
        server.data("attendance").getJSONArray("online_classes")
                .put(new JSONObject().put("class_id", "15").put("section_id", "51").put("day", -3).put("periods", new JSONArray()));
        OnlineAttendanceActivity activity = open();
        pickDate(activity, day(-3));
        View empty = activity.findViewById(R.id.activity_online_att_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_online_att_listview).getVisibility());
        // For an empty timetable, unlike a day with no entry at all, no dialog shows: the empty
        // view alone marks the day.
        assertNull(shownDialog());
    }
}
