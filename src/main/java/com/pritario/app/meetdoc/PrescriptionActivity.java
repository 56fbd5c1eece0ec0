/*
 * Shows the medicine lines of one booking, fetched from a server, in a list topped by a patient
 * header. Doctors can add, edit and delete lines, and users can print them. onCreate takes the
 * booking map from the intent and binds the adapter to the shared list, then calls getList. The
 * server response fills both list and detailsMap, which the adapter reads for item rows and for
 * the header. Add and edit pass detailsMap to AddPrescription, and onResume fetches again when
 * AddPrescription.isMedicineAdded is set. Printing renders list as an HTML table in an off-screen
 * WebView, while createPdf writes the same rows as an iText PDF and prints that file.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RoundedImageView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one booking's prescription state in two shared maps. The adapter, the Volley callbacks and
 * the print code all read these same fields, so a change in one place shows up in the others.
 */
public class PrescriptionActivity extends BaseActivity implements View.OnClickListener {
    TextView addTxt, title, usernameTxt, specialityTxt, dateTxt, nodata;
    RecyclerView recyclerView;
    ImageView back, printBtn;
    AVLoadingIndicatorView loading;
    EditText searchEdit;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewAdapter adapter;
    Dialog progressDialog;
    /**
     * Holds one map per medicine line with the keys id, medicine_name, drug_strength, frequency,
     * duration, route, direction and instruction, all as strings. The adapter holds this same
     * instance, so a change here followed by notifyDataSetChanged updates the screen.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Keeps the print WebView reachable from doWebViewPrint until onPageFinished has started the
     * print job and set this back to null.
     */
    private WebView mWebView;
    /**
     * Starts as the "data" extra from the caller. getList adds the user_name, user_image, address
     * and slot_type fields for the header. The edit menu adds the fields of one line before it
     * passes the whole map on.
     */
    HashMap<String, String> detailsMap = new HashMap<>();
    String TAG = "PrescriptionActivity";
    /**
     * Set by createPdf to the random file name it writes. MyPrintDocumentAdapter.onLayout reports
     * it as the document name.
     */
    String pdfName = "";
    LinearLayout emptylay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared list layout is reused here, and the views found below are relabeled and shown
        // or hidden for the prescription screen.
        setContentView(R.layout.language_list);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        addTxt = (TextView) findViewById(R.id.apply);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        searchEdit = (EditText) findViewById(R.id.search);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        emptylay = (LinearLayout) findViewById(R.id.nullLay);
        nodata = (TextView) findViewById(R.id.nodata);
        printBtn = (ImageView) findViewById(R.id.galleryBtn);

        // The spinner shows until getList answers. Search stays hidden. The print button stays
        // hidden until getList finds at least one line for a "user" account.
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.GONE);
        printBtn.setVisibility(View.GONE);

        title.setText(getString(R.string.prescription));
        addTxt.setText(getString(R.string.addmedicine));
        nodata.setText(getResources().getString(R.string.nomedicine));
        // Pull-to-refresh is off, so the list reloads only through onResume after AddPrescription
        // sets its flag.
        swipeLayout.setEnabled(false);
        printBtn.setImageResource(R.drawable.print);
        printBtn.setVisibility(View.GONE);

        // The caller must pass a HashMap<String, String> under "data" that holds booking_id,
        // because getList sends that value as its booking key.
        detailsMap = (HashMap<String, String>) getIntent().getSerializableExtra("data");

        // Mirrors the back arrow by 180 degrees when the layout runs right to left, so it still
        // points toward the leading edge.
        if (MeetDocApplication.isRTL(PrescriptionActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        Log.e("LangCheck", "-" + Locale.getDefault().getLanguage());
        // Created once here but shown only by DeleteData, which dismisses it on both the success
        // and the error callback.
        progressDialog = MeetDocApplication.showProgressBar(PrescriptionActivity.this, getString(R.string.please_wait));
        // The adapter gets the same list object, so getList and DeleteData change what it shows by
        // editing list directly.
        adapter = new RecyclerViewAdapter(PrescriptionActivity.this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The fetch runs asynchronously. Volley delivers its callbacks on the main thread, so they
        // can touch the views and list without extra handoff.
        getList();

        back.setOnClickListener(this);
        addTxt.setOnClickListener(this);
        printBtn.setOnClickListener(this);
        // Only the "doctor" account type sees the add button. The popup menu in each row follows
        // the same rule in onBindViewHolder.
        if (GetSet.getUserType().equalsIgnoreCase("doctor"))
            addTxt.setVisibility(View.VISIBLE);
        else addTxt.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddPrescription raises this static flag after a save. getList only appends, so the list
        // must be cleared first, or every line would show twice after the reload.
        if (AddPrescription.isMedicineAdded) {
            list.clear();
            adapter.notifyDataSetChanged();
            loading.setVisibility(View.VISIBLE);
            getList();

        }
        // Resetting the flag on every resume means the refetch happens once per save, not on each
        // later return to this screen.
        AddPrescription.isMedicineAdded = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.apply:
                // An id left here by an earlier edit would turn this new line into an update of that one
                detailsMap.remove("prescription_id");
                Intent intent = new Intent(PrescriptionActivity.this, AddPrescription.class);
                intent.putExtra("data", detailsMap);
                startActivity(intent);
                break;
            case R.id.galleryBtn:
                // Before Android 10, printing through the WebView starts only once storage write
                // permission is granted; request code 100 is matched in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || ContextCompat.checkSelfPermission(PrescriptionActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    doWebViewPrint();
                } else {
                    ActivityCompat.requestPermissions(PrescriptionActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Logs the request code, how many permissions came back and the first permission name,
        // which shows results arriving for codes other than 100.
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));
        switch (requestCode) {

            // Request code 100 is the one onClick passes when it asks for storage write permission
            // before printing.
            case 100:
                int i = 0;
                boolean showedDialog = false;

                // permissions and grantResults are parallel arrays, so i indexes grantResults for
                // the same permission as str.
                for (String str : permissions) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        // After a denial, false here means the system will no longer show the
                        // request dialog. The only way left to grant the permission is the app
                        // settings screen.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, str);
                        Log.e("requestpermission resul", "-boolean " + showRationale + " st " + str);
                        // When a rationale may be shown, nothing happens here, and tapping print
                        // again asks once more.
                        if (showRationale) {
                        } else if (!showRationale) {

                            // user denied flagging NEVER ASK AGAIN
                            if (!showedDialog) {
                                View parentLayout = findViewById(android.R.id.content);
                                Snackbar snackbar = Snackbar.make(parentLayout, "You have previously declined this permission.\n" +
                                        "You must approve this permission in Storage in the app settings on your device.", Snackbar.LENGTH_LONG)
                                        .setAction("Settings", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Opens the system details page for this package
                                                // name, where the user can turn on storage
                                                // permission by hand.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.parse("package:com.pritario.app.meetdoc"));
                                                startActivity(intent);
                                            }
                                        });

                                // Raises the text limit of the snackbar to five lines, so the
                                // two-sentence message is not cut off.
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(5);  //set to max 5 lines
                                snackbar.show();
                            }
                            showedDialog = true;
                        }
                    }

                    i++;

                } // for

                // Only the first result is checked, because onClick asks for a single permission
                // with this code. If it was granted, printing continues at once.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWebViewPrint();
                }
                break;

        }


    }

    /**
     * Passes results straight to the base class. This class has no request code of its own to
     * handle here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends user_id, booking_id and language by POST and fills the screen from the response.
     * Status "true" fills detailsMap from "reservation" and appends each "results" entry to list.
     * Status "error" shows the shared disabled dialog. Any other status shows the empty layout. A
     * network error only hides the spinner and leaves the list as it was.
     */
    private void getList() {
        StringRequest jsonParser;
        jsonParser = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/getprescription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: prescription list " + response);
                    // The spinner is hidden before parsing begins, so it also goes away when the
                    // JSON fails to parse and the catch below only logs.
                    loading.setVisibility(View.GONE);

                    JSONObject jsonobj = new JSONObject(response);
                    if (DefensiveClass.optString(jsonobj, "status").equalsIgnoreCase("true")) {

                        // "reservation" is optional. The has() checks store an empty string for
                        // each missing key, so the header reads "" rather than nothing for that
                        // field.
                        if (jsonobj.has("reservation")) {
                            JSONObject jsonObject = jsonobj.getJSONObject("reservation");

                            detailsMap.put("user_name", jsonObject.has("firstname") ? jsonObject.getString("firstname") : "");
                            detailsMap.put("user_image", jsonObject.has("profile_image") ? jsonObject.getString("profile_image") : "");
                            detailsMap.put("address", jsonObject.has("address") ? jsonObject.getString("address") : "");
                            detailsMap.put("slot_type", jsonObject.has("slot_type") ? jsonObject.getString("slot_type") : "");

                        }

                        // getJSONArray throws when "results" is absent. The catch below then ends
                        // the update with the list unchanged and no empty-state change.
                        JSONArray jarr = jsonobj.getJSONArray("results");

                        for (int j = 0; j < jarr.length(); j++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject jobj = jarr.getJSONObject(j);

                            map.put("id", DefensiveClass.optString(jobj, "id"));
                            map.put("medicine_name", DefensiveClass.optString(jobj, "medicine_name"));
                            map.put("drug_strength", DefensiveClass.optString(jobj, "drug_strength"));
                            map.put("frequency", DefensiveClass.optString(jobj, "frequency"));
                            map.put("duration", DefensiveClass.optString(jobj, "duration"));
                            map.put("route", DefensiveClass.optString(jobj, "route"));
                            // Stores the direction array as JSON text, for example ["a","b"], so
                            // the map holds only strings. The adapter, doWebViewPrint and
                            // addContent each parse it back. A missing key becomes "[]".
                            JSONArray directionArr = jobj.has("direction") ? jobj.getJSONArray("direction") : new JSONArray();
                            map.put("direction", directionArr.toString());
                            map.put("instruction",  DefensiveClass.optString(jobj, "instruction"));
                            // Appends without clearing, so a second call adds duplicates unless
                            // the caller empties list first, as onResume does.
                            list.add(map);
                        }

                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // An empty result shows the empty layout. Otherwise the print button
                        // appears only for the "user" account type and the empty layout is hidden.
                        if (list.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                            printBtn.setVisibility(View.GONE);
                        } else {
                            if (GetSet.getUserType().equalsIgnoreCase("user"))
                                printBtn.setVisibility(View.VISIBLE);
                            else
                                printBtn.setVisibility(View.GONE);
                            emptylay.setVisibility(View.GONE);
                        }
                    } else {
                        if (DefensiveClass.optString(jsonobj, "status").equalsIgnoreCase("error")) {
                            // The dialog opens only if the shared MeetDocApplication.dialog is not
                            // already showing, so repeated error responses do not stack dialogs.
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(PrescriptionActivity.this, DefensiveClass.optString(jsonobj, "message"));
                        } else {
                            // Any status other than "true" or "error" is treated as no data: the
                            // list view is hidden and the empty layout shown.
                            recyclerView.setVisibility(View.GONE);
                            emptylay.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Reads booking_id from detailsMap each time the request builds its body, so it
                // uses the value current at send time.
                params.put("booking_id", detailsMap.get("booking_id"));
                // The language code comes from the LangPref preferences and falls back to "en"
                // when none was saved.
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.e("getpres param", "-" + params);
                return params;
            }
        };

        // Uses a 20000 ms timeout with zero retries, so a POST that times out is never sent a
        // second time.
        jsonParser.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonParser);
    }

    /**
     * Takes a time in seconds and multiplies it by 1000 to get the milliseconds Calendar expects.
     * It then formats the result as day, short month name and four-digit year with dashes between
     * them.
     */
    private String getFormatedDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);
        String date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        return date;
    }

    /**
     * Deletes one line on the server and then drops it locally. id is the server id of the line,
     * and pos is its index in list, which is the adapter position minus one for the header.
     */
    private void DeleteData(String id, final int pos) {
        // The progress dialog is dismissed on a server response or on a network error.
        progressDialog.show();
        StringRequest jsonParser;
        jsonParser = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/deleteprescription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a bad response body cannot leave it
                // on screen.
                progressDialog.dismiss();

                Logger.v("SENDPROFILE DATA", "============" + response);
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonobj, "status");

                    if (status.equalsIgnoreCase("true")) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pres_deleted), Toast.LENGTH_SHORT).show();

                        // Removes by the index captured when the menu was opened. Example:
                        // deleting the second medicine row means adapter position 2 and pos 1, so
                        // list.remove(1).
                        list.remove(pos);
                        adapter.notifyDataSetChanged();
                        // When the last line goes, getItemCount drops to 0 and the header row
                        // disappears too. The empty layout takes its place.
                        if (list.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failed delete with status "error" shows the shared dialog unless one
                        // is already showing. Other failure statuses change nothing on screen.
                        if (status.equalsIgnoreCase("error")) {
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(PrescriptionActivity.this, DefensiveClass.optString(jsonobj, "message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Sends only the line id and the current user_id. The booking is not part of the
                // delete request.
                params.put("id", id);
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.e(TAG, "delete parameters==" + params);
                return params;
            }
        };

        jsonParser.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonParser);

    }


    /**
     * Shows a header at position 0 and the medicine lines after it, so item position p maps to
     * Items index p - 1. Example: 3 lines make 4 rows, and row 2 shows Items.get(1).
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {


        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items1) {
            Items = Items1;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // getItemViewType returns only header or item, so both branches below cover every type
            // it produces.
            RecyclerView.ViewHolder vh = null;
            View v;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prescription_item, viewGroup, false);
                vh = new MyViewHolder(v);
            } else if (viewType == TYPE_HEADER) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prescription_header, viewGroup, false);
                vh = new HeaderViewHolder(v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {

                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Each field read uses position - 1 to skip the header row.
                viewHolder.medicineTxt.setText(Items.get(position - 1).get("medicine_name"));
                viewHolder.drugstrength.setText(Items.get(position - 1).get("drug_strength"));
                // The stored frequency value is turned into display text by
                // MeetDocApplication.getFrequency before it is shown.
                String freqStr = MeetDocApplication.getFrequency(context, Items.get(position - 1).get("frequency"));
                viewHolder.frequencytxt.setText(freqStr);
                viewHolder.durationTxt.setText(Items.get(position - 1).get("duration"));
                viewHolder.routeTxt.setText(Items.get(position - 1).get("route"));
                // The direction JSON text is parsed and each entry goes through
                // getMedicalDirection. The results are joined with commas and no spaces, for
                // example ["a","b"] becomes A,B. A parse failure is swallowed and the text view is
                // not set.
                if (!Items.get(position - 1).get("direction").equalsIgnoreCase("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(Items.get(position - 1).get("direction"));
                        String medicalDir = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == jsonArray.length() - 1) {
                                medicalDir += MeetDocApplication.getMedicalDirection(context, "" + jsonArray.get(i));
                            } else {
                                medicalDir += MeetDocApplication.getMedicalDirection(context, "" + jsonArray.get(i)) + ",";
                            }
                        }
                        Log.e("medicalDir", "-" + medicalDir);
                        viewHolder.directionTxt.setText(medicalDir);
                    } catch (Exception ex) {
                    }
                }
                viewHolder.instructionTxt.setText(Items.get(position - 1).get("instruction"));

                // The edit/delete menu icon is visible only to the "doctor" account type.
                if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                    viewHolder.menu.setVisibility(View.VISIBLE);
                } else viewHolder.menu.setVisibility(View.GONE);

                // The listener captures the position from this bind, and the edit and delete
                // actions use it to find their row in Items.
                viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final PopupMenu popup = new PopupMenu(context, viewHolder.menu);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.pres_menu, popup.getMenu());
                        popup.getMenu().getItem(1);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Edit copies the row's fields into detailsMap, including
                                // prescription_id. AddPrescription gets the map with wayType
                                // "edit", so it changes that line; the add button removes the id
                                // again.
                                if (item.getItemId() == R.id.edit) {
                                    MeetDocApplication.hideKeyboard(context, view);
                                    detailsMap.put("prescription_id", Items.get(position - 1).get("id"));
                                    detailsMap.put("medicine_name", Items.get(position - 1).get("medicine_name"));
                                    detailsMap.put("drug_strength", Items.get(position - 1).get("drug_strength"));
                                    detailsMap.put("frequency", Items.get(position - 1).get("frequency"));
                                    detailsMap.put("duration", Items.get(position - 1).get("duration"));
                                    detailsMap.put("route", Items.get(position - 1).get("route"));
                                    detailsMap.put("direction", Items.get(position - 1).get("direction"));
                                    detailsMap.put("instruction", Items.get(position - 1).get("instruction"));
                                    Intent intent = new Intent(context, AddPrescription.class);
                                    intent.putExtra("data", detailsMap);
                                    intent.putExtra("wayType", "edit");
                                    startActivity(intent);
                                } else if (item.getItemId() == R.id.delete) {
                                    // Delete passes the server id together with the list index, so
                                    // DeleteData can remove the local row once the server
                                    // confirms.
                                    DeleteData(Items.get(position - 1).get("id"), position - 1);
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });



            } else if (holder instanceof HeaderViewHolder) {

                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // The header is filled from detailsMap, which getList sets from the response's
                // "reservation" object. The date view is always hidden.
                String nameStr = detailsMap.containsKey("user_name") ? detailsMap.get("user_name") : "";
                headerViewHolder.nameTxt.setText(nameStr);
                headerViewHolder.dateTxt.setVisibility(View.GONE);
                headerViewHolder.specialitytxt.setText(detailsMap.get("address"));
                // "directvisit" hides the video section and "videovisit" shows it. Any other
                // slot_type leaves the section as it was.
                if (detailsMap.get("slot_type").equalsIgnoreCase("directvisit")){
                    headerViewHolder.videolay.setVisibility(View.GONE);
                }else if (detailsMap.get("slot_type").equalsIgnoreCase("videovisit")){
                    headerViewHolder.videolay.setVisibility(View.VISIBLE);
                }

                // The placeholder drawable is picked from the current account type and is used for
                // a missing, loading or failed image.
                int defaultImg = MeetDocApplication.getMessageuserPlaceholder(GetSet.getUserType());

                // An empty image URL shows the placeholder directly. Otherwise Picasso loads the
                // URL, fits it to the view and center-crops it.
                if (detailsMap.get("user_image").equalsIgnoreCase(""))
                    headerViewHolder.imageview.setImageResource(defaultImg);
                else
                    Picasso.get().load(detailsMap.get("user_image")).error(defaultImg).placeholder(defaultImg).fit().centerCrop()
                            .into(headerViewHolder.imageview);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for an empty list, so no header shows on its own. Otherwise it adds one
            // row for the header, for example 5 lines give 6 rows.
            return Items.size() == 0 ? 0 : Items.size()+1;
        }

        /**
         * Caches the text views and menu icon of one medicine row, so onBindViewHolder does not
         * look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView medicineTxt, routeTxt, frequencytxt, directionTxt, durationTxt, instructionTxt, drugstrength;
            LinearLayout listlayout;
            ImageView menu;


            public MyViewHolder(View itemView) {
                super(itemView);
                menu = (ImageView) itemView.findViewById(R.id.menu);
                medicineTxt = (TextView) itemView.findViewById(R.id.medicine);
                drugstrength = (TextView) itemView.findViewById(R.id.drugstg);
                routeTxt = (TextView) itemView.findViewById(R.id.route);
                frequencytxt = (TextView) itemView.findViewById(R.id.frequency);
                directionTxt = (TextView) itemView.findViewById(R.id.direction);
                durationTxt = (TextView) itemView.findViewById(R.id.duration);
                instructionTxt = (TextView) itemView.findViewById(R.id.instruction);

            }


            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        Items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Caches the header's name, address, date, image and video-section views for
         * onBindViewHolder.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView nameTxt, specialitytxt, dateTxt;
            RoundedImageView imageview;
            RelativeLayout videolay;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                nameTxt = (TextView) itemView.findViewById(R.id.name);
                specialitytxt = (TextView) itemView.findViewById(R.id.textViewSpeciality);
                dateTxt = (TextView) itemView.findViewById(R.id.textViewdate);
                imageview = (RoundedImageView) itemView.findViewById(R.id.userImage);
                videolay = (RelativeLayout) itemView.findViewById(R.id.videolay);

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Only position 0 is the header. Every other position is a medicine row.
         */
        @Override
        public int getItemViewType(int position) {

            if (position == 0) return TYPE_HEADER;
            else return TYPE_ITEM;
        }

    }

    /**
     * Writes list as a PDF and sends it to printing. The file goes into a Docs_<app name> folder
     * under external storage with a random name. It is printed through MyPrintDocumentAdapter on
     * KitKat and later, and offered through a send chooser on older versions. Exceptions while
     * writing are logged.
     */
    private void createPdf() {
        String sdCardPath = Environment.getExternalStorageDirectory().toString();

        File MyFile = new File(sdCardPath + "/Docs_" + getString(R.string.app_name));

        if (!MyFile.exists()) {
            MyFile.mkdirs();
        }

        Random rand = new Random();
        // nextInt(10000) gives 0 to 9999, so names run from medicine-0.pdf to medicine-9999.pdf. A
        // repeated number deletes and replaces the older file below.
        int n = rand.nextInt(10000);
        pdfName = "medicine-" + n + ".pdf";

        File file = new File(MyFile, pdfName);
        String targetPdf = file.getAbsolutePath();

        if (file.exists()) {
            file.delete();
            Log.v("file.exists", "file.exists");
        }

        try {
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // This art box, from (30, 30) to (550, 800), is where HeaderFooterPageEvent places its
            // header and footer text. It must be registered before pages open.
            Rectangle rect = new Rectangle(30, 30, 550, 800);

            writer.setBoxSize("art", rect);
            HeaderFooterPageEvent event = new HeaderFooterPageEvent();
            writer.setPageEvent(event);
            // The page size is set before open(), so the first page already uses the 650 by 850
            // point size.
            document.setPageSize(new Rectangle(650,850));
            document.open();

            // The title goes first and the table second, which sets their order in the document.
            // close() then ends the last page and finishes the file.
            addTitle(document);

            addContent(document);
            document.close();

            // A media scanner broadcast for the new file makes it visible to gallery and file
            // apps.
            refreshGallery(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file1 = new File(targetPdf);

        Uri uri = Uri.fromFile(file1);
        Log.v(TAG, "Uri=" + uri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The system print service is asked to print the file through MyPrintDocumentAdapter
            // with no preset attributes, so the user picks paper and printer.
            PrintManager printManager = (PrintManager) baseActivity.getSystemService(Context.PRINT_SERVICE);

            String jobName = "CheckPrint";
            PrintDocumentAdapter pda = new MyPrintDocumentAdapter(file1);
            printManager.print(jobName, pda, null);

        } else {
            // Before KitKat, the file is offered as a file Uri attachment through a send chooser
            // instead of printing.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Order Detail");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("message/*");
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }

    /**
     * Builds an HTML table from list and loads it into a new WebView. When the page finishes
     * loading, onPageFinished starts the print job. The header cells use localized labels.
     * Medicine, strength, duration and route are HTML-encoded, while frequency and direction are
     * inserted as their helper methods return them.
     */
    private void doWebViewPrint() {
        WebView webView = new WebView(PrescriptionActivity.this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);
                createWebPrintJob(view);
                mWebView = null;
            }
        });


        StringBuilder tableBuilder = new StringBuilder();

        // Header
        tableBuilder.append(
                " <table  style='font-size:20px;text-align:left'>\n" +
                        "  <tr>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.medicine) + "</th>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.strength) + "</th>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.freq) + "</th>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.duration) + "</th>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.rou) + "</th>\n" +
                        "    <th style='padding:5px'>" + getResources().getString(R.string.direc) + "</th>\n" +
                        "  </tr>\n");

        // Body
        for (int i = 0; i < list.size(); i++) {
            String directionStr = "";
            // The direction text is parsed and converted with the same rules as the adapter,
            // giving a comma-joined list of labels. Parse errors leave the cell empty.
            if (!list.get(i).get("direction").equalsIgnoreCase("")) {
                try {
                    JSONArray jsonArray = new JSONArray(list.get(i).get("direction"));
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (j == jsonArray.length() - 1) {
                            directionStr += MeetDocApplication.getMedicalDirection(PrescriptionActivity.this, "" + jsonArray.get(j));
                        } else {
                            directionStr += MeetDocApplication.getMedicalDirection(PrescriptionActivity.this, "" + jsonArray.get(j)) + ",";
                        }
                    }

                } catch (Exception ex) {
                }

            }

            String freqStr = "";
            // An empty frequency skips the helper and leaves the cell empty.
            if (!list.get(i).get("frequency").equalsIgnoreCase("")) {
                freqStr = MeetDocApplication.getFrequency(PrescriptionActivity.this, list.get(i).get("frequency"));
            }
            tableBuilder.append(
                    "  <tr>\n" +
                            "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(list.get(i).get("medicine_name"))) + "</td>\n" +
                            "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(list.get(i).get("drug_strength"))) + "</td>\n" +
                            "    <td style='padding:5px'>" + freqStr + "</td>\n" +
                            "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(list.get(i).get("duration"))) + "</td>\n" +
                            "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(list.get(i).get("route"))) + "</td>\n" +
                            "    <td style='padding:5px'>" + directionStr + "</td>\n" +
                            "  </tr>");
        }

        // End tag
        tableBuilder.append("</table>");
        // The HTML is loaded with no base URL and UTF-8 encoding, so nothing relative to a site is
        // resolved.
        webView.loadDataWithBaseURL(null, tableBuilder.toString(), "text/HTML", "UTF-8", null);

        // The WebView is stored only after the load starts. onPageFinished clears the field later.
        mWebView = webView;
    }

    /**
     * Names the job "<app name> Document" and passes default-built attributes, so the print dialog
     * opens with the system defaults. The returned PrintJob is only logged.
     */
    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) baseActivity.getSystemService(Context.PRINT_SERVICE);
        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // Create a print job with name and adapter instance
        PrintAttributes attrib = new PrintAttributes.Builder().build();
        PrintJob printJob = printManager.print(jobName, printAdapter, attrib);
        Log.e("printJob", "-" + printJob);
    }

    /**
     * Asks the media scanner to index the file, so other apps can list it without a rescan.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }


    /**
     * Streams an already written PDF file to the print framework. onLayout reports only the name
     * and content type, and onWrite copies the file bytes unchanged.
     */
    public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
        File file;

        public MyPrintDocumentAdapter(File f) {
            file = f;
        }

        @Override
        public void onLayout(PrintAttributes oldPrintAttributes, PrintAttributes newPrintAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {

            // A cancelled layout must be reported through onLayoutCancelled, and no document info
            // is sent.
            if (cancellationSignal.isCanceled()) {
                layoutResultCallback.onLayoutCancelled();
                return;
            }

            // No page count is set, so the print framework treats the count as unknown.
            PrintDocumentInfo pdi = new PrintDocumentInfo
                    .Builder(pdfName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();

            //Content layout reflow is complete
            layoutResultCallback.onLayoutFinished(pdi, true);
        }

        private int computePageCount(PrintAttributes printAttributes) {
            int itemsPerPage = 4; // default item count for portrait mode

            PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
            if (!pageSize.isPortrait()) {
                // Three items per page in landscape orientation
                itemsPerPage = 3;
            }

            int printItemCount = 5;
            return (int) Math.ceil(printItemCount / itemsPerPage);
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;

                // read returns -1 at end of file, so the loop stops when no bytes come back.
                while ((bytesRead = in.read(buf)) > 0) {
                    out.write(buf, 0, bytesRead);
                }

                writeResultCallback.onWriteFinished(new PageRange[]{
                        PageRange.ALL_PAGES
                });

            } catch (FileNotFoundException ee) {
                //Catch exception
                ee.printStackTrace();
            } catch (Exception e) {
                //Catch exception
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a left-aligned heading, bold at 20 points, with two leading line breaks that move it
     * down from the top of the first page. A DocumentException is logged and no heading is added.
     */
    private void addTitle(Document body) {

        try {
            Paragraph prHead = new Paragraph();
            prHead.setAlignment(Paragraph.ALIGN_LEFT);
            String headStr = "\n\n" + getResources().getString(R.string.medicines);
            prHead.add(new Paragraph(headStr, new Font(Font.FontFamily.UNDEFINED, 20, Font.BOLD)));

            body.add(prHead);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws text on every PDF page at the corners of the "art" box that createPdf registers.
     * onStartPage writes a title at the top left and the current time centered on the top right
     * corner. onEndPage writes two lines along the bottom edge.
     */
    class HeaderFooterPageEvent extends PdfPageEventHelper {
        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            String title = getString(R.string.app_name) + " | " + getString(R.string.app_name) + " - Online Classifieds Hub for Buying and Selling Used goods.";
            // The time is taken when each page starts and formatted as day/month/two-digit year,
            // hour, minutes and AM/PM.
            String date = MeetDocApplication.getDate(System.currentTimeMillis(), "dd/MM/yy, h:mm a");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_LEFT, new Phrase(title),
                    rect.getLeft(), rect.getTop(), 0);

            // ALIGN_CENTER centers the phrase on the x given, so the date is centered on the art
            // box's right edge at 550 and half of it extends past that edge.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(date),
                    rect.getRight(), rect.getTop(), 0);
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");

            String pageFooter = "Page" + document.getPageNumber() + " of " + document.getPageNumber();
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_LEFT, new Phrase("https://meetdoc.example/sales"),
                    rect.getLeft(), rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(pageFooter),
                    rect.getRight(), rect.getBottom(), 0);
        }
    }

    /**
     * Draws a solid light gray line along the top and bottom edge of a table cell on the table's
     * line canvas. setLineDash(0, 0) makes the line solid.
     */
    class LineCell implements PdfPCellEvent {

        @Override
        public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
            PdfContentByte cb = canvases[PdfPTable.LINECANVAS];
            cb.setLineDash(0f, 0f);
            cb.setColorStroke(BaseColor.LIGHT_GRAY);
            cb.moveTo(position.getLeft(), position.getTop());
            cb.lineTo(position.getRight(), position.getTop());
            cb.moveTo(position.getLeft(), position.getBottom());
            cb.lineTo(position.getRight(), position.getBottom());
            cb.stroke();
        }
    }

    /**
     * Adds the medicine table to the PDF between two separator lines. The header row is bold at 17
     * points, and each entry of list adds one row in normal 18 point type. Cells have no borders
     * and are left-aligned. A DocumentException is logged, and the document keeps whatever was
     * added before it.
     */
    private void addContent(Document body) {
        try {
            body.add(Chunk.NEWLINE);

            // Line
            body.add(Chunk.NEWLINE);
            LineSeparator line = new LineSeparator();
            line.setLineColor(new BaseColor(Color.parseColor("#d0dbe5")));
            body.add(line);

            body.add(Chunk.NEWLINE);
// Contents
            PdfPTable table = new PdfPTable(6);  //Columns
            table.setWidthPercentage(100);  //Width 100%
            PdfPCell c1 = new PdfPCell(new Phrase(getResources().getString(R.string.medicine), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));
            PdfPCell c2 = new PdfPCell(new Phrase(getResources().getString(R.string.strength), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));
            PdfPCell c3 = new PdfPCell(new Phrase(getResources().getString(R.string.freq), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));
            PdfPCell c4 = new PdfPCell(new Phrase(getResources().getString(R.string.duration), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));
            PdfPCell c5 = new PdfPCell(new Phrase(getResources().getString(R.string.rou), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));
            PdfPCell c6 = new PdfPCell(new Phrase(getResources().getString(R.string.direc), new Font(Font.FontFamily.UNDEFINED, 17, Font.BOLD)));

            c1.setBorder(Rectangle.NO_BORDER);
            c1.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Padding values go through MeetDocApplication.dpToPx, so the spacing in the PDF is
            // computed by that helper from the given dp amounts.
            c1.setPaddingRight(MeetDocApplication.dpToPx(PrescriptionActivity.this, 1));
            c1.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

            c2.setBorder(Rectangle.NO_BORDER);
            c2.setHorizontalAlignment(Element.ALIGN_LEFT);
            c2.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

            c3.setBorder(Rectangle.NO_BORDER);
            c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            c3.setPaddingRight(MeetDocApplication.dpToPx(PrescriptionActivity.this, 1));
            c3.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 3));

            c4.setBorder(Rectangle.NO_BORDER);
            c4.setHorizontalAlignment(Element.ALIGN_LEFT);
            c4.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

            c5.setBorder(Rectangle.NO_BORDER);
            c5.setHorizontalAlignment(Element.ALIGN_LEFT);
            c5.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

            c6.setBorder(Rectangle.NO_BORDER);
            c6.setHorizontalAlignment(Element.ALIGN_LEFT);
            c6.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

            table.addCell(c1);
            table.addCell(c2);
            table.addCell(c3);
            table.addCell(c4);
            table.addCell(c5);
            table.addCell(c6);

            for (int i = 0; i < list.size(); i++) {
                String directionStr = "";
                // Direction and frequency are converted exactly as in doWebViewPrint, so the PDF
                // and HTML tables show the same text for each line.
                if (!list.get(i).get("direction").equalsIgnoreCase("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(list.get(i).get("direction"));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (j == jsonArray.length() - 1) {
                                directionStr += MeetDocApplication.getMedicalDirection(PrescriptionActivity.this, "" + jsonArray.get(j));
                            } else {
                                directionStr += MeetDocApplication.getMedicalDirection(PrescriptionActivity.this, "" + jsonArray.get(j)) + ",";
                            }
                        }

                    } catch (Exception ex) {
                    }
                }
                String freqStr = "";
                if (!list.get(i).get("frequency").equalsIgnoreCase("")) {
                    freqStr = MeetDocApplication.getFrequency(PrescriptionActivity.this, list.get(i).get("frequency"));
                }
                Log.e("checkkk", " direct str " + directionStr + " freqStr " + freqStr);
                // Each row uses the stored map values directly. Frequency and direction use the
                // converted strings built above.
                PdfPCell cell1 = new PdfPCell(new Phrase(list.get(i).get("medicine_name"), new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));
                PdfPCell cell2 = new PdfPCell(new Phrase(list.get(i).get("drug_strength"), new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));
                PdfPCell cell3 = new PdfPCell(new Phrase(freqStr, new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));
                PdfPCell cell4 = new PdfPCell(new Phrase(list.get(i).get("duration"), new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));
                PdfPCell cell5 = new PdfPCell(new Phrase(list.get(i).get("route"), new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));
                PdfPCell cell6 = new PdfPCell(new Phrase(directionStr, new Font(Font.FontFamily.UNDEFINED, 18, Font.NORMAL)));

                cell1.setBorder(Rectangle.NO_BORDER);
                cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell1.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell1.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell2.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell2.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell3.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell3.setPaddingRight(MeetDocApplication.dpToPx(PrescriptionActivity.this, 1));
                cell3.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                cell4.setBorder(Rectangle.NO_BORDER);
                cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell4.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell4.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                cell5.setBorder(Rectangle.NO_BORDER);
                cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell5.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell5.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                cell6.setBorder(Rectangle.NO_BORDER);
                cell6.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell6.setPaddingTop(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));
                cell6.setPaddingBottom(MeetDocApplication.dpToPx(PrescriptionActivity.this, 5));

                table.addCell(cell1);
                table.addCell(cell2);
                table.addCell(cell3);
                table.addCell(cell4);
                table.addCell(cell5);
                table.addCell(cell6);
            }


            // Left alignment takes effect only when the table is narrower than the page. At 100
            // percent width, the table spans the full text area.
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            body.add(table);   //Add Table to body


            body.add(Chunk.NEWLINE);

            // A second separator with the same color closes the table section, with line breaks
            // before and after it.
            LineSeparator line1 = new LineSeparator();
            line1.setLineColor(new BaseColor(Color.parseColor("#d0dbe5")));
            body.add(line1);

            body.add(Chunk.NEWLINE);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

}
