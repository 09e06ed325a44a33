package nordara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

import nordara.loggers.RifeLogger;

public class EncDecTest {
	private final RifeLogger logger = new RifeLogger();

	private static byte[] packet() {
		byte[] packet = new byte[27];
		for (int i = 0; i < packet.length; i++)
			packet[i] = (byte) (i * 7 + 3);
		return packet;
	}

	/** .fzam/.ezam: each 27-byte packet becomes one 32-byte block that decrypts on its own. */
	@Test
	public void packetEncryptsToOne32ByteBlockAndDecryptsBack() throws Exception {
		SecretKey key = EncDec.getKey(logger, "ENCRYPTION_KEY_PLACEHOLDER");
		byte[] encrypted = EncDec.encryptData(packet(), key, logger, "ENCRYPTION_KEY_PLACEHOLDER");
		assertEquals(32, encrypted.length);
		// a key made again from the same passphrase (as on reading the file) decrypts it
		SecretKey again = EncDec.getKey(logger, "ENCRYPTION_KEY_PLACEHOLDER");
		assertArrayEquals(packet(), EncDec.decryptData(encrypted, again, logger, "ENCRYPTION_KEY_PLACEHOLDER"));
	}

	@Test
	public void wrongKeyOrDamagedDataThrows() {
		SecretKey key = EncDec.getKey(logger, "ENCRYPTION_KEY_PLACEHOLDER");
		byte[] encrypted = EncDec.encryptData(packet(), key, logger, "ENCRYPTION_KEY_PLACEHOLDER");
		SecretKey otherKey = EncDec.getKey(logger, "CHANGE_ME_EPROM_FILE_PASSWORD");
		byte[] cut = Arrays.copyOf(encrypted, 31);
		byte[] flipped = encrypted.clone();
		flipped[31] ^= 0x55;
		Object[][] cases = {{encrypted, otherKey}, {cut, key}, {flipped, key}};
		for (Object[] c : cases) {
			try {
				EncDec.decryptData((byte[]) c[0], (SecretKey) c[1], logger, "");
				fail("decrypt did not throw");
			} catch (GeneralSecurityException expected) {
			}
		}
	}

	@Test
	public void encodeFileThenDecodeFileGivesTheSameBytes() throws Exception {
		File plain = File.createTempFile("encdec", ".tab");
		File decoded = new File(plain.getPath() + ".dec");
		plain.deleteOnExit();
		decoded.deleteOnExit();
		byte[] content = "1,\"Novák\",\"a;b\"\n2,\"x\",\"\"\n".getBytes("UTF-8");
		Files.write(plain.toPath(), content);

		EncDec.encodeFile(plain.getPath(), logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");
		assertTrue(!Arrays.equals(content, Files.readAllBytes(plain.toPath())));
		EncDec.decodeFile(plain.getPath(), decoded.getPath(), logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");
		assertArrayEquals(content, Files.readAllBytes(decoded.toPath()));
	}
}
