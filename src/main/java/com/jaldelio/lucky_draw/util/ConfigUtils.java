/*
 * Stores the login state and user settings as key/value pairs in one private SharedPreferences
 * file, with each getter/setter pair sharing a fixed key. Missing strings read as empty, the
 * telecom flag as false and the user id as 0. It also reads the subscriber and device ids from
 * TelephonyManager, tests a URL for a login redirect and sets up WebViews.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The login state and the user's settings, kept in the app's preferences.
 */
public class ConfigUtils {
    private static final String PREFS = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // Absent keys give the empty string rather than null, so callers test for emptiness, as
        // StorageUtils.getUserAppDir does.
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // commit writes synchronously, so a value set here is saved before the call returns, and
        // the calling thread blocks meanwhile.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getSessionId(Context context) {
        return getString(context, "sessionId");
    }

    public static void setSessionId(Context context, String sessionId) {
        putString(context, "sessionId", sessionId);
    }

    /** The phone number of a phone login, or the e-mail address of an e-mail login. */
    public static String getPhoneNumber(Context context) {
        return getString(context, "phone");
    }

    public static void setPhoneNumber(Context context, String phone) {
        putString(context, "phone", phone);
    }

    public static String getLoginToken(Context context) {
        return getString(context, "token");
    }

    public static void setLoginToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static boolean getIstelecom(Context context) {
        return prefs(context).getBoolean("isTelecom", false);
    }

    public static void setIstelecom(Context context, boolean isTelecom) {
        prefs(context).edit().putBoolean("isTelecom", isTelecom).commit();
    }

    public static int getUserId(Context context) {
        return prefs(context).getInt("userId", 0);
    }

    public static void setUserId(Context context, int userId) {
        prefs(context).edit().putInt("userId", userId).commit();
    }

    public static String getStorageDir(Context context) {
        return getString(context, "storageDir");
    }

    public static void setStorageDir(Context context, String dir) {
        putString(context, "storageDir", dir);
    }

    /** The day on which the notice with this id was last dismissed for the day. */
    public static String getLoginNoticeDay(Context context, String noticeId) {
        // Each notice id gets its own key, e.g. id 7 is stored under noticeDay_7, so dismissing
        // one notice never overwrites the day of another.
        return getString(context, "noticeDay_" + noticeId);
    }

    public static void setLoginNoticeDay(Context context, String noticeId, String day) {
        putString(context, "noticeDay_" + noticeId, day);
    }

    /** The version of the prize list the wheel last stored. */
    public static String getLotteryVersion(Context context) {
        return getString(context, "lotteryVersion");
    }

    public static String getIMSI(Context context) {
        try {
            // Without the phone permission the lookup throws SecurityException. Both that and a
            // null id become an empty string.
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            // Same fallback as getIMSI: a missing permission or a null device id answers the empty
            // string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** A web page whose session is gone lands on the site's login page. */
    public static boolean needLoginAgain(String url) {
        // Any URL containing /login anywhere counts, e.g. a path ending in /login?next=x returns
        // true. Null returns false.
        return url != null && url.contains("/login");
    }

    /** Prepares a WebView for the app's pages, which run JavaScript and keep local storage. */
    public static WebView setWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache. The same
        // WebView is returned so the call can be chained.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        return webView;
    }
}
