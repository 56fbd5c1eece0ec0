/*
 * Collects a host's payout details: country, bank account or IBAN, personal data, address and four
 * identity and address document images, then sends them to the server. onCreate binds the views,
 * hides the form and calls getHostCountry. That response fills countryList and, when the user
 * already has an account, fills selectCoutryMap and calls setData. Otherwise the user opens
 * selectCountryDialog, and a row click in RecyclerViewAdapter replaces selectCoutryMap and calls
 * setData. Document buttons start ImagePicker, onActivityResult starts ImageUploadTask, and its
 * result fills a file label. Submit checks the visible fields in order and then calls
 * createAccount; all requests share progressDialog.
 */
package com.pritario.app.meetdoc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.ImagePicker;
import com.pritario.app.helper.ImageStorage;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose form state lives in its view fields, their visibility and selectCoutryMap.
 * setData decides which inputs are visible. checkField and createAccount then read only the
 * visible ones, so visibility works as the per-country schema for both checking and sending.
 */
@SuppressWarnings("ALL")
public class StripeHostAccount extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    String TAG = "StripeHostAccount";
    /**
     * Country picker dialog built by selectCountryDialog. The adapter's row click also dismisses
     * it, so it must be assigned before any row can be tapped.
     */
    Dialog dialog;
    /**
     * One progress dialog made in onCreate and reused by getHostCountry, the submit path and
     * ImageUploadTask. Each success and error path dismisses it again.
     */
    Dialog progressDialog;
    ImageView close;
    /**
     * Language preferences; setData reads "language_code" and, for "ar", builds the phone examples
     * in reversed order with the plus sign at the end.
     */
    SharedPreferences lanpref;
    TextView titleTxt;
    /**
     * Input fields read by checkField and createAccount. A hidden field is never checked, and
     * createAccount sends it only in the cases that test its visibility.
     */
    EditText firstname, lastname, phonenumber, accountNo, iban,
            routingNumber, city, state, postalCode, line1, line2, personalIDNumber, ssnNumber, dob;
    /**
     * The four *File labels hold the name the upload server returns for each document. Submit
     * compares them with the nofile_selected string, and createAccount sends their text as the
     * image values. The *Verify labels appear only when the document status is "verified".
     */
    TextView country, selectedCountry, hostMailId, countrySelected, accountNoEx, routingNumberEx,
            ibanEx, stateEx, personalIDNumberEx, ssnNumberEx, identityFront, identityFrontFile, identityBack,
            identityBackFile, addressFront, addressFrontFile, addressBack, addressBackFile, addressPrivacy, phonePrivacy,
            identityFrontVerify, identityBackVerify, addressFrontVerify, addressBackVerify, stripePending;

    /**
     * Account, payout status and payout schedule texts, filled from the server only for an
     * existing account.
     */
    TextView accountStatus, payoutStatus, payoutSchedule;
    TextView submit;
    /**
     * Section layouts. accountNoLAy's visibility decides between account number plus routing
     * number and IBAN, both in the submit checks and in createAccount.
     */
    LinearLayout selectCountry, accountLay, accountNoLAy, identityDocumentLay,
            identityAddressLay, addressLay, personalInfoLay, accountStatusLay, verificationFailedLay;
    /**
     * Countries from getHostCountry, one map per country with country_name, country_code and
     * currency_code. The adapter shows this same list, and a picked row's map becomes
     * selectCoutryMap itself.
     */
    ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
    /**
     * The current country plus any saved account values and the birth date parts. getHostCountry
     * fills it for an existing account, a country row click replaces it by reference, onDateSet
     * writes the birth parts into it, and createAccount reads country and birth date from it.
     */
    HashMap<String, String> selectCoutryMap = new HashMap<>();
    /**
     * Email from the host country response; setData shows it and createAccount sends it.
     */
    String userMailId = "";
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Currency codes that make setData show the IBAN field in its first pass. The per-country
     * branches that follow can still change that.
     */
    ArrayList<String> euroCountries = new ArrayList<>();
    ArrayList<String> stateCountries = new ArrayList<>();

    /**
     * Binds every view, then hides the form sections and the submit button until a country is
     * known. It ends with getHostCountry, so all views and progressDialog exist before a response
     * can call setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_host_account);
        selectCountry = findViewById(R.id.selectCountry);
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        phonenumber = findViewById(R.id.phonenumber);
        hostMailId = findViewById(R.id.hostMailId);
        accountLay = findViewById(R.id.accountLay);
        accountNo = findViewById(R.id.accountNo);
        routingNumber = findViewById(R.id.routingNumber);
        personalIDNumber = findViewById(R.id.personalIDNumber);
        ssnNumber = findViewById(R.id.ssnNumber);
        iban = findViewById(R.id.iban);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        postalCode = findViewById(R.id.postalCode);
        country = findViewById(R.id.country);
        submit = findViewById(R.id.submit);
        selectedCountry = findViewById(R.id.selectedCountry);
        accountNoLAy = findViewById(R.id.accountNoLAy);
        addressLay = findViewById(R.id.addressLay);
        personalInfoLay = findViewById(R.id.personalInfoLay);
        addressPrivacy = findViewById(R.id.addressPrivacy);
        phonePrivacy = findViewById(R.id.phonePrivacy);
        accountStatusLay = findViewById(R.id.accountStatusLay);
        accountStatus = findViewById(R.id.accountStatus);
        payoutStatus = findViewById(R.id.payoutStatus);
        payoutSchedule = findViewById(R.id.payoutSchedule);
        dob = findViewById(R.id.dob);
        close = findViewById(R.id.back);
        countrySelected = findViewById(R.id.countrySelected);
        accountNoEx = findViewById(R.id.accountNoEx);
        routingNumberEx = findViewById(R.id.routingNumberEx);
        identityDocumentLay = findViewById(R.id.identityDocumentLay);
        identityAddressLay = findViewById(R.id.identityAddressLay);
        ibanEx = findViewById(R.id.ibanEx);
        stateEx = findViewById(R.id.stateEx);
        personalIDNumberEx = findViewById(R.id.personalIDNumberEx);
        ssnNumberEx = findViewById(R.id.ssnNumberEx);
        identityFront = findViewById(R.id.identityFront);
        identityFrontFile = findViewById(R.id.identityFrontFile);
        identityBack = findViewById(R.id.identityBack);
        identityBackFile = findViewById(R.id.identityBackFile);
        addressFront = findViewById(R.id.addressFront);
        addressFrontFile = findViewById(R.id.addressFrontFile);
        addressBack = findViewById(R.id.addressBack);
        addressBackFile = findViewById(R.id.addressBackFile);
        identityFrontVerify = findViewById(R.id.identityFrontVerify);
        identityBackVerify = findViewById(R.id.identityBackVerify);
        addressFrontVerify = findViewById(R.id.addressFrontVerify);
        addressBackVerify = findViewById(R.id.addressBackVerify);
        verificationFailedLay = findViewById(R.id.verificationFailedLay);
        stripePending = findViewById(R.id.stripePending);
        titleTxt = findViewById(R.id.title);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.payout_preferences));

        lanpref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        // In a right-to-left layout the back arrow is rotated 180 degrees so that it points the
        // other way.
        if (MeetDocApplication.isRTL(this)) {
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }
        // Created before getHostCountry, which shows it straight away.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.loading));
        selectCountry.setOnClickListener(this);
        submit.setOnClickListener(this);
        dob.setOnClickListener(this);
        close.setOnClickListener(this);
        identityFront.setOnClickListener(this);
        identityBack.setOnClickListener(this);
        addressFront.setOnClickListener(this);
        addressBack.setOnClickListener(this);

        // These stay hidden until setData runs for a chosen or saved country.
        accountLay.setVisibility(View.GONE);
        addressLay.setVisibility(View.GONE);
        personalInfoLay.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        MeetDocApplication.setupUI(this, findViewById(R.id.parentLay));
        // Only these currencies send the first pass of setData to IBAN; for example, "CHF" or
        // "EUR" shows iban and hides accountNoLAy.
        euroCountries.add("EUR");
        euroCountries.add("CHF");
        euroCountries.add("DKK");
        euroCountries.add("NOK");
        euroCountries.add("SEK");
        stateCountries.add("AU");
        stateCountries.add("US");
        stateCountries.add("CA");
        // Called last, after the listeners and lists are ready, because the response can call
        // setData at once.
        getHostCountry();
    }

    /**
     * Lays out the form for a country in three steps: a currency pass (IBAN or account number), a
     * reset of the fields some branches hide, then a chain keyed on country_code that sets
     * visibility, example texts and phone formats. The last part fills fields only when
     * selectCoutryMap holds an account status. It reads the selectCoutryMap field, not the
     * parameter, and both callers pass that same object.
     */
    private void setData(HashMap<String, String> selectCountryMap) {
        Log.e("selectCountryMap", "-" + selectCountryMap.keySet());
        submit.setVisibility(View.VISIBLE);
        personalInfoLay.setVisibility(View.VISIBLE);
        accountLay.setVisibility(View.VISIBLE);
        identityDocumentLay.setVisibility(View.VISIBLE);
        identityAddressLay.setVisibility(View.VISIBLE);
        // The country name goes into both the header label and the country field of the address
        // section.
        setTextView(countrySelected, getString(R.string.host_country));
        setTextView(hostMailId, userMailId);
        setTextView(selectedCountry, selectCountryMap.get("country_name"));
        setTextView(country, selectCountryMap.get("country_name"));
        // The age limit string is joined to the birth date hint without a separator.
        dob.setHint(getResources().getString(R.string.birth_date) + getResources().getString(R.string.stripe_host_age_limit));
        // The ID and SSN fields are hidden again, so that only the rules below show them for this
        // country.
        personalIDNumber.setVisibility(View.GONE);
        personalIDNumberEx.setVisibility(View.GONE);
        ssnNumber.setVisibility(View.GONE);
        ssnNumberEx.setVisibility(View.GONE);
        // First pass: for example, currency "EUR" shows iban and hides accountNoLAy, and any other
        // currency does the reverse. The country branches below can still override this, as the AU
        // and GB branches do.
        if (euroCountries.contains(selectCountryMap.get("currency_code"))) {
            iban.setVisibility(View.VISIBLE);
            accountNoLAy.setVisibility(View.GONE);

        } else {
            accountNoLAy.setVisibility(View.VISIBLE);
            iban.setVisibility(View.GONE);
            // Only the input fields are shown here for US, CA, HK and SG. The matching *Ex example
            // labels are shown by the per-country branches below.
            if (selectCountryMap.get("country_code") != null) {
                if (selectCountryMap.get("country_code").equalsIgnoreCase("US")) {
                    personalIDNumber.setVisibility(View.VISIBLE);
                    ssnNumber.setVisibility(View.VISIBLE);
                } else if (selectCountryMap.get("country_code").equalsIgnoreCase("CA") ||
                        selectCountryMap.get("country_code").equalsIgnoreCase("HK") ||
                        selectCountryMap.get("country_code").equalsIgnoreCase("SG")) {
                    personalIDNumber.setVisibility(View.VISIBLE);
                }
            }
        }
        // The state hint label is hidden for every country, and only the CA branch shows it again.
        // The routing, city and postal code fields, which some branches hide, are shown again here
        // so that switching countries does not leave them hidden.
        stateEx.setVisibility(View.GONE);
        routingNumber.setVisibility(View.VISIBLE);
        routingNumberEx.setVisibility(View.VISIBLE);
        city.setVisibility(View.VISIBLE);
        postalCode.setVisibility(View.VISIBLE);
        // Second pass: only the first matching code applies. A code with no branch keeps the
        // first-pass layout, and texts such as accountNoEx, the routingNumber hint, the state
        // filter and the routing input type are not reset, so they keep what the last country set.
        if (selectCountryMap.get("country_code") != null) {
            // Australia: account number layout with a BSB-style routing hint, and state shown.
            if (selectCountryMap.get("country_code").equalsIgnoreCase("AU")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                // Builds, for example, "<account_number_ex> 000123456 (5-9 <characters>)" from the
                // localized strings.
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456" + " (5-9 " + getString(R.string.characters) + ")");
                routingNumber.setHint(getString(R.string.bsb_number));
                routingNumberEx.setText(getString(R.string.bsb_number_ex) + " 110000" + " (6 " + getString(R.string.characters) + ")");
                // Three pieces are passed to the phone_number_ex format after the country name:
                // the dial code, the number written without spaces, and the same number split into
                // groups.
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                // For Arabic the same groups are appended in reverse, with the plus sign last. For
                // example, "+61 2 9876 5432" becomes "5432 9876 2 61+", and the code "+61" becomes
                // "61+".
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("61298765432").append("+");
                    expectedNumber.append("5432").append(" ").append("9876").append(" ").append("2").append(" ").append("61").append("+");
                    phoneCode.append("61").append("+");
                } else {
                    regex.append("+").append("61298765432");
                    expectedNumber.append("+").append("61").append(" ").append("2").append(" ").append("9876").append(" ").append("5432");
                    phoneCode.append("+").append("61");
                }
                // The format string takes four values in this order: country name, dial code,
                // compact number, grouped number.
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("AT")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "AT611904300234573201"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("433169876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("316").append(" ").append("43").append("+");
                    phoneCode.append("43").append("+");
                } else {
                    regex.append("+").append("433169876543");
                    expectedNumber.append("+").append("43").append(" ").append("316").append(" ").append("9876543");
                    phoneCode.append("+").append("43");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("BE")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "BE12345678912345"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("32819876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("81").append(" ").append("32").append("+");
                    phoneCode.append("32").append("+");
                } else {
                    regex.append("+").append("32819876543");
                    expectedNumber.append("+").append("32").append(" ").append("81").append(" ").append("9876543");
                    phoneCode.append("+").append("32");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("CA")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                stateEx.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 11000-000" + " " + getString(R.string.combine_transit_institution));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("15143138652").append("+");
                    expectedNumber.append("8652").append("-").append("313").append(" ").append("(514)").append(" ").append("1").append("+");
                    phoneCode.append("1").append("+");
                } else {
                    regex.append("+").append("15143138652");
                    expectedNumber.append("+").append("1").append(" ").append("(514)").append(" ").append("313").append("-").append("8652");
                    phoneCode.append("+").append("1");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
                // The state field gets a Canada hint and a two-character LengthFilter, which cuts
                // off typed text beyond two characters. No other branch replaces the filter, so it
                // stays if the user then picks another country.
                state.setHint(getString(R.string.canada_state));
                InputFilter[] stateFilter = new InputFilter[1];
                stateFilter[0] = new InputFilter.LengthFilter(2);
                state.setFilters(stateFilter);

            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("CZ")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "CZ6508000000192000145399" + " (24 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("420389876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("38").append(" ").append("420").append("+");
                    phoneCode.append("420").append("+");
                } else {
                    regex.append("+").append("420389876543");
                    expectedNumber.append("+").append("420").append(" ").append("38").append(" ").append("9876543");
                    phoneCode.append("+").append("420");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("DK")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "DK5000400440116243"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("4578725769").append("+");
                    expectedNumber.append("725769").append(" ").append("78").append(" ").append("45").append("+");
                    phoneCode.append("45").append("+");
                } else {
                    regex.append("+").append("4578725769");
                    expectedNumber.append("+").append("45").append(" ").append("78").append(" ").append("725769");
                    phoneCode.append("+").append("45");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("EE")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "EE382200221020145685" + " (20 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("372399876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("39").append(" ").append("372").append("+");
                    phoneCode.append("372").append("+");
                } else {
                    regex.append("+").append("372399876543");
                    expectedNumber.append("+").append("372").append(" ").append("39").append(" ").append("9876543");
                    phoneCode.append("+").append("372");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("FI")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "FI2112345600000785"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("358149876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("14").append(" ").append("358").append("+");
                    phoneCode.append("358").append("+");
                } else {
                    regex.append("+").append("358149876543");
                    expectedNumber.append("+").append("358").append(" ").append("14").append(" ").append("9876543");
                    phoneCode.append("+").append("358");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("FR")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "FR1420041010050500013M02606" + " (27 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("33198765432").append("+");
                    expectedNumber.append("32").append(" ").append("54").append(" ").append("76").append(" ").append("98").append(" ").append("1").append(" ").append("33").append("+");
                    phoneCode.append("33").append("+");
                } else {
                    regex.append("+").append("33198765432");
                    expectedNumber.append("+").append("33").append(" ").append("1").append(" ").append("98").append(" ").append("76").append(" ").append("54").append(" ").append("32");
                    phoneCode.append("+").append("33");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("DE")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "DE89370400440532013000" + " (22 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("4930987654").append("+");
                    expectedNumber.append("987654").append(" ").append("30").append(" ").append("49").append("+");
                    phoneCode.append("49").append("+");
                } else {
                    regex.append("+").append("4930987654");
                    expectedNumber.append("+").append("49").append(" ").append("30").append(" ").append("987654");
                    phoneCode.append("+").append("49");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("GR")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "GR1601101250000000012300695" + " (27 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("3024949876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("2494").append(" ").append("30").append("+");
                    phoneCode.append("30").append("+");
                } else {
                    regex.append("+").append("3024949876543");
                    expectedNumber.append("+").append("30").append(" ").append("2494").append(" ").append("9876543");
                    phoneCode.append("+").append("30");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("HK")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                postalCode.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 123456789" + " (6-9 " + getString(R.string.characters) + ")");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 110-000" + " " + getString(R.string.combine_bank_branch));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("85229212222").append("+");
                    expectedNumber.append("2222").append(" ").append("2921").append(" ").append("852").append("+");
                } else {
                    regex.append("+").append("85229212222");
                    expectedNumber.append("+").append("852").append(" ").append("2921").append(" ").append("2222");
                }
                // The dial code is passed as the literal "+852", so only the compact and grouped
                // numbers are reversed for Arabic.
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+852", regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("IE")) {
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "IE29AIBK93115212345678" + " (22 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("353217059783").append("+");
                    expectedNumber.append("9783").append(" ").append("705").append(" ").append("21").append(" ").append("353").append("+");
                    phoneCode.append("353").append("+");
                } else {
                    regex.append("+").append("353217059783");
                    expectedNumber.append("+").append("353").append(" ").append("21").append(" ").append("705").append(" ").append("9783");
                    phoneCode.append("+").append("353");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("IT")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "IT60X0542811101000000123456" + " (27 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("39987654321").append("+");
                    expectedNumber.append("987654321").append(" ").append("39").append("+");
                    phoneCode.append("39").append("+");
                } else {
                    regex.append("+").append("39987654321");
                    expectedNumber.append("+").append("39").append(" ").append("987654321");
                    phoneCode.append("+").append("39");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("LT")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "LT121000011101001000" + " (20 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("3704509876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("450").append(" ").append("370").append("+");
                    phoneCode.append("370").append("+");
                } else {
                    regex.append("+").append("3704509876543");
                    expectedNumber.append("+").append("370").append(" ").append("450").append(" ").append("9876543");
                    phoneCode.append("+").append("370");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("LU")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "LU280019400644750000" + " (20 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("352601987654").append("+");
                    expectedNumber.append("654").append(" ").append("987").append(" ").append("601").append(" ").append("352").append("+");
                    phoneCode.append("352").append("+");
                } else {
                    regex.append("+").append("352601987654");
                    expectedNumber.append("+").append("352").append(" ").append("601").append(" ").append("987").append(" ").append("654");
                    phoneCode.append("+").append("352");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("LV")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "LV80BANK0000435195001" + " (21 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("371549876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("54").append(" ").append("371").append("+");
                    phoneCode.append("371").append("+");
                } else {
                    regex.append("+").append("371549876543");
                    expectedNumber.append("+").append("371").append(" ").append("54").append(" ").append("9876543");
                    phoneCode.append("+").append("371");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("MY")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 1234567890" + " (5-17 " + getString(R.string.characters) + ")");
                routingNumber.setHint(getString(R.string.routing_number));
                // Replaces the routing field's input type so that letters can be typed. No other
                // branch sets the type again, so it stays for later countries.
                routingNumber.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " TESTMYKL");
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("60398765432").append("+");
                    expectedNumber.append("98765432").append(" ").append("3").append(" ").append("60").append("+");
                } else {
                    regex.append("+").append("60398765432");
                    expectedNumber.append("+").append("60").append(" ").append("3").append(" ").append("98765432");
                }
                // Literal "+60" dial code, as in the Hong Kong branch.
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+60", regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("NL")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "NL39RABO0300065264" + " (18 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("31739876543").append("+");
                    expectedNumber.append("6543").append(" ").append("987").append(" ").append("73").append(" ").append("31").append("+");
                } else {
                    regex.append("+").append("31739876543");
                    expectedNumber.append("+").append("31").append(" ").append("73").append(" ").append("987").append(" ").append("6543");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+31", regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("NZ")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                routingNumber.setVisibility(View.GONE);
                routingNumberEx.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_nz));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("6433456789").append("+");
                    expectedNumber.append("6789").append(" ").append("345").append(" ").append("3").append(" ").append("64").append("+");
                    phoneCode.append("64").append("+");
                } else {
                    regex.append("+").append("6433456789");
                    expectedNumber.append("+").append("64").append(" ").append("3").append(" ").append("345").append(" ").append("6789");
                    phoneCode.append("+").append("64");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("NO")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "NO9386011117947" + " (15 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                StringBuilder phoneCode = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("4763987654").append("+");
                    expectedNumber.append("987654").append(" ").append("63").append(" ").append("47").append("+");
                    phoneCode.append("47").append("+");
                } else {
                    regex.append("+").append("4763987654");
                    expectedNumber.append("+").append("47").append(" ").append("63").append(" ").append("987654");
                    phoneCode.append("+").append("47");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), phoneCode, regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("PL")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "PL61109010140000071219812874" + " (28 " + getString(R.string.characters) + ")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+48", "+48229876543", "+48 229876543"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("PT")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "PT50123443211234567890172" + " (25 " + getString(R.string.characters) + ")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+351", "+351234987643", "+351 234 987 643"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("SG")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                city.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 123456789012" + " (6-12 " + getString(R.string.characters) + ")");
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+65", "+6598765432", "+65 9876 5432"));
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 1100-000" + " " + getString(R.string.combine_bank_branch));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("SK")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "SK3112000000198742637541" + " (24 " + getString(R.string.characters) + ")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+421", "+421489876543", "+421 48 9876543"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("SI")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "SI56263300012039086" + " (19 " + getString(R.string.characters) + ")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+386", "+38649876543", "+386 4 9876543"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("ES")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "ES9121000418450200051332" + " (24 " + getString(R.string.characters) + ")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+34", "+34945987654", "+34 945 98 76 54"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("SE")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "SE3550000000054910000003" + " (24 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("41229876543").append("+");
                    expectedNumber.append("987654").append(" ").append("941").append(" ").append("46").append("+");
                } else {
                    regex.append("+").append("41229876543");
                    expectedNumber.append("+").append("41").append(" ").append("22").append(" ").append("9876543");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+46", "+46941987654", "+46 941 987654"));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("CH")) {
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex), "CH9300762011623852957" + " (21 " + getString(R.string.characters) + ")"));
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("41229876543").append("+");
                    expectedNumber.append("9876543").append(" ").append("22").append(" ").append("41").append("+");
                } else {
                    regex.append("+").append("41229876543");
                    expectedNumber.append("+").append("41").append(" ").append("22").append(" ").append("9876543");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+41", regex, expectedNumber));
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("GB")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.GONE);
                personalIDNumberEx.setVisibility(View.GONE);
                ssnNumber.setVisibility(View.GONE);
                ssnNumberEx.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 00012345");
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("447747665929").append("+");
                    expectedNumber.append("665929").append(" ").append("7747").append(" ").append("44").append("+");
                } else {
                    regex.append("+").append("447747665929");
                    expectedNumber.append("+").append("44").append(" ").append("7747").append(" ").append("665929");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+44", regex, expectedNumber));
                routingNumber.setHint(getString(R.string.sort_code));
                routingNumberEx.setText(getString(R.string.sort_code_ex) + " 108800");
            } else if (selectCountryMap.get("country_code").equalsIgnoreCase("US")) {
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                ssnNumber.setVisibility(View.VISIBLE);
                ssnNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 110000000");
                StringBuilder regex = new StringBuilder();
                StringBuilder expectedNumber = new StringBuilder();
                if (lanpref.getString("language_code", "en").equalsIgnoreCase("ar")) {
                    regex.append("19292240694").append("+");
                    // For Arabic the example is "2240694(929)1+", the reverse of "+1(929)2240694",
                    // with no spaces in either.
                    expectedNumber.append("2240694").append("(929)").append("1").append("+");
                } else {
                    regex.append("+").append("19292240694");
                    expectedNumber.append("+").append("1(929)").append("2240694");
                }
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex), selectCountryMap.get("country_name"), "+1", regex, expectedNumber));
            }
        }
        // The address section is shown for every country once setData runs.
        addressLay.setVisibility(View.VISIBLE);
        setTextView(addressPrivacy, getResources().getString(R.string.stripe_address_alert1) + selectCountryMap.get("country_name") + getResources().getString(R.string.stripe_address_alert2));
        // Only a map built by getHostCountry for an existing account carries this status. Country
        // rows from countryList never do, so picking a country builds an empty form.
        if (selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS) != null && !selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("")) {
            selectCountry.setVisibility(View.VISIBLE);
            accountStatusLay.setVisibility(View.VISIBLE);
            Boolean fieldEnable = false;
            Boolean enable;
            // Removing the listener stops the user from changing the country of an existing
            // account.
            selectCountry.setOnClickListener(null);
            // Bank fields stay locked; personal fields stay editable until the account is verified
            if (selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("verified")) {
                // A verified account can no longer change its birth date or resubmit.
                enable = false;
                dob.setOnClickListener(null);
                submit.setVisibility(View.GONE);
            } else {
                enable = true;
                submit.setVisibility(View.VISIBLE);
            }
            // The saved account number fills both accountNo and iban, since the server keeps one
            // account field; whichever field setData made visible shows it.
            setTextField(fieldEnable, accountNo, selectCoutryMap.get(Constants.TAG_ACCOUNT_NO));
            setTextField(fieldEnable, routingNumber, selectCoutryMap.get(Constants.TAG_ROUTING_NO));
            setTextField(fieldEnable, personalIDNumber, selectCoutryMap.get(Constants.TAG_PERSONALID_NO));
            setTextField(fieldEnable, ssnNumber, selectCoutryMap.get(Constants.TAG_SSN_NO));
            setTextField(fieldEnable, iban, selectCoutryMap.get(Constants.TAG_ACCOUNT_NO));
            setTextField(enable, firstname, selectCoutryMap.get(Constants.TAG_FIRSTNAME));
            setTextField(enable, lastname, selectCoutryMap.get(Constants.TAG_LASTNAME));
            setTextField(enable, phonenumber, selectCoutryMap.get("phone"));
            setTextField(enable, line1, selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_ONE));


            // An empty second address line is hidden instead of being shown as a blank, locked or
            // editable field.
            if (selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO) != null && !selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO).equals(""))
                setTextField(enable, line2, selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO));
            else
                line2.setVisibility(View.GONE);
            setTextField(enable, city, selectCoutryMap.get("city"));
            setTextField(enable, state, selectCoutryMap.get("state"));
            setTextField(enable, postalCode, selectCoutryMap.get("zipcode"));
            // dob shows the raw saved string. The birth parts that createAccount sends were split
            // from it in getHostCountry.
            setTextField(enable, dob, selectCoutryMap.get(Constants.TAG_DATEOFBIRTH));
            setTextView(hostMailId, selectCoutryMap.get(Constants.TAG_EMAIL));
            setTextView(accountStatus, selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS));
            setTextView(payoutStatus, selectCoutryMap.get(Constants.TAG_PAYOUT_STATUS));
            setTextView(payoutSchedule, selectCoutryMap.get(Constants.TAG_PAYOUT_SCHEDULE));

            // A non-empty pending message from the server is shown in the verification failed
            // section.
            if (selectCoutryMap.get("stripe_pending") != null && !selectCoutryMap.get("stripe_pending").equalsIgnoreCase("")) {
                verificationFailedLay.setVisibility(View.VISIBLE);
                stripePending.setText(selectCoutryMap.get("stripe_pending"));
            }
            // When the documents are verified, the four verify marks replace the upload buttons
            // and file labels.
            if (selectCoutryMap.get("documentstatus") != null && selectCoutryMap.get("documentstatus").equalsIgnoreCase("verified")) {
                identityFrontVerify.setVisibility(View.VISIBLE);
                identityBackVerify.setVisibility(View.VISIBLE);
                addressFrontVerify.setVisibility(View.VISIBLE);
                addressBackVerify.setVisibility(View.VISIBLE);
                identityFront.setVisibility(View.GONE);
                identityFrontFile.setVisibility(View.GONE);
                identityBack.setVisibility(View.GONE);
                identityBackFile.setVisibility(View.GONE);
                addressFront.setVisibility(View.GONE);
                addressFrontFile.setVisibility(View.GONE);
                addressBack.setVisibility(View.GONE);
                addressBackFile.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the enabled state before the text; setData uses false for bank fields and the verified
     * state for personal fields.
     */
    private void setTextField(Boolean fieldEnable, EditText editText, String value) {
        editText.setEnabled(fieldEnable);
        editText.setText(value);
    }

    private void setTextView(TextView textView, String value) {
        textView.setText(value);
    }

    /**
     * Posts the user id and reads the host's data. With status "true" it fills countryList and, if
     * the account status is non-empty, copies the saved account into selectCoutryMap and calls
     * setData. With "error" it shows the app's disabled dialog, and any other status shows the
     * message. A network error only dismisses the progress dialog.
     */
    private void getHostCountry() {
        final String GET_COUNTYR_URL = "https://api-host.example/api/gethostcountry";
        final StringRequest getAddressRequest = new StringRequest(Request.Method.POST,
                GET_COUNTYR_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so that a JSONException cannot leave it on screen.
                progressDialog.dismiss();
                try {
                    Log.d(TAG, "onResponse: " + response.length());
                    JSONObject jObject = new JSONObject(response);
                    if (DefensiveClass.optString(jObject, "status").equalsIgnoreCase("true")) {
                        JSONObject jsonObject = jObject.getJSONObject("result");
                        userMailId = DefensiveClass.optString(jsonObject, Constants.TAG_EMAIL);
                        // countryList is not cleared here. onCreate is the only caller, so the
                        // list is filled once per activity.
                        JSONArray jArray = jsonObject.getJSONArray("country");
                        for (int i = 0; i < jArray.length(); i++) {
                            HashMap<String, String> countryMap = new HashMap<>();
                            JSONObject jObject1 = jArray.getJSONObject(i);
                            countryMap.put("country_name", DefensiveClass.optString(jObject1, "country_name"));
                            countryMap.put("country_code", DefensiveClass.optString(jObject1, "country_code"));
                            countryMap.put("currency_code", DefensiveClass.optString(jObject1, "currency_code"));
                            countryList.add(countryMap);
                        }

                        // An existing account exists only when the status string is non-empty. The
                        // map is cleared first so that no key from an earlier selection survives.
                        if (DefensiveClass.optString(jsonObject, Constants.TAG_ACCOUNT_STATUS) != null && !DefensiveClass.optString(jsonObject, Constants.TAG_ACCOUNT_STATUS).equals("")) {
                            selectCoutryMap.clear();
                            selectCoutryMap.put(Constants.TAG_ACCOUNT_STATUS, DefensiveClass.optString(jsonObject, Constants.TAG_ACCOUNT_STATUS));
                            selectCoutryMap.put("country_name", DefensiveClass.optString(jsonObject, "country_name"));
                            selectCoutryMap.put("country_code", DefensiveClass.optString(jsonObject, "country_code"));
                            selectCoutryMap.put("currency_code", DefensiveClass.optString(jsonObject, "currency_code"));
                            selectCoutryMap.put(Constants.TAG_FIRSTNAME, DefensiveClass.optString(jsonObject, Constants.TAG_FIRSTNAME));
                            selectCoutryMap.put(Constants.TAG_LASTNAME, DefensiveClass.optString(jsonObject, Constants.TAG_LASTNAME));
                            selectCoutryMap.put("phone", DefensiveClass.optString(jsonObject, "phone"));
                            selectCoutryMap.put(Constants.TAG_ACCOUNT_NO, DefensiveClass.optString(jsonObject, Constants.TAG_ACCOUNT_NO));
                            selectCoutryMap.put(Constants.TAG_ROUTING_NO, DefensiveClass.optString(jsonObject, Constants.TAG_ROUTING_NO));
                            selectCoutryMap.put(Constants.TAG_PERSONALID_NO, DefensiveClass.optString(jsonObject, Constants.TAG_PERSONALID_NO));
                            selectCoutryMap.put(Constants.TAG_SSN_NO, DefensiveClass.optString(jsonObject, Constants.TAG_SSN_NO));
                            selectCoutryMap.put(Constants.TAG_ADDRESS_LINE_ONE, DefensiveClass.optString(jsonObject, Constants.TAG_ADDRESS_LINE_ONE));
                            selectCoutryMap.put(Constants.TAG_ADDRESS_LINE_TWO, DefensiveClass.optString(jsonObject, Constants.TAG_ADDRESS_LINE_TWO));
                            selectCoutryMap.put("city", DefensiveClass.optString(jsonObject, "city"));
                            selectCoutryMap.put("state", DefensiveClass.optString(jsonObject, "state"));
                            selectCoutryMap.put("zipcode", DefensiveClass.optString(jsonObject, "zipcode"));
                            selectCoutryMap.put(Constants.TAG_DATEOFBIRTH, DefensiveClass.optString(jsonObject, Constants.TAG_DATEOFBIRTH));
                            // The saved date is split on "-" into day, month and year. For
                            // example, "5-3-1990" gives day "5", month "3" and year "1990", the
                            // same order onDateSet writes. Any other number of parts leaves the
                            // birth keys unset, so submit asks for a date.
                            String[] birth = DefensiveClass.optString(jsonObject, Constants.TAG_DATEOFBIRTH).split("-");
                            if (birth.length == 3) {
                                selectCoutryMap.put(Constants.TAG_BIRTH_DAY, birth[0]);
                                selectCoutryMap.put(Constants.TAG_BIRTH_MONTH, birth[1]);
                                selectCoutryMap.put(Constants.TAG_BIRTH_YEAR, birth[2]);
                            }
                            selectCoutryMap.put(Constants.TAG_EMAIL, userMailId);
                            selectCoutryMap.put(Constants.TAG_PAYOUT_STATUS, DefensiveClass.optString(jsonObject, Constants.TAG_PAYOUT_STATUS));
                            selectCoutryMap.put(Constants.TAG_PAYOUT_SCHEDULE, DefensiveClass.optString(jsonObject, Constants.TAG_PAYOUT_SCHEDULE));
                            selectCoutryMap.put("documentstatus", DefensiveClass.optString(jsonObject, "documentstatus"));
                            selectCoutryMap.put("charges_enabled", DefensiveClass.optString(jsonObject, "charges_enabled"));
                            selectCoutryMap.put("stripe_pending", DefensiveClass.optString(jsonObject, "stripe_pending"));
                            selectCoutryMap.put("stripe_doc_reason", DefensiveClass.optString(jsonObject, "stripe_doc_reason"));
                            // Called with the same object as the field, so setData's reads of the
                            // field and of the parameter agree.
                            setData(selectCoutryMap);
                        }

                    } else if (DefensiveClass.optString(jObject, "status").equalsIgnoreCase("error")) {
                        // A second disabled dialog is not stacked on one already showing.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jObject, "message"));
                    } else
                        Toast.makeText(getApplicationContext(), DefensiveClass.optString(jObject, "message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                Logger.v("map", "map=" + map);
                return map;
            }

        };
        // Shown before queueing; the success and error listeners both dismiss it.
        progressDialog.show();
        // 20-second timeout with zero retries, so the POST is sent only once.
        getAddressRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(getAddressRequest);

    }

    /**
     * Shows a full-screen dialog that reuses a shared layout. The other sections of that layout
     * are hidden and only the country list is shown. A new adapter is built over countryList each
     * time, but the checked row lives in mCheckPosition, so it stays marked when the dialog is
     * opened again.
     */
    private void selectCountryDialog() {

        dialog = new Dialog(this, R.style.HomeTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        RecyclerView listView = dialog.findViewById(R.id.recyclerView);
        LinearLayout oldLay = dialog.findViewById(R.id.oldLay);
        LinearLayout reviewLay = dialog.findViewById(R.id.reviewLay);
        LinearLayout recyclerViewLay = dialog.findViewById(R.id.recyclerViewLay);
        ImageView closeDialog = dialog.findViewById(R.id.closeRecyclerView);
        oldLay.setVisibility(View.GONE);
        reviewLay.setVisibility(View.GONE);
        recyclerViewLay.setVisibility(View.VISIBLE);
        recyclerViewAdapter = new RecyclerViewAdapter(this, countryList);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(recyclerViewAdapter);
        dialog.show();
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the form. With status "true" the activity finishes and shows the server message;
     * "error" opens the disabled dialog, and any other status shows the message. A network error
     * shows the error text and dismisses the progress dialog, which the submit click shows before
     * calling here.
     */
    private void createAccount() {
        final String GETHOSTACCOUNT = "https://api-host.example/api/createhostaccount";
        final StringRequest getAddressRequest = new StringRequest(Request.Method.POST,
                GETHOSTACCOUNT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // The activity is finished before the toast, which still uses it as
                        // context.
                        finish();
                        MeetDocApplication.normalToast(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"));
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"));
                    } else {
                        MeetDocApplication.normalToast(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Logger.e("Login Error", "Error: " + error.getMessage());
                MeetDocApplication.normalToast(StripeHostAccount.this, error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put(Constants.TAG_FIRSTNAME, firstname.getText().toString().trim());
                map.put(Constants.TAG_LASTNAME, lastname.getText().toString().trim());
                map.put("phone", phonenumber.getText().toString().trim());
                // With the account number layout visible, it sends the account and routing numbers
                // plus the personal ID and SSN only when those are visible. Otherwise the IBAN
                // text goes under the same account key; for example, Germany sends its IBAN as
                // TAG_ACCOUNT_NO.
                if (accountNoLAy.getVisibility() == View.VISIBLE) {
                    map.put(Constants.TAG_ACCOUNT_NO, accountNo.getText().toString().trim());
                    map.put(Constants.TAG_ROUTING_NO, routingNumber.getText().toString().trim());
                    if (personalIDNumber.getVisibility() == View.VISIBLE) {
                        map.put(Constants.TAG_PERSONALID_NO, personalIDNumber.getText().toString().trim());
                    }
                    if (ssnNumber.getVisibility() == View.VISIBLE) {
                        map.put(Constants.TAG_SSN_NO, ssnNumber.getText().toString().trim());
                    }

                } else {
                    map.put(Constants.TAG_ACCOUNT_NO, iban.getText().toString().trim());

                }
                map.put(Constants.TAG_ADDRESS_LINE_ONE, line1.getText().toString().trim());
                map.put(Constants.TAG_ADDRESS_LINE_TWO, line2.getText().toString().trim());
                map.put("city", city.getText().toString().trim());
                // State is sent only when visible, so IBAN countries such as France omit it.
                if (state.getVisibility() == View.VISIBLE) {
                    map.put("state", state.getText().toString().trim());
                }
                map.put(Constants.TAG_EMAIL, userMailId);
                map.put("zipcode", postalCode.getText().toString().trim());
                // The date of birth is sent from the map entries that onDateSet writes, not from
                // the dob text. Submit requires a date, picked here or stored with the account.
                map.put("date_of_birth", selectCoutryMap.get(Constants.TAG_BIRTH_DAY) + "-" + selectCoutryMap.get(Constants.TAG_BIRTH_MONTH) + "-" + selectCoutryMap.get(Constants.TAG_BIRTH_YEAR));
                // The day, month and year are also sent as separate keys, taken from the same map
                // values as date_of_birth.
                map.put("birth_day", selectCoutryMap.get(Constants.TAG_BIRTH_DAY));
                map.put("birth_month", selectCoutryMap.get(Constants.TAG_BIRTH_MONTH));
                map.put("birth_year", selectCoutryMap.get(Constants.TAG_BIRTH_YEAR));
                // The country keys come from selectCoutryMap, which is either the saved account or
                // the picked country row.
                map.put("country_name", selectCoutryMap.get("country_name"));
                map.put("country_code", selectCoutryMap.get("country_code"));
                map.put("currency_code", selectCoutryMap.get("currency_code"));
                // Four document entries whose doctype names match those ImageUploadTask is started
                // with. Each image value is the label text, which is the server-returned file name
                // after a successful upload.
                ArrayList<Map<String, String>> getStripeArray = new ArrayList<>();
                Map<String, String> firstMap = new HashMap<>();
                firstMap.put("doctype", "idfrontfile");
                firstMap.put("image", identityFrontFile.getText().toString());
                getStripeArray.add(firstMap);
                Map<String, String> secondMap = new HashMap<>();
                secondMap.put("doctype", "idbackfile");
                secondMap.put("image", identityBackFile.getText().toString());
                getStripeArray.add(secondMap);
                Map<String, String> thirdmap = new HashMap<>();
                thirdmap.put("doctype", "addrfrontfile");
                thirdmap.put("image", addressFrontFile.getText().toString());
                getStripeArray.add(thirdmap);
                Map<String, String> fourthmap = new HashMap<>();
                fourthmap.put("doctype", "addrbackfile");
                fourthmap.put("image", addressBackFile.getText().toString());
                getStripeArray.add(fourthmap);
                // JSONArray turns each map into an object, giving a string such as
                // [{"doctype":"idfrontfile","image":"name.jpg"}, ...] for the stripe_proof
                // parameter.
                JSONArray jsonArray = new JSONArray(getStripeArray);
                map.put("stripe_proof", String.valueOf(jsonArray));
                Log.d(TAG, "getParams: " + map.keySet());
                return map;
            }
        };
        // 80-second timeout and zero retries, longer than the country request, with no resend.
        getAddressRequest.setRetryPolicy(new DefaultRetryPolicy(80000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(getAddressRequest);

    }

    /**
     * Returns true only for a visible field with empty text, so hidden fields never block submit.
     * For example, for the US iban is hidden and returns false. The text is not trimmed here, so
     * spaces count as filled, while createAccount sends trimmed values.
     */
    private Boolean checkField(EditText editText) {
        if (editText.getVisibility() == View.VISIBLE)
            return editText.getText().toString().equals("");
        else
            return false;
    }

    /**
     * Builds "<please_enter> <field name>"; the city and state checks pass raw English words as
     * the name.
     */
    private void showToast(String s) {
        Toast.makeText(this, getString(R.string.please_enter) + " " + s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the picker at today's date minus 18 years and sets that as the latest date that can be
     * chosen. For example, on a given day this year the newest allowed birth date is the same day
     * 18 years back.
     */
    public void showDateDialog() {
        Calendar Max = Calendar.getInstance();
        Max.add(Calendar.YEAR, -18);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(StripeHostAccount.this, Max.get(Calendar.YEAR), Max.get(Calendar.MONTH), Max.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "datepicker");
        datePickerDialog.setMaxDate(Max);
    }


    /**
     * monthOfYear is zero-based, so picking 5 March 1990 arrives as (1990, 2, 5) and writes
     * "5-3-1990" plus day "5", month "3" and year "1990". The parts go into whichever map
     * selectCoutryMap points to, and a later country pick copies them into the new map.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        dob.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        selectCoutryMap.put(Constants.TAG_BIRTH_DAY, String.valueOf(dayOfMonth));
        selectCoutryMap.put(Constants.TAG_BIRTH_MONTH, String.valueOf(monthOfYear + 1));
        selectCoutryMap.put(Constants.TAG_BIRTH_YEAR, String.valueOf(year));
    }


    /**
     * Decodes the picked image, saves it as a JPEG named after the current time in seconds (for
     * example, 1234567890 ms gives "1234567.jpg") and uploads it. Request codes 690 to 693 stand
     * for identity front, identity back, address front and address back, matching the codes the
     * onClick cases pass to ImagePicker. An empty saved path shows a generic error toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && resultCode == RESULT_OK) {
            Bitmap myFile = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            ImageStorage imageStorage = new ImageStorage(this);
            String selectedImageFile = imageStorage.saveImageInStorage(myFile, "doc", String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
            Log.e("imageStatus", "-" + selectedImageFile);
            if (!selectedImageFile.equals("")) {
                Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                if (requestCode == 690) {
                    new ImageUploadTask().execute(selectedImageFile, "idfrontfile");
                } else if (requestCode == 691) {
                    new ImageUploadTask().execute(selectedImageFile, "idbackfile");
                } else if (requestCode == 692) {
                    new ImageUploadTask().execute(selectedImageFile, "addrfrontfile");
                } else if (requestCode == 693) {
                    new ImageUploadTask().execute(selectedImageFile, "addrbackfile");
                }
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes the clicks of the country selector, submit, date, back and the four document buttons.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.selectCountry:
                MeetDocApplication.preventMultipleClick(selectCountry);
                selectCountryDialog();
                break;
            case R.id.submit:
                MeetDocApplication.preventMultipleClick(submit);
                // Checks run in a fixed order and the first failure shows one toast and stops. For
                // example, a US form with everything filled except SSN reaches the ssn_number
                // toast. The bank checks test accountNoLAy first, while the IBAN check relies on
                // checkField seeing whether iban itself is hidden.
                if (checkField(firstname)) {
                    showToast(getString(R.string.firstName));
                } else if (checkField(lastname)) {
                    showToast(getString(R.string.lastName));
                } else if (checkField(phonenumber)) {
                    showToast(getString(R.string.phoneno));
                } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(accountNo)) {
                    showToast(getString(R.string.account_number));
                } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(routingNumber)) {
                    showToast(getString(R.string.routing_number));
                } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(personalIDNumber)) {
                    showToast(getString(R.string.personal_id_number));
                } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(ssnNumber)) {
                    showToast(getString(R.string.ssn_number));
                } else if (checkField(iban)) {
                    showToast(getString(R.string.iban));
                } else if (addressLay.getVisibility() == View.VISIBLE && checkField(line1)) {
                    showToast(getString(R.string.address_line));
                } else if (addressLay.getVisibility() == View.VISIBLE && checkField(city)) {
                    showToast("city");
                } else if (addressLay.getVisibility() == View.VISIBLE && checkField(state)) {
                    showToast("state");
                } else if (addressLay.getVisibility() == View.VISIBLE && checkField(postalCode)) {
                    showToast(getString(R.string.postal_code));
                } else if (identityFrontFile.getText().toString().equals(getString(R.string.nofile_selected)) ||
                        identityBackFile.getText().toString().equals(getString(R.string.nofile_selected)) ||
                        addressFrontFile.getText().toString().equals(getString(R.string.nofile_selected)) ||
                        addressBackFile.getText().toString().equals(getString(R.string.nofile_selected))) {
                    Toast.makeText(this, getString(R.string.file_not_uploaded), Toast.LENGTH_SHORT).show();
                } else if (selectCoutryMap.get(Constants.TAG_BIRTH_DAY) == null) {
                    showToast(getString(R.string.birth_date));
                } else {
                    // The progress dialog is shown here because createAccount does not show it.
                    progressDialog.show();
                    createAccount();
                }
                break;
            case R.id.dob:
                MeetDocApplication.preventMultipleClick(dob);
                showDateDialog();
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(close);
                finish();
                break;
            // The picker opens only if both camera and storage write permissions are already
            // granted. Otherwise both are requested with code 100 and nothing else happens on this
            // tap. The same pattern repeats for the other three documents with codes 691 to 693.
            case R.id.identityFront:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this, getString(R.string.select_your_image), 690, false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.identityBack:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this, getString(R.string.select_your_image), 691, false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.addressFront:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this, getString(R.string.select_your_image), 692, false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.addressBack:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this, getString(R.string.select_your_image), 693, false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
        }
    }

    /**
     * Uploads one saved image as multipart form data. params[0] is the local file path and
     * params[1] the doctype. The response body is stored in Json instead of being returned, and
     * onPostExecute parses it to fill the matching file label.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Json stays empty when the upload fails, which makes the parse in onPostExecute throw;
         * the exception is caught there and the label is left unchanged. docType keeps params[1]
         * for onPostExecute.
         */
        JSONObject jsonobject = null;
        String Json = "";
        String docType = "";

        @Override
        protected String doInBackground(String... params) {
            StringBuilder stringBuilder = new StringBuilder();
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            // Each part opens with "--*****" plus CRLF, and the body ends with "--*****--" plus
            // CRLF, matching the boundary given in the Content-Type header.
            final String twoHyphens = "--";
            final String boundary = "*****";
            final String crlf = "\r\n";
            try {
                // ------------------ CLIENT REQUEST
                String imagePath = params[0];
                docType = params[1];
                Logger.v(" exsistingFileName", "file" + imagePath);
                FileInputStream fileInputStream = new FileInputStream(new File(imagePath));
                URL url = new URL("https://api-host.example/imageuploadapi.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty(
                        "Content-Type", "multipart/form-data;boundary=" + boundary);
                // Create a new output data stream
                outputStream = new DataOutputStream(connection.getOutputStream());
                // Each text part is written as boundary line, Content-Disposition header, blank
                // line, value, CRLF. For example, the doctype part carries "idfrontfile" for the
                // identity front image.
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"user_id\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(GetSet.getUserId());
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"type\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes("stripe");
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"doctype\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(docType);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"sitename\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes("https://api-host.example/");
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                // The file part is named "images" and sends the full local path as its filename.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "images" + "\";filename=\""
                        + imagePath + "\"" + crlf);
                outputStream.writeBytes(crlf);
                Log.e(TAG, "doInBackground: " + outputStream);
                // Copies the file in chunks of at most 1 MiB, each sized by available(). For
                // example, 2,621,440 bytes are sent as 1,048,576, 1,048,576 and then 524,288,
                // after which available() is 0 and the zero-length read ends the loop.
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
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                // ------------------ read the SERVER RESPONSE
                Logger.v("in", "in11");
                // Reading the input stream sends the request and waits for the reply. Lines are
                // joined with no separator, which is enough for a single JSON object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                Logger.v("in", "in15");

                Logger.v("in", "in" + reader);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                Logger.e("MediaPlayer", "File is written");

                fileInputStream.close();

                // Set only when every step above succeeded; any exception leaves Json empty.
                Json = stringBuilder.toString();

                // closing the output stream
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
            // Reads the same connection again only to log what is left of the response. If the
            // connection was never opened it is null, and the resulting NullPointerException is
            // caught.
            try {
                inputStream = new DataInputStream(connection.getInputStream());
                String str = "";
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
            // Always null; onPostExecute uses the Json field instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String results) {
            try {
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resultObj = jsonobject.optJSONObject("result");
                    String name = DefensiveClass.optString(resultObj, "name");
                    DefensiveClass.optString(resultObj, "image");

                    if (docType.equals("idfrontfile"))
                        identityFrontFile.setText(name);
                    else if (docType.equals("idbackfile"))
                        identityBackFile.setText(name);
                    else if (docType.equals("addrfrontfile"))
                        addressFrontFile.setText(name);
                    else if (docType.equals("addrbackfile"))
                        addressBackFile.setText(name);

                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jsonobject, "message"));
                } else {
                    Toast.makeText(StripeHostAccount.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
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
     * Lists countryList in the picker as single-choice rows. The checked row is the activity's
     * mCheckPosition, and a click makes the row's own map the current selection.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> appointmentArraylist) {
            this.Items = appointmentArraylist;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View SingleItemRowHolder = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listing_type_items, parent, false);
            return new MyViewHolder(SingleItemRowHolder);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final HashMap<String, String> tempMap = Items.get(position);
            // Each row shows the country name followed by its currency code in parentheses, such
            // as "<name> ( EUR )".
            holder.typeName.setText(tempMap.get("country_name") + " " + "( " + tempMap.get("currency_code") + " )");
            // Rebinding draws the checkbox from mCheckPosition, so exactly one row, or none when
            // it is -1, appears checked.
            if (mCheckPosition == position) {
                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetDocApplication.preventMultipleClick(holder.mainLay);
                    // Tapping the row that is already checked does nothing and leaves the dialog
                    // open.
                    if (position != mCheckPosition) {
                        mCheckPosition = position;
                        // A birth date picked before the country is copied into the row's map, so
                        // the new selection keeps it.
                        if (selectCoutryMap.get(Constants.TAG_BIRTH_DAY) != null) {
                            tempMap.put(Constants.TAG_BIRTH_DAY, selectCoutryMap.get(Constants.TAG_BIRTH_DAY));
                            tempMap.put(Constants.TAG_BIRTH_MONTH, selectCoutryMap.get(Constants.TAG_BIRTH_MONTH));
                            tempMap.put(Constants.TAG_BIRTH_YEAR, selectCoutryMap.get(Constants.TAG_BIRTH_YEAR));
                        }
                        // selectCoutryMap now refers to the same map object as this countryList
                        // entry, so later date picks also write into that entry.
                        selectCoutryMap = tempMap;
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                        // setData runs before the dialog closes; the old checked row is not
                        // redrawn because the dialog is dismissed.
                        setData(selectCoutryMap);
                        dialog.dismiss();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            /**
             * The check image is made visible for every row here; onBindViewHolder only swaps its
             * drawable.
             */
            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Index of the chosen country row in countryList, or -1 before any choice. It lives on the
     * activity, so it survives the adapter being rebuilt each time the dialog opens.
     */
    int mCheckPosition = -1;
}
