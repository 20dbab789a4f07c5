package android.mtp;

import java.util.function.Predicate;

/**
 * Predicate that passes its stored format and each MtpObject to
 * MtpStorageManager.matchesFormat.
 */
public final class MtpStorageManagerObjectFilter implements Predicate<MtpStorageManager.MtpObject> {
    private final int format;

    public MtpStorageManagerObjectFilter(int format) {
        this.format = format;
    }

    @Override
    public boolean test(MtpStorageManager.MtpObject object) {
        return MtpStorageManager.matchesFormat(this.format, object);
    }
}
