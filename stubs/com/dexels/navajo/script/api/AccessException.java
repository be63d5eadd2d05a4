// Stand-in for the Navajo host: an error in the access of a script.
package com.dexels.navajo.script.api;

public class AccessException extends Exception {

	private static final long serialVersionUID = 1L;
}
