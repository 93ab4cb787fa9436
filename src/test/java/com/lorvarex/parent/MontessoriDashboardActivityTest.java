/*
 * Checks MontessoriDashboardActivity for child 202. The header refreshes the stored year and
 * section from the server. Fixed layouts and header texts open their screens. A mandatory update
 * prompt leaves only the update button. Deactivation and both logout paths clear the sign-in
 * flags. open() signs in and builds the dashboard, and server edits are made before it, so the
 * dashboard's requests see them.
 */
package com.lorvarex.parent;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.activities.AlbumActivity;
import com.lorvarex.parent.activities.AssignmentActivity;
import com.lorvarex.parent.activities.AttendanceActivity;
import com.lorvarex.parent.activities.CalendarActivity;
import com.lorvarex.parent.activities.ChildListActivity;
import com.lorvarex.parent.activities.CircularCategoryActivity;
import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.CurriculumActivity;
import com.lorvarex.parent.activities.DocUploadActivity;
import com.lorvarex.parent.activities.EventsActivity;
import com.lorvarex.parent.activities.FeePaymentActivity;
import com.lorvarex.parent.activities.FeedbackActivity;
import com.lorvarex.parent.activities.LoginActivity;
import com.lorvarex.parent.activities.MontessoriDashboardActivity;
import com.lorvarex.parent.activities.NotificationActivity;
import com.lorvarex.parent.activities.PlannerActivity;
import com.lorvarex.parent.activities.ProfileActivity;
import com.lorvarex.parent.activities.QRActivity;
import com.lorvarex.parent.activities.ReportCardListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MontessoriDashboardActivityTest extends ScreenTest {

    private MontessoriDashboardActivity open() throws Exception {
        signIn("202");
        return Robolectric.buildActivity(MontessoriDashboardActivity.class).setup().get();
    }

    @Test
    public void headerYearRefreshAndTiles() throws Exception {
        signIn("202");
        // Stale values are stored first so the wait below can tell when the server's answer has
        // replaced them.
        prefs.edit().putString("current_year_id", "1").putString("student_section", "Red").commit();
        MontessoriDashboardActivity activity = Robolectric.buildActivity(MontessoriDashboardActivity.class).setup().get();
        TextView classSection = activity.findViewById(R.id.activity_md_class_section);
        // The name is there as soon as the dashboard is set up, while the year and section arrive
        // later.
        assertEquals("Meera Menon", ((TextView) activity.findViewById(R.id.activity_md_name)).getText().toString());

        // Year 1 becomes year 2, named 2024-2025, and section Red becomes Blue; the header then
        // uses the refreshed section.
        waitFor(() -> prefs.getString("current_year_id", "").equals("2"));
        assertEquals("2024-2025", prefs.getString("current_year", ""));
        assertEquals("Blue", prefs.getString("student_section", ""));
        assertEquals("Class : Casa, \"Blue\"", classSection.getText().toString());
        // The switch-child text is visible for this parent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_md_textView_switch).getVisibility());
        // The Casa fee has a balance open for paying.
        TextView due = activity.findViewById(R.id.activity_montessori_dashboard_fee_due);
        assertEquals(View.VISIBLE, due.getVisibility());
        assertEquals("Fee due", due.getText().toString());
        // color_json is also fetched and stored on opening; the wait holds until it names the
        // Mastered level.
        waitFor(() -> prefs.getString("color_json", "").contains("Mastered"));
        // the version matches: no update prompt once the check is done
        waitFor(() -> shownDialog() == null);

        // Support opens CircularWebActivity here, and the profile and switch header texts are
        // checked with the layouts.
        checkOpens(activity, new Object[][]{
                {R.id.activity_md_ll_fee_payment, FeePaymentActivity.class},
                {R.id.activity_md_ll_curriculum, CurriculumActivity.class},
                {R.id.activity_md_ll_attendance, AttendanceActivity.class},
                {R.id.activity_md_ll_planner, PlannerActivity.class},
                {R.id.activity_md_ll_report_card, ReportCardListActivity.class},
                {R.id.activity_md_ll_assignment, AssignmentActivity.class},
                {R.id.activity_md_ll_gallery, AlbumActivity.class},
                {R.id.activity_md_ll_calendar, CalendarActivity.class},
                {R.id.activity_md_ll_notifications, NotificationActivity.class},
                {R.id.activity_md_ll_circular, CircularCategoryActivity.class},
                {R.id.activity_md_ll_profile, ProfileActivity.class},
                {R.id.activity_md_ll_support, CircularWebActivity.class},
                {R.id.activity_md_ll_feedback, FeedbackActivity.class},
                {R.id.activity_md_ll_qr, QRActivity.class},
                {R.id.activity_md_ll_events, EventsActivity.class},
                {R.id.activity_md_ll_upload_docs, DocUploadActivity.class},
                {R.id.activity_md_textView_profile, ProfileActivity.class},
                {R.id.activity_md_textView_switch, ChildListActivity.class}});
    }

    @Test
    public void mandatoryUpdateLeavesOnlyUpdateNow() throws Exception {
        // app_version is replaced whole, with both a newer version and the mandatory flag "1".
        server.data("school").getJSONObject("school")
                .put("app_version", new JSONObject().put("version", "1.0.30").put("mandatory", "1"));
        MontessoriDashboardActivity activity = open();
        waitFor(() -> message(alert()).startsWith("A newer version"));
        AlertDialog dialog = alert();
        // A mandatory prompt cannot be cancelled and hides its negative button, so updating is the
        // only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvarex.parent", store.getDataString());
    }

    @Test
    public void deactivatedParentIsSignedOut() throws Exception {
        // The first parent record is deactivated before open(). Both flags are cleared before the
        // alert's button is pressed.
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        MontessoriDashboardActivity activity = open();
        waitFor(() -> message(alert()).startsWith("Parent app deactivated"));
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutMenuAndExitDialog() throws Exception {
        MontessoriDashboardActivity activity = open();
        // Waits until the version check shows no dialog, so the back press's alert is the only one
        // read.
        waitFor(() -> shownDialog() == null);
        activity.onBackPressed();
        assertTrue(message(alert()).startsWith("Are you sure you want to exit?"));
        clickButton(DialogInterface.BUTTON_POSITIVE); // Logout & Exit
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));

        // Opening again signs in afresh, since Logout & Exit has just cleared the flags.
        activity = open();
        // The menu logout also clears the child selection and starts LoginActivity.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
