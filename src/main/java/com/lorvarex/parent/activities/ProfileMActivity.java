/*
 * Shows the Montessori profile through the shared list screen: the profile URL and list parameters
 * go to loadList, and each returned object becomes a row with its label first and its value
 * second.
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the Montessori child's profile as label and value rows.
 */
public class ProfileMActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Profile");

        loadList(listParams(), Singleton.getInstance().getUrlMontessoriProfile(), "No profile details...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        // Both keys are required; an object lacking either makes getString throw JSONException.
        return new String[]{item.getString("label"), item.getString("value")};
    }
}
