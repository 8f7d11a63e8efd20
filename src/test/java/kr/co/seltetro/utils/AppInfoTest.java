/*
 * Checks the byte layout AppInfo.getAppIcon gives for an installed package's icon, and null for an
 * unknown package.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.zalvovan.n2baduk.Baduk;

import host.Play;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A9: an app's icon as width, height (little endian) and pixels. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void appIconIsSizeThenPixels() {
        Baduk baduk = Play.start();
        Bitmap icon = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.WHITE);
        shadowOf(baduk.getPackageManager()).setApplicationIcon("com.example.chat",
                new BitmapDrawable(baduk.getResources(), icon));

        byte[] info = AppInfo.getAppIcon("com.example.chat");
        // 8 header bytes (two 32-bit sizes) plus 2 × 3 pixels × 4 bytes each gives 32 bytes.
        assertEquals(8 + 2 * 3 * 4, info.length);
        // Width 2 reads 2,0,0,0 and height 3 reads 3,0,0,0. The first white pixel follows as four
        // 0xFF bytes, which are -1 as signed Java bytes.
        assertArrayEquals(new byte[] {2, 0, 0, 0, 3, 0, 0, 0, -1, -1, -1, -1},
                Arrays.copyOf(info, 12));

        assertNull(AppInfo.getAppIcon("com.example.missing"));
    }
}
