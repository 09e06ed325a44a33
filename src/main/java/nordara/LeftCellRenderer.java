package nordara;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell aligned to the left in the text colour the table model gives for that cell
 * (for example red for a value that failed its check).
 */
@SuppressWarnings("serial")
public class LeftCellRenderer extends DefaultTableCellRenderer {

	private IFramTableModel model;

	public LeftCellRenderer(IFramTableModel model) {
		super();
		this.model = model;
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The table passes view indexes; the model is asked with its own indexes.
		cell.setForeground(model.getCellForeColor(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)));
		return cell;
	}
}
