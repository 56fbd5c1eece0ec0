/*
 * Creates a real booking on the server through the shared post helper, so each chat test gets a
 * chat id that links a fresh patient to doctor 102.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/** Creates what the messaging tests need on the stand-in server, as another user's device would. */
final class ChatBackend {
    /**
     * One shared generator for the run, so that repeated bookings get different days and times and
     * are less likely to ask for the same slot.
     */
    private static final Random RANDOM = new Random();

    private ChatBackend() {
    }

    /** Books the seeded doctor (102) for the patient at a free direct-visit time; returns the booking id (= chat id). */
    static String newBooking(String patientId) throws Exception {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The day is 400 to 3399 days after today in UTC, because nextInt(3000) returns 0 to 2999.
        day.add(Calendar.DAY_OF_YEAR, 400 + RANDOM.nextInt(3000));
        // A Sunday is moved forward to Monday, so the booking never falls on a Sunday.
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The hour is 9 to 11 and the minute is 0 to 59. For example, nextInt(3)=2 and
        // nextInt(60)=5 give "11:05".
        String time = String.format(Locale.US, "%02d:%02d", 9 + RANDOM.nextInt(3), RANDOM.nextInt(60));
        JSONObject reply = post("bookappointment", "user_id", patientId, "doctor_id", "102", "booking_date",
                format.format(day.getTime()), "time", time, "slot_type", "directvisit", "booking_reason", "1");
        // getJSONObject and getString throw if the reply has no result or no booking_id, so a
        // refused booking fails the test here.
        return reply.getJSONObject("result").getString("booking_id");
    }
}
