package nordara.packets;

/**
 * Writes one 24-byte EPROM chunk (0x50); reply PacketReqWriteEprom (0x53). Bytes 3..18 hold one
 * display line of 16 ISO-8859-1 characters, byte 19 the data version, bytes 20..26 are 0.
 * The read reply PacketReqReadEprom has the same layout.
 */
public class PacketCmdWriteEprom extends APacket {

	/** Version of the text data, stored in byte 19 of every chunk. */
	public static final byte DATA_VERSION = 1;
	static final int TEXT_LENGTH = 16;
	static final int DATA_VERSION_POSITION = DATA_POSITION + TEXT_LENGTH;

	/**
	 * @param address chunk index * 24
	 * @param text16 the line, padded with spaces or cut to 16 characters
	 */
	public PacketCmdWriteEprom(int address, String text16) {
		super(EPacketTypes.PACKET_50);
		setAddress(address);
		putText(DATA_POSITION, TEXT_LENGTH, text16);
		content[DATA_VERSION_POSITION] = DATA_VERSION;
	}
}
