package android.mtp;

/**
 * An object of a virtual storage: a file (type 1) or a folder (type 2), with its parent's ID
 * (0 for the storage root).
 */
class VObject
{
    public int mId;
    public int mPid;
    public int mType;
    public String mName;
    public String mPath;

    public VObject(int id, int pid, int type, String name, String path) {
        mId = id;
        mPid = pid;
        mType = type;
        mName = name;
        mPath = path;
    }
}
