/*
 * Builds key/value maps that describe platform events and passes each one to
 * LogImpl.sendPlatformLog along with a category constant and a second number. sendMessage logs the
 * receiver, the game code from ConfigurationImpl, the channel and an optional URL-encoded execute
 * URI. sendNewVersion logs a kit name, its version and a game code.
 */
package com.zalvovan.kakao;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class KakaoLog {

    /**
     * Category passed to sendPlatformLog by sendMessage.
     */
    public static final int COMMUNITY = 101;

    /**
     * Category passed to sendPlatformLog by sendNewVersion.
     */
    public static final int SDK_VERSION = 6;

    public static void sendMessage(String channelCode, String receiverUUID, String gameExecUrl) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ReceiverId", receiverUUID);
        map.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        map.put("ChannelCode", channelCode);
        // When the URI is null the key is left out, and if encoding throws it is also left out;
        // the log is sent in both cases.
        if (gameExecUrl != null) {
            try {
                map.put("ExecuteUri", URLEncoder.encode(gameExecUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 2, map);
    }

    public static void sendNewVersion(String name, String version, String gameCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kitName", name);
        map.put("version", version);
        map.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map);
    }

}
