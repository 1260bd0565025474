/*
 * Checked exception for database errors, built from a message or a wrapped cause.
 */
package com.lenovo.common.ormdb;

class DbException extends Exception {

	private static final long serialVersionUID = -8641872930024781670L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
