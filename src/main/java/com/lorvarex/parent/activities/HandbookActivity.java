/*
 * Shows the handbooks of one category, fetched from the server, and lets the parent open or
 * acknowledge them. onCreate reads the category id from the launching intent and, when a network
 * is available, calls callHandbookApi. That method posts the student, parent login and category,
 * fills mHandbookList from the JSON reply and then shows either the list or an empty message.
 * Tapping a row opens CircularWebActivity with a detail URL. callAckApi posts an acknowledgement
 * for one handbook and, when it succeeds, calls callHandbookApi again so the list is rebuilt from
 * the server. The helpers mCheck, mDisplay, mApiRequest, mLoading, mPrefs and mHandle are
 * inherited from BaseActivity.
 */
package com.lorvarex.parent.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.HandbookAdapter;
import com.lorvarex.parent.models.CircularBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandbookActivity extends BaseActivity {
    /**
     * One list instance is reused across reloads and also backs the adapter, so a row position in
     * the ListView is the same index here, which the click listener relies on.
     */
    private List<CircularBean> mHandbookList;
    private ListView mListView;
    private TextView mEmptyView;
    private BroadcastReceiver downloadComplete;
    private String mDownloadUrl, mFileName;
    private long enqueue;
    private DownloadManager mDownloadManager;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
      private static String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    private boolean isRegistered=false;
    /**
     * Holds the value of the intent's "id" extra, which is sent as "catid" so the server returns
     * only that category's handbooks. It is null if the extra is missing.
     */
    private String mCatId="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupToolBar("Parent Handbook");
        initializeViews();

        mCatId = getIntent().getStringExtra("id");


        // Handbooks are fetched once per creation. When offline, only an alert is shown and no
        // request is made.
        if (mCheck.isNetworkAvailable(this)) {
            callHandbookApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your " +
                    "network connection...");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HandbookActivity.this, CircularWebActivity.class);
                // The tapped item's id is appended as a query string, so id 17 gives the handbook
                // details URL followed by "?id=17".
                intent.putExtra("url", Singleton.getInstance().getUrlHandbookDetails() + "?id=" + mHandbookList.get(position).getId());
                intent.putExtra("title","Parent Handbook");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home and is handled like Back. The
        // superclass still receives the event afterwards.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.activity_circular_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_circular_empty_view);
        mHandbookList = new ArrayList<>();
    }

    /**
     * Starts the loading animation, which both callbacks stop. The reply is parsed on the
     * callback, which mutates mHandbookList and the views.
     */
    private void callHandbookApi() {
        mLoading.startAnim(this);
        @SuppressWarnings("unchecked")
        HashMap<String, String> param = new HashMap();
        param.put("student_id", mPrefs.getString("student_id", ""));
        param.put("parent_login_id", mPrefs.getString("user_id", ""));
        param.put("catid", mCatId);

        mApiRequest.getApiResponse(this, param, Singleton.getInstance().getUrlHandbook(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        mLoading.stopAnim();
                        Log.d("handbook", result);
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // Deactivated parent account: log out and close the screen
                            if (jObj.getString("msg").contains("Parent app deactivated")) {
                                // Clears the login and child-selection flags before the alert
                                // finishes the screen. Execution does not return here, so the
                                // status check below still runs on the same reply.
                                mPrefs.edit().putString("is_logged_in", "false").putString("child_selected",
                                        "false").commit();
                                mDisplay.displayAlertAndFinish(HandbookActivity.this, "Alert!", jObj
                                        .getString("msg"));
                            }

                            if (jObj.getString("status").equals("yes")) {
                                JSONArray parentHandbook = jObj.getJSONArray("parent_handbook");
                                // The list is cleared only when the status is "yes". Any other
                                // status leaves entries from an earlier load in place.
                                mHandbookList.clear();
                                for (int i = 0; i < parentHandbook.length(); i++) {
                                    CircularBean bean = new CircularBean();
                                    JSONObject obj = parentHandbook.getJSONObject(i);
                                    bean.setId(obj.getString("id"));
                                    bean.setTitle(obj.getString("title"));
                                    // The server sends a relative upload path, which is prefixed
                                    // with the base URL to form the full file address.
                                    bean.setPdf(Singleton.getInstance().getUrlBase() + obj.getString
                                            ("upload_file"));
                                    bean.setCateg(obj.getString("category"));
                                    bean.setDate(obj.getString("created_date"));
                                    bean.setAck(obj.getString("acknowledged"));
                                    bean.setAckdate(obj.getString("ackndate"));
                                    bean.setColorCode(obj.getString("color_code"));

                                    mHandbookList.add(bean);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key or a malformed reply ends parsing here. Beans added
                            // before the failure stay in the list, and the visibility switch below
                            // still runs.
                            e.printStackTrace();
                        }

                        // Switches between the list and a text message so that an empty result
                        // shows the message instead of a blank list. A new adapter is created on
                        // every non-empty load.
                        if (mHandbookList.isEmpty()) {
                            mListView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                            mEmptyView.setText("You don't have any handbooks...");
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            HandbookAdapter adapter = new HandbookAdapter(HandbookActivity.this,
                                    mHandbookList);
                            mListView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mLoading.stopAnim();
                        mHandle.handleError(HandbookActivity.this, error);
                    }
                });
    }


    /**
     * Acknowledges one handbook by id. The server's msg is toasted whatever the status. Only the
     * status "success" triggers a reload, and that reload still depends on network availability.
     */
    public void callAckApi(String id){
        @SuppressWarnings("unchecked")
        HashMap<String, String> param = new HashMap();
        param.put("studentid", mPrefs.getString("student_id", ""));
        param.put("parent_login_id", mPrefs.getString("user_id", ""));
        param.put("handbook_id", id);

        mApiRequest.getApiResponse(this, param, Singleton.getInstance().getUrlHandbookAck(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        mLoading.stopAnim();
                        Log.d("handbook ack", result);
                        try {
                            JSONObject jObj = new JSONObject(result);
                            Toast.makeText(HandbookActivity.this ,jObj.getString("msg"),
                                    Toast.LENGTH_LONG).show();

                            // Reload the list so the acknowledgement shows up
                            if (jObj.getString("status").equals("success")) {
                                if (mCheck.isNetworkAvailable(HandbookActivity.this)) {
                                    callHandbookApi();
                                } else {
                                    mDisplay.displayAlert(HandbookActivity.this, "Network connection unavailable!" +
                                            "\nPlease check your network connection...");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mLoading.stopAnim();
                        mHandle.handleError(HandbookActivity.this, error);
                    }
                });
    }
}
