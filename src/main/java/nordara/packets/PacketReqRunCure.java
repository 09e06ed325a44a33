package nordara.packets;

/**
 * Reply to a cure start (0x43): an echo of the run-cure command with the error code in bytes 25-26.
 */
public class PacketReqRunCure extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqRunCure(byte[] content) {
		super(content);
	}
}
