/*
 * Exercises MtpStorageManager on a temporary folder holding a.txt, b.jpg and sub/c.txt. Listing
 * goes through getObjects with a parent (null for the root) and a format filter, where 0 lists
 * every format. A check thread compares cached objects with the disk and logs under the tag
 * MtpStorageManager, which the tests read back through ShadowLog. tearDown closes the manager
 * after each test so that thread ends.
 */
package android.mtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MtpStorageManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private MtpStorageManager manager;

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot();
        tmp.newFile("a.txt");
        tmp.newFile("b.jpg");
        tmp.newFolder("sub");
        tmp.newFile("sub/c.txt");
        manager = new MtpStorageManager(root.getPath());
    }

    @After
    public void tearDown() {
        manager.close();
    }

    private static String names(List<MtpStorageManager.MtpObject> objs) {
        // The TreeSet sorts the names, so the resulting string does not depend on listing order.
        return objs.stream().map(MtpStorageManager.MtpObject::getName)
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    private boolean logged(String msg) {
        return ShadowLog.getLogsForTag("MtpStorageManager").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void getObjectsListsChildrenFilteredByFormat() {
        assertEquals("[a.txt, b.jpg, sub]", names(manager.getObjects(null, 0)));
        assertEquals("[sub]", names(manager.getObjects(null, MtpConstants.FORMAT_ASSOCIATION)));
        assertEquals("[a.txt]", names(manager.getObjects(null, MtpConstants.FORMAT_TEXT)));
    }

    @Test
    public void checkReportsFileRemovedBehindManager() throws Exception {
        MtpStorageManager.MtpObject sub = manager.getObjects(null, MtpConstants.FORMAT_ASSOCIATION).get(0);
        // Listing sub first puts c.txt in the cache, so deleting it afterwards is a change the
        // manager did not make.
        assertEquals("[c.txt]", names(manager.getObjects(sub, 0)));
        File c = new File(root, "sub/c.txt");
        assertTrue(c.delete());
        // The check runs on its own thread, so the test polls the log every 50 ms for up to five
        // seconds instead of asserting at once.
        long end = System.currentTimeMillis() + 5000;
        while (!logged("1 cached objects no longer match the disk") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(logged("Object changed behind the manager: " + c.getPath()));
        assertTrue(logged("1 cached objects no longer match the disk"));
    }

    @Test
    public void closeEndsTask() throws Exception {
        manager.close();
        // join waits at most two seconds, and the thread must have stopped within that time.
        manager.mCheckThread.join(2000);
        assertFalse(manager.mCheckThread.isAlive());
        assertTrue(logged("Check task ended"));
    }
}
