/*
 * Shows a parent's notifications for one academic year, with a search box that filters the list as
 * the user types. On create it fetches the school's academic years, and the first answer that has
 * years selects the first one and at once loads that year's notifications. Tapping the year label
 * either refetches the years, when none are loaded, or opens a dialog of years whose pick reloads
 * the notifications. The two requests share mYearsList, mSelectedYear and the isFirstTime flag.
 * Both feed the same mNotificationList to a NotificationAdapter on mListview: the years response
 * always does, the notifications response only when the list is non-empty. onQueryTextChange
 * filters that adapter.
 */
package com.lorvarex.parent.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.NotificationAdapter;
import com.lorvarex.parent.adapters.InstalmentAdapter;
import com.lorvarex.parent.models.Instalment;
import com.lorvarex.parent.models.NotificationBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * In this class it is only ever given NotificationAdapters, which is what the cast in
     * onQueryTextChange depends on.
     */
    public ListView mListview;

    /**
     * Replaces mListview on screen whenever a notifications response leaves mNotificationList
     * empty.
     */
    public TextView mEmptyView;

    /**
     * The same list object is handed to every NotificationAdapter built here; only the
     * notifications response refills it, clearing it first.
     */
    private List<NotificationBean> mNotificationList;

    /**
     * Years from the last successful years response. While empty, a tap on the year label
     * refetches instead of opening the picker; setSelected marks the current pick for
     * InstalmentAdapter.
     */
    private List<Instalment> mYearsList;

    private TextView mTextViewSelectYear;

    /**
     * Both start empty until a year is chosen; the name goes out as current_year in
     * callNotificationApi.
     */
    private String mSelectedId = "", mSelectedYear = "";

    /**
     * Stays true until a years response with data arrives; that response auto-selects the first
     * year, while any later one shows the picker dialog instead.
     */
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        setupToolBar("Notifications");

        initializeViews();

        // Loading starts only when a network is reported; otherwise just an alert is shown and the
        // list stays empty until the user taps the year label.
        if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
            callAcademicYearsApi();
        } else {
            mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
        }

        mTextViewSelectYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no years loaded (the first request failed or returned none), a tap retries
                // the years request rather than opening an empty picker.
                if (mYearsList.isEmpty()) {
                    if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                        callAcademicYearsApi();
                    } else {
                        mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                } else {

                    // A fresh title-less dialog is built per tap; its adapter wraps mYearsList
                    // itself, so the flag changes below show after notifyDataSetChanged.
                    final Dialog dialog = new Dialog(NotificationActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);
                    final ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter adapter = new InstalmentAdapter(NotificationActivity.this, mYearsList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());
                            // Every flag is cleared first so exactly one year is marked selected
                            // for InstalmentAdapter.
                            for (int i = 0; i < mYearsList.size(); i++) {
                                mYearsList.get(i).setSelected(false);
                            }
                            mYearsList.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            // mSelectedYear must be set before callNotificationApi runs, because
                            // that method reads it when building its parameters.
                            mSelectedYear = mYearsList.get(position).getName();
                            mSelectedId = mYearsList.get(position).getId();
                            if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                                callNotificationApi();
                            } else {
                                mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    });

                    dialog.show();

                }
            }
        });

    }

    private void initializeViews() {
        mListview = (ListView) findViewById(R.id.activity_notification_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_notification_empty_view);
        mTextViewSelectYear = (TextView) findViewById(R.id.activity_notification_select_year);

        mNotificationList = new ArrayList<>();
        mYearsList = new ArrayList<>();

        // Assigned before onCreate issues its first request, since both requests read school_id,
        // user_id and student_id from these preferences.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Hides the logout item of the shared main menu on this screen.
        menu.findItem(R.id.action_logout).setVisible(false);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Here");

        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setHintTextColor(Color.LTGRAY);
        // Opens the search field already expanded instead of as an icon.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until a response sets one, so typing before that does nothing;
        // matching itself is left to NotificationAdapter's filter.
        if (mListview.getAdapter() != null) {
            ((NotificationAdapter) mListview.getAdapter()).getFilter().filter(newText);
        }
        return true;
    }

    private void callAcademicYearsApi() {

        // The loading animation started here is stopped in both onResponse and onError.
        mLoading.startAnim(NotificationActivity.this);

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("school_id", mPrefs.getString("school_id", ""));

        VolleyResponseListener responseListener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("years", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a "success" message with at least one year replaces the years. Any
                    // other answer leaves mYearsList as it was, but the adapter below is still
                    // set.
                    if (jsonObject.getString("message").equals("success") && jsonObject.getJSONArray("result").length() > 0) {

                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        mYearsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);
                            Instalment instalment = new Instalment();

                            instalment.setName(obj.getString("year"));
                            instalment.setId(obj.getString("id"));

                            mYearsList.add(instalment);
                        }

                        // Only the first answer with years auto-selects index 0, in the server's
                        // order, without a dialog.
                        if (isFirstTime) {
                            isFirstTime = false;
                            mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(0).getName());
                            mSelectedYear = mYearsList.get(0).getName();
                            mSelectedId = mYearsList.get(0).getId();

                            for (int i = 0; i < mYearsList.size(); i++) {
                                mYearsList.get(i).setSelected(false);
                            }
                            mYearsList.get(0).setSelected(true);

                        } else {

                            final Dialog dialog = new Dialog(NotificationActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_instalment);
                            final ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                            final InstalmentAdapter adapter = new InstalmentAdapter(NotificationActivity.this, mYearsList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mTextViewSelectYear.setText("Academic Year : " + mYearsList.get(position).getName());
                                    for (int i = 0; i < mYearsList.size(); i++) {
                                        mYearsList.get(i).setSelected(false);
                                    }
                                    mYearsList.get(position).setSelected(true);
                                    mSelectedYear = mYearsList.get(position).getName();
                                    mSelectedId = mYearsList.get(position).getId();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                                        callNotificationApi();
                                    } else {
                                        mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                    }
                                }
                            });

                            dialog.show();
                        }

                        // Notifications are fetched right after the years, for whatever year is
                        // now selected; on the first load that is index 0.
                        if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
                            callNotificationApi();
                        } else {
                            mDisplay.displayAlert(NotificationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }

                    }

                } catch (JSONException e) {
                    // A missing message, result, year or id key lands here, leaving mYearsList
                    // with whatever was added before the failure.
                    e.printStackTrace();
                }

                // This runs even after a parse failure or an empty answer, so the list always gets
                // an adapter; at this point the notifications request has not answered yet.
                final NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, mNotificationList);
                mListview.setAdapter(adapter);

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(NotificationActivity.this, error);
            }
        };

        mApiRequest.getApiResponse(NotificationActivity.this, postParams, Singleton.getInstance().getUrlGetYears(), responseListener);
    }

    private void callNotificationApi() {

        mLoading.startAnim(NotificationActivity.this);

        HashMap<String, String> postParams = new HashMap<>();

        // Keyed by the stored user and student ids plus the year's name; before any year is
        // picked, current_year is sent as an empty string.
        postParams.put("parent_login_id", mPrefs.getString("user_id", ""));
        postParams.put("current_year", mSelectedYear);
        postParams.put("studentid", mPrefs.getString("student_id", ""));

        VolleyResponseListener responseListener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();

                Log.d("notifications", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A msg containing Parent app deactivated marks the parent logged out in
                    // preferences and shows an alert that ends the activity; parsing then goes on
                    // to the status check. If msg is absent, getString throws and the whole
                    // response falls to the catch.
                    if (jsonObject.getString("msg").contains("Parent app deactivated")) {
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(NotificationActivity.this, "Alert!", jsonObject.getString("msg"));
                    }

                    // Only status success replaces the list; any other status keeps the previous
                    // notifications, which are shown again below.
                    if (jsonObject.getString("status").equals("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("notificationlist");

                        mNotificationList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObj = jsonArray.getJSONObject(i);

                            NotificationBean notificationBean = new NotificationBean();
                            // The message is trimmed; sent_datetime is kept as the raw server
                            // string.
                            notificationBean.setMessage(innerObj.getString("message").trim());
                            notificationBean.setDate(innerObj.getString("sent_datetime"));

                            mNotificationList.add(notificationBean);
                        }

                        // Loading the list resets the stored unread count to zero and clears the
                        // launcher badge; commit writes the preference synchronously.
                        mPrefs.edit().putInt("notification_count", 0).commit();

                        android.util.Log.d("support", String.valueOf(ShortcutBadger.isBadgeCounterSupported(NotificationActivity.this)));

                        ShortcutBadger.removeCount(getApplicationContext());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Visibility is decided after parsing, so a failed parse or a non-success status
                // shows whatever the list already held.
                if (mNotificationList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText("You don't have any notifications...");
                    mListview.setVisibility(View.GONE);
                } else {
                    mListview.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);

                    // A new adapter is built over the refilled list on every successful load.
                    final NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, mNotificationList);
                    mListview.setAdapter(adapter);
                    mListview.setTextFilterEnabled(false);
                }

            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(NotificationActivity.this, error);
            }
        };

        mApiRequest.getApiResponse(NotificationActivity.this, postParams, Singleton.getInstance().getUrlNotifications(), responseListener);

    }

}
