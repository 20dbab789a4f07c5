/*
 * Rescans chosen directories of the external media volume rather than the whole store. For each
 * directory, prescan pages through the files-table rows whose path falls in that directory's
 * string range. It deletes rows whose files are gone and caches the rest in mFileCache before
 * processDirectory runs for the same directory. scanDirectories does this per directory, then
 * flushes the batched inserter and runs postscan once over all directories. The inserter, playlist
 * list and parsing statistics are inherited fields that are reset at the start of each call and
 * released at the end.
 */
package android.media;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class PartialMediaScanner extends MediaScanner {
    private static final String TAG = "PartialMediaScanner";
    /**
     * Clears mFileCache on entry, so the cache only ever covers the directory most recently passed
     * in; deleted rows are also tallied into the per-type and bulk-delete counters.
     */
    private void prescan(String fileName) throws RemoteException {
        Cursor c = null;

        StringBuilder whereBuilder = new StringBuilder();

        whereBuilder.append(MediaStore.Files.FileColumns._ID).append(">? AND ");
        whereBuilder.append(MediaStore.Files.FileColumns.DATA).append(">= ?");
        whereBuilder.append(" AND ");
        whereBuilder.append(MediaStore.Files.FileColumns.DATA).append(" < ?");

        String where = whereBuilder.toString();
        // The upper bound is the path with "0" appended, so matches are fileName itself or strings
        // continuing it with a character that sorts below '0'. For example, with /sdcard/DCIM, the
        // row /sdcard/DCIM/a.jpg matches because '/' sorts just below '0'. Slot 0 is refilled for
        // each page.
        String[] selectionArgs = new String[] {"", fileName, fileName + "0"} ;

        mIsFileCacheFull = false;
        mFileCache.clear();

        Uri newUri = mFilesUri.buildUpon().appendQueryParameter("deletedata", "false").build();

        MediaBulkDeleter deleter = new MediaBulkDeleter(mMediaProvider, newUri);

        // Rows are read in pages of 3000 ordered by _id; column order is fixed by the SELECT below.
        String fullTableScanQuery = "SELECT _id, _data, format, date_modified, media_type, _size FROM files INDEXED BY path_index WHERE "
                + where + " ORDER BY _id limit 3000";
        // The raw SQL travels as an encoded path segment; its three ? placeholders are bound from
        // selectionArgs in order.
        Uri rawQueryUri = Uri.parse("content://media/external/sec/media/raw_sql").buildUpon()
                .appendEncodedPath(fullTableScanQuery).build();
        FileEntry entry = null;
        int fileArrayIdx = 0;

        // Each page asks for _id greater than the last id seen, starting below every id, so no row
        // is read twice; the loop stops on a null or empty page.
        long lastRowId = Long.MIN_VALUE;
        try {
            while(true) {
                selectionArgs[0] = "" + lastRowId;

                // The previous page's cursor is closed before the next query replaces it.
                if (c != null) {
                    c.close();
                    c = null;
                }

                c = mMediaProvider.query(rawQueryUri, null, null, selectionArgs, null, null);
                if (c == null || c.getCount() == 0) {
                    break;
                }

                while(c.moveToNext()) {
                    long rowId = c.getLong(0);
                    String path = c.getString(1);
                    int format = c.getInt(2);
                    long lastModified = c.getLong(3);
                    long size = c.getLong(5);
                    lastRowId = rowId;
                    if (path != null && path.startsWith("/")) {
                        boolean exists = false;
                        try {
                            // A failed access call leaves exists false, so the row is handled as
                            // missing.
                            exists = Os.access(path, OsConstants.F_OK);
                        } catch(ErrnoException e1) {
                        }
                        // Existing files and abstract objects are cached; other missing rows are deleted.
                        if (exists || MtpConstants.isAbstractObject(format)) {
                            // Rows that exist but whose path has 'm' as its second character are
                            // deleted instead of cached.
                            if (path.charAt(1) != 'm') {
                                // At most 40000 entries are cached per prescan; later rows are
                                // skipped and mIsFileCacheFull records that the cache overflowed.
                                if (fileArrayIdx < 40000) {
                                    entry = new FileEntry(rowId, path, lastModified, size);
                                    // Keys are lowercased so lookups can ignore case.
                                    mFileCache.put(path.toLowerCase(), entry);
                                    ++fileArrayIdx;
                                } else {
                                    mIsFileCacheFull = true;
                                }
                            } else {
                                deleter.delete(rowId);
                            }
                        } else {
                            // media_type is read only for rows about to be deleted, to pick which
                            // counter to raise.
                            int deleteMediaType = c.getInt(4);
                            // Missing playlist rows are left in place.
                            if (deleteMediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST) {
                                if (deleteMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                    ++mDeleteImageNum;
                                } else if (deleteMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                                    ++mDeleteAudioNum;
                                } else if (deleteMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                    ++mDeleteVideoNum;
                                } else {
                                    ++mDeleteEtcNum;
                                }

                                ++mPrescanBulkDeleted;
                                deleter.delete(rowId);
                                // After a .nomedia row is queued for deletion, pending deletes are
                                // flushed first. Then, if the parent directory still exists, the
                                // provider is asked to unhide it on this scanner's volume.
                                if (path.toLowerCase(Locale.US).endsWith("/.nomedia")) {
                                    deleter.flush();
                                    String parent = new File(path).getParent();
                                    boolean parentExists = false;
                                    try {
                                        parentExists = Os.access(parent, OsConstants.F_OK);
                                    } catch(ErrnoException e1) {
                                    }
                                    if (parentExists) {
                                        Bundle args = new Bundle();
                                        args.putString("volume", mVolumeName);
                                        mMediaProvider.call("unhide", parent, args);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // Flushing here applies queued deletes even when the paging loop throws.
            deleter.flush();
        }
        mOriginalCount = 0;
        // mOriginalCount stays 0 when the image count query returns null or no row.
        c = mMediaProvider.query(mImagesUri, ID_PROJECTION_COUNT, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                mOriginalCount = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void scanDirectories(String[] directories) {
        long prescanTime = 0, totalWorkStart = 0, directoryTime = 0,
        totalTimeStart = System.currentTimeMillis();

        try {
            if (mFileParsingStat == null) {
                mFileParsingStat = new HashMap<>();
            } else {
                mFileParsingStat.clear();
            }

            mPlayLists.clear();
            // Inserts from every directory share one inserter with batches of 100, flushed once
            // after the loop.
            mMediaInserter = new MediaInserter(mMediaProvider, 100);

            for (String directory : directories) {
                long start = System.currentTimeMillis();
                prescan(directory);
                prescanTime += System.currentTimeMillis() - start;
                Log.v(TAG, "processDirectory :  " + encodeStringResource(directory));
                // The storage id is set before processDirectory runs, so it matches the directory
                // being processed.
                mStorageId = getStorageId(directory);
                processDirectory(directory,mClient);
                }

            long start = System.currentTimeMillis();
            mMediaInserter.flushAll();
            // Only the final flush is timed into mTotalBulkInserterTime.
            mTotalBulkInserterTime += System.currentTimeMillis() - start;
            mMediaInserter = null;

            totalWorkStart = System.currentTimeMillis();
            postscan(directories);
            directoryTime = System.currentTimeMillis();
            // The four timestamps split the run into prescan, directory work and postscan phases
            // for logging.
            printScanResultLogs(totalTimeStart,prescanTime,totalWorkStart,directoryTime);

        } catch (SQLException e) {
            // Errors are logged and not rethrown, so callers see no failure; an error inside the
            // loop also skips the flush and postscan.
            Log.e(TAG, "SQLException in MediaScanner.scan()", e);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "UnsupportedOperationException in MediaScanner.scan()", e);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in MediaScanner.scan()", e);
        } finally {
            // Runs on every exit path; nulling mFileParsingStat makes the next call create a fresh
            // map.
            releaseResources();
            mFileParsingStat = null;
        }
    }

    public PartialMediaScanner(Context c) {
        // The volume name is fixed to external, which prescan also passes to the unhide call.
        super(c, "external");
    }
}
