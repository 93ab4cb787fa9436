/*
 * Drives the regular dashboard for child 201: the header, the version and deactivation checks
 * answered by the school record, the grid tiles and fixed layouts that open each screen, and the
 * ways to sign out. Each test signs in first. It may then edit the server's school data or the
 * stored preferences, and only after that opens the dashboard, so the dashboard's requests see
 * those edits. Dialog checks read the latest alert and press its buttons. Started screens are read
 * from Robolectric's shadow of the dashboard.
 */
package com.lorvarex.parent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvarex.parent.activities.*;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ScreenTest {

    /** The Fee Payment tile's badge, null when it shows none. */
    private static String badge(Activity dashboard) {
        GridView grid = dashboard.findViewById(R.id.activity_home_gridview);
        // The tile is built fresh from the grid's adapter at the position of "Fee Payment" in the
        // label list, with no view to recycle, so the badge is read as the adapter renders it.
        View tile = grid.getAdapter().getView(labels(dashboard).indexOf("Fee Payment"), null, grid);
        TextView badge = tile.findViewById(R.id.list_item_grid_new);
        // Only a VISIBLE badge counts; a GONE or INVISIBLE badge returns null, whatever text its
        // view still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void homeShowsTheChildAndItsTiles() throws Exception {
        signIn("201");
        HomeActivity home = openDashboard(HomeActivity.class);

        assertEquals("Arjun Menon", ((TextView) home.findViewById(R.id.child_layout_student_name)).getText().toString());
        assertEquals("Class : 5   Section : \"A\"",
                ((TextView) home.findViewById(R.id.child_layout_class_section)).getText().toString());
        // The server's version equals the manifest's: no update dialog.
        assertNull(alert());
        // The fee has a balance open for paying.
        assertEquals("Fee due", badge(home));

        // The expected Gallery URL appends parent id 101 and student id 201 directly after the
        // singleton's gallery base, with no separator added here.
        String gallery = Singleton.getInstance().getUrlGalleryNew() + "parent_id=101&student_id=201";
        // Each row pairs a tile label with the screen its click must start. The two
        // CircularWebActivity rows also give the title and URL that page must receive. Labels are
        // matched as written, embedded newlines included.
        checkTiles(home, new Object[][]{
                {"Fee Payment", FeePaymentActivity.class},
                {"Notifications", NotificationActivity.class},
                {"Attendance", AttendanceActivity.class},
                {"Time Table", TimeTableActivity.class},
                {"Exams", ExamActivity.class},
                {"Report Card", ReportCardListActivity.class},
                {"Assignment", AssignmentActivity.class},
                {"Calendar", CalendarActivity.class},
                {"Circular", CircularCategoryActivity.class},
                {"Gallery", CircularWebActivity.class, "Gallery", gallery},
                {"Profile", ProfileActivity.class},
                {"Outdoor Activity", CompetitionListActivity.class},
                {"Support", CircularWebActivity.class, "About App", Singleton.getInstance().getUrlAbout()},
                {"Feedback", FeedbackActivity.class},
                {"QR Code", QRActivity.class},
                {"Events", EventsActivity.class},
                {"Upload Docs\n", DocUploadActivity.class},
                {"Online\nAttendance", OnlineAttendanceActivity.class}});
    }

    @Test
    public void fixedLayoutsAndHeaderButtonsOpenTheirScreens() throws Exception {
        signIn("201");
        HomeActivity home = openDashboard(HomeActivity.class);
        // Rows pair a view id with the screen a click on it must start. Gallery's fixed layout
        // opens AlbumActivity and Support's opens SupportActivity, whereas the matching tiles
        // above open CircularWebActivity.
        checkOpens(home, new Object[][]{
                {R.id.activity_home_fee_payment_layout, FeePaymentActivity.class},
                {R.id.activity_home_leave_appn_layout, LeaveActivity.class},
                {R.id.activity_home_gallery_layout, AlbumActivity.class},
                {R.id.activity_home_report_card_layout, ReportCardListActivity.class},
                {R.id.activity_home_time_table_layout, TimeTableActivity.class},
                {R.id.activity_home_calendar_layout, CalendarActivity.class},
                {R.id.activity_home_attendance_layout, AttendanceActivity.class},
                {R.id.activity_home_notification_layout, NotificationActivity.class},
                {R.id.activity_home_assignment_layout, AssignmentActivity.class},
                {R.id.activity_home_profile_layout, ProfileActivity.class},
                {R.id.activity_home_exam_layout, ExamActivity.class},
                {R.id.activity_home_support_layout, SupportActivity.class},
                {R.id.activity_home_circular_layout, CircularActivity.class},
                {R.id.activity_home_competition_layout, CompetitionListActivity.class},
                {R.id.child_layout_button_view, ProfileActivity.class},
                {R.id.child_layout_button_switch, ChildListActivity.class}});
    }

    @Test
    public void yearAnswerIsStoredAndItsFlagsShapeTheTiles() throws Exception {
        signIn("201");
        // The class group and the school flags below are stored before the dashboard opens, so it
        // builds its tiles from them.
        prefs.edit().putString("class_group", "2").commit();
        JSONObject school = server.data("school").getJSONObject("school");
        // The flags are sent as "0", yet the dashboard is expected to store show_gallery as the
        // string "false".
        school.put("current_year_id", "1").put("show_gallery", "0").put("show_circular", "0");

        HomeActivity home = openDashboard(HomeActivity.class);

        assertEquals("2023-2024", prefs.getString("current_year", ""));
        assertEquals("1", prefs.getString("current_year_id", ""));
        assertEquals("false", prefs.getString("show_gallery", ""));
        // Nothing is due in that year.
        assertNull(badge(home));
        List<String> labels = labels(home);
        // Both tiles are absent from the grid, not merely disabled.
        assertFalse(labels.contains("Time Table"));
        assertFalse(labels.contains("Gallery"));
        // With show_circular at 0, the Circular label now opens CircularActivity rather than the
        // CircularCategoryActivity seen in the first test. The Upload Docs label appears here
        // without its trailing newline.
        checkOpens(home, new Object[][]{
                {"Upload Docs", DocUploadActivity.class},
                {"Circular", CircularActivity.class}});
    }

    @Test
    public void aNewerVersionAsksToUpdate() throws Exception {
        signIn("201");
        // Raising the version past the one that matched the manifest makes the dashboard prompt
        // for an update.
        server.data("school").getJSONObject("school").getJSONObject("app_version").put("version", "1.0.30");
        HomeActivity home = openDashboard(HomeActivity.class);

        assertTrue(message(alert()).startsWith("A newer version of this app is available"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the prompt opens the store listing for the app's package as a VIEW intent and
        // finishes the dashboard.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvarex.parent", store.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDeactivatedParentIsSignedOut() throws Exception {
        signIn("201");
        // The first parent record is deactivated before opening. Both sign-in flags are already
        // "false" before the alert is answered.
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        HomeActivity home = openDashboard(HomeActivity.class);

        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        assertTrue(message(alert()).startsWith("Parent app deactivated"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAndExitClearsTheSignIn() throws Exception {
        signIn("201");
        HomeActivity home = openDashboard(HomeActivity.class);

        // Back shows an exit confirmation instead of leaving at once. Its positive button clears
        // the same two flags that deactivation clears.
        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", message(alert()));
        clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuLogoutReturnsToLogin() throws Exception {
        signIn("201");
        HomeActivity home = openDashboard(HomeActivity.class);

        // Unlike the exit dialog, this path is also checked to start LoginActivity.
        shadowOf(home).clickMenuItem(R.id.action_logout);

        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNetworkTheAlertShows() throws Exception {
        signIn("201");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection. It is set before the dashboard is built,
        // so the dashboard's first check sees it.
        shadowOf(manager).setActiveNetworkInfo(null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("Network connection unavailable!\nPlease check your network connection...", message(alert()));
        // Offline, the grid never gets an adapter, so no tiles exist at all.
        assertNull(((GridView) home.findViewById(R.id.activity_home_gridview)).getAdapter());
    }
}
