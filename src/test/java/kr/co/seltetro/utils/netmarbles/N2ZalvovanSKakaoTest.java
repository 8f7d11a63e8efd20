/*
 * Checks Kakao friends, unregistering and messages for a signed-in session connected to the Kakao
 * channel. connectKakao sets up that session, fills the static app buddy list once and clears the
 * received calls. Each test can then read its own native answer, either through answered, which
 * clears calls, or through Game.calls, which doesn't. The friend id it returns is the first app
 * buddy.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.core.LogImpl;

import host.Play;
import nativegame.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSKakaoTest {

    /** Starts the game, signs in, connects Kakao and returns the id of a friend; the game is cleared. */
    public static String connectKakao() {
        Play.start();
        N2ZalvovanSSession.JcreateSession();
        Play.idle();
        N2ZalvovanSSession.JSignIn();
        Play.idle();
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Play.idle();
        // The Kakao channel connect must succeed before any friend call is made.
        assertEquals(true, Game.calls("nativeConnectToChannel").get(0).arg(0));
        // The first fetch fills mKakaoAppBuddyList, and its answer is dropped with the other
        // received calls.
        N2ZalvovanSKakao.JgetKakaoFriendList();
        Play.idle();
        Game.take();
        return N2ZalvovanSKakao.mKakaoAppBuddyList.get(0).getKakaoID();
    }

    /**
     * Takes and clears all received calls, requires the first to be nativeName, and returns its
     * first argument as a boolean.
     */
    private static boolean answered(String nativeName) {
        List<Game.Call> calls = Game.take();
        assertEquals(nativeName, calls.get(0).name);
        return (Boolean) calls.get(0).arg(0);
    }

    @Test
    public void friendListGivesTheConnectedPlayersFriends() throws Exception {
        connectKakao();
        // Because connectKakao cleared the calls, the first nativeKakaoFriendList call is the
        // answer to this fetch.
        N2ZalvovanSKakao.JgetKakaoFriendList();
        Play.idle();

        Game.Call call = Game.calls("nativeKakaoFriendList").get(0);
        assertEquals(true, call.arg(0));
        JSONObject json = new JSONObject((String) call.arg(1));
        assertEquals(0, json.getJSONObject("result").getInt("code"));
        // The JSON lists two app buddies, and its first kakaoID matches the static list.
        assertEquals(2, json.getJSONArray("appBuddyList").length());
        assertEquals(json.getJSONArray("appBuddyList").getJSONObject(0).getString("kakaoID"),
                N2ZalvovanSKakao.mKakaoAppBuddyList.get(0).getKakaoID());
        assertTrue(json.getJSONArray("buddyList").length() > 0);
    }

    @Test
    public void unregisterDisconnectsKakaoSoFriendsFail() {
        connectKakao();
        // After unregistering, the friend list fails and the static app buddy list is set to null.
        N2ZalvovanSKakao.JkakaoUnregister();
        Play.idle();
        assertTrue(answered("nativeKakaoUnregister"));

        N2ZalvovanSKakao.JgetKakaoFriendList();
        Play.idle();
        assertFalse(answered("nativeKakaoFriendList"));
        assertNull(N2ZalvovanSKakao.mKakaoAppBuddyList);
    }

    @Test
    public void messagesGoToFriendsOnly() throws Exception {
        String friend = connectKakao();
        N2ZalvovanSKakao.JsendKakaoMessage(friend, "play with me", "game://invite", "Play");
        Play.idle();
        assertTrue(answered("nativeKakaoSendMessage"));
        // The message's receiver appears in the logs as ReceiverId=<friend id>.
        assertTrue(LogImpl.getInstance().getLogs().toString().contains("ReceiverId=" + friend));

        // An empty file in the cache dir serves as the image path.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "message.png");
        assertTrue(image.createNewFile());
        N2ZalvovanSKakao.JsendKakaoMessageWithBitmap(friend, "look", "game://invite", "Play", image.getPath());
        Play.idle();
        assertTrue(answered("nativeKakaoSendMessage"));

        // An id that is not an app buddy fails with code 0x10001 (65537). The earlier answered
        // call cleared the received calls, so get(0) is this answer.
        N2ZalvovanSKakao.JsendKakaoMessage("stranger", "play with me", "game://invite", "Play");
        Play.idle();
        Game.Call call = Game.calls("nativeKakaoSendMessage").get(0);
        assertEquals(false, call.arg(0));
        assertEquals(0x10001, new JSONObject((String) call.arg(1)).getInt("code"));
    }
}
