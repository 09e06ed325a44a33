package nordara.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.ListSelectionModel;

/**
 * A grid of one character per cell, edited through its own key events. It needs an
 * EPromMemoryTableModel, because every key handler casts the model to that type.
 */
public class EPromMemoryTable extends javax.swing.JTable
				implements KeyListener
{
    private EPromContent parentObject; // The object backing this ePromMemoryTable Object
	private int columnWidth;
    
	// Class initialization
	public EPromMemoryTable() {
		super(); // Call the default ctor for JTable
		// In pixels: 16 columns of 15 give a grid 240 pixels wide.
		this.columnWidth = 15; // The width of a column
		this.addKeyListener(this);
	}
	
    // Set the reference to the parent Object
    public void setParentObject(EPromContent parent)
    {
        this.parentObject = parent;
    }
    
	/////////////////////////////////////////////////////////////////////////
	//
	// tableInit
	//
	// This method sets the cell selection properties of the table.  This
	// routine should be called after the table model is assigned to the table.
	/////////////////////////////////////////////////////////////////////////
	public void tableInit() 
	{
		// Only a single cell can be selected at a time
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Set row selection properties
        setRowSelectionAllowed(false); // Reset the row selection to none
        setColumnSelectionAllowed(false);

		// Set the column width
		setAutoResizeMode(AUTO_RESIZE_OFF);			
        
	} // tableInit
	
	// Changes the properties of the first 16 columns in the table
	public void setupColumns() {
		
		// Change the properties of all the columns to a fixed size
		for (int i=0;i<16;i++) {						
			// The model must have at least 16 columns, or getColumn throws. Call this after the
			// model is set, since a new model rebuilds the columns. Equal minimum and maximum
			// widths stop the user resizing them.
			getColumnModel().getColumn(i).setMinWidth(this.columnWidth);
			getColumnModel().getColumn(i).setMaxWidth(this.columnWidth);
			getColumnModel().getColumn(i).setWidth(this.columnWidth);
			getColumnModel().getColumn(i).setPreferredWidth(this.columnWidth);
            
            // Set the cell renderer for the column
            getColumnModel().getColumn(i).setCellRenderer(new EpromCellRenderer());
		} // endfor
	} // setupColumns

	/**
	 * With no selection, row and col are -1 and are passed to the model as they are.
	 */
	public void keyTyped (KeyEvent e) {
		int row = getSelectedRow();
		int col = getSelectedColumn();
        
        // Get the table model
        EPromMemoryTableModel tableModel = (EPromMemoryTableModel) getModel();
		
		// Filter out the special character keys
		if (!processSpecialKeys(e, tableModel, row, col))
		{
            // Update the cell value if it is enabled
            if (tableModel.isCellEnabled(row, col) && 
                tableModel.isAllowedValue(new String(new char[] {e.getKeyChar()}))) {
                // The selection moves on only after an accepted character. A rejected key leaves
                // the cell and the selection unchanged.
                tableModel.setValueAt(e.getKeyChar(),row,col);
                
				selectNextCell(tableModel, row, col); // Select the next cell
			
            }
		}
	} // keyTyped

	/////////////////////////////////////////////////////////////////////////
	//
	// processSpecialKeys
	//
	// This method permits the editing of the table using the text keys Backspace
	// and the Delete key.
	/////////////////////////////////////////////////////////////////////////
	private boolean processSpecialKeys(KeyEvent e, EPromMemoryTableModel tableModel, int row, int col)
	{
		boolean handled = false;
		
        // 127 is ASCII DEL and 8 is ASCII BS.
        switch (e.getKeyChar())
        {
				
			// Handle the Delete Key
			case 127: // Delete
				// Delete blanks the selected cell and moves right without wrapping to the next
				// row.
				if (tableModel.isCellEnabled(row,col)) {
					// Set the value of the cell to blank
					tableModel.setValueAt(" ",row,col);
					// Select the next cell on the same row if possible and not cycle through
					selectNextCellOnSameRow(tableModel,row, col);
				}
					
				// Set the flag to true to indicate that we have handled this keypress
				handled = true;
				// (and not send it to the rest of the program)
				break;
                
			// Handle the BackSpace Key
			case 8: // BackSpace
				// Set the value of the previous cell to a blank otherwise don't do anything
				
				// Check to see if the selected column is 0.  If it is then we are on the first column
				// and can not decrement to the previous row.														 	
				if ((col > 0) && (tableModel.isCellEnabled(row, col - 1)))
				{
					// Set the value of the previous cell to blank
					tableModel.setValueAt(" ",row,col-1);
					
					// Select the previous cell on the same row if possible and not cycle through
					selectPreviousCellOnSameRow(tableModel,row, col);
				}
				// Set the flag to true to indicate that we have handled this keypress
				// (and not send it to the rest of the program)
				handled = true;
				break;
		} // switch
		
		// Delete and Backspace count as handled even when nothing changed, so keyTyped never
		// writes them into a cell.
		return handled;
	} // processSpecialKeys



	/////////////////////////////////////////////////////////////////////////
	//
	// selectNextCell
	//
	// This routine sets the selected cell to be the next cell going across
	// the table columns.  If there are no columns remaining, the selected
	// cell becomes the first column of the next row.  If we are at the
	// last row and no more columns, we stay where we are.
	/////////////////////////////////////////////////////////////////////////
	private void selectNextCell(EPromMemoryTableModel tableModel, int row, int col) 
	{		
        // Columns run 0 to 15, so from column 15 the selection wraps to the next row.
        int nextCol = col + 1;  // point to the next cell
        
        // Is it on the same row or go to the next row?
        if (nextCol <= 15)
        {
            // keep selecting cells on same row if cell enabled otherwise select cell on next row
            if (tableModel.isCellEnabled(row, nextCol)) {
                changeSelection(row, nextCol, false, false);
            } else {
                // A disabled cell further along the row also sends the selection to column 0 of
                // the next row.
                selectCellOnNextRow(tableModel, row, col);
            }
        }
        else
        {
            selectCellOnNextRow(tableModel, row, col);
        }
    }

	/////////////////////////////////////////////////////////////////////////
	//
	// selectNextCellOnSameRow
	//
	// This routine sets the selected cell to be the next cell going across
	// the table columns.  If there are no columns remaining, the selected
	// cell remains the same column.  If we are at the
	// last row and no more columns, we stay where we are.
	/////////////////////////////////////////////////////////////////////////
	private void selectNextCellOnSameRow(EPromMemoryTableModel tableModel, int row, int col)
	{
		int nextCol = col + 1;  // point to the next cell
			
		// Is there a next cell on the same row?
		if (nextCol <= 15) {			
			// keep selecting cells on same row if cell enabled otherwise stay on same cell
			if (tableModel.isCellEnabled(row, nextCol)) {
				changeSelection(row, nextCol,false,false);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// selectPreviousCellOnSameRow
	//
	// This routine sets the selected cell to be the previous cell going across
	// the table columns.  If there are no columns remaining, the selected
	// cell remains the same column.  If we are at the
	// last row and no more columns, we stay where we are.
	/////////////////////////////////////////////////////////////////////////
	private void selectPreviousCellOnSameRow(EPromMemoryTableModel tableModel, int row, int col)
	{
		int previousCol = col - 1;  // point to the previous cell
			
		// Is there a previous cell on the same row?
		if (previousCol >= 0) {	
			// keep selecting cells on same row if cell enabled
			if (tableModel.isCellEnabled(row,previousCol)) {
				changeSelection(row, previousCol, false, false);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// selectCellOnNextRow
	//
	// This routine sets the selected cell to be the first cell on the next row
	/////////////////////////////////////////////////////////////////////////
	private void selectCellOnNextRow(EPromMemoryTableModel tableModel, int row, int col) {
		
		// Add one to the row because this routine is called when we
		// are at the last column
		int nextRow = row + 1;
		
		// Check to make sure we are not already at the end of the frame
		if (nextRow < tableModel.getRowCount())
		{
			// On the last row, or when column 0 of the next row is disabled, the selection stays
			// put. The paste loop uses this to stop.
			if (tableModel.isCellEnabled(nextRow,0)) {
				changeSelection(nextRow,0,false,false);
			}
		}
	}
	
	public void keyReleased (KeyEvent e) {}
    
	/////////////////////////////////////////////////////////////////////////
	//
	// keyPressed
	//
	// This method handles CNTL-V: the clipboard text is pasted character by
	// character into the table, starting at the selected cell.
	/////////////////////////////////////////////////////////////////////////
	public void keyPressed(KeyEvent e)
	{
		// Check for CNTL-V
		if ((e.getKeyCode() == KeyEvent.VK_V) && 
				((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) > 0))
		{
			// get the system clipboard
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        
			// Get the contents of the clipboard
			Transferable content = clip.getContents(null);
			
			// See if the data is retrievable in the form of strings
			boolean canHandleData = ((content != null) && 
							content.isDataFlavorSupported(DataFlavor.stringFlavor));
			
			if (canHandleData)
			{
				// We know we can extract the data from the clipboard into
				// the supported format, so do it
				try
				{
					// Extract the data from the clipboard							
					String result = ((String)content.getTransferData(DataFlavor.stringFlavor));					
					
					// Grab the location where we will start pasting the data
					int row = getSelectedRow();
					// Pasting starts at the selected cell; -1 means nothing is selected.
					int col = getSelectedColumn();														

					// Make sure the selected cell is enabled, as typing does
					if (((EPromMemoryTableModel) getModel()).isCellEnabled(row, col))
					{
						// Each clipboard character fills one cell, and line breaks count too. For
						// example, "ABC" pasted at row 0, column 14 fills columns 14 and 15, then
						// column 0 of row 1 if it is enabled.
						boolean keepCycling = true;
						String currentChar;
                        
						// Loop over the characters, stopping when we can no longer
						// move forward in the table
						for (int i=0; ((i<result.length()) && keepCycling); i++)
						{
							// Grab the next character in the clipboard string
							currentChar = result.substring(i,i+1);
							
							// Replace characters which are not allowed by a dot
                            if (!((EPromMemoryTableModel) getModel()).isAllowedValue(currentChar))
                                currentChar = ".";
                            
                            // At this point set the value of the cell
                            setValueAt(currentChar,row,col);
                            
                            // Step to the next cell
                            selectNextCell((EPromMemoryTableModel) getModel(), row, col); // Select the next cell
                            
                            // To determine if we have reached the last column
                            // and are wrapping to the next row, check the current
                            // row and column values against the values just
                            // obtained from the table
                            if ((getSelectedRow() == row) && (getSelectedColumn() == col))
                            {
                                // We reached the end of the table and were not able
                                // to move to the next cell, so we've got to stop the editing
                                keepCycling = false;
                            } 	// if we are at the end of the table
                            else
                            {	// We are still on a valid cell so keep moving forward

                                // and update the row and col tracking variables
                                row = getSelectedRow();
                                // The loop follows the moved selection, so the next character goes
                                // where selectNextCell moved it.
                                col = getSelectedColumn();
                            }
						} // for each pasted character
					} // if the selection is valid
					
				} catch (UnsupportedFlavorException ufe)
				{
					// The paste is abandoned, but cells written so far keep their values.
					System.out.println(ufe);
					ufe.printStackTrace();
				} catch (IOException ioe)
				{
					System.out.println(ioe);
					ioe.printStackTrace();
				}
			}
		}
	}
}
