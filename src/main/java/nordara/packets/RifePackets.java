package nordara.packets;

/**
 * Classifies packet content by its type code (byte 0).
 */
public class RifePackets {

	/**
	 * Never returns null: null, empty content and unknown codes give PACKET_UNKNOWN.
	 */
	public static EPacketTypes getPacketType(byte[] content) {
		if (content == null || content.length == 0) {
			return EPacketTypes.PACKET_UNKNOWN;
		}
		for (EPacketTypes type : EPacketTypes.values()) {
			if (type != EPacketTypes.PACKET_UNKNOWN && type.getCode() == content[0]) {
				return type;
			}
		}
		return EPacketTypes.PACKET_UNKNOWN;
	}
}
