/*
 * An expression function that ignores its operands and returns a new random 256-bit AES key as a
 * 32-byte Binary. Any failure of the key generator is rethrown as a TMLExpressionException
 * carrying the failure's message.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

public class GenerateSecretKey extends Function {

	@Override
	public String remarks() {
		return "Generates a new random AES-256 symmetric key";
	}

	@Override
	public Object evaluate() {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(256, new SecureRandom());
			return new Binary(keyGenerator.generateKey().getEncoded());
		} catch (Exception e) {
			throw new TMLExpressionException(e.getLocalizedMessage());
		}
	}

}
