/*
 * Stand-in, for running under Robolectric, for the native runtime of Clipboardprotection (its
 * jniCLP* methods): the stored process info (pid to package and uid) and the FIVE integrity
 * state, normal for every pid that was not marked abnormal.
 */
package com.sec.android.clipboardprotection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Clipboardprotection.class)
public class ShadowClipboardprotection {
    private static final Map<Long, String> sPkgs = new HashMap<>();
    private static final Map<Long, Long> sUids = new HashMap<>();
    private static final Set<Long> sAbnormal = new HashSet<>();

    @Implementation
    protected static synchronized void jniCLPstorePinfo(long pid, String pkg, long uid) {
        sPkgs.put(pid, pkg);
        sUids.put(pid, uid);
    }

    @Implementation
    protected static synchronized int jniCLPcheckPinfo(long pid, String pkg, long uid) {
        if (!sPkgs.containsKey(pid)) {
            return Clipboardprotection.PINFO_CHECK_NO_INFO;
        }
        return Objects.equals(sPkgs.get(pid), pkg) && sUids.get(pid) == uid
                ? Clipboardprotection.PINFO_CHECK_SUCCESS : 0;
    }

    @Implementation
    protected static synchronized boolean jniCLPfivecheck(long pid) {
        return !sAbnormal.contains(pid);
    }

    /** Marks the integrity value of a process as not normal, so that its FIVE check fails. */
    public static synchronized void markAbnormal(long pid) {
        sAbnormal.add(pid);
    }
}
