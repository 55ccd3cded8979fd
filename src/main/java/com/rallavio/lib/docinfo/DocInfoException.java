/*
 * Checked exception that holds a numeric code and message text; getMessage returns that text, not
 * the superclass message.
 */
package com.rallavio.lib.docinfo;

public class DocInfoException extends Exception {

	private int code;
	private String message;

	public DocInfoException() { super(); }

	public DocInfoException(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

};
