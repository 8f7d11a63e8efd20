package com.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.util.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform SDK's session (a sign-in service that is not rebuilt here). Everything
 * is local and kept in the app's preferences: the player (its ID comes from the device key, the
 * game code and how often the session was reset, so a fresh install gets the same first player),
 * its game token, the channel accounts of this device (each linked to at most one player), OTPs.
 * The cipher key and IV are new for each session. Listeners are answered at once, on the caller's
 * thread. The session's plug-in (the billing library's IAP) hears about the session and the
 * activity's lifecycle.
 */
public class Session {
    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> options);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> history);
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo info, RestrictOTPInput restrict);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrict);
    }

    /**
     * A choice offered when the channel account is linked to another player: LOAD signs in as that
     * player, UPDATE links the account to the current one.
     */
    public static class ChannelConnectOption {
        public static final String LOAD = "LOAD";
        public static final String UPDATE = "UPDATE";

        public String type;
        public String channel;
        public String channelID;
        public String playerID;

        ChannelConnectOption(String type, String channel, String channelID, String playerID) {
            this.type = type;
            this.channel = channel;
            this.channelID = channelID;
            this.playerID = playerID;
        }
    }

    /** One use of the player's OTP to move the player to a device. */
    public static class OTPAuthenticationHistory {
        public String deviceKey;
        public long authenticatedTime;
    }

    public static class OTPInfo {
        public String OTP;
        public String playerID;
        public long issuedTime;
        public long expireTime;
    }

    /** Wrong OTPs counted; after limitCount of them OTPs are refused until restrictEndTime. */
    public static class RestrictOTPInput {
        public int failCount;
        public int limitCount = OTP_FAIL_LIMIT;
        public long restrictEndTime;
    }

    private static final String PLUGIN = "net.zalvovan.m.billing.raven.refer.IAP";
    private static final String PC = "ZalvovanPC", PC_CONTENTS = "com.zalvovan.netmarblepc.ZalvovanPCContents";
    private static final List<String> CHANNELS = Arrays.asList("Facebook", "GooglePlus", "Kakao", "ZalvovanPC");
    private static final long OTP_VALID_MS = 10 * 60 * 1000L;
    private static final long OTP_RESTRICT_MS = 10 * 60 * 1000L;
    private static final int OTP_FAIL_LIMIT = 5;
    private static final String PLAYER = "playerID", TOKEN = "gameToken", RESETS = "resets", RESTRICT = "otpRestrict";

    private static Session instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] aesKey = new byte[16], aesIv = new byte[16], rc4Key = new byte[5];
    private final List<IRequest> plugins = new ArrayList<>();
    private ChannelSignInListener channelSignInListener;
    private boolean signedIn;

    private Session(Context context) {
        prefs = context.getSharedPreferences("zalvovan_session", Context.MODE_PRIVATE);
        random.nextBytes(aesKey);
        random.nextBytes(aesIv);
        random.nextBytes(rc4Key);
    }

    /** Null before {@link #createSession}. */
    public static Session getInstance() {
        return instance;
    }

    /** Starts a session for the activity (a new one on each call) and tells the plug-in. */
    public static boolean createSession(Activity activity) {
        if (activity == null) return false;
        ActivityManager.getInstance().setActivity(activity);
        instance = new Session(activity.getApplicationContext());
        try {
            Object plugin = Class.forName(PLUGIN).getMethod("getInstance").invoke(null);
            if (plugin instanceof IRequest) instance.plugins.add((IRequest) plugin);
        } catch (ReflectiveOperationException e) {
            Log.d("Session", "no plug-in " + PLUGIN);
        }
        for (IRequest plugin : instance.plugins) plugin.onCreatedSession();
        return true;
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /** Reloads the stored player, or makes the next one; a new game token each time. */
    public void signIn(SignInListener listener) {
        String player = getPlayerID();
        if (player == null) {
            String resets = String.valueOf(prefs.getInt(RESETS, 0));
            String code = com.zalvovan.Configuration.getGameCode();
            player = hash(Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()), code, resets);
            prefs.edit().putString(PLAYER, player).putString("joined." + player, getCountryCode()).commit();
        }
        switchTo(player);
        signedIn = true;
        listener.onSignIn(ok());
        for (IRequest plugin : plugins) plugin.onSignedSession();
        for (String channel : CHANNELS) {
            if (getChannelID(channel) != null && channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(ok(), channel);
            }
        }
    }

    /** Forgets the player: the next sign-in makes a new one. Channel links stay with the old player. */
    public void resetSession() {
        prefs.edit().remove(PLAYER).remove(TOKEN).putInt(RESETS, prefs.getInt(RESETS, 0) + 1).commit();
        signedIn = false;
    }

    public void connectToChannel(String channel, ConnectToChannelListener listener) {
        Result failure = check(channel);
        if (failure != null) {
            listener.onConnect(failure, null);
            return;
        }
        if (PC.equals(channel)) {
            signInOnPC(listener);
            return;
        }
        link(channel, listener);
    }

    /**
     * The PC channel links only after its sign-in page (the PC plug-in's contents, found by class
     * name with its three URLs from the settings) closes with code 0.
     */
    private void signInOnPC(final ConnectToChannelListener listener) {
        SessionImpl settings = SessionImpl.getInstance();
        Contents contents;
        try {
            contents = (Contents) Class.forName(PC_CONTENTS).getConstructor(String.class, String.class, String.class)
                    .newInstance(settings.getUrl("zalvovanPCUrl"), settings.getUrl("pcMemberUrl"), settings.getUrl("pcCommonAuthUrl"));
        } catch (ReflectiveOperationException e) {
            listener.onConnect(new Result(Result.INVALID_PARAM, "no PC sign-in contents"), null);
            return;
        }
        WebView.contents(contents).listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState state, WebViewResult result) {
                if (state == WebViewState.CLOSED && result != null && result.getResultCode() == Result.SUCCESS) {
                    link(PC, listener);
                } else if (state == WebViewState.CLOSED || state == WebViewState.FAILED) {
                    listener.onConnect(result == null ? new Result(Result.INVALID_PARAM, "closed")
                            : new Result(result.getResultCode(), result.getMessage()), null);
                }
            }
        }).show();
    }

    private void link(String channel, ConnectToChannelListener listener) {
        String linked = prefs.getString("link." + channel, null);
        String player = getPlayerID();
        if (linked == null || linked.equals(player)) {
            prefs.edit().putString("link." + channel, player).commit();
            listener.onConnect(ok(), new ArrayList<ChannelConnectOption>());
            return;
        }
        String id = channelAccount(channel);
        List<ChannelConnectOption> options = new ArrayList<>();
        options.add(new ChannelConnectOption(ChannelConnectOption.LOAD, channel, id, linked));
        options.add(new ChannelConnectOption(ChannelConnectOption.UPDATE, channel, id, player));
        listener.onConnect(new Result(Result.CHANNEL_CONNECT_OPTION, channel + " is connected to another player"), options);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        Result failure = option == null ? new Result(Result.INVALID_PARAM, "no option") : check(option.channel);
        if (failure != null) {
            listener.onSelect(failure);
            return;
        }
        String linked = prefs.getString("link." + option.channel, null);
        if (ChannelConnectOption.LOAD.equals(option.type) && option.playerID != null && option.playerID.equals(linked)) {
            switchTo(linked);
        } else if (ChannelConnectOption.UPDATE.equals(option.type) && option.playerID != null && option.playerID.equals(getPlayerID())) {
            prefs.edit().putString("link." + option.channel, option.playerID).commit();
        } else {
            listener.onSelect(new Result(Result.INVALID_PARAM, "option no longer applies"));
            return;
        }
        listener.onSelect(ok());
    }

    public void disconnectFromChannel(String channel, DisconnectFromChannelListener listener) {
        Result failure = check(channel);
        if (failure == null && getChannelID(channel) != null) {
            prefs.edit().remove("link." + channel).commit();
        }
        listener.onDisconnect(failure == null ? ok() : failure);
    }

    /** The device's account of that channel while it is linked to the current player, else null. */
    public String getChannelID(String channel) {
        String player = getPlayerID();
        if (player == null || !CHANNELS.contains(channel) || !player.equals(prefs.getString("link." + channel, null))) {
            return null;
        }
        return channelAccount(channel);
    }

    public void issueOTP(IssueOTPListener listener) {
        if (!signedIn) {
            listener.onIssue(new Result(Result.NOT_SIGNED_IN, "not signed in"), null, null);
            return;
        }
        String otp = String.format(Locale.ROOT, "%08d", random.nextInt(100000000));
        String player = getPlayerID();
        prefs.edit().putString("otp." + otp, player + "|" + System.currentTimeMillis()).commit();
        listener.onIssue(ok(), otp, history(player));
    }

    public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
        RestrictOTPInput restrict = restrict();
        OTPInfo info = new OTPInfo();
        Result result = checkOTP(otp, restrict, info);
        listener.onReceived(result, result.isSuccess() ? info : null, restrict);
    }

    /** Moves this device to the OTP's player; the OTP is used up. */
    public void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener) {
        RestrictOTPInput restrict = restrict();
        OTPInfo info = new OTPInfo();
        Result result = checkOTP(otp, restrict, info);
        if (result.isSuccess()) {
            OTPAuthenticationHistory entry = new OTPAuthenticationHistory();
            entry.deviceKey = Util.getNMDeviceKey();
            entry.authenticatedTime = System.currentTimeMillis();
            List<OTPAuthenticationHistory> history = history(info.playerID);
            history.add(entry);
            prefs.edit().remove("otp." + otp).putString("otpHistory." + info.playerID, gson.toJson(history)).commit();
            switchTo(info.playerID);
        }
        listener.onCopy(result, restrict);
    }

    public Cipher getCipherData(CipherType type) {
        if (type == CipherType.AES_128_CBC) return new Cipher(type, aesKey, aesIv);
        if (type == CipherType.RC4_40) return new Cipher(type, rc4Key, null);
        return null;
    }

    public String getPlayerID() {
        return prefs.getString(PLAYER, null);
    }

    public String getGameToken() {
        return prefs.getString(TOKEN, null);
    }

    /** The country of the device's locale. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** The country the player was made in. */
    public String getJoinedCountryCode() {
        String player = getPlayerID();
        return player == null ? null : prefs.getString("joined." + player, null);
    }

    /** The region of the device's locale. */
    public String getRegion() {
        return getCountryCode();
    }

    /** The device's first non-loopback IPv4 address. */
    public String getIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            Log.d("Session", "no network address: " + e);
        }
        return "127.0.0.1";
    }

    public void onResume() {
        for (IRequest plugin : plugins) plugin.onResume();
    }

    public void onPause() {
        for (IRequest plugin : plugins) plugin.onPause();
    }

    public void onStop() {
        for (IRequest plugin : plugins) plugin.onStop();
    }

    public void onDestroy() {
        for (IRequest plugin : plugins) plugin.onDestroy();
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (IRequest plugin : plugins) plugin.onConfigurationChanged(configuration);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IRequest plugin : plugins) plugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IRequest plugin : plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static Result ok() {
        return new Result(Result.SUCCESS, "success");
    }

    private Result check(String channel) {
        if (!signedIn) return new Result(Result.NOT_SIGNED_IN, "not signed in");
        if (!CHANNELS.contains(channel)) return new Result(Result.INVALID_PARAM, "unknown channel " + channel);
        return null;
    }

    /** Makes the player current with a new game token. */
    private void switchTo(String player) {
        byte[] token = new byte[16];
        random.nextBytes(token);
        prefs.edit().putString(PLAYER, player).putString(TOKEN, hex(token)).commit();
    }

    private String channelAccount(String channel) {
        return hash(Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()), channel).substring(0, 20);
    }

    /** Fills info from a valid OTP, or counts a wrong one (restricting input after too many). */
    private Result checkOTP(String otp, RestrictOTPInput restrict, OTPInfo info) {
        long now = System.currentTimeMillis();
        if (!signedIn) return new Result(Result.NOT_SIGNED_IN, "not signed in");
        if (restrict.restrictEndTime > now) return new Result(Result.OTP_RESTRICTED, "too many wrong OTPs");
        String stored = otp == null ? null : prefs.getString("otp." + otp, null);
        if (stored != null) {
            String[] parts = stored.split("\\|");
            info.OTP = otp;
            info.playerID = parts[0];
            info.issuedTime = Long.parseLong(parts[1]);
            info.expireTime = info.issuedTime + OTP_VALID_MS;
        }
        if (stored == null || info.expireTime < now) {
            restrict.failCount++;
            if (restrict.failCount >= restrict.limitCount) {
                restrict.failCount = 0;
                restrict.restrictEndTime = now + OTP_RESTRICT_MS;
            }
            prefs.edit().putString(RESTRICT, gson.toJson(restrict)).commit();
            return new Result(Result.INVALID_PARAM, "wrong or expired OTP");
        }
        restrict.failCount = 0;
        prefs.edit().putString(RESTRICT, gson.toJson(restrict)).commit();
        return ok();
    }

    private RestrictOTPInput restrict() {
        RestrictOTPInput restrict = gson.fromJson(prefs.getString(RESTRICT, null), RestrictOTPInput.class);
        return restrict == null ? new RestrictOTPInput() : restrict;
    }

    private List<OTPAuthenticationHistory> history(String player) {
        List<OTPAuthenticationHistory> history = gson.fromJson(prefs.getString("otpHistory." + player, null),
                new TypeToken<List<OTPAuthenticationHistory>>() { }.getType());
        return history == null ? new ArrayList<OTPAuthenticationHistory>() : history;
    }

    /** Upper-case hex SHA-256 of the parts joined with '/', first 32 characters. */
    private static String hash(String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("/", parts).getBytes(StandardCharsets.UTF_8));
            return hex(digest).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02X", b));
        return sb.toString();
    }
}
