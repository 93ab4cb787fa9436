/*
 * Shows the planner as a two-line list: the planner URL, the shared list parameters and the
 * empty-list text go to loadList, and rowText turns each JSON entry into a row.
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the Montessori planner's entries.
 */
public class PlannerActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Planner");

        loadList(listParams(), Singleton.getInstance().getUrlPlanner(), "Nothing planned yet...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        // Example: date "12-06" and title "Sports day" give "12-06   Sports day" over the
        // description; a missing key throws JSONException.
        return new String[]{item.getString("date") + "   " + item.getString("title"),
                item.getString("description")};
    }
}
