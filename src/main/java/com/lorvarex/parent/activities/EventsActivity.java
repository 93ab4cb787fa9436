package com.lorvarex.parent.activities;

import com.lorvarex.parent.utilities.Singleton;

/**
 * The events page for the parent and the selected child.
 */
public class EventsActivity extends CircularWebActivity {

    @Override
    protected String getPageTitle() {
        return "Events";
    }

    @Override
    protected String getPageUrl() {
        return Singleton.getInstance().getUrlEvent() + "parent_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", "");
    }
}
