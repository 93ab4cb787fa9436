/*
 * Lets the parent change their password. A click handler reads the old, new and retyped passwords
 * and checks them in order: the old and new fields must be non-empty, then the new password must
 * match the retyped one, then a network must be available. Only after all three checks pass does
 * it call callChangePasswordApi. The handler stores the typed values in mOldPass and mNewPass,
 * which the request then reads, so they must be set before the call. The server's "msg" is shown
 * as a toast, and the screen closes only when the status is "yes".
 */
package com.lorvarex.parent.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ChangePasswordActivity extends BaseActivity
{
    private EditText mEditTextOldPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextRetypePassword;
    private Button mButtonChange;
    /**
     * Written by the click handler just before callChangePasswordApi runs; the request sends
     * whatever values they hold.
     */
    private String mOldPass = "";
    private String mNewPass = "";

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initializeViews();
        mButtonChange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // Trimming strips surrounding spaces, so a password made only of spaces counts as
                // empty and triggers the "Please enter" toast.
                mOldPass = mEditTextOldPassword.getText().toString().trim();
                mNewPass = mEditTextNewPassword.getText().toString().trim();
                String newPassRetyped = mEditTextRetypePassword.getText().toString().trim();
                // If the new password is filled in but the retype field is left empty, the
                // comparison fails and the mismatch toast appears.
                if (!mOldPass.isEmpty() && !mNewPass.isEmpty())
                    if (!(mNewPass.equals(newPassRetyped)))
                        Toast.makeText(ChangePasswordActivity.this, "Passwords do not match...", Toast.LENGTH_LONG).show();
                    else
                    if (mCheck.isNetworkAvailable(ChangePasswordActivity.this))
                        callChangePasswordApi();
                    else
                        mDisplay.displayAlert(ChangePasswordActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                else
                    Toast.makeText(ChangePasswordActivity.this, "Please enter your old password and new password...", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initializeViews()
    {
        // The toolbar title is set here, before the views are looked up.
        setupToolBar("Change Password");
        mEditTextNewPassword = (EditText) findViewById(R.id.activity_change_editText_new_password);
        mEditTextOldPassword = (EditText) findViewById(R.id.activity_change_editText_old_password);
        mEditTextRetypePassword = (EditText) findViewById(R.id.activity_change_editText_retype_password);
        mButtonChange = (Button) findViewById(R.id.activity_change_button_change);
    }

    private void callChangePasswordApi()
    {
        mLoading.startAnim(this);
        HashMap<String, String> mParams = new HashMap<>();
        // The stored "user_name" preference is sent as the phone number, so the login name is used
        // as the account key.
        mParams.put("phoneno", mPrefs.getString("user_name", ""));
        mParams.put("old_password", mOldPass);
        mParams.put("new_password", mNewPass);

        mApiRequest.getApiResponse(this, mParams, Singleton.getInstance().getUrlChangePassword(),
                new VolleyResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        mLoading.stopAnim();
                        Log.d("change_pass", response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server message is shown whatever the status, so the user sees
                            // both success and rejection text.
                            Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            // On any other status the activity stays open and keeps the entered
                            // text so the user can correct it.
                            if (jsonObject.getString("status").equals("yes"))
                                finish();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        mLoading.stopAnim();
                        mHandle.handleError(ChangePasswordActivity.this, error);
                    }
                });
    }

}
