package com.lorvarex.parent.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Posts form-encoded params to a url on Volley and hands the body string or the error to the
 * listener.
 */
public class ApiRequest {
    private RequestQueue mRequestQueue;

    public ApiRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public void getApiResponse(Context context, final Map<String, String> params, String url,
                               final VolleyResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        mRequestQueue.add(request);
    }
}
