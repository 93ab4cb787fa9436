package com.lorvarex.parent.activities;

import android.os.Bundle;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the class's exams with their dates.
 */
public class ExamActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Exams");

        loadList(listParams(), Singleton.getInstance().getUrlExamList(), "No exams scheduled...");
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("exam_name"),
                item.getString("start_date") + " - " + item.getString("end_date")};
    }
}
