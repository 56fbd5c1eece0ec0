/*
 * Test helpers that create doctor accounts through TestAccounts and read liked doctors back with
 * the Screens post call. The sixteen dermatologists are cached in a static field, so every test in
 * one JVM shares the same accounts. Both newDoctor overloads lead to one call that wraps each id
 * as a one-element JSON array string.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Creates the patients and doctors the find-a-doctor tests need on the stand-in server, and reads its state. */
final class DoctorsBackend {
    private DoctorsBackend() {
    }

    /**
     * Null until the first call of sixteenDermatologists. After that it holds the shared ids for
     * the rest of the run and is never reset.
     */
    private static List<String> dermatologists;

    /** Sixteen doctors in Dermatology, one more than a page of the doctor lists; made once per run. */
    static synchronized List<String> sixteenDermatologists() throws Exception {
        // The method is synchronized, so two threads cannot both see null and create two sets of
        // doctors.
        if (dermatologists == null) {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                // Every doctor gets speciality 2, illness 3 and insurance 2. The last names Page0
                // to Page15 keep them apart.
                ids.add(newDoctor("Derma", "Page" + i, "2", "3", "2"));
            }
            // Assigned only after all sixteen signups succeed, so an exception leaves the field
            // null and the next call starts over.
            dermatologists = ids;
        }
        return dermatologists;
    }

    /** The ids of the doctors the user has liked, as the server holds them. */
    static List<String> likedBy(String userId) throws Exception {
        // Each row of the reply's result array carries a doctor_id, and the ids keep the server's
        // order.
        JSONArray rows = post("getlikes", "user_id", userId).getJSONArray("result");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getString("doctor_id"));
        }
        return ids;
    }

    /** Signs up a doctor at City General with the given speciality, illness and insurance ids and bio; returns its user id. */
    static String newDoctor(String firstName, String lastName, String speciality, String illness, String insurance) throws Exception {
        return newDoctor(firstName, lastName, speciality, illness, insurance, "");
    }

    /**
     * Each id is wrapped as a JSON array string, so a speciality of 2 is sent as ["2"]. The
     * five-argument overload passes an empty bio.
     */
    static String newDoctor(String firstName, String lastName, String speciality, String illness, String insurance, String bio) throws Exception {
        return TestAccounts.newDoctor(firstName, lastName, "1", "bio_description", bio, "speciality_id", "[\"" + speciality + "\"]",
                "illness_id", "[\"" + illness + "\"]", "insurance_id", "[\"" + insurance + "\"]", "gender", "male");
    }
}
