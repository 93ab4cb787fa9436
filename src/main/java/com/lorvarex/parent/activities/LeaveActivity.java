package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's leaves and applies for a new one (from date, to date, reason); the list
 * reloads after a successful application.
 */
public class LeaveActivity extends ListScreenActivity {
    private EditText mEditTextFrom, mEditTextTo, mEditTextReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        setupList("Leave Application");

        mEditTextFrom = (EditText) findViewById(R.id.activity_leave_from_date);
        mEditTextTo = (EditText) findViewById(R.id.activity_leave_to_date);
        mEditTextReason = (EditText) findViewById(R.id.activity_leave_reason);
        findViewById(R.id.activity_leave_button_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLeave();
            }
        });

        loadLeaves();
    }

    private void loadLeaves() {
        loadList(listParams(), Singleton.getInstance().getUrlLeaveList(), "You haven't applied for any leave...");
    }

    private void applyLeave() {
        if (mEditTextReason.getText().toString().trim().isEmpty()) {
            mDisplay.displayAlert(this, "Please enter the reason for leave");
            return;
        }
        if (!mCheck.isNetworkAvailable(this)) {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
            return;
        }
        mLoading.startAnim(this);
        HashMap<String, String> params = listParams();
        params.put("from_date", mEditTextFrom.getText().toString().trim());
        params.put("to_date", mEditTextTo.getText().toString().trim());
        params.put("reason", mEditTextReason.getText().toString().trim());

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlApplyLeave(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("apply leave", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        Toast.makeText(LeaveActivity.this, jObj.getString("msg"), Toast.LENGTH_LONG).show();
                        mEditTextFrom.setText("");
                        mEditTextTo.setText("");
                        mEditTextReason.setText("");
                        loadLeaves();
                    } else {
                        mDisplay.displayAlert(LeaveActivity.this, jObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LeaveActivity.this, error);
            }
        });
    }

    @Override
    protected String[] rowText(JSONObject item) throws JSONException {
        return new String[]{item.getString("from_date") + " to " + item.getString("to_date"),
                item.getString("reason") + "   (" + item.getString("status") + ")"};
    }
}
