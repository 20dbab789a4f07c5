/*
 * Builds VStorageCategory from the shipped category XML and checks where files under the emulated
 * storage land in its virtual tree of categories and folders. make creates files, prefixing
 * relative paths with /storage/emulated/0/, and records each one so removeMade can delete it and
 * then its parent. Lists are read by object id with getList, where 0 is the root and child finds
 * an entry by name. names, from VStorageShareTest, gives sorted comma-joined names, and removed
 * gives the object ids broadcast to the host.
 */
package android.mtp;

import static android.mtp.VStorageShareTest.names;
import static android.mtp.VStorageShareTest.removed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;
import com.android.providers.media.MediaProvider;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs on the shipped XML's device paths, which the storage makes; the files it adds go after. */
@RunWith(RobolectricTestRunner.class)
public class VStorageCategoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<File> made = new ArrayList<>();

    private String make(String path) throws IOException {
        File f = new File(path.startsWith("/") ? path : "/storage/emulated/0/" + path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        made.add(f);
        return f.getPath();
    }

    @After
    public void removeMade() {
        // A folder's delete succeeds only when the folder is empty, so going newest first lets a
        // shared parent be removed once its last made file is gone.
        for (int i = made.size() - 1; i >= 0; i--) {
            File f = made.get(i);
            f.delete();
            f.getParentFile().delete();
        }
    }

    private VObject child(VStorage s, int id, String name) {
        // Returns null when no entry has that name, so a missing category fails at the caller's
        // mId access.
        for (VObject o : s.getList(id)) if (o.mName.equals(name)) return o;
        return null;
    }

    @Test
    public void builtFromShippedXml() {
        VStorageCategory s = new VStorageCategory(app);
        assertEquals("Media", s.mName);
        assertEquals("Music,Pictures,Videos", names(s.getList(0)));
        // Camera[Internal memory] is listed under Videos with no files made, so the XML declares
        // it.
        assertEquals("Camera[Internal memory]", names(s.getList(child(s, 0, "Videos").mId)));
    }

    @Test
    public void listsRootCategoryAndFolder() throws IOException {
        make("Pictures/Trip/a.jpg");
        make("Pictures/Trip/notes.txt");
        make("Pictures/Trip/Day/b.PNG");
        make("Pictures/Trip/.hidden/c.jpg");
        make("DCIM/Camera/d.jpg");
        make("DCIM/Camera/e.mp4");
        make("Music/Album/f.mp3");
        VStorageCategory s = new VStorageCategory(app);
        int pictures = child(s, 0, "Pictures").mId;
        // Each directory holding a picture becomes its own entry under Pictures, so Day sits
        // beside Trip and is not nested in it. DCIM/Camera appears as Camera[Internal memory], and
        // notes.txt and the file in .hidden are left out.
        assertEquals("Camera[Internal memory],Day,Trip", names(s.getList(pictures)));
        assertEquals("a.jpg", names(s.getList(child(s, pictures, "Trip").mId)));
        assertEquals("d.jpg", names(s.getList(child(s, pictures, "Camera[Internal memory]").mId)));
        // e.mp4 goes to the Camera entry under Videos, not the one under Pictures.
        assertEquals("e.mp4", names(s.getList(child(s, child(s, 0, "Videos").mId, "Camera[Internal memory]").mId)));
        assertEquals("f.mp3", names(s.getList(child(s, 0, "Music").mId)));
        // An unknown id gives null, not an empty array.
        assertNull(s.getList(-1));
    }

    @Test
    public void addFileGoesToFirstMatchingCategoryOnce() throws IOException {
        VStorageCategory s = new VStorageCategory(app);
        // addFile accepts paths outside the emulated storage; x lands in a Trip folder under
        // Pictures.
        String x = make(tmp.getRoot() + "/Trip/x.jpg");
        // The extensionless file and the dot-prefixed .h.jpg are not placed anywhere, and x is
        // added twice but listed once.
        for (String p : new String[] {x, make(tmp.getRoot() + "/A/noext"), make(tmp.getRoot() + "/B/.h.jpg"),
                make(tmp.getRoot() + "/C/y.mp3"), x}) {
            s.addFile(p);
        }
        int pictures = child(s, 0, "Pictures").mId;
        VObject trip = child(s, pictures, "Trip");
        assertEquals("Camera[Internal memory],Trip", names(s.getList(pictures)));
        assertEquals(1, s.getList(trip.mId).length);
        assertEquals("y.mp3", names(s.getList(child(s, 0, "Music").mId)));
    }

    @Test
    public void removeFileTellsHostAndPrunesOnlyVanishedFolder() throws IOException {
        String a = make("Pictures/Old/a.jpg");
        String b = make("Pictures/Gone/b.jpg");
        VStorageCategory s = new VStorageCategory(app);
        int pictures = child(s, 0, "Pictures").mId;
        VObject old = child(s, pictures, "Old");
        VObject gone = child(s, pictures, "Gone");
        int ida = s.getList(old.mId)[0].mId;
        int idb = s.getList(gone.mId)[0].mId;

        s.removeFile(a);
        // Removing a path the storage never listed broadcasts nothing.
        s.removeFile("/storage/emulated/0/Pictures/Old/unknown.jpg");
        assertEquals(List.of(ida), removed(app, s.getID()));
        // Old is still listed while empty, because its folder remains on disk. Gone is pruned once
        // its folder is deleted, and its id is broadcast after b's.
        assertEquals(0, s.getList(old.mId).length);
        new File(b).delete();
        new File(b).getParentFile().delete();
        s.removeFile(b);
        assertEquals(List.of(ida, idb, gone.mId), removed(app, s.getID()));
        assertEquals("Camera[Internal memory],Old", names(s.getList(pictures)));
        assertNull(s.getList(gone.mId));
    }

    @Test
    public void dbChangeAddsNewRowsAndDropsGoneFilesOnceTwoSecondsLater() throws IOException {
        // The provider gives the insert below a target and lets the storage read the new row.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String gone = make("Music/gone.mp3");
        VStorageCategory s = new VStorageCategory(app);
        int music = child(s, 0, "Music").mId;
        int goneId = s.getList(music)[0].mId;
        new File(gone).delete();
        ContentValues row = new ContentValues();
        row.put("_data", make("Music/added.mp3"));
        row.put("date_added", System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);

        // The timeline is 1 s idle, notice, 999 ms idle, then 1 ms more. The list is still old
        // 1.999 s after construction and 999 ms after the notice. At the next millisecond
        // added.mp3 appears, gone.mp3 is dropped and broadcast, and no task is left scheduled.
        ShadowLooper looper = shadowOf(s.mVStorageHandler.getLooper());
        looper.idleFor(Duration.ofSeconds(1));
        app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        looper.idleFor(Duration.ofMillis(999));
        assertEquals("gone.mp3", names(s.getList(music)));
        looper.idleFor(Duration.ofMillis(1));
        assertEquals("added.mp3", names(s.getList(music)));
        assertEquals(List.of(goneId), removed(app, s.getID()));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
