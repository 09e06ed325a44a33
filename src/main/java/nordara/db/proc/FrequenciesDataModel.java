/*
 * Table model over a list of DBFrequencyRecord whose visible columns depend on two flags,
 * showLineNumbers and showName. The flags pick one of four maps that turn a visible column index
 * into an internal column number 0..8, and both getValueAt and getColumnName go through that map,
 * so headers and values stay aligned. The list is the caller's own: the add and remove methods
 * change it and fire a table change, while switchRows and setPatogenName change it in place.
 */
package nordara.db.proc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;

public class FrequenciesDataModel extends AbstractTableModel implements ISwitchRows {

	private List<DBFrequencyRecord> frequencyRecords;
	private List<String> columnNames;
	
	// režim momentálního zobrazení
	private boolean showName;
	private boolean showSeconds;
	private boolean showLineNumbers;

	// režim mapovaného zobrazení sloupců
	private int showMode;
	/**
	 * Each map takes a visible column index to an internal column number, which is both the index
	 * into columnNames and the case in getValueAt.
	 */
	private Map<Integer, Integer> mapMode0;
	private Map<Integer, Integer> mapMode1;
	private Map<Integer, Integer> mapMode2;
	private Map<Integer, Integer> mapMode3;
	private Map<Integer, Map<Integer, Integer>> columnModeMap;

	
	public FrequenciesDataModel(List<DBFrequencyRecord> frequencyRecords) {
		this.frequencyRecords = frequencyRecords;
		
		columnNames = new Vector<String>();
		columnNames.add("COL_LINE");
		columnNames.add("COL_PATOGEN");
		columnNames.add("COL_FREQFROM");
		columnNames.add("COL_FREQTO");
		columnNames.add("COL_SHIFTSPEED");
		columnNames.add("COL_UNIT");
		columnNames.add("COL_HOURS");
		columnNames.add("COL_MINUTES");
		columnNames.add("COL_SECONDS");
		
		// režim
		showName = false;
		showSeconds = true;
		showLineNumbers = false;
		showMode = 0;
		
		// mapování čísel sloupců dle různých režimů
		// režim 0
		mapMode0 = new HashMap<Integer, Integer>();
		mapMode0.put(0, 2);		// interní pro model - 0..řádek, 1..patogen, 2..frekvence od, 3..frekvence do, 4..rychlost posuvu atd.
		mapMode0.put(1, 3);
		mapMode0.put(2, 4);
		mapMode0.put(3, 5);
		mapMode0.put(4, 6);
		mapMode0.put(5, 7);
		mapMode0.put(6, 8);
		
		// režim 1
		mapMode1 = new HashMap<Integer, Integer>();
		mapMode1.put(0, 0);		// 0..line, 1..frekvence od, 2..frekvence do
		mapMode1.put(1, 2);
		mapMode1.put(2, 3);		
		mapMode1.put(3, 4);
		mapMode1.put(4, 5);
		mapMode1.put(5, 6);
		mapMode1.put(6, 7);
		mapMode1.put(7, 8);
		
		// režim 2
		mapMode2 = new HashMap<Integer, Integer>();
		mapMode2.put(0, 1);		// 0..name, frekvence od, frekvence do
		mapMode2.put(1, 2);
		mapMode2.put(2, 3);
		mapMode2.put(3, 4);
		mapMode2.put(4, 5);
		mapMode2.put(5, 6);
		mapMode2.put(6, 7);
		mapMode2.put(7, 8);
		
		// režim 3
		mapMode3 = new HashMap<Integer, Integer>();
		mapMode3.put(0, 0);		// kompletní rozsah
		mapMode3.put(1, 1);
		mapMode3.put(2, 2);
		mapMode3.put(3, 3);
		mapMode3.put(4, 4);
		mapMode3.put(5, 5);
		mapMode3.put(6, 6);
		mapMode3.put(7, 7);
		mapMode3.put(8, 8);
		
		columnModeMap = new HashMap<Integer, Map<Integer, Integer>>();
		columnModeMap.put(0, mapMode0);
		columnModeMap.put(1, mapMode1);
		columnModeMap.put(2, mapMode2);
		columnModeMap.put(3, mapMode3);
		
		fireTableChanged(null);
	}
	
	public void setShowLineNumbers(boolean showLineNumbers) {
		this.showLineNumbers = showLineNumbers;
	}
	
	public void setShowName(boolean showName) {
		this.showName = showName;
	}
	
	public void setShowSeconds(boolean showSeconds) {
		this.showSeconds = showSeconds;
	}
	
	public DBFrequencyRecord getRecordAtRow(int row) {
		return frequencyRecords.get(row);
	}
	
	@Override
	public int getRowCount() {
		int rowCount = 0;
		if (frequencyRecords != null) {
			rowCount = frequencyRecords.size();
		}
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		// Seven base columns plus one per enabled flag, matching the size of the map chosen in
		// columnNumberByIndex: 7, 8, 8 or 9.
		int count = 7;
		if (showLineNumbers) {
			count ++;
		}
		if (showName) {
			count ++;
		}
		return count;
	}
	
	/**
	 * Mapovací funkce
	 */
	private int columnNumberByIndex(int columnIndex) {
		// Line numbers add 1 and the name adds 2, so both flags give mode 3, the full map.
		int modeNumber = 0;
		
		if (showLineNumbers) {
			modeNumber++;
		}
		if (showName) {
			modeNumber +=2;
		}

		return columnModeMap.get(modeNumber).get(columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = "";
		
		int columnNumber = columnNumberByIndex(columnIndex); 

		DBFrequencyRecord frequency = frequencyRecords.get(rowIndex);
		
		switch (columnNumber) {
		// Line numbers are 1-based.
		case 0: value = rowIndex + 1;
				break;
		case 1: value = frequency.getPatogenName();
				break;
		// A constant frequency shows no lower bound, only the value in freqTo, and column 4 shows
		// the translated CONST_FREQ text instead of a speed.
		case 2: if (frequency.constFreq) {
					value = "";
				} else {
					// Stored values are divided by 1000 and shown with three decimals, so a
					// freqFrom of 12345 shows as 12.345, with the default locale's decimal
					// separator.
					value = String.format("%3.3f", frequency.freqFrom/1000.00);
				}
				break;
		case 3: value = String.format("%3.3f", frequency.freqTo/1000.00);
				break;
		case 4: if (frequency.constFreq) {
					value = Languages.getTranslation("CONST_FREQ");
				} else {
					value = String.format("%1.3f", frequency.shiftSpeed/1000.00);
				}
				break;
		case 5: if (frequency.hzKhz) {
					value = "Hz";
				} else {
					value = "kHz";
				}
				break;
		case 6: value = frequency.lenHours;
				break;
		case 7: value = frequency.lenMinutes;
				break;
		// With showSeconds off, the seconds column stays in place but shows empty text.
		case 8: if (showSeconds) {
					value = frequency.lenSeconds;
				} else {
					value = "";
				}
				break;
		}
		return value;
	}

	@Override
	public String getColumnName(int columnIndex) {
		int columnNumber = columnNumberByIndex(columnIndex); 
		return Languages.getTranslation(columnNames.get(columnNumber));
	}

	public void addFrequency(int position, DBFrequencyRecord record) {
		frequencyRecords.add(position, record);
		fireTableChanged(null);
	}
	
	public void addFrequency(DBFrequencyRecord record) {
		frequencyRecords.add(record);
		fireTableChanged(null);
	}
	
	public void removeFrequencies(int[] rows) {
		// smazat od konce 
		for (int i = rows.length - 1; i >=0; i--) {
			removeFrequency(rows[i]);
		}
	}
	
	public void removeFrequency(int row) {
		frequencyRecords.remove(row);
		fireTableChanged(null);
	}

	/**
	 * nastavení názvu patogenu u frekvence na daném řádku
	 */
	public void setPatogenName(int row, String name) {
		DBFrequencyRecord frequencyRecord = frequencyRecords.get(row);
		frequencyRecord.setPatogenName(name);
	}

	public List<DBFrequencyRecord> getFrequencies() {
		return frequencyRecords;
	}

	@Override
	public void switchRows(int fromRow, int toRow) {
		DBFrequencyRecord record = frequencyRecords.get(fromRow);
		frequencyRecords.set(fromRow, frequencyRecords.get(toRow));
		frequencyRecords.set(toRow, record);
	}

	public long getTotalTimeInSeconds() {
		// A null or empty list gives 0; for example, 1:00:00 and 0:02:30 give 3600 + 150 = 3750.
		long totalTime = 0;
		if (frequencyRecords != null && frequencyRecords.size() > 0) {
			for (DBFrequencyRecord record : frequencyRecords) {
				totalTime += record.getLengthInSeconds();
			}
		}
		return totalTime;
	}

	public String getTooltipText(int row) {
		return frequencyRecords.get(row).getPatogenInfo();
	}
}
