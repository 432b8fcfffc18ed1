/*
 * Stand-in for db4o's EmbeddedConfiguration (see com.db4o.Db4oEmbedded).
 */
package com.db4o.config;

public class EmbeddedConfiguration {

    private final CommonConfiguration common = new CommonConfiguration();
    private final FileConfiguration file = new FileConfiguration();

    public CommonConfiguration common() {
        return common;
    }

    public FileConfiguration file() {
        return file;
    }
}
