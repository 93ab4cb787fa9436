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
 * listener. Every instance shares one queue of the application, so screens start no dispatcher
 * threads of their own.
 */
public class ApiRequest {
    private static RequestQueue sRequestQueue;

    public ApiRequest(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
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
        sRequestQueue.add(request);
    }
}
