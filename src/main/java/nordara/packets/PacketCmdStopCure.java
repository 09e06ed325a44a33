package nordara.packets;

/**
 * Stops the running cure (0x80), byte 3 the argument; reply PacketReqStopCure (0x83).
 */
public class PacketCmdStopCure extends APacket {

	public PacketCmdStopCure(int argument) {
		super(EPacketTypes.PACKET_80);
		content[DATA_POSITION] = (byte) argument;
	}
}
