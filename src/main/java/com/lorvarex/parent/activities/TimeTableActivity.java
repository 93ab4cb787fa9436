/*
 * Shows the time table through the shared list screen: the time-table URL and list parameters go
 * to loadList, and each period object becomes a two-line row.
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the class's periods, day by day in the order the server sends them.
 */
public class TimeTableActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Time Table");

        loadList(listParams(), Singleton.getInstance().getUrlTimeTable(), "No time table yet...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        // Example: Monday, period "P1", Maths, 9:00 to 9:45 give "Monday   P1" over "Maths   9:00
        // - 9:45"; any missing key throws JSONException.
        return new String[]{item.getString("day") + "   " + item.getString("period_name"),
                item.getString("subject") + "   " + item.getString("from_time") + " - " + item.getString("to_time")};
    }
}
