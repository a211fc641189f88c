// Stand-in for the Umeng library's log helper (com.umeng.common.Log), which no registry serves.
package com.umeng.common;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
