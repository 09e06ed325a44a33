package nordara.packets;

/**
 * Reply to a print (0x23): an echo of the print command with the error code in bytes 25-26.
 */
public class PacketReqPrint extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqPrint(byte[] content) {
		super(content);
	}
}
