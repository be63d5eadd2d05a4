/*
 * Expression function that reverses Encrypt. It decrypts a Binary ciphertext with a Binary AES key
 * using the default AES transformation, then reads the plaintext back as one Java-serialized
 * object and returns it. Any failure in decrypting or reading is rethrown as
 * TMLExpressionException carrying the original message. main round-trips ten integers through
 * GenerateSecretKey, Encrypt and Decrypt and prints the timings.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Decrypt extends Function {

	@Override
	public String remarks() {
		return "Decrypt data with an AES symmetric key";
	}

	@Override
	public Object evaluate() {
		
		Binary key = getBinaryOperand(0);
		Binary data = getBinaryOperand(1);
		try {
			Cipher cipher = Cipher.getInstance("AES");
			// The key bytes are used unchanged, so they must have an AES key length such as 16, 24
			// or 32 bytes, or init throws.
			SecretKey skey = new SecretKeySpec(key.getData(), "AES");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			byte [] result = cipher.doFinal(data.getData());
			
		    ByteArrayInputStream bais = new ByteArrayInputStream(result);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// Only the first object in the stream is read, matching Encrypt, which writes exactly
			// one object.
			Object o = ois.readObject();
			
			ois.close();
			
			return o;
		} catch (Exception e) {
			throw new TMLExpressionException(e.getLocalizedMessage());
		}
	}
	
	public static void main(String [] args) throws Exception {
		GenerateSecretKey k = new GenerateSecretKey();
		k.reset();
		Binary key = (Binary) k.evaluate();
		for (int i = 0; i < 10; i++) {
			System.err.println("Iteration: " + i);
			long start = System.currentTimeMillis();
			Encrypt e = new Encrypt();
			e.reset();
			e.insertBinaryOperand(key);
			// Builds the value by string concatenation, so iteration 3 encrypts the Integer
			// 1123583.
			e.insertIntegerOperand(Integer.parseInt("112358" + i));
			Binary encrypted = (Binary) e.evaluate();
			long end = System.currentTimeMillis();
			System.err.println("Encrypt took " + (end-start) + " millis");
			start = System.currentTimeMillis();
		
			Decrypt d = new Decrypt();
			d.reset();
			d.insertBinaryOperand(key);
			d.insertBinaryOperand(encrypted);
			Object result = d.evaluate();
			end = System.currentTimeMillis();
			System.err.println("Decrypt took " + (end-start) + " millis");
			// Printing the class shows that the decrypted value comes back as an Integer, not as
			// bytes.
			System.err.println("result: " + result + " [" + result.getClass() + "]");
		}
	}
}
