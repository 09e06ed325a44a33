package nordara.packets;

/**
 * Reply to a FRAM write (0x13): the echoed address and the error code in bytes 25-26.
 */
public class PacketReqWriteFRAM extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqWriteFRAM(byte[] content) {
		super(content);
	}
}
