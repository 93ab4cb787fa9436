/*
 * Covers the login form and the start path for someone already signed in. signInWith() builds a
 * fresh LoginActivity, fills the phone and password and presses login. Success must store the
 * parent's details as strings in preferences, mark the user logged in and open the child list.
 * Failure must leave is_logged_in unset and show a message. The last test ties server failures to
 * the text HandleVolleyError gives for each Volley error kind.
 */
package com.lorvarex.parent;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorvarex.parent.activities.ChildListActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.LoginActivity;
import com.lorvarex.parent.activities.MontessoriDashboardNewActivity;
import com.lorvarex.parent.utilities.HandleVolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ScreenTest {

    /**
     * Every call builds a new activity, so a test that calls it twice ends up working with two
     * separate screens.
     */
    private LoginActivity signInWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edittext_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText(password);
        login.findViewById(R.id.activity_login_button_login).performClick();
        return login;
    }

    @Test
    public void signInStoresTheParentAndOpensTheFamily() {
        LoginActivity login = signInWith("9876543210", "parent123");
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChildListActivity.class.getName(), next.getComponent().getClassName());
        // The child list is told it was reached from login through the coming_from extra.
        assertEquals("login", next.getStringExtra("coming_from"));
        assertEquals("101", prefs.getString("user_id", ""));
        assertEquals("1", prefs.getString("school_id", ""));
        assertEquals("9876543210", prefs.getString("user_name", ""));
        assertEquals("ravi.menon@example.com", prefs.getString("user_email", ""));
        assertEquals("9876543210", prefs.getString("user_phone", ""));
        assertEquals("true", prefs.getString("is_logged_in", ""));
        assertTrue(login.isFinishing());

        // Built from the same intent, so the extra reaches the child list, which must then show
        // two child rows.
        ChildListActivity family = Robolectric.buildActivity(ChildListActivity.class, next).setup().get();
        LinearLayout rows = family.findViewById(R.id.activity_child_list_listview);
        waitFor(() -> rows.getChildCount() == 2);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() {
        // A password of one space counts as empty, and the alert shows at once, before any
        // request.
        LoginActivity login = signInWith("9876543210", " ");
        assertEquals("Please enter your phone number and password...", message(alert()));

        login = signInWith("9876543210", "wrong");
        // The local alert stays until the server answers, so the wait runs until its text is
        // replaced.
        waitFor(() -> !message(alert()).startsWith("Please enter"));
        assertEquals("Invalid phone number or password", message(alert()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in leaves the key absent altogether, not set to "false".
        assertFalse(prefs.contains("is_logged_in"));
    }

    @Test
    public void aSignedInStartSkipsTheForm() throws Exception {
        // Logged in with no child signed in, the start goes to the child list.
        prefs.edit().putString("is_logged_in", "true").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ChildListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Once a child is signed in, the start skips to that child's dashboard: the regular one
        // for 201, the Montessori one for 202.
        signIn("201");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        signIn("202");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MontessoriDashboardNewActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestAlertsTheMessageOfItsKind() throws Exception {
        // A parent record the server cannot read makes it answer 500.
        server.data("school").getJSONArray("parents").getJSONObject(0).remove("phone");
        signInWith("9876543210", "parent123");
        HandleVolleyError handle = new HandleVolleyError();
        // The expected text is taken from HandleVolleyError itself, so the test follows whatever
        // message that class gives a ServerError.
        String serverMessage = handle.handleError(new ServerError());
        waitFor(() -> message(alert()).equals(serverMessage));

        VolleyError[] kinds = {new NoConnectionError(), new TimeoutError(), new AuthFailureError(),
                new ServerError(), new NetworkError(), new ParseError(), new VolleyError()};
        Set<String> messages = new HashSet<>();
        for (VolleyError kind : kinds) {
            messages.add(handle.handleError(kind));
        }
        // All seven kinds, including the plain VolleyError, must map to distinct messages; any two
        // sharing text would shrink the set.
        assertEquals(kinds.length, messages.size());
    }
}
