package com.lorvarex.parent.activities;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base of the plain list screens. The subclass sets a layout holding the toolbar,
 * activity_circular_listview and activity_circular_empty_view, then calls setupList and loadList.
 * A reply {"status":"success","data":[...]} shows one two-line row per item of "data"; any other
 * status alerts the reply's "msg".
 */
public abstract class ListScreenActivity extends BaseActivity {
    protected ListView mListView;
    private TextView mEmptyView;
    /**
     * The items of the last reply, in row order, so a row click can read its item.
     */
    protected List<JSONObject> mItems = new ArrayList<>();
    /**
     * Binds the rows' views where a subclass sets it; null keeps SimpleAdapter's plain text.
     */
    protected SimpleAdapter.ViewBinder mRowBinder;

    protected void setupList(String title) {
        setupToolBar(title);
        mListView = (ListView) findViewById(R.id.activity_circular_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_circular_empty_view);
    }

    /**
     * The selected student, parent, school, class, section and year, as every list request sends
     * them.
     */
    protected HashMap<String, String> listParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("school_id", mPrefs.getString("school_id", ""));
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        params.put("section_id", mPrefs.getString("student_section_id", ""));
        params.put("year_id", mPrefs.getString("current_year_id", ""));
        return params;
    }

    protected void loadList(HashMap<String, String> params, String url, final String emptyText) {
        if (!mCheck.isNetworkAvailable(this)) {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
            return;
        }
        mLoading.startAnim(this);
        mApiRequest.getApiResponse(this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("list", response);
                mItems.clear();
                List<Map<String, String>> rows = new ArrayList<>();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        JSONArray data = jObj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            String[] text = rowText(item);
                            Map<String, String> row = new HashMap<>();
                            row.put("line1", text[0]);
                            row.put("line2", text[1]);
                            rows.add(row);
                            mItems.add(item);
                        }
                    } else {
                        mDisplay.displayAlert(ListScreenActivity.this, jObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mEmptyView.setText(emptyText);
                mListView.setEmptyView(mEmptyView);
                SimpleAdapter adapter = new SimpleAdapter(ListScreenActivity.this, rows,
                        android.R.layout.simple_list_item_2, new String[]{"line1", "line2"},
                        new int[]{android.R.id.text1, android.R.id.text2});
                adapter.setViewBinder(mRowBinder);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(ListScreenActivity.this, error);
            }
        });
    }

    /**
     * The two lines of one item's row.
     */
    protected abstract String[] rowText(JSONObject item) throws JSONException;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
