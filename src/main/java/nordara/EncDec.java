package nordara;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nordara.loggers.IRifeLogger;

/**
 * Encryption and decryption of the program's data and files.
 *
 * The key is derived from the passphrase alone: the first 32 hex digits of its SHA-256 digest,
 * taken as ASCII bytes, form an AES-256 key. getEncoded() is therefore printable text, which the
 * database uses as its boot password. Data is encrypted with AES/CBC/PKCS5Padding and a fixed IV
 * derived from the key, so nothing is stored besides the cipher text: 27 bytes give 32, and every
 * call stands on its own (the packet files are read back in 32-byte blocks).
 */
public final class EncDec {

	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int KEY_TEXT_LENGTH = 32;

	private EncDec() {
	}

	/**
	 * Same passphrase, same key, on every machine and JDK.
	 */
	public static SecretKey getKey(IRifeLogger logger, String passphrase) {
		byte[] digest = digest("SHA-256", passphrase.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return new SecretKeySpec(hex.substring(0, KEY_TEXT_LENGTH).getBytes(StandardCharsets.US_ASCII), KEY_ALGORITHM);
	}

	public static byte[] encryptData(byte[] data, SecretKey key, IRifeLogger logger, String passphrase) {
		try {
			return makeCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
		} catch (GeneralSecurityException ex) {
			logger.logEncDec(String.format("EncDec.encryptData: %s", ex.toString()));
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * A wrong key or damaged data throws (bad padding or a length that is not a whole number of
	 * blocks).
	 */
	public static byte[] decryptData(byte[] data, SecretKey key, IRifeLogger logger, String passphrase)
			throws GeneralSecurityException {
		try {
			return makeCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
		} catch (GeneralSecurityException ex) {
			logger.logEncDec(String.format("EncDec.decryptData: %s", ex.toString()));
			throw ex;
		}
	}

	/**
	 * Encrypts the file in place. A failure is logged and leaves the file as it was.
	 */
	public static void encodeFile(String fileName, IRifeLogger logger, String passphrase) {
		try {
			File file = new File(fileName);
			byte[] encrypted = encryptData(Files.readAllBytes(file.toPath()), getKey(logger, passphrase), logger, passphrase);
			Files.write(file.toPath(), encrypted);
		} catch (IOException ex) {
			logger.logEncDec(String.format("EncDec.encodeFile %s: %s", fileName, ex.toString()));
		}
	}

	/**
	 * Writes the decrypted content of encodedFileName to decodedFileName. A failure is logged and
	 * no decoded file is written.
	 */
	public static void decodeFile(String encodedFileName, String decodedFileName, IRifeLogger logger, String passphrase) {
		try {
			byte[] decrypted = decryptData(Files.readAllBytes(new File(encodedFileName).toPath()),
					getKey(logger, passphrase), logger, passphrase);
			Files.write(new File(decodedFileName).toPath(), decrypted);
		} catch (IOException | GeneralSecurityException ex) {
			logger.logEncDec(String.format("EncDec.decodeFile %s: %s", encodedFileName, ex.toString()));
		}
	}

	private static Cipher makeCipher(int mode, SecretKey key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key, new IvParameterSpec(digest("MD5", key.getEncoded())));
		return cipher;
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException ex) {
			// every Java platform must provide MD5 and SHA-256
			throw new IllegalStateException(ex);
		}
	}
}
