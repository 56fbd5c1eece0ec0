/*
 * Sets up backend data for the booking tests by posting the same actions the app sends. It creates
 * a doctor with a single calendar slot, makes bookings in a patient's name, and reads back one
 * booking or a page of bookings. Call newDoctor first, because book needs that doctor's id and a
 * time inside its slot; nextMonday gives such a time, since Sunday is the only holiday set. Every
 * call goes through Screens.post and reads the reply's "result" field.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Creates the doctors, patients and bookings the booking tests need on the stand-in server, and reads its state. */
final class BookingBackend {
    private BookingBackend() {
    }

    /** A doctor (last name "Lee") with a $40 fee, 30-minute visits in one direct-visit slot, Sundays off, in this JVM's zone. */
    static String newDoctor(String bookingType, String from, String to) throws Exception {
        // The pairs after the doctor's names set speciality, illness, insurance and gender, each
        // to id "1", the same id that book sends as booking_reason.
        String id = TestAccounts.newDoctor("Robin", "Lee", "1", "speciality_id", "[\"1\"]", "illness_id", "[\"1\"]",
                "insurance_id", "[\"1\"]", "gender", "female");
        // from and to go into the slot JSON as they are, so they must already be hour:minute
        // strings such as "09:00" and "12:00". The zone is the JVM default, the same zone
        // nextMonday and book use to build and format times.
        post("setcalendarsetting", "user_id", id, "dayoff", "false",
                "slots", "[{\"slot_fromtime\":\"" + from + "\",\"slot_totime\":\"" + to + "\",\"type\":\"directvisit\"}]",
                "holiday", "[\"sunday\"]", "booking_type", bookingType, "consult_time", "30", "consult_fees", "40",
                "policy_id", "1", "timezone", TimeZone.getDefault().getID());
        return id;
    }

    /** Books a direct visit as the patient's device would; an empty paytoken leaves it unpaid. */
    static String book(String patient, String doctor, Calendar at, String paytoken) throws Exception {
        // The date and time come from one Calendar, formatted separately in the JVM's zone with an
        // English locale so the digits stay ASCII. For example, nextMonday(11, 0) is sent as that
        // Monday's yyyy-MM-dd plus "11:00".
        JSONObject res = post("bookappointment", "user_id", patient, "doctor_id", doctor,
                "booking_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(at.getTime()),
                "time", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(at.getTime()),
                "slot_type", "directvisit", "booking_reason", "[\"1\"]", "paytoken", paytoken);
        // The reply must carry result.booking_id; if it does not, getJSONObject or getString
        // throws and the calling test fails.
        return res.getJSONObject("result").getString("booking_id");
    }

    static JSONObject booking(String userId, String bookingId) throws Exception {
        // Only the first entry of the result array is returned; an empty array makes
        // getJSONObject(0) throw.
        return post("getbookingdetails", "user_id", userId, "booking_id", bookingId).getJSONArray("result").getJSONObject(0);
    }

    static JSONArray bookings(String userId, String type) throws Exception {
        // Asks only for the first page: current bookings of the given type, offset 0, at most 15
        // entries.
        return post("getbookings", "user_id", userId, "type", type, "booking_type", "current", "offset", "0", "limit", "15")
                .getJSONArray("result");
    }

    /** The next Monday (never today) at the given time, in this JVM's zone. */
    static Calendar nextMonday(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Clock fields are fixed before stepping, so the result has zero seconds and milliseconds.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The do-while always adds at least one day, so calling this on a Monday returns the
        // Monday seven days later.
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return c;
    }
}
