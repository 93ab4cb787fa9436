/*
 * Maps a Volley request failure to a fixed English message for the user. It can either return the
 * text or show it in a titleless alert through DisplayAlert. The error's class is checked in a set
 * order, and the first match picks the message.
 */
package com.lorvarex.parent.utilities;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a message for the user.
 */
public class HandleVolleyError {

    public void handleError(Context context, VolleyError error) {
        // Same mapping as the String overload; the text goes into DisplayAlert.displayAlert, so
        // the alert has no title.
        new DisplayAlert().displayAlert(context, handleError(error));
    }

    public String handleError(VolleyError error) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
        // before NetworkError; otherwise a missing connection would get the generic network
        // message.
        if (error instanceof NoConnectionError) {
            return "No internet connection. Please check your connection and try again.";
        } else if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        } else if (error instanceof AuthFailureError) {
            return "Authentication failed. Please log in again.";
        } else if (error instanceof ServerError) {
            return "Something went wrong at the server. Please try again later.";
        } else if (error instanceof NetworkError) {
            return "Network error. Please try again.";
        } else if (error instanceof ParseError) {
            return "Unable to read the server's response.";
        }
        // Reached for null (instanceof is false for null) and for any VolleyError type not listed
        // above.
        return "Something went wrong. Please try again.";
    }
}
