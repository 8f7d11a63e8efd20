/*
 * Bridges native game code to the session SDK. Each J-prefixed entry point posts work to the UI
 * thread through N2ZalvovanSCommon, returns silently unless checkActivity() or checkSession() is
 * true, calls the SDK, and hands the outcome back on the rendering thread through a matching
 * native method. Immediate lookups (player ID, token, country codes, region, IP address, cipher
 * data) pass a string with its length, replacing null with "" and 0. Asynchronous operations
 * (sign-in, channel connect and disconnect, option selection, OTP) go through static listeners
 * whose callbacks wrap the SDK Result and its extras in holder classes and serialize them to JSON
 * with Gson. mConnectOptions is shared state: the connect callback fills it, index selection reads
 * it, and a finished selection clears it.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Facebook;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class N2ZalvovanSSession {

    /**
     * Integer cipher-type codes exchanged with native code, with -1 meaning unmapped.
     * convertCipherTypeToInt and convertIntToCipherType translate between these codes and
     * CipherType, so native code must use 0 and 1 for the two supported types.
     */
    private static int CipherTypeNone = -1;
    private static int CipherTypeRC4_40 = 0;
    private static int CipherTypeAES_128_CBC = 1;

    /**
     * JSON payload for nativeChannelSignIn. Gson uses the declared field names as JSON keys, so
     * renaming a field changes the keys that native code parses.
     */
    public static class N2ResultAndChannel
    {
        public Result result;
        public String channel;
    }

    /**
     * Payload shared by the sign-in and connect-to-channel callbacks. connectOptions is keyed by
     * each option's position in the SDK list, and native code passes that key back to
     * JselectChannelConnectOption(int). channelIds holds one entry per fixed channel name when the
     * result succeeded.
     */
    public static class N2ResultAndChannelConnectOption
    {
        public Result result;
        public HashMap<Integer, Session.ChannelConnectOption> connectOptions;
        public HashMap<String, String> channelIds;
    }

    /**
     * Payload for nativeIssueOTP: the issued code plus its authentication history, serialized
     * field by field under these names.
     */
    public static class N2IssueOTP
    {
        public Result result;
        public String OTP;
        public List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList;
    }

    /**
     * Payload for nativeRequestOTPInfo, carrying both objects the SDK callback supplies alongside
     * the Result.
     */
    public static class N2RequestOTPInfo
    {
        public Result result;
        public Session.OTPInfo OTPInfo;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Payload for nativeCopyPlayerIDWithOTP; only restrictOTPInput accompanies the Result here.
     */
    public static class N2CopyPlayerIDWithOTP
    {
        public Result result;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Written on the rendering thread by the connect and selection callbacks and read on the UI
     * thread by JselectChannelConnectOption(int). Keys keep the SDK list positions, so a skipped
     * null entry leaves a gap instead of shifting later keys.
     */
    private static HashMap<Integer, Session.ChannelConnectOption> mConnectOptions = new HashMap<>();
    /**
     * When true, JconnectToChannel drops its request. setLoginCalled sets it on the UI thread, and
     * the connect callback resets it to false once a result arrives.
     */
    private static boolean mIsLoginCalled = false;

    /**
     * Implemented in native code and called only from Runnables posted to the rendering thread.
     * Every string goes with its String.length(), a count of UTF-16 units.
     */
    public static native void nativeCreateSession(boolean success);
    public static native void nativeChannelSignIn(boolean success, String json, int length);
    public static native void nativeSignIn(boolean success, int errorCode, String json, int length);
    public static native void nativeConnectToChannel(boolean success, String json, int length);
    public static native void nativeDisconnectFromChannel(boolean success, String json, int length);
    public static native void nativeSelectChannelConnectOptionListener(boolean success, String json, int length);
    public static native void nativeGetPlayerId(String playerId, int playerIdLength);
    public static native void nativeGetGameToken(String gameToken, int gameTokenLength);
    public static native void nativeGetChannelId(String channelId, int channelIdLength);
    public static native void nativeGetAES128Encrypt(String encryptText, int encryptTextLength);
    public static native void nativeGetAES128Decrypt(String decryptText, int decryptTextLength);
    public static native void nativeGetCipherInfo(int cipherType, String secretKey, int secretKeyLength, String AESInitialVector, int AESInitialVectorLength);
    public static native void nativeGetCountryCode(String countryCode, int countryCodeLength);
    public static native void nativeGetJoinedCountryCode(String countryCode, int countryCodeLength);
    public static native void nativeGetIPAddress(String IPAddress, int IPAddressLength);
    public static native void nativeResetSession();
    public static native void nativeGetRegion(String region, int regionLength);
    public static native void nativeIssueOTP(boolean success, String json, int length);
    public static native void nativeRequestOTPInfo(boolean success, String json, int length);
    public static native void nativeCopyPlayerIDWithOTP(boolean success, String json, int length);

    /**
     * Gated on checkActivity() rather than checkSession(), because no session exists yet. Every
     * later entry point depends on this call having stored a session.
     */
    public static void JcreateSession() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkActivity()) {
                    return;
                }
                // `nativeCreateSession` is called with the result whether creation succeeded or
                // not. Only a successful creation stores the session in `N2ZalvovanSCommon`.
                final boolean created = Session.createSession(N2ZalvovanSCommon.getInstance().getActivity());

                if (created)
                {
                    N2ZalvovanSCommon.getInstance().setSession(Session.getInstance());
                }

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCreateSession(created);
                    }
                });
            }
        });
    }

    /**
     * Uses getSession() without checking it, so callers must already have confirmed a session.
     * JSignIn does this through checkSession() first.
     */
    public static void setChannelSignListener() {
        N2ZalvovanSCommon.getInstance().getSession().setChannelSignInListener(mChannelSignInListener);
    }

    /**
     * The channel sign-in listener is registered before signIn starts, so it is in place for
     * channel sign-in events that follow. The sign-in outcome itself arrives later in
     * mSignInListener.
     */
    public static void JSignIn() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                setChannelSignListener();
                N2ZalvovanSCommon.getInstance().getSession().signIn(mSignInListener);
            }
        });
    }

    /**
     * Returns without any native callback while mIsLoginCalled is true. Otherwise it hands
     * channelName to the SDK, and mConnectToChannelListener later clears the flag and refreshes
     * mConnectOptions. channelName must be non-null, since equals is called on it.
     */
    public static void JconnectToChannel(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                if (mIsLoginCalled) {
                    return;
                }
                else {
                    mIsLoginCalled = false;
                }

                // For "Facebook", the email, public_profile and user_friends permissions are added
                // before connectToChannel runs, so they apply to this connect request.
                if (channelName.equals("Facebook")) {
                    List<String> permList = new ArrayList<String>();
                    permList.add("email");
                    permList.add("public_profile");
                    permList.add("user_friends");
                    Facebook.addPermissions(permList);
                }

                N2ZalvovanSCommon.getInstance().getSession().connectToChannel(channelName, mConnectToChannelListener);

                if (channelName.equals("Kakao")) {
                    mIsLoginCalled = false;
                }
            }
        });
    }

    /**
     * The outcome comes back through mDisconnectFromChannelListener, which forwards the serialized
     * Result to nativeDisconnectFromChannel. If there is no session, native code gets no reply.
     */
    public static void JdisconnectFromChannel(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().disconnectFromChannel(channelName, mDisconnectFromChannelListener);
            }
        });
    }

    /**
     * idx must be a key from the connectOptions JSON that an earlier sign-in or connect callback
     * sent. For an unknown or already-cleared key, the call returns and no native callback
     * follows. Example: an SDK list [A, null, B] stores keys 0 and 2, so idx 1 returns silently
     * and idx 2 selects B.
     */
    public static void JselectChannelConnectOption(final int idx) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                if (null == mConnectOptions) {
                    return;
                }

                final Session.ChannelConnectOption channelConnectOption = mConnectOptions.get(idx);
                if (null == channelConnectOption) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
            }
        });
    }

    /**
     * Takes the option object directly and skips the mConnectOptions lookup, but its callback
     * still clears that map.
     */
    public static void JselectChannelConnectOption(final Session.ChannelConnectOption channelConnectOption) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                if (null == channelConnectOption) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
            }
        });
    }

    /**
     * A missing session sends nothing back, while a null player ID is sent as ("", 0). The ID is
     * read on the UI thread and captured in a final local for the rendering-thread Runnable.
     */
    public static void JgetPlayerId() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String playerId = N2ZalvovanSCommon.getInstance().getSession().getPlayerID();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == playerId) {
                            nativeGetPlayerId("", 0);
                        }
                        else {
                            nativeGetPlayerId(playerId, playerId.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same shape as JgetPlayerId: the token is read on the UI thread, and a null token reaches
     * native code as ("", 0).
     */
    public static void JgetGameToken() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String gameToken = N2ZalvovanSCommon.getInstance().getSession().getGameToken();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == gameToken) {
                            nativeGetGameToken("", 0);
                        }
                        else {
                            nativeGetGameToken(gameToken, gameToken.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * channelName is passed to getChannelID as given. A channel with no ID comes back to native
     * code as ("", 0).
     */
    public static void JgetChannelId(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName);

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == channelId) {
                            nativeGetChannelId("", 0);
                        }
                        else {
                            nativeGetChannelId(channelId, channelId.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the session's AES_128_CBC cipher. If there is no cipher data, it returns without
     * calling nativeGetAES128Encrypt, so native code gets no reply. A null encryption result is
     * reported as ("", 0).
     */
    public static void JgetAES128Encrypt(final String text) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                if (null == cipher){
                    return;
                }

                final String encryptedText = cipher.encrypt(text);

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == encryptedText) {
                            nativeGetAES128Encrypt("", 0);
                        }
                        else {
                            nativeGetAES128Encrypt(encryptedText, encryptedText.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of JgetAES128Encrypt using cipher.decrypt. There is no reply when the cipher is
     * missing, and ("", 0) is sent when decryption yields null.
     */
    public static void JgetAES128Decrypt(final String text) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                if (null == cipher){
                    return;
                }

                final String decryptedText = cipher.decrypt(text);

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == decryptedText) {
                            nativeGetAES128Decrypt("", 0);
                        }
                        else {
                            nativeGetAES128Decrypt(decryptedText, decryptedText.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares the getValue() results with equals rather than comparing enum references. Example:
     * AES_128_CBC yields 1, and any type other than the two mapped ones yields -1. cipherType must
     * be non-null.
     */
    public static int convertCipherTypeToInt(final CipherType cipherType) {
        int nType = CipherTypeNone;

        if (CipherType.RC4_40.getValue().equals(cipherType.getValue())) {
            nType = CipherTypeRC4_40;
        }
        else if (CipherType.AES_128_CBC.getValue().equals(cipherType.getValue())) {
            nType = CipherTypeAES_128_CBC;
        }

        return nType;
    }

    /**
     * Inverse of convertCipherTypeToInt: 0 and 1 map to the two types, and any other value,
     * including -1, gives null.
     */
    public static CipherType convertIntToCipherType(final int nCipherType) {

        if (CipherTypeRC4_40 == nCipherType) {
            return CipherType.RC4_40;
        }
        else if (CipherTypeAES_128_CBC == nCipherType) {
            return CipherType.AES_128_CBC;
        }
        return null;
    }

    /**
     * Example: nType 1 becomes AES_128_CBC, which is used to fetch cipher data. The type sent back
     * is re-derived from cipher.getCipherType(), not echoed from nType. An unmapped nType or
     * missing cipher data returns with no native reply.
     */
    public static void JgetCipherInfo(final int nType) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final CipherType cipherType = convertIntToCipherType(nType);
                if (null == cipherType) {
                    return;
                }


                final Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(cipherType);
                if (null == cipher){
                    return;
                }

                // All three values are read on the UI thread and captured as finals, so the
                // rendering-thread Runnable never touches the cipher object.
                final int returnedCipherType = convertCipherTypeToInt(cipher.getCipherType());
                final String secretKey = cipher.getSecretKey();
                final String aesInitialVector = cipher.getAESInitialVector();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetCipherInfo(returnedCipherType, secretKey, secretKey.length(), aesInitialVector, aesInitialVector.length());
                    }
                });
            }
        });
    }

    /**
     * Reads the session's country code, sending ("", 0) when it is null and nothing when there is
     * no session.
     */
    public static void JgetCountryCode() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String countryCode = N2ZalvovanSCommon.getInstance().getSession().getCountryCode();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == countryCode) {
                            nativeGetCountryCode("", 0);
                        }
                        else {
                            nativeGetCountryCode(countryCode, countryCode.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern for getJoinedCountryCode, which is reported through its own native method,
     * separate from getCountryCode.
     */
    public static void JgetJoinedCountryCode() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String joinedCountryCode = N2ZalvovanSCommon.getInstance().getSession().getJoinedCountryCode();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == joinedCountryCode) {
                            nativeGetJoinedCountryCode("", 0);
                        }
                        else {
                            nativeGetJoinedCountryCode(joinedCountryCode, joinedCountryCode.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern for getIPAddress, with a null address reported as ("", 0).
     */
    public static void JgetIPAddress() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String ipAddress = N2ZalvovanSCommon.getInstance().getSession().getIPAddress();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == ipAddress) {
                            nativeGetIPAddress("", 0);
                        }
                        else {
                            nativeGetIPAddress(ipAddress, ipAddress.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * nativeResetSession runs only after the SDK's resetSession has returned on the UI thread. It
     * is not called when there is no session.
     */
    public static void JresetSession() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().resetSession();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeResetSession();
                    }
                });
            }
        });
    }

    /**
     * Same pattern for getRegion: null becomes ("", 0), and a missing session produces no reply.
     */
    public static void JgetRegion() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String region = N2ZalvovanSCommon.getInstance().getSession().getRegion();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == region) {
                            nativeGetRegion("", 0);
                        }
                        else {
                            nativeGetRegion(region, region.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * The issued code and history arrive asynchronously in mIssueOTPListener.
     */
    public static void JissueOTP() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().issueOTP(mIssueOTPListener);
            }
        });
    }

    /**
     * Passes OTP to the SDK unchanged. Its info comes back through mRequestOTPInfoListener.
     */
    public static void JrequestOTPInfo(final String OTP) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().requestOTPInfo(OTP, mRequestOTPInfoListener);
            }
        });
    }

    /**
     * Passes OTP to the SDK unchanged, and the outcome arrives in mCopyPlayerIDWithOTPListener.
     */
    public static void JcopyPlayerIDWithOTP(final String OTP) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().copyPlayerIDWithOTP(OTP, mCopyPlayerIDWithOTPListener);
            }
        });
    }

    /**
     * The SDK can call this on its own thread, so the work is posted to the rendering thread. The
     * JSON is built before the GooglePlus check and always describes the incoming result. channel
     * must be non-null because equals is called on it.
     */
    public static Session.ChannelSignInListener mChannelSignInListener = new Session.ChannelSignInListener() {
        @Override
        public void onChannelSignIn(final Result result, final String channel) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2ResultAndChannel n2ResultAndChannel = new N2ResultAndChannel();
                    n2ResultAndChannel.result = result;
                    n2ResultAndChannel.channel = channel;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(n2ResultAndChannel);

                    // Example: channel "GooglePlus" with domain "NETMARBLES_DOMAIN" and code
                    // 0x10001 starts a disconnect. nativeChannelSignIn is still called afterwards
                    // with the original success flag and JSON.
                    if (channel.equals("GooglePlus")) {

                        // Unlink GooglePlus when its sign-in comes back with one of these codes
                        boolean bDisconnectGoogle = (result.getDomain().equals("NETMARBLES_DOMAIN") && result.getCode() == 0x10001);

                        // The disconnect runs before `nativeChannelSignIn`, and its own result is
                        // only logged, never forwarded to native code. It goes through
                        // `Session.getInstance()`, not through the session held by
                        // `N2ZalvovanSCommon`.
                        if (result.getCode() == 0x30001 || bDisconnectGoogle) {
                            Session.getInstance().disconnectFromChannel("GooglePlus", new Session.DisconnectFromChannelListener() {
                                @Override
                                public void onDisconnect(Result result) {
                                    // The message is only logged; nothing reaches native code from
                                    // this inner listener.
                                    Log.d("Change Channel", "채널변경");
                                }
                            });
                        }
                    }

                    nativeChannelSignIn(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Embeds whatever mConnectOptions currently holds, which may be left over from the last
     * connect or empty. On success with a session, it also adds the four channel IDs.
     */
    public static Session.SignInListener mSignInListener = new Session.SignInListener() {
        @Override
        public void onSignIn(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {

                    N2ResultAndChannelConnectOption resultAndConnectOption = new N2ResultAndChannelConnectOption();
                    resultAndConnectOption.result = result;
                    resultAndConnectOption.connectOptions = mConnectOptions;
                    HashMap<String, String> channelMap = new HashMap<String, String>();
                    // On failure or without a session, channelIds stays an empty map, so native
                    // code gets an empty object rather than four blank entries.
                    if (result.isSuccess() && N2ZalvovanSCommon.getInstance().checkSession()) {

                        // Each of the four fixed channel names gets an entry, and a null ID
                        // becomes "" so every key carries a string value.
                        String channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("Facebook", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("GooglePlus");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("GooglePlus", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("Kakao", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("ZalvovanPC", channelId);
                    }

                    resultAndConnectOption.channelIds = channelMap;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(resultAndConnectOption);

                    // Unlike the other callbacks, this one also passes getDetailCode() alongside
                    // the success flag.
                    nativeSignIn(result.isSuccess(), result.getDetailCode(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Clearing first ensures options from an earlier connect never survive, and a null list leaves
     * the map empty. Null options are skipped, but later keys keep their list positions.
     */
    private static void setConnectOptions(List<Session.ChannelConnectOption> connectOptionsList) {
        mConnectOptions.clear();

        if (null == connectOptionsList) {
            return;
        }

        int listSize = connectOptionsList.size();
        for (int i = 0; i < listSize; i++) {
            Session.ChannelConnectOption option = connectOptionsList.get(i);
            if (null == option) {
                continue;
            }
            mConnectOptions.put(i, option);
        }
    }

    /**
     * The write is posted to the UI thread, where JconnectToChannel also reads the flag, so both
     * run in the order they were posted.
     */
    public static void setLoginCalled(final boolean isLoginCalled) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoginCalled = isLoginCalled;
            }
        });
    }

    /**
     * Clears the guard flag so the next connect request is accepted. The options are stored before
     * serializing so the JSON keys match the map later read by JselectChannelConnectOption(int).
     */
    public static Session.ConnectToChannelListener mConnectToChannelListener = new Session.ConnectToChannelListener() {
        @Override
        public void onConnect(final Result result, final List<Session.ChannelConnectOption> channelConnectOptionList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {

                    // This write runs on the rendering thread, while JconnectToChannel reads the
                    // flag on the UI thread.
                    mIsLoginCalled = false;

                    setConnectOptions(channelConnectOptionList);



                    N2ResultAndChannelConnectOption resultAndConnectOption = new N2ResultAndChannelConnectOption();
                    resultAndConnectOption.result = result;
                    resultAndConnectOption.connectOptions = mConnectOptions;

                    HashMap<String, String> channelMap = new HashMap<String, String>();
                    // Built exactly as in mSignInListener: four fixed channel names, with "" for a
                    // missing ID and an empty map on failure.
                    if (result.isSuccess() && N2ZalvovanSCommon.getInstance().checkSession()) {

                        String channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("Facebook", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("GooglePlus");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("GooglePlus", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("Kakao", channelId);

                        channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                        channelId = (null == channelId) ? "" : channelId;
                        channelMap.put("ZalvovanPC", channelId);
                    }

                    resultAndConnectOption.channelIds = channelMap;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(resultAndConnectOption);

                    nativeConnectToChannel(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * The Result itself is serialized, with no holder, so native code sees the SDK's Result fields
     * as JSON keys.
     */
    public static Session.DisconnectFromChannelListener mDisconnectFromChannelListener = new Session.DisconnectFromChannelListener() {
        @Override
        public void onDisconnect(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String outJson = gson.toJson(result);

                    nativeDisconnectFromChannel(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Clears the stored options once any selection completes, successful or not. An index from
     * that set then returns silently in JselectChannelConnectOption(int) until a new connect
     * refills the map.
     */
    public static Session.SelectChannelConnectOptionListener mSelectChannelConnectOptionListener = new Session.SelectChannelConnectOptionListener() {
        @Override
        public void onSelect(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {

                    mConnectOptions.clear();

                    Gson gson = new Gson();
                    String outJson = gson.toJson(result);

                    nativeSelectChannelConnectOptionListener(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Copies the issued code and authentication history into N2IssueOTP on the rendering thread
     * before serializing them.
     */
    public static Session.IssueOTPListener mIssueOTPListener = new Session.IssueOTPListener() {
        @Override
        public void onIssue(final Result result, final String OTP, final List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {

                    N2IssueOTP n2IssueOTP = new N2IssueOTP();
                    n2IssueOTP.result = result;
                    n2IssueOTP.OTP = OTP;
                    n2IssueOTP.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(n2IssueOTP);

                    nativeIssueOTP(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Wraps the OTP info and input restriction with the Result. The success flag is passed both
     * separately and inside the JSON.
     */
    public static Session.RequestOTPInfoListener mRequestOTPInfoListener = new Session.RequestOTPInfoListener() {
        @Override
        public void onReceived(final Result result, final Session.OTPInfo OTPInfo, final Session.RestrictOTPInput restrictOTPInput) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2RequestOTPInfo n2RequestOTPInfo = new N2RequestOTPInfo();
                    n2RequestOTPInfo.result = result;
                    n2RequestOTPInfo.OTPInfo = OTPInfo;
                    n2RequestOTPInfo.restrictOTPInput = restrictOTPInput;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(n2RequestOTPInfo);

                    nativeRequestOTPInfo(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };

    /**
     * Wraps the Result and input restriction for nativeCopyPlayerIDWithOTP, in the same shape as
     * the other OTP callbacks.
     */
    public static Session.CopyPlayerIDWithOTPListener mCopyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener() {
        @Override
        public void onCopy(final Result result, final Session.RestrictOTPInput restrictOTPInput) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2CopyPlayerIDWithOTP n2CopyPlayerIDWithOTP = new N2CopyPlayerIDWithOTP();
                    n2CopyPlayerIDWithOTP.result = result;
                    n2CopyPlayerIDWithOTP.restrictOTPInput = restrictOTPInput;

                    Gson gson = new Gson();
                    String outJson = gson.toJson(n2CopyPlayerIDWithOTP);

                    nativeCopyPlayerIDWithOTP(result.isSuccess(), outJson, outJson.length());
                }
            });
        }
    };
}
