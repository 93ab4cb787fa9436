/*
 * Lets a parent edit a student's profile, the parents' details, transport and activity choices and
 * three photos, and posts them to the server. onCreate fills the form from intent extras, and
 * getFields then shows or hides fields from per-school flags. Picker fields open list dialogs
 * whose chosen ids stay in string fields until save. Each photo view leads through a permission
 * check, then camera or gallery, then the cropper, and back into onActivityResult, which records
 * the cropped file's path for that photo. Save validates the inputs in a fixed order and only then
 * calls updateProfile, which sends text, ids and any cropped images as one multipart post.
 */
package com.lorvarex.parent.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.InstalmentAdapter;
import com.lorvarex.parent.models.Instalment;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mLoading, mPrefs, mApiRequest, mHandle, mCheck and mDisplay without declaring them, so they
 * are inherited from BaseActivity. The activity is itself the click listener for the save button,
 * the three photo views and each picker field, and onClick tells them apart only by view id.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One static client is shared by all instances of this screen. updateProfile sets its timeout
     * before each post, so any change to that value affects every later upload from any instance.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final int REQUEST_WRITE_PERMISSION = 786;
    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    /**
     * Read comes before write in this array. onRequestPermissionsResult relies on that order when
     * it checks grantResults[0] and grantResults[1] for the storage request code.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ScrollView mScrollView;
    /**
     * mSelectedImage holds the photo view that the current pick is for. onClick sets it before
     * showSelectDialog. When the crop result arrives, its id decides whether studentPath,
     * fatherPath or motherPath receives the cropped file's path.
     */
    private ImageView mStudentImage, mFatherImage, mMotherImage, mSelectedImage;
    private EditText mEditTextFatherName, mEditTextMotherName, mEditTextFatherEmail, mEditTextMotherEmail, mEditTextFatherAltPhone, mEditTextMotherAltPhone,
            mEditTextFatherOccupation, mEditTextMotherOccupation, mEditTextFatherOfficeAddress, mEditTextMotherOfficeAddress, mEditTextFatherOfficePhone,
            mEditTextMotherOfficePhone, mEditTextFatherIncome, mEditTextMotherIncome, mEditTextAddress, mEditTextReligion, mEditTextMotherTongue,
            mEditTextHouse, mEditTextMode, mEditTextBloodGroup, mEditTextDriverName, mEditTextDriverPhone, mEditTextCompany, mEditTextGender,
            mEditTextNationality, mEditTextRelationship, mEditTextEmergencyContact, mEditTextClub, mEditTextVpa, mEditTextEca, mEditTextAllergy, mEditTextPast,
            mEditTextAadhar, mEditTextTransport, mEditTextMorningRoute, mEditTextEveningRoute;
    private TextView mTextViewDriverLabel, mTextViewRelationshipLabel, mTextViewSibling, mTextViewClub, mTextViewVPA, mTextViewECA, mTextViewHouseLabel,
    mMorningRouteLabel, mEveningRouteLabel;
    /**
     * These start with the prefilled extras. They are overwritten from the edit texts when save is
     * tapped, so updateProfile posts what the form shows rather than the original extras.
     */
    private String fatherName, motherName, fatherEmail, motherEmail, fatherAltPhone, motherAltPhone, fatherOfficeAddress, motherOfficeAddress,
            fatherOfficePhone, motherOfficePhone, fatherOccupation, motherOccupation, address;
    private RadioGroup mRadioSibling;
    private LinearLayout mHouseLayout, mTransportLayout, mCompanyLayout, mClubLayout, mPrivateLayout, mSchoolbusLayout;
    private Button mButtonSave;
    /**
     * Each list backs one picker dialog, and its Instalment objects carry the selected flag for
     * that dialog. Gender, mode, private mode and blood group are filled once in initializeViews.
     * The others start empty and are filled by their API call, and an empty list is what makes the
     * next tap call the API again.
     */
    private List<Instalment> mReligionList, mHouseList, mMotherTongueList, mGenderList, mBloodGroupList, mModeList, mPrivateModeList, mNationalityList,
            mClubList, mVpaList, mEcaList, mMorningRoutes, mEveningRoutes;
    /**
     * The id fields start as "" so they can be posted and compared before any choice is made;
     * onCreate may replace several of them with extras. The three photo paths stay "" until a crop
     * succeeds, and updateProfile attaches only photos whose path is no longer "".
     * currentPhotoPath is set by createImageFile and read back when the camera returns.
     */
    private String fatherPath = "", motherPath = "", studentPath = "", houseId = "", religionId = "", motherTongueId = "", nationalityId = "",
            emergencyContact = "", aadharNo = "", club = "", clubId = "", vpa = "", vpaId = "", eca = "", ecaId = "", age = "", allergy = "",
            past = "", relationship = "", siblingSchool = "", sibling = "", fatherIncome = "", motherIncome = "", currentPhotoPath = "", mTransportId = "",
            mMorningRouteId = "", mEveningRouteId = "";
    /**
     * Label views that getFields hides or shows together with their matching input, driven by the
     * same server flag.
     */
    private TextView mFatherAltPhone, mFatherEmail, mFatherOccupation, mFatherCompAddress, mFatherOfficeNo, mFatherAnnualIncome, mMotherEmail,
            mMotherAltPhone, mMotherOccupation, mMotherCompAddress, mMotherOfficeNo, mMotherAnnualIncome, mAddress, mEmergencyNo, mAadharNo,
            mGender, mBloodGroup, mTransportMode, mPrivateMode, mMotherTongue, mNationality, mReligion;
    /**
     * Photo URLs from the extras. An empty string means no stored photo, and Glide is then not
     * called for that view.
     */
    private String fatherImage, motherImage, studentImage;

    /**
     * The order of steps matters. initializeViews must run before any view is touched, and the
     * prefill uses those views. getFields is started after the prefill, so its asynchronous reply
     * can still hide fields that were just filled. Listeners are attached last, after the request
     * is sent but usually before it answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setupToolBar("Edit Profile");

        initializeViews();

        // The whole prefill depends on the father_image extra being present. Without it every
        // field stays empty and the id fields keep "", so a save posts empty ids unless the user
        // picks values.
        if(getIntent().getStringExtra("father_image") != null) {
            fatherName = getIntent().getStringExtra("father_name");
            motherName = getIntent().getStringExtra("mother_name");
            fatherImage = getIntent().getStringExtra("father_image");
            motherImage = getIntent().getStringExtra("mother_image");
            studentImage = getIntent().getStringExtra("student_image");
            motherEmail = getIntent().getStringExtra("mother_email");
            fatherEmail = getIntent().getStringExtra("father_email");
            fatherAltPhone = getIntent().getStringExtra("father_altphone");
            motherAltPhone = getIntent().getStringExtra("mother_altphone");
            address = getIntent().getStringExtra("address");
            emergencyContact = getIntent().getStringExtra("emergency_contact");
            aadharNo = getIntent().getStringExtra("aadhar_no");
            allergy = getIntent().getStringExtra("allergy");
            past = getIntent().getStringExtra("past");
            sibling = getIntent().getStringExtra("sibling");
            siblingSchool = getIntent().getStringExtra("sibling_school");
            fatherOccupation = getIntent().getStringExtra("father_occupation");
            motherOccupation = getIntent().getStringExtra("mother_occupation");
            fatherOfficeAddress = getIntent().getStringExtra("father_office_address");
            motherOfficeAddress = getIntent().getStringExtra("mother_office_address");
            fatherOfficePhone = getIntent().getStringExtra("father_office_phone");
            motherOfficePhone = getIntent().getStringExtra("mother_office_phone");
            relationship = getIntent().getStringExtra("relationship");
            fatherIncome = getIntent().getStringExtra("father_income");
            motherIncome = getIntent().getStringExtra("mother_income");


            mEditTextFatherName.setText(fatherName);
            mEditTextMotherName.setText(motherName);
            mEditTextFatherEmail.setText(fatherEmail);
            mEditTextMotherEmail.setText(motherEmail);

            // A value of "--" counts as no value: the text is set and then cleared, so the user
            // sees an empty field instead of the dashes. The same pattern follows for nationality,
            // mode, religion, house, mother tongue, driver name and phone, gender and blood group.
            mEditTextAddress.setText(address);
            if(address.equals("--")) {
                mEditTextAddress.setText("");
            }
            mEditTextFatherAltPhone.setText(fatherAltPhone);
            mEditTextMotherAltPhone.setText(motherAltPhone);
            mEditTextNationality.setText(getIntent().getStringExtra("nationality"));
            if(getIntent().getStringExtra("nationality").equals("--")) {
                mEditTextNationality.setText("");
            }
            // nationalityId pre-selects the matching row when the nationality dialog opens. It is
            // posted unchanged unless the user picks again.
            nationalityId = getIntent().getStringExtra("nationality_id");
            mEditTextMode.setText(getIntent().getStringExtra("mode"));
            // The mode text chooses the transport sub-form. "Private" shows the private layout
            // with its transport text and transport_id. "School Bus" shows the route layout with
            // both routes and their ids. "--" clears the text and leaves both layouts as inflated.
            // Any other text is shown as it is, and neither branch runs.
            if(getIntent().getStringExtra("mode").equals("--")) {
                mEditTextMode.setText("");
            } else if(getIntent().getStringExtra("mode").equals("Private")) {
                mPrivateLayout.setVisibility(View.VISIBLE);
                mSchoolbusLayout.setVisibility(View.GONE);
                mEditTextTransport.setText(getIntent().getStringExtra("private_mode"));
                mTransportId = getIntent().getStringExtra("transport_id");
            } else if(getIntent().getStringExtra("mode").equals("School Bus")) {
                mSchoolbusLayout.setVisibility(View.VISIBLE);
                mPrivateLayout.setVisibility(View.GONE);
                mEditTextMorningRoute.setText(getIntent().getStringExtra("morning_route"));
                mEditTextEveningRoute.setText(getIntent().getStringExtra("evening_route"));
                mMorningRouteId = getIntent().getStringExtra("morning_route_id");
                mEveningRouteId = getIntent().getStringExtra("evening_route_id");
            }
            mEditTextReligion.setText(getIntent().getStringExtra("religion"));
            if(getIntent().getStringExtra("religion").equals("--")) {
                mEditTextReligion.setText("");
            }
            religionId = getIntent().getStringExtra("religion_id");
            // When coming_from is "mont", the house block is hidden and houseId keeps "", so
            // updateProfile posts an empty house.
            if(getIntent().getStringExtra("coming_from").equals("mont")) {
                mHouseLayout.setVisibility(View.GONE);
            } else {
                mEditTextHouse.setText(getIntent().getStringExtra("house"));
                if (getIntent().getStringExtra("house").equals("--")) {
                    mEditTextHouse.setText("");
                }
                houseId = getIntent().getStringExtra("house_id");
            }
            mEditTextMotherTongue.setText(getIntent().getStringExtra("mother_tongue"));
            if(getIntent().getStringExtra("mother_tongue").equals("--")) {
                mEditTextMotherTongue.setText("");
            }
            motherTongueId = getIntent().getStringExtra("mother_tongue_id");
            mEditTextDriverName.setText(getIntent().getStringExtra("driver_name"));
            if(getIntent().getStringExtra("driver_name").equals("--")) {
                mEditTextDriverName.setText("");
            }
            mEditTextCompany.setText(getIntent().getStringExtra("company_name"));
            mEditTextDriverPhone.setText(getIntent().getStringExtra("driver_phone"));
            if(getIntent().getStringExtra("driver_phone").equals("--")) {
                mEditTextDriverPhone.setText("");
            }
            // A Private mode hides the company field, relabels the driver prompt to the person who
            // picks up or drops the child, and shows the relationship field; any other mode hides
            // the relationship field. The relationship text is still filled just below and posted
            // in both cases.
            if(getIntent().getStringExtra("mode").equals("Private")) {
                mCompanyLayout.setVisibility(View.GONE);
                mTextViewDriverLabel.setText("Name of the person who comes to pick up / drop the child");
                mTextViewRelationshipLabel.setVisibility(View.VISIBLE);
                mEditTextRelationship.setVisibility(View.VISIBLE);
            } else {
                mTextViewRelationshipLabel.setVisibility(View.GONE);
                mEditTextRelationship.setVisibility(View.GONE);
            }
            mEditTextGender.setText(getIntent().getStringExtra("gender"));
            if(getIntent().getStringExtra("gender").equals("--")) {
                mEditTextGender.setText("");
            }
            mEditTextBloodGroup.setText(getIntent().getStringExtra("blood_group"));
            if(getIntent().getStringExtra("blood_group").equals("--")) {
                mEditTextBloodGroup.setText("");
            }
            mEditTextRelationship.setText(relationship);

            // An empty URL leaves the photo view as it is. equals is called directly on these
            // extras, so they must be present whenever father_image is.
            if (!fatherImage.equals("")) {
                Glide.with(this).load(fatherImage).into(mFatherImage);
            }
            if (!motherImage.equals("")) {
                Glide.with(this).load(motherImage).into(mMotherImage);
            }
            if (!studentImage.equals("")) {
                Glide.with(this).load(studentImage).into(mStudentImage);
            }
            // The sibling question appears only when a sibling school name is given, and its text
            // embeds that name. The radio is checked only for exactly "yes" or "no", which is the
            // form the save step writes back when it lowercases the checked radio's label.
            if (siblingSchool != null && !siblingSchool.equals("")) {
                mTextViewSibling.setText("Siblings studying in " + siblingSchool + "?");
                if (!sibling.equals("")) {
                    if (sibling.equals("yes")) {
                        mRadioSibling.check(R.id.activity_edit_profile_radio_yes);
                    } else if (sibling.equals("no")) {
                        mRadioSibling.check(R.id.activity_edit_profile_radio_no);
                    }
                }
            }
            // Incomes are set only when non-empty; otherwise the field is left as inflated.
            if (!fatherIncome.equals("")) {
                mEditTextFatherIncome.setText(fatherIncome);
            }
            if (!motherIncome.equals("")) {
                mEditTextMotherIncome.setText(motherIncome);
            }

            mEditTextFatherOccupation.setText(fatherOccupation);
            mEditTextMotherOccupation.setText(motherOccupation);

            mEditTextFatherOfficeAddress.setText(fatherOfficeAddress);
            mEditTextMotherOfficeAddress.setText(motherOfficeAddress);
            mEditTextFatherOfficePhone.setText(fatherOfficePhone);
            mEditTextMotherOfficePhone.setText(motherOfficePhone);

            mEditTextEmergencyContact.setText(emergencyContact);
            mEditTextAadhar.setText(aadharNo);
            mEditTextAllergy.setText(allergy);
            mEditTextPast.setText(past);
        }

        // getFields runs whether or not the prefill ran. Its reply arrives later and calls
        // setClubFields, the only place where club, VPA and ECA text and ids are read from the
        // extras.
        getFields();

        // Each view registered here routes to onClick, which dispatches on view id. A picker left
        // out of this list would never open its dialog.
        mFatherImage.setOnClickListener(this);
        mMotherImage.setOnClickListener(this);
        mStudentImage.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mEditTextReligion.setOnClickListener(this);
        mEditTextHouse.setOnClickListener(this);
        mEditTextMotherTongue.setOnClickListener(this);
        mEditTextMode.setOnClickListener(this);
        mEditTextBloodGroup.setOnClickListener(this);
        mEditTextGender.setOnClickListener(this);
        mEditTextNationality.setOnClickListener(this);
        mEditTextClub.setOnClickListener(this);
        mEditTextVpa.setOnClickListener(this);
        mEditTextEca.setOnClickListener(this);
        mEditTextTransport.setOnClickListener(this);
        mEditTextMorningRoute.setOnClickListener(this);
        mEditTextEveningRoute.setOnClickListener(this);
    }

    /**
     * The toolbar's home arrow behaves like the back button. The superclass still handles every
     * item, and its result is returned in all cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the views and builds the fixed picker lists. It runs once from onCreate before any
     * view is used, and the empty lists it creates here are the ones the API calls later fill and
     * clear.
     */
    private void initializeViews() {
        mScrollView = findViewById(R.id.activity_edit_profile_scrollview);
        mStudentImage = findViewById(R.id.activity_edit_profile_student_image);
        mFatherImage = findViewById(R.id.activity_edit_profile_father_image);
        mMotherImage = findViewById(R.id.activity_edit_profile_mother_image);

        mEditTextFatherName = findViewById(R.id.activity_edit_profile_father_name);
        mEditTextMotherName = findViewById(R.id.activity_edit_profile_mother_name);
        mEditTextFatherEmail = findViewById(R.id.activity_edit_profile_father_email);
        mEditTextMotherEmail = findViewById(R.id.activity_edit_profile_mother_email);
        mEditTextFatherAltPhone = findViewById(R.id.activity_edit_profile_father_phone);
        mEditTextMotherAltPhone = findViewById(R.id.activity_edit_profile_mother_phone);
        mEditTextFatherOccupation = findViewById(R.id.activity_edit_profile_father_occupation);
        mEditTextMotherOccupation = findViewById(R.id.activity_edit_profile_mother_occupation);
        mEditTextFatherOfficeAddress = findViewById(R.id.activity_edit_profile_father_office_address);
        mEditTextMotherOfficeAddress = findViewById(R.id.activity_edit_profile_mother_office_address);
        mEditTextFatherOfficePhone = findViewById(R.id.activity_edit_profile_father_office_phone);
        mEditTextMotherOfficePhone = findViewById(R.id.activity_edit_profile_mother_office_phone);
        mEditTextFatherIncome = findViewById(R.id.activity_edit_profile_father_income);
        mEditTextMotherIncome = findViewById(R.id.activity_edit_profile_mother_income);
        mEditTextAddress = findViewById(R.id.activity_edit_profile_address);
        mEditTextReligion = findViewById(R.id.activity_edit_profile_religion);
        mEditTextMotherTongue = findViewById(R.id.activity_edit_profile_mother_tongue);
        mEditTextHouse = findViewById(R.id.activity_edit_profile_house);
        mEditTextMode = findViewById(R.id.activity_edit_profile_mode);
        mEditTextBloodGroup = findViewById(R.id.activity_edit_profile_blood_group);
        mEditTextDriverName = findViewById(R.id.activity_edit_profile_driver_name);
        mEditTextDriverPhone = findViewById(R.id.activity_edit_profile_driver_phone);
        mEditTextCompany = findViewById(R.id.activity_edit_profile_company);
        mEditTextGender = findViewById(R.id.activity_edit_profile_gender);
        mEditTextNationality = findViewById(R.id.activity_edit_profile_nationality);
        mEditTextRelationship = findViewById(R.id.activity_edit_profile_relationship);
        mEditTextEmergencyContact = findViewById(R.id.activity_edit_profile_emergency_contact);
        mEditTextClub = findViewById(R.id.activity_edit_profile_club);
        mEditTextVpa = findViewById(R.id.activity_edit_profile_vpa_opted);
        mEditTextEca = findViewById(R.id.activity_edit_profile_eca_opted);
        mEditTextAllergy = findViewById(R.id.activity_edit_profile_allergy);
        mEditTextPast = findViewById(R.id.activity_edit_profile_past);
        mEditTextAadhar = findViewById(R.id.activity_edit_profile_aadhar);
        // mEditTextTransport is the private transport picker. R.id.private_mode is also looked up
        // as mPrivateMode below, so both fields refer to the same view, and onClick's
        // R.id.private_mode case handles its taps.
        mEditTextTransport = findViewById(R.id.private_mode);
        mEditTextMorningRoute = findViewById(R.id.morning_route);
        mEditTextEveningRoute = findViewById(R.id.evening_route);

        mTextViewDriverLabel = findViewById(R.id.activity_edit_profile_driver_label);
        mTextViewRelationshipLabel = findViewById(R.id.activity_edit_profile_relationship_label);
        mTextViewSibling = findViewById(R.id.activity_edit_profile_sibling_school);
        mTextViewClub = findViewById(R.id.activity_edit_profile_textview_club);
        mTextViewVPA = findViewById(R.id.activity_edit_profile_textview_vpa);
        mTextViewECA = findViewById(R.id.activity_edit_profile_textview_eca);

        mFatherAltPhone = findViewById(R.id.father_alt_phone);
        mFatherEmail = findViewById(R.id.father_email);
        mFatherOccupation = findViewById(R.id.father_occupation);
        mFatherCompAddress = findViewById(R.id.father_office_address);
        mFatherOfficeNo = findViewById(R.id.father_office_phone);
        mFatherAnnualIncome = findViewById(R.id.father_annual_income);
        mMotherEmail = findViewById(R.id.mother_email);
        mMotherAltPhone = findViewById(R.id.mother_alt_phone);
        mMotherOccupation = findViewById(R.id.mother_occupation);
        mMotherCompAddress = findViewById(R.id.mother_office_address);
        mMotherOfficeNo = findViewById(R.id.mother_office_phone);
        mMotherAnnualIncome = findViewById(R.id.mother_annual_income);
        mAddress = findViewById(R.id.residential_address);
        mEmergencyNo = findViewById(R.id.emergency_contact);
        mAadharNo = findViewById(R.id.aadhar_no);
        mGender = findViewById(R.id.gender_label);
        mBloodGroup = findViewById(R.id.blood_group_label);
        mTransportMode = findViewById(R.id.mode_of_transport);
        mPrivateMode = findViewById(R.id.private_mode);
        mMotherTongue = findViewById(R.id.mother_tongue);
        mNationality = findViewById(R.id.nationality);
        mReligion = findViewById(R.id.religion);
        mMorningRouteLabel = findViewById(R.id.morning_route_label);
        mEveningRouteLabel = findViewById(R.id.evening_route_label);

        mTextViewHouseLabel = findViewById(R.id.house_label);
        mRadioSibling = findViewById(R.id.activity_edit_profile_radio_sibling);
        mHouseLayout = findViewById(R.id.activity_edit_profile_house_layout);
        mTransportLayout = findViewById(R.id.activity_edit_profile_transport_layout);
        mCompanyLayout = findViewById(R.id.activity_edit_profile_company_layout);
        mClubLayout = findViewById(R.id.activity_edit_profile_club_layout);
        mPrivateLayout = findViewById(R.id.transport_layout_private);
        mSchoolbusLayout = findViewById(R.id.transport_layout_school_bus);
        mButtonSave = findViewById(R.id.activity_edit_profile_button_save);

        // Each list starts empty. The API-backed ones stay empty until their first successful
        // load.
        mReligionList = new ArrayList<>();
        mHouseList = new ArrayList<>();
        mMotherTongueList = new ArrayList<>();
        mGenderList = new ArrayList<>();
        mBloodGroupList = new ArrayList<>();
        mModeList = new ArrayList<>();
        mPrivateModeList = new ArrayList<>();
        mNationalityList = new ArrayList<>();
        mClubList = new ArrayList<>();
        mVpaList = new ArrayList<>();
        mEcaList = new ArrayList<>();
        mMorningRoutes = new ArrayList<>();
        mEveningRoutes = new ArrayList<>();

        // Gender entries carry names only, with no ids. The chosen name itself, such as "Girl", is
        // posted as gender.
        Instalment gen0 = new Instalment();
        gen0.setName("Boy");
        mGenderList.add(gen0);
        Instalment gen1 = new Instalment();
        gen1.setName("Girl");
        mGenderList.add(gen1);

        // Mode entries carry only names. updateProfile turns the selected text into a code by
        // string comparison, "School Bus" to "1" and "Private" to "2", so renaming an entry here
        // changes what is posted.
        Instalment school = new Instalment();
        school.setName("School Bus");
        mModeList.add(school);
        Instalment p = new Instalment();
        p.setName("Private");
        mModeList.add(p);

        // These ids are what gets posted as transport_id when a private transport is chosen. For
        // example, picking "Bicycle" stores "2" in mTransportId.
        Instalment transport0 = new Instalment();
        transport0.setId("1");
        transport0.setName("Parent Pickup");
        mPrivateModeList.add(transport0);
        Instalment transport1 = new Instalment();
        transport1.setId("2");
        transport1.setName("Bicycle");
        mPrivateModeList.add(transport1);
        Instalment transport2 = new Instalment();
        transport2.setId("3");
        transport2.setName("Public Transport");
        mPrivateModeList.add(transport2);

        // Blood groups are posted as their visible text, so "AB +" is sent exactly as written
        // here, including its space.
        Instalment bg0 = new Instalment();
        bg0.setName("A +");
        mBloodGroupList.add(bg0);
        Instalment bg1 = new Instalment();
        bg1.setName("A -");
        mBloodGroupList.add(bg1);
        Instalment bg2 = new Instalment();
        bg2.setName("B +");
        mBloodGroupList.add(bg2);
        Instalment bg3 = new Instalment();
        bg3.setName("B -");
        mBloodGroupList.add(bg3);
        Instalment bg4 = new Instalment();
        bg4.setName("AB +");
        mBloodGroupList.add(bg4);
        Instalment bg5 = new Instalment();
        bg5.setName("AB -");
        mBloodGroupList.add(bg5);
        Instalment bg6 = new Instalment();
        bg6.setName("O +");
        mBloodGroupList.add(bg6);
        Instalment bg7 = new Instalment();
        bg7.setName("O -");
        mBloodGroupList.add(bg7);
    }

    /**
     * Asks the server which profile fields this school uses, sending school_id from preferences.
     * The reply only changes visibility and fills no values.
     */
    private void getFields() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlGetFields(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("profile_fields", response);

                try {
                    // The reply must hold a profileFields object in which "yes" means shown. Any
                    // other value hides the field with GONE, which also removes its space from the
                    // layout. getString throws JSONException for a missing key, and that skips
                    // every later line in the block, including setClubFields.
                    JSONObject object = new JSONObject(response).getJSONObject("profileFields");

                    // Each flag drives a label and its input together. For example, {"address":
                    // "no"} hides both mAddress and mEditTextAddress, while "yes" shows both.
                    mFatherAltPhone.setVisibility(object.getString("fatheraltphoneno").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherAltPhone.setVisibility(object.getString("fatheraltphoneno").equals("yes") ? View.VISIBLE : View.GONE);
                    mFatherEmail.setVisibility(object.getString("father_email_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherEmail.setVisibility(object.getString("father_email_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mFatherOccupation.setVisibility(object.getString("father_occupation").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherOccupation.setVisibility(object.getString("father_occupation").equals("yes") ? View.VISIBLE : View.GONE);
                    mFatherCompAddress.setVisibility(object.getString("fcompany_address").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherOfficeAddress.setVisibility(object.getString("fcompany_address").equals("yes") ? View.VISIBLE : View.GONE);
                    mFatherOfficeNo.setVisibility(object.getString("foffice_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherOfficePhone.setVisibility(object.getString("foffice_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherEmail.setVisibility(object.getString("mother_email_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherEmail.setVisibility(object.getString("mother_email_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherAltPhone.setVisibility(object.getString("motheraltphoneno").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherAltPhone.setVisibility(object.getString("motheraltphoneno").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherOccupation.setVisibility(object.getString("mother_occupation").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherOccupation.setVisibility(object.getString("mother_occupation").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherCompAddress.setVisibility(object.getString("mcompany_address").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherOfficeAddress.setVisibility(object.getString("mcompany_address").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherOfficeNo.setVisibility(object.getString("moffice_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherOfficePhone.setVisibility(object.getString("moffice_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mAddress.setVisibility(object.getString("address").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextAddress.setVisibility(object.getString("address").equals("yes") ? View.VISIBLE : View.GONE);
                    mEmergencyNo.setVisibility(object.getString("emergency_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextEmergencyContact.setVisibility(object.getString("emergency_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mAadharNo.setVisibility(object.getString("aadhar_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextAadhar.setVisibility(object.getString("aadhar_no").equals("yes") ? View.VISIBLE : View.GONE);
                    mGender.setVisibility(object.getString("gender").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextGender.setVisibility(object.getString("gender").equals("yes") ? View.VISIBLE : View.GONE);
                    mBloodGroup.setVisibility(object.getString("blood_group").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextBloodGroup.setVisibility(object.getString("blood_group").equals("yes") ? View.VISIBLE : View.GONE);
                    mTextViewECA.setVisibility(object.getString("eca_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextEca.setVisibility(object.getString("eca_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mTransportMode.setVisibility(object.getString("transport_mode").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextTransport.setVisibility(object.getString("transport_mode").equals("yes") ? View.VISIBLE : View.GONE);
                    mPrivateMode.setVisibility(object.getString("transport_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMode.setVisibility(object.getString("transport_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherTongue.setVisibility(object.getString("mother_tongue").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherTongue.setVisibility(object.getString("mother_tongue").equals("yes") ? View.VISIBLE : View.GONE);
                    mNationality.setVisibility(object.getString("nationality").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextNationality.setVisibility(object.getString("nationality").equals("yes") ? View.VISIBLE : View.GONE);
                    mReligion.setVisibility(object.getString("religion").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextReligion.setVisibility(object.getString("religion").equals("yes") ? View.VISIBLE : View.GONE);
                    mTextViewClub.setVisibility(object.getString("club_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextClub.setVisibility(object.getString("club_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mTextViewVPA.setVisibility(object.getString("vpa_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextVpa.setVisibility(object.getString("vpa_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mMorningRouteLabel.setVisibility(object.getString("morning_route_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMorningRoute.setVisibility(object.getString("morning_route_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEveningRouteLabel.setVisibility(object.getString("evening_route_id").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextEveningRoute.setVisibility(object.getString("evening_route_id").equals("yes") ? View.VISIBLE : View.GONE);

                    mFatherAnnualIncome.setVisibility(object.getString("fannual_income").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextFatherIncome.setVisibility(object.getString("fannual_income").equals("yes") ? View.VISIBLE : View.GONE);
                    mMotherAnnualIncome.setVisibility(object.getString("mannual_income").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextMotherIncome.setVisibility(object.getString("mannual_income").equals("yes") ? View.VISIBLE : View.GONE);
                    // The house flag is read under the key "House" with a capital H. getString
                    // matches keys exactly, so the server's key must use the same case.
                    mTextViewHouseLabel.setVisibility(object.getString("House").equals("yes") ? View.VISIBLE : View.GONE);
                    mEditTextHouse.setVisibility(object.getString("House").equals("yes") ? View.VISIBLE : View.GONE);

                    // setClubFields runs after the flags, so its class-range rules win. A club
                    // field the server marked "yes" is still hidden for a class outside 6 to 10.
                    setClubFields();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a failed request the loader stops and the error goes to mHandle. Every field then
            // keeps the visibility it had from the layout and the prefill.
            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Applies class ranges read from the st_class preference, which must be numeric text, because
     * Integer.parseInt throws otherwise. A missing preference reads as "0". Club and VPA apply
     * from class 6 to 10 and ECA from 1 to 10, with both ends inclusive.
     */
    private void setClubFields() {
        // For st_class "8", the club and VPA names and ids are taken from the extras and shown.
        // For "4", the four club and VPA views are hidden, and clubId and vpaId stay "" unless
        // chosen later.
        if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
            club = getIntent().getStringExtra("club");
            clubId = getIntent().getStringExtra("club_id");
            vpa = getIntent().getStringExtra("vpa");
            vpaId = getIntent().getStringExtra("vpa_id");
            mEditTextClub.setText(club);
            mEditTextVpa.setText(vpa);
        } else {
            mTextViewClub.setVisibility(View.GONE);
            mTextViewVPA.setVisibility(View.GONE);
            mEditTextClub.setVisibility(View.GONE);
            mEditTextVpa.setVisibility(View.GONE);
        }

        // For st_class "12" or "0", the ECA label and field are hidden and ecaId keeps "". The ECA
        // text is filled only here, after the field flags have arrived.
        if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 1 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
            eca = getIntent().getStringExtra("eca");
            ecaId = getIntent().getStringExtra("eca_id");
            mEditTextEca.setText(eca);
        } else {
            mTextViewECA.setVisibility(View.GONE);
            mEditTextEca.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the clubs for student_class_id and then opens the club dialog itself. A tap on an
     * empty list therefore leads straight to a dialog once the reply arrives.
     */
    private void callClubListApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlClubList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("club", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Only a "yes" status replaces the list. Otherwise, or when parsing fails, the
                    // old contents stay and the dialog below still opens, possibly empty. An empty
                    // list makes the next tap call this API again.
                    if (object.getString("status").equals("yes")) {
                        JSONArray clubArray = object.getJSONArray("club_list");
                        mClubList.clear();
                        for (int i = 0; i < clubArray.length(); i++) {
                            JSONObject clubObject = clubArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(clubObject.getString("club_name"));
                            instalment.setId(clubObject.getString("id"));

                            mClubList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same dialog layout serves every picker in this screen; only its title and
                // its list change.
                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select Club");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mClubList);
                mInstalmentYearList.setAdapter(mAdapter);

                // Marks the row whose id equals clubId. Flags set during an earlier opening are
                // not cleared here, and a clubId of "" matches no row unless the server sends an
                // empty id.
                for(int i=0;i<mClubList.size();i++) {
                    if(mClubList.get(i).getId().equals(clubId)) {
                        mClubList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextClub.setText(mClubList.get(position).getName());

                        // Clearing every flag before setting one leaves a single selected row.
                        // clubId is what updateProfile posts as club_id; the name only fills the
                        // text field.
                        for(int i=0;i<mClubList.size();i++) {
                            mClubList.get(i).setSelected(false);
                        }

                        mClubList.get(position).setSelected(true);

                        clubId = mClubList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Same flow as callClubListApi for VPA entries, read from vpa_list with each name under the
     * key "vpa".
     */
    private void callVpaListApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlVpaList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("vpa", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // A status other than "yes", or bad JSON, leaves mVpaList unchanged, and the
                    // dialog still opens with whatever the list holds.
                    if (object.getString("status").equals("yes")) {
                        JSONArray vpaArray = object.getJSONArray("vpa_list");
                        mVpaList.clear();
                        for (int i = 0; i < vpaArray.length(); i++) {
                            JSONObject vpaObject = vpaArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(vpaObject.getString("vpa"));
                            instalment.setId(vpaObject.getString("id"));

                            mVpaList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select VPA");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mVpaList);
                mInstalmentYearList.setAdapter(mAdapter);

                // Pre-selects the row for the stored vpaId, so the dialog opens on the current
                // choice.
                for(int i=0;i<mVpaList.size();i++) {
                    if(mVpaList.get(i).getId().equals(vpaId)) {
                        mVpaList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextVpa.setText(mVpaList.get(position).getName());

                        for(int i=0;i<mVpaList.size();i++) {
                            mVpaList.get(i).setSelected(false);
                        }

                        mVpaList.get(position).setSelected(true);

                        // vpaId is posted as vpa_id for every class, while the VPA name is posted
                        // only from class 6 upward.
                        vpaId = mVpaList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Same flow for ECA entries from eca_list, each named by activity_name and requested for
     * student_class_id.
     */
    private void callEcaListApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("class_id", mPrefs.getString("student_class_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlEcaList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("eca", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // The list is replaced only on a "yes" status. Earlier entries survive a
                    // failed reply, and the dialog opens regardless.
                    if (object.getString("status").equals("yes")) {
                        JSONArray ecaArray = object.getJSONArray("eca_list");
                        mEcaList.clear();

                        for (int i = 0; i < ecaArray.length(); i++) {
                            JSONObject ecaObject = ecaArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(ecaObject.getString("activity_name"));
                            instalment.setId(ecaObject.getString("id"));

                            mEcaList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select ECA");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mEcaList);
                mInstalmentYearList.setAdapter(mAdapter);

                // The row for ecaId starts selected. ecaId comes from the extras through
                // setClubFields or from an earlier pick.
                for(int i=0;i<mEcaList.size();i++) {
                    if(mEcaList.get(i).getId().equals(ecaId)) {
                        mEcaList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextEca.setText(mEcaList.get(position).getName());

                        for(int i=0;i<mEcaList.size();i++) {
                            mEcaList.get(i).setSelected(false);
                        }

                        mEcaList.get(position).setSelected(true);

                        // ecaId is posted as eca_id. No ECA name is posted, so the text field only
                        // shows the choice.
                        ecaId = mEcaList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Loads religions with no request parameters, from religionList entries that each hold a name
     * and an id.
     */
    private void callReligionApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlReligionList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("religion", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // The status must be "yes" for the list to be replaced. A failure still opens
                    // the dialog below with the previous contents.
                    if (object.getString("status").equals("yes")) {
                        JSONArray religionArray = object.getJSONArray("religionList");
                        mReligionList.clear();
                        for (int i = 0; i < religionArray.length(); i++) {
                            JSONObject religionObject = religionArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(religionObject.getString("name"));
                            instalment.setId(religionObject.getString("id"));

                            mReligionList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select Religion");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mReligionList);
                mInstalmentYearList.setAdapter(mAdapter);

                // religionId, from the extras or an earlier pick, decides which row starts
                // selected.
                for(int i=0;i<mReligionList.size();i++) {
                    if(mReligionList.get(i).getId().equals(religionId)) {
                        mReligionList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextReligion.setText(mReligionList.get(position).getName());

                        for(int i=0;i<mReligionList.size();i++) {
                            mReligionList.get(i).setSelected(false);
                        }

                        mReligionList.get(position).setSelected(true);

                        // religionId, not the name, is what updateProfile posts as religion.
                        religionId = mReligionList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Loads nationalities with no parameters from nationalityList, then opens the picker once the
     * reply arrives.
     */
    private void callNationalityApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlNationalityList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("nationality", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Anything but a "yes" status keeps the previous list; an empty list sends the
                    // next tap back here.
                    if (object.getString("status").equals("yes")) {
                        JSONArray nationalityArray = object.getJSONArray("nationalityList");
                        mNationalityList.clear();
                        for (int i = 0; i < nationalityArray.length(); i++) {
                            JSONObject nationalityObject = nationalityArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(nationalityObject.getString("name"));
                            instalment.setId(nationalityObject.getString("id"));

                            mNationalityList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select Nationality");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mNationalityList);
                mInstalmentYearList.setAdapter(mAdapter);

                for(int i=0;i<mNationalityList.size();i++) {
                    // Matches by id against nationalityId, taken from the extras or from an
                    // earlier pick.
                    if(mNationalityList.get(i).getId().equals(nationalityId)) {
                        mNationalityList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextNationality.setText(mNationalityList.get(position).getName());

                        for(int i=0;i<mNationalityList.size();i++) {
                            mNationalityList.get(i).setSelected(false);
                        }

                        mNationalityList.get(position).setSelected(true);

                        // The id is posted as nationality; the text field shows only the name.
                        nationalityId = mNationalityList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Loads mother tongues from mothertongueList with no parameters, then opens the picker.
     */
    private void callMotherTongueApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlMotherTougueList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("mother_tongue", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Only a "yes" status clears and refills the list; the dialog below opens
                    // either way.
                    if (object.getString("status").equals("yes")) {
                        JSONArray motherTongueArray = object.getJSONArray("mothertongueList");
                        mMotherTongueList.clear();
                        for (int i = 0; i < motherTongueArray.length(); i++) {
                            JSONObject motherTongueObject = motherTongueArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(motherTongueObject.getString("name"));
                            instalment.setId(motherTongueObject.getString("id"));

                            mMotherTongueList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select Mother Tongue");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mMotherTongueList);
                mInstalmentYearList.setAdapter(mAdapter);

                // Pre-selects by motherTongueId, which onCreate took from the extras.
                for(int i=0;i<mMotherTongueList.size();i++) {
                    if(mMotherTongueList.get(i).getId().equals(motherTongueId)) {
                        mMotherTongueList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextMotherTongue.setText(mMotherTongueList.get(position).getName());

                        for(int i=0;i<mMotherTongueList.size();i++) {
                            mMotherTongueList.get(i).setSelected(false);
                        }

                        mMotherTongueList.get(position).setSelected(true);

                        // motherTongueId is posted as mother_tongue.
                        motherTongueId = mMotherTongueList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Loads the houses for school_id and opens the picker. Unlike the other loaders, it marks the
     * current houseId before building the dialog.
     */
    private void callHouseApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlHouseList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("house", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // A failed or non-"yes" reply leaves mHouseList as it was, and the dialog
                    // still opens.
                    if (object.getString("status").equals("yes")) {
                        JSONArray houseArray = object.getJSONArray("houseList");
                        mHouseList.clear();
                        for (int i = 0; i < houseArray.length(); i++) {
                            JSONObject houseObject = houseArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setName(houseObject.getString("name"));
                            instalment.setId(houseObject.getString("id"));

                            mHouseList.add(instalment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // houseId comes from the extras unless coming_from was "mont". In that case it is
                // "" and no row starts selected.
                for(int i=0; i<mHouseList.size(); i++) {
                    if(mHouseList.get(i).getId().equals(houseId)) {
                        mHouseList.get(i).setSelected(true);
                    }
                }

                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle.setText("Select House");

                ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mHouseList);
                mInstalmentYearList.setAdapter(mAdapter);

                mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextHouse.setText(mHouseList.get(position).getName());

                        for(int i=0;i<mHouseList.size();i++) {
                            mHouseList.get(i).setSelected(false);
                        }

                        mHouseList.get(position).setSelected(true);

                        // houseId is posted as house.
                        houseId = mHouseList.get(position).getId();

                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Posting the scroll to the view's queue defers it until layout has run, so getBottom returns
     * the laid-out position instead of 0. The target is the field's bottom edge in its parent's
     * coordinates.
     */
    private final void focusView(final EditText et) {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, et.getBottom());
            }
        });
    }

    /**
     * Dispatches every registered click by view id. Pickers backed by an API load their list on
     * the first tap and reuse it afterward, while the fixed pickers build their dialog at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_edit_profile_button_save:
                // Every text field is read into its string field first, so the checks below and
                // updateProfile both see the current input.
                fatherName = mEditTextFatherName.getText().toString();
                motherName = mEditTextMotherName.getText().toString();
                fatherEmail = mEditTextFatherEmail.getText().toString();
                motherEmail = mEditTextMotherEmail.getText().toString();
                fatherAltPhone = mEditTextFatherAltPhone.getText().toString();
                motherAltPhone = mEditTextMotherAltPhone.getText().toString();
                fatherOccupation = mEditTextFatherOccupation.getText().toString();
                motherOccupation = mEditTextMotherOccupation.getText().toString();
                fatherOfficeAddress = mEditTextFatherOfficeAddress.getText().toString();
                motherOfficeAddress = mEditTextMotherOfficeAddress.getText().toString();
                fatherOfficePhone = mEditTextFatherOfficePhone.getText().toString();
                motherOfficePhone = mEditTextMotherOfficePhone.getText().toString();
                address = mEditTextAddress.getText().toString();
                aadharNo = mEditTextAadhar.getText().toString();
                emergencyContact = mEditTextEmergencyContact.getText().toString();
                allergy = mEditTextAllergy.getText().toString();
                fatherIncome = mEditTextFatherIncome.getText().toString();
                motherIncome = mEditTextMotherIncome.getText().toString();
                past = mEditTextPast.getText().toString();

                // Club and VPA names are captured, and later posted, from st_class 6 up, as
                // setClubFields shows those fields from 6. club_id and vpa_id are posted for every
                // class.
                if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 ){
                    club = mEditTextClub.getText().toString();
                    vpa = mEditTextVpa.getText().toString();
                    mClubLayout.setVisibility(View.VISIBLE);
                }
                relationship = mEditTextRelationship.getText().toString();

                // View.NO_ID means no radio button is checked, and sibling then keeps the value from
                // the extras. The label is lowercased so it matches the "yes" and "no" read in
                // onCreate.
                if (mRadioSibling.getCheckedRadioButtonId() != View.NO_ID) {
                    sibling = ((RadioButton) findViewById(mRadioSibling.getCheckedRadioButtonId())).getText().toString().toLowerCase();
                }

                // The checks run in this order, and only the first failure is reported; nothing is
                // sent until all of them pass. An empty address stops the save before any phone or
                // email check.
                if (address.isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, "Address cannot be empty...", Toast.LENGTH_LONG).show();
                } else if (!fatherAltPhone.isEmpty() && fatherAltPhone.length() < 10) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone number...", Toast.LENGTH_LONG).show();
                    mEditTextFatherAltPhone.setError("Invalid phone number!");
                } else if (!motherAltPhone.isEmpty() && motherAltPhone.length() < 10) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone number...", Toast.LENGTH_LONG).show();
                    mEditTextMotherAltPhone.setError("Invalid phone number!");
                } else if (!fatherEmail.isEmpty() && !isValidEmail(fatherEmail)) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid Email ID...", Toast.LENGTH_LONG).show();
                    mEditTextFatherEmail.setError("Invalid Email ID!");
                } else if (!motherEmail.isEmpty() && !isValidEmail(motherEmail)) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid Email ID...", Toast.LENGTH_LONG).show();
                    mEditTextMotherEmail.setError("Invalid Email ID!");
                } else if(!mEditTextDriverPhone.getText().toString().trim().equals("") && mEditTextDriverPhone.getText().toString().trim().length() < 10) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone no...", Toast.LENGTH_LONG).show();
                    mEditTextDriverPhone.setError("Invalid Phone Number!");
                } else if(emergencyContact.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Emergency Contact cannot be empty...", Toast.LENGTH_LONG).show();
                } else if (!emergencyContact.equals("") && emergencyContact.length() < 10) {
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 10 digit phone no...", Toast.LENGTH_LONG).show();
                    mEditTextEmergencyContact.setError("Invalid Phone Number!");
                } else if (!aadharNo.equals("") && aadharNo.length() < 12) {
                    mEditTextAadhar.setError("Invalid Aadhar Number!");
                    Toast.makeText(EditProfileActivity.this, "Please enter a valid 12 digit aadhar no...", Toast.LENGTH_LONG).show();
                } else if (fatherOccupation.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please enter father's occupation...", Toast.LENGTH_LONG).show();
                } else if (motherOccupation.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please enter mother's occupation...", Toast.LENGTH_LONG).show();
                } else if (address.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please enter address...", Toast.LENGTH_LONG).show();
                } else if(mEditTextClub.getVisibility() == View.VISIBLE && mEditTextClub.getText().toString().equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please select Club...", Toast.LENGTH_LONG).show();
                } else if(mEditTextVpa.getVisibility() == View.VISIBLE && mEditTextVpa.getText().toString().equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Please select VPA...", Toast.LENGTH_LONG).show();
                } else {
                    // The network check comes after validation, so an offline user still sees
                    // validation errors first.
                    if(mCheck.isNetworkAvailable(this)) {
                        updateProfile();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                }
                break;
            // The chosen view is stored before the dialog opens because the photo comes back later
            // in onActivityResult, which reads mSelectedImage to know which photo it is.
            case R.id.activity_edit_profile_student_image:
                mSelectedImage = mStudentImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_father_image:
                mSelectedImage = mFatherImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_mother_image:
                mSelectedImage = mMotherImage;
                showSelectDialog();
                break;
            case R.id.activity_edit_profile_religion:
                // An empty list means religions were never loaded or the last load gave nothing,
                // and callReligionApi then loads and opens the dialog itself. A non-empty list is
                // reused without a request.
                if(mReligionList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callReligionApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    // Rebuilds the religion dialog from the cached list; it behaves the same as
                    // the one built in callReligionApi.
                    final Dialog dialog = new Dialog(EditProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle.setText("Select Religion");

                    ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mReligionList);
                    mInstalmentYearList.setAdapter(mAdapter);

                    for(int i=0;i<mReligionList.size();i++) {
                        if(mReligionList.get(i).getId().equals(religionId)) {
                            mReligionList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextReligion.setText(mReligionList.get(position).getName());

                            for(int i=0;i<mReligionList.size();i++) {
                                mReligionList.get(i).setSelected(false);
                            }

                            mReligionList.get(position).setSelected(true);

                            religionId = mReligionList.get(position).getId();

                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;
            case R.id.activity_edit_profile_mother_tongue:
                // Same rule for mother tongues: load on first use, and reuse the cached list after
                // that.
                if(mMotherTongueList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callMotherTongueApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    // Cached path. Flags left from an earlier opening stay set until a row is
                    // picked, because this loop only marks the matching id.
                    final Dialog dialog = new Dialog(EditProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle.setText("Select Mother Tongue");

                    ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mMotherTongueList);
                    mInstalmentYearList.setAdapter(mAdapter);

                    for(int i=0; i<mMotherTongueList.size(); i++) {
                        if(mMotherTongueList.get(i).getId().equals(motherTongueId)) {
                            mMotherTongueList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextMotherTongue.setText(mMotherTongueList.get(position).getName());

                            for(int i=0;i<mMotherTongueList.size();i++) {
                                mMotherTongueList.get(i).setSelected(false);
                            }

                            mMotherTongueList.get(position).setSelected(true);

                            motherTongueId = mMotherTongueList.get(position).getId();

                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;

            // Mode has no server list. It uses the two fixed entries and pre-selects by comparing
            // names with the trimmed field text, so a "--" that was cleared to "" selects nothing.
            case R.id.activity_edit_profile_mode:
                final Dialog dialog1 = new Dialog(EditProfileActivity.this);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle1 = dialog1.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle1.setText("Select Mode of Transport");

                ListView mInstalmentYearList1 = dialog1.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter1 = new InstalmentAdapter(EditProfileActivity.this, mModeList);
                mInstalmentYearList1.setAdapter(mAdapter1);

                for(int i=0; i<mModeList.size();i++) {
                    if(mModeList.get(i).getName().equals(mEditTextMode.getText().toString().trim())) {
                        mModeList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen mode exists only as the field's text. updateProfile reads
                        // that text again to build transport_mode.
                        mEditTextMode.setText(mModeList.get(position).getName());

                        for(int i=0;i<mModeList.size();i++) {
                            mModeList.get(i).setSelected(false);
                        }

                        mModeList.get(position).setSelected(true);

                        mAdapter1.notifyDataSetChanged();
                        dialog1.dismiss();

                        // Choosing "Private" shows the private sub-form and hides the routes, and
                        // "School Bus" does the reverse. Values already entered in the hidden
                        // sub-form are kept.
                        if(mModeList.get(position).getName().equals("Private")) {
                            mPrivateLayout.setVisibility(View.VISIBLE);
                            mSchoolbusLayout.setVisibility(View.GONE);

                        } else {
                            mSchoolbusLayout.setVisibility(View.VISIBLE);
                            mPrivateLayout.setVisibility(View.GONE);
                        }
                    }
                });

                dialog1.show();
                break;
            case R.id.activity_edit_profile_house:
                // Houses load on first use, sending school_id, like the other server pickers. A
                // reused list keeps flags from earlier openings until one row is picked.
                if(mHouseList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callHouseApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(EditProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle.setText("Select House");

                    ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mHouseList);
                    mInstalmentYearList.setAdapter(mAdapter);

                    for(int i=0; i<mHouseList.size(); i++) {
                        if(mHouseList.get(i).getId().equals(houseId)) {
                            mHouseList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextHouse.setText(mHouseList.get(position).getName());

                            for(int i=0;i<mHouseList.size();i++) {
                                mHouseList.get(i).setSelected(false);
                            }

                            mHouseList.get(position).setSelected(true);

                            houseId = mHouseList.get(position).getId();

                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;

            // Blood groups are fixed, so there is no request. The current text is matched against
            // the names to pre-select; for example, "O +" selects the seventh entry. Only the text
            // is kept, since these entries have no id.
            case R.id.activity_edit_profile_blood_group:
                final Dialog dialog2 = new Dialog(EditProfileActivity.this);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle2 = dialog2.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle2.setText("Select Blood Group");

                ListView mInstalmentYearList2 = dialog2.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter2 = new InstalmentAdapter(EditProfileActivity.this, mBloodGroupList);
                mInstalmentYearList2.setAdapter(mAdapter2);

                for(int i=0; i<mBloodGroupList.size();i++) {
                    if(mBloodGroupList.get(i).getName().equals(mEditTextBloodGroup.getText().toString().trim())) {
                        mBloodGroupList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextBloodGroup.setText(mBloodGroupList.get(position).getName());

                        for(int i=0;i<mBloodGroupList.size();i++) {
                            mBloodGroupList.get(i).setSelected(false);
                        }

                        mBloodGroupList.get(position).setSelected(true);

                        mAdapter2.notifyDataSetChanged();
                        dialog2.dismiss();
                    }
                });

                dialog2.show();
                break;
            // Gender uses the two fixed names. Both the pre-selection and the value saved rely on
            // the field text.
            case R.id.activity_edit_profile_gender:
                final Dialog dialog3 = new Dialog(EditProfileActivity.this);
                dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog3.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle3 = dialog3.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle3.setText("Select Gender");

                ListView mInstalmentYearList3 = dialog3.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter3 = new InstalmentAdapter(EditProfileActivity.this, mGenderList);
                mInstalmentYearList3.setAdapter(mAdapter3);

                for(int i=0; i<mGenderList.size();i++) {
                    if(mGenderList.get(i).getName().equals(mEditTextGender.getText().toString().trim())) {
                        mGenderList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextGender.setText(mGenderList.get(position).getName());

                        for(int i=0;i<mGenderList.size();i++) {
                            mGenderList.get(i).setSelected(false);
                        }

                        mGenderList.get(position).setSelected(true);

                        mAdapter3.notifyDataSetChanged();
                        dialog3.dismiss();
                    }
                });

                dialog3.show();
                break;
            case R.id.activity_edit_profile_nationality:
                // Nationalities load on first use and are reused afterward; the network is checked
                // only when a load is needed.
                if(mNationalityList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callNationalityApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(EditProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle = dialog.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle.setText("Select Nationality");

                    ListView mInstalmentYearList = dialog.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter = new InstalmentAdapter(EditProfileActivity.this, mNationalityList);
                    mInstalmentYearList.setAdapter(mAdapter);

                    for(int i=0; i<mNationalityList.size(); i++) {
                        if(mNationalityList.get(i).getId().equals(nationalityId)) {
                            mNationalityList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextNationality.setText(mNationalityList.get(position).getName());

                            for(int i=0;i<mNationalityList.size();i++) {
                                mNationalityList.get(i).setSelected(false);
                            }

                            mNationalityList.get(position).setSelected(true);

                            nationalityId = mNationalityList.get(position).getId();

                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;
            case R.id.activity_edit_profile_club:
                // Clubs load on first use for the student's class; after that, the dialog is built
                // from the cached list and pre-selects by clubId.
                if(mClubList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callClubListApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    final Dialog dialog12 = new Dialog(EditProfileActivity.this);
                    dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog12.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle12 = dialog12.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle12.setText("Select Club");

                    ListView mInstalmentYearList12 = dialog12.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter12 = new InstalmentAdapter(EditProfileActivity.this, mClubList);
                    mInstalmentYearList12.setAdapter(mAdapter12);

                    for(int i=0;i<mClubList.size();i++) {
                        if(mClubList.get(i).getId().equals(clubId)) {
                            mClubList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList12.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextClub.setText(mClubList.get(position).getName());

                            for(int i=0;i<mClubList.size();i++) {
                                mClubList.get(i).setSelected(false);
                            }

                            mClubList.get(position).setSelected(true);

                            clubId = mClubList.get(position).getId();

                            mAdapter12.notifyDataSetChanged();
                            dialog12.dismiss();
                        }
                    });

                    dialog12.show();
                }
                break;
            case R.id.activity_edit_profile_vpa_opted:
                // The VPA list loads once and is then reused, with the row for vpaId pre-selected.
                if(mVpaList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callVpaListApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    final Dialog dialog12 = new Dialog(EditProfileActivity.this);
                    dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog12.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle12 = dialog12.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle12.setText("Select VPA");

                    ListView mInstalmentYearList12 = dialog12.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter12 = new InstalmentAdapter(EditProfileActivity.this, mVpaList);
                    mInstalmentYearList12.setAdapter(mAdapter12);

                    for(int i=0;i<mVpaList.size();i++) {
                        if(mVpaList.get(i).getId().equals(vpaId)) {
                            mVpaList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList12.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextVpa.setText(mVpaList.get(position).getName());

                            for(int i=0;i<mVpaList.size();i++) {
                                mVpaList.get(i).setSelected(false);
                            }

                            mVpaList.get(position).setSelected(true);

                            vpaId = mVpaList.get(position).getId();

                            mAdapter12.notifyDataSetChanged();
                            dialog12.dismiss();
                        }
                    });

                    dialog12.show();
                }
                break;
            case R.id.activity_edit_profile_eca_opted:
                // ECA entries follow the same load-once rule and pre-select by ecaId.
                if(mEcaList.isEmpty()) {
                    if(mCheck.isNetworkAvailable(this)) {
                        callEcaListApi();
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    final Dialog dialog12 = new Dialog(EditProfileActivity.this);
                    dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog12.setContentView(R.layout.dialog_box_instalment);

                    TextView mTextViewDialogTitle12 = dialog12.findViewById(R.id.dialog_box_instalment_title);
                    mTextViewDialogTitle12.setText("Select ECA");

                    ListView mInstalmentYearList12 = dialog12.findViewById(R.id.dialog_box_instalment_listview);
                    final InstalmentAdapter mAdapter12 = new InstalmentAdapter(EditProfileActivity.this, mEcaList);
                    mInstalmentYearList12.setAdapter(mAdapter12);

                    for(int i=0;i<mEcaList.size();i++) {
                        if(mEcaList.get(i).getId().equals(ecaId)) {
                            mEcaList.get(i).setSelected(true);
                        }
                    }

                    mInstalmentYearList12.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditTextEca.setText(mEcaList.get(position).getName());

                            for(int i=0;i<mEcaList.size();i++) {
                                mEcaList.get(i).setSelected(false);
                            }

                            mEcaList.get(position).setSelected(true);

                            ecaId = mEcaList.get(position).getId();

                            mAdapter12.notifyDataSetChanged();
                            dialog12.dismiss();
                        }
                    });

                    dialog12.show();
                }
                break;
            case R.id.morning_route:
                // Morning and evening routes come from one request. Whichever field is tapped
                // first calls getRoutes with its own type, so the matching dialog opens after
                // loading, and the other field then finds a filled list.
                if(mMorningRoutes.isEmpty()) {
                    if (mCheck.isNetworkAvailable(this)) {
                        getRoutes("morning");
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    showMorningRoutes();
                }
                break;
            case R.id.evening_route:
                if(mEveningRoutes.isEmpty()) {
                    if (mCheck.isNetworkAvailable(this)) {
                        getRoutes("evening");
                    } else {
                        mDisplay.displayAlert(this, "Network connection unavailable!\n" +
                                "Please check your network connection...");
                    }
                } else {
                    showEveningRoutes();
                }
                break;
            // This case handles taps on mEditTextTransport, whose view id is private_mode. Its
            // list is fixed, and pre-selection compares names with the field's trimmed text.
            case R.id.private_mode:
                //private modes
                final Dialog dialog20 = new Dialog(EditProfileActivity.this);
                dialog20.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog20.setContentView(R.layout.dialog_box_instalment);

                TextView mTextViewDialogTitle20 = dialog20.findViewById(R.id.dialog_box_instalment_title);
                mTextViewDialogTitle20.setText("Select Transport");

                ListView mInstalmentYearList20 = dialog20.findViewById(R.id.dialog_box_instalment_listview);
                final InstalmentAdapter mAdapter20 = new InstalmentAdapter(EditProfileActivity.this, mPrivateModeList);
                mInstalmentYearList20.setAdapter(mAdapter20);

                for(int i=0; i<mPrivateModeList.size();i++) {
                    if(mPrivateModeList.get(i).getName().equals(mEditTextTransport.getText().toString().trim())) {
                        mPrivateModeList.get(i).setSelected(true);
                    }
                }

                mInstalmentYearList20.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mEditTextTransport.setText(mPrivateModeList.get(position).getName());

                        for(int i=0;i<mPrivateModeList.size();i++) {
                            mPrivateModeList.get(i).setSelected(false);
                        }

                        mPrivateModeList.get(position).setSelected(true);
                        // The chosen private transport id, "1" to "3" from initializeViews, is
                        // sent as transport_id. Before any choice it keeps the stored id that a
                        // Private mode brings in the extras, else "".
                        mTransportId= mPrivateModeList.get(position).getId();

                        mAdapter20.notifyDataSetChanged();
                        dialog20.dismiss();
                    }
                });

                dialog20.show();
        }
    }

    /**
     * Loads the school's routes for school_id and opens the dialog named by type. "morning" opens
     * the morning dialog, and any other value opens the evening one.
     */
    private void getRoutes(final String type) {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlRoutes(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Unlike the other loaders, this reply is checked by message equal to
                    // "success", and any other message shows an alert instead of a dialog. Bad
                    // JSON is only printed, and no dialog opens.
                    if(responseObject.getString("message").equals("success")) {
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        // Both lists are cleared before refilling. Each entry's route_no becomes
                        // the displayed name, and its id becomes the value kept.
                        mMorningRoutes.clear();
                        mEveningRoutes.clear();
                        for(int i=0;i<resultArray.length();i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);

                            Instalment instalment = new Instalment();
                            instalment.setId(resultObject.getString("id"));
                            instalment.setName(resultObject.getString("route_no"));

                            mMorningRoutes.add(instalment);
                        }
                        // After this assignment both fields hold the same list object, so the
                        // evening field's emptiness check sees the morning load. Selected flags
                        // are shared as well, which is why both show methods reset every flag from
                        // their own id before opening.
                        mEveningRoutes = mMorningRoutes;
                        // type only chooses which dialog opens now; the data loaded is the same
                        // for both.
                        if(type.equals("morning")) {
                            showMorningRoutes();
                        } else {
                            showEveningRoutes();
                        }
                    } else {
                        mDisplay.displayAlert(EditProfileActivity.this, "No response from the server...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(EditProfileActivity.this, error);
            }
        });
    }

    /**
     * Opens the morning route picker over mMorningRoutes. The chosen id goes to mMorningRouteId
     * and is posted as morning_route_id.
     */
    private void showMorningRoutes() {
        final Dialog dialog11 = new Dialog(EditProfileActivity.this);
        dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog11.setContentView(R.layout.dialog_box_instalment);

        TextView mTextViewDialogTitle11 = dialog11.findViewById(R.id.dialog_box_instalment_title);
        mTextViewDialogTitle11.setText("Select Morning Route");

        ListView mInstalmentYearList11 = dialog11.findViewById(R.id.dialog_box_instalment_listview);
        final InstalmentAdapter mAdapter11 = new InstalmentAdapter(EditProfileActivity.this, mMorningRoutes);
        mInstalmentYearList11.setAdapter(mAdapter11);

        // Every flag is set explicitly, true only for mMorningRouteId, because the evening dialog
        // may have flagged a different row in the shared list. If mMorningRouteId is "7" and the
        // evening choice was "3", only the row with id "7" shows as selected here.
        for(int i=0;i<mMorningRoutes.size();i++) {
            if(mMorningRoutes.get(i).getId().equals(mMorningRouteId)) {
                mMorningRoutes.get(i).setSelected(true);
            } else {
                mMorningRoutes.get(i).setSelected(false);
            }
        }

        mInstalmentYearList11.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditTextMorningRoute.setText(mMorningRoutes.get(position).getName());

                for(int i=0;i<mMorningRoutes.size();i++) {
                    mMorningRoutes.get(i).setSelected(false);
                }

                mMorningRoutes.get(position).setSelected(true);

                mMorningRouteId = mMorningRoutes.get(position).getId();

                mAdapter11.notifyDataSetChanged();
                dialog11.dismiss();
            }
        });

        dialog11.show();
    }

    /**
     * Mirrors showMorningRoutes over mEveningRoutes, storing the choice in mEveningRouteId for
     * evening_route_id.
     */
    private void showEveningRoutes() {
        final Dialog dialog11 = new Dialog(EditProfileActivity.this);
        dialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog11.setContentView(R.layout.dialog_box_instalment);

        TextView mTextViewDialogTitle11 = dialog11.findViewById(R.id.dialog_box_instalment_title);
        mTextViewDialogTitle11.setText("Select Evening Route");

        ListView mInstalmentYearList11 = dialog11.findViewById(R.id.dialog_box_instalment_listview);
        final InstalmentAdapter mAdapter11 = new InstalmentAdapter(EditProfileActivity.this, mEveningRoutes);
        mInstalmentYearList11.setAdapter(mAdapter11);

        // Resets every flag from mEveningRouteId, for the same shared-list reason as in the
        // morning dialog.
        for(int i=0;i<mEveningRoutes.size();i++) {
            if(mEveningRoutes.get(i).getId().equals(mEveningRouteId)) {
                mEveningRoutes.get(i).setSelected(true);
            } else {
                mEveningRoutes.get(i).setSelected(false);
            }
        }

        mInstalmentYearList11.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditTextEveningRoute.setText(mEveningRoutes.get(position).getName());

                for(int i=0;i<mEveningRoutes.size();i++) {
                    mEveningRoutes.get(i).setSelected(false);
                }

                mEveningRoutes.get(position).setSelected(true);

                mEveningRouteId = mEveningRoutes.get(position).getId();

                mAdapter11.notifyDataSetChanged();
                dialog11.dismiss();
            }
        });

        dialog11.show();
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Creates an empty JPEG file for the camera to write into, in the app's own external pictures
     * folder. The name holds a yyyyMMdd_HHmmss stamp, and createTempFile adds random characters
     * before ".jpg", so two shots in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "NPS_Parent_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // currentPhotoPath must be set here before the camera starts, because onActivityResult and
        // galleryAddPic read it when code 321 returns.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // initializing dialog
    private void showSelectDialog() {
        // Offers camera or gallery. Each choice dismisses the dialog first and proceeds only if
        // its permissions are already granted; otherwise the request is made and
        // onRequestPermissionsResult continues the flow.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_select_image);

        LinearLayout cameraLayout = dialog.findViewById(R.id.dialog_box_select_image_cam_layout);
        LinearLayout galleryLayout = dialog.findViewById(R.id.dialog_box_select_image_gal_layout);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // check for camera and storage permissions
                if (verifyCameraPermission(EditProfileActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    startCameraIntent();
                }
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // check for storage permissions
                if (verifyStoragePermissions(EditProfileActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Request code 322 marks a gallery pick in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 322);
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE and the target file was
     * created. Otherwise nothing happens and no message is shown.
     */
    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.d("error", "unable to create file");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera gets a content URI from FileProvider rather than a file path. The
                // authority string must equal the one declared for the provider, or getUriForFile
                // throws IllegalArgumentException. The photo is written to that file instead of
                // being returned in data, and code 321 marks the result.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.lorvarex.parent.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 321);
            }
        }
    }

    /**
     * Checks if the app has permission to write to device storage or open camera
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity current activity
     */
    public boolean verifyCameraPermission(Activity activity) {
        // Check if we have write permission
        int camera_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int st_write_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int st_read_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If any of the three permissions is missing, all three are requested together under code
        // 3, which onRequestPermissionsResult matches to its camera branch. Returning false tells
        // the caller to stop for now.
        if (camera_permission != PackageManager.PERMISSION_GRANTED ||
                st_write_permission != PackageManager.PERMISSION_GRANTED ||
                st_read_permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    3
            );

            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity current activity
     */
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int write_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If either storage permission is missing, both are requested under
        // REQUEST_EXTERNAL_STORAGE and false is returned. The gallery then opens from
        // onRequestPermissionsResult once both are granted.
        if (write_permission != PackageManager.PERMISSION_GRANTED ||
                read_permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resumes the action that a permission request interrupted: the storage codes open the
     * gallery, and code 3 starts the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both 0 and REQUEST_EXTERNAL_STORAGE lead to the gallery branch. grantResults follows the
        // order of PERMISSIONS_STORAGE, read first and then write.
        if (requestCode == 0 || requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Both storage results must be granted. The StrictMode step is repeated because this
            // path opens the gallery itself instead of going through showSelectDialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 322);

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // When the first permission was denied and the system says a rationale should be
                // shown for write storage, a dialog explains why, and Allow asks again. Otherwise,
                // including after the user chose not to be asked again, only a toast appears.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Alert!");
                    builder.setMessage("You need to allow our app to access your device's storage in order to pick images.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EditProfileActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(EditProfileActivity.this, "You won't be able to pick images without granting this permission...", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    Toast.makeText(this, "Permission is necessary to pick images...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Permission is necessary to pick images...", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            // The camera request needs all three results granted, in the order camera, write,
            // read, as requested in verifyCameraPermission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startCameraIntent();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denied camera permission, the first in that request, leads to this rationale
                // check, which is asked about the write storage permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Alert!");
                    builder.setMessage("You need to allow our app to access your device's camera in order to take pictures.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EditProfileActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(EditProfileActivity.this, "You won't be able to take pictures without granting this permission...", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    Toast.makeText(this, "Permission is necessary to take pictures...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Handles three results in sequence. Camera (321) and gallery (322) both end in the cropper,
     * and the crop result stores the path and shows the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 321) {
            // if captured through camera
            if (resultCode == RESULT_OK) {
                galleryAddPic();
                File f = new File(currentPhotoPath);
                try {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // Decodes the full photo at currentPhotoPath. If decoding yields null, the
                    // next line throws, the outer catch prints it, and no crop starts.
                    Bitmap originalBitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);

                    double height = originalBitmap.getHeight();
                    double width = originalBitmap.getWidth();

                    double rat = 512 / width;
                    Bitmap.createScaledBitmap(originalBitmap, 512, (int) (height * rat), true);
                    // The original file is deleted, and the same path is written again with the
                    // decoded bitmap as JPEG at quality 85, so the cropper reads a recompressed
                    // copy. Write errors are only printed, and the crop still starts with that
                    // path.
                    String filePath = currentPhotoPath;
                    //delete old file to replace
                    f.delete();
                    //replace new bitmap with old file
                    File file = new File(filePath);
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startCropImageActivity(Uri.fromFile(file));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 322) {
            if (resultCode == RESULT_OK) {
                // Resolves the picked content URI to a file path through MediaStore's DATA column,
                // taking the first row.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                Log.w("path_gallery", picturePath + "");
                File file = null;
                try {
                    file = new File(picturePath);
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        startCropImageActivity(selectedImage);
                    } else {
                        startCropImageActivity(Uri.fromFile(file));
                    }
                } catch (Exception e) {
                    // Any failure while preparing the crop shows an alert and stops, and the
                    // picked image is not used.
                    e.printStackTrace();
                    mDisplay.displayAlert(this, "Something went wrong. Please try again...");
                    return;
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // CropImage.getActivityResult reads the crop outcome from data. result.getUri() points
            // to the cropped file, whose path is decoded for the preview.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                android.util.Log.d("crop image path===>", result.getUri().toString());
                Bitmap originalBitmap = BitmapFactory.decodeFile(result.getUri().getPath());
                // mSelectedImage decides which path field receives the cropped file. That path,
                // not the preview bitmap, is what updateProfile uploads later.
                if (mSelectedImage != null) {
                    if (mSelectedImage.getId() == R.id.activity_edit_profile_student_image) {
                        studentPath = result.getUri().getPath();
                    } else if (mSelectedImage.getId() == R.id.activity_edit_profile_father_image) {
                        fatherPath = result.getUri().getPath();
                    } else if (mSelectedImage.getId() == R.id.activity_edit_profile_mother_image) {
                        motherPath = result.getUri().getPath();
                    }
                    double height = originalBitmap.getHeight();
                    double width = originalBitmap.getWidth();

                    // The preview is scaled to 512 pixels wide, keeping the aspect ratio; 512 /
                    // width is a double division. A 1024 by 768 crop gives a ratio of 0.5 and a
                    // 512 by 384 bitmap, while a crop 256 pixels wide is enlarged to 512.
                    double rat = 512 / width;
                    Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, 512, (int) (height * rat), true);

                    File file = new File(result.getUri().getPath());
                    mSelectedImage.setImageBitmap(bitmap);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the path fields keep their earlier values, and the error text is
                // shown in a toast.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Launches the cropper with guidelines shown and multi-touch enabled. start(this) delivers the
     * outcome to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Builds one multipart request from the values captured in onClick and from the photo paths,
     * then posts it with the shared client. It is called only after validation passes and the
     * network check succeeds.
     */
    private void updateProfile() {

        mLoading.startAnim(this);
        RequestParams parameters = new RequestParams();

        // student_id and parent_login_id come from preferences, and an absent preference posts "".
        parameters.put("student_id", mPrefs.getString("student_id", ""));
        parameters.put("parent_login_id", mPrefs.getString("user_id", ""));
        parameters.put("father_name", fatherName);
        parameters.put("mother_name", motherName);
        parameters.put("father_email_id", fatherEmail);
        parameters.put("mother_email_id", motherEmail);
        parameters.put("fatheraltphoneno", fatherAltPhone);
        parameters.put("motheraltphoneno", motherAltPhone);
        parameters.put("father_occupation", fatherOccupation);
        parameters.put("mother_occupation", motherOccupation);
        parameters.put("fcompany_address", fatherOfficeAddress);
        parameters.put("mcompany_address", motherOfficeAddress);
        parameters.put("foffice_no", fatherOfficePhone);
        parameters.put("moffice_no", motherOfficePhone);
        parameters.put("fannual_income", fatherIncome);
        parameters.put("mannual_income", motherIncome);
        parameters.put("address", address);
        parameters.put("aadhar_no", aadharNo);
        // Pickers backed by the server post their stored ids, while blood group, gender and the
        // driver fields post their trimmed text.
        parameters.put("mother_tongue", motherTongueId);
        parameters.put("religion", religionId);
        parameters.put("house", houseId);
        parameters.put("blood_group", mEditTextBloodGroup.getText().toString().trim());
        // The mode text becomes a code: "Private" posts "2", "School Bus" posts "1", and anything
        // else, such as an empty field, posts "".
        if(mEditTextMode.getText().toString().trim().equals("Private")) {
            parameters.put("transport_mode", "2");
        } else if(mEditTextMode.getText().toString().trim().equals("School Bus")){
            parameters.put("transport_mode", "1");
        } else {
            parameters.put("transport_mode", "");
        }
        parameters.put("transport_comp", mEditTextCompany.getText().toString().trim());
        parameters.put("gender", mEditTextGender.getText().toString().trim());
        parameters.put("driver_name", mEditTextDriverName.getText().toString().trim());
        parameters.put("relationship",relationship);
        parameters.put("contact_no", mEditTextDriverPhone.getText().toString().trim());
        parameters.put("nationality", nationalityId);
        // Club and VPA names are added only from class 6 upward, matching the capture in onClick.
        // Their ids and eca_id are added below for every class.
        if(Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6) {
            parameters.put("club", club);
            parameters.put("vpa_opted", vpa);
        }
        parameters.put("allergy", allergy);
        parameters.put("famhistory", past);
        // have_sibling is "yes" or "no" when a radio was checked, and otherwise the value received
        // in the extras.
        parameters.put("have_sibling", sibling);
        parameters.put("emergency_no", emergencyContact);
        parameters.put("club_id", clubId);
        parameters.put("vpa_id", vpaId);
        parameters.put("eca_id", ecaId);
        // The private transport id and both route ids are posted whatever the chosen mode is, so
        // values kept in the hidden sub-form are sent as well.
        parameters.put("transport_id", mTransportId);
        parameters.put("morning_route_id", mMorningRouteId);
        parameters.put("evening_route_id", mEveningRouteId);
        Log.d("post params", parameters.toString());

        // A photo is attached only when a crop succeeded in this session and set its path.
        // Otherwise the key is left out, and the server receives no file for that photo.
        if (!studentPath.equals("")) {
            try {
//                check file size

                File myFile = new File(studentPath);
                Log.d("file_size", String.valueOf(saveBitmapToFile(myFile).length() / 1024));
                Singleton.getInstance().getUrlAcceptReject();

                Log.d("path", studentPath);
                Log.d("filename", myFile.getName());
                // Files above 600 KB, computed by integer division of the byte length by 1024, are
                // sent after saveBitmapToFile shrinks them in place. For example, 716800 bytes
                // gives 700 and is reduced, while 614400 bytes gives exactly 600 and is sent as it
                // is.
                if (myFile.length() / 1024 > 600) {
                    parameters.put("student_image", saveBitmapToFile(myFile));
                } else {
                    parameters.put("student_image", myFile);
                }
            } catch (FileNotFoundException e) {
                // RequestParams.put throws FileNotFoundException when the file is missing. That
                // photo is then skipped with a log line, and the rest of the request is still
                // sent.
                Log.d("file", "file not found!!!");
            }
        }

        if (!fatherPath.equals("")) {
            try {
//                check file size

                File myFile = new File(fatherPath);
                Log.d("file_size", String.valueOf(saveBitmapToFile(myFile).length() / 1024));
                Singleton.getInstance().getUrlAcceptReject();

                Log.d("path", fatherPath);
                Log.d("filename", myFile.getName());
                if (myFile.length() / 1024 > 600) {
                    parameters.put("father_image", saveBitmapToFile(myFile));
                } else {
                    parameters.put("father_image", myFile);
                }
            } catch (FileNotFoundException e) {
                Log.d("file", "file not found!!!");
            }
        }

        if (!motherPath.equals("")) {
            try {
//                check file size

                File myFile = new File(motherPath);
                Log.d("file_size", String.valueOf(saveBitmapToFile(myFile).length() / 1024));
                Singleton.getInstance().getUrlAcceptReject();

                Log.d("path", motherPath);
                Log.d("filename", myFile.getName());
                if (myFile.length() / 1024 > 600) {
                    parameters.put("mother_image", saveBitmapToFile(myFile));
                } else {
                    parameters.put("mother_image", myFile);
                }
            } catch (FileNotFoundException e) {
                Log.d("file", "file not found!!!");
            }
        }
        // 50000 ms gives an upload with photos 50 seconds before the request fails.
        client.setTimeout(50000);
        client.post(Singleton.getInstance().getUrlEditProfile(), parameters, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network or HTTP failure the alert includes the throwable's text, and the
                // screen stays open so the user can retry.
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile ERROR!" + responseString);

                mDisplay.displayAlert(EditProfileActivity.this, "File upload failed! Please try again...\n\n" + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply with status "yes" shows msg in a toast and closes the screen. Any other
                // status shows msg in an alert and keeps the form. A reply that is not JSON, or
                // lacks status or msg, shows a generic alert.
                mLoading.stopAnim();
                Log.d("Async upload", "uploadFile response: " + responseString);

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getString("status").equals("yes")) {
                        Toast.makeText(EditProfileActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        mDisplay.displayAlert(EditProfileActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(EditProfileActivity.this, "Some error occurred!\n" +
                            "Please try again...");
                }
            }
        });

    }

    /**
     * Shrinks an image file in place. It reads the dimensions, picks a power-of-two sample size,
     * decodes at that size and writes the result over the same file as JPEG at quality 100. It
     * returns the same File object, or null if any step throws.
     */
    public File saveBitmapToFile(File file) {
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded. These report the full image size, not divided by the inSampleSize of 6
            // set here.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The scale doubles while both sides stay at least 75 after another halving. For 4000
            // by 3000 the halved sides pass at scale 1, 2, 4, 8 and 16, so scale reaches 32. At 32
            // the width test gives 62 and the loop ends, so the image decodes at about 125 by 93.
            // Below 150 on either side, scale stays 1.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            // createNewFile has no effect when the file already exists. This stream then truncates
            // and overwrites the original bytes.
            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            // Any failure, such as an undecodable file leaving the bitmap null before compress,
            // returns null without logging.
            return null;
        }
    }
}
