package com.zalvovan.core;

import com.zalvovan.Session;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the platform SDK's internal session: the signed-in player of {@link Session}, and
 * the settings the SDK's server hands out (URLs and values), read from the plain settings file
 * {@code zalvovan-settings.properties} on the class path.
 */
public class SessionImpl {
    private static final SessionImpl instance = new SessionImpl();

    private Properties settings;

    public static SessionImpl getInstance() {
        return instance;
    }

    public String getPlayerID() {
        Session session = Session.getInstance();
        return session == null ? null : session.getPlayerID();
    }

    public String getGameToken() {
        Session session = Session.getInstance();
        return session == null ? null : session.getGameToken();
    }

    public String getJoinedCountryCode() {
        Session session = Session.getInstance();
        return session == null ? null : session.getJoinedCountryCode();
    }

    public String getClientIP() {
        Session session = Session.getInstance();
        return session == null ? null : session.getIPAddress();
    }

    /** No game worlds here. */
    public String getWorld() {
        return "";
    }

    /** The setting of that name, or null when the settings file has none. */
    public synchronized String getUrl(String key) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = SessionImpl.class.getClassLoader().getResourceAsStream("zalvovan-settings.properties")) {
                if (in != null) settings.load(in);
            } catch (Exception e) {
                android.util.Log.e("SessionImpl", "settings not read: " + e);
            }
        }
        return settings.getProperty(key);
    }
}
