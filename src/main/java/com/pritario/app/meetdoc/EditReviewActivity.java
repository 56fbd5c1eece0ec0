/*
 * Lets the user write or edit a review for a booking. onCreate fills the text and rating from the
 * intent extras, with missing extras read as "". Submit checks that both a review and a non-zero
 * rating are given, then posts them with the user, doctor, booking and review ids. On a "true"
 * status the screen closes; other statuses show the server message and keep the screen open.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.CustomRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes or edits the user's review of a doctor for a booking. Extras are Strings: ReviewId,
 * Title, and, when known, ReviewComments, ReviewRating, ReviewDoctorId, ReviewBookingId.
 */
public class EditReviewActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "EditReviewActivity";
    ImageView back;
    TextView title, submit;
    EditText reviewEdit;
    CustomRatingBar ratingBar;
    Dialog progressDialog;
    /**
     * Defaulting to "" means getParams never puts a null id into the request.
     */
    String reviewId = "", doctorId = "", bookingId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_review);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        submit = findViewById(R.id.submit);
        reviewEdit = findViewById(R.id.reviewEdit);
        ratingBar = findViewById(R.id.ratingBar);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        reviewId = getExtra("ReviewId");
        doctorId = getExtra("ReviewDoctorId");
        bookingId = getExtra("ReviewBookingId");
        title.setText(getExtra("Title"));
        // Reviews are capped at 100 characters, with emoji dropped.
        reviewEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(100)});
        reviewEdit.setText(getExtra("ReviewComments"));
        ratingBar.setIndicator(false);
        try {
            // A missing ReviewRating arrives as "", so parsing throws and the bar starts at 0;
            // "4.5" would start it at 4.5.
            ratingBar.setRating(Float.parseFloat(getExtra("ReviewRating")));
        } catch (NumberFormatException e) {
            ratingBar.setRating(0);
        }
        // One dialog is built here and reused: writeReview shows it, and both response callbacks
        // dismiss it.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.please_wait));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void writeReview(final String review, final String rating) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/writedoctorreview", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON.
                progressDialog.dismiss();
                try {
                    Logger.v(TAG, "res=" + response);
                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    // Only a "true" status closes the screen; on any other status the entered text
                    // stays for another try.
                    if (status.equalsIgnoreCase("true")) {
                        MeetDocApplication.normalToast(EditReviewActivity.this, DefensiveClass.optString(object, "message"));
                        finish();
                    } else if (status.equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(EditReviewActivity.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(EditReviewActivity.this, DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.e(TAG, "Error: " + error.getMessage());
                // Network failures keep the screen open with a generic message.
                MeetDocApplication.normalToast(EditReviewActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The review id is sent even when it is "", alongside the doctor and booking ids.
                params.put("user_id", GetSet.getUserId());
                params.put("doctor_id", doctorId);
                params.put("booking_id", bookingId);
                params.put("review_id", reviewId);
                params.put("review", review);
                params.put("rating", rating);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // A single 20-second attempt with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Limits repeated taps so one tap does not send the review twice.
                MeetDocApplication.preventMultipleClick(submit);
                String review = reviewEdit.getText().toString().trim();
                if (review.equals("")) {
                    MeetDocApplication.normalToast(this, getString(R.string.enter_review));
                } else if (ratingBar.getRating() == 0) {
                    MeetDocApplication.normalToast(this, getString(R.string.enter_rating));
                } else {
                    // The float is sent as text; three stars become "3.0".
                    writeReview(review, String.valueOf(ratingBar.getRating()));
                }
                break;
        }
    }
}
