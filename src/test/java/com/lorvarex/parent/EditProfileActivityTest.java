/*
 * Tests the profile edit screen opened from ProfileActivity. It covers each list picker's first
 * fetch and cached reopen, the switch to private transport, saving, and the profile showing the
 * saved values. It also checks that one change keeps every other stored field, which bad or empty
 * inputs are refused, and that gallery and camera photos are cropped and uploaded. openEdit signs
 * in, opens the profile, clicks edit and stops the profile, keeping its controller in mProfile so
 * that saveAndReturn can restart it once the edit screen finishes. Native graphics mode gives the
 * drawn and cropped bitmaps real pixels, which the colour and size checks rely on.
 */
package com.lorvarex.parent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvarex.parent.activities.EditProfileActivity;
import com.lorvarex.parent.activities.ProfileActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest extends ScreenTest {

    /**
     * Controller of the profile the edit screen was opened from. openEdit sets it and
     * saveAndReturn starts and resumes it, so saveAndReturn is only valid after openEdit in the
     * same test.
     */
    private ActivityController<ProfileActivity> mProfile;

    /** Opens the edit screen from the signed-in child's profile, once the school's fields apply. */
    private EditProfileActivity openEdit(String studentId) throws Exception {
        signIn(studentId);
        mProfile = openProfile();
        ProfileActivity profile = mProfile.get();
        profile.findViewById(R.id.activity_profile_imageview_edit).performClick();
        // The profile is paused and stopped as it would be behind the edit screen, so starting and
        // resuming it later runs its return path again.
        mProfile.pause().stop();
        EditProfileActivity edit = start(profile, EditProfileActivity.class).get();
        // The Aadhar field only becomes GONE once the school's field settings have been applied,
        // so this wait marks the form as ready to be read.
        waitFor(() -> edit.findViewById(R.id.activity_edit_profile_aadhar).getVisibility() == View.GONE);
        return edit;
    }

    /** Saves and comes back to the profile once it shows the reloaded answer. */
    private View saveAndReturn(EditProfileActivity edit) {
        edit.findViewById(R.id.activity_edit_profile_button_save).performClick();
        // Saving finishes the edit screen only when the save is accepted, so this wait also shows
        // that the save went through.
        waitFor(edit::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        ProfileActivity profile = mProfile.start().resume().get();
        // The profile's views are read only after no dialog is shown any more.
        waitFor(() -> shownDialog() == null);
        return profile.getWindow().getDecorView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void picksEachListOnceSavesAndTheProfileShowsTheChange() throws Exception {
        EditProfileActivity edit = openEdit("201");
        View form = edit.getWindow().getDecorView();
        // The school's fields: no Aadhar or incomes; Arjun (class 5) has ECA but no club or VPA.
        assertEquals(View.GONE, form.findViewById(R.id.activity_edit_profile_father_income).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.activity_edit_profile_father_phone).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.activity_edit_profile_club).getVisibility());
        assertEquals("Chess", text(form, R.id.activity_edit_profile_eca_opted));

        // field, title, the stored choice's row, the row picked, its name
        Object[][] pickers = {
                {R.id.activity_edit_profile_religion, "Select Religion", 0, 1, "Christian"},
                {R.id.activity_edit_profile_nationality, "Select Nationality", 0, 1, "Sri Lankan"},
                {R.id.activity_edit_profile_mother_tongue, "Select Mother Tongue", 0, 2, "Hindi"},
                {R.id.activity_edit_profile_house, "Select House", 1, 2, "Green"},
                {R.id.activity_edit_profile_eca_opted, "Select ECA", 0, 1, "Swimming"},
                {R.id.morning_route, "Select Morning Route", 0, 1, "Route 2 - Edappally"},
                {R.id.evening_route, "Select Evening Route", 1, 0, "Route 1 - Kakkanad"}};
        for (Object[] p : pickers) {
            int field = (Integer) p[0];
            form.findViewById(field).performClick();
            // The evening routes came with the morning ones; every other list is fetched first.
            if (field != R.id.evening_route) {
                // A null picker right after the click shows the list is fetched first rather than
                // shown at once.
                assertNull(picker());
                waitFor(() -> picker() != null);
            }
            assertEquals(p[1], text(shownDialog().getWindow().getDecorView(), R.id.dialog_box_instalment_title));
            // The stored value's row must already be checked on first open. For example, house
            // opens with row 1 checked, and picking row 2 shows Green.
            assertTrue(checked((Integer) p[2]));
            choose((Integer) p[3]);
            // Choosing a row closes the dialog, and the field then shows the chosen name.
            assertNull(shownDialog());
            assertEquals(p[4], text(form, field));
            // Once fetched, the list opens at once with the new choice marked.
            form.findViewById(field).performClick();
            assertTrue(checked((Integer) p[3]));
            // The reopened dialog is dismissed without choosing, so the field keeps the new value
            // for the save.
            shownDialog().dismiss();
        }
        // A private mode swaps the routes for the private transport picker.
        form.findViewById(R.id.activity_edit_profile_mode).performClick();
        // Mode row 1 is a private mode, which hides the school bus routes.
        choose(1);
        assertEquals(View.GONE, form.findViewById(R.id.transport_layout_school_bus).getVisibility());
        form.findViewById(R.id.private_mode).performClick();
        // Private transport row 1 is the value the profile later shows as Bicycle.
        choose(1);
        type(edit, R.id.activity_edit_profile_father_email, "ravi@menon.in");

        View screen = saveAndReturn(edit);
        // The wait is on the first value, because the profile shows the reloaded data only some
        // time after resuming.
        waitFor(() -> text(screen, R.id.activity_profile_textview_religion).equals("Christian"));
        assertEquals("Sri Lankan", text(screen, R.id.activity_profile_textview_nationality));
        assertEquals("Hindi", text(screen, R.id.activity_profile_textview_mother_tongue));
        assertEquals("House: Green", text(screen, R.id.activity_profile_house));
        assertEquals("ECA Opted: Swimming", text(screen, R.id.activity_profile_eca_opted));
        assertEquals("Private", text(screen, R.id.activity_profile_textview_mode));
        assertEquals("Transport: Bicycle", text(screen, R.id.private_type));
        assertEquals("Email: ravi@menon.in", text(screen, R.id.activity_profile_textview_father_email));
        // The parents' names come back through the form.
        assertEquals("Mr. Ravi Menon", text(screen, R.id.activity_profile_textview_father_name));
    }

    /** The child's, the parent's and the parent's names records as the server stores them. */
    private static String stored(String studentId) throws Exception {
        // Joins the three stored records as JSON text, so a single string comparison covers every
        // field before and after a save.
        return server.data("profile").getJSONObject("students").getJSONObject(studentId) + " "
                + server.data("profile").getJSONObject("parents").getJSONObject("101") + " "
                + server.data("school").getJSONArray("parents").getJSONObject(0);
    }

    @Test
    public void savingOneChangeKeepsEveryOtherStoredField() throws Exception {
        // The Montessori child is picked up by her mother, who gives her number.
        server.data("profile").getJSONObject("students").getJSONObject("202").put("relationship", "Mother")
                .put("aadhar_no", "123412341234").put("contact_no", "9876501234");
        // child, company, driver's phone, house, the stored private transport's row (-1: by bus)
        Object[][] children = {{"201", "City Travels", "9876598765", "Blue", -1}, {"202", "", "9876501234", "", 0}};
        for (Object[] c : children) {
            String id = (String) c[0];
            String before = stored(id);
            EditProfileActivity edit = openEdit(id);
            View form = edit.getWindow().getDecorView();
            assertEquals("Ravi Menon", text(form, R.id.activity_edit_profile_father_name));
            assertEquals("Lakshmi Menon", text(form, R.id.activity_edit_profile_mother_name));
            assertEquals(c[1], text(form, R.id.activity_edit_profile_company));
            assertEquals(c[2], text(form, R.id.activity_edit_profile_driver_phone));
            assertEquals(c[3], text(form, R.id.activity_edit_profile_house));
            // A negative entry means the child goes by bus, so there is no stored private
            // transport row to check.
            if ((Integer) c[4] >= 0) {
                form.findViewById(R.id.private_mode).performClick();
                assertTrue(checked((Integer) c[4]));
                shownDialog().dismiss();
            }
            JSONObject student = server.data("profile").getJSONObject("students").getJSONObject(id);
            // The old allergy is kept so it can be put back after the save, after which the stores
            // are compared as a whole.
            String allergy = student.getString("allergy");
            type(edit, R.id.activity_edit_profile_allergy, "Dust");
            saveAndReturn(edit);
            // The student object was fetched before the save and holds Dust afterwards, so the
            // save wrote into this same record.
            assertEquals("Dust", student.getString("allergy"));
            student.put("allergy", allergy);
            // With only the allergy restored, every other stored field, including the parent
            // records, must match the copy taken before opening.
            assertEquals(before, stored(id));
        }
    }

    @Test
    public void badEmailShortPhoneAndEmptyRequiredFieldsAreRefused() throws Exception {
        EditProfileActivity edit = openEdit("201");
        // field, bad value, the code's message, a good value
        Object[][] cases = {
                {R.id.activity_edit_profile_father_email, "ravi@menon", "Please enter a valid Email ID...", "ravi@menon.in"},
                {R.id.activity_edit_profile_mother_phone, "98765", "Please enter a valid 10 digit phone number...", ""},
                {R.id.activity_edit_profile_emergency_contact, "", "Emergency Contact cannot be empty...", "9876512345"},
                {R.id.activity_edit_profile_father_occupation, "", "Please enter father's occupation...", "Engineer"},
                {R.id.activity_edit_profile_address, "", "Address cannot be empty...", "12 Lake Road, Kochi"}};
        for (Object[] c : cases) {
            // Each bad value is the only fault present, because the good value is typed back
            // before the next case. An empty mother's phone counts as good, so only the five-digit
            // one is refused.
            type(edit, (Integer) c[0], (String) c[1]);
            edit.findViewById(R.id.activity_edit_profile_button_save).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // Refusals are toasts, not dialogs, so no dialog may be shown.
            assertNull(shownDialog());
            type(edit, (Integer) c[0], (String) c[3]);
        }
        // No case was saved: the screen stays open and the stored father email still has its value
        // from before the test.
        assertFalse(edit.isFinishing());
        assertEquals("ravi.menon@example.com", server.data("profile").getJSONObject("parents")
                .getJSONObject("101").getString("fatheremailid"));
    }

    /** A 300 x 200 JPEG: red, green and blue thirds. */
    private static File picture(File dir) throws Exception {
        // Three 100-pixel-wide bands across a 300 x 200 image: red from x 0, green from 100, blue
        // from 200.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Paint paint = new Paint();
            paint.setColor(colours[i]);
            canvas.drawRect(i * 100, 0, i * 100 + 100, 200, paint);
        }
        dir.mkdirs();
        File file = new File(dir, "picture.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the band colours close to pure, so the later checks of above 200
            // per channel still pass after compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs the crop screen the edit screen started, hands its result back and returns the photo shown. */
    private static Bitmap crop(EditProfileActivity edit, Uri expected, int image) {
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        // The edit screen must start the cropper with the library's request code and the picture's
        // file uri as data.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        assertEquals(expected, started.intent.getData());
        // The cropper is only created, and whatever result code and intent it holds at that point
        // are passed back to the edit screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();
        shadowOf(edit).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The photo on show is read back from the image view's drawable as a bitmap.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(image)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryPhotoIsCroppedShownUploadedAndShownOnTheProfile() throws Exception {
        EditProfileActivity edit = openEdit("201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture is written to the cache, and PickedFiles is given its path and registered
        // for the media authority, so the gallery uri handed back below leads to that file.
        File picture = picture(edit.getCacheDir());
        PickedFiles.sPath = picture.getPath();
        Robolectric.setupContentProvider(PickedFiles.class, "media");

        edit.findViewById(R.id.activity_edit_profile_student_image).performClick();
        shownDialog().findViewById(R.id.dialog_box_select_image_gal_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The centred square of the picture, scaled to 512 wide: red, green, blue from left to right.
        Bitmap shown = crop(edit, Uri.fromFile(picture), R.id.activity_edit_profile_student_image);
        assertEquals(512, shown.getWidth());
        assertEquals(512, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(20, 256)) > 200 && Color.green(shown.getPixel(256, 256)) > 200
                && Color.blue(shown.getPixel(490, 256)) > 200);

        saveAndReturn(edit);
        // The uploaded photo's url is stored on the first student record in the school data, and
        // it must point at the server.
        String url = server.data("school").getJSONArray("students").getJSONObject(0).getString("photo");
        assertTrue(url.startsWith(server.baseUrl()));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // A square upload shows that the cropped image, not the 300 x 200 original, was sent.
            assertEquals(uploaded.getWidth(), uploaded.getHeight());
        }
        // The new photo url must also reach student_image in preferences.
        waitFor(() -> url.equals(prefs.getString("student_image", "")));
    }

    @Test
    public void cameraPhotoIsTakenIntoTheProvidersFileAndCropped() throws Exception {
        EditProfileActivity edit = openEdit("201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity that answers the capture intent, so the edit screen finds a camera
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        edit.findViewById(R.id.activity_edit_profile_father_image).performClick();
        shownDialog().findViewById(R.id.dialog_box_select_image_cam_layout).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri from the app's own provider under pictures, and its last
        // segment is the file name.
        assertTrue(output.toString().startsWith("content://com.lorvarex.parent.provider/pictures/NPS_Parent_"));

        // The camera writes through the provider's uri into the app's pictures folder.
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture(edit.getCacheDir()).toPath()));
        }
        File taken = new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The camera result carries no data intent, so the screen must rely on the output uri it
        // chose itself.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The cropper must be given the file uri of the taken photo, and a square result shows the
        // crop was applied.
        Bitmap shown = crop(edit, Uri.fromFile(taken), R.id.activity_edit_profile_father_image);
        assertEquals(shown.getWidth(), shown.getHeight());
    }
}
