/*
 * Collects the guest, bedroom, bed and bathroom counts and the booking basis for a new listing,
 * then posts them with values kept in static fields of ListSpaceStepOne and SelectLocationMap.
 * onActivityCreated binds the views and registers this fragment as the click listener. onClick
 * either moves a counter within its limits or, for the forward arrow, checks the earlier steps'
 * choices and calls createListing. On success the host activity finishes and ListSpaceStepTwo
 * opens with the parsed response; on a "false" status the message is shown and the account status
 * decides what follows. showDialog uses the dialog built at the end of onActivityCreated, so no
 * request can be sent before that method has run.
 */
package com.pritario.app.meetdoc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <h1>SelectListDetails</h1> contains the details of rooms, guest, bath
 */

@SuppressWarnings("deprecation")
public class SelectListDetails extends Fragment implements View.OnClickListener {

    // Declaration
    TextView guest, bedrooms, beds, baths, bedsDes;
    /**
     * roomNext is the forward arrow that submits the listing; each plus/minus pair steps the
     * counter shown in the matching TextView.
     */
    ImageView guestPlus, guestMinus, bedPlus, bedMinus, bedsPlus, bedsMinus, bathsPlus, bathsMinus, roomNext;
    Dialog dialog;
    /**
     * Each counter starts at 1; the minus handlers never take it below 1, and the plus handlers
     * cap it at the maximum held in ListSpaceStepOne.datas.
     */
    int guestCount = 1;
    int bedCount = 1;
    int bedsCount = 1;
    int bathsCount = 1;
    /**
     * Spinner labels; the first entry is a prompt, not a booking basis.
     */
    ArrayList<String> durationAry = new ArrayList<>();
    Spinner durationSpin;
    LinearLayout durationLay;
    /**
     * durationType is sent as duration_type and is "perhour", "pernight" or empty; an empty value
     * blocks submission in onClick.
     */
    String durationType = "", TAG = "SelectListDetails";

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public SelectListDetails() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout; view lookups are done in onActivityCreated through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.select_list_details, container, false);
        Logger.i("Select list detail", "Select list detail: onCreateView");
        return view;
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout that every findViewById
     * below relies on.
     */
    @SuppressWarnings("all")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        guest = (TextView) getView().findViewById(R.id.guest);
        guestPlus = (ImageView) getView().findViewById(R.id.guestPlus);
        guestMinus = (ImageView) getView().findViewById(R.id.guestMinus);
        bedrooms = (TextView) getView().findViewById(R.id.bedrooms);
        bedPlus = (ImageView) getView().findViewById(R.id.bedPlus);
        bedMinus = (ImageView) getView().findViewById(R.id.bedMinus);
        beds = (TextView) getView().findViewById(R.id.beds);
        bedsPlus = (ImageView) getView().findViewById(R.id.bedsPlus);
        bedsMinus = (ImageView) getView().findViewById(R.id.bedsMinus);
        baths = (TextView) getView().findViewById(R.id.baths);
        bathsPlus = (ImageView) getView().findViewById(R.id.bathsPlus);
        bathsMinus = (ImageView) getView().findViewById(R.id.bathsMinus);
        bedsDes = (TextView) getView().findViewById(R.id.bedsDes);
        durationSpin = (Spinner) getView().findViewById(R.id.durationSpin);
        durationLay = (LinearLayout) getView().findViewById(R.id.durationLay);
        roomNext = (ImageView) getView().findViewById(R.id.roomNext);

        // Hidden until a booking basis is picked in the duration spinner. When ENABLE_HOURLY_BOOK
        // is false, it is shown below with nightly booking as the basis.
        roomNext.setVisibility(View.GONE);
        // Turns the arrow around in right-to-left layouts so it still points forward.
        if (MeetDocApplication.isRTL(getContext()))
            roomNext.setRotation(180);
        else
            roomNext.setRotation(0);

        roomNext.setOnClickListener(this);
        guestPlus.setOnClickListener(this);
        guestMinus.setOnClickListener(this);
        bedPlus.setOnClickListener(this);
        bedMinus.setOnClickListener(this);
        bedsPlus.setOnClickListener(this);
        bedsMinus.setOnClickListener(this);
        bathsPlus.setOnClickListener(this);
        bathsMinus.setOnClickListener(this);

        // Sets the title view that ListSpaceStepOne holds statically, so the step heading changes
        // without a reference to the activity.
        ListSpaceStepOne.title.setText(getString(R.string.rooms_beds));
        bedsDes.setText(getString(R.string.just_little_more) + " " + ListSpaceStepOne.propertyTypeName + "...");
        // Each label is the count, a space and a string resource, e.g. "1 " plus the guest label;
        // the click handlers rebuild the same format.
        guest.setText(guestCount + " " + getString(R.string.guest));
        bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
        beds.setText(bedsCount + " " + getString(R.string.beds));
        baths.setText(bathsCount + " " + getString(R.string.bathrooms));

        // With hourly booking enabled, the user must choose a basis before the arrow appears.
        if (Constants.ENABLE_HOURLY_BOOK) {
            durationLay.setVisibility(View.VISIBLE);

            //Booking duration
            durationAry.add(getString(R.string.choose_booking_basis));
            durationAry.add(getString(R.string.hourly_basis));
            durationAry.add(getString(R.string.nightly_basis));
            // The same dropdown layout serves both the closed spinner and its open list.
            final ArrayAdapter<String> durationAdapter = new ArrayAdapter<>(getActivity(), R.layout.dropdown_layout, durationAry);
            durationAdapter.setDropDownViewResource(R.layout.dropdown_layout);
            durationSpin.setAdapter(durationAdapter);
            durationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selection is matched by label text, not position: the hourly label gives
                    // "perhour", the nightly label gives "pernight", and the prompt hides the
                    // arrow and clears durationType.
                    if (durationAry.size() > 0) {
                        if (durationAry.get(position).equals(getString(R.string.hourly_basis))) {
                            roomNext.setVisibility(View.VISIBLE);
                            durationType = "perhour";
                        } else if (durationAry.get(position).equals(getString(R.string.nightly_basis))) {
                            roomNext.setVisibility(View.VISIBLE);
                            durationType = "pernight";
                        } else {
                            roomNext.setVisibility(View.GONE);
                            durationType = "";
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Without the spinner, nightly booking is fixed, so the arrow is shown at once.
            roomNext.setVisibility(View.VISIBLE);
            durationType = "pernight";
        }

        // Built once and reused by showDialog; FEATURE_NO_TITLE has to be requested before
        // setContentView, which showDialog calls later.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Posts the form built in getParams and routes the parsed reply; called only from onClick once
     * every required choice is filled.
     */
    private void createListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app-server.example/api/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ApiParsing apiParsing = new ApiParsing(getActivity());
                HashMap<String, String> datas = new HashMap<>();
                // ApiParsing turns the raw reply into a flat string map, which is later passed
                // whole to ListSpaceStepTwo.
                datas.putAll(apiParsing.getMyListingResponse(response));
                Log.d(TAG, "onResponse: " + response);
                // The progress dialog is hidden before branching, so both outcomes leave it
                // closed.
                showDialog(false);
                // A "false" status is a refusal: account status "2" opens the host account screen,
                // "1" or "0" refreshes the profile, and any other value only shows the message;
                // the activity finishes in every one of these cases.
                if (datas.size() > 0 && datas.get("status").equalsIgnoreCase("false")) {
                    MeetDocApplication.normalToast(getActivity(), datas.get("message"));
                    if (datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("2")) {
                        Intent intent = new Intent(getActivity(), StripeHostAccount.class);
                        startActivity(intent);
                    } else if (datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("1") || datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("0")) {
                        getprofiledata();

                    }
                    getActivity().finish();
                } else {
                    // Success: this step's activity is finished and the next step opens in "add"
                    // mode with the response map as its data extra.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                    intent.putExtra("status", "add");
                    intent.putExtra(Constants.TAG_DATA, datas);
                    startActivity(intent);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; hiding the dialog returns control to the user,
                // who can press the arrow again.
                Logger.e("Login Error", "Error: " + error.getMessage());
                showDialog(false);
            }
        }) {

            /**
             * Request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the counters and static
                // fields are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("home_type", ListSpaceStepOne.propertyTypeId);
                params.put("room_type", ListSpaceStepOne.roomTypeId);
                params.put("accomodates", String.valueOf(guestCount));
                params.put("bedrooms", String.valueOf(bedCount));
                params.put("beds", String.valueOf(bedsCount));
                params.put("bathrooms", String.valueOf(bathsCount));
                params.put("city", ListSpaceStepOne.city);
                params.put("state", ListSpaceStepOne.state);
                params.put("country_id", ListSpaceStepOne.countryId);
                // Coordinates come from static fields of SelectLocationMap and are sent as their
                // decimal string form.
                params.put("latitude", String.valueOf(SelectLocationMap.lat));
                params.put("longitude", String.valueOf(SelectLocationMap.lon));
                // Always one of the two basis strings here, because onClick refuses to call
                // createListing while durationType is empty.
                params.put("duration_type", durationType);
                Logger.v(TAG, "map=" + params);
                return params;
            }
        };
        // The dialog is shown before queuing; both the success and error listeners hide it.
        showDialog(true);
        // 20000 ms timeout with zero retries, so a timed-out POST is not sent a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks for the current user's profile with an empty host_id; no progress dialog is shown, and
     * the reply is handed to ApiParsing.
     */
    private void getprofiledata() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app-server.example/api/profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiParsing apiParsing = new ApiParsing(getContext());
                // getProfiledata is an inner class of ApiParsing, so it has to be created through
                // an ApiParsing instance.
                apiParsing.new getProfiledata();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the activity has already been finished by the caller.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("host_id", "");
                params.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MeetDocApplication.getInstance().addToRequestQueue(strReq);

    }

    // Show or hide the progress dialog
    @SuppressLint("InflateParams")
    public void showDialog(boolean value) {
        // Each call resets the dialog's background, content and size, so showing it again gives
        // the same look.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);

        // The width is 80% of the display, e.g. 1080 px gives (1080 × 80) / 100 = 864 px; the
        // height wraps the content.
        dialog.getWindow().setLayout(((display.getWidth() * 80) / 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the user cannot close it while a request is running.
        dialog.setCancelable(false);
        TextView dialogText = (TextView) dialog.findViewById(R.id.switchText);
        dialogText.setText(getResources().getString(R.string.preparing));

        // The same call both shows and hides the dialog; the flag picks which.
        if (value) {
            dialog.show();
        } else {
            dialog.dismiss();
        }

    }

    /**
     * Only calls the superclass; no requests are cancelled here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressWarnings("all")
    @Override
    public void onClick(View v) {
        // One handler for all nine clickable views, dispatched by view id.
        switch (v.getId()) {

            case R.id.guestPlus:
                // A plus step needs a non-empty ListSpaceStepOne.datas and a count below the
                // parsed limit; e.g. with "accommodates" = "4" and guestCount 4, the toast reads
                // the can-add text, then "4", then the guests label.
                if (ListSpaceStepOne.datas.size() > 0 && guestCount < Integer.parseInt(ListSpaceStepOne.datas.get("accommodates"))) {
                    guestCount++;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                } else {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("accommodates") + " " + getString(R.string.guests));
                }
                break;

            case R.id.guestMinus:
                // The floor is 1, so a press at 1 is ignored with no message.
                if (guestCount > 1) {
                    guestCount--;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                }
                break;

            case R.id.bedPlus:
                // Same rule as guests, with the limit taken from the "bedrooms" entry.
                if (ListSpaceStepOne.datas.size() > 0 && bedCount < Integer.parseInt(ListSpaceStepOne.datas.get("bedrooms"))) {
                    bedCount++;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                } else {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("bedrooms") + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedMinus:
                if (bedCount > 1) {
                    bedCount--;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedsPlus:
                // Same rule, with the limit taken from the "beds" entry.
                if (ListSpaceStepOne.datas.size() > 0 && bedsCount < Integer.parseInt(ListSpaceStepOne.datas.get("beds"))) {
                    bedsCount++;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                } else {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("beds") + " " + getString(R.string.beds));
                }
                break;

            case R.id.bedsMinus:
                if (bedsCount > 1) {
                    bedsCount--;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                }
                break;

            case R.id.bathsPlus:
                // Same rule, with the limit taken from the "bathrooms" entry.
                if (ListSpaceStepOne.datas.size() > 0 && bathsCount < Integer.parseInt(ListSpaceStepOne.datas.get("bathrooms"))) {
                    bathsCount++;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                } else {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("bathrooms") + " " + getString(R.string.bathrooms));
                }
                break;

            case R.id.bathsMinus:
                // Same floor of 1 as the other minus buttons, written with the operands swapped.
                if (1 < bathsCount) {
                    bathsCount--;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                }
                break;

            case R.id.roomNext:
                // The arrow's repeat clicks are handled before validation, so a quick double tap
                // does not start two createListing calls.
                MeetDocApplication.preventMultipleClick(roomNext);
                // Checks run in order (room type, property type, country, booking basis); the
                // first empty one shows its toast, and createListing runs only when all four are
                // set.
                if (ListSpaceStepOne.roomTypeId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.Please_choose_listing_type));
                } else if (ListSpaceStepOne.propertyTypeId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.Please_choose_property_type));
                } else if (ListSpaceStepOne.countryId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.Please_choose_your_location));
                } else if (durationType.equals("")) {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.Please_choose_booking_basics));
                } else {
                    createListing();
                }
                break;

            default:
                break;
        }

    }
}
