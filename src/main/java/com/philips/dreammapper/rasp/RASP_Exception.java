package com.philips.dreammapper.rasp;

/**
 * Describes exception that may happen during RASP messaging.
 */
public class RASP_Exception extends Exception {

	/**
	 * Fixed serialization id, so the serialized form stays the same across builds.
	 */
	private static final long serialVersionUID = 6984204524123133314L;
	/** Code of the exception. */
	public byte code;

	/** Constructor. */
	public RASP_Exception(String description) {
		super(description);
	}

	/** Returns is the error such that can be a reason of the retry. */
	public boolean isRetryable() {
		// The retry loops in RaspClient retry only on codes 1 and 15; code 2 counts as retryable
		// here but is not retried there.
		return (code == 2 || code == 0x0F /* Device is busy */|| code == 0x01);
	}

	/** Constructor. */
	public RASP_Exception(String description, byte code) {
		this(description);
		this.code = code;
	}
}
