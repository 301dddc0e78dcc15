/*
 * Defines an unchecked exception whose message is the supplied name.
 */
package com.valreren.android.utilities;

public class ManagerNotInitializedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ManagerNotInitializedException(String name) {
		super(name);
	}
}
