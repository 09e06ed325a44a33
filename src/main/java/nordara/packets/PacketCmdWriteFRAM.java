package nordara.packets;

/**
 * Legacy FRAM write (0x10) used by FramTableModel; the same frame as PacketCmdWriteZapperMemory.
 */
public class PacketCmdWriteFRAM extends APacket {

	/**
	 * Copies the given content, typically a read reply (0x0B), and sets the write code 0x10.
	 */
	public PacketCmdWriteFRAM(byte[] content) {
		super(content, EPacketTypes.PACKET_10);
	}
}
