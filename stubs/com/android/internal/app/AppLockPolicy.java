/*
 * Stand-in, for running on a host, for the framework's app-lock policy: whether app lock is
 * supported comes from the system property "applock.supported".
 */
package com.android.internal.app;

public class AppLockPolicy {
    public static boolean isSupportAppLock() {
        return Boolean.getBoolean("applock.supported");
    }
}
