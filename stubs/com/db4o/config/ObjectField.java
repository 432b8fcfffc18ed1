/*
 * Stand-in for db4o's ObjectField (see CommonConfiguration): queries scan all stored objects, so
 * there is no index to keep.
 */
package com.db4o.config;

public class ObjectField {

    public void indexed(boolean flag) {
    }
}
