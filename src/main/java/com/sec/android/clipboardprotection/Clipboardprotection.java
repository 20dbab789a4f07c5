package com.sec.android.clipboardprotection;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import com.sec.android.securestorage.SecureStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The clipboard protection library for a sensitive data.
 */
public class Clipboardprotection {
    protected static final String CLP_LOG_TAG = "CLP";

    /**
     * Whether the read protection of CLP (Clipboard Protection) is enabled.
     */
    public static final boolean CLP_USE_READ_PROTECTION = false;

    /**
     * Whether the write protection of CLP (Clipboard Protection) is enabled.
     */
    public static final boolean CLP_USE_WRITE_PROTECTION = false;

    /**
     * The possible result value of 'checkProcessInfo', it is assigned if this is a real process - pid, uid and package name.
     */
    public static final int PINFO_CHECK_SUCCESS = 1;

    /**
     * The possible result value of 'checkProcessInfo', it is assigned if the system app could not get the process info.
     */
    public static final int PINFO_CHECK_NO_INFO = 2;

    /**
     * Bixby's process package name.
     */
    public static final String PKG_BIXBY = "com.samsung.android.bixby.agent";

    public static boolean SEP_LITE = false;

    /**
     * The map of white listed packages (key) and signature information (value).
     */
    static HashMap<String, String> whitelistedPkg = new HashMap<String, String>();

    /**
     * The package list of bixby client.
     */
    static List<String> bixbyclientpkg = new ArrayList<String>();

    /**
     * The map of packages (key) and signature information (value) for the signature check.
     */
    static HashMap<String, String> signaturelist = new HashMap<String, String>();
    static boolean sssupported = false;

    static {
        //whitelist
        whitelistedPkg.put("com.samsung.android.messaging", "KLv+SnuX50aB3FXC+7bMuNbHSWNzP2r2rnTYw6boef0=");

        // The same package is also whitelisted, so its whitelist check also requires a PKG_BIXBY
        // process to pass FIVE.
        bixbyclientpkg.add("com.samsung.android.messaging");

        //whitelist related(signature library)
        signaturelist.put("com.samsung.android.contacts", "KLv+SnuX50aB3FXC+7bMuNbHSWNzP2r2rnTYw6boef0=");

        // Read once when the class loads; ssSave_impl and ssLoad do nothing when it is false.
        sssupported = SecureStorage.isSupported();
        PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
        // SEP_LITE is set only here, and only from false to true.
        if (pm.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
            SEP_LITE = true;
        }
    }

    /**
     * Check process info.
     *
     * @param pid The process ID to be verified.
     * @param uid The user ID to be verified.
     * @param pkg The package name to be verified.
     * @param type The type of call to verify the process info, allowed values are ("policyobserver", "binder").
     * @return The result of process info validation.
     */
    public static boolean checkProcessInfo(int pid, int uid, String pkg, String type) {
        Log.i(CLP_LOG_TAG, "Check process info start.");

        //process id check
        int pinCheckresult = jniCLPcheckPinfo(pid, pkg, uid);

        // Only PINFO_CHECK_SUCCESS passes. Any other result is logged as a timeout unless it is
        // PINFO_CHECK_NO_INFO.
        if (pinCheckresult == PINFO_CHECK_SUCCESS) {
            return true;
        } else {
            // Binder calls fail quietly; only other call types write a DSMS log. type is read only
            // on failure.
            if (!type.equals("binder")) {
                //dsms protection log
                if (pinCheckresult == PINFO_CHECK_NO_INFO) {
                    Clplog.logDSMS("CLP1", "attacknoinfo/" + pkg + "/" + type);
                } else {
                    Clplog.logDSMS("CLP1", "attacktimeout/" + pkg + "/" + type);
                }
            }

            return false;
        }
    }

    /**
     * Compare the signing value of target process with the system and the signature list.
     *
     * @param ctx The context of the application.
     * @param targetPUid The user ID of application to check whether it matches the system signing value.
     * @param pkg The package name of target process to be checked for the signature list.
     */
    public static boolean checkSignature(Context ctx, int targetPUid, String pkg) {
        if (ctx == null) {
            Log.e(CLP_LOG_TAG, "Signature check context null.");
            return false;
        }

        //1.check signing value for b/w system processes.
        int systemsigncherk = ctx.getPackageManager().checkSignatures(Process.SYSTEM_UID, targetPUid);
        // A package signed like the system uid passes without needing a signaturelist entry.
        if (systemsigncherk == PackageManager.SIGNATURE_MATCH) {
            return true;
        }

        //2.check signing value for a listed process.(for 3rd party)
        String signaturelistvalue = signaturelist.get(pkg);

        // getSignature runs only for packages listed in signaturelist.
        if (signaturelistvalue != null && getSignature(ctx, pkg).equals(signaturelistvalue)) {
            return true;
        }

        //3.otherwise, error log and return false
        Log.e(CLP_LOG_TAG, "Signature check not approved permission.");
        return false;
    }

    /**
     * It checks FIVE for a target process.
     *
     * @param targetPUid The process ID of target process to be checked for a normal integrity value.
     * @param pkg The package name of target process to be checked for a normal integrity value.
     */
    public static boolean fiveCheck(int targetPUid, String pkg) {
        // A failure is both logged and reported through DSMS as CLP2.
        boolean isNormal = jniCLPfivecheck(targetPUid);

        if (!isNormal) {
            Log.e(CLP_LOG_TAG, "FIVE : integrity value is not normal -" + pkg);
            Clplog.logDSMS("CLP2", "fivefail/" + pkg);
        }

        return isNormal;
    }

    /**
     * Get the process ID and user ID if there is a process matched with target package.
     *
     * @param targetPkg The target package name to be filtered for a real process by package name.
     * @param ctx The context of the application.
     * @return The list of process ID and user ID ({@code pid, puid}).
     */
    public static List<List<Integer>> getPUid(String targetPkg, Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        List<List<Integer>> pUids = new ArrayList<List<Integer>>();

        boolean isProcess = false;

        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                String[] pkgList = runningAppProcessInfo.pkgList;
                // Each matching process is added once, as [pid, uid]; callers read index 0 as pid
                // and index 1 as uid.
                for (int j = 0; j < pkgList.length; ++j) {
                    if (pkgList[j].equals(targetPkg)) {
                        List<Integer> pUid = new ArrayList<Integer>();
                        pUid.add(runningAppProcessInfo.pid);
                        pUid.add(runningAppProcessInfo.uid);

                        pUids.add(pUid);
                        isProcess = true;
                        break;
                    }
                }
            }
        }

        // Returns null rather than an empty list when no process runs the package; callers test
        // for null.
        if (!isProcess) {
            Log.e(CLP_LOG_TAG, "get process puid null.");
            return null;
        }

        return pUids;
    }

    /**
     * Get the Base64 encoded SHA-256 digest of the first signature of a package.
     *
     * @param ctx The context of the application.
     * @param pkg The package name of process to get a signature value.
     */
    public static String getSignature(Context ctx, String pkg) {
        // Stays empty when the package can't be read, and so matches no stored value.
        String signature = "";

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] sigs = packageInfo.signatures;
            // Only the first signature is digested.
            Signature sig = sigs[0];

            MessageDigest md = MessageDigest.getInstance("SHA256");
            md.update(sig.toByteArray());
            signature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(CLP_LOG_TAG, "signature : " + e.getMessage());
        }

        // Base64.DEFAULT appends a line break; trim() removes it so the result can equal the stored 44-character values (32-byte SHA-256 digest).
        return signature.trim();
    }

    public static boolean getsepliteboolean() {
        return SEP_LITE;
    }

    /**
     * Check whether a target package is allowed.
     *
     * @param isPolicyObserver Type of policy observer check.
     * @param isMdfpp If true, the FIVE check is run first.
     * @param isRead Whether this is read check or not (only logged).
     * @param pkg The package name of target process.
     * @param cxt The context of the application.
     */
    public static boolean isPackageAllowed(boolean isPolicyObserver, boolean isMdfpp, boolean isRead, String pkg, Context cxt) {
        Log.d(CLP_LOG_TAG, "CLP check start for pkg " + pkg);

        boolean isAllowed = false;

        List<List<Integer>> pUids = getPUid(pkg, cxt);

        if (pUids == null) {
            return false;
        }

        // At least one process of the package must pass FIVE; the loop stops at the first that
        // does. A failure returns false without trying the whitelist.
        if (isMdfpp) {
            for (int i = 0; i < pUids.size(); i++) {
                if (isAllowed) {
                    break;
                } else {
                    isAllowed = fiveCheck(pUids.get(i).get(0), pkg);
                }
            }

            if (!isAllowed) {
                return false;
            }
        }

        // For a policy observer, at least one process must pass the process info check.
        if (isPolicyObserver) {
            //the process info check result replaces the FIVE check result
            isAllowed = false;
            for (int i = 0; i < pUids.size(); i++) {
                if (isAllowed) {
                    break;
                } else {
                    isAllowed = checkProcessInfo(pUids.get(i).get(0), pUids.get(i).get(1), pkg, "policyobserver");
                }
            }
        }

        // The whitelist is consulted only when the earlier steps left isAllowed false; isMdfpp
        // tells it FIVE has already passed.
        if (!isAllowed) {
            isAllowed = whitelistCheck(cxt, pkg, isMdfpp, pUids);
        }

        Log.d(CLP_LOG_TAG, "CLP isPackageAllowedCLP, packageName : " + pkg + ", isAllowed : " + isAllowed + ", isRead : " + isRead);

        return isAllowed;
    }

    /**
     * The native argument order is (pid, pkg, uid), unlike the Java wrappers' (pid, uid, pkg);
     * keep both in step when editing.
     */
    private native static int jniCLPcheckPinfo(long pid, String pkg, long uid);
    private native static void jniCLPstorePinfo(long pid, String pkg, long uid);
    private native static boolean jniCLPfivecheck(long pid);

    /**
     * Store a process info (pid, uid and package name).
     *
     * @param pid The process ID of target process to be stored.
     * @param uid The user ID of target process to be stored.
     * @param pkg The package name of target process to be stored.
     */
    public static void storePinfo(int pid, int uid, String pkg) {
        jniCLPstorePinfo(pid, pkg, uid);
    }

    /**
     * Check whether a target package is allowed or not by white list check.
     *
     * @param context The context of the application.
     * @param pkg The package name of target process to be checked for a white list.
     * @param isFIVE Whether the FIVE check was already done.
     * @param uids List of process IDs and user IDs.
     */
    public static boolean whitelistCheck(Context context, String pkg, boolean isFIVE, List<List<Integer>> uids) {
        Log.i(CLP_LOG_TAG, "whitelist check start.");

        //get signing value from wl component
        String signaturelistvalue = whitelistedPkg.get(pkg);
        // Only packages in whitelistedPkg can pass here. Their signature digest must match the
        // stored value before FIVE is run.
        if (signaturelistvalue == null) {
            return false;
        }

        //check signing value
        if (!getSignature(context, pkg).equals(signaturelistvalue)) {
            Log.e(CLP_LOG_TAG, "whitelist signing check fail.");
            return false;
        }

        //five check
        if (isFIVE == false) {
            boolean isFiveNormal = false;
            // Skipped when the caller already ran FIVE; otherwise one passing process is enough.
            for (int i = 0; i < uids.size(); i++) {
                if (isFiveNormal) {
                    break;
                } else {
                    isFiveNormal = fiveCheck(uids.get(i).get(0), pkg);
                }
            }

            if (!isFiveNormal) {
                return false;
            }
        }

        //for a bixby client package, the bixby agent process has to pass the FIVE check too
        for (int i = 0; i < bixbyclientpkg.size(); i++) {
            if (bixbyclientpkg.get(i).equals(pkg)) {
                // A client package is refused when no PKG_BIXBY process is running.
                List<List<Integer>> bixbyPuids = getPUid(PKG_BIXBY, context);
                if (bixbyPuids == null) {
                    return false;
                }

                boolean result = false;
                //five check
                for (int j = 0; j < bixbyPuids.size(); j++) {
                    if (result) {
                        break;
                    } else {
                        result = fiveCheck(bixbyPuids.get(j).get(0), PKG_BIXBY);
                    }
                }

                if (!result) {
                    return false;
                }

                // The same package need not be matched again once its PKG_BIXBY check has passed.
                break;
            }
        }

        Log.i(CLP_LOG_TAG, "whitelist check end.");

        return true;
    }

    //start - save/load from secure storage

    public static void ssSave(final String path, final Object map, final int uid) {
        // Saving runs on a new thread, so this returns before the file is written, and failures
        // are only logged.
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ssSave_impl(path, map, uid);
            }
        });

        saveThread.start();
    }

    /**
     * Save a target map encrypted with a key kept in the secure storage.
     *
     * @param path The full path string of the target map.
     * @param map The object of map to save.
     * @param uid The user ID whose key is used.
     */
    public static synchronized void ssSave_impl(String path, Object map, int uid) {
        Log.i(CLP_LOG_TAG, "SS encryption start.");

        if (!sssupported) {
            Log.i(CLP_LOG_TAG, "SS not support.");
            return;
        }

        ObjectOutputStream oos = null;
        FileOutputStream fos = null;

        try {
            // Paths containing "clips" are skipped, so nothing is saved; ssLoad returns null for
            // them too.
            if (path.contains("clips") == false) {
                boolean isSecretKeyFind = false;
                byte[] secretKey = null;
                byte[] iv = new byte[12];
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                SecureStorage ss = null;

                try {
                    ss = new SecureStorage();
                    // One AES key per uid, stored under "clpkey" followed by the uid, for example
                    // "clpkey0" for uid 0.
                    secretKey = ss.getByteArray("clpkey" + uid);
                    isSecretKeyFind = true;
                } catch (SecureStorage.SecureStorageException e) {
                    // Only this exact message counts as "no key stored yet for this uid"; a key is
                    // then generated and stored. Any other storage error leaves isSecretKeyFind
                    // false, so nothing is written.
                    if ("Error: input data are incorrect".equals(e.getMessage())) {
                        Log.d(CLP_LOG_TAG, "SS : No key, make key, not error - " + e.getMessage());

                        final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                        // 256-bit key, so secretKey holds 32 bytes.
                        keyGen.init(256, random);
                        secretKey = keyGen.generateKey().getEncoded();

                        ss.put("clpkey" + uid, secretKey);
                        isSecretKeyFind = true;
                    } else {
                        Log.e(CLP_LOG_TAG, "SS : " + e.getMessage());
                        //save DSMS(sswrite fail)
                        Clplog.logDSMS("CLP3", "sswritefail/" + e.getMessage());
                    }
                }

                if (isSecretKeyFind) {
                    // A fresh random 12-byte IV on every save, written to dirpath + "iv" before
                    // the ciphertext file.
                    random.nextBytes(iv);

                    //directory prefix of the path up to the fourth '/'
                    String dirpath = "";
                    int j = 0;
                    for (int k = 0; k < path.length(); k++) {
                        dirpath += path.charAt(k);
                        if (path.charAt(k) == '/') {
                            j++;
                        }
                        // Keeps the path up to and including its fourth '/'; for "/a/b/c/d/e"
                        // dirpath becomes "/a/b/c/". A path with fewer than four '/' is kept
                        // whole. ssLoad derives the prefix the same way, and both must agree
                        // because the IV written here is the one ssLoad reads back.
                        if (j == 4) {
                            break;
                        }
                    }
                    String ivPath = dirpath + "iv";

                    // save IV, IV file
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(ivPath));
                    bos.write(iv);
                    bos.flush();
                    bos.close();

                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
                    // A 128-bit tag, so the "clp" file is 16 bytes longer than the serialized map.
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(byteArrayOutputStream);

                    oos.writeObject(map);
                    oos.flush();
                    byte[] serialized = byteArrayOutputStream.toByteArray();

                    fos = new FileOutputStream(path + "clp");
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher);

                    cipherOutputStream.write(serialized);
                    cipherOutputStream.flush();
                    // Closing finishes the GCM operation and appends the tag; a file without it
                    // does not decrypt in ssLoad.
                    cipherOutputStream.close();
                    byteArrayOutputStream.close();
                }
            }
        } catch (Exception e) {
            Log.e(CLP_LOG_TAG, "ssSave exception : " + e.getMessage());
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e(CLP_LOG_TAG, "ssSave close exception : " + e.getMessage());
            }
        }

        Log.i(CLP_LOG_TAG, "SS encryption end.");
    }

    /**
     * Load a target map decrypted with a key kept in the secure storage.
     *
     * @param path The full path of the target map.
     * @param uid The user ID whose key is used.
     */
    public static Object ssLoad(File path, int uid) {
        Log.i(CLP_LOG_TAG, "SS decryption start.");

        if (!sssupported) {
            Log.i(CLP_LOG_TAG, "SS not support.");
            return null;
        }

        Object decryptedObject = null;
        FileInputStream bfis = null;
        FileInputStream bfis_iv = null;
        ObjectInputStream ois = null;

        try {
            if (path.getPath().contains("clips") == false) {
                SecureStorage ss = new SecureStorage();
                byte[] secretKey = ss.getByteArray("clpkey" + uid);

                //directory prefix of the path up to the fourth '/'
                String dirpath = "";
                int j = 0;
                for (int k = 0; k < path.getPath().length(); k++) {
                    dirpath += path.getPath().charAt(k);
                    if (path.getPath().charAt(k) == '/') {
                        j++;
                    }
                    // Must match the prefix rule in ssSave_impl exactly, or the IV read is not the
                    // one used for encryption.
                    if (j == 4) {
                        break;
                    }
                }

                // IV Load
                bfis_iv = new FileInputStream(dirpath + "iv");
                BufferedInputStream bis = new BufferedInputStream(bfis_iv);
                byte[] iv = new byte[12];
                bis.read(iv, 0, iv.length);
                bis.close();

                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));

                // Same naming as ssSave_impl: the ciphertext sits in the given path plus "clp".
                File encfile = new File(path.getPath() + "clp");

                bfis = new FileInputStream(encfile);
                // Decrypt
                CipherInputStream cipherInputStream = new CipherInputStream(bfis, cipher);
                List<Byte> bytevalList = new ArrayList<>();
                int inch;
                // With GCM the data is only authenticated once the whole stream is read, so the
                // object is deserialized only after the loop ends.
                while ((inch = cipherInputStream.read()) != -1) {
                    byte nextByte = (byte) inch;
                    bytevalList.add(nextByte);
                }
                byte[] byteval = new byte[bytevalList.size()];
                for (j = 0; j < byteval.length; j++) {
                    byteval[j] = bytevalList.get(j);
                }

                cipherInputStream.close();

                ByteArrayInputStream bais = new ByteArrayInputStream(byteval);

                ois = new ObjectInputStream(bais);
                decryptedObject = ois.readObject();

                bais.close();
            }
        } catch (SecureStorage.SecureStorageException e) {
            Log.e(CLP_LOG_TAG, "SS : " + e.getMessage());
            // save DSMS(ssread fail)
            Clplog.logDSMS("CLP3", "ssreadfail/" + e.getMessage());
        } catch (Exception e) {
            Log.e(CLP_LOG_TAG, "ssLoad exception : " + e.getMessage());
        } finally {
            try {
                if (bfis != null) {
                    bfis.close();
                }
                if (bfis_iv != null) {
                    bfis_iv.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                Log.e(CLP_LOG_TAG, "ssLoad close exception : " + e.getMessage());
                // A failure while closing discards an object that was already read.
                decryptedObject = null;
            }
        }

        Log.i(CLP_LOG_TAG, "SS decryption end.");
        return decryptedObject;
    }
    //end - save/load from secure storage
}
