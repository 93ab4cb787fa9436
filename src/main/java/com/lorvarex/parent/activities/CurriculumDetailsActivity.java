package com.lorvarex.parent.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's tracked work in the curriculum area given as "curriculum_id", under the area's
 * "curriculum_name", each status in its colour from the school's colour codes that the dashboards
 * store as "color_json".
 */
public class CurriculumDetailsActivity extends ListScreenActivity {

    private final HashMap<String, Integer> mStatusColours = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList(getIntent().getStringExtra("curriculum_name"));

        try {
            JSONArray codes = new JSONObject(mPrefs.getString("color_json", "")).getJSONArray("result");
            for (int i = 0; i < codes.length(); i++) {
                mStatusColours.put(codes.getJSONObject(i).getString("status"), Color.parseColor(codes.getJSONObject(i).getString("color_code")));
            }
        } catch (JSONException e) {
            // No colour codes stored yet: the statuses stay black.
            e.printStackTrace();
        }
        mRowBinder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                if (view.getId() == android.R.id.text2) {
                    ((TextView) view).setTextColor(mStatusColours.containsKey(text) ? mStatusColours.get(text) : Color.BLACK);
                }
                // SimpleAdapter still sets the text.
                return false;
            }
        };

        HashMap<String, String> params = listParams();
        params.put("curriculum_id", getIntent().getStringExtra("curriculum_id"));
        loadList(params, Singleton.getInstance().getUrlTrackWork(), "No work tracked yet...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("title"), item.getString("status")};
    }
}
