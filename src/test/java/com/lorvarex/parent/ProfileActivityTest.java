/*
 * Checks the profile screen for the child chosen by signIn: the child's and parents' details,
 * transport rows that depend on the mode, club, VPA and ECA rows that depend on the class, the
 * siblings, and the sign-out of a deactivated parent. openProfile waits until the main layout is
 * visible. A server change made after that shows only after another load, which the test forces by
 * pausing and resuming the controller. shown treats a view as shown only when its visibility is
 * VISIBLE.
 */
package com.lorvarex.parent;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvarex.parent.activities.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileActivityTest extends ScreenTest {

    private static boolean shown(View screen, int id) {
        // INVISIBLE and GONE both count as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheChildTheParentsTheBusAndTheSiblings() throws Exception {
        signIn("201");
        ActivityController<ProfileActivity> profile = openProfile();
        View screen = profile.get().getWindow().getDecorView();

        assertEquals("Arjun Menon", text(screen, R.id.activity_profile_textview_name));
        assertEquals("Class : 5", text(screen, R.id.activity_profile_textview_class));
        assertEquals("House: Blue", text(screen, R.id.activity_profile_house));
        assertEquals("Mr. Ravi Menon", text(screen, R.id.activity_profile_textview_father_name));
        assertEquals("Mobile No.: +91 98765 43210", text(screen, R.id.activity_profile_textview_father_phone));
        assertEquals("Email: ravi.menon@example.com", text(screen, R.id.activity_profile_textview_father_email));
        assertEquals("Mrs. Lakshmi Menon", text(screen, R.id.activity_profile_textview_mother_name));
        // The sample mother has no email, so that row starts out hidden.
        assertTrue(!shown(screen, R.id.activity_profile_textview_mother_email));
        // An email added since shows when the screen comes back and loads again.
        server.data("profile").getJSONObject("parents").getJSONObject("101").put("motheremailid", "lakshmi.menon@example.com");
        // Pausing and resuming makes the screen load again; the change above is only picked up by
        // that second load.
        profile.pause().resume();
        // The reload's answer arrives asynchronously, so the test waits on the text instead of
        // reading it at once.
        waitFor(() -> text(screen, R.id.activity_profile_textview_mother_email).equals("Email: lakshmi.menon@example.com"));
        assertTrue(shown(screen, R.id.activity_profile_textview_mother_email));

        assertEquals("School Bus", text(screen, R.id.activity_profile_textview_mode));
        assertTrue(shown(screen, R.id.bus_layout));
        assertEquals("Morning Route: Route 1 - Kakkanad", text(screen, R.id.morning_route));
        assertEquals("Evening Route: Route 2 - Edappally", text(screen, R.id.evening_route));
        // With the bus mode the private transport row stays hidden.
        assertTrue(!shown(screen, R.id.private_type));

        // Class 5: ECA only.
        assertTrue(!shown(screen, R.id.activity_profile_club));
        assertTrue(!shown(screen, R.id.activity_profile_vpa_opted));
        assertEquals("ECA Opted: Chess", text(screen, R.id.activity_profile_eca_opted));

        assertEquals("Siblings studying in Green Valley Public School", text(screen, R.id.activity_profile_textview_sibling));
        LinearLayout siblings = screen.findViewById(R.id.activity_profile_siblings_layout);
        // Exactly one sibling row: the sample's other student.
        assertEquals(1, siblings.getChildCount());
        assertEquals("Meera Menon", text(siblings.getChildAt(0), R.id.list_item_child_name));
    }

    @Test
    public void transportRowsFollowTheModeAndActivityRowsTheClass() throws Exception {
        // Meera (Montessori, class 0) is picked up privately and has no club, VPA or ECA rows.
        signIn("202");
        View screen = openProfile().get().getWindow().getDecorView();
        assertEquals("Private", text(screen, R.id.activity_profile_textview_mode));
        // Private mode hides the bus routes and shows the private_type row instead.
        assertTrue(!shown(screen, R.id.bus_layout));
        assertEquals("Transport: Parent Pickup", text(screen, R.id.private_type));
        assertTrue(shown(screen, R.id.private_type));
        assertTrue(!shown(screen, R.id.activity_profile_club) && !shown(screen, R.id.activity_profile_eca_opted));
        assertEquals("Arjun Menon", text(((LinearLayout) screen.findViewById(R.id.activity_profile_siblings_layout)).getChildAt(0), R.id.list_item_child_name));

        // In class 7 Arjun has club and VPA rows too.
        JSONObject arjun = server.data("school").getJSONArray("students").getJSONObject(0);
        arjun.put("class", "7").put("class_id", "17").put("in_numeric", "7");
        // club_id 1 gives the Science Club row, and the empty vpa_id is shown as "--".
        server.data("profile").getJSONObject("students").getJSONObject("201").put("club_id", "1").put("vpa_id", "");
        // Signing in again rewrites the prefs with the changed class before the profile opens.
        signIn("201");
        screen = openProfile().get().getWindow().getDecorView();
        assertEquals("Club: Science Club", text(screen, R.id.activity_profile_club));
        assertEquals("VPA Opted: --", text(screen, R.id.activity_profile_vpa_opted));
        assertEquals("ECA Opted: Chess", text(screen, R.id.activity_profile_eca_opted));
    }

    @Test
    public void deactivatedParentIsSignedOut() throws Exception {
        signIn("201");
        server.data("school").getJSONArray("parents").getJSONObject(0).put("app_active", "0");
        // Built directly rather than through openProfile, because here the wait is for the alert,
        // not for the main layout.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until a showing dialog has its message view, so the alert's text can be read.
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(android.R.id.message) != null);
        Dialog alert = shownDialog();
        assertEquals("Parent app deactivated. Please contact the school.", message(alert));
        // Both flags are already "false" before the alert is answered.
        assertEquals("false", prefs.getString("is_logged_in", ""));
        assertEquals("false", prefs.getString("child_selected", ""));
        // button1 is the alert's positive button, which closes the screen.
        alert.findViewById(android.R.id.button1).performClick();
        // The finish can come after the click, once the looper has run, so the test waits for it.
        waitFor(profile::isFinishing);
    }
}
