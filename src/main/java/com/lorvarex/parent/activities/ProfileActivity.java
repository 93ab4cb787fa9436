/*
 * Shows one student's profile to the signed-in parent. Each time the screen resumes with a network
 * available, it posts the student and parent IDs from preferences to the profile endpoint and
 * binds the JSON reply into dozens of text and image views. The reply callback fills the views and
 * also copies many raw values and IDs into string fields. Those fields, together with some of the
 * displayed texts, become the extras sent to the edit screen when the edit icon is tapped. Empty
 * values are usually shown as "--", and some lines appear only for certain class numbers stored in
 * preferences.
 */
package com.lorvarex.parent.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.adapters.ChildListAdapter;
import com.lorvarex.parent.models.Child;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The m-prefixed helpers used here but not declared (mPrefs, mLoading, mCheck, mDisplay, mHandle,
 * mApiRequest) are inherited. This class registers itself as the click listener for the views
 * wired in onCreate.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mTopImageContainer;
    /**
     * mLayoutMain is made visible only after a reply binds without error. mLayoutMicrosoft,
     * mSiblingsLayout and mBusLayout are shown, hidden or refilled on every successful reply.
     */
    private LinearLayout mLayoutMain,mLayoutMicrosoft,mChangePasswordLayout, mHealthcardLayout,mSiblingsLayout,mBusLayout;
    private TextView mTextViewStudentName, mTextViewClass, mTextViewSection, mTextViewFatherName, mTextViewReligion, mTextViewHouse, mTextViewSibling,
    mTextViewMode,mTextViewDriverName, mTextViewDriverPhone, mTextViewMorningRoute, mTextViewEveningRoute, mTextViewCompanyName, mTextViewNationality,mTextViewUserId,mTextViewPass,mTextViewMsg,
    mTextViewCbse, mTextViewFatherOccupation, mTextViewMotherOccupation,mTextViewFatherOfficeAddress, mTextViewMotherOfficeAddress, mTextViewMotherTongue,mTextViewCBSEPin,
    mTextViewFatherOfficeNo, mTextViewMotherOfficeNo, mTextViewRollNo, mTextViewBloodGroup,mTextViewStudentId, mTextViewAge, mTextViewAllergy, mTextViewPast, mTextViewBirthDate, mTextViewPlace,
    mTextViewFatherIncome, mTextViewMotherIncome, mTextViewFatherEmail, mTextViewMotherEmail,mTextViewYOJ, mTextViewEmergencyContact, mTextViewGender, mTextViewAddress, mTextViewTeacherName, mTextViewTransportType,
    mTextViewFatherPhone, mTextViewMotherName, mTextViewMotherPhone,mTextViewParentLabel ,mTextViewAadharNo, mTextViewClub, mTextViewVpaOpted, mTextViewEcaOpted,mTextViewLanguage2,mTextViewLanguage3,mTextViewElective;
    private TextView mTextViewHealthcareViewMore;
    /**
     * mImageViewEdit is shown or hidden by the reply's editable flag, and tapping it opens the
     * edit screen.
     */
    private ImageView mProfileImage, mFatherImage, mMotherImage, mTeacherImage, mImageViewEdit, mGenderImage,mImageViewTop;
    /**
     * Raw reply values and IDs kept for the edit screen. They start as empty strings, so tapping
     * edit before any reply sends blanks. Values guarded by a non-empty or class check (photos,
     * alternate phones, driver phone, club, VPA, ECA) keep their earlier content when a later
     * reply leaves them empty or out of range.
     */
    private String fatherImage ="", motherImage = "", studentImage = "", fatherAltPhone = "", motherAltPhone ="",fatherEmail ="", motherEmail = "",
            fatherIncome = "", motherIncome = "",yoj = "",fatherOccupation = "",motherOccupation = "",fatherOfficeAddress = "",motherOfficeAddress = "",
            fatherOfficePhone = "",motherOfficePhone = "",motherTongueId = "",houseId = "",
            religionId = "",comp = "",driverName = "",driverPhone = "",nationalityId = "",emergencyContact = "",aadharNo = "",
            club = "",clubId = "",vpa = "",vpaId = "",eca = "",ecaId = "",age = "",allergy = "",past = "",place = "",relationship = "",siblingSchool = "",
            sibling = "", fatherName = "", motherName = "";
    /**
     * Transport and route IDs and names, refreshed on every successful reply and forwarded to the
     * edit screen alongside each other.
     */
    private String transportId = "", morningRouteId = "", eveningRouteId ="", transportName ="", morningRouteName ="",eveningRouteName = "";

    /**
     * Reloads the profile on every resume, not only on first creation, so returning from the edit
     * screen shows the saved changes. Without a network an alert is shown and the views keep
     * whatever they already held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCheck.isNetworkAvailable(this)) {
            callProfileApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initializeViews, or each findViewById lookup would
        // find nothing to return.
        setContentView(R.layout.activity_profile);

        initializeViews();
        setupToolBar("Profile");

        // setClipToOutline exists only from API 21, so older devices show the top image container
        // unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopImageContainer.setClipToOutline(true);
        }

        // A TextView scrolls as a marquee only while selected and single-line, provided the layout
        // asks for marquee ellipsizing. The home and both office address fields are set up this
        // way so long addresses stay on one line.
        mTextViewAddress.setSelected(true);
        mTextViewAddress.setSingleLine(true);

        mTextViewFatherOfficeAddress.setSelected(true);
        mTextViewFatherOfficeAddress.setSingleLine(true);

        mTextViewMotherOfficeAddress.setSelected(true);
        mTextViewMotherOfficeAddress.setSingleLine(true);

        // Only these three views get click listeners here, matching the three cases handled in
        // onClick.
        mChangePasswordLayout.setOnClickListener(this);
        mImageViewEdit.setOnClickListener(this);
        mTextViewHealthcareViewMore.setOnClickListener(this);
    }

    /**
     * The toolbar's home arrow acts as back. The call still falls through to super so the base
     * class also sees every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches every view reference the callback and onClick need. It runs once per creation, before
     * the first reply can arrive from the request started in onResume.
     */
    private void initializeViews() {
        mLayoutMain=(LinearLayout)findViewById(R.id.activity_profile_main_layout);
        mChangePasswordLayout = (LinearLayout) findViewById(R.id.activity_profile_ll_change_password);
        mHealthcardLayout = (LinearLayout) findViewById(R.id.activity_profile_healthcard_details);
        mTopImageContainer = (FrameLayout) findViewById(R.id.profile_top_image_container);
        mLayoutMicrosoft=(LinearLayout)findViewById(R.id.activity_profile_microsoft_layout);
        mTextViewUserId=(TextView)findViewById(R.id.activity_profile_userid);
        mTextViewPass=(TextView)findViewById(R.id.activity_profile_pass);
        mTextViewMsg=(TextView)findViewById(R.id.activity_profile_msg);


        mProfileImage = (ImageView) findViewById(R.id.activity_profile_imageview_image);
        mGenderImage = (ImageView) findViewById(R.id.activity_profile_imageview_gender);
        mFatherImage = (ImageView) findViewById(R.id.activity_profile_imageview_father);
        mMotherImage = (ImageView) findViewById(R.id.activity_profile_imageview_mother);
        mTeacherImage = (ImageView) findViewById(R.id.activity_profile_imageview_teacher);
        mImageViewEdit = (ImageView) findViewById(R.id.activity_profile_imageview_edit);
        mImageViewTop = (ImageView) findViewById(R.id.profile_top_image);

        mTextViewStudentName = (TextView) findViewById(R.id.activity_profile_textview_name);
        mTextViewParentLabel = (TextView) findViewById(R.id.parents_label);
        mTextViewClass = (TextView) findViewById(R.id.activity_profile_textview_class);
        mTextViewSection = (TextView) findViewById(R.id.activity_profile_textview_section);
        mTextViewStudentId = (TextView) findViewById(R.id.activity_profile_textview_student_id);
        mTextViewRollNo = (TextView) findViewById(R.id.activity_profile_textview_roll_no);
        mTextViewBloodGroup = (TextView) findViewById(R.id.activity_profile_textview_blood_group);
        mTextViewBirthDate = (TextView) findViewById(R.id.activity_profile_textview_birth_date);
        mTextViewGender = (TextView) findViewById(R.id.activity_profile_textview_gender);
        mTextViewAddress = (TextView) findViewById(R.id.activity_profile_textview_address);

        mTextViewFatherName = (TextView) findViewById(R.id.activity_profile_textview_father_name);
        mTextViewFatherPhone = (TextView) findViewById(R.id.activity_profile_textview_father_phone);
        mTextViewFatherEmail = (TextView) findViewById(R.id.activity_profile_textview_father_email);
        mTextViewMotherName = (TextView) findViewById(R.id.activity_profile_textview_mother_name);
        mTextViewMotherPhone = (TextView) findViewById(R.id.activity_profile_textview_mother_phone);
        mTextViewMotherEmail = (TextView) findViewById(R.id.activity_profile_textview_mother_email);

        mTextViewTeacherName = (TextView) findViewById(R.id.activity_profile_textview_teacher_name);

        mTextViewMode = (TextView) findViewById(R.id.activity_profile_textview_mode);

        mTextViewReligion = (TextView) findViewById(R.id.activity_profile_textview_religion);
        mTextViewHouse = (TextView) findViewById(R.id.activity_profile_house);

        mTextViewMotherTongue = (TextView) findViewById(R.id.activity_profile_textview_mother_tongue);
        mTextViewNationality = (TextView) findViewById(R.id.activity_profile_textview_nationality);
        mTextViewLanguage2 = (TextView) findViewById(R.id.activity_profile_language2);
        mTextViewLanguage3 = (TextView) findViewById(R.id.activity_profile_language3);
        mTextViewElective = (TextView) findViewById(R.id.activity_profile_elective);
        mTextViewCbse = (TextView) findViewById(R.id.activity_profile_textview_cbse);
        mTextViewFatherOccupation = (TextView) findViewById(R.id.activity_profile_textview_father_occupation);
        mTextViewMotherOccupation = (TextView) findViewById(R.id.activity_profile_textview_mother_occupation);
        mTextViewFatherOfficeAddress = (TextView) findViewById(R.id.activity_profile_textview_father_office_address);
        mTextViewMotherOfficeAddress = (TextView) findViewById(R.id.activity_profile_textview_mother_office_address);
        mTextViewFatherOfficeNo = (TextView) findViewById(R.id.activity_profile_textview_father_office_phone);
        mTextViewMotherOfficeNo = (TextView) findViewById(R.id.activity_profile_textview_mother_office_phone);
        mTextViewPlace = (TextView) findViewById(R.id.activity_profile_textview_birth_place);
        mTextViewEmergencyContact = (TextView) findViewById(R.id.activity_profile_textview_emergency_contact);
        mTextViewAadharNo = (TextView) findViewById(R.id.activity_profile_textview_aadhar_no);
        mTextViewClub = (TextView) findViewById(R.id.activity_profile_club);
        mTextViewVpaOpted = (TextView) findViewById(R.id.activity_profile_vpa_opted);
        mTextViewEcaOpted = (TextView) findViewById(R.id.activity_profile_eca_opted);
        mTextViewAge = (TextView) findViewById(R.id.activity_profile_age);
        mTextViewAllergy = (TextView) findViewById(R.id.activity_profile_allergy);
        mTextViewPast = (TextView) findViewById(R.id.activity_profile_past);
        mTextViewHealthcareViewMore = (TextView) findViewById(R.id.activity_profile_healthcare_view_more);
        mTextViewSibling = (TextView) findViewById(R.id.activity_profile_textview_sibling);
        mTextViewFatherIncome = (TextView) findViewById(R.id.activity_profile_textview_father_income);
        mTextViewMotherIncome = (TextView) findViewById(R.id.activity_profile_textview_mother_income);
        mTextViewYOJ = (TextView) findViewById(R.id.activity_profile_yoj);
        mTextViewCBSEPin = (TextView) findViewById(R.id.activity_profile_cbse_pin);
        mTextViewTransportType=(TextView)findViewById(R.id.private_type);
        mTextViewMorningRoute=(TextView)findViewById(R.id.morning_route);
        mTextViewEveningRoute=(TextView)findViewById(R.id.evening_route);
        mSiblingsLayout=(LinearLayout)findViewById(R.id.activity_profile_siblings_layout);
        mBusLayout=(LinearLayout)findViewById(R.id.bus_layout);

        // The same bold asset font is applied to the parents label here and reapplied to the
        // student name after each reply.
        Typeface type = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        mTextViewParentLabel.setTypeface(type);
    }

    /**
     * Sends the student ID and the parent login ID to the profile URL held by the Singleton; both
     * are read from preferences with empty-string defaults. The loading animation started here is
     * stopped first thing in both the success and the error callback.
     */
    private void callProfileApi() {
        mLoading.startAnim(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("studentid", mPrefs.getString("student_id", ""));
        map.put("parent_login_id", mPrefs.getString("user_id", ""));

        // The listener runs when the reply arrives, after onCreate and onResume have returned, so
        // the views are already looked up but hold layout defaults or the previous reply's data.
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlProfile(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                try {
                    // getString and getJSONObject throw JSONException for an absent key. That
                    // abandons the rest of the binding and falls to the catch at the end, so every
                    // key read below must be present in the reply even when its value is empty.
                    JSONObject responseObject = new JSONObject(response);
                    String msg=responseObject.getString("msg");
                    // A deactivation message clears the logged-in and child-selected flags with a
                    // synchronous commit before the alert closes the screen. Execution still
                    // continues into the status check below.
                    if(msg.contains("Parent app deactivated")){
                        mPrefs.edit().putString("is_logged_in", "false").putString("child_selected", "false").commit();
                        mDisplay.displayAlertAndFinish(ProfileActivity.this,"Alert!",msg);
                    }
                    // Only an exact status of "success" binds anything. Any other status leaves
                    // the views untouched, raises no alert and keeps the main layout in its
                    // previous visibility.
                    if (responseObject.getString("status").equals("success")) {
                        // An editable value of "0" shows the edit icon; any other value hides it.
                        if(responseObject.getString("editable").equals("0")) mImageViewEdit.setVisibility(View.VISIBLE); else mImageViewEdit.setVisibility(View.GONE);

                        JSONObject jsonObject = responseObject.getJSONObject("myprofile");
                        String tuser = jsonObject.getString("Tusername");
                        // The block with the T-prefixed message, username and password is shown
                        // only when Tusername is non-empty; otherwise the whole block is hidden.
                        if (!tuser.equals("")) {
                            mLayoutMicrosoft.setVisibility(View.VISIBLE);
                            mTextViewMsg.setText( jsonObject.getString("Tmsg"));
                            mTextViewUserId.setText(jsonObject.getString("Tusername"));
                            mTextViewPass.setText(jsonObject.getString("Tpassword"));
                        } else {
                            mLayoutMicrosoft.setVisibility(View.GONE);
                        }
                        mTextViewStudentName.setText(jsonObject.getString("studentname"));
                        Typeface type = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
                        mTextViewStudentName.setTypeface(type);
                        mTextViewStudentId.setText(jsonObject.getString("studentid"));
                        // Empty text is replaced after the plain set, so an empty ID reads "--".
                        // The same set-then-override order repeats for many fields below, and
                        // reordering those pairs would let the empty value win.
                        if (jsonObject.getString("studentid").equals(""))
                            mTextViewStudentId.setText("--");

                        // The address arrives as HTML. On API 24 and up the overload taking
                        // compact mode is used, otherwise the older one-argument form. The
                        // rendered text, trimmed, is what later goes to the edit screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            mTextViewAddress.setText(Html.fromHtml(jsonObject.getString("address"), Html.FROM_HTML_MODE_COMPACT));
                        else
                            mTextViewAddress.setText(Html.fromHtml(jsonObject.getString("address")));
                        if (jsonObject.getString("address").equals(""))
                            mTextViewAddress.setText("--");

                        mTextViewClass.setText("Class : " + jsonObject.getString("classname"));
                        // The section name is wrapped in quotes, so "B" shows as Section : "B".
                        mTextViewSection.setText("Section : \"" + jsonObject.getString("sectionname") + "\"");
                        fatherName = jsonObject.getString("fathername");
                        // The honorifics are added for display only; the raw names stay in
                        // fatherName and motherName for the edit screen.
                        mTextViewFatherName.setText("Mr. " + fatherName);
                        motherName = jsonObject.getString("mothername");
                        mTextViewMotherName.setText("Mrs. " + motherName);
                        mTextViewCBSEPin.setText("CBSE Digilocker Security PIN: " + jsonObject.getString("cbse_security_pin"));
                        // The PIN line is hidden, rather than shown with "--", when the PIN is
                        // empty.
                        mTextViewCBSEPin.setVisibility(jsonObject.getString("cbse_security_pin").equals("") ? View.GONE : View.VISIBLE);

                        // Age is written only when a birth date exists. With an empty dob, the age
                        // view keeps its previous or layout text.
                        if (jsonObject.getString("dob").equals("")) {
                            mTextViewBirthDate.setText("--");
                        } else {
                            mTextViewBirthDate.setText(jsonObject.getString("dob"));
                            mTextViewAge.setText("Age: " + jsonObject.getString("age") + " years");
                        }
                        mTextViewTeacherName.setText(jsonObject.getString("classteachername"));
                        if (jsonObject.getString("classteachername").equals(""))
                            mTextViewTeacherName.setText("--");
                        // The roll number is shown exactly as received, with no "--" fallback.
                        mTextViewRollNo.setText(jsonObject.getString("studentrollno"));
                        if (jsonObject.getString("bloodgroup").equals(""))
                            mTextViewBloodGroup.setText("--");
                        else
                            mTextViewBloodGroup.setText(jsonObject.getString("bloodgroup"));
                        // Mobile numbers get a space before the sixth character and a +91 prefix,
                        // so "9876543210" becomes "Mobile No.: +91 98765 43210". Numbers of five
                        // characters or fewer get no space.
                        if (jsonObject.getString("fatherphoneno").equals(""))
                            mTextViewFatherPhone.setText("--");
                        else {
                            // insert a space after the fifth digit
                            String phone = jsonObject.getString("fatherphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                if (i == 5)
                                    sb.append(" ");
                                sb.append(phone.charAt(i));
                            }
                            mTextViewFatherPhone.setText("Mobile No.: +91 " + sb);
                        }

                        // An alternate number is appended to the same line after a comma with the
                        // same spacing, so "9123456789" adds ", +91 91234 56789". The raw number
                        // is kept for the edit screen.
                        if (!jsonObject.getString("fatheraltphoneno").equals("")) {
                            String phone = jsonObject.getString("fatheraltphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                if (i == 5)
                                    sb.append(" ");
                                sb.append(phone.charAt(i));
                            }
                            mTextViewFatherPhone.append(", +91 " + sb);
                            fatherAltPhone = jsonObject.getString("fatheraltphoneno");
                        }
                        // The mother's primary and alternate numbers follow the same formatting
                        // and append rules as the father's.
                        if (jsonObject.getString("motherphoneno").equals(""))
                            mTextViewMotherPhone.setText("--");
                        else {
                            String phone = jsonObject.getString("motherphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                if (i == 5)
                                    sb.append(" ");
                                sb.append(phone.charAt(i));
                            }
                            mTextViewMotherPhone.setText("Mobile No.: +91 " + sb);
                        }

                        if (!jsonObject.getString("motheraltphoneno").equals("")) {
                            String phone = jsonObject.getString("motheraltphoneno");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                if (i == 5)
                                    sb.append(" ");
                                sb.append(phone.charAt(i));
                            }
                            mTextViewMotherPhone.append(", +91 " + sb);
                            motherAltPhone = jsonObject.getString("motheraltphoneno");
                        }

                        // The raw email is stored before the empty check, so an empty reply clears
                        // the stored value as well as hiding the line.
                        fatherEmail = jsonObject.getString("fatheremailid");
                        if (jsonObject.getString("fatheremailid").equals(""))
                            mTextViewFatherEmail.setVisibility(View.GONE);
                        else {
                            // Shown again on a reload once an email has been added.
                            mTextViewFatherEmail.setVisibility(View.VISIBLE);
                            mTextViewFatherEmail.setText("Email: " + jsonObject.getString("fatheremailid"));
                        }

                        motherEmail = jsonObject.getString("motheremailid");
                        if (jsonObject.getString("motheremailid").equals(""))
                            mTextViewMotherEmail.setVisibility(View.GONE);
                        else {
                            // Shown again on a reload once an email has been added.
                            mTextViewMotherEmail.setVisibility(View.VISIBLE);
                            mTextViewMotherEmail.setText("Email: " + jsonObject.getString("motheremailid"));
                        }

                        // Incomes keep their label even when empty and then show "Annual Income:
                        // --".
                        fatherIncome = jsonObject.getString("fannual_income");
                        if (fatherIncome.equals(""))
                            mTextViewFatherIncome.setText("Annual Income: --");
                        else
                            mTextViewFatherIncome.setText("Annual Income: " + fatherIncome);

                        motherIncome = jsonObject.getString("mannual_income");
                        if (motherIncome.equals(""))
                            mTextViewMotherIncome.setText("Annual Income: --");
                        else
                            mTextViewMotherIncome.setText("Annual Income: " + motherIncome);

                        // The batch value is shown as YOJ with no empty fallback.
                        mTextViewYOJ.setText("YOJ: " + jsonObject.getString("batch"));

                        // Any gender other than "Boy" first gets the girl icon. The empty check
                        // below runs afterwards and overrides both text and icon, so "" ends as
                        // "--" with the generic user icon.
                        mTextViewGender.setText(jsonObject.getString("gender"));
                        if (jsonObject.getString("gender").equals("Boy"))
                            mGenderImage.setImageResource(R.mipmap.ic_boy);
                        else
                            mGenderImage.setImageResource(R.mipmap.ic_girl);
                        if (jsonObject.getString("gender").equals("")) {
                            mTextViewGender.setText("--");
                            mGenderImage.setImageResource(R.mipmap.ic_user);
                        }

                        // Each photo is loaded with Glide only when its URL is non-empty; an empty
                        // URL leaves the ImageView and its cached field as they were. The student
                        // photo URL is also committed to preferences under student_image.
                        if (!jsonObject.getString("studentphoto").equals("")) {
                            Glide.with(ProfileActivity.this).load(jsonObject.getString("studentphoto")).into(mProfileImage);
                            mPrefs.edit().putString("student_image", jsonObject.getString("studentphoto")).commit();
                            studentImage = jsonObject.getString("studentphoto");
                        }
                        if (!jsonObject.getString("fatherphoto").equals("")) {
                            Glide.with(ProfileActivity.this).load(jsonObject.getString("fatherphoto")).into(mFatherImage);
                            fatherImage = jsonObject.getString("fatherphoto");
                        }
                        if (!jsonObject.getString("motherphoto").equals("")) {
                            Glide.with(ProfileActivity.this).load(jsonObject.getString("motherphoto")).into(mMotherImage);
                            motherImage = jsonObject.getString("motherphoto");
                        }
                        // the key must be present even though the photo isn't shown
                        jsonObject.getString("classteacherphoto");

                        // Display text and the matching ID are kept apart. The editor later gets
                        // the shown name from the TextView (so "--" when empty) and the ID from
                        // religionId.
                        mTextViewReligion.setText(jsonObject.getString("religion"));
                        if (jsonObject.getString("religion").equals(""))
                            mTextViewReligion.setText("--");
                        religionId = jsonObject.getString("religion_id");

                        mTextViewMotherTongue.setText(jsonObject.getString("mother_tongue"));
                        motherTongueId = jsonObject.getString("mother_tongue_id");

                        if (jsonObject.getString("mother_tongue").equals(""))
                            mTextViewMotherTongue.setText("--");


                        // House is shown with its label prefix, which onClick strips off again;
                        // the ID goes to houseId for the editor.
                        mTextViewHouse.setText("House: " + jsonObject.getString("house"));
                        houseId = jsonObject.getString("house_id");
                        if (jsonObject.getString("house").equals(""))
                            mTextViewHouse.setText("House: --");

                        // Mode code "1" shows School Bus, "2" shows Private and an empty code
                        // shows "--". Any other code leaves the view's earlier text. That
                        // displayed text later decides which transport sections are visible.
                        if (jsonObject.getString("transport_mode").equals("1")) mTextViewMode.setText("School Bus");
                        else if (jsonObject.getString("transport_mode").equals("2")) mTextViewMode.setText("Private");

                        // Driver name and company are not displayed anywhere; they are only kept
                        // for the edit screen.
                        driverName = jsonObject.getString("driver_name");
                        comp = jsonObject.getString("transport_comp");
                        if (jsonObject.getString("transport_mode").equals(""))
                            mTextViewMode.setText("--");
                        // driverPhone is kept when there is a contact number, whatever the driver
                        // name.
                        if (!jsonObject.getString("contact_no").equals("")) {
                            String phone = jsonObject.getString("contact_no");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                if (i == 5)
                                    sb.append(" ");
                                sb.append(phone.charAt(i));
                            }
                            // driverPhone stores the number exactly as received, without the
                            // spacing applied to the parents' phones.
                            driverPhone = jsonObject.getString("contact_no");
                        }

                        mTextViewNationality.setText(jsonObject.getString("nationality"));
                        nationalityId = jsonObject.getString("nationality_id");
                        if (jsonObject.getString("nationality").equals(""))
                            mTextViewNationality.setText("--");


                        mTextViewCbse.setText(jsonObject.getString("cbse_regno"));
                        if (jsonObject.getString("cbse_regno").equals(""))
                            mTextViewCbse.setText("--");


                        // The language and elective lines are built with their labels and then
                        // hidden when the value is empty.
                        mTextViewLanguage2.setText("Language 2: " + jsonObject.getString("language2"));
                        if (jsonObject.getString("language2").equals("")) {
                            mTextViewLanguage2.setVisibility(View.GONE);
                        }

                        mTextViewLanguage3.setText("Language 3: " + jsonObject.getString("language3"));
                        if (jsonObject.getString("language3").equals("")) {
                            mTextViewLanguage3.setVisibility(View.GONE);
                        }

                        mTextViewElective.setText("Electives: " + jsonObject.getString("electives"));
                        if (jsonObject.getString("electives").equals("")) {
                            mTextViewElective.setVisibility(View.GONE);
                        }

                        // Occupation, office address and office phone for each parent follow one
                        // pattern: store the raw value, show it with a label, then replace an
                        // empty value with the label followed by "--".
                        fatherOccupation = jsonObject.getString("father_occupation");
                        mTextViewFatherOccupation.setText("Occupation: " + fatherOccupation);
                        if (fatherOccupation.equals(""))
                            mTextViewFatherOccupation.setText("Occupation: --");

                        motherOccupation = jsonObject.getString("mother_occupation");
                        mTextViewMotherOccupation.setText("Occupation: " + motherOccupation);
                        if (motherOccupation.equals(""))
                            mTextViewMotherOccupation.setText("Occupation: --");

                        fatherOfficeAddress = jsonObject.getString("fcompany_address");
                        mTextViewFatherOfficeAddress.setText("Office Address: " + fatherOfficeAddress);
                        if (fatherOfficeAddress.equals(""))
                            mTextViewFatherOfficeAddress.setText("Office Address: --");

                        motherOfficeAddress = jsonObject.getString("mcompany_address");
                        mTextViewMotherOfficeAddress.setText("Office Address: " + motherOfficeAddress);
                        if (motherOfficeAddress.equals(""))
                            mTextViewMotherOfficeAddress.setText("Office Address: --");

                        fatherOfficePhone = jsonObject.getString("foffice_no");
                        mTextViewFatherOfficeNo.setText("Office No.: " + fatherOfficePhone);
                        if (fatherOfficePhone.equals(""))
                            mTextViewFatherOfficeNo.setText("Office No.: --");

                        motherOfficePhone = jsonObject.getString("moffice_no");
                        mTextViewMotherOfficeNo.setText("Office No.: " + motherOfficePhone);
                        if (motherOfficePhone.equals(""))
                            mTextViewMotherOfficeNo.setText("Office No.: --");

                        // Club and VPA lines appear only when st_class in preferences parses to 6
                        // through 10. The default "0" falls outside, so with no stored class these
                        // views keep their layout visibility and the club and VPA fields keep
                        // their earlier values. The stored class must be a decimal integer string
                        // for parseInt.
                        if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
                            mTextViewClub.setVisibility(View.VISIBLE);
                            mTextViewVpaOpted.setVisibility(View.VISIBLE);

                            vpa = jsonObject.getString("vpa");
                            vpaId = jsonObject.getString("vpa_id");
                            mTextViewVpaOpted.setText("VPA Opted: " + vpa);
                            if (vpa.equals(""))
                                mTextViewVpaOpted.setText("VPA Opted: --");

                            club = jsonObject.getString("club_name");
                            clubId = jsonObject.getString("club_id");
                            mTextViewClub.setText("Club: " + club);
                            if (club.equals(""))
                                mTextViewClub.setText("Club: --");
                        }

                        // ECA covers classes 1 through 10, a wider range than club and VPA, and
                        // onClick uses this same range to decide whether to send the ECA extras.
                        if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 1 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
                            mTextViewEcaOpted.setVisibility(View.VISIBLE);

                            eca = jsonObject.getString("activity_name");
                            ecaId = jsonObject.getString("eca_id");
                            mTextViewEcaOpted.setText("ECA Opted: " + eca);
                            if (eca.equals(""))
                                mTextViewEcaOpted.setText("ECA Opted: --");
                        }

                        // Allergy and family history keep their labels when empty, then show "--"
                        // after the label.
                        allergy = jsonObject.getString("allergy");
                        mTextViewAllergy.setText("Allergy: " + allergy);
                        if (allergy.equals(""))
                            mTextViewAllergy.setText("Allergy: --");

                        past = jsonObject.getString("famhistory");
                        mTextViewPast.setText("Past / Family History: " + past);
                        if (past.equals(""))
                            mTextViewPast.setText("Past/ Family History: --");

                        // Birth place, aadhar number and emergency contact show bare values, with
                        // "--" when empty.
                        place = jsonObject.getString("place_ofbirth");
                        mTextViewPlace.setText(place);
                        if (place.equals(""))
                            mTextViewPlace.setText("--");

                        // relationship is read but never displayed; it is only forwarded to the
                        // edit screen.
                        relationship = jsonObject.getString("relationship");
                        aadharNo = jsonObject.getString("aadhar_no");
                        mTextViewAadharNo.setText(aadharNo);
                        if (aadharNo.equals(""))
                            mTextViewAadharNo.setText("--");

                        // have_sibling is stored as received and forwarded. The siblings heading
                        // always names school_name, even when that is empty.
                        sibling = jsonObject.getString("have_sibling");
                        siblingSchool = jsonObject.getString("school_name");
                        mTextViewSibling.setText("Siblings studying in " + siblingSchool);

                        // Each sibling object must carry id, name, photo, class and section, or
                        // the whole reply fails into the catch. An empty array adds a "No
                        // Siblings" line to the heading instead of rows.
                        List<Child> siblings = new ArrayList<>();
                        JSONArray jsonArray = responseObject.getJSONArray("siblings");
                        if (jsonArray.length() > 0) {
                            for (int k = 0; k < jsonArray.length(); k++) {
                                Child child = new Child();
                                JSONObject siblingObject = jsonArray.getJSONObject(k);
                                child.setStudentId(siblingObject.getString("id"));
                                child.setName(siblingObject.getString("name"));
                                child.setImage(siblingObject.getString("photo"));
                                child.setSclass(siblingObject.getString("class"));
                                child.setSection(siblingObject.getString("section"));
                                siblings.add(child);
                            }
                        } else {
                            mTextViewSibling.setText("Siblings studying in " + siblingSchool + "\nNo Siblings");
                        }
                        // The adapter is used only to build row views, which are added straight
                        // into the LinearLayout. Clearing it first keeps repeated resumes from
                        // stacking duplicate rows. Passing null as the convert view offers no
                        // recycled row, so each row is built from scratch.
                        ChildListAdapter adapter = new ChildListAdapter(ProfileActivity.this, siblings);
                        mSiblingsLayout.removeAllViews();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            View item = adapter.getView(i, null, mSiblingsLayout);
                            mSiblingsLayout.addView(item);
                        }

                        emergencyContact = jsonObject.getString("emergency_no");
                        mTextViewEmergencyContact.setText(emergencyContact);
                        if(emergencyContact.equals("")) mTextViewEmergencyContact.setText("--");
                        transportId=jsonObject.getString("transport_id");
                        transportName=jsonObject.getString("transport_name");
                        // Each transport line shows a bare "--" when its name is empty, otherwise
                        // its label and value; the IDs are stored for the editor either way.
                        mTextViewTransportType.setText(transportName.equals("") ? "--": "Transport: "+transportName);
                        morningRouteId=jsonObject.getString("morning_route_id");
                        morningRouteName=jsonObject.getString("morning_route_no");
                        mTextViewMorningRoute.setText(morningRouteName.equals("") ? "--": "Morning Route: "+morningRouteName);
                        eveningRouteId=jsonObject.getString("evening_route_id");
                        eveningRouteName=jsonObject.getString("evening_route_no");
                        mTextViewEveningRoute.setText(eveningRouteName.equals("") ? "--": "Evening Route: "+eveningRouteName);
                        // The bus and transport-type sections depend on the text set on
                        // mTextViewMode above, not on the raw code. "School Bus" shows the bus
                        // layout, "Private" shows the transport type line, and "--" or any other
                        // text hides both.
                        String transportMode=mTextViewMode.getText().toString();

                        if (transportMode.equals("School Bus")){
                            mBusLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            mBusLayout.setVisibility(View.GONE);
                        }
                        mTextViewTransportType.setVisibility(transportMode.equals("Private") ? View.VISIBLE: View.GONE);

                        // The main layout is revealed only when the whole reply bound without an
                        // exception.
                        mLayoutMain.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(ProfileActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and server errors stop the animation and are passed to the shared
                // handler; the views keep their previous contents.
                mLoading.stopAnim();
                mHandle.handleError(ProfileActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID among the three views registered in onCreate.
        switch (v.getId()) {
            case R.id.activity_profile_ll_change_password:
                // The change password and healthcard screens are started without extras.
                Intent oi = new Intent(this, ChangePasswordActivity.class);
                startActivity(oi);
                break;

            case R.id.activity_profile_imageview_edit:
                // Packs the current profile into extras under the keys the editor reads;
                // "coming_from" marks this screen as the caller.
                Intent i1 = new Intent(this, EditProfileActivity.class);

                i1.putExtra("coming_from", "main");
                i1.putExtra("father_name", fatherName);
                i1.putExtra("mother_name", motherName);
                i1.putExtra("father_email", fatherEmail);
                i1.putExtra("nationality_id", nationalityId);
                // Some extras are read back from TextViews, so they carry the displayed form. An
                // empty nationality, religion, mother tongue, gender or blood group arrives as
                // "--", and the address arrives as its rendered, trimmed text.
                i1.putExtra("nationality", mTextViewNationality.getText().toString());
                i1.putExtra("mother_email", motherEmail);
                i1.putExtra("father_altphone", fatherAltPhone);
                i1.putExtra("mother_altphone", motherAltPhone);
                i1.putExtra("father_image", fatherImage);
                i1.putExtra("mother_image", motherImage);
                i1.putExtra("father_occupation", fatherOccupation);
                i1.putExtra("mother_occupation", motherOccupation);
                i1.putExtra("father_office_address", fatherOfficeAddress);
                i1.putExtra("mother_office_address", motherOfficeAddress);
                i1.putExtra("father_office_phone", fatherOfficePhone);
                i1.putExtra("mother_office_phone", motherOfficePhone);
                i1.putExtra("student_image", studentImage);
                i1.putExtra("address", mTextViewAddress.getText().toString().trim());
                // The label's prefix is stripped: "House: Red" becomes "Red", and "House: --"
                // becomes "--".
                i1.putExtra("house", mTextViewHouse.getText().toString().replace("House: ", ""));
                i1.putExtra("house_id", houseId);
                i1.putExtra("religion", mTextViewReligion.getText().toString());
                i1.putExtra("religion_id", religionId);
                i1.putExtra("mother_tongue", mTextViewMotherTongue.getText().toString().trim());
                i1.putExtra("mother_tongue_id", motherTongueId);
                // mode sends the display text such as "School Bus", "Private" or "--", not the
                // numeric code from the reply.
                i1.putExtra("mode", mTextViewMode.getText().toString().trim());
                i1.putExtra("driver_name", driverName);
                i1.putExtra("relationship", relationship);
                i1.putExtra("driver_phone", driverPhone);
                i1.putExtra("company_name", comp);
                i1.putExtra("gender", mTextViewGender.getText().toString().trim());
                i1.putExtra("blood_group", mTextViewBloodGroup.getText().toString().trim());
                i1.putExtra("emergency_contact",emergencyContact);
                i1.putExtra("aadhar_no",aadharNo);

                // Club and VPA extras are added only for classes 6 to 10, and ECA extras only for
                // 1 to 10, mirroring the ranges in the callback. Outside those ranges the keys are
                // absent from the intent rather than empty.
                if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 6 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
                    i1.putExtra("club", club);
                    i1.putExtra("vpa", vpa);
                    i1.putExtra("club_id", clubId);
                    i1.putExtra("vpa_id", vpaId);
                }
                if (Integer.parseInt(mPrefs.getString("st_class", "0")) >= 1 && Integer.parseInt(mPrefs.getString("st_class", "0")) <= 10) {
                    i1.putExtra("eca", eca);
                    i1.putExtra("eca_id", ecaId);
                }
                i1.putExtra("allergy", allergy);
                i1.putExtra("past", past);
                i1.putExtra("sibling", sibling);
                i1.putExtra("sibling_school", siblingSchool);
                i1.putExtra("father_income", fatherIncome);
                i1.putExtra("mother_income", motherIncome);

                // The transport name and both route names are sent alongside their IDs, all taken
                // from the last successful reply.
                i1.putExtra("private_mode",transportName);
                i1.putExtra("transport_id",transportId);
                i1.putExtra("morning_route_id",morningRouteId);
                i1.putExtra("morning_route",morningRouteName);
                i1.putExtra("evening_route_id",eveningRouteId);
                i1.putExtra("evening_route",eveningRouteName);

                startActivity(i1);
                break;

            case R.id.activity_profile_healthcare_view_more:
                Intent i = new Intent(this, HealthcardActivity.class);
                startActivity(i);
                break;
        }
    }
}
