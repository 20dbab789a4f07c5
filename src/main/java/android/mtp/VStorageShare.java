/*
 * Presents a fixed, flat list of files given at construction as a virtual MTP storage, with every
 * entry under parent 0. Total size is the sum of the file lengths, and free size is set equal to
 * it. dbChange schedules a check after 1000 ms that drops entries whose files have vanished and
 * reports each removal. removeFile and removeDir drop entries by exact path or by folder. The
 * first getList sets enumerated; removeDir sends removal notices only after that, while removeFile
 * and the check always send them.
 */
package android.mtp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class VStorageShare
    extends VStorage
{
    public List<VObject> mObjects = new ArrayList<VObject>();
    private boolean enumerated = false;

    public VStorageShare(String[] paths, Context context) {
        super(context, 536870913, 1);
        mName = getRString("VMTP_SHARE_TITLE");
        if (paths != null && paths.length > 0) {
            Log.d("VStorage", "VStorage of share created");
        } else {
            return;
        }
        // Null, missing and non-regular paths are skipped, so directories passed in are never
        // listed.
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            File f = new File(path);
            if((f.getPath() == null) || (f.getName() == null)){
                continue;
            }
            if(!f.exists()){
                Log.d("VStorage", "file is not exsited " + path);
                continue;
            }
            if (f.isFile()) {
                mTotalSize += f.length();
                VObject obj = new VObject(getNewID(), 0, 1, f.getName(), f.getPath());
                mObjects.add(obj);
            }
        }
        // Free size equals total size.
        mFreeSize = mTotalSize;
        Log.d("VStorage", "Total size:" + mTotalSize + " Free size:" + mFreeSize);
    }

    @Override
    public void dbChange() {
        if (!mDbChanged.get()) {
            mDbChanged.set(true);
            mVStorageHandler.postDelayed(new Runnable() {
                    @Override
                        public void run() {
                        mDbChanged.set(false);
                        Iterator<VObject> iter = mObjects.iterator();
                        while(iter.hasNext()) {
                            VObject obj = iter.next();
                            File f = new File(obj.mPath);
                            if(!f.exists()){
                                Log.d("VStorage", "share file:" + obj.mPath + " is removed.");
                                sendVObjRemove(getID(), obj);
                                iter.remove();
                            }
                        }
                    }
                }, 1000);
        }
    }

    @Override
    public VObject[] getList(int pid) {
        // Returns a new array each call, so callers cannot change mObjects through it.
        VObject[] vObjs = new VObject[mObjects.size()];
        for (int i = 0; i < mObjects.size(); ++i) {
            vObjs[i] = mObjects.get(i);
        }
        enumerated = true;
        return vObjs;
    }

    @Override
    public void removeFile(String path) {
        if (path == null) {
            return;
        }

        // Every entry with this exact path is removed, so duplicates from the constructor all go.
        Iterator<VObject> iter = mObjects.iterator();
        while (iter.hasNext()) {
            VObject obj = iter.next();
            if (obj.mPath.equals(path)) {
                sendVObjRemove(getID(), obj);
                iter.remove();
            }
        }
    }

    @Override
    public void removeDir(String path) {
        if (path == null) {
            return;
        }

        // Only files inside the folder match, not those whose name merely begins with its path.
        String dir = path.endsWith("/") ? path : path + "/";
        Iterator<VObject> iter = mObjects.iterator();
        while (iter.hasNext()) {
            VObject m = iter.next();
            if (m.mPath.startsWith(dir)) {
                // Before the first getList, entries are dropped without any removal notice.
                if(enumerated) {
                    sendVObjRemove(getID(), m);
                }
                iter.remove();
            }
        }
    }
}
