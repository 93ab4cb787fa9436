/*
 * Drives the home screen's tiles and its support layout. For each one it checks which screen was
 * started, that screen's title, the url its web view was given, and the page served at that url.
 * Before Home is built, the test signs in as student 201 and adds a gallery photo and a class-5
 * event to the server's data, so the gallery and events pages must show the added entries
 * alongside the existing ones. assertPage bundles the three checks so that each tap needs a single
 * call.
 */
package com.lorvarex.parent;

import android.app.Activity;

import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.EventsActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.QRActivity;
import com.lorvarex.parent.activities.SupportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CircularWebActivityTest extends ScreenTest {

    /**
     * Builds the screen the activity started, checks its title and the url its WebView got, and
     * returns the page the stand-in serves there.
     */
    private static String assertPage(Activity from, Class<? extends Activity> screen, String title, String url) throws Exception {
        // Each call builds the screen that the preceding click started from `from`, so a click
        // that starts a screen must always come first.
        Activity page = start(from, screen).get();
        assertEquals(title, page.getTitle().toString());
        assertEquals(url, loadedUrl(page));
        // The page is read directly from the url, so the assertions look at the served HTML rather
        // than at whatever the WebView rendered.
        return read(url);
    }

    @Test
    public void homeTilesOpenTheirPages() throws Exception {
        signIn("201");
        // Added: a photo in this year's empty album, and an event of class 5 only.
        server.data("gallery").getJSONArray("photos").put(new JSONObject().put("album_id", "23").put("image", "files/gallery-sports-meet-2.png"));
        server.data("attendance").getJSONArray("events").put(new JSONObject().put("applicable_classes", "5")
                .put("category", "Events").put("event_name", "Kite day")
                .put("from", new JSONObject().put("month", 0).put("day", 3)).put("to", new JSONObject().put("month", 0).put("day", 3)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String ids = "parent_id=101&student_id=201";
        clickTile(home, "Gallery");
        String gallery = assertPage(home, CircularWebActivity.class, "Gallery", server.baseUrl() + "gallery_api/getGallery?" + ids);
        assertTrue(gallery, gallery.contains("<h2>Science Fair 2024</h2><img src=\"" + server.baseUrl()
                + "files/gallery-science-fair-1.png\"><h2>Field Trip 2024</h2><img src=\"" + server.baseUrl() + "files/gallery-sports-meet-2.png\">"));
        // An album from an older year must not appear, even though it is in the same data.
        assertFalse(gallery.contains("Annual Day 2023"));
        clickTile(home, "Support");
        String support = assertPage(home, CircularWebActivity.class, "About App", server.baseUrl() + "support");
        assertTrue(support, support.contains("<p>Green Valley Public School</p><p>App version 1.0.29</p>"));
        clickTile(home, "QR Code");
        String qr = assertPage(home, QRActivity.class, "QR Code", server.baseUrl() + "qrcode_api/showParentQrcode?" + ids);
        assertTrue(qr, qr.contains("<p>Parent: Ravi Menon (101)</p><p>Student: Arjun Menon (201)</p><p>Code: 101-201</p>"));
        clickTile(home, "Events");
        String events = assertPage(home, EventsActivity.class, "Events", server.baseUrl() + "alumni_feedback?" + ids);
        // The event was stored as month 0, day 3, with no year. The expected text fixes the day at
        // 03 and takes the month and year from today, so a month of 0 is expected to show as the
        // current month; in March 2025 this gives 03-03-2025.
        String kiteDay = new SimpleDateFormat("03-MM-yyyy").format(new Date());
        assertTrue(events, events.contains("<li>Kite day (Events): " + kiteDay + " to " + kiteDay + "</li>"));
        // One event already in the data must be listed and another must not, so the page filters
        // events rather than listing them all.
        assertTrue(events.contains("Book week") && !events.contains("Casa open day"));
        // The support layout must reach SupportActivity with the same title and url that the
        // Support tile gave CircularWebActivity.
        home.findViewById(R.id.activity_home_support_layout).performClick();
        assertPage(home, SupportActivity.class, "About App", server.baseUrl() + "support");
    }
}
