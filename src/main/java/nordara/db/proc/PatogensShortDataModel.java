package nordara.db.proc;

import java.util.List;

/**
 * the same as PatogensDataModel, showing only the long name of each patogen
 *
 */
public class PatogensShortDataModel extends PatogensDataModel {
    public PatogensShortDataModel(List<DBPatogenRecord> patogens) {
        super(patogens);
    }

    /**
     * The column count stays 1, so columnIndex is ignored and every cell shows the long name.
     */
    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return patogens.get(rowIndex).longName;
    }
}
