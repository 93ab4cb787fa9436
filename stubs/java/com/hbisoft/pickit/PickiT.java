// Stand-in for the PickiT library (not served here): turns a picked uri into a file path.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Copies the picked content, under its own file name, into a folder of its own in the cache and
 * reports the copy's path. The copies stay until deleteTemporaryFile.
 */
public class PickiT {

    private static final String FOLDER = "pickit";

    private final Context mContext;
    private final PickiTCallbacks mCallbacks;

    public PickiT(Context context, PickiTCallbacks callbacks, Activity activity) {
        mContext = context;
        mCallbacks = callbacks;
    }

    /**
     * The copy is made the same way on every sdkVersion, on the calling thread; only the complete
     * callback is called.
     */
    public void getPath(Uri uri, int sdkVersion) {
        try {
            File folder = new File(new File(mContext.getCacheDir(), FOLDER), UUID.randomUUID().toString());
            folder.mkdirs();
            File file = new File(folder, displayName(uri));
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            mCallbacks.PickiTonCompleteListener(file.getPath(), false, false, true, "");
        } catch (IOException | RuntimeException e) {
            mCallbacks.PickiTonCompleteListener(null, false, false, false,
                    "The selected file could not be read...");
        }
    }

    public void deleteTemporaryFile(Context context) {
        File[] folders = new File(context.getCacheDir(), FOLDER).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                for (File file : folder.listFiles()) {
                    file.delete();
                }
                folder.delete();
            }
        }
    }

    /**
     * The name the provider gives the content, else the uri's last segment.
     */
    private String displayName(Uri uri) {
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return new File(cursor.getString(0)).getName();
                }
            } finally {
                cursor.close();
            }
        }
        return new File(uri.getLastPathSegment()).getName();
    }
}
