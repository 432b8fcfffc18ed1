/*
 * Checked exception that carries no fields of its own; only the implicit no-argument constructor
 * exists, so it never has a message.
 */
package com.philips.dreammapper.http.pcm.requests;

public class EncodingException extends Exception {

    private static final long serialVersionUID = -1823880058605791190L;

}
