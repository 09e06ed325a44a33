/*
 * Table model with one column that shows the description of each batch in the given list, under a
 * translated header.
 */
package nordara.db.proc;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;

public class BatchesDataModel extends AbstractTableModel {

	private List<BatchData> batches;
	
	public BatchesDataModel(List<BatchData> batchList) {
		batches = batchList;
	}
	
	public BatchData getBatchRecord(int row) {
		// A negative row, such as -1 from a table with no selection, gives null instead of a
		// record.
		if (row >= 0) {
			return batches.get(row);
		}
		return null;
	}
	
	@Override
	public int getRowCount() {
		int rowCount = 0;
		// A null list counts as zero rows.
		if (batches != null) {
			rowCount = batches.size();
		}
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return Languages.getTranslation("COL_BATCH_DESC");
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return batches.get(rowIndex).description;
	}

}
