/*
 * Wraps one non-cancelable ProgressDialog that says "Loading..." while work runs. startAnim and
 * stopAnim share the single dialog field, so calls should come in start/stop pairs.
 */
package com.lorvarex.parent.utilities;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog shown while a request runs.
 */
public class LoadingAnimation {
    private ProgressDialog mProgressDialog;

    /**
     * The context is ignored; the dialog is built in startAnim with the context given there.
     */
    public LoadingAnimation(Context context) {
    }

    public void startAnim(Context context) {
        // A second start while the dialog is showing does nothing, so one stopAnim is enough to
        // close it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void stopAnim() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so the next startAnim always builds
        // a fresh dialog.
        mProgressDialog = null;
    }
}
