package com.lorvarex.parent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A logged-in parent goes on to the selected child's dashboard, or to the child
 * list when no child is selected; anyone else logs in with phone number and password.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEditTextPhone, mEditTextPassword;
    private Button mButtonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mPrefs.getString("is_logged_in", "").equals("true")) {
            if (mPrefs.getString("child_selected", "").equals("true")) {
                // The same rule as ChildListActivity: class_group "1" is the montessori kind.
                if (mPrefs.getString("class_group", "").equals("1")) {
                    startActivity(new Intent(LoginActivity.this, MontessoriDashboardNewActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                }
            } else {
                Intent intent = new Intent(LoginActivity.this, ChildListActivity.class);
                intent.putExtra("coming_from", "login");
                startActivity(intent);
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        initializeViews();

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEditTextPhone.getText().toString().trim();
                String password = mEditTextPassword.getText().toString().trim();
                if (phone.isEmpty() || password.isEmpty()) {
                    mDisplay.displayAlert(LoginActivity.this, "Please enter your phone number and password...");
                } else if (mCheck.isNetworkAvailable(LoginActivity.this)) {
                    callLoginApi(phone, password);
                } else {
                    mDisplay.displayAlert(LoginActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
            }
        });
    }

    private void initializeViews() {
        mEditTextPhone = findViewById(R.id.activity_login_edittext_phone);
        mEditTextPassword = findViewById(R.id.activity_login_edittext_password);
        mButtonLogin = findViewById(R.id.activity_login_button_login);
    }

    private void callLoginApi(final String phone, String password) {
        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneno", phone);
        params.put("password", password);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlLogin(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("login", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // user_name holds the phone number; ChangePasswordActivity sends it as
                        // phoneno.
                        mPrefs.edit().putString("user_id", jsonObject.getString("user_id"))
                                .putString("school_id", jsonObject.getString("school_id"))
                                .putString("user_name", phone)
                                .putString("user_email", jsonObject.getString("user_email"))
                                .putString("user_phone", jsonObject.getString("user_phone"))
                                .putString("is_logged_in", "true")
                                .commit();
                        Intent intent = new Intent(LoginActivity.this, ChildListActivity.class);
                        intent.putExtra("coming_from", "login");
                        startActivity(intent);
                        finish();
                    } else {
                        mDisplay.displayAlert(LoginActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(LoginActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(LoginActivity.this, error);
            }
        });
    }
}
