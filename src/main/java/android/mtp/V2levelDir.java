package android.mtp;

import java.io.File;

/**
 * A category whose media files are grouped one level down, by the folder that holds them. A
 * folder of an item of the category keeps the item's title; any other takes its own name.
 */
class V2levelDir
    extends VDir
{
    public V2levelDir(int id, int pid, int mediatype, String path, String name, String[] regex, VStorage storage) {
        super(id, pid, mediatype, path, name, regex, storage, true);
    }

    @Override
    public void addFile(String path) {
        String folder = new File(path).getParent();
        VDir dir = (VDir)find(folder);
        if (dir == null) {
            dir = new V1levelDir(VStorage.getNewID(), mId, mMediaType, folder, new File(folder).getName(), folder, mRegex, mStorage, false);
            mList.add(dir);
        }
        dir.addFile(path);
    }
}
