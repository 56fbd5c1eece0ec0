/*
 * Side menu that shows the signed-in user's name and picture, opens other screens from its rows,
 * and asks the server whether this user may add listings. On activity creation it binds the rows
 * and fires a host-access POST whose reply sets the shared Constants.isHostBlocked flag. It also
 * picks the switch label from the static type. Taps on the add-listing row read that flag, so
 * until the reply arrives the flag keeps its earlier value. The name and image are loaded again on
 * each resume.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Static mode string. "Hosting" selects one switch label, and any other value, including the
     * empty default, gets the travelling label. It is also passed to the switch dialog.
     */
    public static String type = "";
    RelativeLayout addListLay, helpLay, inviteLay, notificationLay, profileLay, settingsLay, switchLay;

    ImageView question;

    TextView userName, switchText;
    ImageView userImage, switching;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.registerReceiver(getContext());
        userName = (TextView) getView().findViewById(R.id.userName);
        userImage = (ImageView) getView().findViewById(R.id.userImage);
        profileLay = (RelativeLayout) getView().findViewById(R.id.profileLay);
        notificationLay = (RelativeLayout) getView().findViewById(R.id.notificationLay);
        inviteLay = (RelativeLayout) getView().findViewById(R.id.inviteLay);
        switchLay = (RelativeLayout) getView().findViewById(R.id.switchLay);
        settingsLay = (RelativeLayout) getView().findViewById(R.id.settingsLay);
        addListLay = (RelativeLayout) getView().findViewById(R.id.addListLay);
        helpLay = (RelativeLayout) getView().findViewById(R.id.helpLay);

        switchText = (TextView) getView().findViewById(R.id.switchText);
        switching = (ImageView) getView().findViewById(R.id.switching);
        question = (ImageView) getView().findViewById(R.id.question);

        profileLay.setOnClickListener(this);
        notificationLay.setOnClickListener(this);
        inviteLay.setOnClickListener(this);
        switchLay.setOnClickListener(this);
        settingsLay.setOnClickListener(this);
        addListLay.setOnClickListener(this);
        helpLay.setOnClickListener(this);
        // These two rows are kept in no field; they are looked up only to attach the click
        // handler.
        getView().findViewById(R.id.myListingsLay).setOnClickListener(this);
        getView().findViewById(R.id.hostCalendarLay).setOnClickListener(this);

        // Runs before the labels are set. The answer arrives later on Volley's response callback.
        hostBlock();


        if (type.equals("Hosting")) {
            switchText.setText(getString(R.string.switch_to_hosting));
        } else {
            switchText.setText(getString(R.string.switch_to_travelling));
        }

        userName.setText(GetSet.getFirstName() + " " + GetSet.getLastName());
        // Picasso shows the app icon until the image loads, then fits and center-crops it to the
        // view.
        Picasso.get().load(GetSet.getUserImage()).placeholder(R.mipmap.app_icon).fit().centerCrop().into(userImage);
    }

    @Override
    public void onResume() {
        // Repeats the name and image load so values changed on other screens appear when the menu
        // is shown again.
        super.onResume();
        userName.setText(GetSet.getFirstName() + " " + GetSet.getLastName());
        Picasso.get().load(GetSet.getUserImage()).placeholder(R.mipmap.app_icon).fit().centerCrop().into(userImage);
    }


    /*
     * Check Host Block
     * */

    private void hostBlock() {

        // Posts the user id. A status of "false" in any letter case sets isHostBlocked, and any
        // other status string clears it.
        StringRequest req = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/hostaccess", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("false")) {
                        Constants.isHostBlocked = true;
                    } else {
                        Constants.isHostBlocked = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", GetSet.getUserId());

                return params;

            }
        };

        // 20-second timeout and no retries, so one failed attempt ends the check.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onClick(View v) {
        // The rows with their own click-guard calls preventMultipleClick on their view before
        // acting. The listing and calendar rows act without it.
        switch (v.getId()) {

            case R.id.profileLay:
                MeetDocApplication.preventMultipleClick(profileLay);

                break;
            case R.id.notificationLay:
                MeetDocApplication.preventMultipleClick(notificationLay);
                Intent in = new Intent(getActivity(), AdminNotification.class);
                // The "notify" value is sent to the notification screen as its "type" extra.
                in.putExtra("type", "notify");
                startActivity(in);
                break;
            case R.id.inviteLay:
                MeetDocApplication.preventMultipleClick(inviteLay);
                startActivity(new Intent(getActivity(), InviteFriends.class));
                break;

            case R.id.switchLay:
                MeetDocApplication.preventMultipleClick(switchLay);
                MeetDocApplication.switchDialog(getActivity(), type);
                break;
            case R.id.settingsLay:
                MeetDocApplication.preventMultipleClick(settingsLay);
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.addListLay:
                MeetDocApplication.preventMultipleClick(addListLay);
                // Reads the flag set by hostBlock. If that request has not answered yet, the value
                // from before is used.
                if (Constants.isHostBlocked) {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.host_access));
                } else {
                    startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
                }
                break;
            case R.id.myListingsLay:
            case R.id.hostCalendarLay:
                // The host's listings and calendar open as pages of the main screen holding this menu.
                Fragment page = v.getId() == R.id.myListingsLay ? new MyListings() : new HostCalendar();
                if (getActivity() instanceof DoctorMainActivity) {
                    ((DoctorMainActivity) getActivity()).switchContent(page);
                } else {
                    ((UserMainActivity) getActivity()).switchContent(page);
                }
                break;
            case R.id.helpLay:
                MeetDocApplication.preventMultipleClick(helpLay);
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;

        }
    }
}
