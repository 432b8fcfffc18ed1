/*
 * Stand-in for db4o's ObjectClass (see CommonConfiguration): whole graphs are always stored and
 * loaded, so cascading is what the stand-in does anyway.
 */
package com.db4o.config;

public class ObjectClass {

    public void cascadeOnUpdate(boolean flag) {
    }

    public void cascadeOnActivate(boolean flag) {
    }

    public ObjectField objectField(String name) {
        return new ObjectField();
    }
}
