package android.mtp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the virtual MTP storages. Object IDs are unique across all storages; ID 0 is a
 * storage's root. A MediaStore change reaches dbChange through an observer on the external files
 * URI, and dbChange runs its delayed scans on mVStorageHandler.
 */
abstract class VStorage
{
    /** Sent for each object that is gone, with the storage ID and the object ID as extras. */
    public static final String ACTION_VOBJ_REMOVED = "android.mtp.action.VOBJ_REMOVED";

    private static final AtomicInteger sLastID = new AtomicInteger(0);

    private Context mContext;
    private int mStorageID;
    /** The storage type that the subclass gives. */
    public int mType;
    public String mName;
    public long mTotalSize = 0;
    public long mFreeSize = 0;
    public AtomicBoolean mDbChanged = new AtomicBoolean(false);
    public Handler mVStorageHandler;

    public VStorage(Context context, int id, int type)
    {
        mContext = context;
        mStorageID = id;
        mType = type;

        HandlerThread thread = new HandlerThread("VStorage");
        thread.start();
        mVStorageHandler = new Handler(thread.getLooper());

        // Without a handler, onChange runs on the notifying thread; dbChange only schedules.
        context.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        dbChange();
                    }
                });
    }

    public Context getContext() {
        return mContext;
    }

    public int getID() {
        return mStorageID;
    }

    public static int getNewID() {
        return sLastID.incrementAndGet();
    }

    /** The string resource of this name in the context's package. */
    public String getRString(String name) {
        Resources res = mContext.getResources();
        return res.getString(res.getIdentifier(name, "string", mContext.getPackageName()));
    }

    public static void LogPrint(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Tells the MTP host that the object is gone. */
    public void sendVObjRemove(int storageID, VObject obj) {
        Intent intent = new Intent(ACTION_VOBJ_REMOVED);
        intent.putExtra("storage_id", storageID);
        intent.putExtra("object_id", obj.mId);
        mContext.sendBroadcast(intent);
    }

    public abstract VObject[] getList(int id);

    public abstract void removeFile(String path);

    public abstract void dbChange();

    public void addFile(String path) {
    }

    public void removeDir(String path) {
    }

    public void saveDir(int id, VDir dir) {
    }

    public void saveMediaFile(String path, VObject obj) {
    }
}
