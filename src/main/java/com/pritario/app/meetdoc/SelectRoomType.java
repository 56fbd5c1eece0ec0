/*
 * Shows the three room-type choices in the list-your-space flow and records the one the user
 * picks. onActivityCreated binds the views, sets the shared header title on ListSpaceStepOne and
 * loads the banner, then calls loadData. loadData either reuses the static
 * ListSpaceStepOne.roomAry or POSTs for the admin listing data, which refills the shared static
 * roomAry, propertyAry, countryAry and datas before the three slots are filled. A tap on one of
 * the three texts stores that entry's id and name in static fields of ListSpaceStepOne and asks
 * the host activity to show SelectPropertyType.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SelectRoomType extends Fragment implements View.OnClickListener {
    View rootView;
    AVLoadingIndicatorView progress;
    ImageView bannerImage, roomFirstImage, roomSecondImage, roomThirdImage;
    TextView roomFirstText, roomSecondText, roomThirdText;
    LinearLayout roomTypeLay;

    // When set, the room types already loaded are reused instead of fetched again
    static boolean backPressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_room_layout, container, false);
        Logger.i("Select room type", "Select room type: " + "onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every lookup goes through getView(), the view returned from onCreateView, so this
        // binding has to happen after that method.
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);

        bannerImage = (ImageView) getView().findViewById(R.id.bannerImage);

        roomFirstText = (TextView) getView().findViewById(R.id.firstText);
        roomSecondText = (TextView) getView().findViewById(R.id.secondText);
        roomThirdText = (TextView) getView().findViewById(R.id.thirdText);

        roomFirstImage = (ImageView) getView().findViewById(R.id.firstImage);
        roomSecondImage = (ImageView) getView().findViewById(R.id.secondImage);
        roomThirdImage = (ImageView) getView().findViewById(R.id.thirdImage);

        roomTypeLay = (LinearLayout) getView().findViewById(R.id.roomTypeLay);

        // title is a static view on ListSpaceStepOne, so this fragment overwrites the shared
        // header text each time it is created.
        ListSpaceStepOne.title.setText(getString(R.string.list_your_space));

        // If the banner asset cannot be read, only the stack trace is printed and the image view
        // keeps whatever the layout gives it.
        try {
            bannerImage.setImageBitmap(MeetDocApplication.getAssetImage(getActivity(), "list_your_space_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        roomFirstText.setOnClickListener(this);
        roomSecondText.setOnClickListener(this);
        roomThirdText.setOnClickListener(this);

        // loadData runs last because both of its branches write into the views bound above.
        loadData();
    }

    /**
     * backPressed is reset as soon as it is read, so only the next creation after it is set skips
     * the request; every later creation fetches again.
     */
    private void loadData() {
        if (backPressed) {
            backPressed = false;
            setValues();
        } else {
            getApiDatas();
        }
    }

    /**
     * Slots are filled from roomAry positions 0, 1 and 2 in that order; the icons are fixed
     * drawables and do not come from the response. An empty roomAry leaves the views unchanged.
     */
    private void setValues() {
        if(ListSpaceStepOne.roomAry.size() > 0) {
            roomFirstImage.setImageResource(R.drawable.list_home);
            roomSecondImage.setImageResource(R.drawable.list_private);
            roomThirdImage.setImageResource(R.drawable.list_shared);

            roomFirstText.setText(ListSpaceStepOne.roomAry.get(0).get("name"));
            roomSecondText.setText(ListSpaceStepOne.roomAry.get(1).get("name"));
            roomThirdText.setText(ListSpaceStepOne.roomAry.get(2).get("name"));
        }
    }

    /**
     * The POST sends an empty parameter map; everything the flow needs is parsed out of the single
     * response string.
     */
    private void getApiDatas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/api/adminlistingproperties", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Logger.v("res","res="+response);

                ApiParsing parser = new ApiParsing(getActivity());
                ApiParsing.getAdminListing obj = parser.new getAdminListing();
                // datas is merged with putAll rather than cleared, so keys from an earlier
                // response stay unless the new one overwrites them.
                ListSpaceStepOne.datas.putAll(obj.getDatas(response));

                // The three lists are cleared before refilling so that a repeated fetch replaces
                // their contents instead of appending a second copy.
                ListSpaceStepOne.roomAry.clear();
                ListSpaceStepOne.propertyAry.clear();
                ListSpaceStepOne.countryAry.clear();
                ListSpaceStepOne.roomAry.addAll(obj.getProperty(response,"room_type"));
                Logger.v("roomAry","roomAry="+ListSpaceStepOne.roomAry);
                ListSpaceStepOne.propertyAry.addAll(obj.getProperty(response,"home_type"));
                Logger.v("propertyAry","propertyAry="+ListSpaceStepOne.propertyAry);
                ListSpaceStepOne.countryAry.addAll(obj.getProperty(response,"country"));
                Logger.v("countryAry","countryAry="+ListSpaceStepOne.countryAry);

                setValues();

                // The room layout is shown only on success; on error it stays hidden, so a tap
                // cannot read an empty roomAry.
                progress.setVisibility(View.GONE);
                roomTypeLay.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                MeetDocApplication.normalToast(progress.getContext(), progress.getContext().getString(R.string.something_went_wrong));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> jsonParams = new HashMap<String, String>();

                return jsonParams;
            }
        };

        // The loading state is set before the request is queued; the success callback reverses
        // both settings, and the error callback only hides the spinner.
        progress.setVisibility(View.VISIBLE);
        roomTypeLay.setVisibility(View.GONE);
        // A 20000 ms timeout with 0 retries means one attempt, which reports an error after about
        // 20 seconds without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the host activity is ListSpaceStepOne; switchContent there replaces
        // this fragment with the next step.
        ListSpaceStepOne listSpace = (ListSpaceStepOne) getActivity();

        // Each text maps to a fixed index (firstText to 0, secondText to 1, thirdText to 2),
        // matching the order setValues used to label them.
        switch (view.getId()){
            case R.id.firstText:
                ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(0).get("id");
                ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(0).get("name");
                listSpace.switchContent(new SelectPropertyType());
                break;
            case R.id.secondText:
                ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(1).get("id");
                ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(1).get("name");
                listSpace.switchContent(new SelectPropertyType());
                break;
            case R.id.thirdText:
                ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(2).get("id");
                ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(2).get("name");
                listSpace.switchContent(new SelectPropertyType());
                break;
        }
    }
}
