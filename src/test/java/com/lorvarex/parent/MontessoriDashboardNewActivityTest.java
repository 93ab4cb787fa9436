/*
 * Drives the Montessori dashboard through Robolectric against the school server that ScreenTest
 * resets before each test. It checks what the home screen shows and stores, which screen each tile
 * starts, and how the update prompt and the sign-out paths behave. Each test first calls signIn to
 * fill the shared preferences for student 202, then opens the dashboard and pumps the main looper
 * until the network answers arrive. Any edit to server.data must come before the screen opens,
 * because the screen reads the data only when its requests are answered.
 */
package com.lorvarex.parent;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lorvarex.parent.activities.*;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MontessoriDashboardNewActivityTest extends ScreenTest {

    @Test
    public void montessoriHomeShowsTheChildItsTilesAndStoresTheColourCodes() throws Exception {
        signIn("202");
        MontessoriDashboardNewActivity home = openDashboard(MontessoriDashboardNewActivity.class);
        // openDashboard only waits for the grid and for no loader on top, and the colour codes key
        // may be written after that, so this waits for the key before reading it.
        waitFor(() -> prefs.contains("color_json"));

        assertEquals("Meera Menon", ((TextView) home.findViewById(R.id.child_layout_student_name)).getText().toString());
        // The expected text keeps the double quotes around the section name and the three spaces
        // before Section, exactly as the screen renders them.
        assertEquals("Class : Casa   Section : \"Blue\"",
                ((TextView) home.findViewById(R.id.child_layout_class_section)).getText().toString());
        // No alert here means the sample's app version raises no update prompt;
        // aNewerVersionAsksToUpdate raises the server's version to get one.
        assertNull(alert());
        JSONArray colours = new JSONObject(prefs.getString("color_json", "")).getJSONArray("result");
        // Both sides are compared as serialized JSON text, so the stored array must keep the
        // server's element order as well as its values.
        assertEquals(server.data("school").getJSONObject("school").getJSONArray("color_codes").toString(),
                colours.toString());

        String gallery = Singleton.getInstance().getUrlGalleryNew() + "parent_id=101&student_id=202";
        // checkTiles first compares these labels in this order, then clicks each tile that has a
        // class and checks the screen it starts; the Support row also checks the title and url
        // extras, and Parent Handbook, with null, is only counted among the labels.
        checkTiles(home, new Object[][]{
                {"Fee Payment", FeePaymentActivity.class},
                {"Attendance", AttendanceActivity.class},
                {"Report Card", ReportCardListActivity.class},
                {"Assignment", AssignmentActivity.class},
                {"Calendar", CalendarActivity.class},
                {"Notifications", NotificationActivity.class},
                {"Circular", CircularCategoryActivity.class},
                {"Profile", ProfileActivity.class},
                {"Support", CircularWebActivity.class, "  About App", Singleton.getInstance().getUrlAbout()},
                {"Feedback", FeedbackActivity.class},
                {"QR Code", QRActivity.class},
                {"Events", EventsActivity.class},
                {"Upload Docs", DocUploadActivity.class},
                {"Parent Handbook", null}});
        // Robolectric's getNextStartedActivity takes each intent off the queue, and checkOpens has
        // already taken every intent the tiles started, so the next one is the switch button's.
        home.findViewById(R.id.child_layout_button_switch).performClick();
        assertEquals(ChildListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionAsksToUpdate() throws Exception {
        signIn("202");
        // The server answers with version 1.0.30 from here on, so the screen's version check, made
        // after it opens, finds a newer build.
        server.data("school").getJSONObject("school").getJSONObject("app_version").put("version", "1.0.30");
        MontessoriDashboardNewActivity home = openDashboard(MontessoriDashboardNewActivity.class);

        assertTrue(message(alert()).startsWith("A newer version of this app is available"));
        // The negative button only dismisses the prompt, so the dashboard must stay open rather
        // than finish.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(alert());
        assertFalse(home.isFinishing());
    }

    /** How many loaders have shown. */
    private static long loaders() {
        // The count includes dismissed dialogs too, so it never falls during a test and reaching
        // two means both loaders have shown at some point.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count();
    }

    @Test
    public void noUpdatePromptOnAScreenClosedBeforeTheAnswer() throws Exception {
        signIn("202");
        server.data("school").getJSONObject("school").getJSONObject("app_version").put("version", "1.0.30");
        // Opened step by step, then run one task at a time until the year's answer has started
        // the version check with a loader of its own: the check's answer is still to come when
        // the screen closes.
        MontessoriDashboardNewActivity home = Robolectric.buildActivity(MontessoriDashboardNewActivity.class)
                .create().start().postCreate(null).resume().get();
        // The same 15-second cap as waitFor; running one task at a time lets the loop stop as soon
        // as the second loader appears, before the version answer can be handled.
        long end = System.currentTimeMillis() + 15000;
        while (loaders() < 2 && System.currentTimeMillis() < end) {
            // When the looper is idle, the short sleep gives the network threads time to post
            // their answers.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Fails here if the version check never started within the cap, so the rest of the test
        // never runs on a screen that has not begun its check.
        assertEquals(2, loaders());
        home.finish();
        end = System.currentTimeMillis() + 2000;
        // Gives the pending version answer up to two seconds to arrive and show an alert; the loop
        // stops early if one appears, and the next assert then fails.
        while (alert() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(alert());
    }

    @Test
    public void everyWayOutClearsTheSignIn() throws Exception {
        signIn("202");
        MontessoriDashboardNewActivity home = openDashboard(MontessoriDashboardNewActivity.class);
        // Back asks for confirmation first; only the positive button signs out and closes the
        // screen.
        home.onBackPressed();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // signIn stored "true", so "false" shows that the screen itself changed the flag.
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertTrue(home.isFinishing());

        signIn("202");
        home = openDashboard(MontessoriDashboardNewActivity.class);
        // The logout menu item clears child_selected and sends the user to LoginActivity.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals("false", prefs.getString("child_selected", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn("202");
        // Marking the first parent inactive before the dashboard opens makes the screen clear
        // is_logged_in by itself, before the alert is even answered.
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        home = openDashboard(MontessoriDashboardNewActivity.class);
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertTrue(message(alert()).startsWith("Parent app deactivated"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
