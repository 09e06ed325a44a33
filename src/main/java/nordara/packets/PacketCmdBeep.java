package nordara.packets;

/**
 * Beep (0x28), byte 3 the duration. The device sends no reply.
 */
public class PacketCmdBeep extends APacket {

	public PacketCmdBeep(byte duration) {
		super(EPacketTypes.PACKET_28);
		content[DATA_POSITION] = duration;
	}

	/**
	 * Copies the given content.
	 */
	public PacketCmdBeep(byte[] content) {
		super(content);
	}
}
