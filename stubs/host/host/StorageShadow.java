package host;

import android.os.StatFs;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the device's storage: StatFs answers with this machine's figures for a path that
 * nothing registered (ShadowStatFs.registerStats still wins), and refuses a path that does not
 * exist as the device's StatFs does.
 */
@Implements(StatFs.class)
public class StorageShadow extends ShadowStatFs {

    @Override
    @Implementation
    protected void __constructor__(String path) {
        restat(path);
    }

    @Override
    @Implementation
    protected void restat(String path) {
        File file = new File(path);
        if (!file.exists()) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        super.restat(path);
        if (getBlockCount() == 0) {
            registerStats(path, blocks(file.getTotalSpace()), blocks(file.getFreeSpace()), blocks(file.getUsableSpace()));
            super.restat(path);
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / BLOCK_SIZE);
    }
}
