package com.zalvovan.core;

import com.zalvovan.Configuration;

/** Stand-in for the platform SDK's internal view of the {@link Configuration} values. */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return Configuration.getGameCode();
    }

    public String getZone() {
        return Configuration.getZone();
    }
}
