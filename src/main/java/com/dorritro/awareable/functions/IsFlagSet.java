/*
 * Expression function that narrows its first integer operand to a byte and asks Utils.hasFlag
 * whether the given bit position is set.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.expression.api.Function;
import com.dorritro.awareable.api.Utils;

public class IsFlagSet extends Function {

	@Override
	public String remarks() {
		return "Determines whether a flag is set in a given byte";
	}

	@Override
	public Object evaluate() {
		int flag = getIntegerOperand(0);
		int position = getIntegerOperand(1);
		return Utils.hasFlag((byte) flag, position);
	}

}
