/*
 * Keeps the signed-in user's profile, flags and badge counters in static fields, so every screen
 * reads the same values without passing them around. Login code fills them through the setters and
 * logout calls reset. logged and userId are separate fields, so callers must set both to get a
 * consistent session. The values last only as long as the process.
 */
package com.pritario.app.Utils;

/**
 * Static holder of the signed-in user's state. A guest has no user id (null).
 */
public class GetSet {

    /**
     * Changed only by setLogged and by reset, which is the only place that clears it together with
     * the profile fields.
     */
    private static boolean logged = false;
    private static String userId = null;
    private static String userType = null;
    private static String firstName = null;
    private static String lastName = null;
    private static String email = null;
    private static String password = null;
    private static String userImage = null;
    private static String referUrl = null;
    private static String dob = null;
    private static String token = null;
    private static String socialLogin = null;
    /**
     * Unlike the other fields these start as empty strings, so calling equals on them before any
     * setter runs does not throw.
     */
    private static String isCalendar = "";
    private static String ispayout = "";
    private static String hospital_status = null;
    /**
     * The badge counters are kept as text exactly as given to the setters; nothing here parses or
     * increments them.
     */
    private static String msgCount = null;
    private static String reviewCount = null;
    private static String bookingCount = null;
    private static String notifyCount = null;

    /**
     * Back to the state of a fresh start: logged out, every value null but the calendar and payout
     * flags, which callers compare before the server has answered and so start empty.
     */
    public static void reset() {
        // Every field is listed again here, so a new field must be added both to its declaration
        // and to this reset, or its value will survive logout.
        logged = false;
        userId = null;
        userType = null;
        firstName = null;
        lastName = null;
        email = null;
        password = null;
        userImage = null;
        referUrl = null;
        dob = null;
        token = null;
        socialLogin = null;
        // Restored to the same empty strings as their initializers, which keeps a reset identical
        // to a fresh start.
        isCalendar = "";
        ispayout = "";
        hospital_status = null;
        msgCount = null;
        reviewCount = null;
        bookingCount = null;
        notifyCount = null;
    }

    public static boolean isLogged() {
        return logged;
    }

    /**
     * Only flips the flag; the profile fields keep whatever they already held.
     */
    public static void setLogged(boolean logged) {
        GetSet.logged = logged;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Stores the value as given, including null, and does not touch logged.
     */
    public static void setUserId(String userId) {
        GetSet.userId = userId;
    }

    public static String getUserType() {
        return userType;
    }

    public static void setUserType(String userType) {
        GetSet.userType = userType;
    }

    public static String getFirstName() {
        return firstName;
    }

    public static void setFirstName(String firstName) {
        GetSet.firstName = firstName;
    }

    public static String getLastName() {
        return lastName;
    }

    public static void setLastName(String lastName) {
        GetSet.lastName = lastName;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        GetSet.email = email;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        GetSet.password = password;
    }

    public static String getUserImage() {
        return userImage;
    }

    public static void setUserImage(String userImage) {
        GetSet.userImage = userImage;
    }

    public static String getReferUrl() {
        return referUrl;
    }

    public static void setReferUrl(String referUrl) {
        GetSet.referUrl = referUrl;
    }

    public static void setDob(String dob) {
        GetSet.dob = dob;
    }

    public static void setToken(String token) {
        GetSet.token = token;
    }

    public static void setSocialLogin(String socialLogin) {
        GetSet.socialLogin = socialLogin;
    }

    public static String getIsCalendar() {
        return isCalendar;
    }

    public static void setIsCalendar(String isCalendar) {
        GetSet.isCalendar = isCalendar;
    }

    public static String getIspayout() {
        return ispayout;
    }

    public static void setIspayout(String ispayout) {
        GetSet.ispayout = ispayout;
    }

    public static String getHospital_status() {
        return hospital_status;
    }

    public static void setHospital_status(String hospital_status) {
        GetSet.hospital_status = hospital_status;
    }

    public static String getMsgCount() {
        return msgCount;
    }

    public static void setMsgCount(String msgCount) {
        GetSet.msgCount = msgCount;
    }

    public static String getReviewCount() {
        return reviewCount;
    }

    public static void setReviewCount(String reviewCount) {
        GetSet.reviewCount = reviewCount;
    }

    public static String getBookingCount() {
        return bookingCount;
    }

    public static void setBookingCount(String bookingCount) {
        GetSet.bookingCount = bookingCount;
    }

    public static String getNotifyCount() {
        return notifyCount;
    }

    public static void setNotifyCount(String notifyCount) {
        GetSet.notifyCount = notifyCount;
    }
}
