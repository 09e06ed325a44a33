package nordara.packets;

/**
 * Reply to an EPROM write (0x53): the echoed address and the error code in bytes 25-26.
 */
public class PacketReqWriteEprom extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqWriteEprom(byte[] content) {
		super(content);
	}
}
