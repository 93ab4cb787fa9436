package com.lorvarex.parent;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.activities.ProfileActivity;
import com.lorvarex.parent.models.HomeGrid;
import com.lorvarex.school.SchoolServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: one stand-in school server per sandbox, its sample data fresh for
 * every test, and the app's urls pointed at it; and the ways of reading and driving the screens
 * that several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected static SchoolServer server;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = SchoolServer.start(0);
            System.setProperty("parent.urlBase", server.baseUrl());
            System.setProperty("parent.urlGalleryBase", server.baseUrl());
        }
        server.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs in as the sample parent with the given child chosen: the prefs that LoginActivity,
     * ChildListActivity and the dashboards' year call store, taken from the server's data.
     */
    protected void signIn(String studentId) throws JSONException {
        JSONObject school = server.data("school");
        JSONObject parent = school.getJSONArray("parents").getJSONObject(0);
        JSONArray students = school.getJSONArray("students");
        JSONObject student = null;
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("id").equals(studentId)) {
                student = students.getJSONObject(i);
            }
        }
        JSONObject schoolInfo = school.getJSONObject("school");
        String yearId = schoolInfo.getString("current_year_id");
        String year = "";
        JSONArray years = schoolInfo.getJSONArray("years");
        for (int i = 0; i < years.length(); i++) {
            if (years.getJSONObject(i).getString("id").equals(yearId)) {
                year = years.getJSONObject(i).getString("year");
            }
        }
        prefs.edit().putString("user_id", parent.getString("id"))
                .putString("school_id", parent.getString("school_id"))
                .putString("user_name", parent.getString("phone"))
                .putString("user_email", parent.getString("email"))
                .putString("user_phone", parent.getString("phone"))
                .putString("is_logged_in", "true")
                .putString("student_id", studentId)
                .putString("student_name", student.getString("name"))
                .putString("student_image", student.getString("photo"))
                .putString("student_class", student.getString("class"))
                .putString("student_section", student.getString("section"))
                .putString("student_class_id", student.getString("class_id"))
                .putString("student_section_id", student.getString("section_id"))
                .putString("branch_id", student.getString("branch_id"))
                .putString("class_group", student.getString("class_group"))
                .putString("child_type", student.getString("class_group").equals("1") ? "montessori" : "school")
                .putString("child_selected", "true")
                .putString("single_child", "false")
                .putString("current_year_id", yearId)
                .putString("current_year", year)
                .putString("st_class", student.getString("in_numeric"))
                .putString("show_circular_categ", schoolInfo.getString("show_circular").equals("0") ? "false" : "true")
                .putString("show_gallery", schoolInfo.getString("show_gallery").equals("0") ? "false" : "true")
                .commit();
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // the screen is not there yet
            }
        }
        fail("condition not met in time");
    }

    /** The dialog that is showing now, or null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Saves a picture of the activity's window as a PNG file. */
    protected static File savePicture(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("picture.dir", "target"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The alert showing on top; a loading dialog may have come and gone after it. */
    protected static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    protected static void clickButton(int which) {
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the picker dialog showing now, or null. */
    protected static ListView picker() {
        Dialog dialog = shownDialog();
        return dialog == null ? null : dialog.findViewById(R.id.dialog_box_instalment_listview);
    }

    /** Whether the picker marks the row at that position as the chosen one. */
    protected static boolean checked(int position) {
        ListView list = picker();
        return ((RadioButton) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.list_item_dialog_time_radiobutton)).isChecked();
    }

    protected static void choose(int position) {
        ListView list = picker();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens a dashboard and waits until its year answer built the grid and its version answer is in. */
    protected static <T extends Activity> T openDashboard(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = activity.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null && !(shownDialog() instanceof ProgressDialog));
        return activity;
    }

    /** The labels of the dashboard's grid tiles, once its year answer has built the grid. */
    protected static List<String> labels(Activity dashboard) {
        GridView grid = dashboard.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((HomeGrid) grid.getAdapter().getItem(i)).getText());
        }
        return labels;
    }

    protected static void clickTile(Activity dashboard, String label) {
        int position = labels(dashboard).indexOf(label);
        assertTrue("no tile " + label, position >= 0);
        ((GridView) dashboard.findViewById(R.id.activity_home_gridview)).performItemClick(null, position, position);
    }

    /** The tile labels in order, each with the screen it opens as checkOpens takes them. */
    protected static void checkTiles(Activity dashboard, Object[][] tiles) {
        List<String> expected = new ArrayList<>();
        for (Object[] tile : tiles) {
            expected.add((String) tile[0]);
        }
        assertEquals(expected, labels(dashboard));
        checkOpens(dashboard, tiles);
    }

    /**
     * Clicks each tile (by label) or view (by id) and checks the screen it opens (null: not
     * clicked) and, where given, the title and url it is started with.
     */
    protected static void checkOpens(Activity activity, Object[][] targets) {
        for (Object[] target : targets) {
            if (target[1] == null) {
                continue;
            }
            if (target[0] instanceof String) {
                clickTile(activity, (String) target[0]);
            } else {
                activity.findViewById((Integer) target[0]).performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(String.valueOf(target[0]), ((Class<?>) target[1]).getName(), next.getComponent().getClassName());
            if (target.length > 2) {
                assertEquals(target[2], next.getStringExtra("title"));
                assertEquals(target[3], next.getStringExtra("url"));
            }
        }
    }

    /** Builds the screen the activity started last, checking it is of that class. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the dashboard, taps its tile of that label and builds the screen it starts. */
    protected static <T extends Activity> ActivityController<T> tile(Class<? extends Activity> dashboard, String label, Class<T> screen) {
        Activity home = Robolectric.buildActivity(dashboard).setup().get();
        clickTile(home, label);
        return start(home, screen);
    }

    /** The two-line list's rows as "line1 | line2" once the count of rows is that given. */
    protected static List<String> rows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.activity_circular_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.add(row.get("line1") + " | " + row.get("line2"));
        }
        return rows;
    }

    /** The url the page's WebView was given. */
    protected static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.activity_circular_web_webview)).getLastLoadedUrl();
    }

    protected static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The profile of the signed-in child, once its answer has filled the screen. */
    protected static ActivityController<ProfileActivity> openProfile() {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor(() -> profile.get().findViewById(R.id.activity_profile_main_layout).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** The first of the month that many months from this one. */
    protected static Calendar month(int offset) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        return month;
    }

    /** The calendar grid's cell for that day of the shown month (skipping the other months' days). */
    protected static View cell(View calendarView, Calendar month, int day) {
        GridView grid = calendarView.findViewById(R.id.calendar_layout_calendar_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Calendar date = Calendar.getInstance();
            date.setTime((Date) grid.getAdapter().getItem(i));
            if (date.get(Calendar.MONTH) == month.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == day) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The cell's background colour, null if it has none. */
    protected static Integer colour(View cell) {
        ColorDrawable background = (ColorDrawable) cell.findViewById(R.id.single_cell_main_layout).getBackground();
        return background == null ? null : background.getColor();
    }

    /**
     * Picked files as a content provider gives them: one row with the uri's last segment as its
     * display name and sPath as its path.
     */
    public static class PickedFiles extends ContentProvider {
        static String sPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), sPath});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
