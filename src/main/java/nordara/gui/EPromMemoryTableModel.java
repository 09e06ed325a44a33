package nordara.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketReqReadEprom;

/**
 * The Zapper texts: 85 lines (EPROM chunks 0..0x54, each at address line * 24) of 16 characters,
 * one display line each. The table edits the cells through its own key listener, so no cell is
 * editable in the JTable sense, and the column structure never changes (EPromMemoryTable sets
 * the renderers and widths once).
 */
public class EPromMemoryTableModel extends AbstractTableModel {

    private static final int ROW_COUNT = 85;
    private static final int COLUMN_COUNT = 16;
    /**
     * Bytes of the EPROM covered by one line (one packet).
     */
    private static final int CHUNK_SIZE = 24;
    private static final char EMPTY_CHAR = ' ';

    private char[][] cells;
    private String checkMessage;

    /**
     * @param languages EPromContent's; the texts are looked up through Languages' static table
     */
    public EPromMemoryTableModel(Languages languages) {
        cells = new char[ROW_COUNT][COLUMN_COUNT];
        checkMessage = "";
        clearCells();
    }

    @Override
    public int getRowCount() {
        return ROW_COUNT;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * One hexadecimal digit per column (0..F), which fits the 15 pixel columns.
     */
    @Override
    public String getColumnName(int column) {
        return Integer.toHexString(column).toUpperCase();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return String.valueOf(cells[rowIndex][columnIndex]);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * The table asks with -1 when nothing is selected and with col - 1 at the line start, so any
     * position outside the grid is simply not enabled.
     */
    public boolean isCellEnabled(int row, int col) {
        return row >= 0 && row < ROW_COUNT && col >= 0 && col < COLUMN_COUNT;
    }

    /**
     * One printable ASCII character (0x20..0x7E), which the display can show.
     */
    public boolean isAllowedValue(String oneChar) {
        if (oneChar == null || oneChar.length() != 1) {
            return false;
        }
        char c = oneChar.charAt(0);
        return c >= 0x20 && c <= 0x7E;
    }

    /**
     * Takes a Character (typed key) or a one-character String (blank, pasted character). A
     * character that isAllowedValue refuses, or a position outside the grid, leaves the cell as
     * it was.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (aValue == null || !isCellEnabled(rowIndex, columnIndex)) {
            return;
        }
        String text = (aValue instanceof Character) ? String.valueOf((Character) aValue) : aValue.toString();
        if (text.length() > 1) {
            text = text.substring(0, 1);
        }
        if (isAllowedValue(text)) {
            cells[rowIndex][columnIndex] = text.charAt(0);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Returns the 16 characters of a line.
     */
    private String getLineText(int row) {
        return new String(cells[row]);
    }

    private boolean isLineEmpty(int row) {
        return getLineText(row).trim().isEmpty();
    }

    /**
     * False when a text line is left empty before a line with text. Empty lines at the end are
     * fine.
     */
    public boolean areAllRowsOK() {
        boolean emptyLineSeen = false;
        for (int row = 0; row < ROW_COUNT; row++) {
            if (isLineEmpty(row)) {
                emptyLineSeen = true;
            } else if (emptyLineSeen) {
                return false;
            }
        }
        return true;
    }

    /**
     * One write packet per line, at address line * 24.
     */
    public List<PacketCmdWriteEprom> getEpromPackets() {
        List<PacketCmdWriteEprom> packets = new ArrayList<PacketCmdWriteEprom>();
        for (int row = 0; row < ROW_COUNT; row++) {
            packets.add(new PacketCmdWriteEprom(row * CHUNK_SIZE, getLineText(row)));
        }
        return packets;
    }

    /**
     * Replaces the whole content: the n-th packet fills line n, lines without a packet stay
     * blank.
     */
    public void setEpromContent(List<PacketReqReadEprom> packets) {
        clearCells();
        for (int row = 0; row < packets.size() && row < ROW_COUNT; row++) {
            String text = packets.get(row).getText();
            for (int col = 0; col < COLUMN_COUNT && col < text.length(); col++) {
                if (isAllowedValue(text.substring(col, col + 1))) {
                    cells[row][col] = text.charAt(col);
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * Blank cells before a read from the Zapper.
     */
    public void initEpromContent() {
        clearCells();
        fireTableDataChanged();
    }

    /**
     * True when every packet carries the data version this program writes. Otherwise
     * getCheckMessage tells which version was found.
     */
    public boolean checkDataVersion(List<PacketReqReadEprom> packets) {
        checkMessage = "";
        for (PacketReqReadEprom packet : packets) {
            if (packet.getDataVersion() != PacketCmdWriteEprom.DATA_VERSION) {
                checkMessage = String.format(Languages.getTranslation("EPROM_DATA_VERSION_ERR"), packet.getDataVersion(), PacketCmdWriteEprom.DATA_VERSION);
                return false;
            }
        }
        return true;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    private void clearCells() {
        for (int row = 0; row < ROW_COUNT; row++) {
            for (int col = 0; col < COLUMN_COUNT; col++) {
                cells[row][col] = EMPTY_CHAR;
            }
        }
    }
}
