/*
 * Encrypts a fixed 27-byte packet with a key derived from one password. It then checks that
 * decryptData throws GeneralSecurityException for three cases: the whole ciphertext with a key
 * from another password, the ciphertext cut to 31 bytes, and the ciphertext with byte 31 altered.
 */
package nordara;

import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

import nordara.loggers.RifeLogger;

/**
 * A file read with the wrong key, cut short or damaged is refused (the loaders report it), never
 * read as other data.
 */
public class EncDecTest {
	private final RifeLogger logger = new RifeLogger();

	private static byte[] packet() {
		// Byte i is i*7+3, wrapping past 127: 3, 10, 17, and so on.
		byte[] packet = new byte[27];
		for (int i = 0; i < packet.length; i++)
			packet[i] = (byte) (i * 7 + 3);
		return packet;
	}

	@Test
	public void wrongKeyOrDamagedDataThrows() {
		SecretKey key = EncDec.getKey(logger, "ENCRYPTION_KEY_PLACEHOLDER");
		byte[] encrypted = EncDec.encryptData(packet(), key, logger, "ENCRYPTION_KEY_PLACEHOLDER");
		SecretKey otherKey = EncDec.getKey(logger, "CHANGE_ME_EPROM_FILE_PASSWORD");
		byte[] cut = Arrays.copyOf(encrypted, 31);
		// flipped[31] must exist, so the ciphertext is at least 32 bytes and the 31-byte cut drops
		// at least one byte.
		byte[] flipped = encrypted.clone();
		flipped[31] ^= 0x55;
		Object[][] cases = {{encrypted, otherKey}, {cut, key}, {flipped, key}};
		for (Object[] c : cases) {
			try {
				EncDec.decryptData((byte[]) c[0], (SecretKey) c[1], logger, "");
				// fail throws AssertionError, which is not a GeneralSecurityException, so it
				// escapes the catch and fails the test.
				fail("decrypt did not throw");
			} catch (GeneralSecurityException expected) {
			}
		}
	}
}
