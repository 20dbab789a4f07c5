/*
 * Runs PartialMediaScanner over one temporary folder against a Robolectric MediaProvider and
 * checks the rows it leaves behind. Each test seeds rows with row and files with file, calls scan,
 * then reads rows back by path with get. The Provider subclass records the last argument passed to
 * call, which the prescan test compares with the folder holding a .nomedia row.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PartialMediaScannerTest {
    /**
     * All rows are inserted into and queried from the external volume's files URI.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    /** Records the folders the scanner asks to unhide. */
    public static class Provider extends MediaProvider {
        /**
         * Static because Robolectric creates the provider instance; setUp clears it so a value
         * left by an earlier test cannot satisfy an assertion.
         */
        static String sUnhidden;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sUnhidden = arg;
            return super.call(method, arg, extras);
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Registering the subclass under the "media" authority sends the resolver's inserts,
        // queries and calls to it.
        Robolectric.setupContentProvider(Provider.class, "media");
        Provider.sUnhidden = null;
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        dir = tmp.newFolder("b");
    }

    private File file(String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Inserts a row with format 7, date_added 1 and the given path, modification time in seconds,
     * size and media type. It returns the _id parsed from the last segment of the returned URI.
     */
    private long row(String path, long modified, long size, int mediaType) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("format", 7);
        v.put("date_added", 1);
        v.put("date_modified", modified);
        v.put("_size", size);
        v.put("media_type", mediaType);
        return Long.parseLong(resolver.insert(FILES, v).getLastPathSegment());
    }

    /** _id, format, date_modified, _size and media_type of the path's row, or null. */
    private long[] get(String path) {
        try (Cursor c = resolver.query(FILES, new String[] {"_id", "format", "date_modified",
                "_size", "media_type"}, "_data=?", new String[] {path}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The indexes follow the projection order, so index 0 is _id and index 4 is
            // media_type.
            return new long[] {c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getLong(4)};
        }
    }

    private PartialMediaScanner scan() {
        PartialMediaScanner scanner = new PartialMediaScanner(RuntimeEnvironment.getApplication());
        scanner.scanDirectories(new String[] {dir.getPath()});
        return scanner;
    }

    @Test
    public void prescanDeletesGoneRowsAndKeepsTheRest() throws Exception {
        File keep = file("keep.jpg", 10);
        // lastModified is in milliseconds, so dividing by 1000 gives the seconds stored in
        // date_modified; with the true size of 10 the row agrees with the file on disk.
        long keepId = row(keep.getPath(), keep.lastModified() / 1000, 10, 1);
        row(dir + "/gone.jpg", 5, 5, 1);
        row(dir + "/gone.m3u", 5, 5, 4);
        // No separator follows dir, so this path sits in the sibling folder "bc". The test expects
        // the row to survive, so the scan must not match rows by a bare string prefix.
        String sibling = dir + "c/x.jpg";
        row(sibling, 5, 5, 1);
        File hidden = new File(dir, "h");
        hidden.mkdir();
        row(hidden + "/.nomedia", 5, 0, 0);

        PartialMediaScanner scanner = scan();

        assertEquals(keepId, get(keep.getPath())[0]);
        assertEquals(7, get(keep.getPath())[1]);
        assertEquals(null, get(dir + "/gone.jpg"));
        // Two rows are expected deleted, one of them counted as an image. gone.m3u, media type 4,
        // keeps its row although its file is missing.
        assertEquals(1, scanner.mDeleteImageNum);
        assertEquals(1, scanner.mDeleteEtcNum);
        assertEquals(2, scanner.mPrescanBulkDeleted);
        assertTrue(get(dir + "/gone.m3u") != null);
        assertTrue(get(sibling) != null);
        assertEquals(hidden.getPath(), Provider.sUnhidden);
        assertEquals(2, scanner.mOriginalCount);
    }

    @Test
    public void walkWritesNewAndChangedFilesButNotHiddenOnes() throws Exception {
        File fresh = file("new.jpg", 20);
        File list = file("new.m3u", 3);
        File changed = file("changed.mp3", 30);
        // The row starts with time 5 and size 1. After the scan the same _id holds size 30 and the
        // file's time, so the row is updated in place.
        long changedId = row(changed.getPath(), 5, 1, 2);
        // The .nomedia file makes folder n hidden. z.jpg should get no row, while .nomedia itself
        // still does.
        file("n/.nomedia", 0);
        File hidden = file("n/z.jpg", 4);

        scan();

        long[] r = get(fresh.getPath());
        assertEquals(20, r[3]);
        assertEquals(fresh.lastModified() / 1000, r[2]);
        assertEquals(1, r[4]);
        assertEquals(4, get(list.getPath())[4]);
        r = get(changed.getPath());
        assertEquals(changedId, r[0]);
        assertEquals(30, r[3]);
        assertEquals(changed.lastModified() / 1000, r[2]);
        assertEquals(null, get(hidden.getPath()));
        assertTrue(get(dir + "/n/.nomedia") != null);
    }
}
