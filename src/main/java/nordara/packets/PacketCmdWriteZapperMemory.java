package nordara.packets;

/**
 * Writes one 11-byte FRAM record (0x10); reply PacketReqWriteFRAM (0x13). The record layout is
 * the one of the read reply PacketReqReadZapperMemory (see package-info.java):
 * d0 = packet byte 3 status byte, d1..d10 = bytes 4..13.
 */
public class PacketCmdWriteZapperMemory extends APacket {

	static final int STATUS_POSITION = DATA_POSITION;
	static final int HEADER_FLAG = 0x80;
	static final int QUIT_BLOCK_FLAG = 0x20;
	static final int START_OR_END_BLOCK_FLAG = 0x10;
	static final int HZ_FLAG = 0x40;
	static final int SECONDS_MASK = 0x3F;
	static final int NAME_LENGTH = 8;

	/**
	 * Copies the given content, e.g. a read reply (0x0B) or EMPTY_ZAPPER_CONTENT, and sets the
	 * write code 0x10.
	 */
	public PacketCmdWriteZapperMemory(byte[] content) {
		super(content, EPacketTypes.PACKET_10);
	}

	/**
	 * One half of a header record: eight name characters and the distance.
	 */
	public PacketCmdWriteZapperMemory(int address, String name8, boolean quitBlockFlag,
			boolean startOrEndBlockFlag, int distance) {
		super(EPacketTypes.PACKET_10);
		setAddress(address);
		content[STATUS_POSITION] = (byte) (HEADER_FLAG | (quitBlockFlag ? QUIT_BLOCK_FLAG : 0)
				| (startOrEndBlockFlag ? START_OR_END_BLOCK_FLAG : 0));
		putText(STATUS_POSITION + 1, NAME_LENGTH, name8);
		putUnsigned(STATUS_POSITION + 9, 2, distance);
	}

	/**
	 * A frequency record. Bounds are 24-bit and the shift speed 16-bit (thousandths), minutes and
	 * voltage one byte each, seconds the low 6 bits of the status byte.
	 */
	public PacketCmdWriteZapperMemory(int address, int lower, int upper, int shift, boolean hz,
			int minutes, int seconds, int voltage) {
		super(EPacketTypes.PACKET_10);
		setAddress(address);
		content[STATUS_POSITION] = (byte) ((hz ? HZ_FLAG : 0) | (seconds & SECONDS_MASK));
		putUnsigned(STATUS_POSITION + 1, 3, lower);
		putUnsigned(STATUS_POSITION + 4, 3, upper);
		putUnsigned(STATUS_POSITION + 7, 2, shift);
		content[STATUS_POSITION + 9] = (byte) minutes;
		content[STATUS_POSITION + 10] = (byte) voltage;
	}
}
