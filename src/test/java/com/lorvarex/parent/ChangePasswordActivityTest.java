/*
 * Robolectric tests of the change-password screen, reached from the profile screen as a user
 * would. submit fills the three password fields and presses the button. login posts straight to
 * the test server's parent login route to see which password the server now accepts, apart from
 * anything the app shows. One test changes the password and checks both passwords at the server.
 * The other checks that a retyped mismatch is refused on the device and a wrong old password is
 * refused by the server.
 */
package com.lorvarex.parent;

import android.widget.EditText;

import com.lorvarex.parent.activities.ChangePasswordActivity;
import com.lorvarex.parent.activities.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChangePasswordActivityTest extends ScreenTest {

    /** The change-password screen, opened from the profile as the parent does. */
    private static ChangePasswordActivity open() throws Exception {
        // Clicks the profile's change-password row, then builds ChangePasswordActivity from the
        // profile through the start helper.
        ProfileActivity profile = openProfile().get();
        profile.findViewById(R.id.activity_profile_ll_change_password).performClick();
        return start(profile, ChangePasswordActivity.class).get();
    }

    private static void submit(ChangePasswordActivity screen, String old, String first, String again) {
        ((EditText) screen.findViewById(R.id.activity_change_editText_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.activity_change_editText_new_password)).setText(first);
        ((EditText) screen.findViewById(R.id.activity_change_editText_retype_password)).setText(again);
        screen.findViewById(R.id.activity_change_button_change).performClick();
    }

    /** The status the server's login route answers for the sample parent's phone and a password. */
    private static String login(String password) throws Exception {
        // A direct form-encoded POST with the sample parent's phone number, so the result does not
        // depend on the app's own login code.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "parentapi/parentlogin").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("phoneno=9876543210&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes Scanner return the whole response body as one token, which
            // is then parsed as JSON.
            return new JSONObject(scanner.useDelimiter("\\A").next()).getString("status");
        }
    }

    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        signIn("201");
        ChangePasswordActivity screen = open();
        submit(screen, "parent123", "garden42", "garden42");
        // A successful change finishes the screen, so waiting for isFinishing waits for the
        // server's answer.
        waitFor(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("success", login("garden42"));
        // The old password must now fail, which proves the server stored the new one.
        assertEquals("failed", login("parent123"));
    }

    @Test
    public void mismatchAndWrongOldPasswordAreRefused() throws Exception {
        signIn("201");
        ChangePasswordActivity screen = open();
        submit(screen, "parent123", "garden42", "garden24");
        // The mismatch is caught before any request, so the toast is already there with no waiting
        // and no dialog.
        assertEquals("Passwords do not match...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shownDialog());

        submit(screen, "parent321", "garden42", "garden42");
        // A wrong old password is only known from the server's answer, so the test waits for the
        // toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Old password is incorrect"));
        assertFalse(screen.isFinishing());
        // After the refusal, the original password still signs in.
        assertEquals("success", login("parent123"));
    }
}
