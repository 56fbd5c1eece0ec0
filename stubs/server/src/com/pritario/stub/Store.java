// Part of the backend stand-in (the app's real backend isn't available): its own small program, not app code.
package com.pritario.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * The in-memory store of the backend stand-in (seeded from seed.json) and the small JSON helpers
 * the endpoints share.
 */
class Store {
    static final ObjectMapper M = new ObjectMapper();

    /** Wire names of the app's Constants.TAG_* keys (copied from com.pritario.app.JsonParsing.Constants). */
    static final String TAG_USERID = "user_id", TAG_EMAIL = "email", TAG_PASSWORD = "password",
            TAG_FIRSTNAME = "first_name", TAG_LASTNAME = "last_name", TAG_REFERAL_URL = "referal_url",
            TAG_DEVICE_ID = "device_id", TAG_DEVICE_TOKEN = "device_token", TAG_DEVICE_TYPE = "device_type",
            TAG_DEVICE_MODE = "device_mode", TAG_SENDER_ID = "sender_id", TAG_RECEIVER_ID = "receiver_id",
            TAG_BOOKING_TYPE = "booking_type", TAG_SLOTBOOKING_TYPE = "slotbooking_type", TAG_PAYTOKEN = "paytoken",
            TAG_STRIPE_PUBLISHKEY = "stripe_publishkey", TAG_DAYOFF = "dayoff", TAG_SLOTS = "slots",
            TAG_CONSULT_TIME = "consult_time", TAG_CONSULT_FEES = "consult_fees", TAG_HOLIDAY = "holiday",
            TAG_CALENDER = "calender", TAG_DATE_STATUS = "date_status", TAG_LIST_STATUS = "list_status",
            TAG_NOTES = "notes", TAG_WEEKEND_FEE = "weekend_fee", TAG_ACCOUNT_STATUS = "account_status",
            TAG_ACCOUNT_NO = "account_no", TAG_ROUTING_NO = "routing_no", TAG_PERSONALID_NO = "personalid_no",
            TAG_SSN_NO = "ssn_no", TAG_ADDRESS_LINE_ONE = "address_line_one", TAG_ADDRESS_LINE_TWO = "address_line_two",
            TAG_DATEOFBIRTH = "date_of_birth", TAG_PAYOUT_STATUS = "payout_status", TAG_PAYOUT_SCHEDULE = "payout_schedule";

    final ObjectNode db;
    Map<String, String> p;
    String host;

    Store(ObjectNode seed) {
        db = seed;
        if (!db.has("next")) db.put("next", 1000);
    }

    // ---- replies
    static ObjectNode reply(String status, String message) {
        return o("status", status, "message", message);
    }

    static ObjectNode ok(String message) {
        return reply("true", message);
    }

    static ObjectNode ok(String message, JsonNode result) {
        ObjectNode r = ok(message);
        r.set("result", result);
        return r;
    }

    static ObjectNode no(String message) {
        return reply("false", message);
    }

    // ---- JSON building and reading
    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) put(n, (String) kv[i], kv[i + 1]);
        return n;
    }

    static void put(ObjectNode n, String k, Object v) {
        if (v instanceof JsonNode) n.set(k, (JsonNode) v);
        else n.put(k, v == null ? "" : String.valueOf(v));
    }

    static ArrayNode arr() {
        return M.createArrayNode();
    }

    static ArrayNode arr(Iterable<String> values) {
        ArrayNode a = arr();
        for (String v : values) a.add(v);
        return a;
    }

    static String s(JsonNode n, String k) {
        JsonNode v = n == null ? null : n.get(k);
        if (v == null || v.isNull()) return "";
        return v.isValueNode() ? v.asText() : v.toString();
    }

    static List<String> strs(JsonNode a) {
        List<String> l = new ArrayList<>();
        if (a != null) a.forEach(v -> l.add(v.isValueNode() ? v.asText() : s(v, "id")));
        return l;
    }

    /** Ids sent as a JSON array, a Java list text or a comma list: ["3","7"], [3, 7], 3,7. */
    static Set<String> ids(String text) {
        Set<String> set = new LinkedHashSet<>();
        for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) if (!part.trim().isEmpty()) set.add(part.trim());
        return set;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Unix seconds from seconds, milliseconds, MM/dd/yyyy, dd-MM-yyyy or yyyy-MM-dd (UTC); -1 if none. */
    static long date(String v) {
        v = v.trim();
        if (v.matches("\\d{1,13}")) {
            long n = Long.parseLong(v);
            return n > 100000000000L ? n / 1000 : n;
        }
        for (String f : new String[]{"MM/dd/yyyy", "dd-MM-yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                return df.parse(v).getTime() / 1000;
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    static String fmt(long secs, String pattern, TimeZone tz) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(tz);
        return df.format(new java.util.Date(secs * 1000));
    }

    // ---- store access
    String p(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    ArrayNode c(String name) {
        return db.withArray(name);
    }

    List<ObjectNode> all(String coll, Predicate<ObjectNode> test) {
        List<ObjectNode> l = new ArrayList<>();
        for (JsonNode n : c(coll)) if (test.test((ObjectNode) n)) l.add((ObjectNode) n);
        return l;
    }

    ObjectNode by(String coll, String key, String value) {
        for (JsonNode n : c(coll)) if (!value.isEmpty() && value.equals(s(n, key))) return (ObjectNode) n;
        return null;
    }

    boolean remove(String coll, JsonNode item) {
        ArrayNode a = c(coll);
        for (int i = 0; i < a.size(); i++)
            if (a.get(i) == item) {
                a.remove(i);
                return true;
            }
        return false;
    }

    String nid() {
        int n = db.path("next").asInt() + 1;
        db.put("next", n);
        return String.valueOf(n);
    }

    JsonNode setting(String k) {
        return db.path("settings").path(k);
    }

    /** Rows offset..offset+limit of a list, as the paged screens ask. */
    ArrayNode page(List<? extends JsonNode> rows) {
        int off = (int) num(p("offset")), lim = p("limit").isEmpty() ? rows.size() : (int) num(p("limit"));
        ArrayNode a = arr();
        for (int i = Math.max(off, 0); i < rows.size() && a.size() < lim; i++) a.add(rows.get(i));
        return a;
    }

    String img(String name) {
        if (name.isEmpty() || name.startsWith("http")) return name;
        return "https://" + (host == null ? "api.example" : host) + "/uploads/" + name;
    }

    ObjectNode user(String id) {
        return by("users", "user_id", id);
    }

    static String name(JsonNode u) {
        return (s(u, "first_name") + " " + s(u, "last_name")).trim();
    }

    ObjectNode currency(String id) {
        ObjectNode cur = by("currencies", "currency_id", id);
        return cur != null ? cur : (ObjectNode) c("currencies").get(0);
    }

    ObjectNode userCurrency(JsonNode u) {
        return currency(s(u, "currency_id"));
    }

    void notify(String to, String type, String from, String bookingId, String text, Object... extra) {
        ObjectNode n = o("notification_id", nid(), "to", to, "type", type, "from", from, "booking_id", bookingId,
                "notifymessage", text, "time", now(), "read", "0");
        for (int i = 0; i < extra.length; i += 2) put(n, (String) extra[i], extra[i + 1]);
        c("notifications").add(n);
    }
}
