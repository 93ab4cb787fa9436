/*
 * Covers the documents list and the upload form. The list test checks each row's fields and files,
 * that tapping a file queues a download whose url serves that file, and that a reused row clears a
 * date it showed before. The upload test grants storage, registers a document picker and a
 * provider for its authority, fills the form, and picks two files with the same name. It then
 * hands the form's result back to the list, which must then show three documents with each file
 * downloading its own content. The refusal test submits the form after each missing field and
 * checks that nothing was stored.
 */
package com.lorvarex.parent;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.parent.activities.DocUploadActivity;
import com.lorvarex.parent.activities.UploadDocsActivity;
import com.lorvarex.parent.utilities.Singleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The documents: the child's list with one entry per file and the download of a tapped file, the
 * upload from the list's Add action, and the form's refusals.
 */
public class DocUploadActivityTest extends ScreenTest {

    /**
     * This authority is used both for the uris built in pickFile and for the provider registered
     * in allowPicking, so picked uris resolve through PickedFiles.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    private static ListView docList(DocUploadActivity activity, int count) {
        ListView list = activity.findViewById(R.id.activity_circular_listview);
        // Each caller passes the count it expects: two from the server's data, or three after an
        // upload.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void listShowsEachDocumentWithItsFilesAndATappedFileIsDownloaded() throws Exception {
        signIn("201");
        DocUploadActivity activity = Robolectric.buildActivity(DocUploadActivity.class).setup().get();
        ListView list = docList(activity, 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Eye check-up", text(row, R.id.list_item_doc_upload_textview_title));
        assertEquals("Category: Medical Report", text(row, R.id.list_item_doc_upload_textview_categ));
        assertEquals("Report and prescription from the eye clinic", text(row, R.id.list_item_doc_upload_textview_desc));
        assertEquals("22-07-2024", text(row, R.id.list_item_doc_upload_date));
        assertEquals("04:45 PM", text(row, R.id.list_item_doc_upload_time));
        LinearLayout files = row.findViewById(R.id.list_item_doc_upload_file_layout);
        assertEquals(2, files.getChildCount());
        assertEquals("File - 2", ((TextView) files.getChildAt(1)).getText().toString());
        assertEquals("Birth certificate", text(list.getAdapter().getView(1, null, list), R.id.list_item_doc_upload_textview_title));

        // Tapping the second file queues exactly one download, whose uri is the base url plus that
        // file's path. Reading the uri returns the file's own text.
        files.getChildAt(1).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        assertEquals(Singleton.getInstance().getUrlBase() + "files/doc-eye-prescription.txt", url);
        assertEquals("Eye prescription of Arjun Menon (sample)\n", read(url));

        // A document with no date, shown in a row that showed a dated one, shows no date.
        server.data("documents").getJSONArray("documents").getJSONObject(0).put("date_time", "");
        activity = Robolectric.buildActivity(DocUploadActivity.class).setup().get();
        list = docList(activity, 2);
        row = list.getAdapter().getView(0, null, list);
        // Row 0 still shows a date, while the document built into its view at row 1 is the one
        // whose date was cleared. The reused view must therefore have its date and time blanked
        // rather than keep row 0's.
        assertEquals("Birth certificate", text(list.getAdapter().getView(1, row, list), R.id.list_item_doc_upload_textview_title));
        assertEquals("", text(row, R.id.list_item_doc_upload_date));
        assertEquals("", text(row, R.id.list_item_doc_upload_time));
    }

    /** Opens the category picker and picks the category at that row. */
    private static void pickCategory(UploadDocsActivity activity, int position) {
        activity.findViewById(R.id.activity_upload_docs_edittext_category).performClick();
        // choose is only called once picker() returns a dialog, so a list that is still loading is
        // not tapped too early.
        waitFor(() -> picker() != null);
        choose(position);
    }

    /** Picks a file with the system's document picker, as Android 10 and later do. */
    private static void pickFile(UploadDocsActivity activity, String name, String content) {
        // The name may include a folder, so two files with the same last name still get distinct
        // uris.
        Uri uri = Uri.parse("content://" + DOCUMENTS + "/document/" + name);
        // The content resolver is given the bytes it should return when the form opens this uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        LinearLayout picked = activity.findViewById(R.id.activity_upload_docs_file_layout);
        // The count before the pick lets the wait below tell when the view for this file has been
        // added.
        int count = picked.getChildCount();
        activity.findViewById(R.id.activity_upload_docs_textview_browse).performClick();
        // The browse click must have started an activity for result. Answering that intent with
        // the uri as data is what the document picker would return.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> picked.getChildCount() == count + 1);
    }

    /** Storage granted and a system document picker present. */
    private static void allowPicking() throws Exception {
        // Registers PickedFiles as the provider for the documents authority, so the picked uris
        // belong to an installed provider.
        Robolectric.setupContentProvider(PickedFiles.class, DOCUMENTS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A picker activity matching ACTION_OPEN_DOCUMENT with the default and openable categories
        // for any type, so the form finds an app to start when browsing.
        ComponentName documentsUi = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(documentsUi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(documentsUi, filter);
    }

    @Test
    public void anUploadFromTheAddActionShowsInTheList() throws Exception {
        signIn("201");
        allowPicking();
        DocUploadActivity list = Robolectric.buildActivity(DocUploadActivity.class).setup().get();
        docList(list, 2);
        // Menu.FIRST is the list's Add action, and clicking it must start the form for a result.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // The form is built from the exact intent the list started, so any extras the list passed
        // reach it.
        UploadDocsActivity form = Robolectric.buildActivity(UploadDocsActivity.class, add.intent).setup().get();

        ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_name)).setText("Sports fitness");
        // Category row 1 is Medical Report, as the next assertion shows.
        pickCategory(form, 1);
        assertEquals("Medical Report", ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_category)).getText().toString());
        ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_desc)).setText("Fitness certificate for the sports meet");
        // Two files of the same name, from two folders: each keeps its own content.
        pickFile(form, "sports/fitness.txt", "Fit for all sports");
        pickFile(form, "clinic/fitness.txt", "Heart check normal");
        form.findViewById(R.id.activity_upload_docs_button_submit).performClick();
        waitFor(form::isFinishing);
        // A successful upload finishes the form with RESULT_OK, which is the code the list is
        // handed next.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Handing the form's result code and intent back to the list must make it reload, so the
        // new document appears as the first of three rows.
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView rows = docList(list, 3);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Sports fitness", text(row, R.id.list_item_doc_upload_textview_title));
        assertEquals("Category: Medical Report", text(row, R.id.list_item_doc_upload_textview_categ));
        assertEquals("Fitness certificate for the sports meet", text(row, R.id.list_item_doc_upload_textview_desc));
        LinearLayout files = row.findViewById(R.id.list_item_doc_upload_file_layout);
        assertEquals(2, files.getChildCount());
        files.getChildAt(0).performClick();
        files.getChildAt(1).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE));
        // Each file downloads its own content, so the two files named fitness.txt were kept apart
        // on upload.
        assertEquals("Fit for all sports", read(shadowOf(downloads.getRequest(0)).getUri().toString()));
        assertEquals("Heart check normal", read(shadowOf(downloads.getRequest(1)).getUri().toString()));
    }

    /**
     * Taps submit and expects the dialog shown to carry this message.
     */
    private static void submitRefused(UploadDocsActivity form, String message) {
        form.findViewById(R.id.activity_upload_docs_button_submit).performClick();
        assertEquals(message, message(shownDialog()));
    }

    @Test
    public void theFormRefusesAMissingNameCategoryDescriptionOrFile() throws Exception {
        signIn("201");
        allowPicking();
        UploadDocsActivity form = Robolectric.buildActivity(UploadDocsActivity.class).setup().get();
        // The stored count is taken before any submit, so the final check proves that no refused
        // form added a document.
        int stored = server.data("documents").getJSONArray("documents").length();
        // A file is picked first, so only the text fields can be what is missing. The refusals
        // then come in the order name, category, description.
        pickFile(form, "fitness.txt", "Fit for all sports");
        submitRefused(form, "Please enter document name...");
        ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_name)).setText("Sports fitness");
        submitRefused(form, "Please select a document category...");
        pickCategory(form, 0);
        submitRefused(form, "Please enter a short description...");

        // A fresh form with everything but a file reaches the last refusal, which the first form
        // could not show because it already had a file.
        form = Robolectric.buildActivity(UploadDocsActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_name)).setText("Sports fitness");
        pickCategory(form, 0);
        ((EditText) form.findViewById(R.id.activity_upload_docs_edittext_desc)).setText("Fitness certificate");
        submitRefused(form, "Please select at least one file to upload...");
        assertEquals(stored, server.data("documents").getJSONArray("documents").length());
    }
}
