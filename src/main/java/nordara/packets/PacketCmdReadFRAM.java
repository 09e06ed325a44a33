package nordara.packets;

/**
 * Reads the 11-byte FRAM record at the address (0x08); reply PacketReqReadZapperMemory (0x0B).
 */
public class PacketCmdReadFRAM extends APacket {

	public PacketCmdReadFRAM(int address) {
		super(EPacketTypes.PACKET_08);
		setAddress(address);
	}
}
