/*
 * Expression function that strips "0x", spaces and colons, then parses the rest as a base-16 int,
 * so "0x1A:FF" gives 6911.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.expression.api.Function;

public class HexToDecimal extends Function {

	@Override
	public String remarks() {
		return "Returns decimal value of a hex string";
	}

	@Override
	public Object evaluate() {
		String hex = getStringOperand(0);
		hex = hex.replaceAll("0x", "");
		hex = hex.replaceAll(" ", "");
		hex = hex.replaceAll(":", "");
		return Integer.parseInt(hex, 16);
	}

}
