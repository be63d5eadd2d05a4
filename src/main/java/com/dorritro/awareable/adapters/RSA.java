/*
 * Manages an RSA key pair for a Navajo user and uses it to wrap AES keys. load must run first to
 * create an empty PKCS12 keystore and an RSA KeyFactory. setPassword must come before any keystore
 * access, because the password protects both the store and the private-key entry. Keys come from a
 * supplied keystore or from the encoded-key setters, or they are generated on first demand, with a
 * self-signed certificate, by generateKeyPair; the keyPairGenerated flag keeps generation to once.
 * getEncryptedAESKey wraps a given or fresh AES key with the public key, and getDecryptedAESKey
 * unwraps it with the private key.
 */
package com.dorritro.awareable.adapters;

import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.script.api.AccessException;
import com.dexels.navajo.script.api.Mappable;
import com.dexels.navajo.script.api.MappableException;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

@SuppressWarnings("unused")
public class RSA implements Mappable {

	String password;
	PublicKey publicKey;
	PrivateKey privateKey;
	KeyStore keyStoreImpl;
	Access myAccess;
	KeyFactory keyFactory;
	X509Certificate certificate;
	Binary aesKey;
	/**
	 * Set once keys exist, by generation or by loading a keystore, so that later getters do not
	 * generate a new pair over them.
	 */
	boolean keyPairGenerated = false;


	@Override
	public void load(Access access) throws MappableException, AccessException {
		try {
			this.keyStoreImpl = KeyStore.getInstance("pkcs12");
			this.myAccess = access;
			this.keyFactory = KeyFactory.getInstance("RSA");
		} catch (Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Builds a certificate whose subject and issuer are both the Access username, signed by its
	 * own private key with SHA256withRSA. The serial number is the current time in milliseconds,
	 * and validity runs from now for the given days; with days 100, notAfter is now plus 100 days.
	 * The critical basic constraints mark it as a CA.
	 */
	private X509Certificate generateCertificate(PublicKey publicKey, PrivateKey privateKey, int days) throws Exception {
	    // Validity period
		Instant now = Instant.now();
	    Date notBefore = Date.from(now);
	    Date notAfter = Date.from(now.plus(Duration.ofDays(days)));

	    // Content signer using the private key
	    ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(privateKey);

	    // Create the certificate builder
	    X500Name x500Name = new X500Name("CN=" + myAccess.getUsername());
	    X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
	        x500Name,
	        BigInteger.valueOf(now.toEpochMilli()),
	        notBefore,
	        notAfter,
	        x500Name,
	        publicKey
	    ).addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyId(publicKey))
	     .addExtension(Extension.authorityKeyIdentifier, false, createAuthorityKeyId(publicKey))
	     .addExtension(Extension.basicConstraints, true, new BasicConstraints(true));

	    // Generate the certificate
	    return new JcaX509CertificateConverter()
	        .setProvider(new BouncyCastleProvider())
	        .getCertificate(certificateBuilder.build(contentSigner));
	}
	
	/**
	 * Key identifiers are SHA-1 digests of the encoded public key, so the subject and authority
	 * identifiers built from the same key match, as a self-signed certificate requires.
	 */
	private SubjectKeyIdentifier createSubjectKeyId(PublicKey publicKey) throws OperatorCreationException {
	    SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
	    DigestCalculator digCalc = new BcDigestCalculatorProvider().get(
	        new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)
	    );
	    return new X509ExtensionUtils(digCalc).createSubjectKeyIdentifier(publicKeyInfo);
	}
	
	private AuthorityKeyIdentifier createAuthorityKeyId(PublicKey publicKey) throws OperatorCreationException {
	    SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
	    DigestCalculator digCalc = new BcDigestCalculatorProvider().get(
	        new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)
	    );
	    return new X509ExtensionUtils(digCalc).createAuthorityKeyIdentifier(publicKeyInfo);
	}
	/**
	 * Synchronized together with the flag check, so concurrent callers on one instance generate at
	 * most one pair.
	 */
	private synchronized void generateKeyPair() throws Exception {
		if(keyPairGenerated ) {
			return;
		}
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(2048);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		publicKey = keyPair.getPublic();
		privateKey = keyPair.getPrivate();
		certificate = generateCertificate(publicKey, privateKey, 100);
		// Loading with a null stream initialises an empty keystore; KeyStore refuses setKeyEntry
		// until it has been loaded.
		keyStoreImpl.load(null,password.toCharArray());
		// The private key is stored under the username alias with the certificate as its chain,
		// which is where getPrivateKeyObject looks for it. The certificate also gets the fixed
		// alias that setKeyStore reads back.
		keyStoreImpl.setKeyEntry(myAccess.getUsername(), privateKey, password.toCharArray(), new Certificate[] {certificate});
		keyStoreImpl.setCertificateEntry("certificate",certificate);
		keyPairGenerated = true;
	}
	public void setPublicKey(Binary b) throws MappableException {
		try {
			// Decodes an X.509 SubjectPublicKeyInfo encoding. keyPairGenerated is left unchanged,
			// so a later getPublicKey without a keystore still generates a pair and replaces this
			// key.
			publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(b.getData()));
		} catch (InvalidKeySpecException e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		}
	}
	public void setPassword(String password) throws MappableException {
		this.password = password;
	}
	public void setKeyStore(Binary b) throws MappableException {
		// A null keystore means none exists yet, so a fresh pair and keystore are generated
		// instead of loaded.
		if(b==null) {
			try {
				generateKeyPair();
			} catch (Exception e) {
				throw new MappableException(e.getLocalizedMessage(), e);
			}
			return;
		}
		try {
			// Loading replaces whatever the keystore held. Only the certificate and public key are
			// read here; the private key stays in the keystore until getPrivateKeyObject fetches
			// it.
			keyStoreImpl.load( b.getDataAsStream() , password.toCharArray());
			certificate = (X509Certificate) keyStoreImpl.getCertificate("certificate");
			publicKey = certificate.getPublicKey();
			keyPairGenerated = true;
		} catch (Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		} 
		
	}
	private  PublicKey getPublicKey(Binary b) throws MappableException {
		try {
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(b.getData());
			return keyFactory.generatePublic(publicKeySpec);
		} catch ( Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		} 
	}
	public Binary getPublicKey() throws MappableException {
		if(!keyPairGenerated) {
			try {
				generateKeyPair();
			} catch (Exception e) {
				throw new MappableException(e.getLocalizedMessage(), e);
			}
		}
		// Returns the X.509 encoding that setPublicKey and the private getPublicKey(Binary)
		// decode.
		return new Binary(publicKey.getEncoded());
	}	
	public Binary getKeyStore() throws MappableException {
		try {
			if(!keyPairGenerated) {
				generateKeyPair();
			}
			Binary b = new Binary();
			// Serialises the store as PKCS12 under the password, in the form setKeyStore accepts
			// back.
			keyStoreImpl.store( b.getOutputStream() , password.toCharArray());
			return b;
		} catch (Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		} 
	}
	/**
	 * Reloads the keystore from the given bytes, replacing its contents, then reads the entry
	 * under the username alias.
	 */
	private Key getPrivateKey(Binary b) throws MappableException {
		try {
			keyStoreImpl.load( b.getDataAsStream() , password.toCharArray());
			return keyStoreImpl.getKey(myAccess.getUsername(), password.toCharArray());
		} catch (Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		} 
	}
	
	
	
	public Binary getPrivateKey() throws MappableException {
		PrivateKey k = (PrivateKey) getPrivateKeyObject();
		// For RSA keys getEncoded yields PKCS#8, the same format setPrivateKey parses.
		return new Binary(k.getEncoded());	
	}	
	public void setPrivateKey(Binary bk) throws MappableException {
        byte[] data = bk.getData();
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
            this.privateKey = keyFactory.generatePrivate(spec);

        } catch (InvalidKeySpecException e) {
            throw new MappableException(e.getLocalizedMessage(), e);
        }
    }
	
	private Key getPrivateKeyObject() throws MappableException {
		if(privateKey!=null) {
			return privateKey;
		}
		try {
			Key key = keyStoreImpl.getKey(myAccess.getUsername(),password.toCharArray());
			// KeyStore.getKey returns null for a missing alias; that case is reported as a
			// MappableException naming the user.
			if(key ==null) {
				throw new MappableException("No private key found in this keystore for user: "+myAccess.getUsername());
			}
			return key;
		} catch (Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		} 
	}
	private SecretKey generateSecretKey() throws Exception {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom = new SecureRandom();
		// 256 bits gives a 32-byte AES key.
		int keyBitSize = 256;
		keyGenerator.init(keyBitSize, secureRandom);
		return keyGenerator.generateKey();
	}
	
	public Binary getEncryptedAESKey()  throws MappableException {
		try {
			// Uses the publicKey field as it stands, so a key must already be set, loaded or
			// generated. With a 2048-bit key the output is 256 bytes, the modulus size, whatever
			// the AES key length.
			Cipher cipherEncrypt = Cipher.getInstance("RSA");
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, publicKey);
			// Without a key from setAesKey, a fresh 256-bit key is generated, and only its wrapped
			// form leaves this method.
			byte[] aesKeyData = aesKey!=null ? aesKey.getData() : generateSecretKey().getEncoded();
			byte[] secretAesKeyData = cipherEncrypt.doFinal(aesKeyData);
			return new Binary(secretAesKeyData);
		}
		catch(Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		}
		
	}
	
	public void setAesKey(Binary b) {
		aesKey = b;
	}
	
	public Binary getDecryptedAESKey(Binary encrypted)  throws MappableException {
		try {
			Cipher cipherDecrypt = Cipher.getInstance("RSA");
			// Needs the private key matching the public key that wrapped the data; a 256-byte
			// input yields the original 32-byte AES key.
			cipherDecrypt.init(Cipher.DECRYPT_MODE, getPrivateKeyObject());
			byte[] result = cipherDecrypt.doFinal(encrypted.getData());
			return new Binary(result);
		}
		catch(Exception e) {
			throw new MappableException(e.getLocalizedMessage(), e);
		}
	}
	/**
	 * Round-trips a message: it encrypts with a fresh AES key, wraps that key with the public key,
	 * unwraps it with the private key read from the exported keystore, and decrypts the message
	 * with the rebuilt key.
	 */
	public static void main(String[] args) throws Exception {
		byte[] encryptedMessage;
		byte[] decryptedMessage;
		String message = "Secret message";
		Access a = new Access();
		a.setUsername("user@mail.example");
		RSA rsa = new RSA();
		rsa.load(a);
		rsa.setPassword("PASSWORD_PLACEHOLDER");
		Binary publicKey = rsa.getPublicKey();
		Binary keyStore = rsa.getKeyStore();
		System.err.println("Keystore size   : "+keyStore.getData().length+" bytes");
		System.err.println("Public key size : "+publicKey.getData().length+" bytes");
		Cipher cipherAesEncrypt = Cipher.getInstance("AES");

		Cipher cipherAesDecrypt = Cipher.getInstance("AES");
		SecretKey aesKey = rsa.generateSecretKey();
		cipherAesEncrypt.init(Cipher.ENCRYPT_MODE, aesKey);
		Cipher cipherEncrypt = Cipher.getInstance("RSA");
		cipherEncrypt.init(Cipher.ENCRYPT_MODE, rsa.getPublicKey(publicKey));
		Cipher cipherDecrypt = Cipher.getInstance("RSA");
		cipherDecrypt.init(Cipher.DECRYPT_MODE, rsa.getPrivateKey(keyStore));
		encryptedMessage = cipherAesEncrypt.doFinal(message.getBytes());
		
		byte[] encodeAesKey = aesKey.getEncoded();
		byte[] secretAesKey = cipherEncrypt.doFinal(encodeAesKey);
		byte[] decryptedAesKey = cipherDecrypt.doFinal(secretAesKey);
			
		System.err.println("AES key size: "+decryptedAesKey.length+" bytes");
		
		// Rebuilds the AES key from the 32 unwrapped bytes.
		SecretKey fromEncode = new SecretKeySpec(decryptedAesKey, 0, decryptedAesKey.length, "AES");
		cipherAesDecrypt.init(Cipher.DECRYPT_MODE, fromEncode);
		decryptedMessage = cipherAesDecrypt.doFinal(encryptedMessage);
		System.err.println("Result encrypt/decrypt: "+new String(decryptedMessage));
		
		
	}
	
	@Override
	public void store() throws MappableException, AccessException {
	}

	@Override
	public void kill() {
	}

}
