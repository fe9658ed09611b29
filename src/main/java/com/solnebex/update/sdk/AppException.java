/*
 * A checked exception that carries a message and the underlying cause of a failed update request.
 */
package com.solnebex.update.sdk;

/**
 * Thrown by ApiClient when the update server cannot be asked or its answer cannot be read.
 */
public final class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

}
