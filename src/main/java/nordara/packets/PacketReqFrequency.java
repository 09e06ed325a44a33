package nordara.packets;

/**
 * Actual frequency of the running cure (0x3B): bytes 3-6 the frequency in thousandths
 * (int big-endian), byte 7 the regime (0 = Hz, 1 = kHz), error code in bytes 25-26.
 */
public class PacketReqFrequency extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqFrequency(byte[] content) {
		super(content);
	}

	/**
	 * The frequency with three decimals and its unit, e.g. "1000.000 Hz" or "12.500 kHz".
	 */
	public String getFrequencyText() {
		long frequency = getUnsignedLong(DATA_POSITION, 4);
		String unit = content[DATA_POSITION + 4] == 1 ? "kHz" : "Hz";
		return String.format("%d.%03d %s", frequency / 1000, frequency % 1000, unit);
	}
}
