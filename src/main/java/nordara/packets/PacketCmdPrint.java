package nordara.packets;

/**
 * Prints one display row (0x20): byte 1 the position (0 = first row, 16 = second row),
 * byte 2 the clear-line flag, bytes 3..18 sixteen ISO-8859-1 characters (longer text is cut,
 * shorter padded with spaces). The reply PacketReqPrint (0x23) echoes it.
 */
public class PacketCmdPrint extends APacket {

	private static final int TEXT_LENGTH = 16;

	public PacketCmdPrint(byte startPosition, boolean clearLine, String text) {
		super(EPacketTypes.PACKET_20);
		content[1] = startPosition;
		content[2] = (byte) (clearLine ? 1 : 0);
		putText(DATA_POSITION, TEXT_LENGTH, text);
	}

	/**
	 * Copies the given content.
	 */
	public PacketCmdPrint(byte[] content) {
		super(content);
	}
}
