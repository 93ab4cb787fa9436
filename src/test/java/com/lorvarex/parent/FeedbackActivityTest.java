package com.lorvarex.parent;

import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.activities.FeedbackActivity;
import com.lorvarex.parent.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends ScreenTest {

    @Test
    public void theTabsShowTheFeedbackAndRateAppPagesForTheStoredIds() throws Exception {
        signIn("201");
        FeedbackActivity feedback = tile(HomeActivity.class, "Feedback", FeedbackActivity.class).get();
        WebView web = feedback.findViewById(R.id.activity_feedback_web_webview);
        assertEquals("Feedback", feedback.getTitle().toString());
        assertEquals(server.baseUrl() + "feedback?parent_login_id=101&student_id=201&school_id=1&branch_id=1",
                shadowOf(web).getLastLoadedUrl());

        TabLayout tabs = feedback.findViewById(R.id.activity_feedback_tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(server.baseUrl() + "feedback/parent_app_rating?parent_login_id=101", shadowOf(web).getLastLoadedUrl());
        tabs.getTabAt(0).select();
        assertEquals(server.baseUrl() + "feedback?parent_login_id=101&student_id=201&school_id=1&branch_id=1",
                shadowOf(web).getLastLoadedUrl());
    }
}
