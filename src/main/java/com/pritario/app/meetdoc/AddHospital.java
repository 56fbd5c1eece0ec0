/*
 * Collects a new hospital's name, description, location, specialities, insurance plans and one
 * logo, posts them to the server, and hands the created hospital's id, name and location back to
 * the calling screen. onCreate wires the form and a horizontal logo strip. onClick either
 * validates and submits, or launches pickers whose results onActivityResult folds into the fields
 * that addHospital later reads. A picked photo is compressed, then sent by ImageUploadTask as
 * multipart form data, and the server's file name is stored in logolist, which the adapter and the
 * final request share. checkNetwork gates photo handling and explains request failures by toast.
 */
package com.pritario.app.meetdoc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Screen for adding a hospital; it listens to its own clicks and returns its result through
 * setResult before finishing.
 */
public class AddHospital extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AddHospital";
    ImageView backImg;
    TextView portTxt;
    EditText hospital,hospital_des;
    TextView locationTxt, specialityTxt, insuranceTxt, doneTxt;
    RelativeLayout logolay, logouploadlay;
    RecyclerView logoupoad_list;
    /**
     * Read in onActivityResult after the speciality screen returns with request code 2; each map
     * supplies "name" and "id" keys. Being static, it is shared by every instance of this screen.
     */
    public static ArrayList<HashMap<String, String>> specialityArray = new ArrayList<>();
    /**
     * Backs the logo strip's adapter; onClick refuses a new pick once it holds one entry, and
     * addHospital sends entry 0's "name" as the logo.
     */
    ArrayList<HashMap<String, String>> logolist = new ArrayList<>();
    String insurance_id = "";
    PortfolioImagesAdapter adapter;
    /**
     * Filled from the location screen's result (request code 3) and sent as request params; they
     * stay empty until a location is chosen.
     */
    String location = "", latitude = "", longitude = "", country = "";
    /**
     * Built once in onCreate; shown before an upload or the add request and dismissed in their
     * callbacks.
     */
    Dialog progressDialog;
    /**
     * Selected ids serialized with toString into the speciality_id and insurance_id params, e.g.
     * ids 4 and 9 become ["4","9"].
     */
    JSONArray specialityparamArray = new JSONArray(), insuranceparamArray = new JSONArray();
    ArrayList<String> pathsAry = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addhospital);
        backImg = findViewById(R.id.back);
        hospital = findViewById(R.id.hospital);
        hospital_des = findViewById(R.id.hospital_des);
        locationTxt = findViewById(R.id.locationtxt);
        specialityTxt = findViewById(R.id.speciality);
        insuranceTxt = findViewById(R.id.insurance);
        portTxt = findViewById(R.id.port_txt);
        logolay = findViewById(R.id.logolay);
        logouploadlay = findViewById(R.id.logo_upload);
        logoupoad_list = findViewById(R.id.logoupload_list);
        doneTxt = findViewById(R.id.doneTxt);

        // Rotating the back arrow 180 degrees in right-to-left layouts keeps it pointing toward
        // the reading start.
        backImg.setVisibility(View.VISIBLE);
        if (MeetDocApplication.isRTL(AddHospital.this))
            backImg.setRotation(180);
        else
            backImg.setRotation(0);
        // The adapter holds the same logolist instance, so adding to the list and calling
        // notifyDataSetChanged after an upload shows the new logo.
        adapter = new PortfolioImagesAdapter(AddHospital.this, logolist);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddHospital.this, LinearLayoutManager.HORIZONTAL, false);
        logoupoad_list.setLayoutManager(mLayoutManager);
        logoupoad_list.setAdapter(adapter);
        logoupoad_list.addItemDecoration(new EqualSpacingItemDecoration(10));
        // Language comes from "LangPref" with "en" as default; Arabic swaps in backgrounds whose
        // rounded corners sit on the mirrored side. The same preference is sent as "language" in
        // addHospital.
        SharedPreferences sharedPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        String language_code = sharedPref.getString("language_code", "en");
        if (language_code.equalsIgnoreCase("ar")) {
            logouploadlay.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            portTxt.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);
        }
        backImg.setOnClickListener(this);
        locationTxt.setOnClickListener(this);
        specialityTxt.setOnClickListener(this);
        insuranceTxt.setOnClickListener(this);
        logolay.setOnClickListener(this);
        insuranceTxt.setOnClickListener(this);
        doneTxt.setOnClickListener(this);
        // Emojis are blocked and lengths capped at 30 characters for the name and 170 for the
        // description.
        hospital.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        hospital_des.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(170)});
        // Creating the dialog here only prepares it; it is not shown until an upload or submit
        // starts.
        progressDialog = MeetDocApplication.showProgressBar(AddHospital.this, getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Checks run in order and the first failure toasts and stops; addHospital runs only
            // when all pass. The name is checked for emptiness before length, so "AB" gets the
            // three-character message while "" gets the fill-fields one. Speciality, insurance and
            // location are judged by their displayed text, which onActivityResult sets or clears.
            case R.id.doneTxt: {
                String hospital_name = hospital.getText().toString();
                String hospital_description = hospital_des.getText().toString();
                String location = locationTxt.getText().toString();
                String speciality = specialityTxt.getText().toString();
                String insurance = insuranceTxt.getText().toString();
                if (hospital_name.isEmpty())
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.fillFields));
                else if (hospital_name.length()<3)
                    MeetDocApplication.normalToast(AddHospital.this, "Hospital should be minimum 3 characters");
                else if (hospital_description.isEmpty())
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.fillFields));
                else if (location.isEmpty())
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.choose_loc));
                else if (speciality.isEmpty())
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.choose_specalert));
                else if (insurance.isEmpty())
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.choose_insalert));
                else if (logolist.size() == 0)
                    MeetDocApplication.normalToast(AddHospital.this, getString(R.string.hoslogo_alert));
                else
                    addHospital();
                break;
            }
            case R.id.insurance:
                // Request code 1; the selection is read back from
                // InsuranceListActivity.insuranceArray in onActivityResult.
                Intent insurance = new Intent(AddHospital.this, InsuranceListActivity.class);
                insurance.putExtra("insurance_id", insurance_id);
                insurance.putExtra("wayType", "");
                startActivityForResult(insurance, 1);
                break;
            case R.id.locationtxt:
                // Request code 3; the chosen place returns as "name", "lat", "lon" and "country"
                // extras.
                Intent choose_location = new Intent(AddHospital.this, ChooseLocation.class);
                choose_location.putExtra("wayType", "addhospital");
                startActivityForResult(choose_location, 3);
                break;
            case R.id.logolay:
                // Without storage permission this tap only raises the request (code 107), and the
                // picker is not opened; the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(AddHospital.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            AddHospital.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            107);
                } else {
                    // A second logo is refused while one is already in the list.
                    if (logolist.size() == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.logo_limit), Toast.LENGTH_LONG).show();
                    } else {
                        if (checkNetwork()) {
                            // Opens an image-only picker limited to one photo, without camera,
                            // GIFs or folder view; its result arrives as request code 153 with the
                            // "SELECTED_PHOTOS" extra.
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

            case R.id.speciality:
                // Request code 2; the selection is read back from the static specialityArray.
                Intent speciality = new Intent(AddHospital.this, SpecialityActivity.class);
                speciality.putExtra("wayType", "addhospital");
                startActivityForResult(speciality, 2);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));
        // Only the storage request raised in onClick is handled; other codes are ignored.
        if (requestCode == 107) {

            // Makes sure at most one snackbar appears per callback even if several permissions
            // come back denied.
            boolean isAlertshowed = false;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show means the system will not prompt again,
                    // so the user is pointed to the app's settings instead.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.e("requestpermission resul", "-boolean " + showRationale + " st " + permission);

                    if (!showRationale && !isAlertshowed) {

                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You have previously declined this permission.\nYou must approve this permission in Storage in the app settings on your device.", Snackbar.LENGTH_LONG)
                                .setAction("Settings", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the system detail page for this package, where
                                        // storage permission can be granted by hand.
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.pritario.app.meetdoc")));
                                    }
                                });
                        // Raising the line limit to 5 keeps the two-sentence message from being
                        // cut off.
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setMaxLines(5);
                        snackbar.show();
                        isAlertshowed = true;
                    } else {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo pick result; nothing is done without a connection, since the picked image is
        // uploaded at once.
        if (resultCode == RESULT_OK && requestCode == 153) {
            if (checkNetwork()) {
                // A fresh list each time, so paths from an earlier pick cannot linger.
                pathsAry = new ArrayList<>();
                pathsAry.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");
                    // Only the first path is used, matching the picker's max count of one.
                    final String selectedFile = pathsAry.get(0);
                    Log.i(TAG, "selectedFile: " + selectedFile);
                    try {
                        /* Compress image */
                        new ImageCompression(getApplicationContext()) {
                            @Override
                            protected void onPostExecute(String imagePath) {
                                progressDialog.show();
                                Log.e("Compressed file", "-" + imagePath);
                                ImageUploadTask imageupload = new ImageUploadTask("hospital");
                                imageupload.execute(imagePath);
                            }
                        }.execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AddHospital.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Names are joined with ", " and no trailing separator, while ids go into the JSON
            // array: names Cardio and Dental with ids 4 and 9 give "Cardio, Dental" and ["4","9"].
            // An empty selection clears the text, which makes submit validation fail.
            String specialitys = "";
            if (specialityArray.size() > 0) {
                ArrayList<String> speciality_arry = new ArrayList<>();
                for (int i = 0; i < specialityArray.size(); i++) {
                    if (i == specialityArray.size() - 1)
                        specialitys += specialityArray.get(i).get("name");
                    else specialitys += specialityArray.get(i).get("name") + ", ";

                    speciality_arry.add(specialityArray.get(i).get("id"));
                }
                specialityTxt.setText(specialitys);
                specialityparamArray = new JSONArray(speciality_arry);
                Log.e("specialityGet", "-" + specialitys);
            } else
                specialityTxt.setText("");
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Same joining as for specialities, using InsuranceListActivity's static list.
            String insurance_name = "";
            if (InsuranceListActivity.insuranceArray.size() > 0) {
                ArrayList<String> insurance_arry = new ArrayList<>();
                for (int i = 0; i < InsuranceListActivity.insuranceArray.size(); i++) {
                    if (i == InsuranceListActivity.insuranceArray.size() - 1)
                        insurance_name += InsuranceListActivity.insuranceArray.get(i).get("name");
                    else
                        insurance_name += InsuranceListActivity.insuranceArray.get(i).get("name") + ", ";
                    insurance_arry.add(InsuranceListActivity.insuranceArray.get(i).get("id"));
                }
                insuranceTxt.setText(insurance_name);
                insuranceparamArray = new JSONArray(insurance_arry);
                Log.e("insuranceGet", "-" + insurance_name);
            } else
                insuranceTxt.setText("");
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Stores the chosen place for addHospital's params and shows its name.
            location = data.getStringExtra("name");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lon");
            country = data.getStringExtra("country");
            locationTxt.setText(location);
        }
    }
    /**
     * Uploads one image file on a background thread. wayType becomes the "type" form field.
     * doInBackground always returns null, so the response body travels to onPostExecute through
     * the Json field instead.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        JSONObject jsonobject = null;
        String Json = "";
        String wayType = "";

        ImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... paths) {
            // Multipart delimiters: each part opens with "--" plus the boundary and CRLF, and the
            // body closes with "--" boundary "--".
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            StringBuilder jsonResults = new StringBuilder();
            HttpURLConnection urlConnection = null;
            try {
                String existingFileName = paths[0];
                Logger.v(" exsistingFileName", "file" + existingFileName);

                FileInputStream fileInputStream = new FileInputStream(new File(existingFileName));
                URL url = new URL("https://app.example/imageuploadapi.php");
                // open a URL connection to the Servlet
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true); // Allow Inputs
                urlConnection.setDoOutput(true); // Allow Outputs
                urlConnection.setUseCaches(false); // Don't use a Cached Copy
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary named in this header must match the one written between parts, or
                // the server cannot split the body.
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // Create a new output stream and write data
                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

                // Writes form fields user_id, type and sitename, each as a header line, a blank
                // line, the value and a line end, before the file part.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("");
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wayType);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://app.example/");
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The file part uses the full local path as its filename.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);

                Log.e(TAG, "doInBackground: " + outputStream);
                // Read file
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // Ends the file part and closes the multipart body.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                Logger.v("in", "in11");

                // Reading the response sends the request; lines are appended without separators
                // into one string.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                Logger.v("in", "in15");
                Logger.v("in", "in" + in);
                while ((line = in.readLine()) != null) {
                    jsonResults.append(line);
                }
                Logger.e("MediaPlayer", "File is written");

                fileInputStream.close();
                // Json is set only on this success path; after any exception it stays "", and
                // onPostExecute's parse then throws and is caught, leaving logolist unchanged.
                Json = jsonResults.toString();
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
            // Reads the connection's response again only for logging; if the connection was never
            // opened, the resulting NullPointerException is caught here.
            try {
                DataInputStream inStream = new DataInputStream(urlConnection.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }
                inStream.close();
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
                // Dismissing before parsing ensures the dialog closes even when the response
                // cannot be parsed.
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json","json="+jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                // On "true" the server's result name and image are added as the logo, and that
                // name is later sent as hospital_logo. On "error" a blocking dialog appears unless
                // another dialog is already showing; any other status shows the message as a
                // toast.
                if(status.equalsIgnoreCase("true")){
                    JSONObject json = jsonobject.optJSONObject("result");
                    String name = DefensiveClass.optString(json, "name");
                    String image = DefensiveClass.optString(json, "image");
                    HashMap<String, String> data = new HashMap<>();
                    data.put("name", name);
                    data.put("image", image);
                    logolist.add(data);
                    adapter.notifyDataSetChanged();
                }else if(status.equalsIgnoreCase("error")){
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.disabledDialog(AddHospital.this, DefensiveClass.optString(jsonobject, "message"));
                }else {
                    Toast.makeText(AddHospital.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }

    }
    /**
     * Submits the form through Volley; getParams is called when the request is sent, so it reads
     * the form's current values. On success the created hospital is returned to the caller and
     * this screen finishes.
     */
    private void addHospital(){
        progressDialog.show();
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://app.example/api/addhospital",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            Logger.v(TAG, "response==" + jsonObject);
                            String status = DefensiveClass.optString(jsonObject,"status");
                            // The caller receives hospital_id, hospital, location and location_id
                            // extras with RESULT_OK.
                            if(status.equalsIgnoreCase("true")){
                                JSONObject result = jsonObject.getJSONObject("result");
                                Intent intent = new Intent();
                                intent.putExtra("hospital_id",DefensiveClass.optString(result,"hospital_id"));
                                intent.putExtra("hospital",DefensiveClass.optString(result,"hospital_name"));
                                intent.putExtra("location",DefensiveClass.optString(result,"location"));
                                intent.putExtra("location_id",DefensiveClass.optString(result,"location_id"));
                                setResult(RESULT_OK, intent);
                                finish();

                                Log.v("responseee", "responsee==" + jsonObject);
                            }else if(status.equalsIgnoreCase("false")){
                                MeetDocApplication.showDialog(AddHospital.this, getString(R.string.alert),DefensiveClass.optString(jsonObject, "message"));
                            }else if(status.equalsIgnoreCase("error")){
                                MeetDocApplication.showDialog(AddHospital.this, getString(R.string.alert),DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // checkNetwork toasts only when no connection exists, so other server errors close
                // the dialog silently.
                progressDialog.dismiss();
                checkNetwork();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> header = new HashMap<>();
                header.put("hospital_name", hospital.getText().toString().trim());
                header.put("description", hospital_des.getText().toString().trim());
                header.put("location", location);
                header.put("latitude", latitude);
                header.put("longitude", longitude);
                header.put("speciality_id", specialityparamArray.toString());
                header.put("insurance_id", insuranceparamArray.toString());
                // Safe to index because the done-button validation requires at least one logo
                // before addHospital runs.
                header.put("hospital_logo",logolist.get(0).get("name"));
                SharedPreferences sharedPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                header.put("language", sharedPref.getString("language_code", "en"));
                Log.d(TAG, "getParams: "+header);
                return header;
            }
        };
        // A 20-second timeout with zero retries, so a timed-out POST is not sent again.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide Volley queue, which runs it off the main thread and calls
        // back on it.
        MeetDocApplication.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Returns true when the active network is connected or still connecting; with no active
     * network or any other state it toasts the network error and returns false.
     */
    private boolean checkNetwork() {
       /* Function for getting network is avialble and connected */
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.normalToast(AddHospital.this, getString(R.string.neterror));
        return false;
    }
}
