package android.mtp;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder object of a virtual storage. It records itself with saveDir, and reads its folder on
 * disk on its first getList: the matching files in it, and with deep set, in its subfolders too.
 */
abstract class VDir
    extends VObject
{
    public int mMediaType;
    /** Extensions of the files it takes, each a regular expression matched ignoring case. */
    public String[] mRegex;
    public boolean enumerated = false;
    protected List<VObject> mList = new CopyOnWriteArrayList<VObject>();
    protected VStorage mStorage;
    private boolean mDeep;

    public VDir(int id, int pid, int mediatype, String path, String name, String[] regex, VStorage storage, boolean deep) {
        super(id, pid, 2, name, path);
        mMediaType = mediatype;
        mRegex = regex;
        mStorage = storage;
        mDeep = deep;
        storage.saveDir(id, this);
    }

    /** Puts a media file of this folder's type into it. */
    public abstract void addFile(String path);

    public void addDefaultDir(VDir dir) {
        mList.add(dir);
    }

    public boolean isPathMatch(String filetype) {
        if (mRegex != null) {
            for (String r : mRegex) {
                if (filetype.matches("(?i)" + r.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeList(VObject obj) {
        mList.remove(obj);
    }

    public boolean isListEmpty() {
        return mList.isEmpty();
    }

    public void removeDir(VDir dir) {
        mList.remove(dir);
    }

    public VObject[] getList() {
        if (!enumerated) {
            enumerated = true;
            readDir(new File(mPath));
        }
        return mList.toArray(new VObject[0]);
    }

    /** The listed object of this path, or null. */
    protected VObject find(String path) {
        for (VObject obj : mList) {
            if (obj.mPath.equals(path)) {
                return obj;
            }
        }
        return null;
    }

    private void readDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isHidden()) {
                continue;
            }
            String name = f.getName();
            if (f.isDirectory()) {
                if (mDeep) {
                    readDir(f);
                }
            } else if (name.lastIndexOf(".") != -1 && isPathMatch(name.substring(name.lastIndexOf(".") + 1))) {
                addFile(f.getPath());
            }
        }
    }
}
