package com.sec.android.clipboardprotection;

import android.util.Log;

/**
 * The log of the clipboard protection for DSMS (the device security monitoring).
 */
public class Clplog {
    /**
     * Record a DSMS event.
     *
     * @param feature The feature code of the event, for example "CLP1".
     * @param detail The detail of the event.
     */
    public static void logDSMS(String feature, String detail) {
        Log.w(Clipboardprotection.CLP_LOG_TAG, "DSMS " + feature + " : " + detail);
    }
}
