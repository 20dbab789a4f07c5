/*
 * Checks VStorageShare, a storage built from an explicit list of file paths. removed and names are
 * static because VStorageCategoryTest uses them too. removed reads every broadcast Robolectric
 * captured, asserts each targets the given storage id, and returns their object ids in order;
 * names sorts object names and joins them with commas.
 */
package android.mtp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VStorageShareTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private String file(String path, int size) throws IOException {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f.getPath();
    }

    static List<Integer> removed(Application app, int storage) {
        List<Integer> ids = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // getIntExtra gives 0 when the extra is absent, which fails this assertion for a
            // nonzero storage id.
            assertEquals(storage, i.getIntExtra("storage_id", 0));
            ids.add(i.getIntExtra("object_id", 0));
        }
        return ids;
    }

    static String names(VObject[] objs) {
        List<String> l = new ArrayList<>();
        for (VObject o : objs) l.add(o.mName);
        l.sort(null);
        return String.join(",", l);
    }

    @Test
    public void sizesAndListOfExistingFiles() throws IOException {
        // The null entry, the missing path and the folder are left out. Only a.txt and b.jpg
        // count, so both total and free size are 3 + 5 = 8.
        VStorageShare s = new VStorageShare(new String[] {file("a.txt", 3), null, tmp.getRoot() + "/none",
                tmp.newFolder("d").getPath(), file("b.jpg", 5)}, app);
        assertEquals("Shared files", s.mName);
        assertEquals(8, s.mTotalSize);
        assertEquals(8, s.mFreeSize);
        assertEquals("a.txt,b.jpg", names(s.getList(0)));
        // A null path array gives an empty storage with zero sizes.
        VStorageShare empty = new VStorageShare(null, app);
        assertEquals(0, empty.mTotalSize + empty.mFreeSize + empty.getList(0).length);
    }

    @Test
    public void removeFileTakesEveryDuplicate() throws IOException {
        String a = file("a.txt", 1);
        VStorageShare s = new VStorageShare(new String[] {a, file("b.txt", 1), a}, app);
        s.removeFile(a);
        assertEquals("b.txt", names(s.getList(0)));
        // Ids are handed out consecutively in list order. After both copies of a are removed, b is
        // at index 0, and the two copies of a had b's id minus 1 and plus 1; both ids are
        // broadcast.
        assertEquals(List.of(s.mObjects.get(0).mId - 1, s.mObjects.get(0).mId + 1), removed(app, s.getID()));
    }

    @Test
    public void removeDirTellsTheHostOnlyAfterTheFirstListing() throws IOException {
        String[] paths = {file("d/a.txt", 1), file("d/b.txt", 1), file("c.txt", 1)};
        VStorageShare s = new VStorageShare(paths, app);
        // Before any listing the files in d leave the list without a broadcast. After getList,
        // both are announced, with ids two and one below c.txt's.
        s.removeDir(tmp.getRoot() + "/d");
        assertEquals("c.txt", names(s.getList(0)));
        assertEquals(List.of(), removed(app, s.getID()));

        VStorageShare listed = new VStorageShare(paths, app);
        listed.getList(0);
        listed.removeDir(tmp.getRoot() + "/d");
        assertEquals(List.of(listed.mObjects.get(0).mId - 2, listed.mObjects.get(0).mId - 1), removed(app, s.getID()));
    }

    @Test
    public void dbChangeDropsVanishedFileOneSecondLater() throws IOException {
        String a = file("a.txt", 1);
        VStorageShare s = new VStorageShare(new String[] {a, file("b.txt", 1)}, app);
        int id = s.mObjects.get(0).mId;
        new File(a).delete();
        app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        // The drop waits one second after the notice: at 999 ms both names remain, and at 1000 ms
        // a.txt is gone and its id broadcast.
        shadowOf(s.mVStorageHandler.getLooper()).idleFor(Duration.ofMillis(999));
        assertEquals("a.txt,b.txt", names(s.getList(0)));
        shadowOf(s.mVStorageHandler.getLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("b.txt", names(s.getList(0)));
        assertEquals(List.of(id), removed(app, s.getID()));
    }
}
