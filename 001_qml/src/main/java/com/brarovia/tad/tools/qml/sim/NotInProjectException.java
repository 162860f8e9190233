/*
 * Unchecked, message-only exception, so callers need not declare it; it carries no cause.
 */
package com.brarovia.tad.tools.qml.sim;

/**
 * Thrown when the file opened in the editor does not belong to an open workspace project.
 */
public class NotInProjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotInProjectException(String message) {
		super(message);
	}
}
