/*
 * Shows the selected student's circular categories in a grid and opens CircularActivity for the
 * tapped category. The list is fetched again on every onResume using the stored student_id and
 * user_id, and each response refills mCategList and installs a new adapter over it. The grid click
 * reads mCategList by position, so the list and the adapter's items share one order.
 */
package com.lorvarex.parent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.CircularCategoryAdapter;
import com.lorvarex.parent.models.CircularCategory;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularCategoryActivity extends BaseActivity {

    private GridView mGridView;
    /**
     * Shared by the adapter and the click listener; grid positions index into it directly.
     */
    private List<CircularCategory> mCategList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_categories);
        setupToolBar("Circulars");

        initializeViews();

        // The listener is attached before any data arrives, so taps can only occur once the
        // adapter has items.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(CircularCategoryActivity.this, CircularActivity.class);
                // Only the category id is passed to CircularActivity, under the key id.
                intent.putExtra("id", mCategList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void initializeViews() {

        mGridView = (GridView) findViewById(R.id.activity_circular_categories_gridview);
        // The helper objects used by onResume and callCategApi are created here, so
        // initializeViews must run before the first onResume.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(CircularCategoryActivity.this);
        mLoading = new LoadingAnimation(CircularCategoryActivity.this);
        mCategList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume rather than onCreate refreshes the categories each time the screen
        // comes back to the foreground, for example after viewing circulars.
        if (mCheck.isNetworkAvailable(CircularCategoryActivity.this)) {
            callCategApi();
        } else {
            mDisplay.displayAlert(CircularCategoryActivity.this,"Network connection unavailable!\nPlease check your network connection...");
        }
    }

    private void callCategApi() {

        mLoading.startAnim(CircularCategoryActivity.this);

        HashMap<String, String> params = new HashMap<>();
        // Both ids default to empty strings when they are not stored.
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(CircularCategoryActivity.this, params, Singleton.getInstance().getUrlCircularCategories(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("circular categs", response);

                try {
                    JSONObject job = new JSONObject(response);

                    // A deactivated-app message clears the login and selection flags and shows the
                    // message; parsing continues afterwards.
                    if(job.getString("msg").contains("Parent app deactivated")) {
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(CircularCategoryActivity.this,"Alert!",
                                job.getString("msg"));
                    }
                    if (job.getString("status").equals("success")) {

                        JSONArray jsonArray = job.getJSONArray("circularcategorylist");
                        // Clearing before refilling stops repeated onResume calls from duplicating
                        // categories.
                        mCategList.clear();
                        for(int i=0; i < jsonArray.length(); i++) {
                            CircularCategory category = new CircularCategory();
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            category.setId(jobj.getString("id"));
                            category.setName(jobj.getString("category_name"));
                            // ackcnt and color_code are kept as strings; converting them for
                            // display is left to the adapter.
                            category.setAckCount(jobj.getString("ackcnt"));
                            category.setColorCode(jobj.getString("color_code"));
                            mCategList.add(category);
                        }
                    }

                } catch (JSONException e) {
                    // No alert is shown on a parse error, and the adapter below is still built.
                    e.printStackTrace();
                }

                // Runs even after a parse error or a non-success status, showing whatever
                // mCategList holds: the previous entries when status is not success, or a partial
                // list if parsing stopped mid-array.
                CircularCategoryAdapter adapter = new CircularCategoryAdapter(CircularCategoryActivity.this, mCategList);
                mGridView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {

                mLoading.stopAnim();
                mHandle.handleError(CircularCategoryActivity.this, error);
            }
        });
    }
}
