/*
 * Robolectric tests of the attendance calendar. They check the summary counts and the background
 * colour of each marked day cell in the current, previous and next months. counts joins the three
 * summary TextViews with spaces, so one string comparison can be used as the wait condition. The
 * sample data holds only the current month and the one before, so the following month shows zeros
 * and no colours.
 */
package com.lorvarex.parent;

import android.graphics.Color;
import android.view.View;

import com.lorvarex.parent.activities.AttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Attendance: the month's days marked on the calendar with the month's counts; the previous and
 * next months. The sample's months are the current one and the one before.
 */
public class AttendanceActivityTest extends ScreenTest {

    /**
     * The background colours the test expects on present, absent and holiday cells; colour(cell)
     * is compared against them as ints.
     */
    private static final int PRESENT = Color.parseColor("#4caf50");
    private static final int ABSENT = Color.parseColor("#e41a4c");
    private static final int HOLIDAY = Color.parseColor("#f0ad4e");

    /** Present, absent and working days as shown. */
    private static String counts(AttendanceActivity activity) {
        // The third figure is read from the holiday_count view, which, as documented above, shows
        // working days.
        View screen = activity.getWindow().getDecorView();
        return text(screen, R.id.activity_attendance_present_count) + " "
                + text(screen, R.id.activity_attendance_absent_count) + " "
                + text(screen, R.id.activity_attendance_holiday_count);
    }

    private static String title(View calendarView) {
        return text(calendarView, R.id.calendar_layout_display_current_date);
    }

    @Test
    public void marksTheMonthsDaysWithTheirCountsAndMovesBetweenMonths() throws Exception {
        signIn("201");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        View calendar = activity.findViewById(R.id.activity_attendance_calendar);
        // Waiting on the counts ensures the month's answer has been drawn before any cell colour
        // is read; 6 present plus 2 absent gives the 8 working days.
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
        // A null colour means the cell has no background, so day 12 of the previous month is
        // unmarked.
        assertNull(colour(cell(calendar, month(-1), 12)));

        // Two clicks go from the previous month past the current one to the next month, which has
        // no sample data; that gives "0 0 0" and plain cells.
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
        // Working days 3 less present days 2 gives the absent count of 1.
        waitFor(() -> counts(activity).equals("2 1 3"));
        View calendar = activity.findViewById(R.id.activity_attendance_calendar);
        assertEquals(ABSENT, (int) colour(cell(calendar, month(0), 3)));
    }
}
