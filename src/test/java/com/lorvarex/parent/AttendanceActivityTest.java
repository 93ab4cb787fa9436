package com.lorvarex.parent;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvarex.parent.activities.AttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Attendance: the month's days marked on the calendar with the month's counts; the previous and
 * next months. The sample's months are the current one and the one before.
 */
public class AttendanceActivityTest extends ScreenTest {

    static final int PRESENT = Color.parseColor("#4caf50");
    static final int ABSENT = Color.parseColor("#e41a4c");
    static final int HOLIDAY = Color.parseColor("#f0ad4e");

    private static String text(AttendanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Present, absent and working days as shown. */
    private static String counts(AttendanceActivity activity) {
        return text(activity, R.id.activity_attendance_present_count) + " "
                + text(activity, R.id.activity_attendance_absent_count) + " "
                + text(activity, R.id.activity_attendance_holiday_count);
    }

    /** The grid's cell for that day of the shown month (skipping the other months' days). */
    static View cell(View calendarView, Calendar month, int day) {
        GridView grid = calendarView.findViewById(R.id.calendar_layout_calendar_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Calendar date = Calendar.getInstance();
            date.setTime((Date) grid.getAdapter().getItem(i));
            if (date.get(Calendar.MONTH) == month.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == day) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The cell's background colour, null if it has none. */
    static Integer colour(View cell) {
        ColorDrawable background = (ColorDrawable) cell.findViewById(R.id.single_cell_main_layout).getBackground();
        return background == null ? null : background.getColor();
    }

    static String title(View calendarView) {
        return ((TextView) calendarView.findViewById(R.id.calendar_layout_display_current_date)).getText().toString();
    }

    private static Calendar month(int offset) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        return month;
    }

    @Test
    public void marksTheMonthsDaysWithTheirCountsAndMovesBetweenMonths() throws Exception {
        signIn("201");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        View calendar = activity.findViewById(R.id.activity_attendance_calendar);
        waitFor(() -> counts(activity).equals("6 2 8"));
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month(0).getTime()), title(calendar));
        assertEquals(PRESENT, (int) colour(cell(calendar, month(0), 2)));
        assertEquals(ABSENT, (int) colour(cell(calendar, month(0), 4)));
        assertEquals(HOLIDAY, (int) colour(cell(calendar, month(0), 12)));
        assertEquals(ABSENT, (int) colour(cell(calendar, month(0), 17)));

        calendar.findViewById(R.id.calendar_layout_previous_month).performClick();
        waitFor(() -> counts(activity).equals("4 1 5"));
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month(-1).getTime()), title(calendar));
        assertEquals(ABSENT, (int) colour(cell(calendar, month(-1), 6)));
        assertEquals(PRESENT, (int) colour(cell(calendar, month(-1), 7)));
        assertNull(colour(cell(calendar, month(-1), 12)));

        calendar.findViewById(R.id.calendar_layout_next_month).performClick();
        calendar.findViewById(R.id.calendar_layout_next_month).performClick();
        waitFor(() -> counts(activity).equals("0 0 0"));
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month(1).getTime()), title(calendar));
        assertNull(colour(cell(calendar, month(1), 4)));
    }

    /** Absent days are working days less present days; the Montessori child's come from its own url. */
    @Test
    public void theAbsentCountIsWorkingDaysLessPresentDays() throws Exception {
        signIn("202");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        waitFor(() -> counts(activity).equals("2 1 3"));
        View calendar = activity.findViewById(R.id.activity_attendance_calendar);
        assertEquals(ABSENT, (int) colour(cell(calendar, month(0), 3)));
    }
}
