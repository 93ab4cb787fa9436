package com.lorvarex.parent;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorvarex.parent.activities.CircularWebActivity;
import com.lorvarex.parent.activities.EventsActivity;
import com.lorvarex.parent.activities.HomeActivity;
import com.lorvarex.parent.activities.QRActivity;
import com.lorvarex.parent.activities.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lorvarex.parent.CircularCategoryActivityTest.clickTile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CircularWebActivityTest extends ScreenTest {

    /** The url the page's WebView was given. */
    static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.activity_circular_web_webview)).getLastLoadedUrl();
    }

    /** Builds the screen the intent starts and checks its title and the url its WebView got. */
    private static void assertPage(Intent intent, Class<? extends Activity> screen, String title, String url) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, page.getTitle().toString());
        assertEquals(url, loadedUrl(page));
    }

    @Test
    public void homeTilesOpenTheirPages() throws Exception {
        signIn("201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String ids = "parent_id=101&student_id=201";
        clickTile(home, "Gallery");
        assertPage(shadowOf(home).getNextStartedActivity(), CircularWebActivity.class, "Gallery",
                server.baseUrl() + "gallery_api/getGallery?" + ids);
        clickTile(home, "Support");
        assertPage(shadowOf(home).getNextStartedActivity(), CircularWebActivity.class, "About App",
                server.baseUrl() + "support");
        clickTile(home, "QR Code");
        assertPage(shadowOf(home).getNextStartedActivity(), QRActivity.class, "QR Code",
                server.baseUrl() + "qrcode_api/showParentQrcode?" + ids);
        clickTile(home, "Events");
        assertPage(shadowOf(home).getNextStartedActivity(), EventsActivity.class, "Events",
                server.baseUrl() + "alumni_feedback?" + ids);
        home.findViewById(R.id.activity_home_support_layout).performClick();
        assertPage(shadowOf(home).getNextStartedActivity(), SupportActivity.class, "About App",
                server.baseUrl() + "support");
    }
}
