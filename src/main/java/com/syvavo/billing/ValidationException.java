package com.syvavo.billing;

/**
 * A stored value failed to unobfuscate.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
