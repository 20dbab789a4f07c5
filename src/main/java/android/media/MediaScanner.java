/*
 * Brings the media provider's files table into line with folders on disk. A subclass's
 * scanDirectories does the prescan: it fills mFileCache, mIsFileCacheFull, mMediaInserter,
 * mFileParsingStat and the counters. It then calls processDirectory on each folder, which walks
 * the folder and passes every file to mClient.scanFile. scanFile compares the file with its cached
 * row, inserts new rows through mMediaInserter, updates changed rows directly and queues
 * playlists, which postscan writes afterwards. releaseResources closes the provider client, so no
 * scan can follow it.
 */
package android.media;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Keeps the media provider's files table in step with the folders on disk: prescan (by the
 * subclass), walk, postscan.
 */
public abstract class MediaScanner {
    private static final String TAG = "MediaScanner";

    /**
     * A projection that counts the matched rows.
     */
    protected static final String[] ID_PROJECTION_COUNT = new String[] {"count(*)"};
    /**
     * scanFile reads these columns by position as id, modified time and size, so their order
     * matters.
     */
    private static final String[] FILE_PROJECTION = new String[] {
            FileColumns._ID, FileColumns.DATE_MODIFIED, FileColumns.SIZE};
    private static final String NOMEDIA = ".nomedia";

    protected final Context mContext;
    protected final String mVolumeName;
    protected final ContentProviderClient mMediaProvider;
    protected final Uri mFilesUri;
    protected final Uri mImagesUri;
    protected final ScanClient mClient = new ScanClient();

    // Rows of the folder being scanned, by lower-case path, filled by the prescan.
    protected final HashMap<String, FileEntry> mFileCache = new HashMap<>();
    /**
     * When set, a path missing from mFileCache may still have a row, so scanFile looks it up in
     * the provider. When clear, a miss means the file is new.
     */
    protected boolean mIsFileCacheFull;
    protected final ArrayList<FileEntry> mPlayLists = new ArrayList<>();
    /**
     * New rows go through this inserter. The subclass must set it before the walk.
     */
    protected MediaInserter mMediaInserter;
    /**
     * Counts written or queued files by MIME type. It must be non-null before the walk, since
     * scanFile merges into it.
     */
    protected HashMap<String, Integer> mFileParsingStat;
    protected int mStorageId;

    /**
     * These counters are only read here, by printScanResultLogs.
     */
    protected int mDeleteImageNum, mDeleteAudioNum, mDeleteVideoNum, mDeleteEtcNum;
    protected int mPrescanBulkDeleted;
    protected int mOriginalCount;
    protected long mTotalBulkInserterTime;

    public MediaScanner(Context c, String volumeName) {
        mContext = c;
        mVolumeName = volumeName;
        // The client is closed in releaseResources.
        mMediaProvider = c.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        mFilesUri = MediaStore.Files.getContentUri(volumeName);
        mImagesUri = MediaStore.Images.Media.getContentUri(volumeName);
    }

    /**
     * mLastModified is in seconds, as the walk passes it. A mRowId of 0 means the file has no row
     * yet.
     */
    protected static class FileEntry {
        long mRowId;
        String mPath;
        long mLastModified;
        long mSize;

        FileEntry(long rowId, String path, long lastModified, long size) {
            mRowId = rowId;
            mPath = path;
            mLastModified = lastModified;
            mSize = size;
        }
    }

    /** Writes what a file needs: a new row, an update of a changed one, nothing otherwise. */
    protected class ScanClient {
        public void scanFile(String path, long lastModified, long fileSize, boolean noMedia)
                throws RemoteException {
            if (noMedia) {
                return;
            }
            // The cache is keyed by lower-case path, so this lookup ignores case, while the
            // provider query below matches the exact path.
            FileEntry entry = mFileCache.get(path.toLowerCase());
            if (entry == null && mIsFileCacheFull) {
                try (Cursor c = mMediaProvider.query(mFilesUri, FILE_PROJECTION,
                        FileColumns.DATA + "=?", new String[] {path}, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        entry = new FileEntry(c.getLong(0), path, c.getLong(1), c.getLong(2));
                    }
                }
            }
            // A file counts as unchanged only when both the time and the size match. For example,
            // a row with time 100 and size 2048 skips a file with time 100 and size 2048, but a
            // size of 4096 leads to an update.
            if (entry != null && entry.mLastModified == lastModified && entry.mSize == fileSize) {
                return;
            }
            String mimeType = MediaFile.getMimeTypeForFile(path);
            // The checks run in order, so a playlist MIME type wins over the others. Anything
            // unmatched gets MEDIA_TYPE_NONE.
            int mediaType = MediaFile.isPlayListMimeType(mimeType) ? FileColumns.MEDIA_TYPE_PLAYLIST
                    : MediaFile.isImageMimeType(mimeType) ? FileColumns.MEDIA_TYPE_IMAGE
                    : MediaFile.isAudioMimeType(mimeType) ? FileColumns.MEDIA_TYPE_AUDIO
                    : MediaFile.isVideoMimeType(mimeType) ? FileColumns.MEDIA_TYPE_VIDEO
                    : FileColumns.MEDIA_TYPE_NONE;
            mFileParsingStat.merge(mimeType, 1, Integer::sum);
            long rowId = entry == null ? 0 : entry.mRowId;
            if (mediaType == FileColumns.MEDIA_TYPE_PLAYLIST) {
                // Playlists are written by postscan, after the media they list.
                mPlayLists.add(new FileEntry(rowId, path, lastModified, fileSize));
            } else if (rowId == 0) {
                ContentValues values = values(path, lastModified, fileSize, mediaType);
                // DATE_ADDED is set only on insert, so an update keeps the first value.
                values.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                mMediaInserter.insert(mFilesUri, values);
            } else {
                mMediaProvider.update(ContentUris.withAppendedId(mFilesUri, rowId),
                        values(path, lastModified, fileSize, mediaType), null, null);
            }
        }
    }

    private static ContentValues values(String path, long lastModified, long size, int mediaType) {
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, path);
        values.put(FileColumns.FORMAT, MediaFile.getFormatCodeForFile(path));
        values.put(FileColumns.DATE_MODIFIED, lastModified);
        values.put(FileColumns.SIZE, size);
        values.put(FileColumns.MEDIA_TYPE, mediaType);
        return values;
    }

    /** Deletes rows by _id, a batch at a time. */
    protected static class MediaBulkDeleter {
        /**
         * delete queues ids, and the 100th queued id triggers a flush. The caller must call flush
         * at the end to send the rest.
         */
        private static final int BATCH = 100;
        private final ContentProviderClient mProvider;
        private final Uri mBaseUri;
        private final ArrayList<String> mIds = new ArrayList<>();

        public MediaBulkDeleter(ContentProviderClient provider, Uri baseUri) {
            mProvider = provider;
            mBaseUri = baseUri;
        }

        public void delete(long id) throws RemoteException {
            mIds.add(Long.toString(id));
            if (mIds.size() >= BATCH) {
                flush();
            }
        }

        public void flush() throws RemoteException {
            if (mIds.isEmpty()) {
                return;
            }
            // Builds one placeholder per id. For example, 3 ids give "_id IN (?,?,?)".
            String[] marks = new String[mIds.size()];
            Arrays.fill(marks, "?");
            mProvider.delete(mBaseUri, FileColumns._ID + " IN (" + String.join(",", marks) + ")",
                    mIds.toArray(new String[0]));
            // Cleared only after the delete returns, so if it throws, the ids stay queued.
            mIds.clear();
        }
    }

    /** Scans the folders, each with what lies under it. */
    public abstract void scanDirectories(String[] directories);

    /** Walks a folder and hands each file to the client; files under a .nomedia folder are not media. */
    protected void processDirectory(String path, ScanClient client) throws RemoteException {
        // Climbs from the folder through its parents and stops at the first one holding .nomedia.
        // For example, scanning /a/b when /a/.nomedia exists marks everything under /a/b.
        boolean noMedia = false;
        for (File dir = new File(path); dir != null && !noMedia; dir = dir.getParentFile()) {
            noMedia = new File(dir, NOMEDIA).exists();
        }
        walk(new File(path), client, noMedia);
    }

    private void walk(File dir, ScanClient client, boolean noMedia) throws RemoteException {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-folder or an unreadable folder, and then it is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A .nomedia mark holds for the whole subtree below it.
                walk(file, client, noMedia || new File(file, NOMEDIA).exists());
            } else {
                // The .nomedia file keeps its own row, so that its removal is seen.
                client.scanFile(file.getPath(), file.lastModified() / 1000, file.length(),
                        noMedia && !NOMEDIA.equals(file.getName()));
            }
        }
    }

    /** Writes the playlist files that the walk gathered. */
    protected void postscan(String[] directories) throws RemoteException {
        for (FileEntry playlist : mPlayLists) {
            ContentValues values = values(playlist.mPath, playlist.mLastModified, playlist.mSize,
                    FileColumns.MEDIA_TYPE_PLAYLIST);
            // A playlist without a row is inserted directly through the provider, not through
            // mMediaInserter.
            if (playlist.mRowId == 0) {
                values.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                mMediaProvider.insert(mFilesUri, values);
            } else {
                mMediaProvider.update(ContentUris.withAppendedId(mFilesUri, playlist.mRowId),
                        values, null, null);
            }
        }
    }

    /** MTP storage id of the volume holding the path: the volume's index in the upper half. */
    protected int getStorageId(String path) {
        StorageManager sm = mContext.getSystemService(StorageManager.class);
        // A path on no listed volume gives an index of -1, which becomes STORAGE_ID_INVALID.
        int index = Arrays.asList(sm.getVolumeList()).indexOf(sm.getStorageVolume(new File(path)));
        // The index goes in the upper 16 bits, plus one. For example, index 0 gives 0x10001 and
        // index 1 gives 0x20001.
        return index < 0 ? StorageVolume.STORAGE_ID_INVALID : ((index + 1) << 16) + 1;
    }

    /** Masks a path for the log: the same path always gives the same mask. */
    protected static String encodeStringResource(String s) {
        // The mask comes from hashCode, so two different paths can share it.
        return s == null ? null : "#" + Integer.toHexString(s.hashCode());
    }

    protected void printScanResultLogs(long totalTimeStart, long prescanTime, long totalWorkStart,
            long directoryTime) {
        // prescanTime is a length of time, while the other arguments are timestamps. For example,
        // a start of 0, prescan 50, work start 300 and end 320 log a walk of 250, a postscan of 20
        // and a total of 320.
        Log.d(TAG, "prescan " + prescanTime + "ms, walk "
                + (totalWorkStart - totalTimeStart - prescanTime) + "ms (bulk insert "
                + mTotalBulkInserterTime + "ms), postscan " + (directoryTime - totalWorkStart)
                + "ms, total " + (directoryTime - totalTimeStart) + "ms");
        Log.d(TAG, "deleted " + mPrescanBulkDeleted + " (image " + mDeleteImageNum + ", audio "
                + mDeleteAudioNum + ", video " + mDeleteVideoNum + ", other " + mDeleteEtcNum
                + "), images after prescan " + mOriginalCount + ", written " + mFileParsingStat);
    }

    /** Frees what the scan gathered and the provider client; the scanner is done. */
    protected void releaseResources() {
        // Closing the client leaves this scanner unusable.
        mFileCache.clear();
        mPlayLists.clear();
        mMediaProvider.close();
    }
}
