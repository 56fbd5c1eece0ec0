/*
 * Runs the settings screen, where each row opens another screen, opens a full-screen dialog or
 * sends a Volley POST. One layout holds two panes, the settings list and the contact pane, and
 * `stepcount` records which one is showing so that both back paths know whether to switch panes or
 * finish. Admin contact details are fetched once in `onCreate`, merged into `admindata`, and read
 * later by the email and phone rows. The password dialog validates its fields and then calls
 * `ChangePass`, which posts the form. The theme dialog stores the choice in `ThemePref`, applies
 * it and closes the screen, and logout wipes the session state before restarting at the login
 * screen.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.helper.ThemeHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    TextView title, notification, changelanguage, logout, changepassword, payout,
            contactus, caddress, cphone, cemail, curency, changetheme;
    EditText passchange, newpass, repnewpass;
    ImageView back, currentShowPassword, RepnewShowPassword, newShowPassword;
    RelativeLayout passwordLay, phoneLay, emailLay, lightlay, darklay, defaultlay, curencyLay;
    RelativeLayout settingslay, bannerLay;
    LinearLayout contactlay, payoutlay;
    TextView save;
    Dialog progressDialog, changepassDialog, changeThemeDialog;
    SharedPreferences pref, themepref;
    SharedPreferences.Editor editor, themeeditor;
    /**
     * Starts empty and is filled only when the admin-data response arrives, so tapping email or
     * phone before then builds a URI ending in "null", because `HashMap.get` returns null for a
     * missing key.
     */
    HashMap<String, String> admindata = new HashMap<>();

    /**
     * `stepcount` is 0 while the settings list shows and 1 while the contact pane shows.
     * `toNotify` is set to 1 when the notification screen is opened and set back to 0 in
     * `onPause`.
     */
    int stepcount = 0, toNotify = 0;

    /**
     * Each flag records whether its password field is shown as plain text. Its eye icon flips the
     * flag, and the flag decides which input type the next tap applies.
     */
    Boolean isCurrentShown = false, isNewShown = false, isRepnewShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Registered here and again in `onResume`, and unregistered in `onPause`, so the receiver
        // is tied to the time this screen is in front.
        MeetDocApplication.registerReceiver(this);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        caddress = (TextView) findViewById(R.id.address);
        cemail = (TextView) findViewById(R.id.email);
        cphone = (TextView) findViewById(R.id.phone);
        payoutlay = (LinearLayout) findViewById(R.id.payoutlay);

        notification = (TextView) findViewById(R.id.notification);
        changelanguage = (TextView) findViewById(R.id.changelanguage);
        changepassword = (TextView) findViewById(R.id.changepassword);
        logout = (TextView) findViewById(R.id.logout);

        contactus = (TextView) findViewById(R.id.contactus);
        contactlay = (LinearLayout) findViewById(R.id.contactlay);
        settingslay = (RelativeLayout) findViewById(R.id.settingslay);
        curencyLay = (RelativeLayout) findViewById(R.id.curencyLay);
        curency = (TextView) findViewById(R.id.curency);

        phoneLay = (RelativeLayout) findViewById(R.id.phoneLay);
        emailLay = (RelativeLayout) findViewById(R.id.emailLay);
        payout = (TextView) findViewById(R.id.payout);

        changetheme = (TextView) findViewById(R.id.changetheme);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("wayType") && getIntent().getStringExtra("wayType").equalsIgnoreCase("unapprovehospital")) {
            stepcount = 1;
            title.setText(getString(R.string.contactus));
            settingslay.setVisibility(View.GONE);
            contactlay.setVisibility(View.VISIBLE);
        }

        // Only accounts whose type is not "user" (case-insensitive) see the payout row.
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            payoutlay.setVisibility(View.GONE);
        } else {
            payoutlay.setVisibility(View.VISIBLE);
        }

        // In right-to-left layouts the arrow is turned 180 degrees so that it points toward the
        // start edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        title.setText(getString(R.string.settings));
        // The currency code is read again in `onResume`, so the label reflects the constant each
        // time the screen returns to the front.
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);
        stepcount = 0;

        // Mode 0 is `Context.MODE_PRIVATE`. `logOut` uses this editor to clear every key in
        // `MeetDocPref`.
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);

        editor = pref.edit();
        // `ThemePref` holds the "theme" key that `changeThemeDialog` reads to tick the current
        // choice and writes when a new one is picked.
        themepref = getApplicationContext().getSharedPreferences("ThemePref", 0); // 0 - for private mode
        themeeditor = themepref.edit();

        back.setOnClickListener(this);
        notification.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        changelanguage.setOnClickListener(this);
        curencyLay.setOnClickListener(this);
        contactus.setOnClickListener(this);
        logout.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        payout.setOnClickListener(this);
        changetheme.setOnClickListener(this);


        // Opens a mail app through an `ACTION_VIEW` `mailto:` URI addressed to the admin email,
        // with empty subject and body extras.
        emailLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + admindata.get(Constants.TAG_EMAIL)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            }
        });

        // The request is asynchronous: the contact labels stay as the layout defines them until
        // the response handler fills them.
        getadmindata();
        MeetDocApplication.setupUI(SettingsActivity.this, findViewById(R.id.parentLay));
        // The loading dialog is only created here. The save button shows it, and every path of the
        // password request dismisses it.
        progressDialog = MeetDocApplication.showProgressBar(SettingsActivity.this, getString(R.string.loading));
    }

    /**
     * Serves both the toolbar back arrow and the system back key. From the contact pane it returns
     * to the settings list and resets `stepcount`; from the list it closes the activity.
     */
    private void backAction() {
        if (stepcount == 1) {
            title.setText(getString(R.string.settings));
            stepcount = 0;
            settingslay.setVisibility(View.VISIBLE);
            contactlay.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Builds a new full-screen dialog on every call and points the activity's field references at
     * the new views, so `ChangePass`, `clearFields` and the toggles always act on the latest
     * dialog.
     */
    public void changepasswordDialog() {
        changepassDialog = new Dialog(SettingsActivity.this, R.style.HomeTheme);
        changepassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changepassDialog.setContentView(R.layout.changepassword_dialog);
        changepassDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        changepassDialog.setCanceledOnTouchOutside(false);

        passwordLay = (RelativeLayout) changepassDialog.findViewById(R.id.passwordLay);
        passchange = (EditText) changepassDialog.findViewById(R.id.currentpassword);
        newpass = (EditText) changepassDialog.findViewById(R.id.newpassword);
        repnewpass = (EditText) changepassDialog.findViewById(R.id.Repnewpassword);
        // These locals shadow the activity's `back` and `title` fields, so only the dialog's own
        // header is changed below.
        ImageView back = (ImageView) changepassDialog.findViewById(R.id.back);
        TextView title = (TextView) changepassDialog.findViewById(R.id.title);
        save = (TextView) changepassDialog.findViewById(R.id.save);
        currentShowPassword = (ImageView) changepassDialog.findViewById(R.id.currentShowPassword);
        newShowPassword = (ImageView) changepassDialog.findViewById(R.id.newShowPassword);
        RepnewShowPassword = (ImageView) changepassDialog.findViewById(R.id.RepnewShowPassword);
        changepassDialog.show();
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.changepassword));

        MeetDocApplication.setupUI(SettingsActivity.this, passwordLay);

        currentShowPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentShown == false) {
                    isCurrentShown = true;
                    // Shows the text unmasked. The else branch restores the masked password type.
                    passchange.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                } else {
                    isCurrentShown = false;
                    passchange.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passchange.setSelection(passchange.getText().length());
            }
        });

        newShowPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewShown == false) {
                    isNewShown = true;
                    newpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                } else {
                    isNewShown = false;
                    newpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                newpass.setSelection(newpass.getText().length());
            }
        });

        RepnewShowPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRepnewShown == false) {
                    isRepnewShown = true;
                    repnewpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                } else {
                    isRepnewShown = false;
                    repnewpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                repnewpass.setSelection(repnewpass.getText().length());
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changepassDialog.dismiss();
            }
        });

        // The checks run in order and stop at the first failure. Each field must be non-blank
        // after trimming. The new password must be 6 to 12 characters counted untrimmed, so
        // "abc12" (5) fails and "  abcd  " (8) passes. The new password must differ from the old
        // one and must match the confirmation. The last branch is reached only when the two match,
        // so its condition always holds there.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passchange.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    passchange.requestFocus();
                } else if (newpass.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    newpass.requestFocus();
                } else if (repnewpass.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    repnewpass.requestFocus();
                } else if (!(newpass.getText().length() >= 6 && newpass.getText().length() <= 12)) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.verifyPassword));
                    newpass.requestFocus();
                } else if (passchange.getText().toString().trim().equals(newpass.getText().toString().trim())) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.passwordsame));
                    newpass.requestFocus();
                } else if (!newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.passwordmismatch));
                    repnewpass.requestFocus();
                } else if (newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                    // Save stays disabled and the loader stays up until a response or error
                    // callback re-enables it, which stops duplicate submissions.
                    save.setEnabled(false);
                    progressDialog.show();
                    ChangePass();
                }
            }
        });
    }

    /**
     * Posts the change-password form. A JSON status of "true", "error" or "false" each shows a
     * dialog, and any other status shows none. After any successfully parsed response, the loader
     * is dismissed, save is re-enabled and the fields are cleared. A parse failure or network
     * error only dismisses the loader and re-enables save, so the typed text stays in place.
     */
    private void ChangePass() {
        StringRequest changePasswordRequest = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/api/changepassword", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.v("Error", "Error: " + response);
                try {
                    JSONObject LogResponse = new JSONObject(response);
                    String status = DefensiveClass.optString(LogResponse, "status");
                    String message = DefensiveClass.optString(LogResponse, "message");

                    if (status.equalsIgnoreCase("true")) {

                        MeetDocApplication.defaultdialog(SettingsActivity.this, SettingsActivity.this.getResources().getString(R.string.passwordchanged), SettingsActivity.this.getResources().getString(R.string.passchanged_alert));

                    } else if (status.equalsIgnoreCase("error")) {

                        MeetDocApplication.defaultdialog(SettingsActivity.this, SettingsActivity.this.getResources().getString(R.string.alert), LogResponse.getString("message"));

                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.defaultdialog(SettingsActivity.this, SettingsActivity.this.getResources().getString(R.string.alert), message);
                    }

                    progressDialog.dismiss();
                    save.setEnabled(true);
                    clearFields();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    e.printStackTrace();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
                save.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("old_password", passchange.getText().toString());
                params.put("new_password", newpass.getText().toString());
                SharedPreferences localpref;
                localpref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languagecode = localpref.getString("language_code", "en");
                params.put("language", languagecode);
                return params;
            }

        };
        // A 20-second timeout with 0 retries means each save makes exactly one attempt.
        changePasswordRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(changePasswordRequest);
    }

    private void clearFields() {
        newpass.setText("");
        passchange.setText("");
        repnewpass.setText("");
    }

    /**
     * `ACTION_DIAL` opens the dialer with the admin phone number filled in; it does not place the
     * call.
     */
    private void goToDialer() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + admindata.get("phone")));
        startActivity(intent);
    }

    /**
     * Like the password dialog, this is rebuilt on each open. The stored "theme" value ("default"
     * if missing) decides which of the three checkboxes is ticked. A value outside light, dark and
     * default leaves the boxes as the layout draws them.
     */
    public void changeThemeDialog() {
        changeThemeDialog = new Dialog(SettingsActivity.this, R.style.HomeTheme);
        changeThemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeThemeDialog.setContentView(R.layout.changetheme_dialog);
        changeThemeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        changeThemeDialog.setCanceledOnTouchOutside(false);

        lightlay = (RelativeLayout) changeThemeDialog.findViewById(R.id.lightlay);
        darklay = (RelativeLayout) changeThemeDialog.findViewById(R.id.darkLay);
        defaultlay = (RelativeLayout) changeThemeDialog.findViewById(R.id.systemdefaultLay);
        ImageView lightcheck = (ImageView) changeThemeDialog.findViewById(R.id.lightCheck);
        ImageView darkcheck = (ImageView) changeThemeDialog.findViewById(R.id.darkCheck);
        ImageView defaultcheck = (ImageView) changeThemeDialog.findViewById(R.id.defaultCheck);
        ImageView back = (ImageView) changeThemeDialog.findViewById(R.id.back);
        TextView title = (TextView) changeThemeDialog.findViewById(R.id.title);

        changeThemeDialog.show();
        // The follow-system option is offered only on Android 10 (API 29, Q) and later, where a
        // system-wide dark setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            defaultlay.setVisibility(View.VISIBLE);
        } else {
            defaultlay.setVisibility(View.GONE);
        }
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.changetheme));

        if (themepref.getString("theme", "default").equalsIgnoreCase("light")) {
            lightcheck.setImageResource(R.drawable.primary_checkbox);
            darkcheck.setImageResource(R.drawable.blank_checkbox);
            defaultcheck.setImageResource(R.drawable.blank_checkbox);
        } else if (themepref.getString("theme", "default").equalsIgnoreCase("dark")) {
            lightcheck.setImageResource(R.drawable.blank_checkbox);
            darkcheck.setImageResource(R.drawable.primary_checkbox);
            defaultcheck.setImageResource(R.drawable.blank_checkbox);
        } else if (themepref.getString("theme", "default").equalsIgnoreCase("default")) {
            lightcheck.setImageResource(R.drawable.blank_checkbox);
            darkcheck.setImageResource(R.drawable.blank_checkbox);
            defaultcheck.setImageResource(R.drawable.primary_checkbox);
        }

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeThemeDialog.dismiss();
            }
        });

        // `commit` writes synchronously, so the choice is stored before the theme is applied and
        // the activity finishes. The dark and default rows follow the same order.
        lightlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeeditor.putString("theme", "light");
                themeeditor.commit();
                ThemeHelper.applyTheme("light");
                finish();
            }
        });

        darklay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeeditor.putString("theme", "dark");
                themeeditor.commit();
                ThemeHelper.applyTheme("dark");
                finish();
            }
        });

        defaultlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeeditor.putString("theme", "default");
                themeeditor.commit();
                ThemeHelper.applyTheme("default");
                finish();
            }
        });
    }

    /**
     * Sends the device's `ANDROID_ID` to the push sign-out endpoint and ignores the response body.
     * Errors are only logged, and with 0 retries a failed call is not repeated.
     */
    private void signOut() {
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        StringRequest signOutRequest = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/api/pushsignout", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_DEVICE_ID, android_id);
                return params;
            }
        };
        signOutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(signOutRequest);
    }


    /**
     * Clears the static user data, every `MeetDocPref` key and three static list caches, queues
     * the device sign-out, then starts `LoginActivity`. `NEW_TASK` together with `CLEAR_TASK`
     * empties the task, so back cannot return to any earlier screen.
     */
    public void logOut() {
        GetSet.reset();
        editor.clear();
        editor.commit();
        MyListings.listingAry.clear();
        MessageFragment.messageAry.clear();
        TripFragment.tripAry.clear();

        signOut();
        finish();
        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Posts the user id, then merges the parsed map into `admindata` and fills the address, phone
     * and email labels. The "" prefix turns a missing entry into the text "null" rather than a
     * null argument.
     */
    private void getadmindata() {
        StringRequest adminDataRequest = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/api/admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ApiParsing parser = new ApiParsing(SettingsActivity.this);
                admindata.putAll(parser.getadmindata(response));
                Log.e("responseAdmin", "-" + admindata.toString());
                caddress.setText("" + admindata.get("address"));
                cphone.setText("" + admindata.get("phone"));
                Log.e("emailData", "" + admindata.get(Constants.TAG_EMAIL));
                cemail.setText("" + admindata.get(Constants.TAG_EMAIL));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }

        };
        adminDataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(adminDataRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in `onResume`.
        MeetDocApplication.unregisterReceiver(this);
        if (toNotify == 1) {
            toNotify = 0;
        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);
    }

    @Override
    public void onClick(View v) {
        // Handles every row registered with `this` in `onCreate`. Each case except the theme row
        // first calls `preventMultipleClick` on its view before acting.
        switch (v.getId()) {
            case R.id.payout:
                MeetDocApplication.preventMultipleClick(payout);
                startActivity(new Intent(SettingsActivity.this, StripeHostAccount.class));
                break;

            case R.id.logout:
                MeetDocApplication.preventMultipleClick(logout);
                // Logout runs only from the positive button; the negative button just closes the
                // confirmation.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(getResources().getString(R.string.suretologout));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logOut();
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;

            case R.id.notification:
                MeetDocApplication.preventMultipleClick(notification);
                toNotify = 1;
                startActivity(new Intent(SettingsActivity.this, NotificationActivity.class));
                break;

            case R.id.curencyLay:
                MeetDocApplication.preventMultipleClick(curencyLay);
                startActivity(new Intent(SettingsActivity.this, CurrencyActivity.class));
                break;

            case R.id.changepassword:
                MeetDocApplication.preventMultipleClick(changepassword);
                // The row is disabled while the dialog is built and re-enabled right after, since
                // building it is synchronous.
                changepassword.setEnabled(false);
                changepasswordDialog();
                changepassword.setEnabled(true);
                break;

            case R.id.changelanguage:
                MeetDocApplication.preventMultipleClick(changelanguage);
                startActivity(new Intent(SettingsActivity.this, LanguageActivity.class));
                break;

            case R.id.contactus:
                MeetDocApplication.preventMultipleClick(contactus);
                // Switches to the contact pane; `backAction` reverses this when `stepcount` is 1.
                stepcount = 1;
                title.setText(getString(R.string.contactus));
                settingslay.setVisibility(View.GONE);
                contactlay.setVisibility(View.VISIBLE);
                break;

            case R.id.phoneLay:
                MeetDocApplication.preventMultipleClick(phoneLay);
                goToDialer();
                break;

            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                backAction();
                break;

            case R.id.changetheme:
                changeThemeDialog();
                break;

            default:
                break;
        }
    }
}
