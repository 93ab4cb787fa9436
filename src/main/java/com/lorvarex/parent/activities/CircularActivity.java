package com.lorvarex.parent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the circulars of the category given as the "id" extra, or of every category when there is
 * none, and opens each in CircularWebActivity.
 */
public class CircularActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupList("Circulars");

        String catId = getIntent().getStringExtra("id");
        HashMap<String, String> params = listParams();
        params.put("catid", catId == null ? "" : catId);
        loadList(params, Singleton.getInstance().getUrlCircular(), "You don't have any circulars...");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CircularActivity.this, CircularWebActivity.class);
                intent.putExtra("title", "Circulars");
                intent.putExtra("url", Singleton.getInstance().getUrlCircularWeb() + mItems.get(position).optString("id"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("title"),
                item.getString("category") + "   " + item.getString("created_date")};
    }
}
