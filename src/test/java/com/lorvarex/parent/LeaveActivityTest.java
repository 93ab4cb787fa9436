/*
 * Exercises the leave screen reached from the home dashboard. open() first confirms the two listed
 * leaves, newest first, and apply() then fills the three fields and presses Apply. A valid request
 * must add a Pending row at the top, show a toast and clear the reason. A blank reason is refused
 * on the spot, and impossible or reversed dates bring the server's own message. A refused form
 * must leave the server's leave count at three.
 */
package com.lorvarex.parent;

import android.widget.EditText;

import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.LeaveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Leave from Home's "Leave Application": the child's leaves, latest first, and the form.
 */
public class LeaveActivityTest extends ScreenTest {

    private LeaveActivity open() throws Exception {
        signIn("201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_leave_appn_layout).performClick();
        LeaveActivity screen = start(home, LeaveActivity.class).get();
        // Each row shows the date range, the reason and the status in brackets.
        assertEquals(Arrays.asList("02-12-2024 to 02-12-2024 | Dental appointment   (Rejected)",
                "05-11-2024 to 06-11-2024 | Fever   (Approved)"), rows(screen, 2));
        return screen;
    }

    private static void apply(LeaveActivity screen, String from, String to, String reason) {
        ((EditText) screen.findViewById(R.id.activity_leave_from_date)).setText(from);
        ((EditText) screen.findViewById(R.id.activity_leave_to_date)).setText(to);
        ((EditText) screen.findViewById(R.id.activity_leave_reason)).setText(reason);
        screen.findViewById(R.id.activity_leave_button_apply).performClick();
    }

    @Test
    public void applyForLeaveAndSeeItListed() throws Exception {
        LeaveActivity screen = open();
        // The trailing space in the reason is trimmed in the listed row, which shows the usual
        // three spaces before the status.
        apply(screen, "20-12-2024", "21-12-2024", "Cousin's wedding ");
        assertEquals("20-12-2024 to 21-12-2024 | Cousin's wedding   (Pending)", rows(screen, 3).get(0));
        assertEquals("Leave applied successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.activity_leave_reason)).getText().toString());
    }

    @Test
    public void anEmptyReasonIsRefusedWithoutAsking() throws Exception {
        LeaveActivity screen = open();
        // A whitespace-only reason counts as empty. The dialog is checked at once, without
        // waiting, and the dates stay in their fields.
        apply(screen, "20-12-2024", "21-12-2024", "  ");
        assertEquals("Please enter the reason for leave", message(shownDialog()));
        assertEquals(3, server.data("schoolwork").getJSONArray("leaves").length());
        assertEquals("20-12-2024", ((EditText) screen.findViewById(R.id.activity_leave_from_date)).getText().toString());
    }

    @Test
    public void badDatesGetTheServersMessage() throws Exception {
        LeaveActivity screen = open();
        // 31-02-2024 is no real date. The server's refusal arrives later, hence the wait, and the
        // dialog is dismissed so the next wait reads only the second message.
        apply(screen, "31-02-2024", "01-03-2024", "Fever");
        waitFor(() -> message(shownDialog()).equals("Please enter the dates as dd-mm-yyyy"));
        shownDialog().dismiss();
        // A reversed range: the to date falls one day before the from date.
        apply(screen, "21-12-2024", "20-12-2024", "Fever");
        waitFor(() -> message(shownDialog()).equals("The to date is before the from date"));
        assertEquals(3, server.data("schoolwork").getJSONArray("leaves").length());
    }
}
