package android.media;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;

/**
 * Stand-in for the host's access(2), which Robolectric leaves without a body (it answers false):
 * Os.access answers from the file system, as the prescan needs. Keeps ShadowLinux's other calls.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxAccess extends ShadowLinux {
    @Implementation
    protected boolean access(String path, int mode) throws ErrnoException {
        File file = new File(path);
        if (!file.exists()) {
            throw new ErrnoException("access", OsConstants.ENOENT);
        }
        if ((mode & OsConstants.R_OK) != 0 && !file.canRead()
                || (mode & OsConstants.W_OK) != 0 && !file.canWrite()
                || (mode & OsConstants.X_OK) != 0 && !file.canExecute()) {
            throw new ErrnoException("access", OsConstants.EACCES);
        }
        return true;
    }
}
