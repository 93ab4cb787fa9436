package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's assignments; Montessori children (class_group "1") use the Montessori
 * endpoint.
 */
public class AssignmentActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Assignment");

        loadList(listParams(), mPrefs.getString("class_group", "").equals("1")
                ? Singleton.getInstance().getUrlMontAssignment()
                : Singleton.getInstance().getUrlAssignment(), "You don't have any assignments...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("subject") + ": " + item.getString("title"),
                item.getString("description") + "\nDue: " + item.getString("due_date")};
    }
}
