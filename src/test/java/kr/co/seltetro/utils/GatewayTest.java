/*
 * Checks Gateway's bridge to the game and the app. Keyboard height and text are passed to the game
 * as native calls, and package and activity details are read from the installed test app. Tasks
 * posted to the render thread run in order off the main looper, while UiThread tasks run on the
 * main looper.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.zalvovan.n2baduk.Baduk;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativegame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A2, A5 and A9 through Gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Test
    public void keyboardHeightAndTextReachTheGameOnTheRenderThread() {
        Play.start();
        // Startup calls are dropped, so the list below holds only the two calls made here.
        Game.take();
        Gateway.CallNativeKeyboardHight(0.25f);
        Gateway.CallNativeSetText("hello");
        Play.idle();
        // The calls arrive in the order issued, with 0.25 passed through unchanged.
        assertEquals("[NativeKeyboardHight(0.25), NativeSetText(\"hello\")]", Game.take().toString());
    }

    @Test
    public void appInfoComesFromTheInstalledPackage() throws Exception {
        Baduk baduk = Play.start();
        assertEquals("50.1", Gateway.GetVersionName());
        assertEquals(222, Gateway.GetVersionCode());
        assertEquals("com.zalvovan.n2baduk", Gateway.GetPackageName());
        assertSame(baduk, Gateway.GetMainActivity());
        assertTrue(Gateway.GetViewHeight() > 0);

        // The expected array is the package's signatures in char-string form, which here is a
        // single string.
        Signature[] signed = baduk.getPackageManager()
                .getPackageInfo("com.zalvovan.n2baduk", PackageManager.GET_SIGNATURES).signatures;
        assertArrayEquals(new String[] {signed[0].toCharsString()}, Gateway.getSignString());
    }

    @Test
    public void runnersRunTasksOnTheUiThreadAndInOrderOnTheRenderThread() {
        Play.start();
        // A synchronized list is used because the tasks add to it from the render thread.
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        for (final String name : new String[] {"gl1", "gl2", "gl3"}) {
            Gateway.GLViewThread(new Runnable() {
                @Override
                public void run() {
                    // Each task records whether it ran on the main looper.
                    ran.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " ui" : " render"));
                }
            });
        }
        Play.idle();
        // All three ran off the main looper, in the order they were posted.
        assertEquals(Arrays.asList("gl1 render", "gl2 render", "gl3 render"), ran);

        ran.clear();
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                ran.add(Looper.myLooper() == Looper.getMainLooper() ? "ui" : "other");
            }
        });
        Play.idle();
        assertEquals(Collections.singletonList("ui"), ran);
    }
}
