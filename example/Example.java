// Does the Navajo host's part for the adapters and functions: creates them, loads them
// with an Access, calls their setters, getters or operands and prints what comes back.
import com.dexels.navajo.document.types.Binary;
import com.dexels.navajo.expression.api.Function;
import com.dexels.navajo.expression.api.TMLExpressionException;
import com.dexels.navajo.script.api.Access;
import com.dorritro.awareable.adapters.ProfileParser;
import com.dorritro.awareable.adapters.RSA;
import com.dorritro.awareable.api.Utils;

import java.util.HexFormat;

public class Example {

	public static void main(String[] args) throws Exception {
		// With no arguments only the usage text is printed; otherwise args[0] chooses the mode:
		// "ProfileParser", "RSA", or any other word taken as a function class name.
		if (args.length == 0) {
			System.out.println("usage: ProfileParser <hex> <type>=<8|16|32> ... | RSA <password> <aes key hex> | <function> <operand> ...");
			return;
		}
		Access access = new Access();
		access.setUsername("example");
		if (args[0].equals("ProfileParser")) {
			ProfileParser parser = new ProfileParser();
			// The adapter gets the Access here, and store later writes its readings into that
			// Access's out document, which is what gets printed.
			parser.load(access);
			parser.setProfileName("example");
			parser.setHexData(args[1]);
			// Each later argument is type=bits. For hex "15:E8:03" with temperature=8 pressure=16,
			// the parser reads 21 from the first byte, then 1000 from E8 03 as a little-endian
			// value, moving its index forward after each read.
			for (int i = 2; i < args.length; i++) {
				String[] reading = args[i].split("=");
				parser.setType(reading[0]);
				switch (reading[1]) {
				case "8" -> parser.setValue(parser.getUint8());
				case "16" -> parser.setValue(parser.getUint16());
				case "32" -> parser.setValue(parser.getUint32());
				default -> throw new IllegalArgumentException("bits must be 8, 16 or 32: " + args[i]);
				}
			}
			parser.store();
			System.out.print(access.getOutDoc());
		} else if (args[0].equals("RSA")) {
			// Three adapters take the three roles. The owner derives a keystore and public key
			// from the password, the sender holds only the public key and wraps the AES key, and
			// the receiver reloads the keystore to unwrap it.
			RSA owner = new RSA();
			owner.load(access);
			owner.setPassword(args[1]);
			Binary keyStore = owner.getKeyStore();
			Binary publicKey = owner.getPublicKey();
			RSA sender = new RSA();
			sender.load(new Access());
			sender.setPublicKey(publicKey);
			sender.setAesKey(new Binary(Utils.hexStringToByteArray(args[2])));
			Binary encrypted = sender.getEncryptedAESKey();
			Access again = new Access();
			// The keystore stores the private key under the username as its alias, so the
			// receiver's Access must carry the same username as the owner's.
			again.setUsername(access.getUsername());
			RSA receiver = new RSA();
			receiver.load(again);
			receiver.setPassword(args[1]);
			receiver.setKeyStore(keyStore);
			Binary aesKey = receiver.getDecryptedAESKey(encrypted);
			System.out.println("Keystore size      : " + keyStore.getData().length + " bytes");
			System.out.println("Public key size    : " + publicKey.getData().length + " bytes");
			System.out.println("Encrypted AES key  : " + encrypted.getData().length + " bytes");
			// The key prints in lowercase hex without separators, so it equals args[2] in value
			// but not always in form.
			System.out.println("Decrypted AES key  : " + HexFormat.of().formatHex(aesKey.getData()));
		} else {
			// The name is joined to the functions package and built with its no-arg constructor;
			// an unknown name throws ClassNotFoundException out of main.
			Function f = (Function) Class.forName("com.dorritro.awareable.functions." + args[0]).getDeclaredConstructor().newInstance();
			f.reset();
			for (int i = 1; i < args.length; i++) {
				// An optional minus sign and digits become an Integer, and too many digits throw
				// NumberFormatException; a "bin:" prefix gives a Binary of the hex after it;
				// anything else stays a String.
				if (args[i].matches("-?\\d+")) {
					f.insertIntegerOperand(Integer.valueOf(args[i]));
				} else if (args[i].startsWith("bin:")) {
					f.insertBinaryOperand(new Binary(Utils.hexStringToByteArray(args[i].substring(4))));
				} else {
					f.insertStringOperand(args[i]);
				}
			}
			try {
				Object result = f.evaluate();
				System.out.println(result instanceof Binary b ? HexFormat.of().formatHex(b.getData()) : result);
			} catch (TMLExpressionException e) {
				System.out.println("error: " + e.getMessage());
			}
		}
	}
}
