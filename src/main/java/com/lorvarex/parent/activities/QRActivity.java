/*
 * Gives the shared web screen a fixed title and a URL built from the stored parent and child ids.
 */
package com.lorvarex.parent.activities;

import com.lorvarex.parent.utilities.Singleton;

/**
 * The parent's QR code page for the selected child.
 */
public class QRActivity extends CircularWebActivity {

    @Override
    protected String getPageTitle() {
        return "QR Code";
    }

    @Override
    protected String getPageUrl() {
        // The ids are appended straight after the base URL; a missing id becomes an empty value.
        return Singleton.getInstance().getUrlQR() + "parent_id=" + mPrefs.getString("user_id", "") + "&student_id=" + mPrefs.getString("student_id", "");
    }
}
