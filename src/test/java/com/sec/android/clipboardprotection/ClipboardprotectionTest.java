/*
 * Robolectric tests for Clipboardprotection's decision on whether a package may act, and for its
 * encrypted map storage. A shadow makes uid-to-uid signature checks compare the uids' packages.
 * The helpers install packages, add running processes and build signature digests, and logged
 * searches the "CLP" log for "DSMS" lines. setUp installs "android" under the system uid with
 * SYSTEM, and checkSignature's system case compares against that signature. The tests also fill
 * Clipboardprotection's static maps and sets directly.
 */
package com.sec.android.clipboardprotection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.sec.android.securestorage.SecureStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClipboardprotectionTest.ShadowUidSignatures.class)
public class ClipboardprotectionTest {
    /** Robolectric's checkSignatures(uid, uid) always matches; this one compares the uids' packages. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowUidSignatures extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkSignatures(int uid1, int uid2) {
            // Compares the first package mapped to each uid by their package signatures, so two
            // uids match only when those packages were installed with the same Signature.
            return checkSignatures(getPackagesForUid(uid1)[0], getPackagesForUid(uid2)[0]);
        }
    }

    /**
     * SYSTEM is the signature given to the system uid in setUp, and OTHER is any signature that
     * differs from it.
     */
    private static final Signature SYSTEM = new Signature(new byte[] {1, 2, 3});
    private static final Signature OTHER = new Signature(new byte[] {4, 5, 6});

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Entries build up across run calls within a test, because setProcesses replaces the shadow's
     * whole list each time.
     */
    private final List<RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() {
        // Read once, when Clipboardprotection initialises.
        shadowOf(ctx.getPackageManager()).setSystemFeature("com.samsung.feature.samsung_experience_mobile_lite", true);
        install("android", Process.SYSTEM_UID, SYSTEM);
    }

    /**
     * Both steps are needed. installPackage supplies the signatures, and setPackagesForUid lets
     * getPackagesForUid, and so the shadow above, resolve the uid.
     */
    private void install(String pkg, int uid, Signature sig) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {sig};
        shadowOf(ctx.getPackageManager()).installPackage(info);
        shadowOf(ctx.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    private void run(String pkg, int pid, int uid) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        info.uid = uid;
        processes.add(info);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * Base64 of the SHA-256 over the signature bytes; signaturesBySystemOrByList asserts that
     * getSignature returns this same form.
     */
    private static String digest(Signature sig) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(sig.toByteArray()));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("CLP").stream().anyMatch(l -> l.msg.contains("DSMS") && l.msg.contains(text));
    }

    @Test
    public void isPackageAllowedOverItsBranches() throws Exception {
        // True because setUp set the feature before the class first read it.
        assertTrue(Clipboardprotection.getsepliteboolean());
        // The package has no running process and no list entry, so it is refused.
        assertFalse(Clipboardprotection.isPackageAllowed(false, false, false, "p.none", ctx));

        run("p.five", 101, 10101);
        // With pid 101 marked abnormal and the second flag set, the check fails and logs a
        // "fivefail" line for the package.
        ShadowClipboardprotection.markAbnormal(101);
        assertFalse(Clipboardprotection.isPackageAllowed(false, true, false, "p.five", ctx));
        assertTrue(logged("fivefail/p.five"));

        run("p.observer", 102, 10102);
        Clipboardprotection.storePinfo(102, 10102, "p.observer");
        // The stored pid/uid/package lets the call through only with the first flag set; with all
        // flags false the same package is refused.
        assertTrue(Clipboardprotection.isPackageAllowed(true, true, false, "p.observer", ctx));
        assertFalse(Clipboardprotection.isPackageAllowed(false, false, false, "p.observer", ctx));

        install("p.wrongsig", 10103, OTHER);
        run("p.wrongsig", 103, 10103);
        Clipboardprotection.whitelistedPkg.put("p.wrongsig", digest(SYSTEM));
        // A whitelist digest that differs from the installed signature's digest refuses the
        // package.
        assertFalse(Clipboardprotection.isPackageAllowed(false, false, false, "p.wrongsig", ctx));

        install("p.client", 10104, OTHER);
        run("p.client", 104, 10104);
        Clipboardprotection.whitelistedPkg.put("p.client", digest(OTHER));
        Clipboardprotection.bixbyclientpkg.add("p.client");
        // With a matching digest, a client listed in bixbyclientpkg is still refused until a
        // process of PKG_BIXBY is running.
        assertFalse(Clipboardprotection.isPackageAllowed(false, false, false, "p.client", ctx));
        run(Clipboardprotection.PKG_BIXBY, 105, 10105);
        assertTrue(Clipboardprotection.isPackageAllowed(false, false, false, "p.client", ctx));
    }

    @Test
    public void checkProcessInfoLogsExceptForBinder() {
        // Records pid 201 and uid 10201 for p.stored, which the three checks below are measured
        // against.
        Clipboardprotection.storePinfo(201, 10201, "p.stored");
        // Pid 202 has no stored record, so the check fails and logs "attacknoinfo" with the
        // package and the caller name.
        assertFalse(Clipboardprotection.checkProcessInfo(202, 10201, "p.stored", "policyobserver"));
        assertTrue(logged("attacknoinfo/p.stored/policyobserver"));
        // Pid 201 is known but is asked about with another package, so the check fails and logs
        // "attacktimeout".
        assertFalse(Clipboardprotection.checkProcessInfo(201, 10201, "p.other", "policyobserver"));
        assertTrue(logged("attacktimeout/p.other/policyobserver"));
        // With the caller "binder" the check still fails, but nothing is logged.
        assertFalse(Clipboardprotection.checkProcessInfo(202, 10201, "p.binder", "binder"));
        assertFalse(logged("p.binder"));
    }

    @Test
    public void signaturesBySystemOrByList() throws Exception {
        install("p.system", 10301, SYSTEM);
        install("p.listed", 10302, OTHER);
        assertEquals(digest(OTHER), Clipboardprotection.getSignature(ctx, "p.listed"));
        assertTrue(Clipboardprotection.checkSignature(ctx, 10301, "p.system"));
        // OTHER differs from the system signature, so the package passes only once signaturelist
        // holds its digest.
        assertFalse(Clipboardprotection.checkSignature(ctx, 10302, "p.listed"));
        Clipboardprotection.signaturelist.put("p.listed", digest(OTHER));
        assertTrue(Clipboardprotection.checkSignature(ctx, 10302, "p.listed"));
        Clipboardprotection.signaturelist.put("p.missing", digest(OTHER));
        // A list entry for a package that is not installed does not pass.
        assertFalse(Clipboardprotection.checkSignature(ctx, 10302, "p.missing"));
    }

    @Test
    public void getPUidListsTheRunningProcesses() {
        assertNull(Clipboardprotection.getPUid("p.idle", ctx));
        run("p.busy", 401, 10401);
        run("p.busy", 402, 10401);
        // One [pid, uid] pair per running process of the package, in the order the processes were
        // added.
        assertEquals(Arrays.asList(Arrays.asList(401, 10401), Arrays.asList(402, 10401)),
                Clipboardprotection.getPUid("p.busy", ctx));
    }

    @Test
    public void encryptedMapRoundTrip() throws Exception {
        SecureStorage ss = new SecureStorage();
        // No key under the name "clpkey77" exists until the first save for uid 77 creates it.
        assertThrows(SecureStorage.SecureStorageException.class, () -> ss.getByteArray("clpkey77"));
        String path = tmp.getRoot() + "/map";
        HashMap<String, String> map = new HashMap<>();
        map.put("clip", "secret");
        Clipboardprotection.ssSave_impl(path, map, 77);
        byte[] key = ss.getByteArray("clpkey77");
        assertEquals(map, Clipboardprotection.ssLoad(new File(path), 77));

        map.put("clip2", "other");
        Clipboardprotection.ssSave_impl(path, map, 77);
        // A second save for the same uid reuses the stored key rather than making a new one.
        assertArrayEquals(key, ss.getByteArray("clpkey77"));
        assertEquals(map, Clipboardprotection.ssLoad(new File(path), 77));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        new ObjectOutputStream(plain).writeObject(map);
        File clp = new File(path + "clp");
        // The ciphertext, at the path with "clp" appended, is 16 bytes longer than the serialized
        // map.
        assertEquals(plain.size() + 16, clp.length());

        Clipboardprotection.ssSave_impl(tmp.getRoot() + "/clips", map, 77);
        // Under a path ending in "/clips" the save writes no "clipsclp" file, and loading that
        // path gives null.
        assertFalse(new File(tmp.getRoot() + "/clipsclp").exists());
        assertNull(Clipboardprotection.ssLoad(new File(tmp.getRoot() + "/clips"), 77));

        try (RandomAccessFile f = new RandomAccessFile(clp, "rw")) {
            int b = f.read();
            f.seek(0);
            // Flipping the lowest bit of the first byte makes ssLoad return null rather than a
            // wrong map.
            f.write(b ^ 1);
        }
        assertNull(Clipboardprotection.ssLoad(new File(path), 77));
    }

    @Test
    public void concurrentSavesKeepKeyAndIvWithTheirMap() throws Exception {
        String path = tmp.getRoot() + "/map";
        for (int round = 0; round < 10; round++) {
            // A new uid each round makes a new key, so each round races to create the key while
            // saving four different maps to one path. The load must then succeed, which needs the
            // stored key and the file to come from matching saves.
            int uid = 78 + round;
            List<Thread> savers = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("clip", "v" + i);
                savers.add(new Thread(() -> Clipboardprotection.ssSave_impl(path, map, uid)));
            }
            savers.forEach(Thread::start);
            for (Thread saver : savers) {
                saver.join();
            }
            assertNotNull(Clipboardprotection.ssLoad(new File(path), uid));
        }
    }
}
