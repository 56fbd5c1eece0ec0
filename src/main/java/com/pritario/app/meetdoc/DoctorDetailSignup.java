/*
 * Collects the second sign-up step for a doctor: languages, registration number, one profile
 * image, certificates, portfolio images, specialities, skills, a bio, and a hospital with its
 * location. Picker screens are started with distinct request codes, and onActivityResult handles
 * each result in one of three ways: it reads a static list that the picker fills, it reads intent
 * extras, or it passes a chosen file to compression and then to one of the two AsyncTask
 * uploaders. On a "true" status the uploaders append the server-returned file name to
 * certficationList, portfolioList or profileImageList; these lists back the RecyclerView adapters
 * and are checked by validation. Tapping the signup text validates the fields in a fixed order,
 * writes them into DoctorSignUpActivity.inputParam and posts that map with Volley. On success it
 * clears the static selection lists and finishes both this activity and the one held in
 * DoctorSignUpActivity.doctorsignupact.
 */
package com.pritario.app.meetdoc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.Logger;
import com.pritario.app.helper.EqualSpacingItemDecoration;
import com.pritario.app.helper.ImageCompression;
import com.pritario.app.helper.StorageUtil;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.utils.Orientation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//doctor signup
public class DoctorDetailSignup extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DoctorDetailSignup";
    /**
     * Read when request code 2 returns, and each entry must carry "name" and "id" keys. Because
     * the list is static it outlives this activity, and it is cleared only after a successful
     * sign-up.
     */
    public static ArrayList<HashMap<String, String>> specialityArray = new ArrayList<>();
    private static final int APP_REQUEST_CODE = 9002;
    TextView welcome, signincontinue;
    TextView languageTxt, signupTxt;
    TextView certTxtForRlt, port_txtForRtl, profile_txtForRtl;
    TextView specialityTxt, hospitalTxt, locationTxt;
    EditText skillTxt, bioEdit;
    RecyclerView certifyupload_view;
    RecyclerView portupload_view, profileimagelist;
    RelativeLayout profileimagelay, certifylay, portlay;
    RelativeLayout certDesignUploadlay, portDesignUploadlay, profDesignUploadlay;
    PortfolioImagesAdapter portfolioAdapter, profileImageadapter;
    CertificationAdapter certifyAdapter;
    ImageView backImg;
    LinearLayout aboutfield, signupField;
    EditText registerNo;
    /**
     * Created once in onCreate and reused. Uploads and the sign-up request show it, and the upload
     * callbacks or Volley listeners dismiss it.
     */
    Dialog progressDialog;

    /**
     * Replaced on every picker result, and only its first path is ever used, because each picker
     * is limited to one selection.
     */
    ArrayList<String> pathsAry = new ArrayList<>();
    /**
     * Holds the server-side names of uploaded certificates, not local paths. The click handler
     * stops at 5 entries, and at submit time the list is serialized as a JSON array string.
     */
    ArrayList<String> certficationList = new ArrayList<String>();
    /**
     * Each entry has "name" (sent at sign-up) and "image" (used only for display by the adapter).
     * Picking stops once 10 entries exist.
     */
    ArrayList<HashMap<String, String>> portfolioList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds at most one entry through the normal flow, because the profile tap does nothing while
     * an image is present. Submission reads the "name" of entry 0.
     */
    ArrayList<HashMap<String, String>> profileImageList = new ArrayList<HashMap<String, String>>();
    /**
     * Both start empty and are overwritten from the hospital picker's extras. An empty hospital_id
     * blocks submission, and the current hospital_id is passed back to the picker when it is
     * reopened.
     */
    String location_id = "", hospital_id = "";
    /**
     * Rebuilt from the speciality ids only when the returned list is non-empty. An empty list
     * clears the speciality text instead, and the empty text then stops validation.
     */
    JSONArray specialityparamArray = new JSONArray();

    /**
     * Binds views, swaps upload-row backgrounds for Arabic, routes every clickable view to
     * onClick, and builds the two horizontal image lists and the input filters. The certificate
     * list gets no adapter here; ImageUploadTask attaches one after the first certificate upload
     * succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_signup);
        backImg = (ImageView) findViewById(R.id.back);
        aboutfield = (LinearLayout) findViewById(R.id.aboutfield);
        signupField = (LinearLayout) findViewById(R.id.signupField);
        languageTxt = (TextView) findViewById(R.id.language);
        registerNo = (EditText) findViewById(R.id.register_no);
        profileimagelay = (RelativeLayout) findViewById(R.id.profileimagelay);
        certifylay = (RelativeLayout) findViewById(R.id.certifylay);
        certifyupload_view = (RecyclerView) findViewById(R.id.certifyupload_list);
        portlay = (RelativeLayout) findViewById(R.id.portlay);

        profileimagelist = (RecyclerView) findViewById(R.id.profileimagelist);
        portupload_view = (RecyclerView) findViewById(R.id.portupload_list);
        specialityTxt = (TextView) findViewById(R.id.speciality);
        skillTxt = (EditText) findViewById(R.id.skill);
        bioEdit = (EditText) findViewById(R.id.bio_des);
        hospitalTxt = (TextView) findViewById(R.id.hospital);
        locationTxt = (TextView) findViewById(R.id.location);

        profile_txtForRtl = (TextView) findViewById(R.id.profile_txt);
        profDesignUploadlay = (RelativeLayout) findViewById(R.id.profile_upload);
        certDesignUploadlay = (RelativeLayout) findViewById(R.id.certify_upload);
        certTxtForRlt = (TextView) findViewById(R.id.certtxt);
        port_txtForRtl = (TextView) findViewById(R.id.port_txt);
        portDesignUploadlay = (RelativeLayout) findViewById(R.id.port_upload);

        signupTxt = (TextView) findViewById(R.id.signupTxt);

        // Runs only below API 23: it clears the translucent status flag, enables drawing of the
        // system bar background, and paints the status bar white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        //---------- Language Based Design related Change ---------------//
        SharedPreferences sharedPreferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        // Defaults to "en" when no preference is stored. Only the code "ar" (in any case) switches
        // the three upload rows and their labels to the rtl drawable variants.
        String languageCode = sharedPreferences.getString("language_code", "en");
        if (languageCode.equalsIgnoreCase("ar")) {

            profDesignUploadlay.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            profile_txtForRtl.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);

            certDesignUploadlay.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            certTxtForRlt.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);

            portDesignUploadlay.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            port_txtForRtl.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);

        }
        //---------------------------------------------------------------------------//

        aboutfield.setVisibility(View.VISIBLE);
        // The screen opens with the about section visible and the signup field section hidden.
        signupField.setVisibility(View.GONE);

        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);

        profileimagelay.setOnClickListener(this);
        certifylay.setOnClickListener(this);
        portlay.setOnClickListener(this);

        languageTxt.setOnClickListener(this);
        specialityTxt.setOnClickListener(this);
        hospitalTxt.setOnClickListener(this);
        locationTxt.setOnClickListener(this);
        signupTxt.setOnClickListener(this);

        // The portfolio list and the profile list use the same adapter class, each over its own
        // list. The upload tasks add to these same list objects and then call
        // notifyDataSetChanged, so the lists must never be reassigned.
        portfolioAdapter = new PortfolioImagesAdapter(DoctorDetailSignup.this, portfolioList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DoctorDetailSignup.this, LinearLayoutManager.HORIZONTAL, false);
        portupload_view.setLayoutManager(linearLayoutManager);
        portupload_view.setAdapter(portfolioAdapter);
        portupload_view.addItemDecoration(new EqualSpacingItemDecoration(10));

        profileImageadapter = new PortfolioImagesAdapter(DoctorDetailSignup.this, profileImageList);
        LinearLayoutManager proficeImageManager = new LinearLayoutManager(DoctorDetailSignup.this, LinearLayoutManager.HORIZONTAL, false);
        profileimagelist.setLayoutManager(proficeImageManager);
        profileimagelist.setAdapter(profileImageadapter);
        profileimagelist.addItemDecoration(new EqualSpacingItemDecoration(10));

        // Built once with the loading text and kept for every later upload and for the sign-up
        // call.
        progressDialog = MeetDocApplication.showProgressBar(DoctorDetailSignup.this, getString(R.string.loading));

        // Tap interception
        bioEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the finger moves inside the bio box, the parent is asked not to intercept,
                // so the bio text scrolls instead of the surrounding layout. Returning false still
                // lets the EditText handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        registerNo.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        skillTxt.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        bioEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(500)});
        // setFilters replaces the whole filter array, so this call overrides the earlier skillTxt
        // filter; the skills field ends up with the emoji filter and a 50-character cap.
        skillTxt.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});
        MeetDocApplication.setupUI(DoctorDetailSignup.this, findViewById(R.id.parentlay));
    }

    /**
     * Dispatches taps by view id. The request codes started here and in switchDialog are 1
     * (languages), 2 (specialities), 3 (hospital), 110 (profile image), 150 (certificate image),
     * 151 or 111 (certificate document), 153 (portfolio image) and 107 (storage permission), and
     * onActivityResult or onRequestPermissionsResult matches each one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back
            case R.id.back:
                onBackPressed();
                break;

            // Speciality choose
            case R.id.speciality:
                Intent SpecialityAct = new Intent(DoctorDetailSignup.this, SpecialityActivity.class);
                SpecialityAct.putExtra("wayType", "signup");
                startActivityForResult(SpecialityAct, 2);
                break;

            // Choose Language popup
            case R.id.language:
                Intent langIntent = new Intent(DoctorDetailSignup.this, LanguageListActivity.class);
                langIntent.putExtra("wayType", "signup");
                startActivityForResult(langIntent, 1);
                break;

            // Choose hospital
            case R.id.hospital:
                Intent hosIntent = new Intent(DoctorDetailSignup.this, HospitalListActivity.class);
                hosIntent.putExtra("wayType", "signup");
                // Sends the current choice so the picker can show it. On the first visit this is
                // the empty string.
                hosIntent.putExtra("hospital_id", hospital_id);
                startActivityForResult(hosIntent, 3);
                break;

            case R.id.location:
                // The location is filled only from the hospital picker's result, so tapping it
                // with no hospital chosen only shows a hint, and tapping it after a hospital is
                // chosen does nothing.
                if (hospitalTxt.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.choose_hosalert), Toast.LENGTH_SHORT).show();
                }
                break;

            // Upload profile
            case R.id.profileimagelay:

                // Without storage permission this only asks for it under code 107. Nothing resumes
                // after the user grants it, so the user has to tap the row again.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DoctorDetailSignup.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                } else {
                    // While one profile image exists this branch does nothing, which keeps the
                    // profile list at a single entry.
                    if (profileImageList.size() == 1) {

                    } else {
                        if (checkNetwork()) {
                            // Opens a single-image picker with no camera, video, GIF or folder
                            // view. The result arrives under code 110 with the paths in
                            // "SELECTED_PHOTOS".
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(1)
                                    .setActivityTheme(R.style.MainTheme)
                                    .setActivityTitle(getString(R.string.select_photo_text))
                                    .enableVideoPicker(false)
                                    .enableImagePicker(true)
                                    .enableCameraSupport(false)
                                    .showGifs(false)
                                    .showFolderView(false)
                                    .enableSelectAll(false)
                                    .withOrientation(Orientation.UNSPECIFIED)
                                    .pickPhoto(this, 110);
                        }

                    }
                }
                break;

            // Upload Certification
            case R.id.certifylay:
                // The cap of 5 is checked before the chooser dialog opens. It uses ==, so it holds
                // only while uploads add entries one at a time.
                if (certficationList.size() == 5) {
                    Toast.makeText(getApplicationContext(), getString(R.string.certify_limit), Toast.LENGTH_LONG).show();
                } else {
                    switchDialog(DoctorDetailSignup.this);
                }
                break;

            // Upload portfolio
            case R.id.portlay:

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DoctorDetailSignup.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                } else {
                    // Same permission gate as the profile row; portfolio picking is refused once
                    // 10 images exist, and otherwise the result returns under code 153.
                    if (portfolioList.size() == 10) {
                        Toast.makeText(getApplicationContext(), getString(R.string.portfolio_limit), Toast.LENGTH_LONG).show();
                    } else {
                        if (checkNetwork()) {
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(1)
                                    .setActivityTheme(R.style.MainTheme)
                                    .setActivityTitle(getString(R.string.select_photo_text))
                                    .enableVideoPicker(false)
                                    .enableImagePicker(true)
                                    .enableCameraSupport(false)
                                    .showGifs(false)
                                    .showFolderView(false)
                                    .enableSelectAll(false)
                                    .withOrientation(Orientation.UNSPECIFIED)
                                    .pickPhoto(this, 153);
                        }

                    }
                }
                break;

            // Signup step2
            case R.id.signupTxt:
                String languageParam = languageTxt.getText().toString(),
                        registerNumbParam = registerNo.getText().toString(),
                        specialityParam = specialityTxt.getText().toString(),
                        skillParam = skillTxt.getText().toString();

                // The bio is trimmed and turned into HTML. For "Hi", toHtml gives <p
                // dir="ltr">Hi</p> followed by a newline, and the replace below turns that into
                // <p>Hi</p>.
                SpannableString bioDescparam = new SpannableString(bioEdit.getText().toString().trim());
                String replaceBioDesc = "";
                if (Build.VERSION.SDK_INT >= 24) {
                    replaceBioDesc = Html.toHtml(bioDescparam, 0);
                } else {
                    replaceBioDesc = Html.toHtml(bioDescparam);
                }

                // Only the exact left-to-right attribute is removed, so paragraphs marked
                // dir="rtl" keep their attribute.
                replaceBioDesc = replaceBioDesc.replace(" dir=\"ltr\"", "");

                // Built from server names; for two certificates the result is a string like
                // ["a.jpg","b.pdf"].
                JSONArray certficationArray = new JSONArray(certficationList);
                ArrayList<String> portfolioArray = new ArrayList<>();
                // Only each entry's "name" is submitted; its "image" URL stays local for the
                // thumbnail.
                for (int i = 0; i < portfolioList.size(); i++) {
                    portfolioArray.add(portfolioList.get(i).get("name"));
                }
                JSONArray portfolioParamArray = new JSONArray(portfolioArray);

                // The checks run in this order, and the first failure shows a toast and stops. The
                // registration number needs at least 3 characters and the skills at least 4,
                // counted on the raw untrimmed text, so "ab " passes the registration check.
                if (languageParam.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.choose_lang));
                } else if (registerNumbParam.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.fillFields));
                } else if (registerNumbParam.length() < 3) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, "Registration should be minimum 3 characters");
                } else if (profileImageList.size() == 0) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, "Please upload profile image");
                } else if (certficationList.size() == 0) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.upload_certalert));
                } else if (portfolioList.size() == 0) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.upload_portalert));
                } else if (specialityParam.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.choose_specalert));
                } else if (skillParam.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.fillFields));
                } else if (skillParam.length() < 4) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, "Skill should be minimum 4 characters");
                } else if (replaceBioDesc.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.fillFields));
                } else if (hospital_id.isEmpty()) {
                    MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.choose_hosalert));
                } else {
                    // Adds keys to a shared static map. getParams in signup returns this whole
                    // map, so any keys already in it are posted along with these.
                    DoctorSignUpActivity.inputParam.put("doctor_language", getlanguage());
                    DoctorSignUpActivity.inputParam.put("register_number", registerNo.getText().toString());
                    DoctorSignUpActivity.inputParam.put("profile_image", profileImageList.get(0).get("name"));
                    DoctorSignUpActivity.inputParam.put("certification_upload", certficationArray.toString());
                    DoctorSignUpActivity.inputParam.put("portfolio_images", portfolioParamArray.toString());
                    // Holds the speciality ids as a JSON array string, such as ["4","9"].
                    DoctorSignUpActivity.inputParam.put("speciality_id", specialityparamArray.toString());
                    DoctorSignUpActivity.inputParam.put("skills", skillTxt.getText().toString());
                    DoctorSignUpActivity.inputParam.put("bio_description", replaceBioDesc);
                    DoctorSignUpActivity.inputParam.put("hospital_id", hospital_id);
                    DoctorSignUpActivity.inputParam.put("location_id", location_id);
                    //-------APP LANGUAGE CODE GETTING & SET TO PARAM.-------------//
                    SharedPreferences sharedPreferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                    String languageCode = sharedPreferences.getString("language_code", "en");
                    DoctorSignUpActivity.inputParam.put("language", languageCode);

                    Log.e("SignupParam", "-" + DoctorSignUpActivity.inputParam);

                    // Sent only after every check above has passed.
                    signup();
                }
                break;
            default:
                break;
        }
    }

    // Permission grant check
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // This reads permissions[0] only when the result holds at least one entry.
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));

        // Only code 107, the storage request shared by all upload rows, is handled; other codes
        // are ignored.
        switch (requestCode) {
            case 107: {
                // The settings hint is shown only once per result
                boolean snackbarShown = false;
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    // A plain denial that can still be asked again shows nothing, so the user can
                    // simply tap an upload row to be prompted again.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        Log.e("requestpermission resul", "-boolean " + showRationale + " st " + permission);
                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the system will no longer show the prompt. In that case the user is sent
                        // to the settings page instead.
                        if (showRationale) {
                            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {

                            }
                        } else {
                            if (!snackbarShown) {
                                // The action opens the system app-details screen for the package
                                // named in the URI, where storage access can be switched on by
                                // hand.
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                        "You have previously declined this permission.\n" +
                                                "You must approve this permission in Storage in the app settings on your device.", Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:com.pritario.app.meetdoc"));
                                        startActivity(i);
                                    }
                                });
                                View sbView = snackbar.getView();
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                // Raises the line limit so the long two-sentence message wraps
                                // instead of being cut short.
                                textView.setMaxLines(5);
                                snackbar.show();
                            }
                            // Set after the first permanent denial, so a result holding several
                            // such entries still shows a single snackbar.
                            snackbarShown = true;
                        }

                    }
                }
            }
            break;
        }

    }

    /**
     * Every branch requires RESULT_OK, so a cancelled picker changes nothing. Codes 110, 150, 151
     * and 153 carry local file paths from the picker library, and 111 carries a content Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String languagename = "";
            // Joins the "lname" values with ", " and puts no separator after the last. For
            // example, English and French become "English, French", and an empty list leaves the
            // text empty, which stops validation.
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                languagename += (i == LanguageListActivity.languagearray.size() - 1) ? LanguageListActivity.languagearray.get(i).get("lname") : LanguageListActivity.languagearray.get(i).get("lname") + ", ";
            }

            languageTxt.setText(languagename);
            Log.e("languageParam", "-" + languagename + " langugeId ");

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String hosName = "", locName = "";

            // The hospital picker returns two extra layouts. When a "type" extra is present the
            // location name is under "location", otherwise it is under "name". Both layouts set
            // hospital_id and location_id.
            if (data.hasExtra("type")) {

                hospital_id = data.getStringExtra("hospital_id");
                hosName = data.getStringExtra("hospital");
                location_id = data.getStringExtra("location_id");
                locName = data.getStringExtra("location");

                hospitalTxt.setText(hosName);
                locationTxt.setText(locName);

                Log.e("hospitalGet", "-" + hosName + " location ");

            } else {

                hosName = data.getStringExtra("hospital");
                hospital_id = data.getStringExtra("hospital_id");
                location_id = data.getStringExtra("location_id");
                locName = data.getStringExtra("name");

                hospitalTxt.setText(hosName);
                locationTxt.setText(locName);
                Log.e("hospitalGet", "-" + hosName + " location " + locName);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            String specialityName = "";
            // Builds the display text and the id list in one pass. For example, [{id 4,
            // Cardiology}, {id 9, Dermatology}] gives "Cardiology, Dermatology" and ["4","9"].
            if (specialityArray.size() > 0) {
                ArrayList<String> specialityIds = new ArrayList<>();
                for (int i = 0; i < specialityArray.size(); i++) {

                    specialityName += (i == specialityArray.size() - 1) ? specialityArray.get(i).get("name") : specialityArray.get(i).get("name") + ", ";
                    specialityIds.add(specialityArray.get(i).get("id"));

                }

                specialityTxt.setText(specialityName);
                specialityparamArray = new JSONArray(specialityIds);
                Log.e("specialityGet", "-" + specialityName);
            } else {
                // Clearing the text makes submission stop at the speciality check.
                specialityTxt.setText("");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            // Compresses the first chosen photo, and only when compression finishes is the dialog
            // shown and the result uploaded with type "doctors" through ProfileImageUploadTask.
            // That task appends the result to the profile list rather than to the portfolio list.
            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();

                pathsAry.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));

                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");
                    String selectedFile = pathsAry.get(0);
                    Log.i(TAG, "selectedFile: " + selectedFile);

                    try {
                        // ImageCompression is run as an AsyncTask here, and this subclass's
                        // onPostExecute receives the compressed file path on the UI thread.
                        new ImageCompression(getApplicationContext()) {
                            @Override
                            protected void onPostExecute(String imagePath) {
                                DoctorDetailSignup.this.progressDialog.show();
                                Log.e("Compressed file", "-" + imagePath);


                                new ProfileImageUploadTask("doctors").execute(new String[]{imagePath});
                            }
                        }.execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DoctorDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 151) {
            // Below Android Q the library's document picker returns paths in "SELECTED_DOCS". The
            // first path is uploaded as a certificate without compression, and the dialog is shown
            // before the task starts.
            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();

                pathsAry.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));

                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");
                    String selectedImageFile = pathsAry.get(0);
                    Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                    progressDialog.show();

                    try {
                        new ImageUploadTask("doctor_certificates").execute(new String[]{selectedImageFile});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DoctorDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }

        } else if (resultCode == Activity.RESULT_OK && (requestCode == 150 || requestCode == 153)) {
            // Image picks for certificates (150) and portfolio (153) are both compressed first.
            // The request code, captured in the callback, picks the upload type.
            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();
                pathsAry.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));

                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");
                    String selectedFile = pathsAry.get(0);
                    Log.i(TAG, "selectedFile: " + selectedFile);
                    try {
                        new ImageCompression(getApplicationContext()) {
                            @Override
                            protected void onPostExecute(String imagePath) {
                                DoctorDetailSignup.this.progressDialog.show();
                                Log.e("Compressed file", "-" + imagePath);

                                // "doctors" makes ImageUploadTask's onPostExecute put the result
                                // in the portfolio list, and "doctor_certificates" puts it in the
                                // certificate list.
                                if (requestCode == 153) {
                                    new ImageUploadTask("doctors").execute(new String[]{imagePath});
                                } else {
                                    new ImageUploadTask("doctor_certificates").execute(new String[]{imagePath});
                                }
                            }
                        }.execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(DoctorDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }

        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // From Android Q the PDF comes back as a content Uri, which StorageUtil turns into a
            // file path for the multipart upload.
            progressDialog.show();
            Uri uri = data.getData();
            String realPath = null;
            try {
                realPath = new StorageUtil(getApplicationContext()).getRealPath(getApplicationContext(), uri);
                Log.e("realpath", "-" + realPath);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If path resolution threw, realPath is still null. The task then catches its own
            // failures, and its onPostExecute dismisses the dialog before the empty response fails
            // to parse.
            new ImageUploadTask("doctor_certificates").execute(new String[]{realPath});
        }

    }

    // SignUp API

    private void signup() {
        // Shows the dialog and queues a form POST whose body is DoctorSignUpActivity.inputParam.
        // The listeners below run on the main thread.
        progressDialog.show();
        StringRequest signupReq = new StringRequest(Request.Method.POST, "https://clinic.example/api/doctorsignup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    Logger.v(TAG, "response==" + json);

                    // "true" finishes the flow, while "false" and "error" dismiss the dialog and
                    // show the server message in different dialog styles. On "true" the dialog is
                    // left up because the activity finishes.
                    String status = DefensiveClass.optString(json, "status");
                    if (status.equalsIgnoreCase("true")) {

                        // Clears the static selections from the picker screens so that a later
                        // sign-up starts with empty lists.
                        specialityArray.clear();
                        AddHospital.specialityArray.clear();
                        LanguageListActivity.languagearray.clear();
                        InsuranceListActivity.insuranceArray.clear();

                        Toast.makeText(DoctorDetailSignup.this.getApplicationContext(), DoctorDetailSignup.this.getResources().getString(R.string.doc_signupsuccess), Toast.LENGTH_LONG).show();
                        // Finishes the activity held in the static field first, then this
                        // activity.
                        DoctorSignUpActivity.doctorsignupact.finish();

                        finish();
                        Log.v("responseee", "responsee==" + json);

                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(DoctorDetailSignup.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));

                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();

                        MeetDocApplication.showErrorDialog(DoctorDetailSignup.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    }
                } catch (JSONException e) {
                    // A response that is not JSON only hides the dialog; the user sees no message.
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "sigjup");
                progressDialog.dismiss();
                // Called for its side effect: when the device is offline it shows the network
                // toast.
                checkNetwork();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.d(TAG, "getParams: " + DoctorSignUpActivity.inputParam);
                return DoctorSignUpActivity.inputParam;
            }

        };

        // The timeout is 20 seconds and the retry count is 0, so Volley never re-sends the sign-up
        // POST after a timeout.
        signupReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(signupReq);
    }

    // Choose certificate selection
    public void switchDialog(Context context) {
        // Offers two certificate sources, an image or a document. The dialog closes only when a
        // picker is actually launched, so it stays open while the permission prompt is showing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choosefile_dialog, null);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        TextView imagesTxt = (TextView) view.findViewById(R.id.images);
        TextView filesTxt = (TextView) view.findViewById(R.id.files);
        // Needs storage permission and a network, then opens the single-image picker under code
        // 150, which goes through compression before upload.
        imagesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(DoctorDetailSignup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DoctorDetailSignup.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                } else {
                    if (checkNetwork()) {
                        dialog.dismiss();
                        FilePickerBuilder.getInstance()
                                .setMaxCount(1)
                                .setActivityTheme(R.style.MainTheme)
                                .setActivityTitle(getString(R.string.select_photo_text))
                                .enableVideoPicker(false)
                                .enableImagePicker(true)
                                .enableCameraSupport(false)
                                .showGifs(false)
                                .showFolderView(false)
                                .enableSelectAll(false)
                                .withOrientation(Orientation.UNSPECIFIED)
                                .pickPhoto(DoctorDetailSignup.this, 150);
                    }
                }
            }
        });

        // Needs only the storage permission, with no network check. From Android Q the system
        // chooser, limited to PDFs, returns under 111; below Q the library's document picker
        // returns under 151.
        filesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(DoctorDetailSignup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DoctorDetailSignup.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                } else {
                    dialog.dismiss();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_doc_text)), 111);
                    } else {
                        FilePickerBuilder.getInstance().setMaxCount(1)
                                .enableDocSupport(true)
                                .setActivityTitle(getString(R.string.select_doc_text))
                                .showTabLayout(true)
                                .setActivityTheme(R.style.MainTheme)
                                .pickFile(DoctorDetailSignup.this, 151);
                    }

                }
            }
        });

        dialog.show();
    }

    // Get Language for param
    private String getlanguage() {
        // Returns the language ids from LanguageListActivity.languageIdarray as a JSON array
        // string, for example ["1","3"]. An empty list, or an exception during building, yields ""
        // rather than "[]".
        String languagename = "";

        try {
            ArrayList<String> arry = new ArrayList<String>();
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                arry.add(LanguageListActivity.languagearray.get(i).get("name"));
            }
            JSONArray ary = new JSONArray(LanguageListActivity.languageIdarray);
            languagename = ary.length() == 0 ? "" : ary.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + languagename);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return languagename;
    }

    /**
     * Uploads a certificate or portfolio file
     */

    class ImageUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Json holds the raw response body and stays "" when any step fails, so parsing in
         * onPostExecute then throws and is caught. wayType is sent as the "type" field and decides
         * which list receives the result.
         */
        String Json = "";
        JSONObject jsonobject = null;
        String wayType = "";

        ImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // The multipart framing uses CRLF line ends. Each part opens with "--*****", and the
            // body closes with "--*****--".
            String line = "", lineEnd = "\r\n", twoHyphens = "--", boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            // The most bytes copied per chunk is 1 MiB.
            int maxBufferSize = 1024 * 1024;
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            StringBuilder response = new StringBuilder();
            FileInputStream fileInputStream;

            try {
                String existingFileName = params[0];

                Logger.v(" exsistingFileName", "file" + existingFileName);
                // The file is opened before the connection, so a missing file leaves connection
                // null and the code jumps to the catch blocks.
                fileInputStream = new FileInputStream(new File(existingFileName));

                String urlString = "https://clinic.example/imageuploadapi.php";
                URL url = new URL(urlString);

                // setDoOutput(true) gives the request a body, and the Content-Type header carries
                // the boundary the server uses to split the parts.
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());

                //userid
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The user_id part is sent with an empty value.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("");
                outputStream.writeBytes(lineEnd);

                //type
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The type part is "doctors" or "doctor_certificates", whichever the constructor
                // received.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wayType);
                outputStream.writeBytes(lineEnd);

                //sitename
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://clinic.example/");
                outputStream.writeBytes(lineEnd);

                //image
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The file part is named "images" and its filename is the full local path. It has
                // no per-part Content-Type header.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                Log.e(TAG, "doInBackground: " + outputStream);
                // For a local file, available() gives the bytes left to read. A 2.5 MiB file goes
                // out as chunks of 1 MiB, 1 MiB and 0.5 MiB, and then a zero-length read returns 0
                // and ends the loop. The buffer is allocated once at the first chunk size.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // The CRLF ends the file data, and the closing boundary with trailing hyphens ends
                // the body.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                BufferedReader reader = null;
                Logger.v("in", "in11");

                // getInputStream sends the request and blocks until the response arrives. The
                // lines are joined with no separator between them.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                Logger.v("in", "in15");
                Logger.v("in", "in" + reader);
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                // Set only after the whole response has been read. An exception before this point
                // leaves Json empty.
                Json = response.toString();
                outputStream.flush();
                outputStream.close();
            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Reads the same connection again only to log it. When connection is still null,
                // the NullPointerException is caught here.
                inputStream = new DataInputStream(connection.getInputStream());
                String str;

                while ((str = inputStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }
                inputStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The real result travels through the Json field, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The dialog is hidden before parsing, so it also goes away
            // when the response is empty or malformed.
            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);

                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {

                    // "name" is the server-side file name that is later submitted, and "image" is
                    // its display URL.
                    JSONObject resultObj = jsonobject.optJSONObject("result");
                    String image = DefensiveClass.optString(resultObj, "name"), image_url = DefensiveClass.optString(resultObj, "image");

                    // The first certificate success also attaches the adapter and a vertical
                    // layout manager, since onCreate set none. Each later success builds a fresh
                    // adapter over the same list.
                    if (wayType.equalsIgnoreCase("doctor_certificates")) {
                        certficationList.add(image);

                        certifyAdapter = new CertificationAdapter(DoctorDetailSignup.this, certficationList);
                        LinearLayoutManager catagerylayoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        certifyupload_view.setLayoutManager(catagerylayoutmanager);
                        certifyupload_view.setAdapter(certifyAdapter);

                    } else {
                        // Any type other than "doctor_certificates", which in practice is
                        // "doctors", goes to the portfolio list.
                        HashMap<String, String> portImage = new HashMap<>();
                        portImage.put("name", image);
                        portImage.put("image", image_url);

                        portfolioList.add(portImage);
                        portfolioAdapter.notifyDataSetChanged();

                    }

                } else if (status.equalsIgnoreCase("error")) {
                    // Skips the disabled dialog when the shared application dialog is already on
                    // screen, so a second one is not stacked on top.
                    if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                    } else {
                        MeetDocApplication.disabledDialog(DoctorDetailSignup.this, DefensiveClass.optString(jsonobject, "message"));
                    }

                } else {
                    // Any status other than "true" or "error" just shows the server message as a
                    // toast.
                    Toast.makeText(DoctorDetailSignup.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Uploads the profile image
     */

    class ProfileImageUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Sends the same multipart request as ImageUploadTask. It differs only in onPostExecute,
         * which always adds the result to the profile image list.
         */
        String Json = "";
        JSONObject jsonobject = null;
        String wayType = "";

        ProfileImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String line = "", lineEnd = "\r\n", twoHyphens = "--", boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            int maxBufferSize = 1024 * 1024;
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            StringBuilder response = new StringBuilder();
            FileInputStream fileInputStream;

            try {
                String existingFileName = params[0];

                Logger.v(" exsistingFileName", "file" + existingFileName);
                fileInputStream = new FileInputStream(new File(existingFileName));

                // Posts to the same endpoint, with the same user_id, type and sitename fields as
                // the other uploader.
                String urlString = "https://clinic.example/imageuploadapi.php";
                URL url = new URL(urlString);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());

                //userid
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("");
                outputStream.writeBytes(lineEnd);

                //type
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wayType);
                outputStream.writeBytes(lineEnd);

                //sitename
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://clinic.example/");
                outputStream.writeBytes(lineEnd);

                //image
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                Log.e(TAG, "doInBackground: " + outputStream);
                // Copies in chunks exactly as ImageUploadTask does, up to 1 MiB at a time, and
                // stops when a zero-length read returns 0.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                BufferedReader reader = null;
                Logger.v("in", "in11");

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                Logger.v("in", "in15");
                Logger.v("in", "in" + reader);
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                // Json is filled only on a complete read; otherwise it stays "" and
                // onPostExecute's parse fails into the catch.
                Json = response.toString();
                outputStream.flush();
                outputStream.close();
            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Reads the response a second time only for logging. A null connection, left by a
                // failed file open, ends in the caught NullPointerException.
                inputStream = new DataInputStream(connection.getInputStream());
                String str;

                while ((str = inputStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }
                inputStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Dismissed without an isShowing check. The dialog was shown in the compression
                // callback before this task started.
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);

                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {

                    JSONObject resultObj = jsonobject.optJSONObject("result");
                    String image = DefensiveClass.optString(resultObj, "name"),
                            image_url = DefensiveClass.optString(resultObj, "image");

                    // Uses the same "name" and "image" shape as a portfolio entry, so the shared
                    // adapter class can show it.
                    HashMap<String, String> portImage = new HashMap<>();
                    portImage.put("name", image);
                    portImage.put("image", image_url);

                    // After this the profile tap does nothing until the list changes again, and
                    // submission reads this entry's "name".
                    profileImageList.add(portImage);
                    profileImageadapter.notifyDataSetChanged();

                } else if (status.equalsIgnoreCase("error")) {
                    // Like the other uploader, the disabled dialog is skipped when the shared
                    // dialog is already showing.
                    if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                    } else {
                        MeetDocApplication.disabledDialog(DoctorDetailSignup.this, DefensiveClass.optString(jsonobject, "message"));
                    }

                } else {
                    Toast.makeText(DoctorDetailSignup.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }

    //Network Check
    private boolean checkNetwork() {
        // A network counts as available when it is CONNECTED or CONNECTING. When there is no
        // active network, or it is in any other state, the method shows the network toast itself
        // and returns false, so callers just skip their action.
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null
                && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork
                .getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.neterror));
            return false;
        }

    }
}
