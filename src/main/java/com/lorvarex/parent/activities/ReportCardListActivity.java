/*
 * Lists the exams that have report cards and opens the chosen one as a web page. The class_group
 * preference picks both the list URL and the page URL, so a child's list and its pages come from
 * the same group of endpoints. rowText shows each exam's name over its date. A tap builds the page
 * query from the tapped exam's id and the stored student id.
 */
package com.lorvarex.parent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the exams that have report cards and opens one in CircularWebActivity. Montessori children
 * (class_group "1") use the Montessori endpoints.
 */
public class ReportCardListActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Report Card");

        // Read once and made final so the click listener uses the same choice as the list load.
        final boolean mont = mPrefs.getString("class_group", "").equals("1");
        loadList(listParams(), mont ? Singleton.getInstance().getUrlReportCardsNew()
                : Singleton.getInstance().getUrlReportCards(), "No report cards yet...");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString gives "" for an entry with no id; exam 12 and student 7 give
                // "exam_id=12&student_id=7".
                String query = "exam_id=" + mItems.get(position).optString("id") + "&student_id="
                        + mPrefs.getString("student_id", "");
                Intent intent = new Intent(ReportCardListActivity.this, CircularWebActivity.class);
                intent.putExtra("title", "Report Card");
                // Only the Montessori URL gets a "?" added here; the other URL is joined to the
                // query as it stands.
                intent.putExtra("url", mont ? Singleton.getInstance().getUrlReportCardMont() + "?" + query
                        : Singleton.getInstance().getUrlReportCard() + query);
                startActivity(intent);
            }
        });
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("exam_name"), item.getString("exam_date")};
    }
}
