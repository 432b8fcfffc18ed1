/*
 * Stand-in for db4o's CommonConfiguration (see com.db4o.Db4oEmbedded). The stand-in always loads
 * and stores whole object graphs, so activation depth and per-class settings change nothing.
 */
package com.db4o.config;

public class CommonConfiguration {

    public void activationDepth(int depth) {
    }

    public ObjectClass objectClass(Object clazz) {
        return new ObjectClass();
    }
}
