package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.CompetitionAdapter;
import com.lorvarex.parent.models.CompetitionBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the selected child's competitions. The parent accepts or rejects one in
 * SignatureActivity; the list reloads on return so the answer shows.
 */
public class CompetitionListActivity extends BaseActivity {

    private ListView mListView;
    private TextView mEmptyView;
    private List<CompetitionBean> mCompetitionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        setupToolBar("Outdoor Activity");

        mListView = findViewById(R.id.activity_circular_listview);
        mEmptyView = findViewById(R.id.activity_circular_empty_view);
        mCompetitionList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCheck.isNetworkAvailable(this)) {
            callCompetitionApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    private void callCompetitionApi() {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlCompList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("competitions", response);
                mCompetitionList.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        JSONArray competitions = object.getJSONArray("data");
                        for (int i = 0; i < competitions.length(); i++) {
                            JSONObject competition = competitions.getJSONObject(i);
                            CompetitionBean bean = new CompetitionBean();
                            bean.setId(competition.getString("id"));
                            bean.setName(competition.getString("name"));
                            bean.setDesc(competition.getString("description"));
                            bean.setAccepted(competition.getString("accepted"));
                            bean.setAcceptedDateTime(competition.getString("accepted_date"));
                            bean.setLastDate(competition.getString("last_date"));
                            mCompetitionList.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mEmptyView.setText("There are no competitions...");
                mListView.setEmptyView(mEmptyView);
                mListView.setAdapter(new CompetitionAdapter(CompetitionListActivity.this, mCompetitionList));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(CompetitionListActivity.this, error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
