/*
 * Runs the phone-service requests, a media scan, the clipboard-protection calls, two virtual
 * storages and an MtpStorageManager in one Robolectric test, printing each result. Asynchronous
 * calls go through request, which makes a fresh one-count latch, runs the call and then drives the
 * main looper until the listener's print counts the latch down. print therefore belongs only
 * inside a listener run by request, and each listener must call it once. The media part registers
 * the provider before scanning, because the scanner takes its provider client when it is built.
 */
package android.mtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.PartialMediaScanner;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SemTelephoneManager;
import android.telephony.SemTelephoneManager.OperatorInfo;

import com.android.phone.PhoneInternalService;
import com.android.providers.media.MediaProvider;
import com.sec.android.clipboardprotection.Clipboardprotection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for the project's framework code, with the stand-ins of stubs/ as the
 * phone service and media provider, and prints each result as it comes. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private CountDownLatch pending;

    /**
     * Counts down the latch of the current request, so this one call is what ends that request's
     * wait.
     */
    private void print(String what, Object result) {
        System.out.println(what + ": " + result);
        pending.countDown();
    }

    /** Runs a request and waits for its listener, driving the main looper meanwhile. */
    private void request(Runnable r) throws InterruptedException {
        pending = new CountDownLatch(1);
        r.run();
        // Callbacks posted to the main looper run only when it is idled from this thread, so
        // waiting on the latch alone could block for ever. The short sleep gives other threads
        // time to post.
        while (pending.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Joins the objects' names, for example two objects named a and b give "[a, b]". A null array
     * gives "[]".
     */
    private static String names(VObject[] objs) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; objs != null && i < objs.length; i++) {
            sb.append(i > 0 ? ", " : "").append(objs[i].mName);
        }
        return sb.append("]").toString();
    }

    @Test
    public void run() throws Exception {
        // The scanned media files, the clipboard map file and the MTP root all live in this
        // folder.
        File dir = Files.createTempDirectory("host").toFile();

        PhoneInternalService phone = new PhoneInternalService(app);
        // A bindService with an intent of this action and package now gets phone's binder
        // in-process, which is what lets the SemTelephoneManager requests below be answered.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sec.android.phone.action.BIND_INTERNAL_SERVICE").setPackage("com.android.phone"),
                new ComponentName("com.android.phone", "InternalService"), phone);
        SemTelephoneManager tm = new SemTelephoneManager(app);
        request(() -> tm.setVoiceMailNumber(0, "Voicemail", "+15550199",
                (ok, error) -> print("setVoiceMailNumber", ok)));
        request(() -> tm.getVoiceMailNumber(0, (ok, number, error) -> print("getVoiceMailNumber", number)));
        // The operator that setNetwork is asked to select.
        OperatorInfo op = new OperatorInfo();
        op.alphaLong = "Example Net";
        op.code = "00101";
        op.state = OperatorInfo.State.AVAILABLE;
        request(() -> tm.setNetwork(0, op, true, (ok, error) -> print("setNetwork", ok)));
        request(() -> tm.getAvailableNetworkList(0, (ok, list, error) -> print("getAvailableNetworkList", list)));

        // MediaStore URIs resolve only once a provider is registered under the "media" authority,
        // so this has to come before the scanner is built and the query is run.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Both files are zero-filled, so the rows should show sizes 1024 and 2048, with media
        // types taken from the extensions.
        Files.write(new File(dir, "photo.jpg").toPath(), new byte[1024]);
        Files.write(new File(dir, "song.mp3").toPath(), new byte[2048]);
        new PartialMediaScanner(app).scanDirectories(new String[] {dir.getPath()});
        // Reads every row of the external files table. The columns come back in projection order,
        // which is why indexes 0 to 3 are used below.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {"_id", "_data", "media_type", "_size"}, null, null, null)) {
            while (c.moveToNext()) {
                System.out.println("media row: " + c.getLong(0) + " " + c.getString(1)
                        + " type=" + c.getInt(2) + " size=" + c.getLong(3));
            }
        }

        String pkg = app.getPackageName();
        // The pid and uid here agree with those given to storePinfo and ssSave_impl below.
        RunningAppProcessInfo proc = new RunningAppProcessInfo(pkg, 4242, new String[] {pkg});
        proc.uid = 10042;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(proc));
        Clipboardprotection.storePinfo(4242, 10042, pkg);
        System.out.println("isPackageAllowed(" + pkg + "): "
                + Clipboardprotection.isPackageAllowed(true, true, false, pkg, app));
        HashMap<String, String> map = new HashMap<>();
        map.put("clip", "hello");
        String mapPath = new File(dir, "map").getPath();
        // The map is saved under this uid and read back by ssLoad with the same uid.
        Clipboardprotection.ssSave_impl(mapPath, map, 10042);
        System.out.println("ssLoad: " + Clipboardprotection.ssLoad(new File(mapPath), 10042));

        VStorageCategory category = new VStorageCategory(app);
        // The file has to exist before addFile, and it is removed once the category has been
        // listed.
        Files.write(new File("/storage/emulated/0/Music/tune.mp3").toPath(), new byte[512]);
        category.addFile("/storage/emulated/0/Music/tune.mp3");
        System.out.println("category storage: " + category.mName);
        // getList(0) lists the storage root's categories. Each category is then listed by its own
        // ID.
        for (VObject cat : category.getList(0)) {
            System.out.println("  " + cat.mName + ": " + names(category.getList(cat.mId)));
        }
        new File("/storage/emulated/0/Music/tune.mp3").delete();
        VStorageShare share = new VStorageShare(new String[] {mapPath + "clp", dir + "/photo.jpg"}, app);
        System.out.println("share storage: " + share.mName + " " + names(share.getList(0))
                + " total=" + share.mTotalSize);

        MtpStorageManager manager = new MtpStorageManager(dir.getPath());
        // Lists the root's children and keeps only those of JPEG format, so photo.jpg should print
        // while song.mp3 and map should not.
        for (MtpStorageManager.MtpObject obj : manager.getObjects(null, MtpConstants.FORMAT_EXIF_JPEG)) {
            System.out.println("MtpStorageManager JPEG: " + obj.getPath());
        }
        // Ends the background check thread, which otherwise rechecks the cached objects every
        // second.
        manager.close();
    }
}
