/*
 * Expression function that reports whether a string has the 8-4-4-4-12 layout of hex digits, the
 * layout CreateUUID produces.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.expression.api.Function;

import java.util.regex.Pattern;

public class IsValidUUID extends Function {

	/**
	 * The character class lists only uppercase letters, so a lowercase UUID does not match.
	 */
	static String hexString = "[ABCDEF0123456789]";
	static Pattern pattern = Pattern.compile(hexString + "{8}-" + hexString + "{4}-" + hexString
			+ "{4}-" + hexString + "{4}-" + hexString + "{12}");

    @Override
	public String remarks() {
		return "Checks whether UUID is valid (16 bytes hex string)";
	}

	@Override
	public Object evaluate() {
		String match = getStringOperand(0);
	    // matches() needs the whole string to fit the pattern, so any leading or trailing
	    // character makes the result false.
	    return pattern.matcher(match).matches();
	}

	public static void main(String [] args) {
		String match = "E142AE85-83C2-FC4F-5AF9-C782E927E575";
		IsValidUUID u = new IsValidUUID();
		u.reset();
		u.insertStringOperand(match);
		System.err.println("-> " +  u.evaluate());
		
		
	}


}
