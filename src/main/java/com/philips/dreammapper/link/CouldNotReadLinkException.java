/*
 * LinkException subtype for a failed read from a link, carrying only a message.
 */
package com.philips.dreammapper.link;

public class CouldNotReadLinkException extends LinkException {

    private static final long serialVersionUID = 830285635191463603L;

    public CouldNotReadLinkException(String message) {
        super(message);
    }

}
