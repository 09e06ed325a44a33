package nordara.packets;

/**
 * Packet type codes, the value of byte 0 of a packet. A reply has its command's code + 3.
 * PACKET_UNKNOWN stands for null, empty or unknown content.
 */
public enum EPacketTypes {

	PACKET_04(0x04),
	PACKET_05(0x05),
	PACKET_06(0x06),
	PACKET_07(0x07),
	PACKET_08(0x08),
	PACKET_0B(0x0B),
	PACKET_10(0x10),
	PACKET_13(0x13),
	PACKET_20(0x20),
	PACKET_23(0x23),
	PACKET_28(0x28),
	PACKET_38(0x38),
	PACKET_3B(0x3B),
	PACKET_40(0x40),
	PACKET_43(0x43),
	PACKET_48(0x48),
	PACKET_4B(0x4B),
	PACKET_50(0x50),
	PACKET_53(0x53),
	PACKET_5B(0x5B),
	PACKET_80(0x80),
	PACKET_83(0x83),
	PACKET_9B(0x9B),
	PACKET_UNKNOWN(-1),
	;

	private int code;

	private EPacketTypes(int code) {
		this.code = code;
	}

	/**
	 * The code as two hex digits, e.g. "0B"; "UNKNOWN" for PACKET_UNKNOWN.
	 */
	public String getId() {
		return code < 0 ? "UNKNOWN" : String.format("%02X", code);
	}

	/**
	 * The type code as it stands in byte 0.
	 */
	public byte getCode() {
		return (byte) code;
	}
}
