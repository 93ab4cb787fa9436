/*
 * Lists the parent handbook categories in a grid and opens HandbookActivity for the tapped one.
 * initializeViews creates the helper objects into fields inherited from BaseActivity. Because
 * onResume runs after onCreate, those helpers exist before onResume calls callCategApi.
 * callCategApi fetches the categories each time the screen resumes, rebuilds mCategList from the
 * JSON reply and sets a new adapter. The tapped category's id is passed on as the "id" extra.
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

public class HandbookCategoryActivity extends BaseActivity {
    /**
     * Read by each new adapter and by the click listener, so a grid position indexes straight into
     * this list.
     */
    private List<CircularCategory> mCategList;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_categories);
        setupToolBar("Parent Handbook");
        initializeViews();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HandbookCategoryActivity.this, HandbookActivity.class);
                // HandbookActivity reads this id and sends it to its own endpoint as "catid".
                intent.putExtra("id", mCategList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void initializeViews() {
        mGridView = (GridView) findViewById(R.id.activity_circular_categories_gridview);
        // These inherited helpers are created here rather than elsewhere. callCategApi and
        // onResume call them, so initializeViews must run in onCreate.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);
        mCategList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Posts the student, parent login and school ids and replaces the category list with the
     * server's reply. The loading animation started here is stopped in both callbacks.
     */
    private void callCategApi() {
        mLoading.startAnim(this);
        @SuppressWarnings("unchecked")
        HashMap<String, String> param = new HashMap();
        param.put("studentid", mPrefs.getString("student_id", ""));
        param.put("parent_login_id", mPrefs.getString("user_id", ""));
        param.put("school_id", mPrefs.getString("school_id", ""));

        mApiRequest.getApiResponse(this, param, Singleton.getInstance().getUrlHandbookCategories(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        mLoading.stopAnim();
                        Log.d("handbook categs", result);
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // Deactivated parent account: log out and close the screen
                            if (jObj.getString("msg").contains("Parent app deactivated")) {
                                // Marks the session as logged out before the alert finishes the
                                // screen. Parsing continues to the status check afterwards.
                                mPrefs.edit().putString("is_logged_in", "false").putString("child_selected",
                                        "false").commit();
                                mDisplay.displayAlertAndFinish(HandbookCategoryActivity.this, "Alert!", jObj
                                        .getString("msg"));
                            }

                            if (jObj.getString("status").equals("yes")) {
                                JSONArray jArray = jObj.getJSONArray("handbookcategorylist");
                                // The list is cleared only on status "yes", so other statuses keep
                                // entries from a previous resume.
                                mCategList.clear();
                                for (int i = 0; i < jArray.length(); i++) {
                                    CircularCategory category = new CircularCategory();
                                    JSONObject categ_obj = jArray.getJSONObject(i);
                                    category.setId(categ_obj.getString("id"));
                                    category.setName(categ_obj.getString("category_name"));
                                    category.setAckCount(categ_obj.getString("ackcnt"));
                                    // Each category also carries an acknowledgement count and a
                                    // colour code as strings, exactly as received.
                                    category.setColorCode(categ_obj.getString("color_code"));

                                    mCategList.add(category);
                                }
                            }
                        } catch (JSONException e) {
                            // On a JSON error, categories parsed before the failure remain in the
                            // list.
                            e.printStackTrace();
                        }

                        // The adapter is rebuilt even after a parse failure or an empty reply, so
                        // the grid always reflects whatever the list currently holds, possibly
                        // nothing.
                        CircularCategoryAdapter adapter = new CircularCategoryAdapter
                                (HandbookCategoryActivity.this, mCategList);
                        mGridView.setAdapter(adapter);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mLoading.stopAnim();
                        mHandle.handleError(HandbookCategoryActivity.this, error);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate refreshes the categories every time the screen
        // returns to the foreground. For example, coming back from HandbookActivity after an
        // acknowledgement reloads the counts from the server.
        if (mCheck.isNetworkAvailable(this)) {
            callCategApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your " +
                    "network connection...");
        }
    }
}
