// Part of the backend stand-in (the app's real backend isn't available): its own small program, not app code.
package com.pritario.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The /api/ endpoints of the backend stand-in: accounts, doctors, bookings, calendar, reviews,
 * prescriptions, messages, calls and admin data. The listing side is in Listings.
 */
final class Api extends Listings {

    Api(ObjectNode seed) {
        super(seed);
    }

    synchronized ObjectNode handle(String name, String host, Map<String, String> params) {
        this.p = params;
        this.host = host;
        ObjectNode me = user(p(TAG_USERID));
        if (me != null && "blocked".equals(s(me, "status")))
            return reply("error", "Your account has been disabled by the admin");
        switch (name) {
            case "login": return login();
            case "usersignup": return usersignup();
            case "sociallogin": return sociallogin();
            case "mobilelogin": return mobilelogin();
            case "adddeviceid": return adddeviceid();
            case "pushsignout": return pushsignout();
            case "changepassword": return changepassword();
            case "profile": return profile();
            case "sendinvitefriends": return sendinvitefriends();
            case "doctorsignup": return doctorsignup();
            case "getspecialitylist": return getspecialitylist();
            case "getillnesslist": case "getdoctorillnesslist": return getillnesslist();
            case "getinsurancelist": return getinsurancelist();
            case "getlanguagelist": return ok("Languages", c("languages"));
            case "filter": return filter();
            case "getdoctors": return getdoctors();
            case "doctordetails": return doctordetails();
            case "sendlike": return sendlike();
            case "getlikes": return getlikes();
            case "getbookings": return getbookings();
            case "getbookingdetails": return p.containsKey("booking_id") ? bookingdetails() : reservationDetails();
            case "cancelbooking": return cancelbooking();
            case "bookappointment": return p.containsKey("list_id") || p.containsKey("id") ? reserve() : bookDoctor();
            case "payment": return payment();
            case "getcalendarsetting": return getcalendarsetting();
            case "setcalendarsetting": return setcalendarsetting();
            case "gethospital": return gethospital();
            case "addhospital": return addhospital();
            case "hospitaldetails": return hospitaldetails();
            case "reviewlist": return reviewlist();
            case "writedoctorreview": return writedoctorreview();
            case "gethelp": return ok("Help", c("help"));
            case "getreportlist": return ok("Report reasons", c("report_reasons"));
            case "reportdoctor": return reportdoctor();
            case "reportuser": return toggleReport("reportuser_id", p("reportuser_id"));
            case "getprescription": return getprescription();
            case "saveprescription": return saveprescription();
            case "deleteprescription": return deleteprescription();
            case "getmessages": return getmessages();
            case "getchat": return getchat();
            case "sendmessage": return sendmessage();
            case "getnotifications": return getnotifications();
            case "getadminmessages": return getadminmessages();
            case "checkchatroom": return checkchatroom();
            case "makecall": return makecall();
            case "endcall": return endcall();
            case "admindata": return admindata();
            case "dashboard": return dashboard();
            case "getcurrencylist": return getcurrencylist();
            case "changecurrency": return changecurrency();
            case "adminlistingproperties": return adminlistingproperties();
            case "gethostcountry": return gethostcountry();
            case "createhostaccount": return createhostaccount();
            default: return listingApi(name);
        }
    }

    // ---------------------------------------------------------------- accounts

    ObjectNode userResult(ObjectNode u) {
        return o(TAG_USERID, s(u, "user_id"), TAG_EMAIL, s(u, "email"), TAG_FIRSTNAME, s(u, "first_name"),
                TAG_LASTNAME, s(u, "last_name"), TAG_REFERAL_URL, "https://api.example/invite/" + s(u, "user_id"),
                "user_image", face(u), "user_type", s(u, "user_type"));
    }

    ObjectNode byEmail(String email) {
        for (ObjectNode u : all("users", x -> true))
            if (!email.isEmpty() && s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    ObjectNode newUser(String email, String first, String last, String type) {
        return (ObjectNode) c("users").add(o("user_id", nid(), "email", email.trim(), "first_name", first, "last_name", last,
                "user_type", type, "user_image", "", "phone", "", "currency_id", "1", "password", "", "created", now()))
                .get(c("users").size() - 1);
    }

    ObjectNode login() {
        ObjectNode u = byEmail(p(TAG_EMAIL));
        if (u == null || p(TAG_PASSWORD).isEmpty() || !p(TAG_PASSWORD).equals(s(u, "password")))
            return no("Invalid email or password");
        if ("blocked".equals(s(u, "status"))) return reply("error", "Your account has been disabled by the admin");
        String type = !p("user_type").isEmpty() ? p("user_type") : p("type");
        if (!type.isEmpty() && !type.equalsIgnoreCase(s(u, "user_type")))
            return no("No " + type + " account is registered with this email");
        return ok("Logged in successfully", userResult(u));
    }

    ObjectNode usersignup() {
        if (p(TAG_EMAIL).trim().isEmpty() || p(TAG_PASSWORD).isEmpty()) return no("Email and password are required");
        if (!p(TAG_EMAIL).contains("@")) return no("Enter a valid email");
        if (byEmail(p(TAG_EMAIL)) != null) return no("This email is already registered");
        ObjectNode u = newUser(p(TAG_EMAIL), p("first_name"), p("last_name"), "user");
        u.put("password", p(TAG_PASSWORD));
        return ok("Registered successfully", userResult(u));
    }

    ObjectNode sociallogin() {
        String key = "social_" + p("type");
        ObjectNode u = p("id").isEmpty() ? null : by("users", key, p("id"));
        if (u == null) u = byEmail(p(TAG_EMAIL));
        if (u == null) {
            if (p(TAG_EMAIL).isEmpty() && p("id").isEmpty()) return no("Sign-in details are missing");
            u = newUser(p(TAG_EMAIL), p("first_name"), p("last_name"), "user");
        }
        if (!p("id").isEmpty()) u.put(key, p("id"));
        if (s(u, "user_image").isEmpty()) u.put("user_image", p("image_url"));
        return ok("Logged in successfully", userResult(u));
    }

    ObjectNode mobilelogin() {
        if (p("mobilenumber").isEmpty()) return no("Enter your mobile number");
        ObjectNode u = by("users", "phone", p("mobilenumber"));
        if (u == null) {
            u = newUser("", "", "", "user");
            u.put("phone", p("mobilenumber"));
        }
        return ok("Logged in successfully", userResult(u));
    }

    ObjectNode adddeviceid() {
        ObjectNode u = user(p(TAG_USERID));
        if (u == null) return no("User not found");
        dropDevice(p(TAG_DEVICE_ID));
        u.withArray("devices").add(o(TAG_DEVICE_ID, p(TAG_DEVICE_ID), TAG_DEVICE_TOKEN, p(TAG_DEVICE_TOKEN),
                TAG_DEVICE_TYPE, p(TAG_DEVICE_TYPE), TAG_DEVICE_MODE, p(TAG_DEVICE_MODE)));
        return ok("Device registered");
    }

    void dropDevice(String deviceId) {
        for (ObjectNode u : all("users", x -> x.has("devices"))) {
            ArrayNode d = u.withArray("devices");
            for (int i = d.size() - 1; i >= 0; i--) if (s(d.get(i), TAG_DEVICE_ID).equals(deviceId)) d.remove(i);
        }
    }

    ObjectNode pushsignout() {
        dropDevice(p(TAG_DEVICE_ID));
        return ok("Signed out");
    }

    ObjectNode changepassword() {
        ObjectNode u = user(p("user_id"));
        if (u == null) return no("User not found");
        if (!p("old_password").equals(s(u, "password"))) return no("Old password is incorrect");
        if (p("new_password").isEmpty()) return no("Enter a new password");
        u.put("password", p("new_password"));
        return ok("Password changed successfully");
    }

    ObjectNode profile() {
        ObjectNode u = user(p("user_id"));
        if (u == null) return no("User not found");
        ObjectNode r = userResult(u);
        r.put("phone", s(u, "phone"));
        r.put("address", s(u, "address"));
        return ok("Profile", r);
    }

    ObjectNode sendinvitefriends() {
        List<String> mails = new ArrayList<>();
        for (String m : ids(p("email_id"))) if (m.contains("@")) mails.add(m);
        if (mails.isEmpty()) return no("Enter a valid email");
        for (String m : mails) c("invites").add(o("user_id", p("user_id"), "email", m, "time", now()));
        return ok("Invitation sent to " + mails.size() + (mails.size() == 1 ? " friend" : " friends"));
    }

    /** Step-1 keys of DoctorSignUpActivity are read under the Constants names or plain names. */
    ObjectNode doctorsignup() {
        String email = p(TAG_EMAIL).isEmpty() ? p("email") : p(TAG_EMAIL);
        if (email.trim().isEmpty() || p(TAG_PASSWORD).isEmpty()) return no("Email and password are required");
        if (byEmail(email) != null) return no("This email is already registered");
        if (hospital(p("hospital_id")) == null) return no("Choose your hospital");
        ObjectNode u = newUser(email, p(TAG_FIRSTNAME), p(TAG_LASTNAME), "doctor");
        u.put("password", p(TAG_PASSWORD));
        u.put("phone", p("phone"));
        u.put("user_image", p("profile_image"));
        ObjectNode d = o("gender", p("gender"), "qualification", p("qualification"), "register_number", p("register_number"),
                "skills", p("skills"), "bio_description", p("bio_description"), "speciality_ids", arr(ids(p("speciality_id"))),
                "illness_ids", arr(ids(p("illness_id"))), "hospital_id", p("hospital_id"), "location_id", p("location_id"),
                "language_ids", arr(ids(p("doctor_language"))), "insurance_ids", arr(ids(p("insurance_id"))),
                "portfolio_images", arr(ids(p("portfolio_images"))), "certification_upload", arr(ids(p("certification_upload"))),
                "booking_type", "request", "consult_fees", p("consult_fees").isEmpty() ? "0" : p("consult_fees"),
                "consult_time", "30", "policy_id", "", "timezone", "GMT+00:00", "slots", arr(), "holiday", arr(), "offdate", arr());
        u.set("doctor", d);
        return ok("Registered successfully. Sign in to continue", userResult(u));
    }

    // ---------------------------------------------------------------- doctors & search

    ObjectNode hospital(String id) {
        return by("hospitals", "id", id);
    }

    ObjectNode doctor(String id) {
        ObjectNode u = user(id);
        return u != null && u.has("doctor") && !"blocked".equals(s(u, "status")) ? u : null;
    }

    JsonNode location(JsonNode d) {
        ObjectNode h = hospital(s(d, "hospital_id"));
        if (h != null) for (JsonNode l : h.withArray("locations")) if (s(l, "id").equals(s(d, "location_id"))) return l;
        return h == null || h.withArray("locations").size() == 0 ? null : h.withArray("locations").get(0);
    }

    List<ObjectNode> docReviews(String doctorId) {
        return all("doctor_reviews", r -> s(r, "doctor_id").equals(doctorId));
    }

    String slotType(JsonNode d) {
        boolean video = false, direct = false;
        for (JsonNode sl : d.withArray(TAG_SLOTS)) {
            video |= s(sl, "type").equals("videovisit");
            direct |= s(sl, "type").equals("directvisit");
        }
        return video && direct ? "both" : video ? "videovisit" : direct ? "directvisit" : "";
    }

    ArrayNode named(String coll, Iterable<String> ids) {
        ArrayNode a = arr();
        for (String id : ids) {
            ObjectNode n = by(coll, "id", id);
            if (n != null) a.add(o("name", s(n, "name"), "id", id));
        }
        return a;
    }

    boolean liked(String userId, String doctorId) {
        return !all("likes", l -> s(l, "user_id").equals(userId) && s(l, "doctor_id").equals(doctorId)).isEmpty();
    }

    ObjectNode doctorRow(ObjectNode u) {
        JsonNode d = u.get("doctor");
        List<ObjectNode> rv = docReviews(s(u, "user_id"));
        return o("doctor_id", s(u, "user_id"), "doctor_name", name(u), "doctor_image", face(u),
                "isliked", String.valueOf(liked(p(TAG_USERID), s(u, "user_id"))), "average_rating", average(rv),
                "total_review", rv.size(), "isVideovisit", String.valueOf(slotType(d).matches("both|videovisit")),
                "speciality", named("specialities", strs(d.get("speciality_ids"))));
    }

    List<ObjectNode> doctors(String speciality) {
        return all("users", u -> doctor(s(u, "user_id")) != null
                && (speciality.isEmpty() || speciality.equals("0") || strs(u.path("doctor").get("speciality_ids")).contains(speciality)));
    }

    ObjectNode getspecialitylist() {
        Set<String> allowed = null;
        ObjectNode ill = by("illnesses", "id", p("illness_id"));
        if (ill != null) allowed = ids(s(ill, "speciality_id"));
        ObjectNode h = hospital(p("hospital_id"));
        if (h != null) {
            Set<String> hs = ids(s(h, "speciality_ids"));
            if (allowed != null) hs.retainAll(allowed);
            allowed = hs;
        }
        ArrayNode a = arr();
        for (JsonNode sp : c("specialities"))
            if (allowed == null || allowed.contains(s(sp, "id"))) a.add(o("id", s(sp, "id"), "name", s(sp, "name")));
        return ok("Specialities", a);
    }

    ObjectNode getillnesslist() {
        Set<String> sp = ids(p("speciality_id"));
        sp.remove("0");
        ArrayNode a = arr();
        for (JsonNode i : c("illnesses"))
            if (sp.isEmpty() || sp.contains(s(i, "speciality_id"))) a.add(o("id", s(i, "id"), "name", s(i, "name")));
        return ok("Illnesses", a);
    }

    ObjectNode getinsurancelist() {
        ArrayNode a = arr();
        for (JsonNode i : c("insurances")) a.add(o("id", s(i, "id"), "name", s(i, "name"), "sub_plan", s(i, "sub_plan")));
        return ok("Insurances", a);
    }

    ObjectNode filter() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode u : doctors(p("speciality_id"))) rows.add(doctorRow(u));
        ObjectNode r = ok(rows.isEmpty() ? "No doctors found" : "Doctors");
        r.set("doctors", page(rows));
        r.put("total_listcount", String.valueOf(rows.size()));
        return r;
    }

    ObjectNode getdoctors() {
        String q = p("search").trim().toLowerCase(Locale.ROOT);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode u : doctors(p("speciality_id"))) {
            JsonNode d = u.get("doctor");
            ObjectNode h = hospital(s(d, "hospital_id"));
            StringBuilder text = new StringBuilder(name(u) + " " + (h == null ? "" : s(h, "name")));
            for (JsonNode sp : named("specialities", strs(d.get("speciality_ids")))) text.append(' ').append(s(sp, "name"));
            if (!q.isEmpty() && !text.toString().toLowerCase(Locale.ROOT).contains(q)) continue;
            if (!match(p("illness_id"), strs(d.get("illness_ids"))) || !match(p("insurance_id"), strs(d.get("insurance_ids")))
                    || !match(p("hospital_id"), List.of(s(d, "hospital_id"))) || !match(p("gender"), List.of(s(d, "gender")))
                    || !speaks(ids(p("doctor_language")), strs(d.get("language_ids"))))
                continue;
            rows.add(doctorRow(u));
        }
        ObjectNode r = ok(rows.isEmpty() ? "No doctors found" : "Doctors", page(rows));
        r.put("result_count", String.valueOf(rows.size()));
        return r;
    }

    static boolean speaks(Set<String> wanted, List<String> have) {
        for (String x : wanted) if (have.contains(x)) return true;
        return wanted.isEmpty();
    }

    static boolean match(String wanted, List<String> have) {
        Set<String> w = ids(wanted);
        w.remove("0");
        for (String x : w) if (!have.contains(x)) return false;
        return true;
    }

    ObjectNode doctordetails() {
        ObjectNode u = doctor(p("doctor_id"));
        if (u == null) return no("Doctor not found");
        JsonNode d = u.get("doctor");
        ObjectNode r = doctorRow(u);
        ObjectNode h = hospital(s(d, "hospital_id"));
        JsonNode loc = location(d);
        ObjectNode report = reportOf("doctor_id", s(u, "user_id"));
        put(r, "bio_description", s(d, "bio_description"));
        for (String k : new String[]{"gender", "qualification", "register_number", "skills"}) put(r, k, s(d, k));
        put(r, "location", s(loc, "location"));
        put(r, "share_url", "https://meetdoc.example/doctor/" + s(u, "user_id"));
        put(r, "report_id", report == null ? "" : s(report, "id"));
        put(r, TAG_BOOKING_TYPE, s(d, "booking_type"));
        put(r, TAG_SLOTBOOKING_TYPE, slotType(d));
        put(r, "consult_fees", s(d, "consult_fees"));
        put(r, "currency_value", s(userCurrency(u), "currency_symbol"));
        put(r, "offdate", d.withArray("offdate"));
        put(r, "hospital_id", s(d, "hospital_id"));
        put(r, "hospital_name", h == null ? "" : s(h, "name"));
        put(r, "latitude", s(loc, "latitude"));
        put(r, "longitude", s(loc, "longitude"));
        put(r, "insurancelist", named("insurances", strs(d.get("insurance_ids"))));
        ArrayNode langs = arr();
        for (String id : strs(d.get("language_ids"))) if (by("languages", "id", id) != null) langs.add(s(by("languages", "id", id), "name"));
        put(r, "languages", langs);
        ArrayNode port = arr();
        for (String n : strs(d.get("portfolio_images"))) port.add(o("name", n, "image", img(n)));
        put(r, "portfolio_images", port);
        ArrayNode rv = arr();
        for (ObjectNode x : docReviews(s(u, "user_id"))) {
            JsonNode w = user(s(x, "user_id"));
            rv.add(o("review_id", s(x, "review_id"), "rating", s(x, "rating"), "review", s(x, "review"), "user_id", s(x, "user_id"),
                    "username", name(w), "date", s(x, "date"), "profile_image", face(w)));
        }
        put(r, "reviews", rv);
        return ok("Doctor details", r);
    }

    ObjectNode sendlike() {
        String uid = p(TAG_USERID), did = p("doctor_id");
        if (user(uid) == null || doctor(did) == null) return no("Doctor not found");
        List<ObjectNode> l = all("likes", x -> s(x, "user_id").equals(uid) && s(x, "doctor_id").equals(did));
        if (!l.isEmpty()) {
            remove("likes", l.get(0));
            return ok("Unliked successfully");
        }
        c("likes").add(o("user_id", uid, "doctor_id", did));
        return ok("Liked successfully");
    }

    ObjectNode getlikes() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode l : all("likes", x -> s(x, "user_id").equals(p(TAG_USERID))))
            if (doctor(s(l, "doctor_id")) != null) rows.add(doctorRow(doctor(s(l, "doctor_id"))));
        return ok(rows.isEmpty() ? "No liked doctors" : "Liked doctors", page(rows));
    }

    // ---------------------------------------------------------------- doctor bookings

    static TimeZone zone(JsonNode d) {
        return TimeZone.getTimeZone(s(d, "timezone").isEmpty() ? "GMT" : s(d, "timezone"));
    }

    static long dayStart(long secs, TimeZone tz) {
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(secs * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /** The booking day in the doctor's zone; a GMT-midnight value (the app's dates) keeps its calendar date. */
    static long localDay(long when, TimeZone tz) {
        if (when % 86400 != 0) return dayStart(when, tz);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")), cal = Calendar.getInstance(tz);
        utc.setTimeInMillis(when * 1000);
        cal.clear();
        cal.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return cal.getTimeInMillis() / 1000;
    }

    static int minutes(String hhmm) {
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0].trim()) * 60 + Integer.parseInt(t[1].trim());
    }

    /** The start of a booking: its day (in the doctor's zone) plus its HH:mm time. */
    long startOf(JsonNode b) {
        TimeZone tz = TimeZone.getTimeZone(s(b, "timezone"));
        return localDay(date(s(b, "booking_date")), tz) + minutes(s(b, "time")) * 60L;
    }

    boolean current(JsonNode b) {
        TimeZone tz = TimeZone.getTimeZone(s(b, "timezone"));
        return localDay(date(s(b, "booking_date")), tz) >= dayStart(now(), tz);
    }

    /** Doctor booking, from the appointment screen through StripeActivity: doctor_id, booking_date, time, slot_type. */
    ObjectNode bookDoctor() {
        ObjectNode patient = user(p("user_id")), doc = doctor(p("doctor_id"));
        if (patient == null) return no("User not found");
        if (doc == null) return no("Doctor not found");
        JsonNode d = doc.get("doctor");
        TimeZone tz = zone(d);
        long when = date(p("booking_date").isEmpty() ? p("date") : p("booking_date"));
        String time = p("time"), slot = p("slot_type").isEmpty() ? (p("wayType").isEmpty() ? "directvisit" : p("wayType")) : p("slot_type");
        if (when < 0 || !time.matches("\\d{1,2}:\\d{2}")) return no("Choose a date and a time");
        long day = localDay(when, tz);
        String weekday = fmt(day, "EEEE", tz).toLowerCase(Locale.ROOT);
        for (String h : strs(d.get(TAG_HOLIDAY))) if (h.equalsIgnoreCase(weekday)) return no("The doctor is not available on this day");
        for (String off : strs(d.get("offdate"))) if (localDay(date(off), tz) == day) return no("The doctor is not available on this day");
        int m = minutes(time);
        boolean inSlot = false;
        for (JsonNode sl : d.withArray(TAG_SLOTS))
            inSlot |= s(sl, "type").equals(slot) && minutes(s(sl, "slot_fromtime")) <= m && m < minutes(s(sl, "slot_totime"));
        if (!inSlot) return no("This time is outside the doctor's slots");
        if (day + m * 60L < now()) return no("Choose a time in the future");
        for (ObjectNode b : all("bookings", b -> s(b, "doctor_id").equals(s(doc, "user_id")) && s(b, "status").matches("pending|accepted")))
            if (startOf(b) == day + m * 60L) return no("This slot is already booked");
        double fee = num(s(d, "consult_fees")), site = fee * setting("site_fee_percent").asDouble() / 100,
                tax = fee * setting("tax_percent").asDouble() / 100;
        ObjectNode cur = userCurrency(doc);
        Set<String> reasons = ids(p("booking_reason").isEmpty() ? p("illness_id") : p("booking_reason"));
        String id = nid();
        String status = s(d, "booking_type").equals("instant") ? "accepted" : "pending";
        ObjectNode b = o("booking_id", id, "chat_id", id, "doctor_id", s(doc, "user_id"), "user_id", s(patient, "user_id"),
                "booking_date", when, "time", time, "slot_type", slot, "timezone", s(d, "timezone"), "booking_reason", arr(reasons),
                "insurance_id", p("insurance_id"), "status", status, TAG_BOOKING_TYPE, s(d, "booking_type"), TAG_PAYTOKEN, p("paytoken"),
                "doctor_fees", money(fee), "sitefees", money(site), "tax", money(tax), "grand_total", money(fee + site + tax),
                "currency", s(cur, "currency_symbol"), "currencycode", s(cur, "currency_code"), "policy_id", s(d, "policy_id"), "created", now());
        c("bookings").add(b);
        c("chats").add(o("chat_id", id, "booking_id", id, "list_id", "", "users", arr(List.of(s(patient, "user_id"), s(doc, "user_id")))));
        notify(s(doc, "user_id"), status.equals("accepted") ? "reservation" : "request", s(patient, "user_id"), id,
                name(patient) + " booked an appointment");
        return ok(status.equals("accepted") ? "Appointment booked" : "Appointment requested", o("booking_id", id, "status", status));
    }

    ObjectNode bookingRow(ObjectNode b, String type) {
        ObjectNode doc = user(s(b, "doctor_id")), pat = user(s(b, "user_id"));
        JsonNode d = doc == null ? null : doc.get("doctor");
        ObjectNode other = type.equals("doctor") ? pat : doc;
        ObjectNode policy = by("policies", "id", s(b, "policy_id"));
        ObjectNode review = by("doctor_reviews", "booking_id", s(b, "booking_id"));
        List<ObjectNode> msgs = all("messages", m -> s(m, "chat_id").equals(s(b, "chat_id")));
        ArrayNode reasons = arr();
        for (String r : strs(b.get("booking_reason"))) {
            ObjectNode ill = by("illnesses", "id", r);
            reasons.add(o("name", ill == null ? r : s(ill, "name")));
        }
        JsonNode sp = d == null ? arr() : named("specialities", strs(d.get("speciality_ids")));
        boolean open = s(b, "status").matches("pending|accepted") && startOf(b) > now();
        boolean paid = !s(b, TAG_PAYTOKEN).isEmpty();
        return o("booking_id", s(b, "booking_id"), "doctor_id", s(b, "doctor_id"), TAG_USERID, s(b, "user_id"),
                "user_name", name(other), "user_image", face(other),
                "speciality", sp.size() > 0 ? s(sp.get(0), "name") : "", "location", s(location(d), "location"),
                TAG_STRIPE_PUBLISHKEY, setting("stripe_publishkey").asText(), TAG_PAYTOKEN, s(b, TAG_PAYTOKEN),
                "cancel_status", String.valueOf(open), "booking_date", s(b, "booking_date"), "slot_type", s(b, "slot_type"),
                "timezone", s(b, "timezone"), "booking_reason", reasons, "time", s(b, "time"), "status", s(b, "status"),
                "last_message", msgs.isEmpty() ? "" : s(msgs.get(msgs.size() - 1), "message"), "chat_id", s(b, "chat_id"),
                "currency", s(b, "currency"), "policy_name", s(policy, "policy_name"), "content", s(policy, "content"),
                TAG_BOOKING_TYPE, s(b, TAG_BOOKING_TYPE), TAG_SLOTBOOKING_TYPE, s(b, "slot_type"),
                "review_id", review != null ? s(review, "review_id") : s(b, "status").equals("accepted") && startOf(b) <= now() ? "" : "0", "review", s(review, "review"), "rating", s(review, "rating"),
                "visitability", String.valueOf(paid && s(b, "status").equals("accepted")),
                "isvideo", String.valueOf(s(b, "slot_type").equals("videovisit")),
                "orderstatus", paid ? "paid" : "unpaid", "type", current(b) ? "current" : "previous",
                "grand_total", s(b, "grand_total"), "doctor_fees", s(b, "doctor_fees"), "sitefees", s(b, "sitefees"), "tax", s(b, "tax"),
                "currencycode", s(b, "currencycode"), "convertedcurrencycode", s(userCurrency(pat), "currency_code"),
                "price", s(b, "grand_total"));
    }

    ObjectNode getbookings() {
        String uid = p(TAG_USERID), type = p("type");
        boolean past = p("booking_type").equalsIgnoreCase("past");
        List<ObjectNode> list = all("bookings", b -> s(b, type.equals("doctor") ? "doctor_id" : "user_id").equals(uid) && (!past || !current(b)));
        // Upcoming first (soonest first), then earlier ones (latest first); "past" gives only the earlier ones.
        list.sort(Comparator.comparing((ObjectNode b) -> !current(b)).thenComparingLong(b -> current(b) ? startOf(b) : -startOf(b)));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode b : list) rows.add(bookingRow(b, type));
        return ok(rows.isEmpty() ? "No bookings found" : "Bookings", page(rows));
    }

    ObjectNode bookingFor(String uid) {
        ObjectNode b = by("bookings", "booking_id", p("booking_id"));
        return b != null && (s(b, "user_id").equals(uid) || s(b, "doctor_id").equals(uid)) ? b : null;
    }

    ObjectNode bookingdetails() {
        ObjectNode b = bookingFor(p(TAG_USERID));
        if (b == null) return no("Booking not found");
        return ok("Booking details", arr().add(bookingRow(b, s(b, "doctor_id").equals(p(TAG_USERID)) ? "doctor" : "user")));
    }

    ObjectNode cancelbooking() {
        String uid = p(TAG_USERID), st = p("status");
        ObjectNode b = bookingFor(uid);
        if (b == null) return no("Booking not found");
        boolean byDoctor = s(b, "doctor_id").equals(uid);
        String was = s(b, "status");
        boolean allowed = st.equals("cancelled") ? was.matches("pending|accepted") && startOf(b) > now()
                : byDoctor && was.equals("pending") && st.matches("accepted|declined");
        if (!allowed) return no("This booking can no longer be changed");
        b.put("status", st);
        notify(byDoctor ? s(b, "user_id") : s(b, "doctor_id"), st, uid, s(b, "booking_id"), name(user(uid)) + " " + st + " the booking");
        return ok("Booking " + st);
    }

    ObjectNode payment() {
        ObjectNode b = bookingFor(p("user_id"));
        if (b == null) return no("Booking not found");
        if (p("paytoken").isEmpty()) return no("Payment failed");
        if (!s(b, TAG_PAYTOKEN).isEmpty()) return no("This booking is already paid");
        b.put(TAG_PAYTOKEN, p("paytoken"));
        notify(s(b, "doctor_id"), "paid", s(b, "user_id"), s(b, "booking_id"), name(user(s(b, "user_id"))) + " paid for the booking");
        return ok("Payment successful");
    }

    // ---------------------------------------------------------------- calendar

    ObjectNode getcalendarsetting() {
        ObjectNode u = doctor(p(TAG_USERID));
        if (u == null) return no("Doctor not found");
        ObjectNode d = (ObjectNode) u.get("doctor");
        ArrayNode booked = arr();
        for (ObjectNode b : all("bookings", b -> s(b, "doctor_id").equals(s(u, "user_id")) && s(b, "status").matches("pending|accepted")))
            booked.add(date(s(b, "booking_date")));
        ObjectNode policy = by("policies", "id", s(d, "policy_id"));
        double fee = num(s(d, "consult_fees"));
        return ok("Calendar settings", o(TAG_DAYOFF, s(d, TAG_DAYOFF).isEmpty() ? "false" : s(d, TAG_DAYOFF),
                TAG_BOOKING_TYPE, s(d, "booking_type"), TAG_SLOTS, d.withArray(TAG_SLOTS), "offdate", d.withArray("offdate"),
                TAG_CONSULT_TIME, s(d, "consult_time"), TAG_CONSULT_FEES, s(d, "consult_fees"), TAG_HOLIDAY, d.withArray(TAG_HOLIDAY),
                "policy_id", s(d, "policy_id"), "policy_name", s(policy, "policy_name"), "booked_dates", booked,
                TAG_STRIPE_PUBLISHKEY, setting("stripe_publishkey").asText(), "sitefees", money(fee * setting("site_fee_percent").asDouble() / 100),
                "tax", money(fee * setting("tax_percent").asDouble() / 100)));
    }

    ObjectNode setcalendarsetting() {
        ObjectNode u = doctor(p(TAG_USERID));
        if (u == null) return no("Doctor not found");
        ObjectNode d = (ObjectNode) u.get("doctor");
        ArrayNode off = arr();
        for (String x : ids(p("offdate"))) off.add(date(x));
        if (p(TAG_DAYOFF).equals("true")) {
            d.set("offdate", off);
            return ok("Days off saved");
        }
        JsonNode slots, holiday;
        try {
            slots = M.readTree(p(TAG_SLOTS).isEmpty() ? "[]" : p(TAG_SLOTS));
            holiday = M.readTree(p(TAG_HOLIDAY).isEmpty() ? "[]" : p(TAG_HOLIDAY));
        } catch (Exception e) {
            return no("Invalid slots");
        }
        if (!slots.isArray() || slots.size() == 0) return no("Add at least one slot");
        for (JsonNode sl : slots)
            if (!s(sl, "slot_fromtime").matches("\\d{1,2}:\\d{2}") || !s(sl, "slot_totime").matches("\\d{1,2}:\\d{2}")
                    || minutes(s(sl, "slot_fromtime")) >= minutes(s(sl, "slot_totime")))
                return no("A slot must end after it starts");
        if (num(p(TAG_CONSULT_FEES)) <= 0) return no("Enter your consultation fee");
        d.set(TAG_SLOTS, slots);
        d.set(TAG_HOLIDAY, holiday.isArray() ? holiday : arr());
        d.put("booking_type", p(TAG_BOOKING_TYPE));
        d.put("consult_time", p(TAG_CONSULT_TIME));
        d.put("consult_fees", p(TAG_CONSULT_FEES));
        d.put("policy_id", p("policy_id"));
        d.put(TAG_DAYOFF, "false");
        if (!p("timezone").isEmpty()) d.put("timezone", p("timezone"));
        if (off.size() > 0) d.set("offdate", off);
        return ok("Calendar settings saved");
    }

    // ---------------------------------------------------------------- hospitals

    ObjectNode gethospital() {
        String q = p("search").toLowerCase(Locale.ROOT);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode h : all("hospitals", h -> s(h, "status").equals("true") && s(h, "name").toLowerCase(Locale.ROOT).contains(q))) {
            ArrayNode locs = arr();
            for (JsonNode l : h.withArray("locations")) locs.add(o("id", s(l, "id"), "location", s(l, "location")));
            rows.add(o("id", s(h, "id"), "name", s(h, "name"), "locations", locs));
        }
        return ok("Hospitals", page(rows));
    }

    ObjectNode addhospital() {
        if (p("hospital_name").trim().isEmpty() || p("location").trim().isEmpty()) return no("Enter the hospital name and location");
        for (JsonNode h : c("hospitals"))
            if (s(h, "name").equalsIgnoreCase(p("hospital_name").trim())) return no("This hospital already exists");
        String id = nid(), loc = nid();
        ObjectNode h = o("id", id, "name", p("hospital_name").trim(), "description", p("description"), "image", p("hospital_logo"),
                "status", "false", "speciality_ids", arr(ids(p("speciality_id"))), "insurance_ids", arr(ids(p("insurance_id"))),
                "locations", arr().add(o("id", loc, "location", p("location"), "latitude", p("latitude"), "longitude", p("longitude"))));
        c("hospitals").add(h);
        return ok("Hospital added; it will be listed once approved",
                o("hospital_id", id, "hospital_name", s(h, "name"), "location", p("location"), "location_id", loc));
    }

    ObjectNode hospitaldetails() {
        ObjectNode h = hospital(p("hospital_id"));
        if (h == null) return no("Hospital not found");
        ArrayNode locs = arr();
        for (JsonNode l : h.withArray("locations"))
            locs.add(o("location", s(l, "location"), "latitude", s(l, "latitude"), "longitude", s(l, "longitude")));
        return ok("Hospital details", o("hospital_id", s(h, "id"), "hospital_name", s(h, "name"), "description", s(h, "description"),
                "image", img(s(h, "image")), "share_url", "https://meetdoc.example/hospital/" + s(h, "id"),
                "insurance", named("insurances", strs(h.get("insurance_ids"))), "speciality", named("specialities", strs(h.get("speciality_ids"))),
                "location", locs));
    }

    // ---------------------------------------------------------------- doctor reviews & reports

    ObjectNode reviewlist() {
        String uid = p(TAG_USERID);
        boolean ofDoctor = p("type").equals("doctor");
        ArrayNode a = arr();
        for (ObjectNode r : all("doctor_reviews", r -> s(r, ofDoctor ? "doctor_id" : "user_id").equals(uid))) {
            JsonNode w = user(s(r, "user_id"));
            a.add(o("reviewer_name", name(w), "reviewer_id", s(r, "user_id"), "reviewer_image", face(w),
                    "user_review", s(r, "review"), "review_date", s(r, "date"), "review_rating", s(r, "rating"),
                    "review_id", s(r, "review_id"), "booking_id", s(r, "booking_id"), "doctor_id", s(r, "doctor_id")));
        }
        ObjectNode res = ok(a.size() == 0 ? "No reviews yet" : "Reviews");
        res.set("review", a);
        return res;
    }

    /** Doctor review from EditReviewActivity: user_id, review_id (edit) or doctor_id + booking_id (new), review, rating. */
    ObjectNode writedoctorreview() {
        String uid = p("user_id");
        double rating = num(p("rating"));
        if (rating < 1 || rating > 5) return no("Choose a rating");
        ObjectNode r = by("doctor_reviews", "review_id", p("review_id"));
        if (r != null) {
            if (!s(r, "user_id").equals(uid)) return no("Review not found");
        } else {
            ObjectNode b = by("bookings", "booking_id", p("booking_id"));
            if (b == null || !s(b, "user_id").equals(uid) || !s(b, "doctor_id").equals(p("doctor_id"))) return no("Booking not found");
            if (!s(b, "status").equals("accepted") || startOf(b) > now()) return no("You can review after the appointment");
            if (by("doctor_reviews", "booking_id", s(b, "booking_id")) != null) return no("You already reviewed this booking");
            r = o("review_id", nid(), "doctor_id", s(b, "doctor_id"), "user_id", uid, "booking_id", s(b, "booking_id"));
            c("doctor_reviews").add(r);
            notify(s(b, "doctor_id"), "review", uid, s(b, "booking_id"), name(user(uid)) + " reviewed you");
        }
        r.put("rating", p("rating"));
        r.put("review", p("review"));
        r.put("date", now());
        return ok("Review saved", o("review_id", s(r, "review_id")));
    }

    ObjectNode reportOf(String key, String value) {
        for (ObjectNode r : all("reports", r -> s(r, "user_id").equals(p("user_id")) && s(r, key).equals(value))) return r;
        return null;
    }

    /** Report and undo send the same keys, so the stored state decides. */
    ObjectNode toggleReport(String key, String value) {
        if (user(p("user_id")) == null || value.isEmpty()) return no("Nothing to report");
        ObjectNode r = reportOf(key, value);
        if (r != null) {
            remove("reports", r);
            return ok("Report removed");
        }
        if (by("report_reasons", "report_id", p("report_id")) == null) return no("Choose a reason");
        c("reports").add(o("id", nid(), "user_id", p("user_id"), key, value, "reason", p("report_id"), "time", now()));
        return ok("Reported successfully");
    }

    ObjectNode reportdoctor() {
        return p.containsKey("list_id") ? toggleReport("list_id", p("list_id")) : toggleReport("doctor_id", p("doctor_id"));
    }

    // ---------------------------------------------------------------- prescriptions

    ObjectNode getprescription() {
        ObjectNode b = bookingFor(p("user_id"));
        if (b == null) return no("Booking not found");
        ObjectNode pat = user(s(b, "user_id"));
        ArrayNode rows = arr();
        for (ObjectNode x : all("prescriptions", x -> s(x, "booking_id").equals(s(b, "booking_id")))) {
            ObjectNode row = x.deepCopy();
            row.remove("booking_id");
            rows.add(row);
        }
        ObjectNode r = ok(rows.size() == 0 ? "No prescriptions yet" : "Prescriptions");
        r.set("reservation", o("firstname", name(pat), "profile_image", face(pat), "address", s(pat, "address"),
                "slot_type", s(b, "slot_type")));
        r.set("results", rows);
        return r;
    }

    ObjectNode saveprescription() {
        ObjectNode b = by("bookings", "booking_id", p("booking_id"));
        if (b == null || !s(b, "doctor_id").equals(p("user_id"))) return no("Only the booking's doctor can write prescriptions");
        if (p("medicine_name").trim().isEmpty() || p("frequency").isEmpty()) return no("Enter the medicine and its frequency");
        ObjectNode x = by("prescriptions", "id", p("prescription_id"));
        if (x == null) {
            x = o("id", nid(), "booking_id", p("booking_id"));
            c("prescriptions").add(x);
            notify(s(b, "user_id"), "prescription", p("user_id"), s(b, "booking_id"), "You have a new prescription");
        } else if (!s(x, "booking_id").equals(p("booking_id"))) return no("Prescription not found");
        for (String k : new String[]{"medicine_name", "drug_strength", "frequency", "duration", "route", "instruction"}) x.put(k, p(k));
        x.set("direction", arr(ids(p("direction"))));
        return ok("Prescription saved");
    }

    ObjectNode deleteprescription() {
        ObjectNode x = by("prescriptions", "id", p("id"));
        ObjectNode b = x == null ? null : by("bookings", "booking_id", s(x, "booking_id"));
        if (b == null || !s(b, "doctor_id").equals(p("user_id"))) return no("Prescription not found");
        remove("prescriptions", x);
        return ok("Prescription deleted");
    }

    // ---------------------------------------------------------------- messages & notifications

    ObjectNode chatFor(String chatId, String uid) {
        ObjectNode ch = by("chats", "chat_id", chatId);
        return ch != null && strs(ch.get("users")).contains(uid) ? ch : null;
    }

    ObjectNode messageRow(ObjectNode m) {
        ObjectNode u = user(s(m, "sender_id"));
        return o("message_id", s(m, "message_id"), "chat_id", s(m, "chat_id"), "sender_id", s(m, "sender_id"),
                "receiver_id", s(m, "receiver_id"), "message", s(m, "message"), "time", s(m, "time"), "date", s(m, "time"),
                "user_id", s(m, "sender_id"), "user_name", name(u), "user_image", face(u), "chat_type", "text",
                "audio_duration", "");
    }

    ObjectNode addMessage(String chatId, String from, String to, String text) {
        ObjectNode m = o("message_id", nid(), "chat_id", chatId, "sender_id", from, "receiver_id", to, "message", text,
                "time", now(), "read", "0");
        c("messages").add(m);
        notify(to, "message", from, s(by("chats", "chat_id", chatId), "booking_id"), name(user(from)) + ": " + text,
                "message_id", s(m, "message_id"), "message", text);
        return m;
    }

    ObjectNode getchat() {
        ObjectNode ch = chatFor(p("chat_id"), p("user_id"));
        if (ch == null) return no("Chat not found");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : all("messages", m -> s(m, "chat_id").equals(s(ch, "chat_id")))) {
            if (s(m, "receiver_id").equals(p("user_id"))) m.put("read", "1");
            rows.add(0, messageRow(m));
        }
        ObjectNode r = ok(rows.isEmpty() ? "No messages yet" : "Messages", page(rows));
        for (String u : strs(ch.get("users"))) if (!u.equals(p("user_id"))) r.put("receiver_id", u);
        return r;
    }

    ObjectNode sendmessage() {
        ObjectNode ch = chatFor(p("chat_id"), p("sender_id"));
        if (ch == null || !strs(ch.get("users")).contains(p("receiver_id"))) return no("Chat not found");
        if (p("message").trim().isEmpty()) return no("Type a message");
        return ok("Message sent", messageRow(addMessage(s(ch, "chat_id"), p("sender_id"), p("receiver_id"), p("message"))));
    }

    ObjectNode getmessages() {
        String uid = p("user_id"), type = p("type");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode ch : all("chats", ch -> strs(ch.get("users")).contains(uid))) {
            ObjectNode b = by("bookings", "booking_id", s(ch, "booking_id")), order = by("orders", "order_id", s(ch, "order_id"));
            boolean host = b != null ? s(b, "doctor_id").equals(uid) : order != null && s(order, "host_id").equals(uid);
            if ((type.equals("host") && !host) || (type.equals("guest") && host)) continue;
            List<ObjectNode> msgs = all("messages", m -> s(m, "chat_id").equals(s(ch, "chat_id")));
            String otherId = strs(ch.get("users")).get(strs(ch.get("users")).get(0).equals(uid) ? 1 : 0);
            ObjectNode other = user(otherId), last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            ObjectNode l = order == null ? null : by("listings", "list_id", s(order, "list_id"));
            boolean unread = false;
            for (ObjectNode m : msgs) unread |= s(m, "receiver_id").equals(uid) && s(m, "read").equals("0");
            rows.add(o("type", b != null ? "booking" : s(order, "type"), "message_id", s(ch, "chat_id"), "booking_id", s(ch, "booking_id"),
                    "user_id", otherId, "user_image", face(other), "user_name", name(other),
                    "createddate", last == null ? s(b != null ? b : order, "created") : s(last, "time"), "booking_date", b != null ? s(b, "booking_date") : s(order, "start_date"),
                    "last_message", s(last, "message"), "read", unread ? "0" : "1",
                    "list_id", s(l, "list_id"), "list_name", s(l, "list_name"), "list_image", l == null ? "" : firstPhoto(l),
                    "start_date", s(order, "start_date"), "end_date", s(order, "end_date"), "status", s(b != null ? b : order, "status"),
                    "duration_type", s(l, "duration_type"), "time", now(), "booking_time", b != null ? s(b, "time") : s(order, "booking_timing"),
                    "chat_time", last == null ? s(b != null ? b : order, "created") : s(last, "time"), "chat_type", "text"));
        }
        rows.sort(Comparator.comparingLong((ObjectNode r) -> (long) num(s(r, "chat_time")))
                .thenComparingLong(r -> (long) num(s(r, "message_id"))).reversed());
        return ok(rows.isEmpty() ? "No messages yet" : "Messages", page(rows));
    }

    ObjectNode getnotifications() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode n : all("notifications", n -> s(n, "to").equals(p("user_id")))) {
            n.put("read", "1");
            ObjectNode from = user(s(n, "from")), order = by("orders", "order_id", s(n, "booking_id"));
            ObjectNode l = order == null ? null : by("listings", "list_id", s(order, "list_id"));
            ObjectNode row = o("type", s(n, "type"), "notification_id", s(n, "notification_id"), "user_id", s(n, "from"),
                    "user_image", face(from), "user_name", name(from), "date", s(n, "time"),
                    "time", now(), "booking_id", s(n, "booking_id"), "notifymessage", s(n, "notifymessage"));
            if (s(n, "type").matches("message|adminmessage|adminlog")) {
                row.put("message_id", s(n, "message_id"));
                row.put("message", s(n, "message"));
            } else {
                row.put("list_id", s(l, "list_id"));
                row.put("list_name", s(l, "list_name"));
                row.put("list_image", l == null ? "" : firstPhoto(l));
                row.put("block", "no");
            }
            rows.add(0, row);
        }
        return ok(rows.isEmpty() ? "No notifications" : "Notifications", page(rows));
    }

    ObjectNode getadminmessages() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : all("admin_messages", m -> true))
            rows.add(o("admin_image", img(s(m, "admin_image")), "message", s(m, "message"), "date", s(m, "date"), "time", now()));
        return ok("Admin messages", page(rows));
    }

    // ---------------------------------------------------------------- calls

    ObjectNode checkchatroom() {
        String uid = p(TAG_SENDER_ID);
        ObjectNode ch = chatFor(p("chat_id"), uid);
        if (ch == null) return no("Chat not found");
        for (ObjectNode call : all("calls", x -> s(x, "chat_id").equals(s(ch, "chat_id")) && s(x, "status").equals("active")))
            return room(s(call, "creator").equals(uid) ? "create" : "join", s(call, "room_id"));
        String room = s(ch, "chat_id") + "-" + nid();
        c("calls").add(o("room_id", room, "chat_id", s(ch, "chat_id"), "creator", uid, "status", "active", "time", now()));
        return room("create", room);
    }

    /** BookingDetails.checkRoom reads call_status and room_id beside status, not under result. */
    static ObjectNode room(String callStatus, String room) {
        ObjectNode r = ok("Room");
        r.put("call_status", callStatus);
        r.put("room_id", room);
        return r;
    }

    ObjectNode makecall() {
        if (user(p(TAG_SENDER_ID)) == null || user(p(TAG_RECEIVER_ID)) == null) return no("User not found");
        c("callrequests").add(o("sender_id", p(TAG_SENDER_ID), "receiver_id", p(TAG_RECEIVER_ID), "room_id", p("room_id"),
                "platform", p("platform"), "trigger_type", p("trigger_type"), "time", now()));
        notify(p(TAG_RECEIVER_ID), p("trigger_type").equals("request") ? "request" : "call", p(TAG_SENDER_ID), p("room_id"),
                name(user(p(TAG_SENDER_ID))) + " is calling you");
        return ok("Call placed");
    }

    ObjectNode endcall() {
        for (ObjectNode call : all("calls", x -> s(x, "room_id").equals(p("room_id")) || s(x, "chat_id").equals(p("chat_id"))))
            call.put("status", "ended");
        if (user(p(TAG_RECEIVER_ID)) != null)
            notify(p(TAG_RECEIVER_ID), "missedcall", p(TAG_SENDER_ID), p("chat_id"), "Missed call from " + name(user(p(TAG_SENDER_ID))));
        return ok("Call ended");
    }

    // ---------------------------------------------------------------- admin data, currencies, payouts

    ObjectNode admindata() {
        String uid = p("user_id");
        ObjectNode u = user(uid);
        if (u == null) return no("User not found");
        JsonNode d = u.get("doctor");
        ObjectNode h = d == null ? null : hospital(s(d, "hospital_id"));
        ObjectNode r = o("contact_details", setting("contact_details"), "terms_conditions", setting("terms_conditions"),
                "hourly_book", setting("hourly_book").asText(), "service_fee", setting("service_fee"),
                "hospital_status", h == null ? "" : s(h, "status"), "isCalendar", String.valueOf(d != null && d.withArray(TAG_SLOTS).size() > 0),
                "ispayout", String.valueOf(u.has("payout")),
                "message_count", all("messages", m -> s(m, "receiver_id").equals(uid) && s(m, "read").equals("0")).size(),
                "review_count", all("doctor_reviews", x -> s(x, "doctor_id").equals(uid)).size(),
                "booking_count", all("bookings", b -> s(b, "doctor_id").equals(uid) && s(b, "status").equals("pending")).size(),
                "notification_count", all("notifications", n -> s(n, "to").equals(uid) && s(n, "read").equals("0")).size(),
                TAG_CONSULT_FEES, s(d, "consult_fees"));
        return ok("Admin data", r);
    }

    ObjectNode getcurrencylist() {
        ObjectNode u = user(p("user_id"));
        ObjectNode r = ok("Currencies");
        r.put("default_currency", s(u == null ? currency("1") : userCurrency(u), "currency_id"));
        r.set("currencylist", c("currencies"));
        return r;
    }

    ObjectNode changecurrency() {
        ObjectNode u = user(p("user_id"));
        if (u == null) return no("User not found");
        if (by("currencies", "currency_id", p("currency_id")) == null) return no("Currency not found");
        u.put("currency_id", p("currency_id"));
        return ok("Currency changed");
    }

    /** PolicyList (clinic-api.example) needs an array; every other caller the listing setup object. */
    ObjectNode adminlistingproperties() {
        if ("clinic-api.example".equals(host)) return ok("Policies", c("policies"));
        ObjectNode r = setting("max").deepCopy();
        for (String k : new String[]{"room_type", "home_type", "country", "common_amenities", "additional_amenities", "safety_features",
                "safety_checklist", "languages", "cancellation_policy"})
            r.set(k, c(k));
        ArrayNode cur = arr();
        for (JsonNode x : c("currencies"))
            cur.add(o("id", s(x, "currency_id"), "code", s(x, "currency_code"), "symbol", s(x, "currency_symbol")));
        r.set("currency", cur);
        ObjectNode res = ok("Listing properties", r);
        res.put("googleapikey", setting("googleapikey").asText());
        return res;
    }

    ObjectNode gethostcountry() {
        ObjectNode u = user(p("user_id"));
        if (u == null) return no("User not found");
        ArrayNode countries = arr();
        for (JsonNode x : c("country"))
            countries.add(o("country_name", s(x, "name"), "country_code", s(x, "country_code"), "currency_code", s(x, "currency_code")));
        ObjectNode r = u.has("payout") ? u.get("payout").deepCopy() : o();
        r.put(TAG_EMAIL, s(u, "email"));
        r.set("country", countries);
        if (u.has("payout")) {
            int docs = u.get("payout").withArray("stripe_proof").size();
            boolean verified = s(u.get("payout"), TAG_ACCOUNT_STATUS).equals("verified");
            r.put("documentstatus", verified ? "verified" : docs > 0 ? "uploaded" : "");
            r.put("charges_enabled", String.valueOf(verified));
            r.put("stripe_pending", "");
            r.put("stripe_doc_reason", "");
        }
        return ok("Host country", r);
    }

    ObjectNode createhostaccount() {
        ObjectNode u = user(p("user_id"));
        if (u == null) return no("User not found");
        if (p(TAG_ACCOUNT_NO).trim().isEmpty() || p("country_code").isEmpty()) return no("Enter your bank account details");
        if (p(TAG_FIRSTNAME).trim().isEmpty() || p(TAG_LASTNAME).trim().isEmpty()) return no("Enter your name");
        ObjectNode acc = o(TAG_ACCOUNT_STATUS, "pending", TAG_PAYOUT_STATUS, "pending", TAG_PAYOUT_SCHEDULE, "daily");
        for (String k : new String[]{"country_name", "country_code", "currency_code", TAG_FIRSTNAME, TAG_LASTNAME, "phone", TAG_ACCOUNT_NO,
                TAG_ROUTING_NO, TAG_PERSONALID_NO, TAG_SSN_NO, TAG_ADDRESS_LINE_ONE, TAG_ADDRESS_LINE_TWO, "city", "state", "zipcode"})
            acc.put(k, p(k));
        acc.put(TAG_DATEOFBIRTH, p(TAG_DATEOFBIRTH));
        try {
            acc.set("stripe_proof", M.readTree(p("stripe_proof").isEmpty() ? "[]" : p("stripe_proof")));
        } catch (Exception e) {
            return no("Invalid documents");
        }
        u.set("payout", acc);
        return ok("Payout account created");
    }
}
