/*
 * Callback pair for a Volley request: the response body as text, or the error.
 */
package com.lorvarex.parent.utilities;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {
    public abstract void onResponse(String response);
    public abstract void onError(VolleyError volleyError);
}
