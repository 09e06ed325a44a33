/*
 * Presents a list of pathogen records to a Swing JTable as a single translated column showing each
 * record's long name. It also maps between table rows, record ids and records, so selection
 * handlers can look up the record behind a row.
 */
package nordara.db.proc;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;

/**
 * Kontejner pro zobrazení dat v GUI (pro JTable).
 */
public class PatogensDataModel extends AbstractTableModel {
    protected List<DBPatogenRecord> patogens;

    public PatogensDataModel(List<DBPatogenRecord> patogens) {
        this.patogens = patogens;
    }

    /**
     * Returns null rather than throwing when row is negative or past the end, e.g. row 3 on a
     * three-item list.
     */
    public DBPatogenRecord getPatogenRecord(int row) {
        DBPatogenRecord record = null;
        if (row >= 0 && patogens.size() > row)
            record = patogens.get(row);

        return record;
    }

    @Override
    public int getRowCount() {
        int rowCount = 0;
        if (patogens != null)
            rowCount = this.patogens.size();

        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        return Languages.getTranslation("COL_PTG_NAME");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String value = "";
        if (patogens != null)
            value = patogens.get(rowIndex).longName;

        return value;
    }

    public long getIdAtRow(int row) {
        long id = -1;
        if (patogens != null)
            id = patogens.get(row).IDPatogen;

        return id;
    }

    /**
     * Linear search that stops at the first record whose IDPatogen matches, so with duplicate ids
     * the lowest row wins; returns -1 when no record matches.
     */
    public int getRowByID(long id) {
        int row = -1;
        for (int i = 0; i < patogens.size() && row == -1; i++) {
            if (patogens.get(i).IDPatogen == id)
                row = i;
        }
        return row;
    }

    public List<DBPatogenRecord> getPatogens() {
        return patogens;
    }

    public String getTooltipText(int row) {
        return patogens.get(row).getPatogenInfo();
    }
}
