/*
 * Holds one entry of a zapper memory list, which is either a header that names a group of cures or
 * a frequency record with a from/to range, shift speed, duration and voltage. The constructors and
 * initData give every field a non-null default. checkRecord validates the entry through
 * FrequencyFormCheck and keeps an HTML message that getToolTipText shows. getPackets turns the
 * entry into write packets starting at a given address. The first and last header flags, the
 * record distances to neighbouring headers and the total length are set from outside, and
 * getPackets and getHeaderText read them.
 */
package nordara.memory;

import java.util.ArrayList;
import java.util.List;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.RavoRifeUtils;
import nordara.languages.Languages;
import nordara.packets.PacketCmdWriteZapperMemory;

public class ZapperMemoryRecord {
	/**
	 * Record kinds with a numeric code and a display description; getRecordType chooses among them
	 * from the header flag and the expanded flag.
	 */
	public static enum ERecordType {
		ertFrequency (0,"Frequency"),
		ertHeader (1,"Header"),
		ertGroup (2,"Group");
		int type;
		String description;
		private ERecordType(int type, String descr)
		{
			this.type=type;
			this.description=descr;
		}

	}

	
	/**
	 * True marks a header (group) record; false marks a frequency record.
	 */
	private boolean headerFrequency;
	private boolean frequencyHzKhz;
	private String headerText;
	/**
	 * Sum shown in the header text as hh:mm:ss; it is set by the caller and not computed here.
	 */
	private Long totalLengthInSeconds;
	private Long frequencyFrom;
	private Long frequencyTo;
	private Long shiftSpeed;
	private Long lengthMinutes;
	private Long lengthSeconds;
	private Integer voltage;
	private boolean expanded;
	/**
	 * Null until checkRecord runs; after that it is empty on success or holds an HTML error text.
	 */
	private String checkMessage;
	private boolean isFirstHeader;
	private boolean isLastHeader;
	private int recordsToPreviousHeader;
	private int recordsToNextHeader;
	
	public boolean isIsFirstHeader() {
		return isFirstHeader;
	}
	public void setIsFirstHeader(boolean isFirstHeader) {
		this.isFirstHeader = isFirstHeader;
	}
	public boolean isIsLastHeader() {
		return isLastHeader;
	}
	public void setIsLastHeader(boolean isLastHeader) {
		this.isLastHeader = isLastHeader;
	}
	public int getRecordsToNextHeader() {
		return recordsToNextHeader;
	}
	public void setRecordsToNextHeader(int recordsToNextHeader) {
		this.recordsToNextHeader = recordsToNextHeader;
	}
	public int getRecordsToPreviousHeader() {
		return recordsToPreviousHeader;
	}
	public void setRecordsToPreviousHeader(int recordsToPreviousHeader) {
		this.recordsToPreviousHeader = recordsToPreviousHeader;
	}
	public ZapperMemoryRecord() {
		// inicializace empty datove interni struktury
		initData();
	}
	
/**
 * kopirovaci konstruktor	
 * @param original zaznam, ze ktereho se kopiruje
 */
	public ZapperMemoryRecord(ZapperMemoryRecord original)
	{
		// Copies every field except checkMessage, so the copy shows no tooltip until checkRecord
		// is called on it. The boxed Long and Integer values are shared, which is harmless because
		// they are immutable.
		headerFrequency = original.headerFrequency;
		frequencyHzKhz = original.frequencyHzKhz;
		headerText = original.headerText;
		frequencyFrom = original.frequencyFrom;
		frequencyTo = original.frequencyTo;
		shiftSpeed = original.shiftSpeed;
		lengthMinutes = original.lengthMinutes;
		lengthSeconds = original.lengthSeconds;
		voltage = original.voltage;
		expanded = original.expanded;
		isFirstHeader = original.isFirstHeader;
		isLastHeader=original.isLastHeader;
		recordsToPreviousHeader = original.recordsToPreviousHeader;
		recordsToNextHeader = original.recordsToNextHeader;
		totalLengthInSeconds = original.totalLengthInSeconds;
	}
	
	/**
	 * Builds a header record: default values first, then the header flag is set and the record is
	 * expanded.
	 */
	public ZapperMemoryRecord(String headerText) {
		initData();
		headerFrequency = true;
		this.headerText = headerText;
		expanded = true;
	}

	/**
	 * Builds a frequency record; the primitive arguments are autoboxed into the Long and Integer
	 * fields.
	 */
	public ZapperMemoryRecord(boolean frequencyHzKhz,
			long frequencyFrom, long frequencyTo,
			long shiftSpeed, long lengthMinutes,
			long lengthSeconds, int voltage) {
		initData();
		headerFrequency = false;
		this.frequencyHzKhz = frequencyHzKhz;
		this.frequencyFrom = frequencyFrom;
		this.frequencyTo = frequencyTo;
		this.shiftSpeed = shiftSpeed;
		this.lengthMinutes = lengthMinutes;
		this.lengthSeconds = lengthSeconds;
		this.voltage = voltage;
		expanded = true;
	}

	public boolean isHeader() {
		return headerFrequency;
	}

	public void setIsHeader(boolean isHeader) {
		this.headerFrequency = isHeader;
	}

	public boolean isFrequencyHz() {
		return frequencyHzKhz;
	}

	public void setIsFrequencyHz(boolean isFrequencyHz) {
		this.frequencyHzKhz = isFrequencyHz;
	}

	public String getHeaderText() {
		// Returns a decorated display string, not the raw name that setHeaderText stored;
		// getCureName returns the raw name. For example, name "Alpha" with a total of 3725 s gives
		// the GROUP_NAME translation, "Alpha", the SUM_OF_TIME translation and "01:02:05".
		return String.format("%s %s %s %s",Languages.getTranslation("GROUP_NAME"),headerText,Languages.getTranslation("SUM_OF_TIME"),getFormatedTotalLength());
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	public String getCureName()
	{
		return headerText;
	}
	public void setCureName(String headerText)
	{
		this.headerText = headerText;
	}
	
	public long getFrequencyFrom() {
		return frequencyFrom;
	}

	public void setFrequencyFrom(long frequencyFrom) {
		this.frequencyFrom = frequencyFrom;
	}
	/**
	 * The boxed accessors from here on are other names for the same fields as the primitive ones;
	 * getLowerBound and getFrequencyFrom both read frequencyFrom.
	 */
	public Long getLowerBound()
	{
		return frequencyFrom;
	}
	public void setLowerBound(long fromValue)
	{
		frequencyFrom = fromValue;
	}
	public long getFrequencyTo() {
		return frequencyTo;
	}

	public void setFrequencyTo(long frequencyTo) {
		this.frequencyTo = frequencyTo;
	}
	public Long getUpperBound()
	{
		return frequencyTo;
	}
	public void setUpperBound(long toValue)
	{
		this.frequencyTo = toValue;
	}

	public Long getShiftSpeed() {
		return shiftSpeed;
	}

	public void setShiftSpeed(long shiftSpeed) {
		this.shiftSpeed = shiftSpeed;
	}

	public long getLengthMinutes() {
		return lengthMinutes;
	}

	public void setLengthMinutes(long lengthMinutes) {
		this.lengthMinutes = lengthMinutes;
	}
	public Long getCureLengthMinutes()
	{
		return lengthMinutes;
	}
	public void setCureLengthMinutes(long minutesValue)
	{
		lengthMinutes = minutesValue;
	}
	public long getLengthSeconds() {
		return lengthSeconds;
	}

	public void setLengthSeconds(long lengthSeconds) {
		this.lengthSeconds = lengthSeconds;
	}
	public Long getCureLengthSeconds()
	{
		return lengthSeconds;
	}
	public void setCureLengthSeconds(long secondsValue)
	{
		lengthSeconds = secondsValue;
	}
	public Integer getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	private void initData() {
		headerFrequency = false; // po default je to frekvence a ne header
		frequencyHzKhz = false; /* true je Hz, false je kHz */
		headerText = "";/* delsi text, po default je prazdny */
		frequencyFrom = 0L;
		frequencyTo = 0L;
		shiftSpeed = 0L;
		lengthMinutes = 0L; /* total time */
		lengthSeconds = 0L; /* total time */
		voltage = 0; /* in V */
		expanded = true;
		isFirstHeader = false;
		isLastHeader = false;
		recordsToPreviousHeader=0;
		recordsToNextHeader=0;
		totalLengthInSeconds=0L;
	}

	/**
	 * The expanded flag matters only for headers: a collapsed header reports ertGroup and an
	 * expanded one ertHeader. A frequency record is always ertFrequency.
	 */
	public ERecordType getRecordType() {
		ERecordType recordType = ERecordType.ertFrequency;
		if (this.isHeader()) {
			if (!this.getExpanded()) {
				recordType = ERecordType.ertGroup;
			} else {
				recordType = ERecordType.ertHeader;
			}

		}
		return recordType;
	}
	
	public void setCheckCureLength(boolean allowOnlyTotalLength)
	{
		
	}

	public String getCheckMessage() {
		return checkMessage;
	}
	
	
	/**
	 * Headers are checked by name only. Frequency records divide from, to and shift by 1000.0
	 * before the check, so 12500 becomes 12.5. A failure stores an HTML message, and success
	 * clears the message to an empty string.
	 */
	public boolean checkRecord() {
		boolean recordOK = true;
		// The else branch replaces this instance with the results that checkIntervalAndVoltage
		// returns.
		FrequencyCheckResults results = new FrequencyCheckResults();
		if(headerFrequency==true)
		{
			FrequencyFormCheck.checkCureName(headerText, results);
			if (!results.cureNameOK) {
				checkMessage = createHTMLMessage(results.getCureMessage());
				recordOK=false;
			}
		}
		else
		{
			// varianta check pro frekvenci a cas 
			results = FrequencyFormCheck.checkIntervalAndVoltage("NO", 
					frequencyFrom/1000.0, 
					frequencyTo/1000.0, 
		    		shiftSpeed/1000.0,
		    		this.frequencyHzKhz,
		    		0,
		    		lengthMinutes.intValue(),
		    		lengthSeconds.intValue(),
		    		false,
		    		voltage.intValue());
			if(!results.isAllOK()) {
				checkMessage = createHTMLMessage(results.getAllMessagesButNotCure());
				recordOK=false;
			}
			
		}
		if(recordOK) {
			checkMessage = "";
		}
		return recordOK;
	}
	
	public String getToolTipText() {
		String text = "";
		if (checkMessage != null && !checkMessage.equals("")) {
			text = checkMessage;
		} 
		return text;
	}
	
	/**
	 * Replaces each literal two-character "%n" with a line break; for example, "A%nB" becomes
	 * "<HTML>A<br>B</HTML>".
	 */
	private String createHTMLMessage(String text) {
		return String.format("<HTML>%s</HTML>", text.replace("%n", "<br>"));
	}
	/**
	 * A header becomes two packets that carry the 16-character name in two halves of 8 characters.
	 * A frequency record becomes one packet, with its Long values narrowed by intValue.
	 */
	public List<PacketCmdWriteZapperMemory> getPackets(int startAddress) {
		ArrayList<PacketCmdWriteZapperMemory> packets = new ArrayList<PacketCmdWriteZapperMemory>();
		PacketCmdWriteZapperMemory packet = null;
		if (headerFrequency) {
			String groupName = RavoRifeUtils.extendTo16(this.headerText);
			// now header is written in 2 rounds
			packet = new PacketCmdWriteZapperMemory(startAddress,
				groupName.substring(0, 8),
				true, /* quit block flag */
				isFirstHeader, /* start block flag */
				recordsToPreviousHeader); /* distance to the first cure in previous group */
			packets.add(packet);
			// The second half is placed 11 addresses after the first, so start 100 gives 100 and
			// 111. It carries the quit flag set to false, the last-header flag and the distance to
			// the next header.
			packet = new PacketCmdWriteZapperMemory( startAddress+11,
				groupName.substring(8, 16), 
				false,  /* quit block flag */
				isLastHeader, /* end block flag */
				recordsToNextHeader); /* distance to the last cure in this group */
			packets.add(packet);
		} else {
			packet = new PacketCmdWriteZapperMemory(startAddress, 
				frequencyFrom.intValue(), 
				frequencyTo.intValue(), 
				shiftSpeed.intValue(), 
				frequencyHzKhz, 
				lengthMinutes.intValue(), 
				lengthSeconds.intValue(),
				voltage.intValue());
			packets.add(packet);
			 
		}				
		return packets;
	}
	public void setTotalLengthInSeconds(long a_totalLengthInSeconds) {
		this.totalLengthInSeconds = a_totalLengthInSeconds;
	}
	public Long getTotalLengthInSeconds () {
		return totalLengthInSeconds;
	}
	/**
	 * Splits the seconds into hours, minutes and seconds; 3725 gives "01:02:05". Hours are not
	 * capped, so 90000 gives "25:00:00".
	 */
	public String getFormatedTotalLength() {
		long numHou = totalLengthInSeconds / 3600;
		long numMin = (totalLengthInSeconds - numHou * 3600) / 60;
		long numSec = totalLengthInSeconds - numHou * 3600 - numMin * 60;
		
		return String.format("%02d:%02d:%02d", numHou, numMin, numSec);
	}
	/**
	 * Sets the three values at once with no validation; checkMessage keeps its old value until
	 * checkRecord runs again.
	 */
	public void setTimeAndVoltage(long newMinutes, long newSeconds, int newVoltage) {
		lengthMinutes = newMinutes;
		lengthSeconds = newSeconds;
		voltage = newVoltage;
		
	}
}
