/*
 * A cancelled result for request code 9001 reaches the game as
 * nativeCustomGooglePlusConnect(false, 0), and onConnected reaches it as (true, 0). Bridge.one
 * requires each call to be the only one of its name and clears the received calls in between.
 */
package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.one;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Play;

@RunWith(RobolectricTestRunner.class)
public class N2CustomGooglePlusTest {
    @Test
    public void signInResultAndConnectionReachTheGame() {
        Play.start();
        shadowOf(Play.top()).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false, 0), one("nativeCustomGooglePlusConnect").args);
        N2CustomGooglePlus.getInstance().onConnected(null);
        assertEquals(Arrays.asList(true, 0), one("nativeCustomGooglePlusConnect").args);
    }
}
