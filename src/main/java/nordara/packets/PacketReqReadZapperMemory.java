package nordara.packets;

import static nordara.packets.PacketCmdWriteZapperMemory.HEADER_FLAG;
import static nordara.packets.PacketCmdWriteZapperMemory.HZ_FLAG;
import static nordara.packets.PacketCmdWriteZapperMemory.NAME_LENGTH;
import static nordara.packets.PacketCmdWriteZapperMemory.SECONDS_MASK;
import static nordara.packets.PacketCmdWriteZapperMemory.STATUS_POSITION;

/**
 * Reply to a FRAM read (0x0B): one 11-byte record in the layout PacketCmdWriteZapperMemory
 * writes, error code in bytes 25-26. Status byte -1 marks a free slot.
 */
public class PacketReqReadZapperMemory extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqReadZapperMemory(byte[] content) {
		super(content);
	}

	/**
	 * The record's first data byte (packet byte 3); -1 for a free slot.
	 */
	public byte getStatusByte() {
		return content[STATUS_POSITION];
	}

	public boolean isHeaderRecord() {
		return (content[STATUS_POSITION] & HEADER_FLAG) != 0;
	}

	/**
	 * The eight name characters of a header record, as stored.
	 */
	public String getCureName() {
		return getText(STATUS_POSITION + 1, NAME_LENGTH);
	}

	/**
	 * The eight name characters with control characters shown as spaces.
	 */
	public String getTranslatedCureName() {
		StringBuilder name = new StringBuilder(getCureName());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || (c >= 0x7F && c < 0xA0)) {
				name.setCharAt(i, ' ');
			}
		}
		return name.toString();
	}

	public long getLowerBound() {
		return getUnsignedLong(STATUS_POSITION + 1, 3);
	}

	public long getUpperBound() {
		return getUnsignedLong(STATUS_POSITION + 4, 3);
	}

	public long getShiftSpeed() {
		return getUnsignedLong(STATUS_POSITION + 7, 2);
	}

	public long getCureLengthMinutes() {
		return getUnsignedLong(STATUS_POSITION + 9, 1);
	}

	public long getCureLengthSeconds() {
		return content[STATUS_POSITION] & SECONDS_MASK;
	}

	/**
	 * True for Hz, false for kHz.
	 */
	public boolean getFrequencyRegimeBoolean() {
		return (content[STATUS_POSITION] & HZ_FLAG) != 0;
	}

	public int getVoltage() {
		return getUnsigned(STATUS_POSITION + 10, 1);
	}
}
