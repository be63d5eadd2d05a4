/*
 * Expression function that Java-serializes its second operand and encrypts the bytes with the
 * default AES transformation, using the first operand's raw bytes as the key. It returns the
 * ciphertext as a Binary that Decrypt can read back.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt extends Function {

	@Override
	public String remarks() {
		return "Encrypt data with an AES symmetric key";
	}

	@Override
	public Object evaluate() {
		Binary key = getBinaryOperand(0);
		// The cast sits before the try, so a non-Serializable operand fails with a
		// ClassCastException rather than a TMLExpressionException.
		Serializable data = (Serializable) getAnyOperand(1);
		try {
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(data);
			
			// Closing flushes the object stream, so bos holds every serialized byte before
			// encryption.
			oos.close();
			
			Cipher cipher = Cipher.getInstance("AES");
			SecretKey skey = new SecretKeySpec(key.getData(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, skey);
			byte [] result = cipher.doFinal(bos.toByteArray());
			
			return new Binary(result);
		} catch (Exception e) {
			throw new TMLExpressionException(e.getLocalizedMessage());
		}
	}

}
