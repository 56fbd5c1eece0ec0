/*
 * Lets the user view, add and remove up to five photos of a listing plus an optional video link,
 * and saves them to the server. Photos arrive as a JSON "photos" array, either from
 * MyListings.listingAry at the given position (status "incomplete" or "completed") or from
 * ListSpaceStepTwo.datas (status "add"), and their URLs fill addedAry, which PhotosAdapter draws.
 * A new photo goes through ImagePicker, is saved to a file, and ImageUploadTask posts it and
 * appends the returned URL. createListing posts the current file names and video link, copies the
 * reply into that shared static data, then closes the screen.
 */
package com.pritario.app.meetdoc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.ImagePicker;
import com.pritario.app.helper.ImageStorage;
import com.squareup.picasso.Picasso;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the photo list and the video link field; every change to the photo set goes
 * through addedAry and then either the upload task or createListing.
 */
public class ListAddPhotos extends BaseActivity implements View.OnClickListener {
    ImageView back, addBtn;
    TextView title, upload;
    EditText videoURL;
    ListView listView;
    PhotosAdapter photosAdapter;
    /**
     * Listing id read by getImages from whichever source matches status; sent as "list_id" and
     * left empty when neither source loads.
     */
    String listId = "";
    /**
     * Intent extra that picks both where photos are read from and where createListing writes the
     * reply back: "incomplete"/"completed" use MyListings.listingAry, "add" uses
     * ListSpaceStepTwo.datas.
     */
    String status = "";
    Dialog dialog;
    /**
     * Index into MyListings.listingAry, used only for the "incomplete" and "completed" paths.
     */
    int position;
    /**
     * Full image URLs in display order; the adapter holds this same list, so each add or remove is
     * followed by notifyDataSetChanged. The add paths in onClick allow it to grow only while it
     * holds fewer than five entries.
     */
    ArrayList<String> addedAry = new ArrayList<>();
    String TAG = "ListAddPhotos";
    /**
     * Server-side "name" of each image uploaded on this screen, appended in onPostExecute.
     */
    ArrayList<String> uploadAry = new ArrayList<>();
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_add_photos);
        // Paired with the unregister in onPause and the register in onResume.
        MeetDocApplication.registerReceiver(this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        addBtn = (ImageView) findViewById(R.id.addBtn);
        listView = (ListView) findViewById(R.id.listView);
        upload = (TextView) findViewById(R.id.upload);
        videoURL = (EditText) findViewById(R.id.videoURL);

        addBtn.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // Mirrors the back arrow for right-to-left layouts.
        if (MeetDocApplication.isRTL(ListAddPhotos.this))
            back.setRotation(180.0F);
        else
            back.setRotation(0.0F);
        title.setText(getString(R.string.photos));
        addBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        upload.setOnClickListener(this);
        // Both extras are required; a missing "position" extra fails when the null value is
        // unboxed to int.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");

        // Only existing listings prefill the video field from the stored "video_url"; for "add"
        // the field keeps its layout default.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
            photosAdapter = new PhotosAdapter(ListAddPhotos.this, addedAry);
            listView.setAdapter(photosAdapter);
            videoURL.setText(MyListings.listingAry.get(position).get("video_url"));
            Log.d(TAG, "onCreate: " + MyListings.listingAry.get(position));
        }


        MeetDocApplication.setupUI(ListAddPhotos.this, findViewById(R.id.parentLay));
        // getImages fills addedAry in place, and the adapter built next wraps that same list, so
        // the loaded photos appear on the first layout.
        getImages();

        photosAdapter = new PhotosAdapter(ListAddPhotos.this, addedAry);
        listView.setAdapter(photosAdapter);

        // The single dialog reused by showDialog; the title feature has to be requested before
        // showDialog sets its content view.
        dialog = new Dialog(ListAddPhotos.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Parses the source's "photos" JSON array and appends each item's "image_org" to addedAry. For
     * example, [{"image_org":"a/b/p1.jpg"},{"image_org":"a/b/p2.jpg"}] adds "a/b/p1.jpg" and
     * "a/b/p2.jpg". Any exception is only logged, so a bad array leaves whatever items were read
     * before the failure; an empty source or another status loads nothing and leaves listId empty.
     */
    private void getImages() {
        try {
            if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete")
                    || status.equalsIgnoreCase("completed"))) {
                listId = MyListings.listingAry.get(position).get("list_id");
                JSONArray photoAry = new JSONArray(MyListings.listingAry.get(position).get("photos"));
                for (int i = 0; i < photoAry.length(); i++) {
                    JSONObject itemObj = photoAry.getJSONObject(i);
                    addedAry.add(DefensiveClass.optString(itemObj, "image_org"));
                }

            } else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")) {
                // For a new listing the id and photos come from the data built by the previous
                // step screen, not from MyListings.
                listId = ListSpaceStepTwo.datas.get("list_id");
                JSONArray photoAry = new JSONArray(ListSpaceStepTwo.datas.get("photos"));
                for (int i = 0; i < photoAry.length(); i++) {
                    JSONObject itemObj = photoAry.getJSONObject(i);
                    addedAry.add(DefensiveClass.optString(itemObj, "image_org"));
                }
            }
            Logger.v("addedAry", "addedAry=" + addedAry);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {

            int grantstorage = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheck = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.CAMERA);

            if ((permissionCheck == PackageManager.PERMISSION_GRANTED)
                    && (grantstorage == PackageManager.PERMISSION_GRANTED)) {
                ImagePicker.pickImage(ListAddPhotos.this, getString(R.string.select_your_image));
            }

        }
    }

    /**
     * position is an index into addedAry, passed by the adapter as the row index or the row index
     * plus one. On OK the photo is dropped and createListing runs at once, so the server receives
     * the shortened list; a successful reply then closes this screen.
     */
    private void removeImage(final int position) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.suretoremove));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        addedAry.remove(position);
                        Logger.v("addedAry", "addedAry==" + addedAry);
                        // Tells the previous step screen to reload its images after this change.
                        ListSpaceStepTwo.reloadImage = true;
                        createListing(true);
                        photosAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Builds a Volley POST for the listing's photos and video link. Volley calls getParams when
     * the request is sent, so the body reflects addedAry and the video field at that moment. The
     * reply is parsed by ApiParsing and written back before the activity finishes.
     */
    private void createListing(boolean from) {
        try {
            StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://listings.example/api/createlisting", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Logger.v("res", "res=" + response);
                        ApiParsing apiParsing = new ApiParsing(ListAddPhotos.this);
                        HashMap<String, String> result = new HashMap<>();
                        result.putAll(apiParsing.getMyListingResponse(response));
                        // Write-back for existing listings happens only for "incomplete", when the
                        // reply parsed to a non-empty map, the step screen's photo label exists
                        // and MyListings has data; "completed" skips write-back but still
                        // finishes.
                        if (status.equalsIgnoreCase("incomplete") && result.size() > 0 &&
                                ListSpaceStepTwo.addPhotos != null && MyListings.listingAry.size() > 0) {
                            // The count comes from the local list, while photos and video_url come
                            // from the server's reply.
                            MyListings.listingAry.get(position).put("image_count", String.valueOf(addedAry.size()));
                            MyListings.listingAry.get(position).put("photos", result.get("photos"));
                            MyListings.listingAry.get(position).put("video_url", result.get("video_url"));
                            ListSpaceStepTwo.addPhotos.setText(addedAry.size() + " " + getString(R.string.photos));
                            ListSpaceStepTwo.imageCheck.setChecked(true);
                            ListSpaceStepTwo.reloadImage = true;
                        }
                        // Same write-back for a listing still being created, into the step
                        // screen's shared data map.
                        if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0
                                && ListSpaceStepTwo.addPhotos != null) {
                            ListSpaceStepTwo.datas.put("photos", result.get("photos"));
                            ListSpaceStepTwo.datas.put("image_count", String.valueOf(addedAry.size()));
                            ListSpaceStepTwo.datas.put("video_url", result.get("video_url"));
                            ListSpaceStepTwo.addPhotos.setText(addedAry.size() + " " + getString(R.string.photos));
                            ListSpaceStepTwo.imageCheck.setChecked(true);
                            ListSpaceStepTwo.reloadImage = true;
                        }
                        // Reached after any parsed reply, so the screen closes even when neither
                        // write-back branch ran; a Volley error only logs and leaves the screen
                        // open.
                        finish();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Each stored URL is reduced to its last path segment, so "a/b/p1.jpg" becomes
                    // "p1.jpg" and two photos give ["p1.jpg","p2.jpg"]. Entries with no "/" are
                    // left out of the array.
                    JSONArray photoJson = new JSONArray();
                    if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
                        for (int i = 0; i < addedAry.size(); i++) {
                            if (addedAry.get(i).contains("/")) {
                                String[] split = addedAry.get(i).split("/");
                                photoJson.put(split[split.length - 1]);
                            }
                        }
                    } else {
                        for (int i = 0; i < addedAry.size(); i++) {
                            if (addedAry.get(i).contains("/")) {
                                String[] split = addedAry.get(i).split("/");
                                photoJson.put(split[split.length - 1]);
                            }
                        }
                    }
                    Logger.v("photoJson", "photoJson=" + photoJson);
                    Map<String, String> params = new HashMap<>();
                    // photo is sent as the JSON array's string form, not as repeated form fields.
                    params.put("user_id", GetSet.getUserId());
                    params.put("list_id", listId);
                    params.put("photo", photoJson.toString());
                    // video_url is included only when the field has text.
                    if (!videoURL.getText().toString().equals("")) {
                        params.put("video_url", videoURL.getText().toString());
                    }
                    Logger.v("map", "map=" + params);
                    return params;
                }

            };
            // Twenty-second timeout and zero retries, so the POST is sent at most once.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addToRequestQueue(jsonReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel true shows the non-cancelable "uploading" dialog sized to 80% of the display width,
     * e.g. 1080 px wide gives 864 px; false dismisses it. The content view and title are set again
     * on every call.
     */
    public void showDialog(boolean cancel) {
        Display display;
        display = getWindowManager().getDefaultDisplay();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.switch_dialog_bg);
        dialog.getWindow().setLayout(display.getWidth() * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.switchText);
        dialogTitle.setText(getResources().getString(R.string.uploading));

        if (cancel) {
            dialog.show();
        } else dialog.dismiss();

    }

    /**
     * Lowercases the text, then requires the whole string to match Android's WEB_URL pattern,
     * since matches() accepts no partial match.
     */
    private boolean isValidUrl(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url.toLowerCase());
        return m.matches();
    }

    /**
     * Only request code 234 with RESULT_OK is handled. The picked bitmap is saved under "profile"
     * as "<seconds since epoch>.jpg", e.g. 1700000000.jpg, and its absolute path is handed to the
     * upload task.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 234) {
            Bitmap bitmap = ImagePicker.getImageFromResult(ListAddPhotos.this, requestCode, resultCode, data);
            ImageStorage imageStorage = new ImageStorage(ListAddPhotos.this);
            String fileName = String.valueOf(System.currentTimeMillis() / 1000);
            // This local status shadows the field and holds the save result; only "success"
            // continues to the upload.
            String status = imageStorage.saveToSdCard(bitmap, "profile", fileName + ".jpg");
            if (status.equals("success")) {
                File imageFile = imageStorage.getImage("profile", fileName + ".jpg");
                String selectedImageFile = imageFile.getAbsolutePath();
                Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                // The upload runs off the main thread; its reply is applied in onPostExecute.
                new ImageUploadTask().execute(selectedImageFile);
            } else {
                MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                // Guards the button against repeated taps.
                MeetDocApplication.preventMultipleClick(addBtn);
                int internetPermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.CAMERA);
                int storagePermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Both camera and storage access are needed before the picker opens; otherwise
                // they are requested with code 100 and onRequestPermissionsResult opens the
                // picker.
                if ((internetPermission == PackageManager.PERMISSION_GRANTED)
                        && (storagePermission == PackageManager.PERMISSION_GRANTED)) {
                    // Five photos is the cap for adding from this screen.
                    if (addedAry.size() < 5) {
                        ImagePicker.pickImage(ListAddPhotos.this, getString(R.string.select_your_image));
                    } else {
                        MeetDocApplication.normalToast(ListAddPhotos.this,
                                getResources().getString(R.string.addimage));
                    }
                } else {
                    ActivityCompat.requestPermissions(ListAddPhotos.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;

            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;

            // Starts the camera app with output to temp.jpg at the external storage root; with no
            // camera app the ActivityNotFoundException becomes a toast.
            case R.id.cameraBtn:
                if (addedAry.size() < 5) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.device_error_message));
                    }
                } else {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.addimage));
                }
                break;

            // Opens the system image picker with request code 2 while fewer than five photos are
            // present.
            case R.id.galleryBtn:
                if (addedAry.size() < 5) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                } else {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.addimage));
                }
                break;
            case R.id.upload:
                MeetDocApplication.preventMultipleClick(upload);
                // Checks run in order: at least one photo, then a non-empty video link must be a
                // valid URL, and only then is the listing saved.
                if (addedAry.size() == 0) {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.notoadd));
                } else if (!videoURL.getText().toString().equalsIgnoreCase("") && !isValidUrl(videoURL.getText().toString())) {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.enter_valid_url));
                } else {
                    createListing(false);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Posts one image file as multipart form data with user_id, type, imagecount, sitename and the
     * file under "images", and keeps the reply body in Json. doInBackground returns null, so
     * onPostExecute works from the Json field rather than its result argument.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        JSONObject jsonobject = null;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the main thread; stays empty if the request fails.
         */
        String Json = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... paths) {

            StringBuilder response = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                final String END_OF_LINE = "\r\n";
                final String END_OF_INPUT = "--";
                // Each part starts with "--" plus this boundary and CRLF, and the body ends with
                // "--" boundary "--"; it must match the Content-Type header below.
                final String BOUNDARY_STRING = "*****";
                String selectedImageFile = paths[0];

                Logger.v(TAG, "file" + selectedImageFile);
                String exsistingFileName = selectedImageFile;
                FileInputStream fin = new FileInputStream(selectedImageFile);

                URL url = new URL("https://listings.example/imageuploadapi.php");
                conn = (HttpURLConnection) url.openConnection();


                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY_STRING);

                DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());

                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_LINE);

                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + END_OF_LINE);
                dataOutputStream.writeBytes(END_OF_LINE);
                dataOutputStream.writeBytes(GetSet.getUserId());
                dataOutputStream.writeBytes(END_OF_LINE);

                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_LINE);

                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + END_OF_LINE);
                dataOutputStream.writeBytes(END_OF_LINE);
                dataOutputStream.writeBytes("listing");
                dataOutputStream.writeBytes(END_OF_LINE);

                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_LINE);

                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"imagecount\"" + END_OF_LINE);
                dataOutputStream.writeBytes(END_OF_LINE);
                // Count taken before this image is added, e.g. "2" when two photos are already
                // shown.
                dataOutputStream.writeBytes(String.valueOf(addedAry.size()));
                dataOutputStream.writeBytes(END_OF_LINE);

                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_LINE);

                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + END_OF_LINE);
                dataOutputStream.writeBytes(END_OF_LINE);
                dataOutputStream.writeBytes("https://listings.example/");
                dataOutputStream.writeBytes(END_OF_LINE);

                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_LINE);

                // The filename sent is the file's absolute path on the device.
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" +
                        exsistingFileName + "\"" + END_OF_LINE);
                Log.d(TAG, "exsistingFileName" + exsistingFileName);
                dataOutputStream.writeBytes(END_OF_LINE);
                Logger.e(TAG, "Headers are written");

                // buffer sized to the available bytes, capped at 1 MB
                int bytesAvailable = fin.available();

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fin.read(buffer, 0, bufferSize);
                // Worked example for a 2.5 MB file: reads of 1 MB, 1 MB and 0.5 MB, then
                // available() is 0, so bufferSize is 0, read returns 0 and the loop ends.
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fin.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fin.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file
                // data...
                dataOutputStream.writeBytes(END_OF_LINE);
                // The closing boundary has to be written before getInputStream, which completes
                // the request and waits for the reply.
                dataOutputStream.writeBytes(END_OF_INPUT + BOUNDARY_STRING + END_OF_INPUT
                        + END_OF_LINE);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn
                        .getInputStream()));
                Logger.v(TAG, "in" + in);
                String line = null;

                // Reply lines are joined without separators, which is enough for a single JSON
                // object.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                Logger.e("MediaPlayer", "File is written" + response.toString());

                fin.close();

                // Reached only when the whole exchange succeeded; after any exception Json stays
                // empty and onPostExecute's JSON parse throws, which is caught and logged.
                Json = response.toString();

                dataOutputStream.flush();
                dataOutputStream.close();

            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "error: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "error: " + ioe.getMessage());
            }catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Reads the connection's input again only to log lines; if the connection was
                // never opened, conn is null and the NullPointerException is caught.
                DataInputStream inStream = new DataInputStream(conn
                        .getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {

                    Logger.e(TAG, "Server Response" + str);

                }

                inStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute: " + result);
            try {
                showDialog(false);
                jsonobject = new JSONObject(Json);
                Logger.v(TAG, "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resultObj = jsonobject.optJSONObject("result");
                    uploadAry.add(DefensiveClass.optString(resultObj, "name"));
                    addedAry.add(DefensiveClass.optString(resultObj, "image"));
                    photosAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.disabledDialog(ListAddPhotos.this, DefensiveClass.optString(jsonobject, "message"));
                } else {
                    MeetDocApplication.normalToast(ListAddPhotos.this, DefensiveClass.optString(jsonobject, "message"));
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
     * Rows pair photos: row 0 shows photo 0 full width, each odd row i shows photos i and i+1 side
     * by side, and even rows above 0 show nothing. With five photos: row 0 shows p0, row 1 p1 and
     * p2, row 2 is empty, row 3 p3 and p4, row 4 is empty.
     */
    public class PhotosAdapter extends BaseAdapter {
        ArrayList<String> photos;
        /**
         * Reassigned on every getView call, either to a new holder or to the recycled view's tag.
         */
        ViewHolder holder = null;
        private Context mContext;

        public PhotosAdapter(Context mContext, ArrayList<String> photos) {
            this.mContext = mContext;
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // One row per photo, even though odd rows draw two and even rows after the first stay
            // blank.
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (view == null) {
                // Inflated without a parent.
                view = mInflater.inflate(R.layout.add_photos_items, null);
                holder = new ViewHolder();

                holder.fullImage = (ImageView) view.findViewById(R.id.fullImage);
                holder.firstImage = (ImageView) view.findViewById(R.id.firstImage);
                holder.secondImage = (ImageView) view.findViewById(R.id.secondImage);
                holder.fullCancel = (ImageView) view.findViewById(R.id.fullCancel);
                holder.firstCancel = (ImageView) view.findViewById(R.id.firstCancel);
                holder.secondCancel = (ImageView) view.findViewById(R.id.secondCancel);
                holder.fullLay = (RelativeLayout) view.findViewById(R.id.fullLay);
                holder.firstLay = (RelativeLayout) view.findViewById(R.id.firstLay);
                holder.secondLay = (RelativeLayout) view.findViewById(R.id.secondLay);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                Log.v("pos", "pos=" + position);
                // Every view is hidden first because rows are recycled, and a reused row would
                // otherwise keep the visibility set for its previous position.
                holder.fullImage.setVisibility(View.GONE);
                holder.firstImage.setVisibility(View.GONE);
                holder.secondImage.setVisibility(View.GONE);
                holder.fullCancel.setVisibility(View.GONE);
                holder.firstCancel.setVisibility(View.GONE);
                holder.secondCancel.setVisibility(View.GONE);
                holder.fullLay.setVisibility(View.GONE);
                holder.firstLay.setVisibility(View.GONE);
                holder.secondLay.setVisibility(View.GONE);

                Log.v("mod", "mod=" + position % 2);
                if (position == 0) {
                    holder.fullImage.setVisibility(View.VISIBLE);
                    holder.firstImage.setVisibility(View.GONE);
                    holder.secondImage.setVisibility(View.GONE);
                    holder.fullCancel.setVisibility(View.VISIBLE);
                    holder.firstCancel.setVisibility(View.GONE);
                    holder.secondCancel.setVisibility(View.GONE);
                    holder.fullLay.setVisibility(View.VISIBLE);
                    holder.firstLay.setVisibility(View.GONE);
                    holder.secondLay.setVisibility(View.GONE);

                    Logger.v("image", "image=" + photos.get(position));
                    Picasso.get()
                            .load(photos.get(position))
                            .placeholder(R.mipmap.app_icon).centerCrop()
                            .fit()
                            .into(holder.fullImage);
                } else if (position % 2 == 1) {
                    holder.fullImage.setVisibility(View.GONE);
                    holder.fullLay.setVisibility(View.GONE);
                    holder.fullCancel.setVisibility(View.GONE);

                    // get(position + 1) throws when the odd row is the last index, e.g. row 3 of
                    // four photos; the catch then hides the second slot and leaves photo 3 alone
                    // on the row.
                    try {
                        holder.firstImage.setVisibility(View.VISIBLE);
                        holder.firstLay.setVisibility(View.VISIBLE);
                        holder.firstCancel.setVisibility(View.VISIBLE);

                        Logger.v("image", "image=" + photos.get(position));
                        Picasso.get()
                                .load(photos.get(position))
                                .placeholder(R.mipmap.app_icon).centerCrop()
                                .fit()
                                .into(holder.firstImage);

                        holder.secondImage.setVisibility(View.VISIBLE);
                        holder.secondLay.setVisibility(View.VISIBLE);
                        holder.secondCancel.setVisibility(View.VISIBLE);

                        Logger.v("image", "image=" + photos.get(position + 1));
                        Picasso.get()
                                .load(photos.get(position + 1))
                                .placeholder(R.mipmap.app_icon).centerCrop()
                                .fit()
                                .into(holder.secondImage);

                    } catch (Exception e) {
                        holder.secondImage.setVisibility(View.GONE);
                        holder.secondLay.setVisibility(View.GONE);
                        holder.secondCancel.setVisibility(View.GONE);
                    }
                }

                // Listeners are attached again on each call so they capture this row's position;
                // the second slot removes position + 1.
                holder.fullCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.v("fullCancel", "fullCancel=" + position);
                        removeImage(position);
                    }
                });

                holder.firstCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.v("firstCancel", "firstCancel=" + position);
                        removeImage(position);
                    }
                });

                holder.secondCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.v("secondCancel", "secondCancel=" + (position + 1));
                        removeImage(position + 1);
                    }
                });

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the nine views of one inflated row so getView finds them once per row view.
         */
        private class ViewHolder {
            ImageView fullImage, firstImage, secondImage, fullCancel, firstCancel, secondCancel;
            RelativeLayout fullLay, firstLay, secondLay;
        }

    }

}
