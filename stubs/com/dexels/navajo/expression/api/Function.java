// Stand-in for the Navajo host: an expression function with its operands.
package com.dexels.navajo.expression.api;

import com.dexels.navajo.document.types.Binary;

import java.util.ArrayList;
import java.util.List;

public abstract class Function {

	private final List<Object> operands = new ArrayList<>();

	public abstract String remarks();

	public abstract Object evaluate();

	public void reset() {
		operands.clear();
	}

	public void insertIntegerOperand(Integer i) {
		operands.add(i);
	}

	public void insertStringOperand(String s) {
		operands.add(s);
	}

	public void insertBinaryOperand(Binary b) {
		operands.add(b);
	}

	public List<Object> getOperandValues() {
		return operands;
	}

	public Object getAnyOperand(int index) {
		if (index >= operands.size()) {
			throw new TMLExpressionException(getClass().getSimpleName() + ": missing operand " + index);
		}
		return operands.get(index);
	}

	public Integer getIntegerOperand(int index) {
		return operand(index, Integer.class);
	}

	public String getStringOperand(int index) {
		return operand(index, String.class);
	}

	public Binary getBinaryOperand(int index) {
		return operand(index, Binary.class);
	}

	private <T> T operand(int index, Class<T> type) {
		Object o = getAnyOperand(index);
		if (!type.isInstance(o)) {
			throw new TMLExpressionException(getClass().getSimpleName() + ": operand " + index + " is not a " + type.getSimpleName());
		}
		return type.cast(o);
	}
}
