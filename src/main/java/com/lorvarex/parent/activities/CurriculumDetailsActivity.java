package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's tracked work in the curriculum area given as "curriculum_id", under the area's
 * "curriculum_name".
 */
public class CurriculumDetailsActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList(getIntent().getStringExtra("curriculum_name"));

        HashMap<String, String> params = listParams();
        params.put("curriculum_id", getIntent().getStringExtra("curriculum_id"));
        loadList(params, Singleton.getInstance().getUrlTrackWork(), "No work tracked yet...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("title"), item.getString("status")};
    }
}
