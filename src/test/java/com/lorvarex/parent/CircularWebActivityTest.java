package com.lorvarex.parent;

import android.app.Activity;

import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.EventsActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.QRActivity;
import com.lorvarex.parent.activities.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class CircularWebActivityTest extends ScreenTest {

    /** Builds the screen the activity started and checks its title and the url its WebView got. */
    private static void assertPage(Activity from, Class<? extends Activity> screen, String title, String url) {
        Activity page = start(from, screen).get();
        assertEquals(title, page.getTitle().toString());
        assertEquals(url, loadedUrl(page));
    }

    @Test
    public void homeTilesOpenTheirPages() throws Exception {
        signIn("201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String ids = "parent_id=101&student_id=201";
        clickTile(home, "Gallery");
        assertPage(home, CircularWebActivity.class, "Gallery", server.baseUrl() + "gallery_api/getGallery?" + ids);
        clickTile(home, "Support");
        assertPage(home, CircularWebActivity.class, "About App", server.baseUrl() + "support");
        clickTile(home, "QR Code");
        assertPage(home, QRActivity.class, "QR Code", server.baseUrl() + "qrcode_api/showParentQrcode?" + ids);
        clickTile(home, "Events");
        assertPage(home, EventsActivity.class, "Events", server.baseUrl() + "alumni_feedback?" + ids);
        home.findViewById(R.id.activity_home_support_layout).performClick();
        assertPage(home, SupportActivity.class, "About App", server.baseUrl() + "support");
    }
}
