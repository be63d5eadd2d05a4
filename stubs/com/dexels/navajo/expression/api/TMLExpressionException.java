// Stand-in for the Navajo host: the error of an expression function.
package com.dexels.navajo.expression.api;

public class TMLExpressionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TMLExpressionException(String message) {
		super(message);
	}
}
