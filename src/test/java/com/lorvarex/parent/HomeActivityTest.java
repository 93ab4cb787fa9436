package com.lorvarex.parent;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.activities.*;
import com.lorvarex.parent.models.HomeGrid;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ScreenTest {

    /** Opens a dashboard and waits until its year answer built the grid and its version answer is in. */
    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = activity.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null && !(shownDialog() instanceof ProgressDialog));
        return activity;
    }

    static List<String> labels(Activity activity) {
        Adapter adapter = ((GridView) activity.findViewById(R.id.activity_home_gridview)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((HomeGrid) adapter.getItem(i)).getText());
        }
        return labels;
    }

    static Intent clickTile(Activity activity, String label) {
        int position = labels(activity).indexOf(label);
        ((GridView) activity.findViewById(R.id.activity_home_gridview)).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each tile label in order with the screen it opens (null: not checked here). */
    static void checkTiles(Activity activity, Object[][] tiles) {
        List<String> expected = new ArrayList<>();
        for (Object[] tile : tiles) {
            expected.add((String) tile[0]);
        }
        assertEquals(expected, labels(activity));
        for (Object[] tile : tiles) {
            if (tile[1] == null) {
                continue;
            }
            Intent next = clickTile(activity, (String) tile[0]);
            assertEquals((String) tile[0], ((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            if (tile.length > 2) {
                assertEquals(tile[2], next.getStringExtra("title"));
                assertEquals(tile[3], next.getStringExtra("url"));
            }
        }
    }

    /** The alert showing on top; a loading dialog may have come and gone after it. */
    static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static String message() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickButton(int which) {
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheChildAndItsTiles() throws Exception {
        signIn("201");
        HomeActivity home = open(HomeActivity.class);

        assertEquals("Arjun Menon", ((TextView) home.findViewById(R.id.child_layout_student_name)).getText().toString());
        assertEquals("Class : 5   Section : \"A\"",
                ((TextView) home.findViewById(R.id.child_layout_class_section)).getText().toString());
        // The server's version equals the manifest's: no update dialog.
        assertNull(alert());

        String gallery = Singleton.getInstance().getUrlGalleryNew() + "parent_id=101&student_id=201";
        checkTiles(home, new Object[][]{
                {"Fee Payment", FeePaymentActivity.class},
                {"Notifications", NotificationActivity.class},
                {"Attendance", AttendanceActivity.class},
                {"Time Table", TimeTableActivity.class},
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
        HomeActivity home = open(HomeActivity.class);
        Object[][] layouts = {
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
                {R.id.child_layout_button_switch, ChildListActivity.class}};
        for (Object[] layout : layouts) {
            home.findViewById((Integer) layout[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) layout[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void yearAnswerIsStoredAndItsFlagsShapeTheTiles() throws Exception {
        signIn("201");
        prefs.edit().putString("class_group", "2").commit();
        JSONObject school = server.data("school").getJSONObject("school");
        school.put("current_year_id", "1").put("show_gallery", "0").put("show_circular", "0");

        HomeActivity home = open(HomeActivity.class);

        assertEquals("2023-2024", prefs.getString("current_year", ""));
        assertEquals("1", prefs.getString("current_year_id", ""));
        assertEquals("false", prefs.getString("show_gallery", ""));
        List<String> labels = labels(home);
        assertFalse(labels.contains("Time Table"));
        assertFalse(labels.contains("Gallery"));
        assertEquals(DocUploadActivity.class.getName(), clickTile(home, "Upload Docs").getComponent().getClassName());
        assertEquals(CircularActivity.class.getName(), clickTile(home, "Circular").getComponent().getClassName());
    }

    @Test
    public void aNewerVersionAsksToUpdate() throws Exception {
        signIn("201");
        server.data("school").getJSONObject("school").getJSONObject("app_version").put("version", "1.0.30");
        HomeActivity home = open(HomeActivity.class);

        assertTrue(message().startsWith("A newer version of this app is available"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvarex.parent", store.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDeactivatedParentIsSignedOut() throws Exception {
        signIn("201");
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        HomeActivity home = open(HomeActivity.class);

        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        assertTrue(message().startsWith("Parent app deactivated"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAndExitClearsTheSignIn() throws Exception {
        signIn("201");
        HomeActivity home = open(HomeActivity.class);

        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", message());
        clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuLogoutReturnsToLogin() throws Exception {
        signIn("201");
        HomeActivity home = open(HomeActivity.class);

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
        shadowOf(manager).setActiveNetworkInfo(null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("Network connection unavailable!\nPlease check your network connection...", message());
        assertNull(((GridView) home.findViewById(R.id.activity_home_gridview)).getAdapter());
    }
}
