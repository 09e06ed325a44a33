package nordara.db.gui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

import nordara.db.proc.ISwitchRows;

/**
 * Using BasicTableUI and custom mouse input listener to make rows move
 * according to mouse movements
 *
 */
@SuppressWarnings("serial")
public class DragDropRowTableUI extends BasicTableUI {
	/**
	 * Set on the first drag step and cleared on mouse release. paint draws the shifted row only
	 * while this is true.
	 */
	private boolean draggingRow = false;
	private int startDragPoint;
	private int dyOffset;
	private int selectedRow;

	/**
	 * Create a new input handler for table rows
	 * @return the <code>MouseInputListener</code>
	 */
	@Override
	protected MouseInputListener createMouseInputListener() {
		return new DragDropRowMouseInputHandler();
	}

	/**
	 * The paint function is enhanced to provide graphical feedback of the row
	 * movement while the mouse is dragged.
	 * @param g The <code>Graphics</code> object to protect
	 * @param c The component being painted
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (draggingRow) {
			// dynamic row drawing
			g.setColor(table.getParent().getBackground());
			Rectangle cellRect = table.getCellRect(table.getSelectedRow(), 0, false);
			// Copies the selected row's strip dyOffset pixels up or down. It then fills the strip
			// the row left uncovered with the parent's background.
			g.copyArea(cellRect.x, cellRect.y, table.getWidth(), table.getRowHeight(), cellRect.x, dyOffset);
			// When moved up, the uncovered strip is the bottom -dyOffset pixels. For example, row
			// height 16 and dyOffset -5 fill y+11 to y+16.
			if(dyOffset<0){
				// row is moved up
				g.fillRect(cellRect.x, cellRect.y + (table.getRowHeight() + dyOffset), table.getWidth(), (dyOffset * -1));
			}
			else {
				g.fillRect(cellRect.x, cellRect.y, table.getWidth(), dyOffset);
			}
		}
	}

	/**
	 * Inner class the extends BasicTableUI.MouseInputHandler
	 */
	class DragDropRowMouseInputHandler extends MouseInputHandler {
		/**
		 * Creates a new hander
		 */
		DragDropRowMouseInputHandler() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			// Do default action
			super.mousePressed(e);
			// Remember a moment as a start point of the movement.
			// This enables to find a offset from the start point
			// to the actual mouse position
			startDragPoint = (int) e.getPoint().getY();
			selectedRow = table.rowAtPoint(e.getPoint());
		}

		/**
		 * Moves rows as the mouse is dragged
		 * @param e The moues <cod>MouseEvent</code>
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			if(table.getSelectedRowCount()>0){
				// With several rows selected, only the first one moves.
				int fromRow = table.getSelectedRows()[0];
				if(fromRow >= 0){
					draggingRow = true;
					int rowHeight = table.getRowHeight();
					// Assumes every row has the same height. For example, height 16 and row 3 give
					// a middle of 56: the row swaps up when the mouse is above y 40, and down when
					// it is below y 72.
					int middleOfSelectedRow = (rowHeight * fromRow) + (rowHeight / 2);
					int toRow = -1;
					int yMousePoint = (int) e.getPoint().getY();
					if(yMousePoint < (middleOfSelectedRow - rowHeight)){
						// Move row up
						toRow = fromRow - 1;
					}
					else if(yMousePoint > (middleOfSelectedRow + rowHeight)){
						// Move row dow
						toRow = fromRow + 1;
					}
					// toRow stays -1 in the dead zone. The bounds check also keeps the first row
					// from moving up and the last from moving down. The model must implement
					// ISwitchRows.
					if(toRow >= 0 && toRow < table.getRowCount()){
						// Move row
						((ISwitchRows)table.getModel()).switchRows(fromRow, toRow);
						// Select the row at the new position
						table.setRowSelectionInterval(toRow, toRow);
						// Restart the offset at the swap point, so the drawn row does not jump a
						// full row after the model moved it.
						startDragPoint = yMousePoint;
						selectedRow = toRow;
					}
					// Positive when the mouse is below the start point, so the copy is drawn
					// lower.
					dyOffset = (startDragPoint - yMousePoint) * -1;
					// Repaint table
					table.repaint();
				}
			}
		}

		/**
		 * Clean up after mouse up
		 * @param e The <code>MouseEvent</code>
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			// Do default release operation
			super.mouseReleased(e);
			draggingRow = false;
			table.repaint();
		}
	}
}
