/*
 * Shows simple AlertDialogs with one OK button: one kind only closes itself, the other also
 * finishes the Activity it was shown over. Each call builds and shows a new dialog, and nothing is
 * kept between calls.
 */
package com.lorvarex.parent.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs with a single OK button, which closes them.
 */
public class DisplayAlert {

    public void displayAlert(Context context, String msg) {
        // Passes a null title, so the dialog shows only the message with no title bar.
        ShowAlert(context, null, msg);
    }

    /**
     * OK closes the dialog and finishes the activity.
     */
    public void displayAlertAndFinish(final Activity activity, String title, String msg) {
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // only way out is OK, which always finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void ShowAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }
}
