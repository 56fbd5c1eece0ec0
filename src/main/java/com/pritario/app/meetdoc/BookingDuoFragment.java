package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDuoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeLayout;
    BookingDuoAdapter bookingDuoAdapter;
    LinearLayout emptylay;
    Dialog progressDialog;
    RecyclerView recyclerViewBooking;
    int currentHr, currentmns;
    AVLoadingIndicatorView loading;
    String stringType;
    RelativeLayout bannerLay;
    public static String TAG = "BookingDuoFragment";

    private boolean isLoading;
    public ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    private boolean isScroll = false;
    private final int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private int offsetCnt = 0, limitCnt = 15;
    boolean refreshing = false;

    ArrayList<HashMap<String, String>> listBookingReason;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        // One dialog is created per fragment and reused by cancelAcceptBooking for every status
        // change.
        progressDialog = MeetDocApplication.showProgressBar(getActivity(), getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_duo, container, false);

        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        emptylay = (LinearLayout) view.findViewById(R.id.nullLay);
        recyclerViewBooking = (RecyclerView) view.findViewById(R.id.recyclerViewBooking);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // A "Type" argument is required. stringType selects the server list and the button logic,
        // and a missing argument throws on first bind.
        stringType = getArguments().getString("Type");
        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // formList is recreated here, so the adapter must be built after this point to share the
        // same list.
        formList = new ArrayList<>();
        bookingDuoAdapter = new BookingDuoAdapter(getContext(), formList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(layoutManager);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);

        emptylay.setVisibility(View.GONE);
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;

        // ScrollMethod reads the layout manager, so it must run after setLayoutManager above.
        ScrollMethod();

        loading.setVisibility(View.VISIBLE);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String currentDateandTime = dateFormat.format(currentTime);
        String[] start_Time = currentDateandTime.split(":", 2);
        currentHr = Integer.parseInt(start_Time[0]);
        currentmns = Integer.parseInt(start_Time[1]);
    }

    /**
     * Reads the whole asset in one read sized by available(). The result stays null below KitKat,
     * and null is returned on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("getBooking.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    @Override
    public void onRefresh() {
        // While a fetch is running, the pull is ignored and the list is not cleared.
        if (!refreshing) {
            formList.clear();
            bookingDuoAdapter.notifyDataSetChanged();

            offsetCnt = 0;
            isScroll = false;
            isLoading = true;

            if (checkNetwork()) {
                getList(offsetCnt);
            }
        }
    }

    private void setAdapter(int position) {
        try {
            // A null from loadJSONFromAsset makes the JSONObject constructor throw a
            // NullPointerException, which is not caught here.
            JSONObject jobj = new JSONObject(loadJSONFromAsset());
            String status = DefensiveClass.optString(jobj, "status");
            if (status.equalsIgnoreCase("true")) {
                formList.clear();
                JSONArray jsonArray = jobj.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    hashMap.put("booking_id", DefensiveClass.optString(jsonObject, "booking_id"));
                    hashMap.put(Constants.TAG_USERID, DefensiveClass.optString(jsonObject, Constants.TAG_USERID));
                    hashMap.put("user_name", DefensiveClass.optString(jsonObject, "user_name"));
                    hashMap.put("speciality", DefensiveClass.optString(jsonObject, "speciality"));
                    hashMap.put("location", DefensiveClass.optString(jsonObject, "location"));
                    hashMap.put("booking_date", DefensiveClass.optString(jsonObject, "booking_date"));
                    hashMap.put("slot_type", DefensiveClass.optString(jsonObject, "slot_type"));
                    hashMap.put("booking_reason", "");
                    hashMap.put("time", DefensiveClass.optString(jsonObject, "time"));
                    hashMap.put("status", DefensiveClass.optString(jsonObject, "status"));
                    hashMap.put("doctor_id", DefensiveClass.optString(jsonObject, "doctor_id"));
                    hashMap.put("user_image", DefensiveClass.optString(jsonObject, "user_image"));
                    hashMap.put("last_message", DefensiveClass.optString(jsonObject, "last_message"));
                    hashMap.put("chat_id", DefensiveClass.optString(jsonObject, "chat_id"));
                    hashMap.put("currency", DefensiveClass.optString(jsonObject, "currency"));
                    hashMap.put("currency_code", DefensiveClass.optString(jsonObject, "currency_code"));
                    hashMap.put("policy_name", DefensiveClass.optString(jsonObject, "policy_name"));
                    formList.add(hashMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(layoutManager);
        // A new adapter replaces bookingDuoAdapter, which the scroll listener and getList then
        // use.
        bookingDuoAdapter = new BookingDuoAdapter(getActivity(), formList);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts from the first page. isLoading stays true so scrolling cannot
        // request another page before this response arrives.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;

        formList.clear();
        loading.setVisibility(View.VISIBLE);
        bookingDuoAdapter.notifyDataSetChanged();
        if (checkNetwork()) {
            getList(offsetCnt);
        }
    }



    public class BookingDuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public BookingDuoAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookingduoadapter, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            // Only the two view types above are produced by getItemViewType, so the null return is
            // never reached.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
            if (holders instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holders;
                Log.d("TYPE", stringType);
                String checkTime;
                boolean checkTrue = false;
                // booking time minus five minutes has been reached
                boolean checkBefore = false;
                Date currentTime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                // Doctors see times in the booking's "timezone" field and users see them in the
                // device timezone. An unknown zone ID makes TimeZone fall back to GMT rather than
                // throw.
                if (GetSet.getUserType().equalsIgnoreCase("doctor"))
                    dateFormat.setTimeZone(TimeZone.getTimeZone(Items.get(position).get("timezone")));
                else dateFormat.setTimeZone(TimeZone.getDefault());
                String currentDateandTime = dateFormat.format(currentTime);
                String[] start_Time = currentDateandTime.split(":", 2);
                // These overwrite the fragment-wide currentHr and currentmns on every bind, so the
                // values left from the previous row are replaced here.
                currentHr = Integer.parseInt(start_Time[0]);
                currentmns = Integer.parseInt(start_Time[1]);

                String bookingdate = Items.get(position).get("booking_date");
                checkTime = Items.get(position).get("time");
                // An empty time skips the whole timing check, so checkTrue and checkBefore both
                // stay false.
                if (!checkTime.equalsIgnoreCase("")) {

                    // A time string without ':' throws ArrayIndexOutOfBoundsException on the log
                    // line below. That line is outside the try, so it is not caught.
                    String[] time_start = checkTime.split(":");
                    Log.e("checktime", "-" + bookingdate + " timStr " + time_start[0] + " :" + time_start[1]);


                    try {
                        SimpleDateFormat df_medium_us = new SimpleDateFormat("dd-MM-yyyy");
                        // booking_date is in epoch seconds. getDate multiplies it by 1000 and
                        // formats it as dd-MM-yyyy in the device zone, while currentDate below may
                        // use the booking's zone. A non-numeric value is caught below and
                        // checkBefore is reset.
                        java.util.Date date_chck_1 = df_medium_us.parse(getDate(Long.parseLong(bookingdate)));
                        String checkDate = df_medium_us.format(date_chck_1);
                        Calendar ci = Calendar.getInstance();
                        SimpleDateFormat dateFormat_local = new SimpleDateFormat("dd-MM-yyyy");
                        java.util.Date currentLocalTime = df_medium_us.parse(dateFormat_local.format(ci.getTime()));
                        if (GetSet.getUserType().equalsIgnoreCase("doctor"))
                            dateFormat_local.setTimeZone(TimeZone.getTimeZone(formList.get(position).get("timezone")));
                        else dateFormat_local.setTimeZone(TimeZone.getDefault());
                        String currentDate = dateFormat_local.format(currentTime);
                        Log.e("dateCheck", "-" + currentLocalTime + " coming date " + date_chck_1);
                        if (currentDate.equalsIgnoreCase(checkDate)) {//if booking date equal to current date

                            int hr = Integer.parseInt(time_start[0]);
                            int mns = Integer.parseInt(time_start[1]);

                            // checkTrue means the booking's hour and minute have been reached. It
                            // is evaluated only when the booking date is today in the chosen
                            // timezone.
                            if (currentHr > hr || (hr == currentHr && (currentmns == mns || currentmns > mns))) {
                                checkTrue = true;
                            }

                            // Shift the booking time five minutes earlier so checkBefore turns
                            // true once the current time reaches booking time minus five minutes.
                            // For example, 14:30 becomes 14:25, and 14:00 becomes 13:55.
                            if (mns != 0) {
                                // When the minute is from 1 to 4, no shift is applied, so 14:03
                                // stays 14:03.
                                if (mns >= 5)
                                    mns = mns - 5;
                            } else if (mns == 0 && hr != 0) {
                                mns = 59 - 4;
                                hr = hr - 1;
                            }
                            // When the current minute is 0, the current time is also moved back to
                            // hh-1:55. Without this, a booking at 15:00 (shifted to 14:55) could
                            // never equal a current time of 15:00.
                            if (currentmns == 0 && currentHr != 0) {
                                currentmns = 59 - 4;
                                currentHr = currentHr - 1;
                            }
                            // Only the same hour is compared. A current time from a later hour
                            // never sets checkBefore, even when the booking time has passed.
                            checkBefore = hr == currentHr && (currentmns == mns || currentmns > mns);
                            Log.e("Checking", " bookhr mns " + hr + ":" + mns + "currentmns " + currentHr + ":" + currentmns);
                        }
                    } catch (Exception e) {
                        Log.e("bookingException", "-" + e.toString());
                        checkBefore = false;
                    }
                }

                // Action buttons are configured only for the "current" list type. For other types,
                // the recycled holder keeps whatever visibility and text it had before.
                if (stringType.equalsIgnoreCase("current")) {
                    // For non-user accounts, Accept is tagged "Accept" and Decline reads Cancel.
                    // Both buttons are hidden once the slot time is reached.
                    if (!GetSet.getUserType().equalsIgnoreCase("user")) {
                        holder.videolay.setVisibility(View.GONE);
                        holder.textViewDecline.setText(getString(R.string.cancel));
                        holder.textViewAccept.setTag("Accept");
                        if (checkTrue) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                            holder.textViewAccept.setVisibility(View.GONE);

                            // booking_type is present only in rows built by getList. A row without
                            // it would throw NullPointerException here.
                            if (Items.get(position).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request"))
                                holder.textViewDecline.setVisibility(View.GONE);
                            else if (checkTrue) holder.textViewDecline.setVisibility(View.GONE);
                            else holder.textViewDecline.setVisibility(View.VISIBLE);

                        } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                            holder.textViewAccept.setVisibility(View.VISIBLE);
                            holder.textViewDecline.setVisibility(View.VISIBLE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("declined") || Items.get(position).get("status").equalsIgnoreCase("cancelled") || Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else {
                            // Any cancel_status other than "false" keeps Decline available for
                            // unknown statuses. Missing keys are not covered, and a missing
                            // cancel_status throws.
                            if (!Items.get(position).get("cancel_status").equalsIgnoreCase("false")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.VISIBLE);
                            } else {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.GONE);
                            }
                        }
                        holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase(""))
                            holder.roundedImageViewPicture.setImageResource(R.drawable.menplaceholder);
                        else
                            Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);
                    } else {
                        holder.textViewDecline.setText(getString(R.string.cancel));

                        Log.e("chkeckTRue", "-checkTrue" + checkBefore + " pos " + position);
                        if (checkTrue) {
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            if (checkTrue) holder.textViewDecline.setVisibility(View.GONE);
                            else
                                holder.textViewDecline.setVisibility(View.VISIBLE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            holder.textViewDecline.setVisibility(View.VISIBLE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("cancelled") || Items.get(position).get("status").equalsIgnoreCase("declined") || Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else {

                            if (Items.get(position).get("cancel_status").equalsIgnoreCase("false")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.GONE);
                            } else {
                                holder.textViewAccept.setVisibility(View.VISIBLE);
                                holder.textViewDecline.setVisibility(View.VISIBLE);
                            }

                        }

                        // The review_id runs after the status branches and overrides Accept's
                        // visibility. "0" hides it, empty offers Write Review, and any other value
                        // offers Edit Review.
                        if (Items.get(position).get("review_id").equalsIgnoreCase("0")) {
                            holder.textViewAccept.setVisibility(View.GONE);
                        } else if (Items.get(position).get("review_id").equalsIgnoreCase("")) {
                            holder.textViewAccept.setText("Write Review");
                            holder.textViewAccept.setTag("Write Review");
                            holder.textViewAccept.setVisibility(View.VISIBLE);
                        } else {
                            holder.textViewAccept.setText("Edit Review");
                            holder.textViewAccept.setTag("Edit Review");
                            holder.textViewAccept.setVisibility(View.VISIBLE);
                        }

                        // Doctor profile image
                        holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase(""))
                            holder.roundedImageViewPicture.setImageResource(R.drawable.doctorplaceholder);
                        else
                            Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);

                        if (Items.get(position).get("isvideo").equalsIgnoreCase("true"))
                            holder.videolay.setVisibility(View.VISIBLE);
                        else holder.videolay.setVisibility(View.GONE);
                    }

                }


                // The address is only ever hidden, never shown again. A recycled holder that once
                // had an empty location keeps the address hidden.
                if (Items.get(position).get("location").equalsIgnoreCase("")) {
                    holder.textViewAddress.setVisibility(View.GONE);
                }
                holder.textViewAddress.setText(Items.get(position).get("location"));

                // booking_date must be numeric epoch seconds, or parseLong throws here, outside
                // any try.
                holder.textViewDate.setText(getFormatDate(Long.parseLong(Items.get(position).get("booking_date"))) + "," + Items.get(position).get("time"));

                if (GetSet.getUserType().equalsIgnoreCase("user"))
                    holder.textViewName.setText("Dr." + Items.get(position).get("user_name"));
                else
                    holder.textViewName.setText(Items.get(position).get("user_name"));

                if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                    holder.textViewStatus.setText(context.getResources().getString(R.string.accepted));
                } else if (Items.get(position).get("status").equalsIgnoreCase("cancelled")) {
                    holder.textViewStatus.setText(context.getResources().getString(R.string.canceled));
                } else if (Items.get(position).get("status").equalsIgnoreCase("declined")) {
                    holder.textViewStatus.setText(context.getResources().getString(R.string.declined));
                } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                    holder.textViewStatus.setText(context.getResources().getString(R.string.pending));
                } else if (Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                    holder.textViewStatus.setText(context.getResources().getString(R.string.refunded));
                } else {
                    holder.textViewStatus.setText(Items.get(position).get("status"));
                }

                try {
                    String bookingResons = Items.get(position).get("booking_reason");
                    String convertreason = "";
                    // booking_reason holds a JSON array string of objects with "name". The names
                    // are joined with ", ", so [{name:A},{name:B}] gives "A, B". Parse errors
                    // leave the previous text in place.
                    if (!bookingResons.equalsIgnoreCase("")) {
                        JSONArray jsonArray = new JSONArray(Items.get(position).get("booking_reason"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.length() - 1 == i) {
                                convertreason = convertreason + jsonArray.getJSONObject(i).getString("name");
                            } else
                                convertreason = convertreason + jsonArray.getJSONObject(i).getString("name") + ", ";
                        }
                        holder.textViewReason.setText(convertreason);
                    } else {
                        holder.textViewReason.setText("");
                    }
                } catch (Exception e) {

                }


                // The listeners capture the bind-time position. If items shift before a click,
                // they act on whatever row is now at that index.
                holder.textViewAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MeetDocApplication.preventMultipleClick(holder.textViewAccept);
                        // The tag decides what Accept does: change status, edit review, or write
                        // review. A holder never given a tag throws here.
                        String buttonTag = holder.textViewAccept.getTag().toString();
                        String reviewId = Items.get(position).get("review_id");
                        if (buttonTag.equalsIgnoreCase("Accept")) {
                            if (checkNetwork())
                                cancelAcceptBooking("accepted", Items.get(position).get("booking_id"), position);
                        } else if (buttonTag.equalsIgnoreCase("Edit Review")) {
                            Intent editreview = new Intent(getActivity(), EditReviewActivity.class);
                            editreview.putExtra("ReviewId", reviewId);
                            editreview.putExtra("Title", "Edit Review");
                            startActivity(editreview);
                        } else if (buttonTag.equalsIgnoreCase("Write Review")) {
                            String reviewRating = Items.get(position).get("rating");
                            String reviewComments = Items.get(position).get("review");
                            String reviewDoctorId = Items.get(position).get("doctor_id");
                            String reviewBookingId = Items.get(position).get("booking_id");
                            Intent editreview = new Intent(getActivity(), EditReviewActivity.class);
                            editreview.putExtra("ReviewRating", reviewRating);
                            editreview.putExtra("ReviewId", reviewId);
                            editreview.putExtra("ReviewComments", reviewComments);
                            editreview.putExtra("ReviewDoctorId", reviewDoctorId);
                            editreview.putExtra("ReviewBookingId", reviewBookingId);
                            editreview.putExtra("Title", "Write Review");
                            startActivity(editreview);
                        }

                    }

                });
                holder.textViewDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Users send "cancelled" and every other account type sends "declined" for
                        // the same button.
                        if (GetSet.getUserType().equalsIgnoreCase("user")) {

                            if (checkNetwork())
                                cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"), position);
                        } else {

                            if (checkNetwork())
                                cancelAcceptBooking("declined", Items.get(position).get("booking_id"), position);
                        }
                        // The debounce is applied to Accept rather than to Decline.
                        MeetDocApplication.preventMultipleClick(holder.textViewAccept);
                    }
                });
            } else if (holders instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holders;
            }
        }


        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout linearLayoutBooking;
            TextView textViewName, textViewAddress, textViewDate, textViewReason, textViewStatus, textViewAccept, textViewDecline;
            RoundedImageView roundedImageViewPicture;
            RelativeLayout videolay;
            CardView cardViewBooking;

            public MyViewHolder(View itemView) {
                super(itemView);
                textViewName = (TextView) itemView.findViewById(R.id.bookingDuoName);
                textViewAddress = (TextView) itemView.findViewById(R.id.bookingDuoAddress);
                textViewDate = (TextView) itemView.findViewById(R.id.bookingDuoDate);
                textViewReason = (TextView) itemView.findViewById(R.id.bookingDuoReason);
                textViewStatus = (TextView) itemView.findViewById(R.id.bookingDuoStatus);
                textViewAccept = (TextView) itemView.findViewById(R.id.buttonAccept);
                textViewDecline = (TextView) itemView.findViewById(R.id.buttonDecline);
                roundedImageViewPicture = (RoundedImageView) itemView.findViewById(R.id.bookingDuoImage);
                videolay = (RelativeLayout) itemView.findViewById(R.id.videolay);
                cardViewBooking = (CardView) itemView.findViewById(R.id.mainLay);
                cardViewBooking.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay: {
                        Intent viewbooking = new Intent(getActivity(), BookingDetails.class);
                        viewbooking.putExtra("ValuesBookingDetails", Items.get(getAdapterPosition()));
                        viewbooking.putExtra("FragmentStatus", "Current");
                        startActivity(viewbooking);
                        break;
                    }
                }
            }
        }

        /**
         * A null entry in the list is the load-more placeholder that ScrollMethod appends. It must
         * be removed before the next page is added.
         */
        @Override
        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }
    }

    /**
     * Posts the new status for one booking. On success, it updates formList at index i in place. i
     * must still point to that booking when the response arrives.
     */
    private void cancelAcceptBooking(final String stringStatus, final String book_id, final int i) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://booking-service.example/api/cancelbooking",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.cancel();
                            Log.e("response", "cancel book -" + response);

                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            String message = DefensiveClass.optString(jsonObject, "message");
                            if (status.equalsIgnoreCase("true")) {

                                if (stringStatus.equalsIgnoreCase("cancelled")) {
                                    MeetDocApplication.normalToast(getActivity(), getResources().getString(R.string.book_cancel));
                                } else if (stringStatus.equalsIgnoreCase("declined")) {
                                    MeetDocApplication.normalToast(getActivity(), getResources().getString(R.string.book_declined));
                                } else if (stringStatus.equalsIgnoreCase("accepted")) {
                                    MeetDocApplication.normalToast(getActivity(), getResources().getString(R.string.book_accepted));
                                } else {
                                    MeetDocApplication.normalToast(getActivity(), message);
                                }

                                // Only the local status changes. Other fields such as
                                // cancel_status are not refreshed until the list reloads.
                                formList.get(i).put("status", stringStatus);
                                bookingDuoAdapter.notifyItemChanged(i);
                                bookingDuoAdapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), message);
                            } else if (status.equalsIgnoreCase("false")) {
                                MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), message);
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();

                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error", "Error: " + error.getMessage());
                        progressDialog.cancel();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("booking_id", book_id);
                params.put("type", GetSet.getUserType());
                params.put("language", "en");
                params.put("status", stringStatus);
                Log.e("parameters", " cancel api " + params.toString());
                return params;
            }

        };
        int socketTimeout = 20000;
        // A retry count of 0 means a timed-out POST is never resent, so one tap cannot change the
        // status twice.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Load more is triggered when the last visible row is within visibleThreshold of the end and
     * no load is running. isLoading gates it so each page is requested at most once.
     */
    public void ScrollMethod() {

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewBooking.getLayoutManager();

        recyclerViewBooking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= ((lastVisibleItem + visibleThreshold)) && checkNetwork()) {
                    Log.e("haint", "Load More");

                    // The null placeholder shows a loading row and is removed in getList's
                    // response while isScroll is true.
                    formList.add(null);
                    bookingDuoAdapter.notifyItemInserted(formList.size() - 1);

                    // Pages are offset by page index times limitCnt. The third page (offsetCnt 2)
                    // requests offset 30 with limit 15.
                    offsetCnt++;
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    // The network is checked before the placeholder is added, so every
                    // placeholder has a request behind it.
                    getList(offset);
                    isLoading = true;
                }
            }
        });
    }

    /**
     * refreshing suppresses a new pull-to-refresh while a request is running. It is cleared in
     * both the success and the error listener.
     */
    private void getList(int offsetCount) {
        refreshing = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://booking-service.example/api/getbookings",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG + " ListResponse", "onResponse: " + response);

                            loading.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;

                            JSONObject jsonObject = new JSONObject(response);
                            // Drop the trailing placeholder before appending results, or it would
                            // sit in the middle of the list.
                            if (isScroll && formList.size() > 0) {
                                formList.remove(formList.size() - 1);
                                bookingDuoAdapter.notifyItemRemoved(formList.size());
                            }
                            isScroll = false;

                            String status = DefensiveClass.optString(jsonObject, "status");

                            // getView() being null means the fragment's view is gone, so the
                            // results are dropped.
                            if (status.equalsIgnoreCase("true") && getView() != null) {
                                // Offset 0 replaces the list, which also discards rows from an
                                // earlier response that arrived late.
                                if (offsetCount == 0) {
                                    formList.clear();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    hashMap.put("booking_id", DefensiveClass.optString(jsonObject1, "booking_id"));
                                    hashMap.put("doctor_id", DefensiveClass.optString(jsonObject1, "doctor_id"));
                                    hashMap.put(Constants.TAG_USERID, DefensiveClass.optString(jsonObject1, Constants.TAG_USERID));
                                    hashMap.put("user_name", DefensiveClass.optString(jsonObject1, "user_name"));
                                    hashMap.put("speciality", DefensiveClass.optString(jsonObject1, "speciality"));
                                    hashMap.put("location", DefensiveClass.optString(jsonObject1, "location"));
                                    hashMap.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(jsonObject1, Constants.TAG_STRIPE_PUBLISHKEY));
                                    hashMap.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(jsonObject1, Constants.TAG_PAYTOKEN));
                                    hashMap.put("cancel_status", DefensiveClass.optString(jsonObject1, "cancel_status"));
                                    hashMap.put("booking_date", DefensiveClass.optString(jsonObject1, "booking_date"));
                                    hashMap.put("slot_type", DefensiveClass.optString(jsonObject1, "slot_type"));
                                    hashMap.put("timezone", DefensiveClass.optString(jsonObject1, "timezone"));
                                    // booking_reason is stored as a JSON array string, with "[]"
                                    // when it is absent, for onBindViewHolder to parse.
                                    hashMap.put("booking_reason", jsonObject1.has("booking_reason") ? jsonObject1.getJSONArray("booking_reason") + "" : new JSONArray() + "");
                                    hashMap.put("time", DefensiveClass.optString(jsonObject1, "time"));
                                    hashMap.put("status", DefensiveClass.optString(jsonObject1, "status"));
                                    hashMap.put("user_image", DefensiveClass.optString(jsonObject1, "user_image"));
                                    hashMap.put("last_message", DefensiveClass.optString(jsonObject1, "last_message"));
                                    hashMap.put("chat_id", DefensiveClass.optString(jsonObject1, "chat_id"));
                                    hashMap.put("currency", DefensiveClass.optString(jsonObject1, "currency"));
                                    hashMap.put("policy_name", DefensiveClass.optString(jsonObject1, "policy_name"));
                                    hashMap.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(jsonObject1, Constants.TAG_BOOKING_TYPE));
                                    hashMap.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(jsonObject1, Constants.TAG_SLOTBOOKING_TYPE));
                                    hashMap.put("content", DefensiveClass.optString(jsonObject1, "content"));
                                    hashMap.put("review_id", DefensiveClass.optString(jsonObject1, "review_id"));
                                    hashMap.put("review", DefensiveClass.optString(jsonObject1, "review"));
                                    hashMap.put("rating", DefensiveClass.optString(jsonObject1, "rating"));
                                    hashMap.put("isVideovisit", DefensiveClass.optString(jsonObject1, "visitability"));
                                    hashMap.put("isvideo", DefensiveClass.optString(jsonObject1, "isvideo"));

                                    formList.add(hashMap);
                                }

                                bookingDuoAdapter.notifyDataSetChanged();

                                recyclerViewBooking.setVisibility(View.VISIBLE);

                                // A page shorter than limitCnt, or empty, is treated as the last
                                // page and stops further load-more.
                                if (jsonArray.length() > 0) {
                                    if (limitCnt > jsonArray.length()) {
                                        isLoading = true;
                                    } else {
                                        isLoading = false;
                                    }
                                } else {
                                    isLoading = true;
                                }
                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                // The disabled-account dialog is shown only when no shared dialog
                                // is already on screen, which avoids stacking duplicates.
                                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                                } else {
                                    MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                isLoading = true;
                            }

                            // The empty state follows formList size after every parsed response,
                            // including error statuses.
                            if (formList.size() == 0) {
                                emptylay.setVisibility(View.VISIBLE);
                            } else {
                                emptylay.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("ErrorResponse", "Error: " + error.getMessage());
                        loading.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_type", stringType);
                params.put("offset", offsetCount + "");
                params.put("limit", limitCnt + "");
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }

        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * CONNECTING counts as connected. Every false result also shows a toast, so each caller needs
     * no message of its own.
     */
    private boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean connected = false;
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                networkInfo.getState() == NetworkInfo.State.CONNECTING) ) {
            Log.v("we are connected", "we are connected");
            connected = true;
        } else {
            connected = false;
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
        }
        return connected;
    }

    /**
     * time is in epoch seconds. It is formatted as dd-MMM-yyyy with US month names, so 0 gives
     * 01-Jan-1970 in UTC.
     */
    private String getFormatDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MMM-yyyy", cal).toString();

        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String formattedDate = output.format(cal.getTime());
        return formattedDate;
    }

    /**
     * Returns dd-MM-yyyy for epoch seconds in the device zone. onBindViewHolder compares this
     * string to the current date.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();

        return date;
    }

}
