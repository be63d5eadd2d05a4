/*
 * Tests the expression functions by driving each one as the host does: reset, insert typed
 * operands, then evaluate. stderrOf captures what a class's main prints to System.err, and RSATest
 * uses it as well. The cases cover an AES round trip, byte and hex conversion, flag tests,
 * creating and checking UUIDs, node id matching and parsing an RSA public key.
 */
package com.dorritro.awareable.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;
import com.dexels.navajo.script.api.Access;
import com.dorritro.awareable.adapters.RSA;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class FunctionsTest {

	private static final String UUID = "25BD3134-89E7-671D-E0AE-C23A0018A85E";

	/**
	 * System.err is swapped for an autoflushing in-memory stream and restored in finally, so a
	 * throwing main cannot leave stderr redirected.
	 */
	public static String stderrOf(Executable main) throws Throwable {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			main.execute();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	/**
	 * The Java class picks the insert call. Integer and Binary go to their own inserts and
	 * anything else is cast to String, so an operand of another type throws ClassCastException
	 * here rather than in the function.
	 */
	private static Object evaluate(Function f, Object... operands) {
		f.reset();
		for (Object o : operands) {
			if (o instanceof Integer i) {
				f.insertIntegerOperand(i);
			} else if (o instanceof Binary b) {
				f.insertBinaryOperand(b);
			} else {
				f.insertStringOperand((String) o);
			}
		}
		return f.evaluate();
	}

	@Test
	void encryptDecryptRoundTripWithAGeneratedKey() throws Throwable {
		Binary key = (Binary) evaluate(new GenerateSecretKey());
		// Encrypt takes the key, then the plain text; Decrypt takes the key, then the cipher
		// Binary, and returns the text.
		Binary encrypted = (Binary) evaluate(new Encrypt(), key, "sensor reading");
		assertEquals("sensor reading", evaluate(new Decrypt(), key, encrypted));
		String out = stderrOf(() -> Decrypt.main(new String[0]));
		assertTrue(out.contains("Iteration: 9"), out);
		assertTrue(out.endsWith("result: 1123589 [class java.lang.Integer]" + System.lineSeparator()), out);
	}

	@Test
	void bytesToIntReadsUnsignedBytesFirstLowest() {
		// Operands are unsigned byte values, first lowest: 52 (0x34) and 18 (0x12) give 0x1234 =
		// 4660. A String operand is expected to throw TMLExpressionException.
		assertEquals(4660, evaluate(new BytesToInt(), 52, 18));
		assertEquals(0x80FF, evaluate(new BytesToInt(), 255, 128));
		assertThrows(TMLExpressionException.class, () -> evaluate(new BytesToInt(), 1, "2"));
	}

	@Test
	void createUUIDRightAlignsAPartialId() throws Throwable {
		// The separators are dropped, and the three bytes fill the end of the last group, padded
		// with zeros on the left.
		assertEquals("00000000-0000-0000-0000-00000018A85E", evaluate(new CreateUUID(), "18:A8 5E"));
		String out = stderrOf(() -> CreateUUID.main(new String[0])).trim();
		// Whatever CreateUUID.main prints, once trimmed, must pass IsValidUUID.
		assertEquals(true, evaluate(new IsValidUUID(), out), out);
	}

	@Test
	void hexToDecimalAndIsFlagSet() {
		// A 0x prefix and colon-separated bytes are both accepted, read first byte highest, so
		// 01:00 is 256.
		assertEquals(26, evaluate(new HexToDecimal(), "0x1A"));
		assertEquals(256, evaluate(new HexToDecimal(), "01:00"));
		// Bit positions count from 0: 4 is binary 100, so bit 2 is set and bit 1 is not, and 128
		// sets bit 7.
		assertEquals(true, evaluate(new IsFlagSet(), 4, 2));
		assertEquals(false, evaluate(new IsFlagSet(), 4, 1));
		assertEquals(true, evaluate(new IsFlagSet(), 128, 7));
	}

	@Test
	void isValidUUIDWantsUpperCaseInFiveGroups() throws Throwable {
		// Only upper-case hex in the 8-4-4-4-12 hyphenated layout is expected to pass.
		assertEquals(true, evaluate(new IsValidUUID(), UUID));
		assertEquals(false, evaluate(new IsValidUUID(), UUID.toLowerCase()));
		assertEquals(false, evaluate(new IsValidUUID(), UUID.replace("-", "")));
		assertEquals("-> true", stderrOf(() -> IsValidUUID.main(new String[0])).trim());
	}

	@Test
	void nodeIdUUIDMatchChecksTheLastThreeBytes() throws Throwable {
		// The node id's three bytes must equal the UUID's last six digits 18A85E, and the
		// lower-case node id still matches. A missing operand, a two-byte id or a one-group UUID
		// each give their own message.
		assertEquals(true, evaluate(new NodeIdUUIDMatch(), "18:a8:5e", UUID));
		assertEquals(false, evaluate(new NodeIdUUIDMatch(), "18:A8:5F", UUID));
		assertEquals("Invalid number of parameters",
				assertThrows(TMLExpressionException.class, () -> evaluate(new NodeIdUUIDMatch(), "18:A8:5E")).getMessage());
		assertEquals("Invalid node id: 18:A8",
				assertThrows(TMLExpressionException.class, () -> evaluate(new NodeIdUUIDMatch(), "18:A8", UUID)).getMessage());
		assertEquals("Invalid UUID: 25BD3134",
				assertThrows(TMLExpressionException.class, () -> evaluate(new NodeIdUUIDMatch(), "18:A8:5E", "25BD3134")).getMessage());
		assertEquals("--> true", stderrOf(() -> NodeIdUUIDMatch.main(new String[0])).trim());
	}

	@Test
	void parsePublicKeyReadsRSAPublicKeyBytes() throws Exception {
		Access access = new Access();
		access.setUsername("erin");
		RSA rsa = new RSA();
		rsa.load(access);
		rsa.setPassword("pw");
		Binary bytes = rsa.getPublicKey();
		// The X.509 bytes from getPublicKey are expected to come back as an RSA PublicKey with
		// identical encoding.
		PublicKey key = (PublicKey) evaluate(new ParsePublicKey(), bytes);
		assertEquals("RSA", key.getAlgorithm());
		assertArrayEquals(bytes.getData(), key.getEncoded());
	}
}
