/*
 * Checked exception for link failures that carries a message; the one-argument constructor
 * delegates with silent set to false.
 */
package com.philips.dreammapper.link;

public class LinkException extends Exception {

    private static final long serialVersionUID = -3849187950351148006L;

    public LinkException(String message) {
        this(message, false);
    }

    public LinkException(String message, boolean silent) {
        super(message);
    }

}
