/*
 * Tests the RSA adapter. A password set after load is expected to give a 2048-bit key pair and a
 * PKCS#12 keystore holding a certificate and a private key, with the public key in X.509 encoding.
 * Other tests wrap an AES key with the public key alone and unwrap it with either a reloaded
 * keystore or a bare private key. They also reject a wrong keystore password and run the adapter's
 * main.
 */
package com.dorritro.awareable.adapters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.script.api.MappableException;
import com.dorritro.awareable.functions.FunctionsTest;

import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class RSATest {

	private static RSA rsa(String user, String password) throws Exception {
		Access access = new Access();
		access.setUsername(user);
		RSA rsa = new RSA();
		rsa.load(access);
		rsa.setPassword(password);
		return rsa;
	}

	@Test
	void generatesKeyPairCertificateAndKeyStore() throws Exception {
		RSA rsa = rsa("alice", "pw");
		Binary publicKey = rsa.getPublicKey();
		// The bytes are parsed as an X.509 SubjectPublicKeyInfo, so getPublicKey must return that
		// encoding and not a raw modulus.
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey.getData()));
		assertEquals(2048, key.getModulus().bitLength());
		KeyStore ks = KeyStore.getInstance("pkcs12");
		ks.load(rsa.getKeyStore().getDataAsStream(), "pw".toCharArray());
		// The certificate sits under the alias "certificate" with the username as its CN. The
		// private key's alias is the username itself, protected by the same password.
		X509Certificate cert = (X509Certificate) ks.getCertificate("certificate");
		assertEquals("CN=alice", cert.getSubjectX500Principal().getName());
		assertEquals(key, cert.getPublicKey());
		assertArrayEquals(ks.getKey("alice", "pw".toCharArray()).getEncoded(), rsa.getPrivateKey().getData());
	}

	@Test
	void reloadedKeysUnwrapWhatThePublicKeyWrapped() throws Exception {
		RSA owner = rsa("bob", "pw");
		// The test relies on setKeyStore(null) keeping the generated keys, because the keystore
		// exported afterwards still unwraps what owner's public key wrapped.
		owner.setKeyStore(null);
		Binary keyStore = owner.getKeyStore();
		byte[] key = new byte[32];
		key[5] = 7;
		Binary aesKey = new Binary(key);

		// The sender has no password, only the owner's public key, and that is expected to be
		// enough to wrap.
		RSA sender = rsa("other", null);
		sender.setPublicKey(owner.getPublicKey());
		sender.setAesKey(aesKey);
		Binary wrapped = sender.getEncryptedAESKey();

		RSA reloaded = rsa("bob", "pw");
		reloaded.setKeyStore(keyStore);
		assertArrayEquals(aesKey.getData(), reloaded.getDecryptedAESKey(wrapped).getData());

		RSA single = rsa("carol", null);
		single.setPrivateKey(owner.getPrivateKey());
		assertArrayEquals(aesKey.getData(), single.getDecryptedAESKey(wrapped).getData());
		// A 256-byte block, the size of one 2048-bit RSA block, that the key did not produce is
		// expected to fail as a MappableException.
		assertThrows(MappableException.class, () -> single.getDecryptedAESKey(new Binary(new byte[256])));

		// With no AES key set, getEncryptedAESKey is expected to wrap a newly generated 32-byte
		// key.
		Binary randomKey = owner.getDecryptedAESKey(owner.getEncryptedAESKey());
		assertEquals(32, randomKey.getData().length);
	}

	@Test
	void wrongKeyStorePasswordFails() throws Exception {
		Binary keyStore = rsa("dave", "pw").getKeyStore();
		RSA rsa = rsa("dave", "wrong");
		// The wrong password is expected to fail inside setKeyStore itself, not at a later use of
		// the keys.
		assertThrows(MappableException.class, () -> rsa.setKeyStore(keyStore));
	}

	@Test
	void mainEncryptsAndDecryptsAMessage() throws Throwable {
		String out = FunctionsTest.stderrOf(() -> RSA.main(new String[0]));
		// main reports on stderr; 294 bytes is the X.509 encoding size of a 2048-bit RSA public
		// key.
		assertTrue(out.contains("Public key size : 294 bytes"), out);
		assertTrue(out.endsWith("Result encrypt/decrypt: Secret message" + System.lineSeparator()), out);
	}
}
