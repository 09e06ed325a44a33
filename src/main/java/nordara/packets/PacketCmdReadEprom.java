package nordara.packets;

/**
 * Reads the 24-byte EPROM chunk at the address (0x48); reply PacketReqReadEprom (0x4B).
 */
public class PacketCmdReadEprom extends APacket {

	public PacketCmdReadEprom(int address) {
		super(EPacketTypes.PACKET_48);
		setAddress(address);
	}
}
