/*
 * Holds the JSON field names exchanged with the server and a few process-wide settings that
 * screens read and overwrite at run time. The TAG_* strings are matched by exact text in requests
 * and replies. The mutable statics below start with the values shown and keep them until some
 * screen assigns new ones. Nothing here is persisted, so every mutable value returns to its
 * initializer when the process starts again.
 */
package com.pritario.app.JsonParsing;

import android.Manifest;

import java.util.HashMap;

/**
 * Keys the server speaks (TAG_*) and app-wide values shared between screens.
 */
public class Constants {

    /**
     * Each value must equal the server's field name character for character; the Java name can
     * change freely, the string cannot.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_USERID = "user_id";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_PASSWORD = "password";
    public static final String TAG_FIRSTNAME = "first_name";
    public static final String TAG_LASTNAME = "last_name";
    public static final String TAG_REFERAL_URL = "referal_url";

    public static final String TAG_DEVICE_ID = "device_id";
    public static final String TAG_DEVICE_TOKEN = "device_token";
    public static final String TAG_DEVICE_TYPE = "device_type";
    public static final String TAG_DEVICE_MODE = "device_mode";

    public static final String TAG_SENDER_ID = "sender_id";
    public static final String TAG_RECEIVER_ID = "receiver_id";

    public static final String TAG_BOOKING_TYPE = "booking_type";
    public static final String TAG_SLOTBOOKING_TYPE = "slotbooking_type";
    public static final String TAG_PAYTOKEN = "paytoken";
    public static final String TAG_STRIPE_PUBLISHKEY = "stripe_publishkey";

    public static final String TAG_DAYOFF = "dayoff";
    public static final String TAG_SLOTS = "slots";
    public static final String TAG_CONSULT_TIME = "consult_time";
    public static final String TAG_CONSULT_FEES = "consult_fees";
    public static final String TAG_HOLIDAY = "holiday";

    public static final String TAG_CALENDER = "calender";
    public static final String TAG_DATE_STATUS = "date_status";
    public static final String TAG_LIST_STATUS = "list_status";
    public static final String TAG_NOTES = "notes";
    public static final String TAG_WEEKEND_FEE = "weekend_fee";
    public static final String TAG_FILTER_COUNT = "filter_count";

    public static final String TAG_ACCOUNT_STATUS = "account_status";
    public static final String TAG_ACCOUNT_NO = "account_no";
    public static final String TAG_ROUTING_NO = "routing_no";
    public static final String TAG_PERSONALID_NO = "personalid_no";
    public static final String TAG_SSN_NO = "ssn_no";
    public static final String TAG_ADDRESS_LINE_ONE = "address_line_one";
    public static final String TAG_ADDRESS_LINE_TWO = "address_line_two";
    public static final String TAG_DATEOFBIRTH = "date_of_birth";
    public static final String TAG_BIRTH_DAY = "birth_day";
    public static final String TAG_BIRTH_MONTH = "birth_month";
    public static final String TAG_BIRTH_YEAR = "birth_year";
    public static final String TAG_PAYOUT_STATUS = "payout_status";
    public static final String TAG_PAYOUT_SCHEDULE = "payout_schedule";

    // Page size of the paged lists.
    public static final int OVERALL_LIMIT = 10;

    /**
     * Fine and coarse location are grouped so a single runtime request can ask for both precise
     * and approximate location.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    // Filled in at run time (SplashActivity, CurrencyActivity, CalendarSetting, ...).
    public static String TAG_MAP_KEY = "";
    /**
     * Starts empty, so code that parses it as a number must handle the case where nothing has been
     * stored yet.
     */
    public static String DOCTOR_CONSULT_FEE = "";
    /**
     * The symbol and the code start as "$" and "USD" and are separate fields, so assigning one
     * does not change the other.
     */
    public static String DEFAULT_CURRENCY = "$";
    public static String DEFAULT_CURRENCY_CODE = "USD";
    public static String DEFAULT_MINIMUM_AMOUNT = "";
    public static String EMAIL_VERIFIED = "";
    /**
     * Starts false, so hourly booking stays off unless some screen turns it on during this
     * process.
     */
    public static boolean ENABLE_HOURLY_BOOK = false;
    public static boolean isHostBlocked = false;
    /**
     * One map is shared by all callers for the whole process; entries survive across screens until
     * removed, and a put with an existing key replaces the old value.
     */
    public static HashMap<String, String> searchData = new HashMap<>();
}
