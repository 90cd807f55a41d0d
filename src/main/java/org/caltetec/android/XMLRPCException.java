package org.caltetec.android;

/**
 * The failure JsonParser reports: a server message, or the exception behind it.
 */
public class XMLRPCException extends Exception {

	public XMLRPCException(String message) {
		super(message);
	}

	public XMLRPCException(Exception cause) {
		super(cause);
	}
}
