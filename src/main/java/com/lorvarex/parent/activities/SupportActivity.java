/*
 * Gives the shared web screen its fixed title and the about URL, with no parameters added.
 */
package com.lorvarex.parent.activities;

import com.lorvarex.parent.utilities.Singleton;

/**
 * The support (about app) page.
 */
public class SupportActivity extends CircularWebActivity {

    @Override
    protected String getPageTitle() {
        return "About App";
    }

    @Override
    protected String getPageUrl() {
        return Singleton.getInstance().getUrlAbout();
    }
}
