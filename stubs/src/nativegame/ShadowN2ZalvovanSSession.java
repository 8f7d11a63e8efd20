package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSSession: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSSession.class)
public class ShadowN2ZalvovanSSession {
    @Implementation
    protected static void nativeCreateSession(boolean success) {
        Game.record("nativeCreateSession", success);
    }

    @Implementation
    protected static void nativeChannelSignIn(boolean success, String json, int length) {
        Game.record("nativeChannelSignIn", success, json, length);
    }

    @Implementation
    protected static void nativeSignIn(boolean success, int errorCode, String json, int length) {
        Game.record("nativeSignIn", success, errorCode, json, length);
    }

    @Implementation
    protected static void nativeConnectToChannel(boolean success, String json, int length) {
        Game.record("nativeConnectToChannel", success, json, length);
    }

    @Implementation
    protected static void nativeDisconnectFromChannel(boolean success, String json, int length) {
        Game.record("nativeDisconnectFromChannel", success, json, length);
    }

    @Implementation
    protected static void nativeSelectChannelConnectOptionListener(boolean success, String json, int length) {
        Game.record("nativeSelectChannelConnectOptionListener", success, json, length);
    }

    @Implementation
    protected static void nativeGetPlayerId(String playerId, int playerIdLength) {
        Game.record("nativeGetPlayerId", playerId, playerIdLength);
    }

    @Implementation
    protected static void nativeGetGameToken(String gameToken, int gameTokenLength) {
        Game.record("nativeGetGameToken", gameToken, gameTokenLength);
    }

    @Implementation
    protected static void nativeGetChannelId(String channelId, int channelIdLength) {
        Game.record("nativeGetChannelId", channelId, channelIdLength);
    }

    @Implementation
    protected static void nativeGetAES128Encrypt(String encryptText, int encryptTextLength) {
        Game.record("nativeGetAES128Encrypt", encryptText, encryptTextLength);
    }

    @Implementation
    protected static void nativeGetAES128Decrypt(String decryptText, int decryptTextLength) {
        Game.record("nativeGetAES128Decrypt", decryptText, decryptTextLength);
    }

    @Implementation
    protected static void nativeGetCipherInfo(int cipherType, String secretKey, int secretKeyLength, String AESInitialVector, int AESInitialVectorLength) {
        Game.record("nativeGetCipherInfo", cipherType, secretKey, secretKeyLength, AESInitialVector, AESInitialVectorLength);
    }

    @Implementation
    protected static void nativeGetCountryCode(String countryCode, int countryCodeLength) {
        Game.record("nativeGetCountryCode", countryCode, countryCodeLength);
    }

    @Implementation
    protected static void nativeGetJoinedCountryCode(String countryCode, int countryCodeLength) {
        Game.record("nativeGetJoinedCountryCode", countryCode, countryCodeLength);
    }

    @Implementation
    protected static void nativeGetIPAddress(String IPAddress, int IPAddressLength) {
        Game.record("nativeGetIPAddress", IPAddress, IPAddressLength);
    }

    @Implementation
    protected static void nativeResetSession() {
        Game.record("nativeResetSession");
    }

    @Implementation
    protected static void nativeGetRegion(String region, int regionLength) {
        Game.record("nativeGetRegion", region, regionLength);
    }

    @Implementation
    protected static void nativeIssueOTP(boolean success, String json, int length) {
        Game.record("nativeIssueOTP", success, json, length);
    }

    @Implementation
    protected static void nativeRequestOTPInfo(boolean success, String json, int length) {
        Game.record("nativeRequestOTPInfo", success, json, length);
    }

    @Implementation
    protected static void nativeCopyPlayerIDWithOTP(boolean success, String json, int length) {
        Game.record("nativeCopyPlayerIDWithOTP", success, json, length);
    }
}
