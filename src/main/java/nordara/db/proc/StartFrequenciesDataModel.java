/*
 * Backs the start-frequency table. It keeps a list of StartFrequency rows sorted by their lower
 * bound in Hz and renders each as eight text columns: the range the entry applies to, followed by
 * the settings of its cure packet. Row indices are positions in the sorted list, so they can shift
 * after each insertion.
 */
package nordara.db.proc;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;
import nordara.packets.PacketCmdRunCure;

/**
 * Třída datového modelu pro tabulku počátečních frekvencí.
 */
public class StartFrequenciesDataModel extends AbstractTableModel {
    private List<StartFrequency> frequencies;
    private List<String> columnNames;

    /**
     * The list is sorted in place, so the caller's own list is reordered too, and it also sees
     * every later addition and removal made through this model.
     */
    public StartFrequenciesDataModel(List<StartFrequency> frequencies) {
        this.frequencies = frequencies;
        // setřídit seznam frekvencí podle hodnot
        Collections.sort(this.frequencies);

        // Names are added in the same order as the column indices used by getValueAt, and their
        // count matches the eight reported by getColumnCount.
        columnNames = new Vector<String>();
        columnNames.add(Languages.getTranslation("COL_FOR_RANGE"));
        columnNames.add(Languages.getTranslation("COL_FREQFROM"));
        columnNames.add(Languages.getTranslation("COL_FREQTO"));
        columnNames.add(Languages.getTranslation("COL_SHIFTSPEED"));
        columnNames.add(Languages.getTranslation("COL_UNIT"));
        columnNames.add(Languages.getTranslation("COL_HOURS"));
        columnNames.add(Languages.getTranslation("COL_MINUTES"));
        columnNames.add(Languages.getTranslation("COL_SECONDS"));
    }

    /**
     * Re-sorting after the append keeps rows ordered by lower bound in Hz, so a new entry starting
     * at 2 kHz lands before an existing one starting at 5000 Hz, not at the end.
     */
    public void addFrequency(StartFrequency newFrequency) {
        frequencies.add(newFrequency);
        // setřídit seznam frekvencí znovu po přidání nové hodnoty
        Collections.sort(frequencies);
    }

    public List<StartFrequency> getFrequencies() {
        return frequencies;
    }

    public StartFrequency getFrequencyAtRow(int row) {
        return frequencies.get(row);
    }

    public void removeFrequencyAtRow(int row) {
        frequencies.remove(row);
    }

    @Override
    public int getRowCount() {
        int rowCount = 0;
        if (frequencies != null) {
            rowCount = frequencies.size();
        }

        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String value = "";
        if (frequencies != null) {
            // Column 0 comes from the range itself; every other column reads the wrapped cure
            // packet, and an index outside 1 to 7 leaves the empty string.
            if (columnIndex == 0) {
                value = frequencies.get(rowIndex).getForFrequencyText();
            } else {
                PacketCmdRunCure frequency = frequencies.get(rowIndex).getFrequency();
                switch (columnIndex) {
                    case (1):
                        // For a constant-frequency packet the From column shows its single value;
                        // otherwise it shows the lower bound of the packet's range.
                        if (frequency.isConstantFrequency()) {
                            value = frequency.getConstantFrequencyValue().toString();
                        } else {
                            value = frequency.getLowerBound().toString();
                        }
                        break;
                    case (2):
                        value = frequency.getUpperBound().toString();
                        break;
                    case (3):
                        value = frequency.getShiftSpeed().toString();
                        break;
                    case (4):
                        value = frequency.getFrequencyRegimeString();
                        break;
                    case (5):
                        value = frequency.getCureLengthHours().toString();
                        break;
                    case (6):
                        value = frequency.getCureLengthMinutes().toString();
                        break;
                    case (7):
                        value = frequency.getCureLengthSeconds().toString();
                        break;
                }
            }
        }

        return value;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }
}
