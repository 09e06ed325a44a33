package nordara.packets;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Common base of all packets: a 27-byte frame with the type code in byte 0, the address in
 * bytes 1-2 (big-endian), data from byte 3 and a reply's error code in bytes 25-26 (unsigned
 * 16-bit big-endian). The full layout is described in package-info.java.
 * getContent returns the live array, so edits to it change the packet.
 */
public abstract class APacket {

	public static final int PACKET_LENGTH = 27;
	/** First data byte. */
	public static final int DATA_POSITION = 3;
	/** First of the two error code bytes. */
	public static final int ERROR_CODE_POSITION = 25;

	/**
	 * Content of a free FRAM slot: data bytes all 0xFF (status byte -1), error code bytes 0.
	 * The type code is 0x0B; a PacketCmdWriteZapperMemory built from it gets 0x10.
	 */
	public static final byte[] EMPTY_ZAPPER_CONTENT = createEmptyZapperContent();

	/**
	 * Stored in place of a reply when an unexpected packet arrives, so a waiting job stops:
	 * an error packet (0x5B) whose error code reads as 65535.
	 */
	public static final byte[] ERROR_CONTENT = createErrorContent();

	protected byte[] content;

	/**
	 * An all-zero packet of the given type.
	 */
	protected APacket(EPacketTypes type) {
		content = new byte[PACKET_LENGTH];
		content[0] = type.getCode();
	}

	/**
	 * Copies the given content; shorter content is padded with zeros to 27 bytes.
	 */
	protected APacket(byte[] content) {
		this.content = Arrays.copyOf(content, PACKET_LENGTH);
	}

	/**
	 * Copies the given content and sets the type code, e.g. a write built from read content.
	 */
	protected APacket(byte[] content, EPacketTypes type) {
		this(content);
		this.content[0] = type.getCode();
	}

	public byte[] getContent() {
		return content;
	}

	public EPacketTypes getPacketType() {
		return RifePackets.getPacketType(content);
	}

	/**
	 * Error code of a reply, 0..65535 (bytes 25-26).
	 */
	public int getErrorCode() {
		return getUnsigned(ERROR_CODE_POSITION, 2);
	}

	public void setAddress(int address) {
		putUnsigned(1, 2, address);
	}

	/**
	 * Compares bytes 1..26, everything but the type code, so a command and its echo compare
	 * equal when the echo reports error code 0.
	 */
	public boolean contentsEqual(APacket packet) {
		return contentsEqual(packet, 1);
	}

	/**
	 * Compares bytes from..26 of both packets.
	 */
	public boolean contentsEqual(APacket packet, int from) {
		return Arrays.equals(content, from, PACKET_LENGTH, packet.getContent(), from, PACKET_LENGTH);
	}

	/**
	 * Reads length bytes from position as an unsigned big-endian number.
	 */
	protected long getUnsignedLong(int position, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (content[position + i] & 0xFF);
		}
		return value;
	}

	protected int getUnsigned(int position, int length) {
		return (int) getUnsignedLong(position, length);
	}

	/**
	 * Writes the low length bytes of value big-endian from position.
	 */
	protected void putUnsigned(int position, int length, long value) {
		for (int i = length - 1; i >= 0; i--) {
			content[position + i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * Writes text as ISO-8859-1 into length bytes from position, padded with spaces or cut.
	 */
	protected void putText(int position, int length, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < length; i++) {
			content[position + i] = i < bytes.length ? bytes[i] : (byte) ' ';
		}
	}

	/**
	 * Reads length bytes from position as ISO-8859-1 text, unchanged.
	 */
	protected String getText(int position, int length) {
		return new String(content, position, length, StandardCharsets.ISO_8859_1);
	}

	private static byte[] createEmptyZapperContent() {
		byte[] empty = new byte[PACKET_LENGTH];
		Arrays.fill(empty, DATA_POSITION, ERROR_CODE_POSITION, (byte) 0xFF);
		empty[0] = EPacketTypes.PACKET_0B.getCode();
		return empty;
	}

	private static byte[] createErrorContent() {
		byte[] error = new byte[PACKET_LENGTH];
		error[0] = EPacketTypes.PACKET_5B.getCode();
		error[ERROR_CODE_POSITION] = (byte) 0xFF;
		error[ERROR_CODE_POSITION + 1] = (byte) 0xFF;
		return error;
	}
}
