package nordara.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

import nordara.db.gui.DragDropRowTableUI;

/**
 * Table UI of the Zapper memory table. Rows are dragged through DragDropRowTableUI, which calls
 * ZapperMemoryTableModel.switchRows, so a collapsed group moves as one block. A header row shows
 * its text in every column, so it is painted once over the whole row width.
 */
public class ZapperMemoryTableUI extends DragDropRowTableUI {

    private ZapperMemoryTableModel model;

    public ZapperMemoryTableUI() {
        super();
        model = null;
    }

    /**
     * Called from ZapperMemoryTable.setModel, again with the same model after a read from the
     * Zapper, so it only keeps the reference.
     */
    public void setModel(ZapperMemoryTableModel model) {
        this.model = model;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        // The table carries a placeholder model until setModel runs, and an empty model has no
        // record to ask, so header rows are painted only over the memory model with rows.
        if (model == null || table.getModel() != model || table.getRowCount() == 0 || table.getColumnCount() == 0) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        int firstRow = 0;
        int lastRow = table.getRowCount() - 1;
        if (clip != null) {
            int top = table.rowAtPoint(new java.awt.Point(0, clip.y));
            int bottom = table.rowAtPoint(new java.awt.Point(0, clip.y + clip.height - 1));
            if (top > -1) {
                firstRow = top;
            }
            if (bottom > -1) {
                lastRow = bottom;
            }
        }
        for (int row = firstRow; row <= lastRow; row++) {
            if (model.getRecordAt(row).isHeader()) {
                paintHeaderRow(g, row);
            }
        }
    }

    /**
     * Paints the header text once across all columns, on yellow unless the row is selected.
     */
    private void paintHeaderRow(Graphics g, int row) {
        Rectangle rowRect = table.getCellRect(row, 0, true).union(table.getCellRect(row, table.getColumnCount() - 1, true));
        TableCellRenderer renderer = table.getCellRenderer(row, 0);
        Component component = table.prepareRenderer(renderer, row, 0);
        if (!table.isRowSelected(row)) {
            component.setBackground(Color.YELLOW);
        }
        rendererPane.paintComponent(g, component, table, rowRect.x, rowRect.y, rowRect.width, rowRect.height, true);
        rendererPane.remove(component);
        // A default renderer keeps a background it is given for every later cell.
        component.setBackground(null);
    }
}
