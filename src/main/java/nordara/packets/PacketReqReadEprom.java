package nordara.packets;

import static nordara.packets.PacketCmdWriteEprom.DATA_VERSION_POSITION;
import static nordara.packets.PacketCmdWriteEprom.TEXT_LENGTH;

/**
 * Reply to an EPROM read (0x4B): one chunk in the layout of PacketCmdWriteEprom, the error code
 * in bytes 25-26. Also built from 0x50 content stored in a file.
 */
public class PacketReqReadEprom extends APacket {

	/**
	 * Copies the given content.
	 */
	public PacketReqReadEprom(byte[] content) {
		super(content);
	}

	/**
	 * The 16 characters of the line; bytes outside 0x20..0x7E read as spaces (an erased chunk
	 * of 0xFF reads as a blank line).
	 */
	public String getText() {
		StringBuilder text = new StringBuilder(TEXT_LENGTH);
		for (int i = 0; i < TEXT_LENGTH; i++) {
			int c = content[DATA_POSITION + i] & 0xFF;
			text.append(c >= 0x20 && c <= 0x7E ? (char) c : ' ');
		}
		return text.toString();
	}

	public int getDataVersion() {
		return content[DATA_VERSION_POSITION] & 0xFF;
	}
}
