/*
 * Opens the Feedback screen from the home tile and checks the WebView URL that each tab loads,
 * built from the signed-in ids. It then posts form bodies straight to the test server and checks
 * how feedback and app ratings are stored.
 */
package com.lorvarex.parent;

import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.activities.FeedbackActivity;
import com.lorvarex.parent.activities.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends ScreenTest {

    @Test
    public void theTabsShowTheFeedbackAndRateAppPagesForTheStoredIds() throws Exception {
        signIn("201");
        FeedbackActivity feedback = tile(HomeActivity.class, "Feedback", FeedbackActivity.class).get();
        WebView web = feedback.findViewById(R.id.activity_feedback_web_webview);
        assertEquals("Feedback", feedback.getTitle().toString());
        // The URL carries the parent login, student, school and branch ids from student 201's
        // sign-in.
        assertEquals(server.baseUrl() + "feedback?parent_login_id=101&student_id=201&school_id=1&branch_id=1",
                shadowOf(web).getLastLoadedUrl());

        TabLayout tabs = feedback.findViewById(R.id.activity_feedback_tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(server.baseUrl() + "feedback/parent_app_rating?parent_login_id=101", shadowOf(web).getLastLoadedUrl());
        tabs.getTabAt(0).select();
        // Going back to the first tab reloads the feedback URL, and the posts below are sent to
        // that page.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "feedback?parent_login_id=101&student_id=201&school_id=1&branch_id=1", page);

        // The form posts back to its page: an empty message is refused, a message is stored.
        assertTrue(read(page).contains("<form method=\"post\"><textarea name=\"message\">"));
        JSONArray stored = server.data("school").getJSONArray("feedback");
        // A message of only a space (the + in the form body) counts as empty and stores nothing.
        assertTrue(post(page, "message=+").contains("<p>Please write your feedback before sending.</p>"));
        assertEquals(0, stored.length());
        assertTrue(post(page, "message=The+bus+is+late").contains("<p>Thank you for your feedback.</p>"));
        assertEquals("101 201 The bus is late", stored.getJSONObject(0).getString("parent_id") + " "
                + stored.getJSONObject(0).getString("student_id") + " " + stored.getJSONObject(0).getString("message"));
        assertTrue(post(server.baseUrl() + "feedback/parent_app_rating?parent_login_id=101", "rating=5&comment=Handy")
                .contains("<p>Thank you for rating the app.</p>"));
        assertEquals("5", server.data("school").getJSONArray("app_ratings").getJSONObject(0).getString("rating"));
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST; the \A delimiter makes the Scanner return the
        // whole response body as one token.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
