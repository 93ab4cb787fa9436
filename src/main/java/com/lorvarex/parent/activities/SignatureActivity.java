/*
 * Captures a drawn signature and posts it with the accept or reject choice passed in the intent.
 * onCreate reads comp_id and status, titles the toolbar from the status and adds a SignatureView
 * to the pad. The submit click checks for a stroke, then for network, before callAcceptRejectApi
 * renders the view to a PNG, Base64-encodes it and posts it with the stored parent and student
 * ids. A success reply shows its message and closes the screen; any other reply, or one that
 * cannot be read, shows an alert and keeps the signature for another try.
 */
package com.lorvarex.parent.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent signs to accept ("status" "1") or reject ("2") the competition "comp_id"; the
 * signature goes to the server as a Base64 PNG.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private SignatureView mSignatureView;
    private String mCompId, mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        mCompId = getIntent().getStringExtra("comp_id");
        mStatus = getIntent().getStringExtra("status");
        // Any status other than "1" is titled as a rejection.
        setupToolBar(mStatus.equals("1") ? "Accept" : "Reject");

        // The view is built in code and added to the pad frame, so it takes whatever size the
        // layout gives that frame.
        mSignatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.activity_signature_pad)).addView(mSignatureView);
        findViewById(R.id.activity_signature_button_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An unsigned pad is refused before the network is checked, so no request starts without a
        // signature.
        if (mSignatureView.isEmpty()) {
            mDisplay.displayAlert(this, "Please sign before submitting...");
        } else if (mCheck.isNetworkAvailable(this)) {
            callAcceptRejectApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    private void callAcceptRejectApi() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bytes stay in memory until
        // they are encoded below.
        mSignatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);

        mLoading.startAnim(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("comp_id", mCompId);
        params.put("status", mStatus);
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside the form value.
        params.put("signature", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlAcceptReject(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("accept_reject", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "success" shows the server's msg and leaves the screen
                    // open; a reply missing status or msg lands in the catch.
                    if (object.getString("status").equals("success")) {
                        Toast.makeText(SignatureActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        mDisplay.displayAlert(SignatureActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(SignatureActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The loader is stopped on both the error and the response path, so it does not
                // outlive the request.
                mLoading.stopAnim();
                mHandle.handleError(SignatureActivity.this, error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the screen without sending anything.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the finger's strokes as one black path.
     */
    static class SignatureView extends View {
        /**
         * All strokes share this one path; each ACTION_DOWN starts a new subpath, so earlier
         * strokes stay drawn.
         */
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by the first stroke; a tap alone draws nothing.
         */
        private boolean mSigned = false;

        SignatureView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Other actions such as ACTION_UP only trigger a redraw; returning true on ACTION_DOWN
            // is what keeps the move events coming.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(event.getX(), event.getY());
                // Only a move marks the pad as signed.
                mSigned = true;
            }
            invalidate();
            return true;
        }

        boolean isEmpty() {
            return !mSigned;
        }

        /**
         * The signature in black on white, at the view's size.
         */
        Bitmap getBitmap() {
            // ARGB_8888 pixels start transparent, so the white fill comes first to give the PNG an
            // opaque background.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
