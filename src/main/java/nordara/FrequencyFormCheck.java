package nordara;

import nordara.languages.Languages;

/**
 * Checks of a cure's settings: name, frequencies, shift speed and length.
 *
 * Frequencies and the shift speed come in units (stored value / 1000). A null argument means that
 * check is skipped and its flag stays true. The regime is a boolean (true = Hz), so it is always
 * valid.
 */
public final class FrequencyFormCheck {

	/** SHORT_NAME is VARCHAR(16) and the device shows 16 characters. */
	public static final int MAX_CURE_NAME_LENGTH = 16;

	/**
	 * What one record of the zapper's memory holds (PacketCmdWriteZapperMemory): bounds of 24 bits
	 * and a shift speed of 16 bits in thousandths, minutes and voltage in a byte, seconds in 6 bits.
	 */
	public static final int MAX_RECORD_BOUND = 0xFFFFFF;
	public static final int MAX_RECORD_SHIFT = 0xFFFF;
	public static final int MAX_RECORD_MINUTES = 0xFF;
	public static final int MAX_RECORD_SECONDS = 0x3F;
	public static final int MAX_RECORD_VOLTAGE = 0xFF;

	private FrequencyFormCheck() {
	}

	public static FrequencyCheckResults checkConstant(String cureName, Double frequency, boolean hz, Integer hours,
			Integer minutes, Integer seconds) {
		FrequencyCheckResults results = new FrequencyCheckResults();
		checkCureName(cureName, results);
		checkRegime(results);
		checkCureLength(results, hours, minutes, seconds, 0);
		return results;
	}

	public static FrequencyCheckResults checkInterval(String cureName, Double from, Double to, Double shiftSpeed,
			boolean hz, Integer hours, Integer minutes, Integer seconds, boolean checkCureLength) {
		FrequencyCheckResults results = new FrequencyCheckResults();
		checkCureName(cureName, results);
		checkRegime(results);

		if (from != null && to != null && from > to) {
			results.frequencyFromOK = false;
			results.frequencyToOK = false;
			results.frequencyCheckMessage = Languages.getTranslation("CHK_FROM_ABOVE_TO");
		}

		// from == to is a constant frequency and needs no shift speed
		boolean sweep = from != null && to != null && from < to;
		if (sweep && shiftSpeed != null && shiftSpeed <= 0) {
			results.shiftSpeedOK = false;
			results.shiftSpeedCheckMessage = Languages.getTranslation("CHK_SHIFT_NEEDED");
		}

		int minimalLength = 0;
		if (checkCureLength && sweep && shiftSpeed != null)
			minimalLength = countMinimalCureLength(from, to, shiftSpeed);
		checkCureLength(results, hours, minutes, seconds, minimalLength);
		return results;
	}

	/**
	 * The checks of checkInterval for a record of the zapper's memory, which also refuse a value
	 * below 0 or above what the record holds (the MAX_RECORD_ limits).
	 */
	public static FrequencyCheckResults checkIntervalAndVoltage(String cureName, Double from, Double to,
			Double shiftSpeed, boolean hz, Integer hours, Integer minutes, Integer seconds, boolean checkCureLength,
			Integer voltage) {
		FrequencyCheckResults results = checkInterval(cureName, from, to, shiftSpeed, hz, hours, minutes, seconds,
				checkCureLength);
		if (outside(from, MAX_RECORD_BOUND) || outside(to, MAX_RECORD_BOUND)) {
			results.frequencyFromOK = false;
			results.frequencyToOK = false;
			results.frequencyCheckMessage = String.format(Languages.getTranslation("CHK_FREQ_RANGE"),
					MAX_RECORD_BOUND / 1000.0);
		}
		if (outside(shiftSpeed, MAX_RECORD_SHIFT)) {
			results.shiftSpeedOK = false;
			results.shiftSpeedCheckMessage = String.format(Languages.getTranslation("CHK_SHIFT_RANGE"),
					MAX_RECORD_SHIFT / 1000.0);
		}
		if (outside(minutes, MAX_RECORD_MINUTES) || outside(seconds, MAX_RECORD_SECONDS)) {
			results.cureLengthOK = false;
			results.cureLengthCheckMessage = String.format(Languages.getTranslation("CHK_LEN_RANGE"),
					MAX_RECORD_MINUTES, MAX_RECORD_SECONDS);
		}
		if (outside(voltage, MAX_RECORD_VOLTAGE)) {
			results.voltageOK = false;
			results.voltageCheckMessage = String.format(Languages.getTranslation("CHK_VOLTAGE_RANGE"),
					MAX_RECORD_VOLTAGE);
		}
		return results;
	}

	/** A value in units (thousandths of the maximum) or a whole number below 0 or above the maximum */
	private static boolean outside(Number value, int maximum) {
		if (value == null)
			return false;
		long stored = value instanceof Double ? Math.round(value.doubleValue() * 1000.0) : value.longValue();
		return stored < 0 || stored > maximum;
	}

	/**
	 * The name must not be empty and may have at most 16 characters (both after trimming).
	 */
	public static void checkCureName(String cureName, FrequencyCheckResults results) {
		if (cureName == null)
			return;

		String name = cureName.trim();
		if (name.length() == 0) {
			results.cureNameOK = false;
			results.cureNameCheckMessage = Languages.getTranslation("CHK_NAME_EMPTY");
		} else if (name.length() > MAX_CURE_NAME_LENGTH) {
			results.cureNameOK = false;
			results.cureNameCheckMessage = String.format(Languages.getTranslation("CHK_NAME_TOO_LONG"),
					MAX_CURE_NAME_LENGTH);
		}
	}

	/**
	 * Seconds needed to sweep once from one bound to the other at the given speed (units per
	 * second), rounded up. 0 where there is no sweep. Example: 150.0 to 250.0 at 0.5 gives 200.
	 */
	public static int countMinimalCureLength(double from, double to, double shiftSpeed) {
		if (shiftSpeed <= 0 || from == to)
			return 0;
		// the small margin keeps binary rounding (e.g. 2.0000000000000004) from adding a second
		return (int) Math.ceil(Math.abs(to - from) / shiftSpeed - 1e-9);
	}

	private static void checkRegime(FrequencyCheckResults results) {
		results.frequencyRegimeOK = true;
		results.frequencyRegimeCheckMessage = "";
	}

	private static void checkCureLength(FrequencyCheckResults results, Integer hours, Integer minutes,
			Integer seconds, int minimalLength) {
		if (hours == null && minutes == null && seconds == null)
			return;

		int total = (hours == null ? 0 : hours * 3600) + (minutes == null ? 0 : minutes * 60)
				+ (seconds == null ? 0 : seconds);
		if (total <= 0) {
			results.cureLengthOK = false;
			results.cureLengthCheckMessage = Languages.getTranslation("CHK_LEN_ZERO");
		} else if (total < minimalLength) {
			results.cureLengthOK = false;
			results.cureLengthCheckMessage = String.format(Languages.getTranslation("CHK_LEN_SHORT"),
					RavoRifeUtils.getTimeStringFromSeconds(minimalLength));
		}
	}
}
