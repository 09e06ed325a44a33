package nordara.packets;

import nordara.db.proc.DBFrequencyRecord;

/**
 * Starts a cure (0x40); the reply PacketReqRunCure (0x43) echoes it. Content: bytes 3-6 lower
 * bound, 7-10 upper bound, 11-14 shift speed (int big-endian, thousandths), 15 regime (0 = Hz,
 * 1 = kHz), 16-17 hours, 18-19 minutes, 20-21 seconds (16-bit big-endian each), 22 constant flag
 * (1 = constant, lower = upper = the value). The cure name is kept in a field only and is not sent.
 * Setters change the content.
 */
public class PacketCmdRunCure extends APacket {

	private static final int LOWER_POSITION = DATA_POSITION;
	private static final int UPPER_POSITION = DATA_POSITION + 4;
	private static final int SHIFT_POSITION = DATA_POSITION + 8;
	private static final int REGIME_POSITION = DATA_POSITION + 12;
	private static final int HOURS_POSITION = DATA_POSITION + 13;
	private static final int MINUTES_POSITION = DATA_POSITION + 15;
	private static final int SECONDS_POSITION = DATA_POSITION + 17;
	private static final int CONSTANT_POSITION = DATA_POSITION + 19;
	private static final int LENGTH_BYTES = 2;

	private String cureName;

	/**
	 * Copies the given content; the cure name stays null.
	 */
	public PacketCmdRunCure(byte[] content) {
		super(content);
	}

	/**
	 * From a database record: hzKhz true gives regime 0 (Hz); a constant frequency takes freqTo
	 * for both bounds.
	 */
	public PacketCmdRunCure(DBFrequencyRecord record) {
		this(record.getPatogenName(), 0, 0, (byte) (record.hzKhz ? 0 : 1), 0, 0, 0, 0);
		if (record.constFreq) {
			setConstantFrequency(true);
			setConstantFrequencyValue(record.freqTo);
		} else {
			setLowerBound(record.freqFrom);
			setUpperBound(record.freqTo);
		}
		setShiftSpeed(record.shiftSpeed);
		setCureLengthHours(record.lenHours);
		setCureLengthMinutes(record.lenMinutes);
		setCureLengthSeconds(record.lenSeconds);
	}

	public PacketCmdRunCure(String name, int lower, int upper, byte regime, int shift, int hours, int minutes,
			int seconds) {
		this(lower, upper, regime, shift, hours, minutes, seconds);
		cureName = name;
	}

	public PacketCmdRunCure(int lower, int upper, byte regime, int shift, int hours, int minutes, int seconds) {
		super(EPacketTypes.PACKET_40);
		setLowerBound(lower);
		setUpperBound(upper);
		setFrequencyRegime(regime);
		setShiftSpeed(shift);
		setCureLengthHours(hours);
		setCureLengthMinutes(minutes);
		setCureLengthSeconds(seconds);
	}

	public String getCureName() {
		return cureName;
	}

	public void setCureName(String cureName) {
		this.cureName = cureName;
	}

	public boolean isConstantFrequency() {
		return content[CONSTANT_POSITION] != 0;
	}

	public void setConstantFrequency(boolean constantFrequency) {
		content[CONSTANT_POSITION] = (byte) (constantFrequency ? 1 : 0);
	}

	/**
	 * The constant value, held in both bounds; the upper bound is returned.
	 */
	public Long getConstantFrequencyValue() {
		return getUpperBound();
	}

	public void setConstantFrequencyValue(long value) {
		setLowerBound(value);
		setUpperBound(value);
	}

	public Long getLowerBound() {
		return (long) getUnsigned(LOWER_POSITION, 4);
	}

	public void setLowerBound(long lowerBound) {
		putUnsigned(LOWER_POSITION, 4, lowerBound);
	}

	public Long getUpperBound() {
		return (long) getUnsigned(UPPER_POSITION, 4);
	}

	public void setUpperBound(long upperBound) {
		putUnsigned(UPPER_POSITION, 4, upperBound);
	}

	public Long getShiftSpeed() {
		return (long) getUnsigned(SHIFT_POSITION, 4);
	}

	public void setShiftSpeed(long shiftSpeed) {
		putUnsigned(SHIFT_POSITION, 4, shiftSpeed);
	}

	/**
	 * 0 = Hz, 1 = kHz.
	 */
	public byte getFrequencyRegime() {
		return content[REGIME_POSITION];
	}

	public void setFrequencyRegime(byte frequencyRegime) {
		content[REGIME_POSITION] = frequencyRegime;
	}

	public boolean isFrequencyRegimeHz() {
		return getFrequencyRegime() != 1;
	}

	/**
	 * "kHz" for regime 1, otherwise "Hz".
	 */
	public String getFrequencyRegimeString() {
		return isFrequencyRegimeHz() ? "Hz" : "kHz";
	}

	public Long getCureLengthHours() {
		return (long) getUnsigned(HOURS_POSITION, LENGTH_BYTES);
	}

	public void setCureLengthHours(long hours) {
		putUnsigned(HOURS_POSITION, LENGTH_BYTES, hours);
	}

	public Long getCureLengthMinutes() {
		return (long) getUnsigned(MINUTES_POSITION, LENGTH_BYTES);
	}

	public void setCureLengthMinutes(long minutes) {
		putUnsigned(MINUTES_POSITION, LENGTH_BYTES, minutes);
	}

	public Long getCureLengthSeconds() {
		return (long) getUnsigned(SECONDS_POSITION, LENGTH_BYTES);
	}

	public void setCureLengthSeconds(long seconds) {
		putUnsigned(SECONDS_POSITION, LENGTH_BYTES, seconds);
	}
}
