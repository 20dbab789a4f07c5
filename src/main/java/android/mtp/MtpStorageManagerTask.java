package android.mtp;

/**
 * Runnable that calls MtpStorageManager._lambda$new$0 with the stored manager.
 */
public final class MtpStorageManagerTask implements Runnable {
    private final MtpStorageManager manager;

    public MtpStorageManagerTask(MtpStorageManager mtpStorageManager) {
        this.manager = mtpStorageManager;
    }

    @Override
    public final void run() {
        MtpStorageManager._lambda$new$0(this.manager);
    }
}
