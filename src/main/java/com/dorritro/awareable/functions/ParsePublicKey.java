/*
 * Expression function that decodes a Binary holding an X.509-encoded key into an RSA PublicKey
 * object.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class ParsePublicKey extends Function {

	@Override
	public String remarks() {
		return "Creates a RAS public key from a byte array";
	}

	@Override
	public Object evaluate() {
		Binary b = getBinaryOperand(0);
		try {
			// Bytes that do not form a valid X.509 RSA key make generatePublic throw, and the
			// catch below rethrows that as TMLExpressionException.
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b.getData()));
		} catch (Exception e) {
			throw new TMLExpressionException(e.getLocalizedMessage());
		}
	}
	
	

}
