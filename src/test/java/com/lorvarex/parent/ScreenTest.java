package com.lorvarex.parent;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorvarex.school.SchoolServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: one stand-in school server per sandbox, its sample data fresh for
 * every test, and the app's urls pointed at it.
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
}
