package nordara.packets;

/**
 * Asks for the actual frequency of the running cure (0x38); reply PacketReqFrequency (0x3B).
 */
public class PacketCmdFrequency extends APacket {

	public PacketCmdFrequency() {
		super(EPacketTypes.PACKET_38);
	}
}
