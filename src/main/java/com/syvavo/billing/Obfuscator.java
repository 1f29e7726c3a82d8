package com.syvavo.billing;

/**
 * Turns stored values into a form that is hard to edit by hand, and back.
 */
public interface Obfuscator {

	String obfuscate(String original);

	/**
	 * @throws ValidationException when the value was not made by this obfuscator with the same key
	 */
	String unobfuscate(String obfuscated) throws ValidationException;
}
