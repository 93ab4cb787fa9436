package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's health card entries.
 */
public class HealthcardActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Health Card");

        loadList(listParams(), Singleton.getInstance().getUrlHealthCardDetails(), "No health card entries...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("date"), "Height: " + item.getString("height")
                + "   Weight: " + item.getString("weight") + "\n" + item.getString("remarks")};
    }
}
