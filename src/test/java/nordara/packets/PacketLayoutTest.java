package nordara.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The frame rules the device jobs rest on: a record written with the write command reads back
 * the same from the read reply, free slots and write-from-read content.
 */
public class PacketLayoutTest {

	/** The device answers a read with the stored bytes under the reply code and error code 0. */
	private static byte[] asReadReply(APacket written, EPacketTypes replyType) {
		byte[] reply = written.getContent().clone();
		reply[0] = replyType.getCode();
		reply[25] = 0;
		reply[26] = 0;
		return reply;
	}

	@Test
	public void frequencyRecordReadsBackAsWritten() {
		PacketCmdWriteZapperMemory write = new PacketCmdWriteZapperMemory(8184, 1234567, 7654321, 65000, true, 200, 59, 180);
		PacketReqReadZapperMemory read = new PacketReqReadZapperMemory(asReadReply(write, EPacketTypes.PACKET_0B));
		assertEquals(0, read.getErrorCode());
		assertFalse(read.isHeaderRecord());
		assertTrue(read.getStatusByte() != -1);
		assertEquals(1234567, read.getLowerBound());
		assertEquals(7654321, read.getUpperBound());
		assertEquals(65000, read.getShiftSpeed());
		assertTrue(read.getFrequencyRegimeBoolean());
		assertEquals(200, read.getCureLengthMinutes());
		assertEquals(59, read.getCureLengthSeconds());
		assertEquals(180, read.getVoltage());

		PacketCmdWriteZapperMemory kHz = new PacketCmdWriteZapperMemory(0, 1, 2, 3, false, 0, 0, 0);
		assertFalse(new PacketReqReadZapperMemory(asReadReply(kHz, EPacketTypes.PACKET_0B)).getFrequencyRegimeBoolean());
	}

	@Test
	public void headerHalvesReadBackAsWritten() {
		PacketCmdWriteZapperMemory first = new PacketCmdWriteZapperMemory(0, "Group ab", true, true, 3);
		PacketCmdWriteZapperMemory second = new PacketCmdWriteZapperMemory(11, "cd\u0001", false, false, 0);
		PacketReqReadZapperMemory readFirst = new PacketReqReadZapperMemory(asReadReply(first, EPacketTypes.PACKET_0B));
		PacketReqReadZapperMemory readSecond = new PacketReqReadZapperMemory(asReadReply(second, EPacketTypes.PACKET_0B));
		assertTrue(readFirst.isHeaderRecord());
		assertTrue(readSecond.isHeaderRecord());
		assertTrue(readFirst.getStatusByte() != -1 && readSecond.getStatusByte() != -1);
		assertEquals("Group ab", readFirst.getCureName());
		// short names are padded to 8, control characters are shown as spaces
		assertEquals("cd      ", readSecond.getTranslatedCureName());
	}

	@Test
	public void emptyContentReadsAsFree() {
		PacketCmdWriteZapperMemory empty = new PacketCmdWriteZapperMemory(APacket.EMPTY_ZAPPER_CONTENT);
		empty.setAddress(110);
		assertEquals(EPacketTypes.PACKET_10, empty.getPacketType());
		PacketReqReadZapperMemory read = new PacketReqReadZapperMemory(asReadReply(empty, EPacketTypes.PACKET_0B));
		assertEquals(-1, read.getStatusByte());
		assertEquals(0, read.getErrorCode());
		assertTrue(new PacketReqReadFRAM(APacket.EMPTY_ZAPPER_CONTENT).isFreeSpace());
	}

	@Test
	public void writeBuiltFromReadContentGetsWriteCodeAndCopies() {
		byte[] device = asReadReply(new PacketCmdWriteZapperMemory(8184, 5, 6, 7, true, 1, 2, 3), EPacketTypes.PACKET_0B);
		PacketReqReadZapperMemory read = new PacketReqReadZapperMemory(device);
		device[5] = 99; // the device buffer is refilled by the next packet
		assertEquals(6, read.getUpperBound());

		PacketCmdWriteZapperMemory write = new PacketCmdWriteZapperMemory(read.getContent());
		assertEquals(EPacketTypes.PACKET_10, write.getPacketType());
		assertEquals(EPacketTypes.PACKET_0B, read.getPacketType());
		assertNotSame(read.getContent(), write.getContent());
		assertEquals(EPacketTypes.PACKET_10, new PacketCmdWriteFRAM(read.getContent()).getPacketType());
	}

	@Test
	public void epromTextChunkRoundTrip() {
		PacketCmdWriteEprom write = new PacketCmdWriteEprom(0x54 * 24, "Hello display, too long");
		byte[] reply = asReadReply(write, EPacketTypes.PACKET_4B);
		PacketReqReadEprom read = new PacketReqReadEprom(reply);
		assertEquals(0, read.getErrorCode());
		assertEquals("Hello display, t", read.getText());
		assertEquals(PacketCmdWriteEprom.DATA_VERSION, read.getDataVersion());

		byte[] erased = new byte[27];
		java.util.Arrays.fill(erased, 3, 25, (byte) 0xFF);
		assertEquals("                ", new PacketReqReadEprom(erased).getText());
	}
}
