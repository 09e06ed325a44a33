package nordara.packets;

import static nordara.packets.PacketCmdWriteZapperMemory.HEADER_FLAG;
import static nordara.packets.PacketCmdWriteZapperMemory.HZ_FLAG;
import static nordara.packets.PacketCmdWriteZapperMemory.NAME_LENGTH;
import static nordara.packets.PacketCmdWriteZapperMemory.STATUS_POSITION;

/**
 * Legacy FRAM read reply, read only by FramTableModel; nothing in the program produces it.
 * It reads the same 11-byte FRAM record as PacketReqReadZapperMemory as far as that goes:
 * the record has no hours (always 0) and no constant flag (a record whose bounds are equal is
 * taken as a constant frequency, whose value is the lower bound). The cure name is the eight
 * characters of a header record and empty for a frequency record.
 */
public class PacketReqReadFRAM extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqReadFRAM(byte[] content) {
		super(content);
	}

	public boolean isFreeSpace() {
		return content[STATUS_POSITION] == -1;
	}

	public String getCureName() {
		return (content[STATUS_POSITION] & HEADER_FLAG) != 0 ? getText(STATUS_POSITION + 1, NAME_LENGTH) : "";
	}

	public boolean isConstantFrequency() {
		return getLowerBound().equals(getUpperBound());
	}

	public Long getConstantFrequencyValue() {
		return getLowerBound();
	}

	public Long getLowerBound() {
		return getUnsignedLong(STATUS_POSITION + 1, 3);
	}

	public Long getUpperBound() {
		return getUnsignedLong(STATUS_POSITION + 4, 3);
	}

	public Long getShiftSpeed() {
		return getUnsignedLong(STATUS_POSITION + 7, 2);
	}

	/**
	 * True for Hz, false for kHz.
	 */
	public boolean getFrequencyRegimeBoolean() {
		return (content[STATUS_POSITION] & HZ_FLAG) != 0;
	}

	public String getFrequencyRegimeString() {
		return getFrequencyRegimeBoolean() ? "Hz" : "kHz";
	}

	/**
	 * The FRAM record holds no hours, so this is always 0.
	 */
	public Long getCureLengthHours() {
		return 0L;
	}

	public Long getCureLengthMinutes() {
		return getUnsignedLong(STATUS_POSITION + 9, 1);
	}
}
