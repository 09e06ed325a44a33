package nordara.packets;

/**
 * The PC's answer (0x06) to the device's async HALOO (0x05).
 */
public class PacketAnsHalooToRIFE extends APacket {

	public PacketAnsHalooToRIFE() {
		super(EPacketTypes.PACKET_06);
	}
}
