package android.mtp;

import java.io.File;

/**
 * A folder that lists its media files: an item folder of a category, or a level-1 category.
 */
class V1levelDir
    extends VDir
{
    /** The folder is on removable memory. */
    public boolean mIsExt;

    /**
     * dirPath is the folder itself for an item folder, which lists the files in it; it is null for
     * a category, which lists the matching files at any depth under its path.
     */
    public V1levelDir(int id, int pid, int mediatype, String path, String name, String dirPath, String[] regex, VStorage storage, boolean isExt) {
        super(id, pid, mediatype, path, name, regex, storage, dirPath == null);
        mIsExt = isExt;
    }

    @Override
    public void addFile(String path) {
        if (find(path) == null) {
            VObject obj = new VObject(VStorage.getNewID(), mId, 1, new File(path).getName(), path);
            mList.add(obj);
            mStorage.saveMediaFile(path, obj);
        }
    }
}
