/*
 * IOException subtype whose single constructor only passes a message through.
 */
package cysalio;

import java.io.IOException;

public final class FloatIOException extends IOException {
	
	private static final long serialVersionUID = 1L;

	public FloatIOException(String message) {
		super(message);
	}
}
