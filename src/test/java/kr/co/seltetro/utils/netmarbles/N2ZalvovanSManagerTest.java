/*
 * Checks that N2ZalvovanSManager reports the signed-in player id and the game code set through
 * N2ZalvovanSConfiguration. It also checks that a sign-in listener set on the manager receives the
 * sign-in result. Finally, it checks that connecting the "Facebook" channel logs its permission
 * list, and that activity results fed to the top activity are logged under the same tag.
 */
package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.json;
import static kr.co.seltetro.utils.netmarbles.Bridge.one;
import static kr.co.seltetro.utils.netmarbles.Bridge.playerId;
import static kr.co.seltetro.utils.netmarbles.Bridge.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvovan.Result;
import com.zalvovan.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.Play;
import nativegame.Game;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSManagerTest {
    @Test
    public void managerGivesPlayerAndGameCodeAndTakesListeners() {
        Play.start();
        N2ZalvovanSConfiguration.JsetGameCode("baduk");
        signIn();
        N2ZalvovanSManager manager = N2ZalvovanSManager.getInstance();
        assertEquals(playerId(), manager.getUserKeyNermarbleS());
        assertEquals("baduk", manager.getServiceCodeNermarbleS());

        final List<Result> heard = new ArrayList<>();
        // The listener held in N2ZalvovanSSession.mSignInListener is kept here, so the finally
        // block can put it back even if the sign-in throws.
        Session.SignInListener bridge = N2ZalvovanSSession.mSignInListener;
        manager.setSignInListener(new Session.SignInListener() {
            @Override
            public void onSignIn(Result result) {
                heard.add(result);
            }
        });
        try {
            N2ZalvovanSSession.JSignIn();
            Play.idle();
        } finally {
            manager.setSignInListener(bridge);
        }
        assertTrue(heard.get(0).isSuccess());
        // With the test's listener in place, the result is expected to reach that listener and to
        // record no native call at all.
        assertEquals("[]", Game.calls().toString());
    }

    @Test
    public void facebookGetsItsPermissionsAndActivityResults() {
        Play.start();
        signIn();
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        Game.Call connect = one("nativeConnectToChannel");
        assertEquals(true, connect.arg(0));
        assertFalse(json(connect, 1).getAsJsonObject("channelIds").get("Facebook").getAsString().isEmpty());
        assertTrue(facebookLog().contains("permissions [email, public_profile, user_friends]"));

        // Feeds an activity result into the top activity, and the next check expects the
        // "Facebook" tag to log the request code and RESULT_OK, which Android defines as -1.
        shadowOf(Play.top()).callOnActivityResult(64206, Activity.RESULT_OK, null);
        assertTrue(facebookLog().contains("onActivityResult 64206 -1"));
    }

    /**
     * Collects the message of every log entry under the "Facebook" tag, in log order, so the
     * assertions can look for one exact line with contains.
     */
    private static List<String> facebookLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) messages.add(item.msg);
        return messages;
    }
}
