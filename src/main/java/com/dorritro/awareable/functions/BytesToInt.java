/*
 * Expression function that turns up to four integer operands into one int: the low eight bits of
 * each go into a four-byte array in operand order, and Utils.bytes2int builds the result.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;
import com.dorritro.awareable.api.Utils;

public class BytesToInt extends Function {

	@Override
	public String remarks() {
		return "Constructs an integer from a given number of bytes, max 4";
	}

	@Override
	public Object evaluate() {
		byte [] array = new byte [4];
		int index = 0;
		for (Object o : this.getOperandValues()) {
			if (!(o instanceof Integer)) {
				throw new TMLExpressionException("Byte/integer argument expected");
			} 
			// index++ reads the current operand and moves to the next slot. Masking with 255 keeps
			// only the low byte, so 300 becomes 44. Slots with no operand stay zero.
			array [index] = (byte) (getIntegerOperand(index++) & 255);
		}
		
		return Utils.bytes2int(array);
		
	}

}
