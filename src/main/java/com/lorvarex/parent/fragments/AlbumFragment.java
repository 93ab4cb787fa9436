/*
 * Lists the albums of the year passed in through newInstance and shows a chosen album's photos in
 * a full-screen dialog. onAttach stores the host activity, which onCreateView needs when
 * initializeViews builds the helpers; the view then requests the album list if the network is up.
 * callAlbumApi fills mAlbumList and a parallel list of names in the same order, so a tapped row's
 * index picks its album for callGalleryApi. The photo paths from that call go to a GalleryAdapter
 * in a grid inside the dialog.
 */
package com.lorvarex.parent.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.GalleryAdapter;
import com.lorvarex.parent.models.YearBean;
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

/**
 * One year's albums, listed by name. Tapping an album opens its photos in a grid through
 * GalleryAdapter.
 */
public class AlbumFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView; it is the context for every helper, request
     * and dialog here.
     */
    private Activity mActivity;
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;
    /**
     * Holds the albums in row order; a tapped row's position indexes straight into it.
     */
    private List<YearBean> mAlbumList;

    /**
     * The year id travels in the arguments so it is kept when the fragment is recreated;
     * callAlbumApi reads it back.
     */
    public static AlbumFragment newInstance(String yearId) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString("year_id", yearId);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_album, container, false);
        // Must run before the network check, since it creates mCheck and the other helpers used
        // below.
        initializeViews();
        if (mCheck.isNetworkAvailable(mActivity)) {
            callAlbumApi();
        } else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your " +
                    "network connection...");
        }
        // Each tap checks the network again, because it may have dropped since the list loaded.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mCheck.isNetworkAvailable(mActivity)) {
                    callGalleryApi(mAlbumList.get(i));
                } else {
                    mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your " +
                            "network connection...");
                }
            }
        });
        return mView;
    }

    private void initializeViews() {
        mListView = (ListView) mView.findViewById(R.id.fragment_album_listview);
        mEmptyView = (TextView) mView.findViewById(R.id.fragment_album_empty_view);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        // The parent and school ids sent with each request come from these default preferences.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mAlbumList = new ArrayList<>();
    }

    /**
     * The body is a top-level JSON array of albums, each with "id" and "name", like the year list.
     */
    private void callAlbumApi() {
        mLoading.startAnim(mActivity);
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("parent_login_id", mPrefs.getString("user_id", ""));
        postMap.put("school_id", mPrefs.getString("school_id", ""));
        postMap.put("year_id", getArguments().getString("year_id"));
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlAlbum(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("album", response);
                // Cleared before parsing so a repeated load does not append to the earlier albums
                // and shift the row indexes.
                mAlbumList.clear();
                List<String> names = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        YearBean album = new YearBean();
                        album.setId(obj.getString("id"));
                        album.setName(obj.getString("name"));
                        mAlbumList.add(album);
                        names.add(album.getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mEmptyView.setText("No albums in this year...");
                mListView.setEmptyView(mEmptyView);
                // names and mAlbumList gain items together in the loop, so row i of this adapter
                // is mAlbumList.get(i).
                mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    /**
     * The body is a top-level JSON array of photos, each with "image", a path under the base URL
     * (GalleryAdapter prefixes it).
     */
    private void callGalleryApi(final YearBean album) {
        mLoading.startAnim(mActivity);
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("parent_login_id", mPrefs.getString("user_id", ""));
        postMap.put("school_id", mPrefs.getString("school_id", ""));
        // The album's id is sent as category_id.
        postMap.put("category_id", album.getId());
        mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlGallery(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("gallery", response);
                List<String> photos = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each object must have "image"; the first one without it ends the loop
                        // with the photos read so far.
                        photos.add(jsonArray.getJSONObject(i).getString("image"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty album, a reply that is not an array, and a first item without "image"
                // all end here with an alert and no dialog.
                if (photos.isEmpty()) {
                    mDisplay.displayAlert(mActivity, "No photos in this album...");
                    return;
                }
                // A new dialog is built for each tap and is not kept after it is shown.
                Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_album_photos);
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_album_photos_title);
                textView.setText(album.getName());
                GridView gridView = (GridView) dialog.findViewById(R.id.dialog_album_photos_gridview);
                gridView.setAdapter(new GalleryAdapter(mActivity, photos));
                dialog.show();
                // Set once the dialog is showing, this stretches its window to the full screen
                // width and height.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public void onError(VolleyError error) {
                // The loader stops on both the error and the response path, so it does not outlive
                // the request.
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity.
        mActivity = (Activity) context;
    }
}
