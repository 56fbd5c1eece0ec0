/*
 * Shows one doctor's profile and lets the user book, open the location, share, like or report the
 * doctor. On every resume it posts the doctor id from the launching intent, the user id and the
 * saved language code to the details endpoint. A "true" response is parsed into the doctordetails
 * map and five lists, and setData then binds them to views and rebuilds the adapters. Most click
 * handlers read doctordetails, and those that need a signed-in user send the user to login first
 * when GetSet has no user id. Like toggles and report undo post their own requests and update
 * doctordetails and the screen, while two inner adapters show a capped portfolio grid and the
 * first three reviews.
 */
package com.pritario.app.meetdoc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.external.URLSpanNoUnderline;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public static, so the values are shared by every instance and outlive this activity. The
     * like handler sets isLikeChange to true and isLiked to the new state on each toggle, and
     * nothing in this class resets them.
     */
    public static boolean isLiked = false, isLikeChange = false;
    ImageView backImg, userImage;
    TextView titleTxt, averageTxt, directionTxt, videovisit, regnoTxt, locationTxt, locationTxt2, nameTxt, totalreviewTxt, hospitalnameTxt, qualifyTxt, skillTxt, specialityTxt, genderTxt, descTxt, bookTxt, readmoreTxt;
    RecyclerView languageview, specialityview, insuranceview, portfolioview, recyclerViewReviewList, reviewview;
    /**
     * Each list is cleared and refilled from the matching JSON array in getDatas, then handed by
     * reference to a freshly built adapter in setData. A later refresh therefore replaces the
     * contents instead of appending to them.
     */
    ArrayList<HashMap<String, String>> insurancelist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> specialitylist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> languagelist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> reviewList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> portfoliolist = new ArrayList<HashMap<String, String>>();
    /**
     * String view of the doctor from the last successful details response, keyed by field name.
     * The click handlers, setData and the report request read from it, and the like and
     * undo-report paths write into it. The whole map is passed to AppointmentActivity as the
     * TAG_DATA extra.
     */
    HashMap<String, String> doctordetails = new HashMap<String, String>();

    InsuranceAdapter insuranceAdapter, languageAdapter, specialityAdapter;
    PortfolioAdapter portfolioAdapter;
    DoctorReviewListAdapter doctorReviewListAdapter;
    Dialog progressDialog,dialog;
    RatingBar ratingBar;
    TextView reporttxt,textViewConsultingFees,textViewNoReview;
    LinearLayout applyLay, reportlay;
    RelativeLayout videolay;
    ImageView likeImg, shareImg, mapImg;
    /**
     * Both are set from the launching intent in onCreate. doctor_id is posted by the details and
     * undo-report requests, and it becomes null if the intent carries no such extra.
     */
    String doctor_id = "", name = "";
    /**
     * JSON array text of the speciality ids, built in setData and sent to AppointmentActivity; for
     * ids 3 and 7 it is ["3","7"].
     */
    String specialityParam = "";
    String TAG="DoctorDetailsActivity";
    /**
     * Screen width in pixels less 100dp, computed once in onCreate and read by PortfolioAdapter.
     */
    int width;
    NestedScrollView scrollview;
    AVLoadingIndicatorView loading;
    /**
     * Binds every view and puts the screen in its loading state: the indicator is shown, and the
     * booking bar and scroll content stay hidden until the first response. It also registers this
     * activity as the click listener for all tappable views, while data loading itself waits for
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctordetails);
        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        userImage = findViewById(R.id.userImage);
        insuranceview = findViewById(R.id.insurancelist);
        specialityview = findViewById(R.id.specialityview);
        textViewConsultingFees = findViewById(R.id.consultingFees);
        languageview = findViewById(R.id.languageview);
        portfolioview = findViewById(R.id.portfolioview);
        reportlay = findViewById(R.id.reportlay);
        reporttxt = findViewById(R.id.report);
        nameTxt = findViewById(R.id.name);
        skillTxt = findViewById(R.id.skills);
        specialityTxt = findViewById(R.id.speciality);
        locationTxt = findViewById(R.id.locationtxt);
        ratingBar = findViewById(R.id.ratingBar);
        descTxt = findViewById(R.id.des);
        textViewNoReview = findViewById(R.id.textViewNoReview);
        averageTxt = findViewById(R.id.average_rat);
        genderTxt = findViewById(R.id.gender);
        qualifyTxt = findViewById(R.id.qualification);
        regnoTxt = findViewById(R.id.reg_no);
        totalreviewTxt = findViewById(R.id.total_review);
        readmoreTxt = findViewById(R.id.readmore);
        hospitalnameTxt = findViewById(R.id.hos_name);
        locationTxt2 = findViewById(R.id.locationtxt2);
        mapImg = findViewById(R.id.mapimag);
        likeImg = findViewById(R.id.likeimg);
        shareImg = findViewById(R.id.share);
        bookTxt = findViewById(R.id.book);
        loading = findViewById(R.id.loadingIndicator);
        scrollview = findViewById(R.id.scrollView);
        directionTxt = findViewById(R.id.directions);
        videovisit = findViewById(R.id.videovisit);
        applyLay = findViewById(R.id.applyLay);
        videolay = findViewById(R.id.videolay);
        recyclerViewReviewList = findViewById(R.id.recyclerViewReviewDetails);
        loading.setVisibility(View.VISIBLE);
        applyLay.setVisibility(View.GONE);
        likeImg.setEnabled(true);
        likeImg.setVisibility(View.GONE);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge; the else branch resets the rotation for left-to-right.
        if (MeetDocApplication.isRTL(this)) {
            Log.e("lgcheck", "-ar");
            backImg.setRotation(180);
        } else {
            Log.e("lgcheck", "-notar");
            backImg.setRotation(0);
        }
        // dpToPx converts the 100dp margin to pixels for this screen. For example, a
        // 1080-pixel-wide screen where 100dp comes to 300 pixels gives a width of 780.
        width = getResources().getDisplayMetrics().widthPixels - MeetDocApplication.dpToPx(getApplicationContext(), 100);
        // Created once here but shown only by undoReportList, which dismisses it in both its
        // success and error listeners.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.loading));
        doctor_id = getIntent().getStringExtra("doctor_id");
        name = getIntent().getStringExtra("name");
        backImg.setVisibility(View.VISIBLE);
        likeImg.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        // The content stays hidden until getDatas receives a "true" status, so a failed first load
        // never reveals it.
        scrollview.setVisibility(View.GONE);
        shareImg.setImageResource(R.drawable.share);
        // A single listener serves every view below, and onClick dispatches on the view id, so
        // each new clickable view also needs a case there.
        backImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        reportlay.setOnClickListener(this);
        likeImg.setOnClickListener(this);
        directionTxt.setOnClickListener(this);
        hospitalnameTxt.setOnClickListener(this);
        locationTxt2.setOnClickListener(this);
        bookTxt.setOnClickListener(this);
        videovisit.setOnClickListener(this);
    }

    /**
     * Refetches on every resume, including the return from the booking, report or review screens,
     * so changes made there are picked up. Each successful response clears and refills the lists
     * and calls setData again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDatas();
    }

    /**
     * Collapses or expands tv by rewriting its text with a trailing clickable label. The first
     * call stores the full text in the view's tag and later calls never overwrite it, so each
     * toggle restores from the same original. The work waits for the next global layout because
     * getLayout and line counts are only valid once the text has been measured. maxLine 0 keeps
     * one line; a positive maxLine keeps that many lines when the text is at least that long; any
     * other case, such as -1 when expanding, keeps the whole text and appends the label.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once for this layout pass;
                // otherwise the setText calls below would trigger more layouts and re-run the
                // trimming.
                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Cuts the first line so the label plus a space fits in about the same width.
                    // With the line ending at index 40 and an 8-character label, characters 0 to
                    // 32 are kept and the label is appended.
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain string is parsed through Html.fromHtml and its label made
                    // clickable before being set as SPANNABLE. The LinkMovementMethod set just
                    // above is what routes taps to that span.
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // Same trimming as above, but measured at the end of line maxLine. For maxLine
                    // 3 the cut uses getLineEnd(2), so with that line ending at 210 and an
                    // 8-character label the first 203 characters are kept.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Reached when the text has fewer lines than maxLine or expansion was
                    // requested. Nothing is cut: lineEndIndex is the end of the last line, and the
                    // label is appended after a space.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Copies strSpanned into a builder and, if spanableText occurs in it, covers its first
     * occurrence with a clickable span; otherwise it returns the copy with no span. A click
     * restores the full text kept in tv's tag and calls makeTextViewResizable again with the
     * opposite state. A see-more link expands (maxLine -1, see-less label, viewMore false), and a
     * see-less link collapses back to three lines with a see-more label, so the two links
     * alternate.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // indexOf finds the first match, so if the description itself contains the label text
        // before the appended one, the span lands on that earlier occurrence.
        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        // Re-applying the same layout params requests a new layout, so the
                        // observer registered by the following makeTextViewResizable call runs
                        // against the restored, freshly measured text.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, getResources().getString(R.string.seeless), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, getResources().getString(R.string.seemore), true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }
    /**
     * Dispatches on the view id. Book, report, like and video visit first check GetSet for a user
     * id; without one they open LoginActivity with NEW_TASK and CLEAR_TASK, which clears the
     * existing task, and then finish this screen. Handlers that read doctordetails get null values
     * if tapped before the first successful response.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.book:
                if (GetSet.getUserId() == null) {
                    Intent login = new Intent(DoctorDetailsActivity.this, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                    finish();
                } else {
                    Intent intent = new Intent(DoctorDetailsActivity.this, AppointmentActivity.class);
                    // Book and video visit differ only in wayType; both pass the speciality id
                    // JSON and the whole details map.
                    intent.putExtra("wayType", "directvisit");
                    intent.putExtra("specialityparam", specialityParam);
                    intent.putExtra(Constants.TAG_DATA, doctordetails);
                    startActivity(intent);
                }
                break;
            case R.id.directions:
                HashMap<String, String> addressList = new HashMap<>();
                // Builds a geo URI from the stored coordinates; for example, latitude 12.5 and
                // longitude 77.25 give geo:12.5,77.25. The intent is pinned to the maps app
                // package and started only when resolveActivity finds a handler, so nothing
                // happens when that app is absent instead of startActivity throwing.
                Uri gmmIntentUri = Uri.parse("geo:"+doctordetails.get("latitude")+","+doctordetails.get("longitude"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                break;
            case R.id.mapimag:
                HashMap<String, String> addressList2 = new HashMap<>();
                // Same map launch as the directions link, reached by tapping the static map image.
                Uri gmmIntentUri2 = Uri.parse("geo:"+doctordetails.get("latitude")+","+doctordetails.get("longitude"));
                Intent mapIntent2 = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                mapIntent2.setPackage("com.google.android.apps.maps");
                if (mapIntent2.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent2);
                }
                break;
            case R.id.hos_name:
                // The hospital name and the second location line both open HospitalDetailActivity
                // with the hospital id and name from the details response.
                Intent intent2 = new Intent(DoctorDetailsActivity.this, HospitalDetailActivity.class);
                intent2.putExtra("hospital_id", doctordetails.get("hospital_id"));
                intent2.putExtra("hospital_name", doctordetails.get("hospital_name"));
                startActivity(intent2);
                break;
            case R.id.locationtxt2:
                Intent intent3 = new Intent(DoctorDetailsActivity.this, HospitalDetailActivity.class);
                intent3.putExtra("hospital_id", doctordetails.get("hospital_id"));
                intent3.putExtra("hospital_name", doctordetails.get("hospital_name"));
                startActivity(intent3);
                break;
            case R.id.reportlay:
                if (GetSet.getUserId() == null) {
                    Intent login = new Intent(DoctorDetailsActivity.this, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                    finish();
                } else {
                    MeetDocApplication.preventMultipleClick(reportlay);
                    // The tag, not the displayed text, decides the action. setData and
                    // undoReportList set it to the fixed words Report or Undo while the text comes
                    // from localized resources, so this check does not depend on the UI language.
                    // Report opens ReportActivity in list mode, and Undo asks for confirmation
                    // first.
                    if (reporttxt.getTag().toString().equals("Report")) {
                        Intent intent = new Intent(DoctorDetailsActivity.this, ReportActivity.class);
                        intent.putExtra("type", "list");
                        intent.putExtra("doctor_id", doctor_id);
                        startActivity(intent);
                    } else {
                        showReportDialog();
                    }
                }
                break;
            case R.id.share:
                MeetDocApplication.preventMultipleClick(shareImg);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the share_url value from the details response as plain text through the
                // system chooser.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, doctordetails.get("share_url"));
                Log.d("ShareURL", "onClick: "+doctordetails.get("share_url"));
                startActivity(Intent.createChooser(shareIntent, "Share"));
                break;
            case R.id.likeimg:
                if (GetSet.getUserId() == null) {
                    Intent login = new Intent(DoctorDetailsActivity.this, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                    finish();
                } else {
                    // Before any details response the map has no isliked key, so the tap is
                    // ignored rather than failing on the comparison below.
                    if (doctordetails.get("isliked") == null) {
                        break;
                    }
                    // The heart image, the static flags and the map are flipped before the request
                    // is sent, so the screen shows the new state at once. "false" in any case
                    // becomes "true", and every other value becomes "false".
                    isLikeChange = true;
                    if (doctordetails.get("isliked").equalsIgnoreCase("false")) {
                        likeImg.setImageResource(R.drawable.heart_filled);
                        isLiked = true;
                        doctordetails.put("isliked", "true");
                    } else {
                        likeImg.setImageResource(R.drawable.heart);
                        isLiked = false;
                        doctordetails.put("isliked", "false");
                    }
                    // Posts the like request with the doctor id from the intent. Its success
                    // branch does nothing further, so the local toggle above is what the screen
                    // shows until the next refresh.
                    likeApi(doctordetails.get("isliked"), doctor_id);
                }
                break;
            case R.id.videovisit:
                if (GetSet.getUserId() == null) {
                    Intent login = new Intent(DoctorDetailsActivity.this, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                    finish();
                } else {
                    Intent intent = new Intent(DoctorDetailsActivity.this, AppointmentActivity.class);
                    intent.putExtra("wayType", "videovisit");
                    intent.putExtra("specialityparam", specialityParam);
                    intent.putExtra(Constants.TAG_DATA, doctordetails);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Asks the user to confirm undoing an existing report: Yes calls undoReportList and No
     * dismisses the dialog. Button colours and the font are applied after show() because
     * AlertDialog creates its buttons and message view only when shown, and getButton returns null
     * before that. The font is loaded from the app assets on each call.
     */
    private void showReportDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(DoctorDetailsActivity.this).create();
        alertDialog.setMessage(getResources().getString(R.string.reportalrt));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                (dialog, which) -> {
                    undoReportList();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                (dialog, which) -> {
                    alertDialog.dismiss();
                });
        alertDialog.show();
        Button pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.primary));

        Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.primary));

        TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "poppins_regular.otf");
        textView.setTypeface(face);
        pbutton.setTypeface(face);
        nbutton.setTypeface(face);
    }

    /**
     * Binds the parsed details to the views and rebuilds every adapter; getDatas calls it only
     * after doctordetails and all five lists are filled. It calls equalsIgnoreCase directly on the
     * doctor_image, isVideovisit, gender, isliked and slot booking type values, and length() on
     * bio_description, so those keys must be present. getDatas puts each of them before the call.
     */
    public void setData() {
        ArrayList<String> specilityStringArray = new ArrayList<>();
        for (int i = 0; i < specialitylist.size(); i++) {
            specilityStringArray.add(specialitylist.get(i).get("id"));
        }
        // A JSONArray built from a collection serialises the ids as strings, so ids 3 and 7 become
        // ["3","7"]; an empty speciality list gives [].
        JSONArray specilityJSONArray = new JSONArray(specilityStringArray);
        specialityParam = specilityJSONArray.toString();
        // New adapters are built on each refresh over the same list objects. The portfolio grid
        // below uses four columns to match the four cells PortfolioAdapter shows at most.
        insuranceAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, insurancelist);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        insuranceview.setLayoutManager(mLinearLayoutManager);
        insuranceview.setAdapter(insuranceAdapter);

        doctorReviewListAdapter = new DoctorReviewListAdapter(this, reviewList);
        LinearLayoutManager reviewListLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewReviewList.setLayoutManager(reviewListLayoutManager);
        recyclerViewReviewList.setAdapter(doctorReviewListAdapter);

        // The same adapter class serves the speciality and language lists, each as a two-column
        // grid.
        specialityAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, specialitylist);
        specialityview.setLayoutManager(new GridLayoutManager(this, 2));
        specialityview.setAdapter(specialityAdapter);

        languageAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, languagelist);
        languageview.setLayoutManager(new GridLayoutManager(this, 2));
        languageview.setAdapter(languageAdapter);

        portfolioAdapter = new PortfolioAdapter(DoctorDetailsActivity.this, portfoliolist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        portfolioview.setLayoutManager(gridLayoutManager);
        portfolioview.setAdapter(portfolioAdapter);

        // An empty image URL shows the placeholder directly; otherwise Picasso loads the URL with
        // the placeholder shown until the load completes.
        if (doctordetails.get("doctor_image").equalsIgnoreCase("")) {
            userImage.setImageResource(R.drawable.doctorplaceholder);
        } else {
            Picasso.get().load(doctordetails.get("doctor_image")).placeholder(R.drawable.doctorplaceholder).centerCrop().fit().into(userImage);
        }

        // The video section is shown only when isVideovisit is "true" in any case; any other
        // value, including an empty one, hides it.
        if (doctordetails.get("isVideovisit").equalsIgnoreCase("true")) {
            videolay.setVisibility(View.VISIBLE);
        } else {
            videolay.setVisibility(View.GONE);
        }

        nameTxt.setText(doctordetails.get("doctor_name"));
        String speciality = "";
        // Only the first speciality is shown in the header; with none, the label is blank.
        if (specialitylist.size()>0) {
            speciality=specialitylist.get(0).get("name");
        }
        specialityTxt.setText(speciality);
        // The currency value from the response is joined directly to the fee, so $ and 500 give
        // $500 with no space.
        textViewConsultingFees.setText(doctordetails.get("currency_symbol") + doctordetails.get("consult_fees"));
        // This replaces the plain name set above, so the header shows Dr. followed directly by the
        // name.
        nameTxt.setText("Dr." + doctordetails.get("doctor_name"));
        skillTxt.setText(doctordetails.get("skills"));
        // Any value other than male, ignoring case, including an empty one, shows the female
        // label.
        if (doctordetails.get("gender").equalsIgnoreCase("male")) {
            genderTxt.setText(getResources().getString(R.string.male));
        } else {
            genderTxt.setText(getResources().getString(R.string.female));
        }
        qualifyTxt.setText(doctordetails.get("qualification"));
        regnoTxt.setText(doctordetails.get("register_number"));
        locationTxt.setText(doctordetails.get("location"));
        averageTxt.setText(doctordetails.get("total_review"));
        hospitalnameTxt.setText(doctordetails.get("hospital_name"));
        locationTxt2.setText(doctordetails.get("location"));
        // HtmlSpanner turns the bio HTML into styled text. A see-more collapse below later
        // replaces it with text re-parsed by Html.fromHtml.
        descTxt.setText(new HtmlSpanner().fromHtml(doctordetails.get("bio_description")));
        try {
            // Prefixing an empty string turns a null rating into the text null. That value, like
            // an empty or non-numeric one, throws NumberFormatException and leaves the bar at 0,
            // while 4.5 sets a rating of 4.5.
            ratingBar.setRating(Float.parseFloat("" + doctordetails.get("average_rating")));
        } catch (NumberFormatException e) {
            ratingBar.setRating(0);
        }
        // The 100-character test is on the raw HTML string, not the rendered text. The collapse
        // itself runs later, on the next layout, while the two lines below run now.
        if (doctordetails.get("bio_description").length() > 100) {
            makeTextViewResizable(descTxt, 3, getResources().getString(R.string.seemore), true);
        }
        // Setting a movement method makes TextView keep its text as a Spannable, which the cast in
        // stripUnderlines relies on, and lets taps on links in the bio open them.
        descTxt.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(descTxt);

        // An absent or empty report_id shows the Report action; any other value shows Undo. The
        // tag holds the fixed word that onClick tests.
        if (doctordetails.get("report_id") == null || doctordetails.get("report_id").equalsIgnoreCase("")) {
            reporttxt.setText(getString(R.string.report));
            reporttxt.setTag("Report");
        } else {
            reporttxt.setText(getString(R.string.undo));
            reporttxt.setTag("Undo");
        }

        // The heart follows isliked from the response; only "true", in any case, shows it filled.
        if (doctordetails.get("isliked").equalsIgnoreCase("true")) {
            likeImg.setImageResource(R.drawable.heart_filled);
        } else {
            likeImg.setImageResource(R.drawable.heart);
        }

        // The slot booking type picks the buttons. videovisit shows only the video button and
        // directvisit only the book button, each given full width with weight 1, 20dp side margins
        // and 10dp top and bottom. both shows the two buttons with their existing layout params.
        // Any other value hides the video button and re-lays out the book button without changing
        // its visibility.
        if (doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
            videovisit.setVisibility(View.VISIBLE);
            bookTxt.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int sl = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int sr = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            param.setMargins(sl, MeetDocApplication.dpToPx(getApplicationContext(), 10), sr, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            videovisit.setLayoutParams(param);
        } else if (doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("directvisit")) {
            videovisit.setVisibility(View.GONE);
            bookTxt.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int sl = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int sr = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            param.setMargins(sl, MeetDocApplication.dpToPx(getApplicationContext(), 10), sr, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(param);
        } else if (doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("both")) {
            bookTxt.setVisibility(View.VISIBLE);
            videovisit.setVisibility(View.VISIBLE);
        } else {
            videovisit.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int sl = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int sr = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            param.setMargins(sl, MeetDocApplication.dpToPx(getApplicationContext(), 10), sr, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(param);
        }

        // Static map image URL centred on the stored coordinates at zoom 16, 200 by 200 pixels,
        // carrying the app's map key constant. Empty coordinates still produce a URL, just with an
        // empty centre.
        String map = "https://maps.googleapis.com/maps/api/staticmap?center=" + doctordetails.get("latitude") + "," + doctordetails.get("longitude") + "&zoom=16&size=200x200&maptype=roadmap&key=" + Constants.TAG_MAP_KEY;
        Picasso.get().load(map).fit().centerCrop().into(mapImg);

        // The review list shows at most three reviews, so Read more appears only when a fourth
        // exists, and it opens ReviewListActivity for this doctor.
        if (reviewList.size()>3){
            readmoreTxt.setVisibility(View.VISIBLE);
            readmoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(DoctorDetailsActivity.this,ReviewListActivity.class);
                    intent.putExtra("wayType","doctordetails");
                    intent.putExtra("doctor_id", doctordetails.get("doctor_id"));
                    startActivity(intent);
                }
            });
        }else {
            readmoreTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the doctor details request; Volley delivers both listeners on the main thread, so they
     * can touch views directly. A "true" status fills doctordetails and the lists and calls
     * setData, and "false" or "error" shows the server message in a dialog. Any other status only
     * hides the loading indicator. Parse failures are printed and leave the lists as they were at
     * the point of failure, without calling setData.
     */
    private void getDatas() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/doctordetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                likeImg.setVisibility(View.VISIBLE);
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v(TAG,"response==doctordetails "+obj);
                    String status = DefensiveClass.optString(obj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The content and booking bar are made visible before parsing, so they
                        // stay visible even if a parsing error below keeps setData from running.
                        scrollview.setVisibility(View.VISIBLE);
                        applyLay.setVisibility(View.VISIBLE);
                        // getJSONObject throws when result is missing or is not an object, and the
                        // catch blocks below then end the handler.
                        JSONObject result = obj.getJSONObject("result");

                        String doctor_name = DefensiveClass.optString(result, "doctor_name");
                        String doctor_image = DefensiveClass.optString(result, "doctor_image");
                        String bio_description = DefensiveClass.optString(result, "bio_description");
                        String gender = DefensiveClass.optString(result, "gender");
                        String qualification = DefensiveClass.optString(result, "qualification");
                        String average_rating = DefensiveClass.optString(result, "average_rating");
                        String total_review = DefensiveClass.optString(result, "total_review");
                        String register_number = DefensiveClass.optString(result, "register_number");
                        String skills = DefensiveClass.optString(result, "skills");
                        String location = DefensiveClass.optString(result, "location");
                        String share_url = DefensiveClass.optString(result, "share_url");
                        String isliked = DefensiveClass.optString(result, "isliked");
                        String report_id = DefensiveClass.optString(result, "report_id");
                        String bookingType = DefensiveClass.optString(result, Constants.TAG_BOOKING_TYPE);
                        String slotbooking_type = DefensiveClass.optString(result, Constants.TAG_SLOTBOOKING_TYPE);
                        String isVideovisit = DefensiveClass.optString(result, "isVideovisit");
                        String consult_fees = DefensiveClass.optString(result, "consult_fees");
                        // The response's currency_value field is stored under the currency_symbol
                        // key that setData reads.
                        String currency_symbol = DefensiveClass.optString(result, "currency_value");



                        JSONArray offdateArray;
                        // Optional arrays fall back to an empty JSONArray, so the loops below run
                        // zero times. A key that is present with a non-array value still makes
                        // getJSONArray throw.
                        if (result.has("offdate")) {
                            offdateArray = result.getJSONArray("offdate");
                        } else {
                            offdateArray = new JSONArray();
                        }

                        String hospital_id = DefensiveClass.optString(result, "hospital_id");
                        String hospital_name = DefensiveClass.optString(result, "hospital_name");

                        String latitude = DefensiveClass.optString(result, "latitude");
                        String longitude = DefensiveClass.optString(result, "longitude");

                        doctordetails.put("doctor_id", doctor_id);
                        doctordetails.put("doctor_name", doctor_name);
                        doctordetails.put("doctor_image", doctor_image);
                        doctordetails.put("gender", gender);
                        doctordetails.put("average_rating", average_rating);
                        doctordetails.put("total_review", total_review);
                        doctordetails.put("qualification", qualification);
                        doctordetails.put("register_number", register_number);
                        doctordetails.put("skills", skills);
                        doctordetails.put("bio_description", bio_description);
                        doctordetails.put("hospital_id", hospital_id);
                        doctordetails.put("hospital_name", hospital_name);
                        doctordetails.put("location", location);
                        doctordetails.put("latitude", latitude);
                        doctordetails.put("longitude", longitude);
                        // Off dates are kept as the array's JSON text when there is at least one,
                        // and as an empty string otherwise, so AppointmentActivity receives a
                        // string either way.
                        doctordetails.put("offdate", offdateArray.length() > 0 ? offdateArray.toString() : "");
                        doctordetails.put("share_url", share_url);
                        doctordetails.put("isliked", isliked);
                        doctordetails.put("report_id", report_id);
                        doctordetails.put(Constants.TAG_BOOKING_TYPE,bookingType);
                        doctordetails.put(Constants.TAG_SLOTBOOKING_TYPE,slotbooking_type);
                        doctordetails.put("isVideovisit",isVideovisit);
                        doctordetails.put("currency_symbol",currency_symbol);
                        doctordetails.put("consult_fees",consult_fees);

                        // Clearing before refilling keeps repeated resumes from duplicating
                        // entries.
                        insurancelist.clear();
                        JSONArray insuranceArray;
                        if (result.has("insurancelist")) {
                            insuranceArray = result.getJSONArray("insurancelist");
                        } else {
                            insuranceArray = new JSONArray();
                        }

                        for (int i = 0; i < insuranceArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject objects = insuranceArray.getJSONObject(i);

                            // getString throws if an entry lacks name or id, which aborts the rest
                            // of the parse, including setData.
                            String name = objects.getString("name");
                            String id = objects.getString("id");

                            map.put("name", name);
                            map.put("id", id);
                            insurancelist.add(map);
                        }

                        languagelist.clear();
                        JSONArray languageArray;
                        if (result.has("languages")) {
                            languageArray = result.getJSONArray("languages");
                        } else {
                            languageArray = new JSONArray();
                        }

                        for (int i = 0; i < languageArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Language entries are plain values rather than objects, and
                            // concatenating with an empty string turns each into text. A JSON null
                            // entry becomes the text null.
                            String name = "" + languageArray.get(i);

                            map.put("name", name);
                            languagelist.add(map);
                        }

                        reviewList.clear();
                        JSONArray reviewListArray;
                        if (result.has("reviews")) {
                            reviewListArray = result.getJSONArray("reviews");
                        } else {
                            reviewListArray = new JSONArray();
                        }

                        for (int i = 0; i < reviewListArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject object = reviewListArray.getJSONObject(i);

                            // Each of the seven review fields is required; a missing one throws
                            // and stops parsing, so the review list then holds only the entries
                            // read before it.
                            String reviewId = object.getString("review_id");
                            String rating = object.getString("rating");
                            String review = object.getString("review");
                            String userId = object.getString("user_id");
                            String userName = object.getString("username");
                            String date = object.getString("date");
                            String profile_image = object.getString("profile_image");

                            map.put("review_id", reviewId);
                            map.put("rating", rating);
                            map.put("review", review);
                            map.put("user_id", userId);
                            map.put("username", userName);
                            map.put("date", date);
                            map.put("profile_image", profile_image);
                            reviewList.add(map);
                            Log.d("ReviewListDetails", reviewList.toString());
                        }

                        // The empty-review message replaces the list only when the response has no
                        // reviews at all.
                        if (reviewListArray.length() == 0) {
                            recyclerViewReviewList.setVisibility(View.GONE);
                            textViewNoReview.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewReviewList.setVisibility(View.VISIBLE);
                            textViewNoReview.setVisibility(View.GONE);
                        }


                        portfoliolist.clear();
                        JSONArray portfolioArray;
                        if (result.has("portfolio_images")) {
                            portfolioArray = result.getJSONArray("portfolio_images");
                        } else {
                            portfolioArray = new JSONArray();
                        }

                        for (int i = 0; i < portfolioArray.length(); i++)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject objects = portfolioArray.getJSONObject(i);
                            map.put("name", objects.getString("name"));
                            map.put("image", objects.getString("image"));
                            portfoliolist.add(map);
                        }

                        specialitylist.clear();
                        JSONArray specialityArray;
                        if (result.has("speciality")) {
                            specialityArray = result.getJSONArray("speciality");
                        } else {
                            specialityArray = new JSONArray();
                        }
                        // The raw speciality array is also stored as JSON text in the details map,
                        // so it travels to AppointmentActivity with the rest of the map.
                        doctordetails.put("speciality", "" + specialityArray.toString());

                        for (int i = 0; i < specialityArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject obj1 = specialityArray.getJSONObject(i);

                            String name = obj1.getString("name");
                            String id = obj1.getString("id");

                            map.put("name", name);
                            map.put("id", id);

                            specialitylist.add(map);
                        }
                        // setData runs only after every list above is parsed, because it reads all
                        // of them together with the details map.
                        setData();
                    } else if (status.equalsIgnoreCase("false")) {
                        // "false" and "error" are handled alike: the server message appears in an
                        // alert dialog, and this branch does not show the content.
                        MeetDocApplication.showDialog(DoctorDetailsActivity.this, getString(R.string.alert),
                                DefensiveClass.optString(obj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showDialog(DoctorDetailsActivity.this, getString(R.string.alert),
                                DefensiveClass.optString(obj, "message"));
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
                // On a network or HTTP error the indicator is hidden, and checkNetwork shows a
                // toast only when the device has no connected or connecting network.
                loading.setVisibility(View.GONE);
                likeImg.setVisibility(View.VISIBLE);
                Log.e("Error", "-" + error.toString());
                checkNetwork();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                params.put("doctor_id", doctor_id);
                params.put("language",getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code","en"));
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        // A 20-second timeout with zero retries, so a slow POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Replaces every URLSpan in the text with a URLSpanNoUnderline for the same URL over the same
     * range, then trims leading and trailing whitespace while keeping the spans. The text must
     * already be a Spannable, which is why setData sets a movement method first.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = (Spannable) textView.getText();
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // subSequence on the Spannable keeps its spans. Every character before the trimmed text is
        // whitespace and the trimmed text starts with a non-whitespace character, so its first
        // match is where it starts. For newline, newline, Hello, newline, begin is 2 and the range
        // is 2 to 7. An all-whitespace text gives begin 0 and an empty result.
        String trimmed = s.toString().trim();
        int begin = s.toString().indexOf(trimmed);
        textView.setText(s.subSequence(begin, begin + trimmed.length()));
    }

    /**
     * Sends the like toggle for a doctor; the caller has already updated the heart and
     * doctordetails. A "true" status needs no further action, while "false" and "error" show the
     * message in a dialog built on the application context. A failed request re-enables likeImg.
     */
    private void likeApi(final String likeStatus, final String doctorId) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/sendlike", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v(TAG,"response=like"+obj);
                    String status = DefensiveClass.optString(obj, "status");
                    if (status.equalsIgnoreCase("true")) {
                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.showDialog(DoctorDetailsActivity.this.getApplicationContext(), getString(R.string.alert),
                                DefensiveClass.optString(obj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(DoctorDetailsActivity.this.getApplicationContext(), getString(R.string.alert),
                                DefensiveClass.optString(obj, "message"));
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
                likeImg.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // likeApi is only called after onClick has checked for a signed-in user id.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", doctorId);
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Withdraws the existing report on this doctor, showing the progress dialog until either
     * listener dismisses it. On "true" the report id is cleared and the action reverts to Report
     * with a toast. On "error", disabledDialog is shown only when MeetDocApplication's shared
     * dialog is absent or not showing, so repeated errors do not stack. Any other status shows the
     * server message as a toast.
     */
    private void undoReportList() {
        progressDialog.show();
        StringRequest reportList = new StringRequest(Request.Method.POST, "https://api.example/api/reportdoctor",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Logger.v("response", "response==" + response);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("true")) {
                            doctordetails.put("report_id", "");
                            reporttxt.setText(getString(R.string.report));
                            reporttxt.setTag("Report");
                            MeetDocApplication.normalToast(DoctorDetailsActivity.this, getResources().getString(R.string.listunreport));
                        } else if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("error")) {
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                MeetDocApplication.disabledDialog(DoctorDetailsActivity.this, DefensiveClass.optString(obj, "message"));
                            }
                        } else {
                            MeetDocApplication.normalToast(DoctorDetailsActivity.this, DefensiveClass.optString(obj, "message"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        MeetDocApplication.normalToast(DoctorDetailsActivity.this, getString(R.string.something_went_wrong));
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("doctor_id", doctor_id);
                // getParams runs when the request is sent, so it posts the report_id stored from
                // the last details response.
                params.put("report_id", doctordetails.get("report_id"));
                params.put("language",getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code","en"));
                Log.d(TAG, "undoreport: "+params);
                return params;
            }
        };
        reportList.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(reportList);
    }

    //Check the network connection
    private boolean checkNetwork() {
        // getActiveNetworkInfo returns null when there is no active network. Connecting counts as
        // connected, so the toast appears only when there is no network or it is in some other
        // state.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(DoctorDetailsActivity.this, getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Shows up to four portfolio cells. With more than four images, the fourth cell hides its
     * image and shows a count overlay: for 7 images, positions 0 to 2 show images and position 3
     * reads 4+ followed by the more-photos text. Exactly four images show all four. Tapping any
     * cell opens the full image list.
     */
    public class PortfolioAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public PortfolioAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
            this.Items = arrayList;
            this.context = context;
        }

        /**
         * getItemViewType always returns TYPE_ITEM, so every bind gets a MyViewHolder from the
         * branch below.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                vh = new MyViewHolder(v);
                return vh;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holder1;
                HashMap<String, String> item = Items.get(position);
                int m = Math.round(width / 4);
                Picasso.get().load(item.get("image")).centerCrop().fit().into(holder.image);
                // The overlay choice is made on every bind because holders are recycled, so a
                // holder that once showed the overlay must be reset in the else branch.
                if (position == 3 && Items.size() > 4) {
                    holder.image.setVisibility(View.GONE);
                    holder.countlay.setVisibility(View.VISIBLE);
                    // The count is the size minus 3 because the overlay takes the place of the
                    // fourth image and so counts that one too.
                    int viewcount = Items.size() - 3;
                    holder.imgCount.setText(viewcount + "+ " + getString(R.string.morephotos));
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.countlay.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Caps the grid at four cells: more than three items gives 4, and 0 to 3 items give their
         * real size.
         */
        @Override
        public int getItemCount() {
            return Items.size() > 3 ? 4 : Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Holds one portfolio cell; the image and the count overlay both open the same viewer.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            RelativeLayout countlay;
            TextView imgCount;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageitem);
                countlay = itemView.findViewById(R.id.countlay);
                imgCount = itemView.findViewById(R.id.img_count);
                countlay.setOnClickListener(this);
                image.setOnClickListener(this);
            }

            /**
             * Passes every image URL, not only the four shown, as the portfolio extra, in the
             * order of the response, so the viewer can show all of them.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageitem:
                    case R.id.countlay:
                        ArrayList<String> clickList = new ArrayList<>();
                        for (int i = 0; i < Items.size(); i++) {
                            clickList.add(Items.get(i).get("image"));
                        }
                        Intent intent1 = new Intent(getApplicationContext(), ImageListActivity.class);
                        intent1.putExtra("portfolio", clickList);
                        startActivity(intent1);
                        break;
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    //doctorreview list adapter
    public class DoctorReviewListAdapter extends RecyclerView.Adapter<DoctorReviewListAdapter.MyViewHolder> {
        /**
         * The review adapter shows only the first three entries, and the Read more link in setData
         * leads to the rest. Items is the same list that getDatas fills.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public DoctorReviewListAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
         }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_reviewlist_adapter, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        /**
         * An empty review or username shows blank text and an empty rating shows 0. A non-empty
         * rating must parse as a float, and the date must parse as a long, or binding throws.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            if (!Items.get(position).get("review").equals("") && !Items.get(position).get("review").equals(null)){
                holder.textViewComments.setText(Items.get(position).get("review"));
            }else {
                holder.textViewComments.setText("");
            }

            if (!Items.get(position).get("rating").equals("") && !Items.get(position).get("rating").equals(null)){
                holder.customRatingBar.setRating(Float.parseFloat(Items.get(position).get("rating")));
            }else {
                holder.customRatingBar.setRating(0);
            }


            if (!Items.get(position).get("username").equals("") && !Items.get(position).get("username").equals(null)){
                holder.textViewName.setText(Items.get(position).get("username"));
            }else {
                holder.textViewName.setText("");
            }

            // The date string is parsed to a long and formatted by MeetDocApplication.getDate as
            // day, short month and year.
            holder.textViewDate.setText(MeetDocApplication.getDate(Long.parseLong(Items.get(position).get("date")),"dd MMM yyyy"));

            holder.textViewName.setText(Items.get(position).get("username"));

            // An empty profile image URL shows the placeholder directly; otherwise the same
            // placeholder covers both loading and a failed load.
            if(Items.get(position).get("profile_image").equalsIgnoreCase("")) {
                holder.imageViewProfile.setImageResource(R.drawable.menplaceholder);
            } else {
                Picasso.get().load(Items.get(position).get("profile_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.imageViewProfile);
            }
        }

        /**
         * Caps the list at three rows, so five reviews show only the first three.
         */
        @Override
        public int getItemCount() {
            return  Math.min(Items.size(), 3);
        }

        /**
         * Row views for one review, looked up once per created holder and reused on every rebind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textViewName;

            TextView textViewDate;

            TextView textViewComments;

            RoundedImageView imageViewProfile;

            RatingBar customRatingBar;

            public MyViewHolder(View itemView) {
                super(itemView);
                textViewName = itemView.findViewById(R.id.textViewDoctorPatientName);
                textViewDate = itemView.findViewById(R.id.textViewDoctorPatientDate);
                textViewComments = itemView.findViewById(R.id.textViewDoctorPatientReview);
                imageViewProfile = itemView.findViewById(R.id.imageViewDoctorPatientPhoto);
                customRatingBar = itemView.findViewById(R.id.ratingBar);
            }
        }
    }
}
