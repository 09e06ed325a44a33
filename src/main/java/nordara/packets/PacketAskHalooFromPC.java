package nordara.packets;

/**
 * HALOO from the PC (0x04); the device answers 0x07.
 */
public class PacketAskHalooFromPC extends APacket {

	public PacketAskHalooFromPC() {
		super(EPacketTypes.PACKET_04);
	}
}
