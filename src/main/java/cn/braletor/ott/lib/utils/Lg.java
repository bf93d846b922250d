/*
 * Writes error lines to Android's log under the given tag.
 */
package cn.braletor.ott.lib.utils;

import android.util.Log;

public class Lg {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
