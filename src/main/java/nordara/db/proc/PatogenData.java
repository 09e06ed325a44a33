package nordara.db.proc;

import java.io.BufferedReader;
import java.io.IOException;

import nordara.FrequencyFormCheck;

/**
 * Jeden textovy zaznam souboru .ptg a .cch: patogen a jedna jeho frekvence.
 *
 * Line layout (fields separated by ';', the unit always last):
 * shortName;longName;description;constantFreq;freqFrom;freqTo;shiftSpeed;lenHours;lenMinutes;lenSeconds;Hz|kHz
 * constantFreq is 1 or 0, numbers are plain longs in thousandths of the unit, a null number is
 * written as an empty field. A ';' inside a text is written as DBCreator.COMMA_SUBST_CHARACTER
 * and restored on reading; a null text is written empty and read back as "".
 */
public class PatogenData {
	private static final int FIELD_COUNT = 11;
	private static final String UNIT_HZ = "Hz";
	private static final String UNIT_KHZ = "kHz";
	private static final int MAX_LONG_NAME = 300;

	public String shortName;
	public String longName;
	public String description;
	/** Konstantní frekvence; její hodnota je ve freqTo */
	public boolean constantFreq;
	public Long freqFrom;
	public Long freqTo;
	public Long shiftSpeed;
	/** true - Hz, false - kHz */
	public boolean hzKhz;
	public Integer lenHours;
	public Integer lenMinutes;
	public Integer lenSeconds;

	private boolean parsed;

	/**
	 * Parses one record (as written by getDataLine, without its line break). Never throws; a
	 * malformed line leaves isValid() false.
	 */
	public PatogenData(String line) {
		try {
			String[] fields = line.split(";", -1);
			if (fields.length != FIELD_COUNT)
				return;

			shortName = restore(fields[0]);
			longName = restore(fields[1]);
			description = restore(fields[2]);
			if (fields[3].equals("1"))
				constantFreq = true;
			else if (!fields[3].equals("0"))
				return;
			freqFrom = parseLong(fields[4]);
			freqTo = parseLong(fields[5]);
			shiftSpeed = parseLong(fields[6]);
			lenHours = parseInteger(fields[7]);
			lenMinutes = parseInteger(fields[8]);
			lenSeconds = parseInteger(fields[9]);
			if (fields[10].equals(UNIT_HZ))
				hzKhz = true;
			else if (!fields[10].equals(UNIT_KHZ))
				return;
			parsed = true;
		} catch (RuntimeException ex) {
			parsed = false;
		}
	}

	public PatogenData(String shortName, String longName, String description, boolean constantFreq, Long freqFrom,
			Long freqTo, Long shiftSpeed, boolean hzKhz, Integer lenHours, Integer lenMinutes, Integer lenSeconds) {
		this.shortName = shortName;
		this.longName = longName;
		this.description = description;
		this.constantFreq = constantFreq;
		this.freqFrom = freqFrom;
		this.freqTo = freqTo;
		this.shiftSpeed = shiftSpeed;
		this.hzKhz = hzKhz;
		this.lenHours = lenHours;
		this.lenMinutes = lenMinutes;
		this.lenSeconds = lenSeconds;
		parsed = true;
	}

	/**
	 * A record the database import can store: it parsed, the names fit their columns, a range
	 * has its lower bound and a frequency has its lengths.
	 */
	public boolean isValid() {
		return parsed && shortName != null && shortName.length() > 0
				&& shortName.length() <= FrequencyFormCheck.MAX_CURE_NAME_LENGTH
				&& (longName == null || longName.length() <= MAX_LONG_NAME)
				&& (constantFreq || freqFrom != null)
				&& (freqTo == null || (lenHours != null && lenMinutes != null && lenSeconds != null));
	}

	/**
	 * The record as one text line (several lines when the description has line breaks), ending
	 * with a line break.
	 */
	public String getDataLine() {
		StringBuilder line = new StringBuilder();
		line.append(substitute(shortName)).append(';');
		line.append(substitute(longName)).append(';');
		line.append(substitute(description)).append(';');
		line.append(constantFreq ? "1" : "0").append(';');
		line.append(numberText(freqFrom)).append(';');
		line.append(numberText(freqTo)).append(';');
		line.append(numberText(shiftSpeed)).append(';');
		line.append(numberText(lenHours)).append(';');
		line.append(numberText(lenMinutes)).append(';');
		line.append(numberText(lenSeconds)).append(';');
		line.append(hzKhz ? UNIT_HZ : UNIT_KHZ).append('\n');
		return line.toString();
	}

	/**
	 * The whole record that starts with the given line: a description with line breaks spans
	 * several lines, so lines are joined, with their breaks, until one ends with the unit.
	 */
	public static String readRecord(String firstLine, BufferedReader input) throws IOException {
		String line = firstLine;
		while (!line.endsWith(";" + UNIT_HZ) && !line.endsWith(";" + UNIT_KHZ))
			line = line.concat("\n").concat(input.readLine());
		return line;
	}

	/**
	 * The frequency in the database layout: a constant frequency has freqFrom = freqTo, a missing
	 * number becomes 0.
	 */
	public DBFrequencyRecord getDBFrequencyRecord(long idPatogen) {
		long to = valueOf(freqTo);
		long from = constantFreq ? to : valueOf(freqFrom);
		return new DBFrequencyRecord(shortName, 0L, idPatogen, constantFreq, from, to, valueOf(shiftSpeed), hzKhz,
				valueOf(lenHours), valueOf(lenMinutes), valueOf(lenSeconds));
	}

	private static long valueOf(Number number) {
		return number == null ? 0L : number.longValue();
	}

	private static String numberText(Number number) {
		return number == null ? "" : Long.toString(number.longValue());
	}

	private static Long parseLong(String text) {
		return text.isEmpty() ? null : Long.valueOf(text);
	}

	private static Integer parseInteger(String text) {
		return text.isEmpty() ? null : Integer.valueOf(text);
	}

	private static String substitute(String text) {
		return text == null ? "" : text.replace(';', DBCreator.COMMA_SUBST_CHARACTER);
	}

	private static String restore(String text) {
		return text.replace(DBCreator.COMMA_SUBST_CHARACTER, ';');
	}
}
