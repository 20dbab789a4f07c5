package android.mtp;

import java.util.function.Predicate;

/**
 * Predicate that passes its stored id and each MtpObject to
 * MtpStorageManager._lambda$getObjects$1.
 */
public final class MtpStorageManagerObjectFilter implements Predicate {
    private final int id;

    public MtpStorageManagerObjectFilter(int n) {
        this.id = n;
    }

    @Override
    public final boolean test(Object object) {
        return MtpStorageManager._lambda$getObjects$1(this.id, (MtpStorageManager.MtpObject)object);
    }
}
