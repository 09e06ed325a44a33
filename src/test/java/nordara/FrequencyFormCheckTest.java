/*
 * Runs FrequencyFormCheck against the texts DataTestTexts loads. It covers name length and blanks,
 * the order of the bounds, the need for a shift, zero and too-short cure lengths, the limits of a
 * zapper memory record, and how countMinimalCureLength rounds. Each check result joins its
 * per-item messages, so one string comparison covers every item.
 */
package nordara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FrequencyFormCheckTest {

	/**
	 * Loaded once for the class and restored afterwards, so later tests see the previous table.
	 */
	@BeforeClass
	public static void texts() throws Exception {
		DataTestTexts.load();
	}

	@AfterClass
	public static void restoreTexts() {
		DataTestTexts.restore();
	}

	/** Patogens checks only the name: the other checks are skipped and pass. */
	@Test
	public void cureNameRules() {
		// 16 characters pass and 17 fail with "longer than 16", so 16 is the limit.
		FrequencyCheckResults ok = FrequencyFormCheck.checkConstant("ABCDEFGHIJKLMNOP", null, false, null, null, null);
		assertTrue(ok.isAllOK());
		assertEquals("name ok|freq ok|shift ok|regime ok|length ok|", ok.getAllMessages());

		FrequencyCheckResults tooLong = FrequencyFormCheck.checkConstant("ABCDEFGHIJKLMNOPQ", null, false, null, null, null);
		assertFalse(tooLong.cureNameOK);
		assertEquals("name error: longer than 16|", tooLong.getCureMessage());

		FrequencyCheckResults empty = new FrequencyCheckResults();
		// A name of only spaces counts as empty.
		FrequencyFormCheck.checkCureName("   ", empty);
		assertFalse(empty.cureNameOK);
		assertEquals("empty name", empty.cureNameCheckMessage);
	}

	@Test
	public void frequencyAndShiftRules() {
		// Reversed bounds mark both bounds bad, while shift, regime and length are still checked
		// and report ok.
		FrequencyCheckResults reversed = FrequencyFormCheck.checkInterval("AB", 250.0, 150.0, 0.5, true, 0, 10, 0, false);
		assertFalse(reversed.frequencyFromOK || reversed.frequencyToOK);
		assertEquals("freq error: from above to|shift ok|regime ok|length ok|", reversed.getAllMessagesButNotCure());

		// A zero shift between different bounds fails only the shift check.
		FrequencyCheckResults noShift = FrequencyFormCheck.checkInterval("AB", 150.0, 250.0, 0.0, false, 0, 10, 0, false);
		assertTrue(noShift.isFrequencyOK());
		assertEquals("freq ok|shift error: shift needed|regime ok|length ok|", noShift.getAllMessagesButNotCure());

		// from == to with no shift is a constant frequency in the Zapper memory
		assertTrue(FrequencyFormCheck.checkIntervalAndVoltage("NO", 728.0, 728.0, 0.0, true, 0, 3, 0, false, 30).isAllOK());
	}

	@Test
	public void cureLengthRules() {
		// 0 h 0 min 0 s is refused as a zero length.
		FrequencyCheckResults zero = FrequencyFormCheck.checkConstant("AB", 728.0, true, 0, 0, 0);
		assertFalse(zero.cureLengthOK);
		assertEquals("zero length", zero.cureLengthCheckMessage);

		// 150 -> 250 at 0.5 per second takes 200 s = 3 min 20 s
		FrequencyCheckResults shortFram = FrequencyFormCheck.checkInterval("AB", 150.0, 250.0, 0.5, true, 0, 3, 0, true);
		// With the last flag true, 3 min is under the one-sweep minimum of 3 min 20 s. With 3 min
		// 20 s it passes, and 3 min passes through checkIntervalAndVoltage with the flag false.
		assertFalse(shortFram.cureLengthOK);
		assertEquals("at least 00:03:20", shortFram.cureLengthCheckMessage);
		assertTrue(FrequencyFormCheck.checkInterval("AB", 150.0, 250.0, 0.5, true, 0, 3, 20, true).cureLengthOK);
		assertTrue(FrequencyFormCheck.checkIntervalAndVoltage("NO", 150.0, 250.0, 0.5, true, 0, 3, 0, false, 30).cureLengthOK);
	}

	/** A record of the zapper's memory holds 24-bit bounds, a 16-bit shift, a byte of minutes and voltage, 6 bits of seconds. */
	@Test
	public void zapperMemoryRefusesWhatItsRecordCannotHold() {
		// These are the record maxima in thousandths: 16777.215 is 2^24-1, 65.535 is 2^16-1, 255
		// minutes and 255 V fill one byte, and 63 s fills 6 bits.
		assertTrue(FrequencyFormCheck.checkIntervalAndVoltage("NO", 0.0, 16777.215, 65.535, true, 0, 255, 63, false, 255).isAllOK());
		// Each value is one unit over its maximum, and each gets its own error message.
		FrequencyCheckResults over = FrequencyFormCheck.checkIntervalAndVoltage("NO", 0.0, 16777.216, 65.536, true, 0, 256, 0,
				false, 256);
		assertEquals("freq error: up to 16777.215|shift error: up to 65.535|regime ok|length error: up to 255 min 63 s|"
				+ "voltage error: up to 255 V|", over.getAllMessagesButNotCure());
		// A negative bound, 64 seconds and -1 V all fall below or outside the record.
		FrequencyCheckResults below = FrequencyFormCheck.checkIntervalAndVoltage("NO", -1.0, 1.0, 0.5, true, 0, 1, 64, false, -1);
		assertFalse(below.isFrequencyOK() || below.cureLengthOK || below.voltageOK);
		// the database screens are not bound by the record
		assertTrue(FrequencyFormCheck.checkInterval("AB", 0.0, 20000.0, 100.0, true, 0, 300, 0, false).isAllOK());
	}

	@Test
	public void minimalCureLengthIsOneSweepRoundedUp() {
		// (250-150)/0.5 gives 200 s, and reversing the bounds gives the same. 1/0.3 is 3.33,
		// rounded up to 4. For 0.1 to 0.3, the difference in double is just under 0.2, yet the
		// expected result is 2.
		assertEquals(200, FrequencyFormCheck.countMinimalCureLength(150.0, 250.0, 0.5));
		assertEquals(200, FrequencyFormCheck.countMinimalCureLength(250.0, 150.0, 0.5));
		assertEquals(4, FrequencyFormCheck.countMinimalCureLength(0.0, 1.0, 0.3));
		assertEquals(2, FrequencyFormCheck.countMinimalCureLength(0.1, 0.3, 0.1));
		// A zero shift or equal bounds give 0, so no minimum applies.
		assertEquals(0, FrequencyFormCheck.countMinimalCureLength(150.0, 250.0, 0.0));
		assertEquals(0, FrequencyFormCheck.countMinimalCureLength(728.0, 728.0, 0.5));
	}
}
