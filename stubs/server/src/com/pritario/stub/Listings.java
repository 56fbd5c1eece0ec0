// Part of the backend stand-in (the app's real backend isn't available): its own small program, not app code.
package com.pritario.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** The listing (space rental) endpoints of the backend stand-in. */
abstract class Listings extends Store {
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    static final long DAY = 86400;

    Listings(ObjectNode seed) {
        super(seed);
    }

    ObjectNode listingApi(String name) {
        switch (name) {
            case "search": return search();
            case "typesearch": return typesearch();
            case "listdetail": return listdetail();
            case "createlisting": return createlisting();
            case "mylistings": return mylistings();
            case "contacthost": return contacthost();
            case "getwishlists": return getwishlists();
            case "createwishlist": return createwishlist();
            case "addandremovewishlist": return addandremovewishlist();
            case "hostaccess": return "yes".equals(s(user(p("user_id")), "host_blocked")) ? no("Hosting is blocked for your account") : ok("Allowed");
            case "calendar": return calendar();
            case "changecalendarstatus": return changecalendarstatus();
            case "baseprice": return baseprice();
            case "gettrips": return trips("guest_id");
            case "getreservation": return trips("host_id");
            case "transactionhistory": return transactionhistory();
            case "changereservestatus": return changereservestatus();
            case "readreview": return readreview();
            case "readhostreview": return readhostreview();
            case "writereview": return writereview();
            case "dashboard": return dashboard();
            default: return null;
        }
    }

    // ---------------------------------------------------------------- listing rows

    ObjectNode listing(String id) {
        return by("listings", "list_id", id);
    }

    String firstPhoto(JsonNode l) {
        List<String> ph = strs(l.get("photos"));
        return ph.isEmpty() ? "" : img(ph.get(0));
    }

    /** A user's picture, or the default one the app shows for users without their own. */
    String face(JsonNode u) {
        return img(s(u, "user_image").isEmpty() ? "default_user.png" : s(u, "user_image"));
    }

    String nameOf(String coll, String id) {
        return s(by(coll, "id", id), "name");
    }

    ObjectNode cur(JsonNode l) {
        return currency(s(l, "currency_id"));
    }

    List<ObjectNode> listReviews(String listId) {
        return all("list_reviews", r -> s(r, "list_id").equals(listId));
    }

    boolean inWishlist(String uid, String listId) {
        for (ObjectNode w : all("wishlists", w -> s(w, "user_id").equals(uid)))
            if (strs(w.get("list_ids")).contains(listId)) return true;
        return false;
    }

    ObjectNode listReport(String listId) {
        for (ObjectNode r : all("reports", r -> s(r, "user_id").equals(p("user_id")) && s(r, "list_id").equals(listId))) return r;
        return null;
    }

    ObjectNode listRow(ObjectNode l) {
        ObjectNode host = user(s(l, "host_id"));
        ArrayNode photos = arr();
        for (String ph : strs(l.get("photos"))) photos.add(o("image_url", img(ph), "width", "600", "height", "400"));
        List<ObjectNode> rv = listReviews(s(l, "list_id"));
        double sum = 0;
        for (ObjectNode r : rv) sum += num(s(r, "rating"));
        return o("list_photos", photos, "list_id", s(l, "list_id"), "list_name", s(l, "list_name"), "description", s(l, "description"),
                "price", s(l, "price"), "currency", s(cur(l), "currency_symbol"),
                "liked", inWishlist(p("user_id"), s(l, "list_id")) ? "yes" : "no",
                "host_id", s(l, "host_id"), "host_name", name(host), "host_image", face(host),
                "property_type", nameOf("home_type", s(l, "property_id")), "room_type", nameOf("room_type", s(l, "room_id")),
                "accommodates", s(l, "accommodates"), "bedrooms", s(l, "bedrooms"), "beds", s(l, "beds"), "lat", s(l, "lat"), "lon", s(l, "lon"),
                "duration_type", s(l, "duration_type"), "hour_price", s(l, "hour_price"), "total_review", rv.size(),
                "average_rating", rv.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / rv.size()),
                "report_id", s(listReport(s(l, "list_id")), "id"));
    }

    List<ObjectNode> published() {
        return all("listings", l -> s(l, "status").equals("completed") && !"yes".equals(s(user(s(l, "host_id")), "host_blocked")));
    }

    String address(JsonNode l) {
        return String.join(", ", List.of(s(l, "street_address"), s(l, "city"), s(l, "state"),
                nameOf("country", s(l, "country_id")))).replaceAll("(, )+", ", ").replaceAll("^, |, $", "");
    }

    // ---------------------------------------------------------------- search

    static boolean atLeast(String want, String have) {
        return want.isEmpty() || num(have) >= num(want);
    }

    ObjectNode search() {
        String key = p("search_key").trim().toLowerCase(Locale.ROOT);
        long in = date(p("check_in")), out = date(p("check_out"));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode l : published()) {
            boolean near = !p("lat").isEmpty() && !p("lon").isEmpty() && Math.abs(num(p("lat")) - num(s(l, "lat"))) < 0.5
                    && Math.abs(num(p("lon")) - num(s(l, "lon"))) < 0.5;
            if (!key.isEmpty() && !near && !address(l).toLowerCase(Locale.ROOT).contains(key)
                    && !s(l, "list_name").toLowerCase(Locale.ROOT).contains(key)) continue;
            if (!atLeast(p("accommodates"), s(l, "accommodates")) || !atLeast(p("bedrooms"), s(l, "bedrooms"))
                    || !atLeast(p("beds"), s(l, "beds")) || !atLeast(p("bathrooms"), s(l, "bathrooms"))) continue;
            if (!ids(p("room_type")).isEmpty() && !ids(p("room_type")).contains(s(l, "room_id"))) continue;
            if (!ids(p("property_type")).isEmpty() && !ids(p("property_type")).contains(s(l, "property_id"))) continue;
            if (!strs(l.get("common_amenities")).containsAll(ids(p("amenities")))) continue;
            if (!p("duration_type").isEmpty() && !p("duration_type").equals(s(l, "duration_type"))) continue;
            String[] range = p("price_range").split("-");
            double price = num(s(l, s(l, "duration_type").equals("perhour") ? "hour_price" : "price"));
            if (range.length == 2 && (price < num(range[0]) || price > num(range[1]))) continue;
            if (in > 0 && out > in && !free(l, in, out, "", "")) continue;
            rows.add(listRow(l));
        }
        ObjectNode r = ok(rows.isEmpty() ? "No listings found" : "Listings", page(rows));
        r.put("result_count", String.valueOf(rows.size()));
        return r;
    }

    ObjectNode typesearch() {
        List<ObjectNode> ls = published();
        String type = p("type"), key;
        if (type.equals("traverse")) {
            key = "popular_listing";
            ls.sort(Comparator.comparingInt((ObjectNode l) -> listReviews(s(l, "list_id")).size()).reversed());
        } else if (type.equals("featured")) {
            key = "featured_listing";
            ls.removeIf(l -> !s(l, "featured").equals("yes"));
        } else {
            key = "recently_added";
            ls.sort(Comparator.comparingLong((ObjectNode l) -> (long) num(s(l, "created"))).reversed());
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode l : ls) rows.add(listRow(l));
        ObjectNode r = ok(rows.isEmpty() ? "No listings found" : "Listings", o(key, page(rows)));
        r.put("result_count", String.valueOf(rows.size()));
        return r;
    }

    ArrayNode amenities(JsonNode l, String field, String coll) {
        ArrayNode a = arr();
        for (String id : strs(l.get(field))) {
            ObjectNode am = by(coll, "id", id);
            if (am != null) a.add(o("type_id", id, "type_name", s(am, "name"), "amenities_image", img(s(am, "image"))));
        }
        return a;
    }

    ArrayNode calender(JsonNode l) {
        ArrayNode a = arr();
        for (JsonNode e : l.withArray("calendar"))
            a.add(o("start_date", s(e, "date"), "end_date", s(e, "date"), TAG_LIST_STATUS, s(e, "status").equals("blocked") ? "Blocked" : "Available",
                    "duration_type", s(l, "duration_type"), "price", s(e, "price"), TAG_NOTES, s(e, "notes")));
        return a;
    }

    List<ObjectNode> activeOrders(String listId) {
        return all("orders", x -> s(x, "list_id").equals(listId) && !s(x, "type").equals("inquiry") && s(x, "status").matches("Requested|Accepted"));
    }

    ObjectNode listdetail() {
        ObjectNode l = listing(p("list_id"));
        if (l == null) return no("Listing not found");
        ObjectNode host = user(s(l, "host_id"));
        if ("yes".equals(s(host, "host_blocked"))) {
            ObjectNode r = no("This listing is blocked");
            r.put("block", "yes");
            return r;
        }
        ObjectNode r = listRow(l);
        ObjectNode c = cur(l);
        r.put("currency_code", s(c, "currency_code"));
        for (String k : new String[]{"instant_book", "home_rules", "bathrooms", "security_deposit", "minimum_stay", "maximum_stay",
                "night_availabletime", "cleaning_fee", "video_url", "start_date", "end_date"})
            r.put(k, s(l, k));
        r.put(TAG_WEEKEND_FEE, s(l, "weekend_fee"));
        r.put("product_url", "https://listings.example/listing/" + s(l, "list_id"));
        r.put("host_address", s(host, "address"));
        r.put("host_city", "");
        r.put("host_state", "");
        r.put("host_country", "");
        r.put("host_description", "");
        r.put("member_from", s(host, "created"));
        r.put("address", address(l));
        double pct = setting("service_fee_percent").asDouble(), price = num(s(l, "price"));
        r.put("service_fee", money(price * pct / 100));
        r.put("commission_fee", money(price * setting("commission_percent").asDouble() / 100));
        r.put("occupancy_tax", money(price * setting("occupancy_tax_percent").asDouble() / 100));
        r.put("report", listReport(s(l, "list_id")) == null ? "no" : "yes");
        ObjectNode pol = by("cancellation_policy", "id", s(l, "cancellation_type"));
        r.put("cancellation_type", s(pol, "name"));
        r.put("cancellation_policy", s(pol, "description"));
        ArrayNode hours = arr();
        for (String h : ids(s(l, "hours_availabletime"))) hours.add(o("time", h));
        r.set("hours_availabletime", hours);
        ArrayNode avail = arr();
        if (!s(l, "start_date").isEmpty() && !s(l, "end_date").isEmpty())
            avail.add(o("startdate", s(l, "start_date"), "enddate", s(l, "end_date")));
        r.set("availability", avail);
        ArrayNode booked = arr();
        for (ObjectNode x : activeOrders(s(l, "list_id")))
            booked.add(o("startdate", s(x, "start_date"), "enddate", s(x, "end_date"), "hours_availabletime", s(x, "booking_timing")));
        r.set("booked_dates", booked);
        r.set("amenities", amenities(l, "common_amenities", "common_amenities").addAll(amenities(l, "additional_amenities", "additional_amenities")));
        r.set("safety_features", amenities(l, "safety_features", "safety_features"));
        ArrayNode similar = arr();
        for (ObjectNode x : published())
            if (x != l && s(x, "property_id").equals(s(l, "property_id"))) similar.add(listRow(x));
        r.set("similar_listing", similar);
        r.set(TAG_CALENDER, calender(l));
        List<ObjectNode> rv = listReviews(s(l, "list_id"));
        if (!rv.isEmpty()) {
            ObjectNode last = rv.get(rv.size() - 1), w = user(s(last, "user_id"));
            r.set("review", o("reviewer_name", name(w), "reviewer_image", face(w), "user_review", s(last, "review"),
                    "review_date", s(last, "date"), "reviewer_id", s(last, "user_id")));
        }
        return ok("Listing details", r);
    }

    // ---------------------------------------------------------------- listing setup

    ObjectNode myListing(ObjectNode l) {
        ObjectNode r = o("list_id", s(l, "list_id"), "address", address(l), "timezone_id", "", "timezone", "GMT+00:00");
        for (String k : new String[]{"list_name", "status", "description", "price", "currency_id", "security_deposit", "instant_book",
                "property_id", "room_id", "accommodates", "bedrooms", "beds", "bathrooms", "lat", "lon", "minimum_stay", "maximum_stay",
                "street_address", "apt_address", "city", "state", "country_id", "zipcode", "fire_extinguisher", "fire_alarm", "gas_shutoff",
                "emergency_instruction", "emergency_medical", "emergency_fire", "emergency_police", "availability", "start_date", "end_date",
                "duration_type", "hour_price", "night_availabletime", "hours_availabletime", "service_fee", "cleaning_fee", "video_url", "home_rules"})
            r.put(k, s(l, k));
        ObjectNode c = cur(l), country = by("country", "id", s(l, "country_id"));
        r.put("currency_symbol", s(c, "currency_symbol"));
        r.put("currency_code", s(c, "currency_code"));
        r.put("property_name", nameOf("home_type", s(l, "property_id")));
        r.put("room_name", nameOf("room_type", s(l, "room_id")));
        r.put("country_name", s(country, "name"));
        r.put("country_code", s(country, "country_code"));
        r.put(TAG_WEEKEND_FEE, s(l, "weekend_fee"));
        r.put("cancellation_policy", s(l, "cancellation_type"));
        ArrayNode photos = arr();
        for (String ph : strs(l.get("photos"))) photos.add(o("image_org", img(ph), "name", ph));
        // A listing without photos answers "", as the app reads no photos.
        if (photos.size() > 0) r.set("photos", photos); else r.put("photos", "");
        r.set("common_amenities", amenities(l, "common_amenities", "common_amenities"));
        r.set("additional_amenities", amenities(l, "additional_amenities", "additional_amenities"));
        r.set("safety_features", amenities(l, "safety_features", "safety_features"));
        r.set("safety_checklist", amenities(l, "safety_checklist", "safety_checklist"));
        return r;
    }

    /** Creates the listing (no list_id) or updates the fields one setup step sends. */
    ObjectNode createlisting() {
        String uid = p("user_id");
        if (user(uid) == null) return no("User not found");
        ObjectNode l;
        if (p("list_id").isEmpty()) {
            if (p("home_type").isEmpty() || p("room_type").isEmpty()) return no("Choose the property and room type");
            l = o("list_id", nid(), "host_id", uid, "status", "incomplete", "currency_id", s(user(uid), "currency_id"),
                    "created", now(), "photos", arr(), "calendar", arr(), "featured", "no");
            c("listings").add(l);
        } else {
            l = listing(p("list_id"));
            if (l == null || !s(l, "host_id").equals(uid)) return no("Listing not found");
        }
        for (String k : p.keySet()) {
            String v = p(k);
            switch (k) {
                case "user_id": case "list_id": break;
                case "home_type": l.put("property_id", v); break;
                case "room_type": l.put("room_id", v); break;
                case "accomodates": l.put("accommodates", v); break;
                case "list_des": l.put("description", v); break;
                case "latitude": l.put("lat", v); break;
                case "longitude": l.put("lon", v); break;
                case "emergency_exit": l.put("emergency_instruction", v); break;
                case "available_booking": l.put("availability", v); break;
                case "cancellation_policy": l.put("cancellation_type", v); break;
                case "special_features": l.set("safety_features", arr(ids(v))); break;
                case "common_amenities": case "additional_amenities": case "safety_checklist": l.set(k, arr(ids(v))); break;
                case "photo": l.set("photos", arr(ids(v))); break;
                default: l.put(k, v);
            }
        }
        if (l.has("list_name") && num(s(l, s(l, "duration_type").equals("perhour") ? "hour_price" : "price")) > 0
                && l.withArray("photos").size() > 0) l.put("status", "completed");
        return ok("Listing saved", myListing(l));
    }

    ObjectNode mylistings() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode l : all("listings", l -> s(l, "host_id").equals(p("user_id")))) rows.add(0, myListing(l));
        return ok(rows.isEmpty() ? "No listings yet" : "Listings", page(rows));
    }

    ObjectNode getwishlists() {
        String uid = p("user_id");
        ArrayNode a = arr();
        List<ObjectNode> ws = all("wishlists", w -> s(w, "user_id").equals(uid));
        for (int i = 0; i < ws.size(); i++) {
            ObjectNode w = ws.get(i);
            List<String> lids = strs(w.get("list_ids"));
            ObjectNode first = lids.isEmpty() ? null : listing(lids.get(0));
            a.add(o("wish_id", s(w, "wish_id"), "wish_name", s(w, "wish_name"), "image", first == null ? "" : firstPhoto(first),
                    "listing_count", lids.size(), "already_added", String.valueOf(lids.contains(p("list_id"))), "default", i == 0 ? "yes" : "no"));
        }
        return ok(a.size() == 0 ? "No wishlists yet" : "Wishlists", a);
    }

    ObjectNode createwishlist() {
        if (user(p("user_id")) == null) return no("User not found");
        if (p("wish_name").trim().isEmpty()) return no("Enter a name for the wishlist");
        ObjectNode w = o("wish_id", nid(), "user_id", p("user_id"), "wish_name", p("wish_name").trim(), "list_ids", arr());
        c("wishlists").add(w);
        return ok("Wishlist created", o("wish_id", s(w, "wish_id"), "wish_name", s(w, "wish_name"), "image", ""));
    }

    ObjectNode addandremovewishlist() {
        ObjectNode w = by("wishlists", "wish_id", p("wish_id"));
        if (w == null || !s(w, "user_id").equals(p("user_id")) || listing(p("list_id")) == null) return no("Wishlist not found");
        ArrayNode lids = w.withArray("list_ids");
        for (int i = 0; i < lids.size(); i++)
            if (lids.get(i).asText().equals(p("list_id"))) {
                lids.remove(i);
                return ok("Removed from " + s(w, "wish_name"));
            }
        lids.add(p("list_id"));
        return ok("Added to " + s(w, "wish_name"));
    }

    // ---------------------------------------------------------------- host calendar

    ObjectNode calendar() {
        String uid = p("user_id");
        ArrayNode a = arr();
        for (ObjectNode l : all("listings", l -> s(l, "host_id").equals(uid))) {
            ArrayNode booked = arr();
            for (ObjectNode x : activeOrders(s(l, "list_id"))) booked.add(o("start_date", s(x, "start_date"), "end_date", s(x, "end_date")));
            a.add(o("list_id", s(l, "list_id"), "list_name", s(l, "list_name"), "list_image", firstPhoto(l), "price", s(l, "price"),
                    TAG_WEEKEND_FEE, s(l, "weekend_fee"), "duration_type", s(l, "duration_type"), "availability", s(l, "availability"),
                    "booked_dates", booked, TAG_CALENDER, calender(l)));
        }
        ObjectNode c = userCurrency(user(uid));
        ObjectNode r = ok(a.size() == 0 ? "No listings yet" : "Calendar", a);
        r.put("currency", s(c, "currency_symbol"));
        r.put("currency_code", s(c, "currency_code"));
        return r;
    }

    ObjectNode changecalendarstatus() {
        ObjectNode l = listing(p("list_id"));
        if (l == null || !s(l, "host_id").equals(p("user_id"))) return no("Listing not found");
        JsonNode days;
        try {
            days = M.readTree(p(TAG_CALENDER).isEmpty() ? "[]" : p(TAG_CALENDER));
        } catch (Exception e) {
            return no("Choose the dates");
        }
        ArrayNode cal = l.withArray("calendar");
        for (JsonNode d : days) {
            long day = date(s(d, "date"));
            if (day < 0) return no("Choose the dates");
            for (int i = cal.size() - 1; i >= 0; i--) if (date(s(cal.get(i), "date")) == day) cal.remove(i);
            String st = p("status").isEmpty() ? s(d, TAG_DATE_STATUS) : p("status");
            if (!st.equals("default"))
                cal.add(o("date", day, "status", st, "price", p("price").isEmpty() ? s(d, "price") : p("price"), "notes", p(TAG_NOTES)));
        }
        return ok("Calendar updated");
    }

    ObjectNode baseprice() {
        ObjectNode r = ok("Base price");
        JsonNode v = setting("base_price").get(p("currency_code"));
        r.put("price", v == null ? 10 : v.asInt());
        return r;
    }

    // ---------------------------------------------------------------- reservations

    /** True when no active order or blocked day overlaps [in, out) (same day for hourly stays). */
    boolean free(JsonNode l, long in, long out, String orderId, String timing) {
        long end = Math.max(out, in + DAY);
        for (JsonNode e : l.withArray("calendar")) {
            long d = date(s(e, "date"));
            if (s(e, "status").equals("blocked") && d >= in && d < end) return false;
        }
        for (ObjectNode x : activeOrders(s(l, "list_id"))) {
            if (s(x, "order_id").equals(orderId)) continue;
            long xs = date(s(x, "start_date")), xe = Math.max(date(s(x, "end_date")), xs + DAY);
            if (xs < end && in < xe && (!s(l, "duration_type").equals("perhour") || hoursOverlap(s(x, "booking_timing"), timing)))
                return false;
        }
        return true;
    }

    static boolean hoursOverlap(String a, String b) {
        for (String x : ids(a))
            for (String y : ids(b)) {
                String[] u = x.split("-"), v = y.split("-");
                if (u.length == 2 && v.length == 2 && u[0].compareTo(v[1]) < 0 && v[0].compareTo(u[1]) < 0) return true;
            }
        return false;
    }

    static double hours(String timing) {
        double h = 0;
        for (String r : ids(timing)) {
            String[] t = r.split("-");
            if (t.length == 2 && t[0].contains(":") && t[1].contains(":"))
                h += (Api.minutes(t[1]) - Api.minutes(t[0])) / 60.0;
        }
        return h;
    }

    /** Price of a stay, or a reason it can't be booked (IllegalArgumentException). */
    ObjectNode quote(ObjectNode l, long in, long out, String timing, int guests, String orderId) {
        if (in < 0 || out < 0) throw new IllegalArgumentException("Choose your dates");
        boolean hourly = s(l, "duration_type").equals("perhour");
        if (in < Api.dayStart(now(), UTC)) throw new IllegalArgumentException("Choose dates in the future");
        if (guests < 1 || guests > num(s(l, "accommodates"))) throw new IllegalArgumentException("This place is for up to " + s(l, "accommodates") + " guests");
        double units = hourly ? hours(timing) : (out - in) / DAY;
        if (units <= 0) throw new IllegalArgumentException(hourly ? "Choose your hours" : "Check-out must be after check-in");
        if (!hourly && (units < num(s(l, "minimum_stay")) || (num(s(l, "maximum_stay")) > 0 && units > num(s(l, "maximum_stay")))))
            throw new IllegalArgumentException("Stays here are " + s(l, "minimum_stay") + " to " + s(l, "maximum_stay") + " nights");
        if (!s(l, "start_date").isEmpty() && !s(l, "end_date").isEmpty() && (in < date(s(l, "start_date")) || out > date(s(l, "end_date")) + DAY))
            throw new IllegalArgumentException("The place is not available on these dates");
        if (!free(l, in, out, orderId, timing)) throw new IllegalArgumentException("These dates are already booked");
        double normal = 0, weekend = 0, special = 0, stay = 0;
        double wk = num(s(l, "weekend_fee")), price = num(s(l, "price"));
        if (hourly) {
            normal = units;
            stay = units * num(s(l, "hour_price"));
        } else
            for (long d = in; d < out; d += DAY) {
                JsonNode sp = null;
                for (JsonNode e : l.withArray("calendar")) if (date(s(e, "date")) == d && !s(e, "price").isEmpty()) sp = e;
                String dow = fmt(d, "u", UTC);
                if (sp != null) {
                    special++;
                    stay += num(s(sp, "price"));
                } else if (wk > 0 && (dow.equals("5") || dow.equals("6"))) {
                    weekend++;
                    stay += wk;
                } else {
                    normal++;
                    stay += price;
                }
            }
        double service = stay * setting("service_fee_percent").asDouble() / 100, tax = stay * setting("occupancy_tax_percent").asDouble() / 100,
                clean = num(s(l, "cleaning_fee")), deposit = num(s(l, "security_deposit"));
        return o("currency", s(cur(l), "currency_symbol"), "stay_fee", money(stay), "service_fee", money(service), "site_fee", money(service),
                "commission_fee", money(stay * setting("commission_percent").asDouble() / 100), "security_deposit", money(deposit),
                "occupancy_tax", money(tax), "cleaning_fee", money(clean), "grand_total", money(stay + service + tax + clean + deposit),
                TAG_STRIPE_PUBLISHKEY, setting("stripe_publishkey").asText(),
                "normal_price", hourly ? s(l, "hour_price") : money(price), "normal_count", money(normal),
                "weekend_price", money(wk), "weekend_count", money(weekend), "special_price", special > 0 ? money(special) : "",
                "special_count", money(special), "total_days", money(units), "average_price", money(stay / units),
                "start_date", in, "end_date", out, "booking_timing", timing, "guest_count", guests);
    }

    ObjectNode orderDetails(ObjectNode x) {
        ObjectNode l = listing(s(x, "list_id")), host = user(s(x, "host_id")), guest = user(s(x, "guest_id"));
        ObjectNode r = x.deepCopy();
        ObjectNode pol = by("cancellation_policy", "id", s(l, "cancellation_type"));
        boolean refunded = s(x, "status").equals("Refunded");
        put(r, "list_name", s(l, "list_name"));
        put(r, "cancellation_type", s(pol, "name"));
        put(r, "cancellation_policy", s(pol, "description"));
        put(r, "duration_type", s(l, "duration_type"));
        put(r, "accept_status", String.valueOf(s(x, "status").equals("Requested")));
        for (String[] who : new String[][]{{"host", s(x, "host_id")}, {"guest", s(x, "guest_id")}}) {
            ObjectNode u = who[0].equals("host") ? host : guest;
            put(r, who[0] + "_id", who[1]);
            put(r, who[0] + "_name", name(u));
            put(r, who[0] + "_image", face(u));
        }
        put(r, "cancel_status", String.valueOf(s(x, "status").matches("Inquiry|Requested|Accepted") && date(s(x, "start_date")) > now()));
        put(r, "date", s(x, "created"));
        put(r, "id", s(x, "order_id"));
        put(r, "block", "no");
        put(r, "return_amount", refunded ? money(num(s(x, "grand_total")) - num(s(x, "service_fee"))) : "");
        return r;
    }

    ObjectNode orderFor(String uid) {
        ObjectNode x = by("orders", "order_id", p("id"));
        return x != null && (s(x, "guest_id").equals(uid) || s(x, "host_id").equals(uid)) ? x : null;
    }

    /** ProceedToPay: an existing order (id) or the price of a stay not yet booked. */
    ObjectNode reservationDetails() {
        String uid = p("user_id");
        if (!p("id").isEmpty()) {
            ObjectNode x = orderFor(uid);
            return x == null ? no("Reservation not found") : ok("Reservation details", orderDetails(x));
        }
        ObjectNode l = listing(p("list_id"));
        if (l == null) return no("Listing not found");
        try {
            ObjectNode q = quote(l, date(p("start_date")), date(p("end_date")), p("booking_timing"), (int) num(p("guest_count")), "");
            q.setAll(o("list_id", s(l, "list_id"), "host_id", s(l, "host_id"), "guest_id", uid, "status", "", "order_id", "", "created", now()));
            return ok("Price details", orderDetails(q));
        } catch (IllegalArgumentException e) {
            return no(e.getMessage());
        }
    }

    ObjectNode newOrder(ObjectNode l, String uid, String type) {
        ObjectNode q = quote(l, date(p("start_date")), date(p("end_date")), p("booking_timing").isEmpty() ? p("bookingtime") : p("booking_timing"),
                (int) num(p("guest_count")), "");
        String id = nid();
        q.setAll(o("order_id", id, "list_id", s(l, "list_id"), "host_id", s(l, "host_id"), "guest_id", uid, "type", type,
                "status", "Inquiry", TAG_PAYTOKEN, "", "created", now(), "claim_status", ""));
        c("orders").add(q);
        c("chats").add(o("chat_id", id, "order_id", id, "booking_id", "", "list_id", s(l, "list_id"), "users", arr(List.of(uid, s(l, "host_id")))));
        return q;
    }

    /** Listing reservation (bookappointment with list_id, or id of an inquiry). */
    ObjectNode reserve() {
        String uid = p("user_id");
        if (user(uid) == null) return no("User not found");
        ObjectNode x;
        try {
            if (!p("id").isEmpty()) {
                x = orderFor(uid);
                if (x == null || !s(x, "guest_id").equals(uid) || !s(x, "type").equals("inquiry")) return no("Reservation not found");
                x.setAll(quote(listing(s(x, "list_id")), date(s(x, "start_date")), date(s(x, "end_date")), s(x, "booking_timing"),
                        (int) num(s(x, "guest_count")), s(x, "order_id")));
            } else {
                ObjectNode l = listing(p("list_id"));
                if (l == null || !s(l, "status").equals("completed")) return no("Listing not found");
                if (s(l, "host_id").equals(uid)) return no("You cannot book your own listing");
                x = newOrder(l, uid, "reservation");
            }
        } catch (IllegalArgumentException e) {
            return no(e.getMessage());
        }
        boolean instant = "true".equals(s(listing(s(x, "list_id")), "instant_book"));
        x.put("type", "reservation");
        x.put("status", instant ? "Accepted" : "Requested");
        x.put(TAG_PAYTOKEN, p("paytoken"));
        notify(s(x, "host_id"), instant ? "reservation" : "request", uid, s(x, "order_id"), name(user(uid)) + " booked your place",
                "list_id", s(x, "list_id"));
        return ok(instant ? "Reservation confirmed" : "Reservation requested", o("order_id", s(x, "order_id"), "status", s(x, "status")));
    }

    ObjectNode contacthost() {
        String uid = p("user_id");
        ObjectNode l = listing(p("list_id"));
        if (l == null || !s(l, "host_id").equals(p("host_id"))) return no("Listing not found");
        if (s(l, "host_id").equals(uid)) return no("You cannot contact yourself");
        if (p("message").trim().isEmpty()) return no("Type a message");
        ObjectNode x;
        try {
            x = newOrder(l, uid, "inquiry");
        } catch (IllegalArgumentException e) {
            return no(e.getMessage());
        }
        addMessage(s(x, "order_id"), uid, s(l, "host_id"), p("message"));
        return ok("Message sent to the host");
    }

    ObjectNode changereservestatus() {
        String uid = p("user_id"), st = p("status");
        ObjectNode x = orderFor(uid);
        if (x == null) return no("Reservation not found");
        boolean host = s(x, "host_id").equals(uid), paid = !s(x, TAG_PAYTOKEN).isEmpty();
        String was = s(x, "status");
        switch (st) {
            case "accept": case "decline":
                if (!host || !was.equals("Requested")) return no("This reservation can no longer be changed");
                x.put("status", st.equals("accept") ? "Accepted" : "Declined");
                break;
            case "cancel":
                if (!was.matches("Inquiry|Requested|Accepted") || date(s(x, "start_date")) <= now()) return no("This reservation can no longer be cancelled");
                x.put("status", paid && !was.equals("Inquiry") ? "Refunded" : "Cancelled");
                break;
            case "claim":
                if (!host || !was.equals("Accepted") || date(s(x, "end_date")) > now() || !s(x, "claim_status").isEmpty())
                    return no("This reservation can't be claimed");
                x.put("claim_status", "Claimed");
                x.put("status", "Claimed");
                break;
            default:
                return no("Unknown status");
        }
        notify(host ? s(x, "guest_id") : s(x, "host_id"), s(x, "status").toLowerCase(Locale.ROOT), uid, s(x, "order_id"),
                "Reservation " + s(x, "status").toLowerCase(Locale.ROOT), "list_id", s(x, "list_id"));
        return ok("Reservation " + s(x, "status").toLowerCase(Locale.ROOT));
    }

    ObjectNode tripRow(ObjectNode x) {
        ObjectNode r = orderDetails(x), l = listing(s(x, "list_id"));
        ObjectNode rv = by("list_reviews", "reservation_id", s(x, "order_id"));
        long in = date(s(x, "start_date")), out = date(s(x, "end_date")), t = now();
        boolean accepted = s(x, "status").equals("Accepted");
        put(r, "price", s(x, "stay_fee"));
        put(r, "list_image", firstPhoto(l));
        put(r, "check_in", in);
        put(r, "check_out", out);
        put(r, "checked_in", String.valueOf(accepted && t >= in));
        put(r, "checked_out", String.valueOf(accepted && t >= out));
        put(r, "address", address(l));
        put(r, "instant_book", s(l, "instant_book"));
        put(r, "enable_claim", String.valueOf(accepted && t >= out && s(x, "claim_status").isEmpty()));
        put(r, "already_claimed", String.valueOf(!s(x, "claim_status").isEmpty()));
        put(r, "claimed_by", s(x, "claim_status").isEmpty() ? "" : s(x, "host_id"));
        put(r, "claim_message_id", "");
        put(r, "receiver_status", "");
        put(r, "involve_admin", "false");
        put(r, "booked_time", s(x, "booking_timing"));
        put(r, "night_availabletime", s(l, "night_availabletime"));
        put(r, "review", s(rv, "review"));
        put(r, "rating", s(rv, "rating"));
        put(r, "review_status", String.valueOf(accepted && t >= in));
        put(r, "ordered_date", s(x, "created"));
        put(r, "transaction_id", s(x, TAG_PAYTOKEN));
        put(r, "currency_code", s(cur(l), "currency_code"));
        put(r, "no_of_nights", s(x, "total_days"));
        put(r, "no_of_guests", s(x, "guest_count"));
        return r;
    }

    List<ObjectNode> tripRows(String who, String uid, java.util.function.Predicate<ObjectNode> test) {
        List<ObjectNode> rows = new ArrayList<>();
        List<ObjectNode> xs = all("orders", x -> s(x, who).equals(uid) && s(x, "type").equals("reservation") && test.test(x));
        xs.sort(Comparator.comparingLong((ObjectNode x) -> date(s(x, "start_date"))).reversed());
        for (ObjectNode x : xs) rows.add(tripRow(x));
        return rows;
    }

    ObjectNode trips(String who) {
        List<ObjectNode> rows = tripRows(who, p("user_id"), x -> true);
        return ok(rows.isEmpty() ? "No trips yet" : "Trips", page(rows));
    }

    /** Option 0 lists the done transactions, 1 those to come, 2 the rest. */
    static boolean inTab(String option, boolean done, boolean future) {
        return option.equals("0") ? done : option.equals("1") ? future : !done && !future;
    }

    ObjectNode transactionhistory() {
        String opt = p("option");
        long t = now();
        List<ObjectNode> rows = tripRows("host_id", p("user_id"), x -> {
            String st = s(x, "status");
            return inTab(opt, st.matches("Accepted|Claimed") && date(s(x, "end_date")) <= t, st.matches("Accepted|Requested") && date(s(x, "end_date")) > t);
        });
        // A doctor's paid bookings, split the same way by the appointment's start.
        for (ObjectNode b : all("bookings", b -> s(b, "doctor_id").equals(p("user_id")) && !s(b, TAG_PAYTOKEN).isEmpty())) {
            long at = startOf(b);
            if (inTab(opt, s(b, "status").equals("accepted") && at <= t, s(b, "status").matches("accepted|pending") && at > t))
                rows.add(o("order_id", s(b, "booking_id"), "ordered_date", s(b, "created"), "transaction_id", s(b, TAG_PAYTOKEN),
                        "currency", s(b, "currency"), "grand_total", s(b, "grand_total"), "check_in", at,
                        "guest_name", name(user(s(b, "user_id"))), "status", s(b, "status")));
        }
        rows.sort(Comparator.comparingLong((ObjectNode r) -> (long) num(s(r, "check_in"))).reversed());
        return ok(rows.isEmpty() ? "No transactions" : "Transactions", page(rows));
    }

    // ---------------------------------------------------------------- listing reviews & host dashboard

    List<ObjectNode> reviewRows(List<ObjectNode> rv, boolean withList) {
        List<ObjectNode> a = new ArrayList<>();
        for (ObjectNode r : rv) {
            ObjectNode w = user(s(r, "user_id"));
            ObjectNode row = o("reviewer_name", name(w), "reviewer_id", s(r, "user_id"), "reviewer_image", face(w),
                    "user_review", s(r, "review"), "review_date", s(r, "date"), "review_rating", s(r, "rating"));
            if (withList) {
                row.put("list_id", s(r, "list_id"));
                row.put("list_name", s(listing(s(r, "list_id")), "list_name"));
            }
            a.add(row);
        }
        return a;
    }

    ObjectNode reviewSummary(List<ObjectNode> rv, boolean withList) {
        double sum = 0;
        for (ObjectNode r : rv) sum += num(s(r, "rating"));
        return o("average_rating", rv.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / rv.size()), "total_review", rv.size(),
                "review", page(reviewRows(rv, withList)));
    }

    ObjectNode readreview() {
        ObjectNode r = ok("Reviews");
        r.setAll(reviewSummary(listReviews(p("list_id")), false));
        return r;
    }

    ObjectNode readhostreview() {
        List<ObjectNode> rv = all("list_reviews", r -> s(listing(s(r, "list_id")), "host_id").equals(p("user_id")));
        return ok("Reviews", reviewSummary(rv, true));
    }

    ObjectNode writereview() {
        String uid = p("user_id");
        ObjectNode x = by("orders", "order_id", p("reservation_id"));
        if (x == null || !s(x, "guest_id").equals(uid) || !s(x, "list_id").equals(p("list_id"))) return no("Reservation not found");
        if (!s(x, "status").equals("Accepted") || date(s(x, "start_date")) > now()) return no("You can review after your stay starts");
        double rating = num(p("rating"));
        if (rating < 1 || rating > 5) return no("Choose a rating");
        ObjectNode r = by("list_reviews", "reservation_id", s(x, "order_id"));
        if (r == null) {
            r = o("review_id", nid(), "list_id", s(x, "list_id"), "user_id", uid, "reservation_id", s(x, "order_id"));
            c("list_reviews").add(r);
            notify(s(x, "host_id"), "review", uid, s(x, "order_id"), name(user(uid)) + " reviewed your place", "list_id", s(x, "list_id"));
        }
        r.put("review", p("review"));
        r.put("rating", p("rating"));
        r.put("date", now());
        return ok("Review saved");
    }

    ObjectNode dashboard() {
        String uid = p("user_id");
        ObjectNode u = user(uid);
        if (u == null) return no("User not found");
        double earned = 0;
        List<ObjectNode> xs = all("orders", x -> s(x, "host_id").equals(uid) && s(x, "status").matches("Accepted|Claimed"));
        for (ObjectNode x : xs) if (!s(x, TAG_PAYTOKEN).isEmpty()) earned += num(s(x, "stay_fee"));
        List<ObjectNode> bs = all("bookings", b -> s(b, "doctor_id").equals(uid) && s(b, "status").equals("accepted"));
        for (ObjectNode b : bs) if (!s(b, TAG_PAYTOKEN).isEmpty()) earned += num(s(b, "doctor_fees"));
        List<ObjectNode> rv = all("list_reviews", r -> s(listing(s(r, "list_id")), "host_id").equals(uid));
        rv.addAll(all("doctor_reviews", r -> s(r, "doctor_id").equals(uid)));
        return ok("Dashboard", o("total_earning", money(earned), "total_booking", xs.size() + bs.size(), "average_rating", average(rv),
                "email_verified", String.valueOf(!s(u, "email").isEmpty()), "phone_verified", String.valueOf(!s(u, "phone").isEmpty()),
                "paypalid", s(u.get("payout"), TAG_EMAIL).isEmpty() ? s(u, "email") : s(u.get("payout"), TAG_EMAIL)));
    }

    String average(List<ObjectNode> reviews) {
        double sum = 0;
        for (ObjectNode r : reviews) sum += num(s(r, "rating"));
        return reviews.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / reviews.size());
    }

    abstract long startOf(JsonNode booking);

    abstract ObjectNode addMessage(String chatId, String from, String to, String text);
}
