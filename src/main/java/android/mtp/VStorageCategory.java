/*
 * Builds a virtual MTP storage whose top level is a list of category directories read from the
 * "mediacategories" XML resource, each holding default item directories; a file goes to the first
 * category whose isPathMatch accepts its extension. Two concurrent maps hold state: directory id
 * to VDir, filled through saveDir, and file path to VObject, filled through saveMediaFile.
 * getList, removeFile and the rescans all read these maps. dbChange debounces change notices into
 * one delayed rescan that adds newly recorded MediaStore files and removes mapped paths gone from
 * disk. Capacity comes from StatFs on the external storage directory.
 */
package android.mtp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VStorageCategory
    extends VStorage
{
    /**
     * Kept in XML order; getList(0) returns them in this order and addFile tries them in this
     * order.
     */
    private List<VDir> mCategories = new ArrayList<VDir>();
    /**
     * Keyed by file path; addFile uses it to skip files already placed, and scanDeletedFile checks
     * each key against the disk.
     */
    private Map<String, VObject> mMdFileMap;
    /**
     * Looked up by getList for any nonzero id and by removeFile to find an object's parent and
     * grandparent directories.
     */
    private Map<Integer, VDir> mVDirMap = new ConcurrentHashMap<Integer, VDir>();
    /**
     * Lower bound, in seconds, for DATE_ADDED in scanAddedFile's query; starting at construction
     * means a rescan only picks up files added after this storage was created.
     */
    private long mStartListenTime;

    public VStorageCategory(Context context)
    {
        super(context, 268435457, 2);
        mMdFileMap = new ConcurrentHashMap<String, VObject>();
        // Divided by 1000 because MediaStore's DATE_ADDED column is in seconds.
        mStartListenTime = System.currentTimeMillis() / 1000;

        Log.d("VStorage", "VStorage of category created");

        XmlResourceParser xml = null;
        try {
            // The resource is resolved by name at run time, in the context's own package.
            int id = getContext().getResources().getIdentifier("mediacategories", "xml", getContext().getPackageName());
            xml = getContext().getResources().getXml(id);
            if (xml == null) {
                Log.e("VStorage", "category xml is empty");
                return;
            }

            VDir currentCategory = null;

            // Single pass: a "categories" tag sets the storage name, a "category" start tag builds
            // a directory, "item" tags that follow attach default directories to it, and the
            // category's end tag files it in mCategories, so items depend on an enclosing
            // category.
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (xml.getName().equals("categories")) {
                            mName = getRString(xml.getAttributeValue(0));
                        } else if (xml.getName().equals("category")) {
                            String categoryName = "null", path = "null";
                            String[] categoryRegex = null;
                            int mediatype = 0;
                            int level = 1;

                            // Attributes are read by position, so their order in the XML does not
                            // matter; any unrecognised name leaves the defaults: name and path
                            // "null", media type 0, level 1.
                            for (int i = 0; i < 5; ++i) {
                                String attr = xml.getAttributeName(i);
                                if (attr.equals("name")) {
                                    categoryName = getRString(xml.getAttributeValue(i));
                                } else if (attr.equals("mediatype")) {
                                    mediatype = xml.getAttributeIntValue(i, 0);
                                } else if (attr.equals("level")) {
                                    level = xml.getAttributeIntValue(i, 1);
                                } else if (attr.equals("path")) {
                                    path = xml.getAttributeValue(i);
                                } else if (attr.equals("filter")) {
                                    String tmp = xml.getAttributeValue(i);
                                    // A comma-separated filter such as "jpg,png" becomes {"jpg",
                                    // "png"}.
                                    categoryRegex = tmp.split(",");
                                }
                            }

                            // The backing folder is created when absent, so the category has a
                            // real path on disk.
                            File tmpdir = new File(path);
                            if (!tmpdir.exists()) {
                                tmpdir.mkdirs();
                            }

                            // Level 2 selects a V2levelDir; any other value, including the default
                            // 1, selects a V1levelDir.
                            if (level == 2) {
                                currentCategory = new V2levelDir(getNewID(), 0, mediatype, path, categoryName, categoryRegex, this);
                            } else {
                                currentCategory = new V1levelDir(getNewID(), 0, mediatype, path, categoryName, null, categoryRegex, this, false);
                            }
                        } else if (xml.getName().equals("item")) {
                            String itemName = "null", path = "null", itemType = "null";
                            for (int i = 0; i < 3; ++i) {
                                String attr = xml.getAttributeName(i);
                                if (attr.equals("title")) {
                                    String title = xml.getAttributeValue(i);
                                    // The two camera titles combine the CAMERA string with a
                                    // bracketed memory label; every other title is used directly
                                    // as a string key.
                                    if (title.equals("INT_DCIM")) {
                                        itemName = getRString("CAMERA") + "[" + getRString("INT_MEM") + "]";
                                    } else if (title.equals("EXT_DCIM")) {
                                        itemName = getRString("CAMERA") + "[" + getRString("EXT_MEM") + "]";
                                    } else {
                                        itemName = getRString(title);
                                    }
                                } else if (attr.equals("path")) {
                                    path = xml.getAttributeValue(i);
                                } else if (attr.equals("type")) {
                                    itemType = xml.getAttributeValue(i);
                                }
                            }

                            //create corresponding dir for item
                            currentCategory.addDefaultDir(new V1levelDir(getNewID(), currentCategory.mId, currentCategory.mMediaType, path, itemName, path, currentCategory.mRegex, this, itemType.equals("ext")));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Adding the category only at its end tag means all of its items are
                        // attached before it becomes visible to getList and addFile.
                        if (xml.getName().equals("category")) {
                            mCategories.add(currentCategory);
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // After a parse or IO failure, the categories completed so far stay in place and the
            // size computation below still runs.
            Log.e("VStorage", "category xml parse error" + e.getMessage());
        } catch (IOException e) {
            Log.e("VStorage", "category xml IO excpetion " + e.getMessage());
        } finally {
            if (xml != null) {
                xml.close();
            }
        }

        // Sizes are added to whatever totals VStorage already holds.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        mTotalSize += stat.getTotalBytes();
        mFreeSize += stat.getAvailableBytes();
        Log.d("VStorage", "Total size:" + mTotalSize + " Free size:" + mFreeSize);
    }

    /**
     * Collects existing regular files whose rows have DATE_ADDED at or after mStartListenTime,
     * then adds them through addFile. The new bound is taken before the query, so a file recorded
     * during the scan is seen again next time, where addFile's duplicate check skips it.
     */
    private void scanAddedFile() {
        long changedtime = System.currentTimeMillis() / 1000;
        List<String> addedFiles =new ArrayList<String>();


        Uri uri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = getContext().getContentResolver();


        String selection = MediaStore.Files.FileColumns.DATE_ADDED + " >= " + mStartListenTime;
        String[] projection = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        Cursor cursor = resolver.query(uri, projection, selection, null, null);

        // Returning here leaves mStartListenTime unchanged, so the same time window is queried
        // again on the next rescan.
        if (cursor.getCount() == 0) {
            cursor.close();
            Log.e("VStorage", "Check dbchange MediaStore objects is empty.");
            return;
        }
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            try {
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                if(fileName != null) {
                    File file = new File(fileName);
                    // A row whose file is missing on disk is skipped, and the scan goes on.
                    if(!file.exists()){
                        LogPrint("VStorage", fileName + "from db is not exsit, suspect db error");
                        continue;
                    }
                    if(file.isFile())
                    {
                        addedFiles.add(fileName);
                    }
                }
            } catch (Exception e){
                // An exception ends the loop, but the paths already collected are still added and
                // the time window still advances.
                Log.e("VStorage", e.getMessage());
                break;
            }
        }

        cursor.close();
        // Files are added only after the cursor is closed.
        for(String fileName: addedFiles) {
            Log.d("VStorage", "scaned file " + fileName + " is added.");
            addFile(fileName);
        }

        mStartListenTime = changedtime;
    }

    /**
     * Paths are gathered first and removed afterwards through removeFile, which itself deletes
     * entries from mMdFileMap.
     */
    private void scanDeletedFile() {
        if(!mMdFileMap.isEmpty()) {
            List<String> removedFiles =new ArrayList<String>();
            for (Map.Entry<String, VObject> fe : mMdFileMap.entrySet()) {
                String key = fe.getKey();
                File file = new File(key);
                if(!file.exists()){
                    Log.d("VStorage", "scaned file:" + key + " is removed.");
                    removedFiles.add(key);
                }
            }
            for(String fileName: removedFiles) {
                removeFile(fileName);
            }
        }
    }

    /**
     * Ignores null, missing, non-regular, hidden or hidden-parent, already mapped and
     * extensionless paths. Otherwise the text after the last dot is the type: for
     * "/sdcard/Music/song.mp3" it is "mp3", and the first category accepting it receives the file.
     */
    @Override
    public void addFile(String path) {
        File file;
        File dirfile;

        if (path == null) {
            return;
        }

        file = new File(path);

        if(!file.exists()){
            LogPrint("VStorage", "add file is not exsited " + path);
            return;
        }

        if (!file.isFile()) {
            return;
        }

        dirfile = file.getParentFile();
        if (file.isHidden() || dirfile.isHidden()) {
            LogPrint("VStorage", "skip hidden file or directory");
            return;
        }

        LogPrint("VStorage", "VStorageCategory add file " + path);

        if (mMdFileMap.containsKey(path)) {
            LogPrint("VStorage", "VStorageCategory already contain path");
            return;
        }

        int filetypeindex = path.lastIndexOf(".");
        if (filetypeindex == -1) {
            return;
        } else {
            String filetypestr = path.substring(filetypeindex + 1);
            for (VDir dir: mCategories) {
                if (dir.isPathMatch(filetypestr)) {
                    LogPrint("VStorage", "VStorageCategory found match type " + dir.mMediaType);
                    dir.addFile(path);
                    break;
                }
            }
        }
    }

    /**
     * A later directory registered under the same id replaces the earlier one.
     */
    @Override
    public void saveDir(int id, VDir dir) {
        mVDirMap.put(id, dir);
    }

    @Override
    public void saveMediaFile (String path, VObject obj) {
        mMdFileMap.put(path, obj);
    }

    /**
     * Drops the mapping, reports the removal and detaches the object from its parent. If that
     * parent is left empty, is not top-level and its folder no longer exists, the parent is also
     * unregistered, reported and detached from its own parent. This climbs one level only.
     */
    @Override
    public void removeFile(String path) {
        if (path == null) {
            return;
        }

        VObject obj = mMdFileMap.get(path);
        if (obj == null) {
            LogPrint("VStorage", "path " + path + " is not enumerated yet.");
            return;
        }

        LogPrint("VStorage", "VStorageCategory found remove path=" + path + " id " + obj.mId);

        mMdFileMap.remove(obj.mPath);
        sendVObjRemove(getID(), obj);

        LogPrint("VStorage", "obj removed : " + obj.mPath);

        VDir parent = mVDirMap.get(obj.mPid);
        if (parent != null) {
            parent.removeList(obj);
            // Directories with parent id 0, such as the categories built in the constructor, are
            // never removed here.
            if (parent.isListEmpty() && parent.mPid != 0) {
                if (!new File(parent.mPath).exists()) {
                    parent.enumerated = false;
                    mVDirMap.remove(parent.mId);
                    sendVObjRemove(getID(), parent);

                    VDir grandpa = mVDirMap.get(parent.mPid);
                    if (grandpa != null) {
                        grandpa.removeDir(parent);
                    }
                }
            }
        }
    }

    /**
     * While a rescan is pending, further calls do nothing. The flag is cleared at the start of the
     * run, so a change that arrives during a scan schedules another one.
     */
    @Override
    public void dbChange() {
        if (!mDbChanged.get()) {
            mDbChanged.set(true);
            mVStorageHandler.postDelayed(new Runnable() {
                 @Override
                public void run() {
                     mDbChanged.set(false);
                     scanAddedFile();
                     scanDeletedFile();
                }
            }, 2000);
        }
    }

    @Override
    public VObject[] getList(int id) {
        VObject[] vObjs = null;
        // Id 0 is the root and lists the categories, or returns null when none were parsed; any
        // other id unknown to mVDirMap also gives null.
        if (id == 0) {
            if (mCategories.isEmpty()) {
                return null;
            }
            vObjs = new VObject[mCategories.size()];
            for (int i = 0; i < mCategories.size(); ++i) {
                vObjs[i] = mCategories.get(i);
            }
        } else {
            VDir dir = mVDirMap.get(id);
            if (dir == null) {
                return null;
            }
            vObjs = dir.getList();
        }
        return vObjs;
    }
}
