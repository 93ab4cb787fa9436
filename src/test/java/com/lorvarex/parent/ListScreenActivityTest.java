/*
 * Opens each list screen from its dashboard tile, or from a fixed layout for exams, and compares
 * its rows with the server's data for child 201 or Montessori child 202. openRow() follows a
 * report card into the web page and returns both its URL and content. Two further tests check the
 * lifecycle and the failure path. One counts Volley network threads across repeated open and
 * destroy cycles. The other makes the server refuse the list, so the empty text and the server's
 * message show.
 */
package com.lorvarex.parent;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.lorvarex.parent.activities.AssignmentActivity;
import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.ExamActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.MontessoriDashboardNewActivity;
import com.lorvarex.parent.activities.ReportCardListActivity;
import com.lorvarex.parent.activities.TimeTableActivity;
import com.lorvarex.parent.utilities.Singleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plain list screens on ListScreenActivity, each opened from its dashboard tile: report cards,
 * assignments, the time table and exams.
 */
public class ListScreenActivityTest extends ScreenTest {

    /**
     * Returns the loaded URL, a newline, then what read() gives for that URL, so callers match the
     * URL as a prefix ending in the newline and the content with contains.
     */
    private static String openRow(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(R.id.activity_circular_listview);
        // The item is clicked with no row view and with the position also passed as the row id.
        // For example, position 1 picks the Half Yearly Exam.
        list.performItemClick(null, position, position);
        CircularWebActivity page = start(screen, CircularWebActivity.class).get();
        // Report card rows are expected to open a page titled Report Card, for the regular and the
        // Montessori lists alike.
        assertEquals("Report Card", page.getTitle().toString());
        return loadedUrl(page) + "\n" + read(loadedUrl(page));
    }

    @Test
    public void reportCardsOfTheYearAndOpeningOne() throws Exception {
        signIn("201");
        ReportCardListActivity screen = tile(HomeActivity.class, "Report Card", ReportCardListActivity.class).get();
        assertEquals(Arrays.asList("First Term Exam | 16-09-2024", "Half Yearly Exam | 09-12-2024"), rows(screen, 2));

        String page = openRow(screen, 1);
        // The second row maps to exam id 2 on the examination API for student 201.
        assertTrue(page, page.startsWith(Singleton.getInstance().getUrlBase()
                + "examination_api/reportcard_view?exam_id=2&student_id=201\n"));
        assertTrue(page, page.contains("Arjun Menon - Half Yearly Exam"));
    }

    @Test
    public void montessoriChildGetsMontessoriReportCardsAndAssignments() throws Exception {
        signIn("202");
        // Child 202 uses the Montessori dashboard. The same Report Card tile then lists term
        // reviews, and its rows open the montessori_api report card page instead.
        ReportCardListActivity cards = tile(MontessoriDashboardNewActivity.class, "Report Card", ReportCardListActivity.class).get();
        assertEquals(Arrays.asList("Term 1 Review | 23-09-2024", "Term 2 Review | 16-12-2024"), rows(cards, 2));
        String page = openRow(cards, 0);
        assertTrue(page, page.startsWith(Singleton.getInstance().getUrlBase()
                + "montessori_api/mont_reportcard?exam_id=5&student_id=202\n"));
        assertTrue(page, page.contains("<td>Sensorial</td><td>Practising</td>"));

        AssignmentActivity assignments = tile(MontessoriDashboardNewActivity.class, "Assignment", AssignmentActivity.class).get();
        assertEquals(Arrays.asList(
                "Practical Life: Pouring water | Practise pouring between two jugs at home.\nDue: 20-12-2024",
                "Sensorial: Colour hunt | Find five things of each primary colour at home.\nDue: 27-12-2024"),
                rows(assignments, 2));
    }

    @Test
    public void assignmentsOfTheClassThisYear() throws Exception {
        signIn("201");
        AssignmentActivity screen = tile(HomeActivity.class, "Assignment", AssignmentActivity.class).get();
        assertEquals(Arrays.asList(
                "English: My favourite book | Write 200 words about a book you enjoyed.\nDue: 20-12-2024",
                "Mathematics: Fractions | Exercise 6.2, questions 1 to 10.\nDue: 23-12-2024"),
                rows(screen, 2));
    }

    @Test
    public void timeTableOfTheClassDayByDay() throws Exception {
        signIn("201");
        TimeTableActivity screen = tile(HomeActivity.class, "Time Table", TimeTableActivity.class).get();
        // Rows run day by day, then period by period, each showing the subject and its time slot.
        assertEquals(Arrays.asList(
                "Monday   Period 1 | English   09:00 AM - 09:45 AM",
                "Monday   Period 2 | Mathematics   09:45 AM - 10:30 AM",
                "Tuesday   Period 1 | Science   09:00 AM - 09:45 AM",
                "Tuesday   Period 2 | Hindi   09:45 AM - 10:30 AM"), rows(screen, 4));
    }

    @Test
    public void examsOfTheYear() throws Exception {
        signIn("201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_exam_layout).performClick();
        ExamActivity screen = start(home, ExamActivity.class).get();
        // All three exams of the year are listed, each with its date range, including one after
        // the turn of the year.
        assertEquals(Arrays.asList("First Term Exam | 16-09-2024 - 24-09-2024",
                "Half Yearly Exam | 09-12-2024 - 18-12-2024",
                "Annual Exam | 03-03-2025 - 14-03-2025"), rows(screen, 3));
    }

    /** The live network threads of Volley's request queues. */
    private static long dispatchers() {
        // Threads are matched by type, so every live NetworkDispatcher in the JVM counts,
        // whichever queue started it.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /** Opens the exams, waits for its list and closes it again. */
    private static void openAndClose() {
        ActivityController<ExamActivity> screen = Robolectric.buildActivity(ExamActivity.class).setup();
        // Waiting for the three rows makes the request finish before the screen is destroyed.
        rows(screen.get(), 3);
        // Runs the full teardown, so destroy-time cleanup is part of each cycle.
        screen.pause().stop().destroy();
    }

    @Test
    public void screensClosedAgainLeaveNoQueueThreadsBehind() throws Exception {
        signIn("201");
        // A first cycle runs before the baseline is taken, so threads that outlive one screen are
        // already counted.
        openAndClose();
        long before = dispatchers();
        for (int i = 0; i < 3; i++) {
            openAndClose();
        }
        // If each screen left its dispatchers running, the count would grow with every cycle and
        // the wait would not succeed.
        waitFor(() -> dispatchers() <= before);
    }

    @Test
    public void aRefusedListShowsTheServersMessageAndTheEmptyText() throws Exception {
        signIn("201");
        // An unknown user id makes the server refuse the exam list with "Student not found".
        prefs.edit().putString("user_id", "999").commit();
        ExamActivity screen = Robolectric.buildActivity(ExamActivity.class).setup().get();
        TextView empty = screen.findViewById(R.id.activity_circular_empty_view);
        // The empty view appears only once the refusal has been handled, so the checks below wait
        // for it first.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No exams scheduled...", empty.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_circular_listview).getVisibility());
        assertEquals("Student not found", message(shownDialog()));
    }
}
