/*
 * Tests NMSSManager's native callbacks. certValue() asks for a value for a token, runs posted work
 * and expects exactly one nativeNmsssaCertValue call, whose second argument is the value's length.
 * The tests check that no value comes before JnmsssaRun, that afterwards the value depends on both
 * token and user, and that the integrity check neither calls the game nor finishes the activity.
 */
package com.zalvovan.n2baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Play;
import nativegame.Game;

@RunWith(RobolectricTestRunner.class)
public class NMSSManagerTest {

    private static String certValue(String token) {
        NMSSManager.JnmsssaCertValue(token);
        Play.idle();
        List<Game.Call> calls = Game.take();
        // Exactly one native call must result from one request.
        assertEquals(1, calls.size());
        Game.Call call = calls.get(0);
        assertEquals("nativeNmsssaCertValue", call.name);
        String value = (String) call.arg(0);
        assertEquals(value.length(), call.arg(1));
        return value;
    }

    /** B1, B2: no value before run; after run the value follows the token and the user. */
    @Test
    public void certValueAfterRun() {
        Play.start();
        Game.take();
        NMSSManager.JnmsssaCertValue("t1");
        Play.idle();
        // Before JnmsssaRun a request gives no callback at all.
        assertTrue(Game.take().isEmpty());

        NMSSManager.JnmsssaRun("u1");
        String value = certValue("t1");
        assertFalse(value.isEmpty());
        // The same token and user give the same value; another token changes it.
        assertEquals(value, certValue("t1"));
        assertNotEquals(value, certValue("t2"));

        NMSSManager.JnmsssaRun("u2");
        // A new user changes the value for the same token.
        assertNotEquals(value, certValue("t1"));
    }

    /** B3: the integrity check finds nothing: no native call, the game goes on. */
    @Test
    public void detectApkIntgErrorFindsNothing() {
        Baduk baduk = Play.start();
        Game.take();
        NMSSManager.JnmsssaDetectApkIntgError(true, false);
        Play.idle();
        assertTrue(Game.take().isEmpty());
        assertFalse(baduk.isFinishing());
        assertSame(baduk, Play.top());
    }
}
