package android.mtp;

/**
 * Runnable that calls MtpStorageManager.runCheckTask with the stored manager.
 */
public final class MtpStorageManagerTask implements Runnable {
    private final MtpStorageManager manager;

    public MtpStorageManagerTask(MtpStorageManager mtpStorageManager) {
        this.manager = mtpStorageManager;
    }

    @Override
    public void run() {
        MtpStorageManager.runCheckTask(this.manager);
    }
}
