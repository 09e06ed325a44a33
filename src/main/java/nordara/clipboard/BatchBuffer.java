/*
 * Holds batches loaded from a batch file and shows them as a two-column Swing table model, with
 * one row per BatchBufferData giving its name and description.
 */
package nordara.clipboard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

/**
 * Trida pro uchovani nactenych hodnot z batch souboru.
 * 
 */
public class BatchBuffer extends AbstractTableModel {
	private List<BatchBufferData> batches;
	private IRifeLogger logger;
	
	public BatchBuffer(IRifeLogger logger) {
		this.logger = logger;
		batches = new ArrayList<BatchBufferData>();
	}
	
	public IRifeLogger getLogger() {
		return logger;
	}
	
	/**
	 * Adding and removing fire no table change events here, so a JTable using this model is not
	 * told about the change.
	 */
	public void addBatch(BatchBufferData data) {
		batches.add(data);
	}
	
	public void removeBatch(BatchBufferData data) {
		batches.remove(data);
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the rows directly.
	 */
	public List<BatchBufferData> getBatches() {
		return batches;
	}

	@Override
	public int getRowCount() {
		return batches.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row outside 0..size-1 throws IndexOutOfBoundsException; any column other than 0 or 1
		// yields an empty string.
		BatchBufferData batchData = batches.get(rowIndex);
		String valueAt = "";
		
		switch(columnIndex) {
		case 0:
			valueAt = batchData.getName();
			break;
		case 1:
			valueAt = batchData.getDescription();
			break;
		}
		
		return valueAt;
	}
	
	@Override
	public String getColumnName(int column) {
		String name = "";
		switch (column) {
		case 0: name = Languages.getTranslation("TEXT_FROM_CLIENT"); break;
		case 1: name = Languages.getTranslation("COL_BATCH_DESC"); break; 
		}
		return name;
	}
}
