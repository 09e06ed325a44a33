package nordara.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws one centred character of the EPROM text table. The table allows neither row nor column
 * selection, so isSelected is always false here; the cell under the cursor is found through the
 * table's selected row and column instead. Disabled cells, and all cells of a disabled table,
 * are greyed.
 */
public class EpromCellRenderer extends DefaultTableCellRenderer {

    public EpromCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        boolean cursorCell = (row == table.getSelectedRow()) && (column == table.getSelectedColumn());
        super.getTableCellRendererComponent(table, value, cursorCell, hasFocus, row, column);

        boolean enabled = table.isEnabled();
        if (table.getModel() instanceof EPromMemoryTableModel) {
            enabled = enabled && ((EPromMemoryTableModel) table.getModel()).isCellEnabled(row, table.convertColumnIndexToModel(column));
        }
        if (!enabled) {
            setForeground(Color.GRAY);
            setBackground(Color.LIGHT_GRAY);
        } else if (!cursorCell) {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        return this;
    }
}
