/*
 * Holds one frequency: either a constant frequency or one shifting from freqFrom to freqTo at
 * shiftSpeed, with a Hz or kHz unit and a treatment time in hours, minutes and seconds.
 * Constructors fill it from plain values or from a PacketCmdRunCure, optionally with a patogen
 * name and a DBPatogenRecord. The getters derive a regime byte, the total length in seconds,
 * patogen texts for display and a text data line built through PatogenData.
 */
package nordara.db.proc;

import nordara.packets.PacketCmdRunCure;

/**
 * Záznam frekvence v databázi
 */
public class DBFrequencyRecord {
	/** ID frekvence */
	public long iDFrequency;
	/** Odkaz na patogen */
	public long iDPatogen;
	/** Konstantní frekvence (nebo plující) */
	public boolean constFreq;
	/** Od */
	public Long freqFrom;
	/** Do */
	public Long freqTo;
	/** Rychlost plutí */
	public Long shiftSpeed;
	/** true - Hz, false - kHz */
	public boolean hzKhz;
	/** Hodiny ošetřování */
	public Long lenHours;
	/** Minuty ošetřování */
	public Long lenMinutes;
	/** Sekundy ošetřování */
	public Long lenSeconds;
	/** Pomocná položka - název patogenu pro zobrazení v tabulce */
	private String patogenName;
	/** Odkaz na případný nalezený patogen */
	private DBPatogenRecord patogenRecord;
	
	/**
	 * Without a name argument, patogenName starts as an empty string and patogenRecord stays null.
	 */
	public DBFrequencyRecord(	long iDFrequency, 
								long iDPatogen, 
								boolean constFreq, 
								long freqFrom, 
								long freqTo, 
								long shiftSpeed, 
								boolean hzKhz,
								long lenHours,
								long lenMinutes,
								long lenSeconds) {
		this.iDFrequency = iDFrequency;
		this.iDPatogen = iDPatogen;
		this.constFreq = constFreq;
		this.freqFrom = freqFrom;
		this.freqTo = freqTo;
		this.shiftSpeed = shiftSpeed;
		this.hzKhz = hzKhz;
		this.lenHours = lenHours;
		this.lenMinutes = lenMinutes;
		this.lenSeconds = lenSeconds;
		patogenName = "";
	}
	
	/**
	 * Copies the packet's values and takes the patogen name from the packet's cure name;
	 * patogenRecord stays null.
	 */
	public DBFrequencyRecord(PacketCmdRunCure packet, long iDFrequency, long iDPatogen) {
		patogenName = packet.getCureName();
		this.iDFrequency = iDFrequency;
		this.iDPatogen = iDPatogen;
		constFreq = packet.isConstantFrequency();
		freqFrom = packet.getLowerBound();
		freqTo = packet.getUpperBound();
		shiftSpeed = packet.getShiftSpeed();
		hzKhz = packet.isFrequencyRegimeHz();
		lenHours = packet.getCureLengthHours();
		lenMinutes = packet.getCureLengthMinutes();
		lenSeconds = packet.getCureLengthSeconds();
	}
	
	public DBFrequencyRecord(String patogenName,
								long iDFrequency, 
								long iDPatogen, 
								boolean constFreq, 
								long freqFrom, 
								long freqTo, 
								long shiftSpeed, 
								boolean hzKhz,
								long lenHours,
								long lenMinutes,
								long lenSeconds) {
		this.patogenName = patogenName;
		this.iDFrequency = iDFrequency;
		this.iDPatogen = iDPatogen;
		this.constFreq = constFreq;
		this.freqFrom = freqFrom;
		this.freqTo = freqTo;
		this.shiftSpeed = shiftSpeed;
		this.hzKhz = hzKhz;
		this.lenHours = lenHours;
		this.lenMinutes = lenMinutes;
		this.lenSeconds = lenSeconds;
	}
	
	/**
	 * Only this constructor sets patogenRecord, so a long name or patogen info is returned only
	 * for records built here or given a record later through setPatogenRecord.
	 */
	public DBFrequencyRecord(String patogenName,
							long iDFrequency, 
							long iDPatogen, 
							boolean constFreq, 
							long freqFrom, 
							long freqTo, 
							long shiftSpeed, 
							boolean hzKhz,
							long lenHours,
							long lenMinutes,
							long lenSeconds,
							DBPatogenRecord patogenRecord) {
		this.patogenName = patogenName;
		this.iDFrequency = iDFrequency;
		this.iDPatogen = iDPatogen;
		this.constFreq = constFreq;
		this.freqFrom = freqFrom;
		this.freqTo = freqTo;
		this.shiftSpeed = shiftSpeed;
		this.hzKhz = hzKhz;
		this.lenHours = lenHours;
		this.lenMinutes = lenMinutes;
		this.lenSeconds = lenSeconds;
		this.patogenRecord = patogenRecord;
	}

	public void setPatogenName(String patogenName) {
		this.patogenName = patogenName;
	}

	public String getPatogenName() {
		return patogenName;
	}
	
	public String getPatogenLongName() {
		// Without a patogen record the long name is an empty string.
		String longName = "";
		if (patogenRecord != null) {
			longName = patogenRecord.longName;
		}
		return longName;
	}
	
	public void setPatogenRecord(DBPatogenRecord patogenRecord) {
		this.patogenRecord = patogenRecord;
	}
	
	/**
	 * @return byte hz/khz - 0 pro Hz, 1 pro kHz
	 */
	public byte getFrequencyRegime() {
		// Inverts hzKhz: true (Hz) gives 0, false (kHz) gives 1.
		byte regime = 1;
		if (hzKhz) {
			regime = 0;
		}
		return regime;
	}
	
	public long getLengthInSeconds() {
		// Example: 1 h, 30 min and 15 s give 3600 + 1800 + 15 = 5415 seconds; the boxed fields are
		// unboxed, so each must be non-null.
		return (lenHours * 3600L) + (lenMinutes * 60L) + lenSeconds;
	}
	
	public String getPatogenInfo() {
		// Unlike getPatogenLongName, this returns null, not an empty string, when no patogen
		// record is set.
		String patogenInfo = null;
		if (patogenRecord != null) {
			patogenInfo = patogenRecord.getPatogenInfo();
		}
		return patogenInfo;
	}

	public String getDataLine() {
		// The patogen name is passed for both name arguments with an empty third string, and the
		// lengths are narrowed to int before PatogenData builds the line.
		PatogenData patogenData = new PatogenData(
				patogenName, 
				patogenName, 
				"", 
				constFreq, 
				freqFrom, 
				freqTo, 
				shiftSpeed, 
				hzKhz, 
				Integer.valueOf(lenHours.intValue()), 
				Integer.valueOf(lenMinutes.intValue()), 
				Integer.valueOf(lenSeconds.intValue()));
		return patogenData.getDataLine();
	}
}
