package nordara.packets;

/**
 * Packet type codes, the value of byte 0 of a packet. A reply has its command's code + 3.
 * PACKET_UNKNOWN stands for null, empty or unknown content.
 */
public enum EPacketTypes {

	PACKET_04(0x04, "Haloo z PC"),
	PACKET_05(0x05, "Asynchronní haloo z přístroje"),
	PACKET_06(0x06, "Odpověď PC na asynchronní haloo"),
	PACKET_07(0x07, "Odpověď na haloo"),
	PACKET_08(0x08, "Přečti záznam z FRAM"),
	PACKET_0B(0x0B, "Odpověď na čtení FRAM"),
	PACKET_10(0x10, "Zapiš záznam do FRAM"),
	PACKET_13(0x13, "Odpověď na zápis do FRAM"),
	PACKET_20(0x20, "Tiskni na display"),
	PACKET_23(0x23, "Odpověď na tisk"),
	PACKET_28(0x28, "Spuštění pípáku"),
	PACKET_38(0x38, "Vrať okamžitou frekvenci"),
	PACKET_3B(0x3B, "Okamžitá frekvence"),
	PACKET_40(0x40, "Spusť kůru"),
	PACKET_43(0x43, "Odpověď na spuštění kůry"),
	PACKET_48(0x48, "Přečti záznam z EPROM"),
	PACKET_4B(0x4B, "Odpověď na čtení EPROM"),
	PACKET_50(0x50, "Zapiš záznam do EPROM"),
	PACKET_53(0x53, "Odpověď na zápis do EPROM"),
	PACKET_5B(0x5B, "Chyba přístroje"),
	PACKET_80(0x80, "Zastav kůru"),
	PACKET_83(0x83, "Odpověď na zastavení kůry"),
	PACKET_9B(0x9B, "Verze firmware"),
	PACKET_UNKNOWN(-1, "Neznámý paket"),
	;

	private int code;
	private String description;

	private EPacketTypes(int code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * The code as two hex digits, e.g. "0B"; "UNKNOWN" for PACKET_UNKNOWN.
	 */
	public String getId() {
		return code < 0 ? "UNKNOWN" : String.format("%02X", code);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The type code as it stands in byte 0.
	 */
	public byte getCode() {
		return (byte) code;
	}
}
