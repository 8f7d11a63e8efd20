/*
 * Exercises the static calls of N2ZalvovanSSession and checks the answers they send back as native
 * calls recorded by Game, read through the Bridge helpers. Each test starts the app again in
 * @Before, and most then sign in. The tests cover session creation, first and repeat sign-in,
 * channel connect and disconnect, connect options, getters, an AES-128 round trip, cipher info,
 * session reset, and moving a player by OTP.
 */
package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.json;
import static kr.co.seltetro.utils.netmarbles.Bridge.one;
import static kr.co.seltetro.utils.netmarbles.Bridge.playerId;
import static kr.co.seltetro.utils.netmarbles.Bridge.signIn;
import static kr.co.seltetro.utils.netmarbles.Bridge.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import host.Play;
import nativegame.Game;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSSessionTest {
    @Before
    public void start() {
        Play.start();
    }

    @Test
    public void createSessionAnswersAndGettersWaitForIt() {
        // With the session cleared, the three getters below are expected to send no native call at
        // all, not even an error answer.
        N2ZalvovanSCommon.getInstance().setSession(null);
        N2ZalvovanSSession.JgetPlayerId();
        N2ZalvovanSSession.JgetGameToken();
        N2ZalvovanSSession.JgetCipherInfo(1);
        Play.idle();
        assertEquals("[]", Game.calls().toString());

        N2ZalvovanSSession.JcreateSession();
        // Right after the session is created, the player id is expected to be empty until sign-in.
        assertEquals(true, one("nativeCreateSession").arg(0));
        assertEquals("", playerId());
    }

    @Test
    public void signInGivesTheSamePlayerEachTimeAndOnAFreshStart() {
        N2ZalvovanSSession.JcreateSession();
        N2ZalvovanSSession.JSignIn();
        Game.Call signIn = one("nativeSignIn");
        // The first two arguments of nativeSignIn are expected to be true and 0. The JSON in
        // argument 2 is expected to list exactly these four channel ids.
        assertEquals(Arrays.asList(true, 0), signIn.args.subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("Facebook", "GooglePlus", "Kakao", "ZalvovanPC")),
                json(signIn, 2).getAsJsonObject("channelIds").keySet());
        String player = playerId();
        assertFalse(player.isEmpty());

        // Connecting a channel and then signing in again is expected to go through that channel,
        // reported as nativeChannelSignIn, and to keep the same player.
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Play.idle();
        Game.take();
        N2ZalvovanSSession.JSignIn();
        assertEquals("Kakao", json(one("nativeChannelSignIn"), 1).get("channel").getAsString());
        assertEquals(player, playerId());

        // After the preferences are wiped and the app restarts, the new session has no player
        // until sign-in. That sign-in is expected to bring back the earlier player, not a new one.
        Bridge.wipePreferences();
        Play.start();
        N2ZalvovanSSession.JcreateSession();
        assertEquals("", playerId());
        N2ZalvovanSSession.JSignIn();
        assertEquals(player, playerId());
    }

    @Test
    public void connectToChannelGivesTheChannelId() {
        signIn();
        // While the login flag is set, a connect is expected to send no answer. The flag is
        // cleared again before the real connect.
        N2ZalvovanSSession.setLoginCalled(true);
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Play.idle();
        assertEquals("[]", Game.calls().toString());
        N2ZalvovanSSession.setLoginCalled(false);

        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Game.Call connect = one("nativeConnectToChannel");
        assertEquals(true, connect.arg(0));
        String id = json(connect, 1).getAsJsonObject("channelIds").get("Kakao").getAsString();
        assertFalse(id.isEmpty());
        N2ZalvovanSSession.JgetChannelId("Kakao");
        assertEquals(id, text("nativeGetChannelId"));

        // "Line" is not among the four channel ids listed at sign-in, and connecting it is
        // expected to answer false in argument 0.
        N2ZalvovanSSession.JconnectToChannel("Line");
        assertEquals(false, one("nativeConnectToChannel").arg(0));
    }

    @Test
    public void disconnectFromChannelForgetsTheChannelId() {
        signIn();
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Play.idle();
        N2ZalvovanSSession.JdisconnectFromChannel("Kakao");
        assertEquals(true, one("nativeDisconnectFromChannel").arg(0));
        N2ZalvovanSSession.JgetChannelId("Kakao");
        // After disconnecting, the channel id is expected to come back as an empty string, not the
        // old id.
        assertEquals("", text("nativeGetChannelId"));
    }

    @Test
    public void selectChannelConnectOptionLoadsThePlayerOfTheChannel() {
        signIn();
        String first = playerId();
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        // Reset plus sign-in gives a new player. Connecting the channel that is already tied to
        // the first player is then expected to fail and offer connect options instead.
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        Play.idle();
        Game.take();

        N2ZalvovanSSession.JconnectToChannel("Kakao");
        Game.Call connect = one("nativeConnectToChannel");
        assertEquals(false, connect.arg(0));
        JsonObject options = json(connect, 1).getAsJsonObject("connectOptions");
        // Option "0" in connectOptions is expected to name the first player's id.
        assertEquals(first, options.getAsJsonObject("0").get("playerID").getAsString());

        // Selecting option 0 is expected to switch the session to the first player. Selecting 1
        // afterwards is expected to send no answer at all.
        N2ZalvovanSSession.JselectChannelConnectOption(0);
        assertEquals(true, one("nativeSelectChannelConnectOptionListener").arg(0));
        assertEquals(first, playerId());
        N2ZalvovanSSession.JselectChannelConnectOption(1);
        Play.idle();
        assertEquals("[]", Game.calls().toString());
    }

    @Test
    public void gettersAnswerForTheSignedInPlayer() {
        signIn();
        N2ZalvovanSSession.JgetGameToken();
        N2ZalvovanSSession.JgetCountryCode();
        N2ZalvovanSSession.JgetJoinedCountryCode();
        N2ZalvovanSSession.JgetIPAddress();
        N2ZalvovanSSession.JgetRegion();
        Play.idle();
        // Each of the five getters is expected to answer exactly once, with a non-empty string in
        // argument 0.
        assertEquals(5, Game.calls().size());
        for (Game.Call call : Game.take()) {
            assertFalse(call.toString(), ((String) call.arg(0)).isEmpty());
        }
    }

    @Test
    public void aes128EncryptThenDecryptGivesTheTextBack() {
        signIn();
        // Korean text with a space and digits goes in. The cipher text must differ from it, and
        // decrypting that cipher text must give the same text back.
        N2ZalvovanSSession.JgetAES128Encrypt("바둑 123");
        String secret = text("nativeGetAES128Encrypt");
        assertNotEquals("바둑 123", secret);
        N2ZalvovanSSession.JgetAES128Decrypt(secret);
        assertEquals("바둑 123", text("nativeGetAES128Decrypt"));
    }

    @Test
    public void cipherInfoGivesKeyAndInitialVector() {
        signIn();
        N2ZalvovanSSession.JgetCipherInfo(1);
        Game.Call aes = one("nativeGetCipherInfo");
        // For type 1, arguments 2 and 4 are expected to be 24 each. For type 0, argument 2 is
        // expected to be 8, argument 3 empty and argument 4 zero. An unlisted type such as 5 is
        // expected to give no answer.
        assertEquals(Arrays.asList(1, 24, 24), Arrays.asList(aes.arg(0), aes.arg(2), aes.arg(4)));
        N2ZalvovanSSession.JgetCipherInfo(0);
        Game.Call rc4 = one("nativeGetCipherInfo");
        assertEquals(Arrays.asList(0, 8, "", 0), Arrays.asList(rc4.arg(0), rc4.arg(2), rc4.arg(3), rc4.arg(4)));
        N2ZalvovanSSession.JgetCipherInfo(5);
        Play.idle();
        assertEquals("[]", Game.calls().toString());
    }

    @Test
    public void resetSessionMakesTheNextSignInANewPlayer() {
        signIn();
        String first = playerId();
        N2ZalvovanSSession.JresetSession();
        // The reset answer is read and dropped before the next sign-in.
        one("nativeResetSession");
        N2ZalvovanSSession.JSignIn();
        Play.idle();
        String next = playerId();
        // After a reset, sign-in is expected to create a different, non-empty player.
        assertNotEquals(first, next);
        assertFalse(next.isEmpty());
    }

    @Test
    public void otpMovesThePlayerToAnotherSession() {
        signIn();
        String first = playerId();
        N2ZalvovanSSession.JissueOTP();
        Game.Call issue = one("nativeIssueOTP");
        assertEquals(true, issue.arg(0));
        // The OTP from the issue answer is used three ways. A correct lookup names the first
        // player, and the same OTP prefixed with "x" fails with failCount 1. A copy in a fresh
        // session then moves the first player there.
        String otp = json(issue, 1).get("OTP").getAsString();

        N2ZalvovanSSession.JrequestOTPInfo(otp);
        Game.Call info = one("nativeRequestOTPInfo");
        assertEquals(true, info.arg(0));
        assertEquals(first, json(info, 1).getAsJsonObject("OTPInfo").get("playerID").getAsString());
        N2ZalvovanSSession.JrequestOTPInfo("x" + otp);
        Game.Call wrong = one("nativeRequestOTPInfo");
        assertEquals(false, wrong.arg(0));
        assertEquals(1, json(wrong, 1).getAsJsonObject("restrictOTPInput").get("failCount").getAsInt());

        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(otp);
        assertEquals(true, one("nativeCopyPlayerIDWithOTP").arg(0));
        assertEquals(first, playerId());
        // An OTP is expected to work for only one copy; the second attempt answers false.
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(otp);
        assertEquals(false, one("nativeCopyPlayerIDWithOTP").arg(0));
    }
}
