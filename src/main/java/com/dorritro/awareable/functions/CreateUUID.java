/*
 * Expression function that returns an uppercase, dash-separated UUID string. With an operand, the
 * hex id is parsed into bytes, right-aligned into 16 bytes behind leading zeros, and formatted.
 * With no operand, 16 bytes from a shared SecureRandom are formatted instead.
 */
package com.dorritro.awareable.functions;

import com.dexels.navajo.expression.api.Function;

import java.security.SecureRandom;

public class CreateUUID extends Function {

	private static SecureRandom random = new SecureRandom();
	
	/**
	 * Colons and spaces are removed first. Then each pair of hex digits becomes one byte, so
	 * "0A:FF" gives the two bytes 0x0A and 0xFF.
	 */
	private static byte [] hexStringToByteArray(String s) {
		s = s.replaceAll(":", "");
		s = s.replaceAll(" ", "");
		s = s.trim();
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	private static byte [] prepend(byte [] source, int length) {
		byte [] result = new byte [length];
		// Copies source to the end of result so the leading bytes stay zero; a 3-byte id placed in
		// 16 bytes starts at offset 13.
		System.arraycopy(source, 0, result, length - source.length, source.length);
		return result;
	}

	private static String formatUUID(byte [] uuid) {
		// Format:
		// C312037A-2707-5D4F-F28C-04E63503D27E
		if(uuid.length != 16 ){
			throw new RuntimeException( "Invalid UUID: " + uuid);
			}

		StringBuilder sb = new StringBuilder(uuid.length * 2);
		int nbytes = 0;
		for( byte b : uuid ){
			// do we need to insert dashes?
			if( nbytes == 4 || nbytes == 6 || nbytes == 8 || nbytes == 10 ){
			sb.append("-");
			}

			// %02x pads to two digits and prints a byte as unsigned, so 5 gives 05 and -1 gives ff
			// before upper-casing.
			sb.append( String.format("%02x", b )
			.toUpperCase() );

			nbytes++;
			}
		return sb.toString();
		
	}
	
	@Override
	public String remarks() {
		return "Creates a full 128 from a partial id or a random uuid if no arguments are supplied";
	}

	@Override
	public Object evaluate() {
		if (this.getOperandValues().size() > 0) {
			String id = this.getStringOperand(0);
			System.err.println("id: " + id);
			return formatUUID(prepend(hexStringToByteArray(id), 16));
		} else {
			byte [] uuid = new byte [16];
			random.nextBytes(uuid);
			return formatUUID(uuid);
		}
	}

	/**
	 * With no operand inserted, this takes the random branch and prints a fresh UUID.
	 */
	public static void main(String [] args) {
		CreateUUID c = new CreateUUID();
		c.reset();
		System.err.println(c.evaluate());
	}
}
