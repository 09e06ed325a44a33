/**
 * Packets exchanged with the zapper over the USB link.
 * <p>
 * Frame layout, the same for every packet (27 bytes):
 * <ul>
 * <li>byte 0: type code ({@link nordara.packets.EPacketTypes}); a reply carries its command's code + 3.</li>
 * <li>bytes 1-2: address, big-endian (hi, lo); the device echoes it in the reply.</li>
 * <li>bytes 3..: data.</li>
 * <li>bytes 25-26: error code of a reply, unsigned 16-bit big-endian (0 in a command).
 *     65535 is {@link nordara.packets.APacket#ERROR_CONTENT} (type 0x5B, bytes 25-26 = 0xFF 0xFF).</li>
 * </ul>
 * Codes: 04 ask HALOO (PC, reply 07), 05 async HALOO (device), 06 answer to the async HALOO (PC),
 * 08/0B read FRAM, 10/13 write FRAM, 20/23 print, 28 beep (no reply), 38/3B actual frequency,
 * 40/43 run cure, 48/4B read EPROM, 50/53 write EPROM, 5B error, 80/83 stop cure, 9B firmware.
 * <p>
 * FRAM record (0x0B reply and 0x10 write share it), 11 data bytes d0..d10 = packet bytes 3..13.
 * <ul>
 * <li>Frequency record: d0 status byte = 0x40 Hz flag | seconds (low 6 bits); d1..d3 lower bound and
 *     d4..d6 upper bound, 24-bit unsigned big-endian, in thousandths; d7..d8 shift speed, 16-bit;
 *     d9 minutes; d10 voltage.</li>
 * <li>Header record, two packets, the second at address + 11: d0 = 0x80 | 0x20 quit-block flag |
 *     0x10 start/end-block flag; d1..d8 eight name characters (ISO-8859-1); d9..d10 distance, 16-bit.</li>
 * <li>Free slot: status byte 0xFF (-1), as erased memory and {@link nordara.packets.APacket#EMPTY_ZAPPER_CONTENT} read.
 *     A record never gives 0xFF, since only a header sets 0x80 and a header never sets 0x40.</li>
 * </ul>
 * EPROM chunk (0x4B reply and 0x50 write share it), 24 data bytes = packet bytes 3..26: bytes 3..18 hold
 * one display line of 16 characters (ISO-8859-1), byte 19 the data version, bytes 20..24 are 0. In a reply
 * the device puts its error code in bytes 25-26, so these two carry no text.
 * <p>
 * Run cure (0x40, reply 0x43 echoes it): bytes 3-6 lower, 7-10 upper, 11-14 shift speed (int big-endian,
 * thousandths), 15 regime (0 = Hz, 1 = kHz), 16-17 hours, 18-19 minutes, 20-21 seconds (16-bit each),
 * 22 constant flag. The cure name is kept as a field only and is not sent.
 * <p>
 * Print (0x20, reply 0x23 echoes it): byte 1 position (0 = first display row, 16 = second),
 * byte 2 the clear-line flag, bytes 3..18 sixteen characters. Beep (0x28): byte 3 duration.
 * Stop cure (0x80): byte 3 the argument. Actual frequency reply (0x3B): bytes 3-6 the frequency in
 * thousandths, byte 7 the regime.
 * <p>
 * Every constructor that takes a byte array copies it (the device reuses its read buffer).
 */
package nordara.packets;
