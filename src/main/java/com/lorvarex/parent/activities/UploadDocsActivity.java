package com.lorvarex.parent.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.VolleyError;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.InstalmentAdapter;
import com.lorvarex.parent.models.Instalment;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocsActivity extends BaseActivity implements View.OnClickListener, PickiTCallbacks {

    private EditText mEditTextName, mEditTextCategory, mEditTextDesc;
    private LinearLayout mFilesLayout;
    private ImageView mImageViewAdd;
    private TextView mButtonAdd;
    private Button mButtonSubmit;
    private static AsyncHttpClient client = new AsyncHttpClient();
    private List<Instalment> mDocCategList;
    /**
     * An empty value means no category has been picked yet. Submit refuses to upload until one is
     * chosen.
     */
    private String mCategId = "";
    /**
     * Holds the local paths to upload, in the same order as the views in mFilesLayout.
     */
    private List<String> mFileList;

    private PickiT pickiT;

    public static final String FILE_BROWSER_CACHE_DIR = "CertCache";

    private final static int REQUEST_WRITE_PERMISSION = 786;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int FILE_SELECT_CODE = 0;
    private static final int OPEN_DIRECTORY_REQUEST_CODE = 890;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_docs);

        setupToolBar("Upload Documents");

        initializeViews();

        // PickiT reports results through this activity's PickiTCallbacks, so it is created only
        // after the views it updates exist.
        pickiT = new PickiT(this, this, this);

        mEditTextCategory.setOnClickListener(this);
        mImageViewAdd.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mButtonAdd.setOnClickListener(this);
    }

    private void initializeViews() {
        mEditTextName = findViewById(R.id.activity_upload_docs_edittext_name);
        mEditTextCategory = findViewById(R.id.activity_upload_docs_edittext_category);
        mEditTextDesc = findViewById(R.id.activity_upload_docs_edittext_desc);
        mFilesLayout = findViewById(R.id.activity_upload_docs_file_layout);
        mImageViewAdd = findViewById(R.id.activity_upload_docs_imageview_add);
        mButtonAdd = findViewById(R.id.activity_upload_docs_textview_browse);
        mButtonSubmit = findViewById(R.id.activity_upload_docs_button_submit);

        mFileList = new ArrayList<>();
        mDocCategList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_docs_button_submit:
                // The fields are checked in a fixed order, and only the first missing one is
                // reported.
                if (mEditTextName.getText().toString().isEmpty()) {
                    mDisplay.displayAlert(UploadDocsActivity.this, "Please enter document name...");
                } else if (mCategId.isEmpty()) {
                    mDisplay.displayAlert(UploadDocsActivity.this, "Please select a document category...");
                } else if (mEditTextDesc.getText().toString().isEmpty()) {
                    mDisplay.displayAlert(UploadDocsActivity.this, "Please enter a short description...");
                } else if (mFileList.isEmpty()) {
                    mDisplay.displayAlert(UploadDocsActivity.this, "Please select at least one file to upload...");
                } else {
                    // all inputs are filled in, so upload the files
                    if (mCheck.isNetworkAvailable(UploadDocsActivity.this)) {
                        uploadDocs();
                    } else {
                        mDisplay.displayAlert(UploadDocsActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                }
                break;
            case R.id.activity_upload_docs_imageview_add:
            case R.id.activity_upload_docs_textview_browse:
                if (verifyStoragePermissions(UploadDocsActivity.this)) {
                    // if the os version >= 10 (Q) use the document picker of the system
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        performFileSearch("Select File");
                    } else {
                        // if os version < 10 use the normal file chooser
                        showFileChooser();
                    }
                }
                break;
            case R.id.activity_upload_docs_edittext_category:
                // The categories are fetched only the first time; after that the cached list is
                // reused. When it has to be fetched, the dialog is opened from the API callback
                // instead of here.
                if (mDocCategList.isEmpty()) {
                    if (mCheck.isNetworkAvailable(UploadDocsActivity.this)) {
                        callDocCategApi();
                    } else {
                        mDisplay.displayAlert(UploadDocsActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(UploadDocsActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);

                    TextView textViewTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                    textViewTitle.setText("Select Document Category");

                    ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter adapter = new InstalmentAdapter(UploadDocsActivity.this, mDocCategList);
                    listView.setAdapter(adapter);

                    for (int i = 0; i < mDocCategList.size(); i++) {
                        if (mDocCategList.get(i).getId().equals(mCategId))
                            mDocCategList.get(i).setSelected(true);
                    }

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // selecting the clicked value and de selecting the previously selected value
                            mEditTextCategory.setText(mDocCategList.get(position).getName());
                            for (int i = 0; i < mDocCategList.size(); i++) {
                                mDocCategList.get(i).setSelected(false);
                            }
                            mDocCategList.get(position).setSelected(true);
                            // The chosen id is what gets sent as category_id on submit. Every
                            // entry is cleared first, so only one stays marked as selected.
                            mCategId = mDocCategList.get(position).getId();
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * this method will be called to load all the document categories from the api
     * and then set those document categories in a local arraylist and then view the same on a screen in the dialog
     */
    private void callDocCategApi() {
        mLoading.startAnim(UploadDocsActivity.this);
        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(UploadDocsActivity.this, params, Singleton.getInstance().getUrlDocCategories(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("doc_categs", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The list is cleared and refilled only on a "success" status. On any other
                    // status, or on a JSON error, the dialog below still opens, possibly with an
                    // empty list.
                    if (object.getString("status").equals("success")) {
                        JSONArray categs = object.getJSONArray("data");
                        mDocCategList.clear();
                        for (int i = 0; i < categs.length(); i++) {
                            JSONObject categ = categs.getJSONObject(i);
                            Instalment instalment = new Instalment();
                            instalment.setName(categ.getString("name"));
                            instalment.setId(categ.getString("id"));
                            mDocCategList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final Dialog dialog = new Dialog(UploadDocsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView textViewTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                textViewTitle.setText("Select Document Category");

                ListView listView = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter adapter = new InstalmentAdapter(UploadDocsActivity.this, mDocCategList);
                listView.setAdapter(adapter);

                // Marks the category chosen earlier so it shows as selected when the dialog opens.
                // An empty mCategId matches no entry.
                for (int i = 0; i < mDocCategList.size(); i++) {
                    if (mDocCategList.get(i).getId().equals(mCategId))
                        mDocCategList.get(i).setSelected(true);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // selecting the clicked value and de selecting the previously selected value
                        mEditTextCategory.setText(mDocCategList.get(position).getName());
                        for (int i = 0; i < mDocCategList.size(); i++) {
                            mDocCategList.get(i).setSelected(false);
                        }
                        mDocCategList.get(position).setSelected(true);
                        mCategId = mDocCategList.get(position).getId();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(UploadDocsActivity.this, error);
            }
        });
    }

    /**
     * fire an intent to start the file selection process.
     * The ACTION_OPEN_DOCUMENT intent starts a system activity for handling the process
     * and selecting the file.
     */
    private void performFileSearch(String intentTitle) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // When using OPEN_DOCUMENT, use FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // Filter to show all files
        intent.setType("*/*");

        // We first check whether there is a activity on a users phone that can handle this Intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // If true. Use the request code later to get the activity result
            startActivityForResult(Intent.createChooser(intent, intentTitle), OPEN_DIRECTORY_REQUEST_CODE);
        } else {
            Log.d("error", "Unable to resolve Intent.ACTION_OPEN_DOCUMENT {}");
        }
    }

    /**
     * if the os version < 10 (Q) then the below method will be called to load the normal file chooser from the phone
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public boolean verifyStoragePermissions(Activity activity) {
        // This will return the current Status
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadMemory = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionExternalMemory != PackageManager.PERMISSION_GRANTED || permissionReadMemory != PackageManager.PERMISSION_GRANTED) {
            // If permission not granted then ask for permission real time.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            // Returning false stops the current pick. If the user grants access, the chooser is
            // opened later from onRequestPermissionsResult.
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0:
            case REQUEST_EXTERNAL_STORAGE:
                // The check reads grantResults[1] because PERMISSIONS_STORAGE requests exactly two
                // permissions. Once both are granted, this always opens the ACTION_GET_CONTENT
                // chooser, whatever the OS version.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //Show permission explanation dialog...
                        AlertDialog.Builder builder = new AlertDialog.Builder(UploadDocsActivity.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("You need to allow our app to access your device's storage in order to pick documents.");
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Ask for permission...
                                ActivityCompat.requestPermissions(UploadDocsActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(UploadDocsActivity.this, "You won't be able to choose files without granting this permission...", Toast.LENGTH_LONG).show();
                                //permission denied...
                            }
                        });
                        builder.create();
                        builder.show();

                    } else {
                        //never asked again select ok...
                        Toast.makeText(UploadDocsActivity.this, "Permission is necessary to choose files...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Permission is necessary to choose files...", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // This branch reads three results, so it expects a request for three permissions
                // under code 3.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File directory = Environment.getExternalStorageDirectory();
                    File file = new File(directory, "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, 321);
                } else {
                    Toast.makeText(this, "Permission is necessary to choose documents...", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {
                    // Get the path of the selected file
                    pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
                    System.out.println("came back with file");
                }
                break;
            case OPEN_DIRECTORY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The result data contains a URI for the document or directory that
                    // the user selected.
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // Perform operations on the document using its URI.
                        new CopyFileToAppDirTask().execute(uri);
                    } else {
                        Log.d("error", "File uri not found {}");
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the logical density. For example, at density 2.0, 10 dp becomes 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * method to write the selected file to the app's folder
     *
     * @param uri selected file uri
     * @return the path of the selected file to the app's folder
     * @throws IOException
     */
    @Nullable
    private String writeFileContent(Uri uri) throws IOException {
        // A null stream makes this method return null, and the caller treats that as a failed
        // copy.
        InputStream selectedFileInputStream = getContentResolver().openInputStream(uri);
        if (selectedFileInputStream != null) {
            // Each copy gets a folder of its own, so two files of the same name keep both.
            File cacheFileDir = new File(new File(getExternalFilesDir(null), FILE_BROWSER_CACHE_DIR), UUID.randomUUID().toString());
            boolean isDirAvailable = cacheFileDir.exists();
            if (isDirAvailable || cacheFileDir.mkdirs()) {
                // If the provider gives no display name, String.valueOf turns null into "null", so
                // the copy is saved as a file named "null".
                String fileName = new File(String.valueOf(getFileDisplayName(uri))).getName();
                File outFile = new File(cacheFileDir, fileName);
                File outParent = outFile.getCanonicalFile().getParentFile();
                // Only the last name component of the display name is kept, and the check makes
                // sure the target still lands directly inside the cache folder. A name like ".."
                // resolves to the folder's own parent, so it is rejected and the stream is closed
                // before throwing.
                if (outParent == null || !outParent.equals(cacheFileDir.getCanonicalFile())) {
                    selectedFileInputStream.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                String filePath = cacheFileDir.getAbsolutePath() + "/" + fileName;
                OutputStream outputStream = new FileOutputStream(filePath);
                // Both streams are closed even when a read or write fails.
                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream, so the loop stops there. The buffer holds
                    // 1024 bytes, so a 2500-byte file is written in chunks of 1024, 1024 and 452.
                    while ((bytesRead = selectedFileInputStream.read(buffer)) > 0) {
                        //write into cache file
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                    selectedFileInputStream.close();
                }
                return filePath;
            } else {
                // If the cache folder can neither be found nor created, the stream is closed and
                // null is returned.
                selectedFileInputStream.close();
            }
        }
        return null;
    }

    /**
     * method to get the display name of the selected file
     *
     * @param uri selected file uri
     * @return return name of the selected file
     */
    private String getFileDisplayName(Uri uri) {
        String result = null;
        // The cursor is always closed in the finally block, even when reading the name throws.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column. result
                // stays null when the query returns no row.
                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                result = cursor.getString(columnIndex);
                Log.i("error", "Display Name {}" + result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * the selected file and the other details will be submitted in this method to upload the same using api
     */
    private void uploadDocs() {
        mLoading.startAnim(UploadDocsActivity.this);
        File[] files;
        RequestParams params = new RequestParams();
        params.put("school_id", mPrefs.getString("school_id", ""));
        params.put("user_id", mPrefs.getString("user_id", ""));
        params.put("year_id", mPrefs.getString("current_year_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("title", mEditTextName.getText().toString());
        params.put("category_id", mCategId);
        params.put("descr", mEditTextDesc.getText().toString());

        // The array has one slot per selected path. A slot stays null if building its File throws.
        files = new File[mFileList.size()];

        for (int i = 0; i < mFileList.size(); i++) {
            try {
                File f = new File(mFileList.get(i));
                Singleton.getInstance().getUrlAcceptReject();
                Log.d("path", mFileList.get(i));
                Log.d("filename", f.getName());
                files[i] = f;
            } catch (Exception e) {
                Log.d("file", "file not found!!!");
            }
        }

        try {
            // The array form "file[]" sends every selected file under one multipart field name.
            params.put("file[]", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("upload params", params.toString());

        // 50000 ms is a 50 second timeout. The client is static and shared by every instance, so
        // this value is set again before each upload.
        client.setTimeout(50000);

        client.post(Singleton.getInstance().getUrlUploadDoc(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile ERROR!" + responseString);
                mDisplay.displayAlert(UploadDocsActivity.this, "File upload failed! Please try again...\n\n" + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile response: " + responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getString("status").equals("success")) {
                        Toast.makeText(UploadDocsActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        // Reports success to the calling screen before closing. On a non-success
                        // status the screen stays open with the server message.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        mDisplay.displayAlert(UploadDocsActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(UploadDocsActivity.this, "Some error occurred!\nPlease try again...");
                }
            }
        });
    }

    /**
     * this method will be called when a file is added safely from any of the chooser methods
     * this method will add the view to the linear layout with a drawable and later the file can also
     * be removed from the list by clicking on the same drawable, which has been added
     *
     * @param fullPath full file path
     */
    private void updateUI(String fullPath) {
        System.out.println("path: " + fullPath);
        mFileList.add(fullPath);
        final TextView fileTextView = new TextView(UploadDocsActivity.this);
        try {
            // lastIndexOf returns -1 when the path has no "/", so the whole path is shown. The
            // fallback label numbers the file by the list size after this path was added, for
            // example "File - 3" for the third file.
            fileTextView.setText(fullPath.substring(fullPath.lastIndexOf("/") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            fileTextView.setText("File - " + mFileList.size());
        }
        fileTextView.setTextColor(getResources().getColor(R.color.app_bar_start));
        fileTextView.setPadding(
                dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        fileTextView.setBackgroundResource(R.drawable.linear_home_bg);
        // The tinted wrapper is not the drawable attached below. The view gets the resource id of
        // the untinted icon.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(UploadDocsActivity.this, R.mipmap.ic_close));
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.app_bar_start));
        fileTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close, 0);
        fileTextView.setCompoundDrawablePadding(dpToPx(5));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(0), dpToPx(5), dpToPx(0), dpToPx(5));
        fileTextView.setClickable(true);
        fileTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a released touch counts, and only when it falls within the width of the
                // right-hand close drawable measured back from the view's right edge, both in the
                // view's own coordinates. Returning false for other touches lets them reach the
                // view's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        event.getX() >= (fileTextView.getWidth() - fileTextView.getCompoundDrawables()[2].getBounds().width())
                ) {
                    Log.d("drawable", "clicked");
                    for (int i = 0; i < mFileList.size(); i++) {
                        // The tapped view is matched to its list entry by its place. Index i is
                        // used for both mFileList and mFilesLayout, which holds only because
                        // updateUI always adds the path and its view together, in the same order.
                        // So of two entries that share a file name, the tapped one is removed.
                        if (mFilesLayout.getChildAt(i) == fileTextView) {
                            mFileList.remove(i);
                            mFilesLayout.removeViewAt(i);
                            break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        fileTextView.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileTextView.setElevation(5.0f);
        }
        mFilesLayout.addView(fileTextView);
    }

    // region PICKIT CALLBACKS !!!!!!!!!!!!!!!!

    /**
     * these are the overrides to get the path of the selected file using the PickiT
     */
    @Override
    public void PickiTonUriReturned() {

    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        if (wasSuccessful) {
            // here we get the full path to the selected file and update the UI
            updateUI(path);
        } else {
            mDisplay.displayAlert(UploadDocsActivity.this, Reason);
        }
    }

    @Override
    public void onBackPressed() {
        // PickiT's temporary files are deleted before leaving the screen with the back button.
        pickiT.deleteTemporaryFile(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temporary files are kept during a configuration change such as a rotation, and deleted
        // only when the activity is really going away.
        if (!isChangingConfigurations()) {
            pickiT.deleteTemporaryFile(this);
        }
    }

    // endregion

    /**
     * Asynchronous task for writing the selected uri file to the app's folder.
     * return the full path of the selected file
     */
    private class CopyFileToAppDirTask extends AsyncTask<Uri, Void, String> {
        private ProgressDialog mProgressDialog;

        public CopyFileToAppDirTask() {
            mProgressDialog = new ProgressDialog(UploadDocsActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setMessage("Please Wait..");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Uri... uris) {
            try {
                // Only the first Uri is copied. Any IOException is logged and turned into a null
                // result.
                return writeFileContent(uris[0]);
            } catch (IOException e) {
                Log.d("error", "Failed to copy file {}" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // The dialog is dismissed on both outcomes. A null path means the copy failed, and
            // nothing is added to the list.
            mProgressDialog.dismiss();
            if (filePath != null) {
                Log.d("success", "Cached file path {}" + filePath);
                // UPDATE THE UI BY SHOWING THE VIEW BELOW
                updateUI(filePath);
            } else {
                Log.d("error", "Writing failed {}");
            }
        }
    }
}
