/*
 * Stores one batch's name, description and frequency records, and turns them into text through
 * getDataLine.
 */
package nordara.clipboard;

import java.util.ArrayList;
import java.util.List;

import nordara.db.proc.DBFrequencyRecord;

public class BatchBufferData {
	private String name;
	private String description;
	List<DBFrequencyRecord> frequencies;
	
	public BatchBufferData(String name, String description, List<DBFrequencyRecord> frequencies) {
		this.name = name;
		this.description = description;
		this.frequencies = frequencies;
	}
	
	public BatchBufferData(String name, String description) {
		this.name = name;
		this.description = description;
		frequencies = new ArrayList<DBFrequencyRecord>();
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<DBFrequencyRecord> getFrequencies() {
		return frequencies;
	}

	/**
	 * Writes one segment per record, each starting with the name and description fields, so an
	 * empty list gives an empty string; name "A" and a blank description with two records give
	 * "A;;" plus record one, then "A;;" plus record two.
	 */
	public String getDataLine() {
		StringBuilder dataLine = new StringBuilder();
		for (DBFrequencyRecord record : frequencies) {
			// Semicolons inside the name become the null character so they cannot split fields; a
			// blank name still writes its empty field.
			if (name.trim().length() > 0)
				dataLine.append(String.format("%s;", name.replace(';', Character.MIN_VALUE)));
			else
				dataLine.append(";");
			
			if (description.trim().length() > 0)
				dataLine.append(String.format("%s;", description.replace(';', Character.MIN_VALUE)));
			else
				dataLine.append(";");

			dataLine.append(record.getDataLine());
		}
		return dataLine.toString();
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append(String.format("Informace o dávce: %s\n", name));
		info.append(String.format("Popis: %s\n", description));
		info.append(String.format("Počet frekvencí: %d", frequencies.size()));
		
		return info.toString();
	}
}
