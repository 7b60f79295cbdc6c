/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.google.android.gms.dynamite;

public final class DynamiteLoadException extends Exception {
	public DynamiteLoadException(String s, Throwable t) {
		super(s, t);
	}
	public DynamiteLoadException(String s) {
		super(s);
	}
}
