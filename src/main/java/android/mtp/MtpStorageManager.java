package android.mtp;

import android.media.MediaFile;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps the MTP objects of one storage folder, read from disk as their parents are listed.
 * While open, a background task checks now and then that the cached objects still match the disk.
 */
public class MtpStorageManager {
    private static final String TAG = "MtpStorageManager";
    private static final long CHECK_PERIOD_MS = 1000;

    /**
     * A file or folder of the storage; a folder caches its children on its first listing.
     */
    public static class MtpObject {
        private final String mName;
        private final MtpObject mParent;
        private final boolean mIsDir;
        private final int mFormat;
        private List<MtpObject> mChildren;

        MtpObject(String name, MtpObject parent, boolean isDir) {
            mName = name;
            mParent = parent;
            mIsDir = isDir;
            mFormat = isDir ? MtpConstants.FORMAT_ASSOCIATION : MediaFile.getFormatCodeForFile(name);
        }

        public String getName() {
            return mName;
        }

        public int getFormat() {
            return mFormat;
        }

        public String getPath() {
            return mParent == null ? mName : mParent.getPath() + "/" + mName;
        }
    }

    private final MtpObject mRoot;
    private volatile boolean mOpen = true;
    final Thread mCheckThread;

    public MtpStorageManager(String rootPath) {
        mRoot = new MtpObject(rootPath, null, true);
        mCheckThread = new Thread(new MtpStorageManagerTask(this), TAG);
        mCheckThread.setDaemon(true);
        mCheckThread.start();
    }

    /**
     * Returns the children of parent (the storage root when null), only those of the given
     * format unless format is 0.
     */
    public synchronized List<MtpObject> getObjects(MtpObject parent, int format) {
        if (parent == null) {
            parent = mRoot;
        }
        if (parent.mChildren == null) {
            parent.mChildren = new ArrayList<MtpObject>();
            File[] files = new File(parent.getPath()).listFiles();
            if (files != null) {
                for (File f : files) {
                    parent.mChildren.add(new MtpObject(f.getName(), parent, f.isDirectory()));
                }
            }
        }
        Stream<MtpObject> objects = parent.mChildren.stream();
        if (format != 0) {
            objects = objects.filter(new MtpStorageManagerObjectFilter(format));
        }
        return objects.collect(Collectors.toList());
    }

    public synchronized void close() {
        mOpen = false;
        mCheckThread.interrupt();
    }

    static boolean matchesFormat(int format, MtpObject obj) {
        return obj.getFormat() == format;
    }

    static void runCheckTask(MtpStorageManager manager) {
        while (manager.mOpen) {
            try {
                Thread.sleep(CHECK_PERIOD_MS);
            } catch (InterruptedException e) {
                break;
            }
            synchronized (manager) {
                if (!manager.mOpen) {
                    break;
                }
                int stale = checkObjects(manager.mRoot);
                Log.d(TAG, stale == 0 ? "Cached objects match the disk"
                        : stale + " cached objects no longer match the disk");
            }
        }
        Log.d(TAG, "Check task ended");
    }

    // Counts, and logs, the cached objects below dir that are gone from disk or changed kind.
    private static int checkObjects(MtpObject dir) {
        int stale = 0;
        if (dir.mChildren != null) {
            for (MtpObject obj : dir.mChildren) {
                File f = new File(obj.getPath());
                if (!f.exists() || f.isDirectory() != obj.mIsDir) {
                    Log.w(TAG, "Object changed behind the manager: " + obj.getPath());
                    stale++;
                } else {
                    stale += checkObjects(obj);
                }
            }
        }
        return stale;
    }
}
