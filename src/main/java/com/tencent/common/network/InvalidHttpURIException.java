package com.tencent.common.network;

/**
 * Signals an invalid http URI.
 * 
 */
public class InvalidHttpURIException extends IllegalArgumentException {
	/**
	 * Unchecked, as a subclass of IllegalArgumentException. Keep this id so serialized forms stay
	 * compatible.
	 */
	private static final long serialVersionUID = -5766058678007111790L;

	/**
	 * Creates a <code>InvalidHttpURIException</code> with no detail message.
	 */
	public InvalidHttpURIException() {
		super();
	}

	/**
	 * Constructs an <code>InvalidHttpURIException</code> with the specified
	 * detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public InvalidHttpURIException(String s) {
		super(s);
	}

	/**
	 * Per Throwable, the detail message becomes cause.toString().
	 */
	public InvalidHttpURIException(Throwable throwable) {
		super(throwable);
	}

	public InvalidHttpURIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
