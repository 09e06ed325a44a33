package nordara.packets;

/**
 * Reply to a cure stop (0x83), with the error code in bytes 25-26.
 */
public class PacketReqStopCure extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqStopCure(byte[] content) {
		super(content);
	}
}
