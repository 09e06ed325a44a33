package nordara.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

import nordara.languages.Languages;
import nordara.memory.ZapperMemoryRecord;

/**
 * Popup menu, tooltips and key-based copy/paste over a ZapperMemoryTableModel. Call tableInit
 * before setModel, because setModel passes the model on to zTableUI.
 */
public class ZapperMemoryTable extends JTable implements MouseListener, ActionListener, MouseMotionListener, KeyListener {

    private ZapperMemoryTableUI zTableUI;
    private MemoryContent parentObject;

    JMenuItem mnuEdit;
    JMenuItem mnuInsertHeader;
    JMenuItem mnuInsertFrequency;
    JMenuItem mnuDeleteRow;
    JPopupMenu popupMenu;

    private List<ZapperMemoryRecord> internalClipboard = new ArrayList<ZapperMemoryRecord>();

    /**
     * Installs the custom UI, builds the popup menu and registers this table as its own mouse,
     * motion and key listener.
     */
    public void tableInit() {
        zTableUI = new ZapperMemoryTableUI();
        setUI(zTableUI);
        parentObject = null;

        mnuEdit = new JMenuItem();
        mnuEdit.setText(Languages.getTranslation("POPUP_EDIT"));
        mnuEdit.addActionListener(this);
        mnuInsertHeader = new JMenuItem();
        mnuInsertHeader.setText(Languages.getTranslation("POPUP_INSERT_HEADER"));
        mnuInsertHeader.addActionListener(this);
        mnuInsertFrequency = new JMenuItem();
        mnuInsertFrequency.setText(Languages.getTranslation("POPUP_INSERT_FREQUENCY"));
        mnuInsertFrequency.addActionListener(this);
        mnuDeleteRow = new JMenuItem();
        mnuDeleteRow.setText(Languages.getTranslation("POPUP_DELETE_ROW"));
        mnuDeleteRow.addActionListener(this);

        popupMenu = new JPopupMenu();
        popupMenu.add(mnuEdit);
        popupMenu.add(new JSeparator());
        popupMenu.add(mnuInsertHeader);
        popupMenu.add(mnuInsertFrequency);
        popupMenu.add(new JSeparator());
        popupMenu.add(mnuDeleteRow);
        addMouseListener(this);
        addMouseMotionListener(this);

        addKeyListener(this);
    }

    public void setParentObject(MemoryContent parentObject) {
        this.parentObject = parentObject;
    }

    public void setModel(ZapperMemoryTableModel model) {
        super.setModel(model);
        zTableUI.setModel(model);
    }

    /**
     * There is no null check on parentObject here, unlike in tableChanged, so setParentObject must
     * run before the selection can change.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        parentObject.updateButtonsAndMenus();
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        super.columnSelectionChanged(e);
    }

    private void repairSelection() {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A double-click in column 0 on a header row collapses or expands its group. Any other
        // double-click opens the editor.
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
            int clickedColumn = columnAtPoint(e.getPoint());
            ZapperMemoryRecord record = ((ZapperMemoryTableModel)getModel()).getRecordAt(rowAtPoint(e.getPoint()));
            if (clickedColumn == 0 && record.isHeader()) {
                record.setExpanded(!record.getExpanded());
                ((ZapperMemoryTableModel)getModel()).changeFrequencyExpansionsAfter(rowAtPoint(e.getPoint()), record.getExpanded());
                // Reselects the header after the toggle, because the rows under it have just been
                // shown or hidden.
                changeSelection(rowAtPoint(e.getPoint()), 0, false, false);
            } else {
                parentObject.editRecord();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Selects the row under the pointer first, so the popup actions apply to the row that was
        // right-clicked.
        if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
            changeSelection(rowAtPoint(e.getPoint()), 0, false, false);
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(mnuEdit)) {
            if (getSelectedRowCount() == 1 && parentObject != null) {
                parentObject.editRecord();
            }
        }

        // Insert and delete act only on the selection made in mouseReleased. Edit also requires a
        // parent.
        if (e.getSource().equals(mnuInsertHeader)) {
            if (getSelectedRowCount() == 1) {
                int selectedRow = getSelectedRow();
                ((ZapperMemoryTableModel)getModel()).insertRowAfter(selectedRow, true);
                // Selection stays on the original row after a header is inserted.
                changeSelection(selectedRow, 0, false, false);
            }
        } else if (e.getSource().equals(mnuInsertFrequency)) {
            if (getSelectedRowCount() == 1) {
                int selectedRow = getSelectedRow();
                ((ZapperMemoryTableModel)getModel()).insertRowAfter(selectedRow, false);
                // Selection moves to the new frequency row, in column 1.
                changeSelection(selectedRow + 1, 1, false, false);
            }
        } else if (e.getSource().equals(mnuDeleteRow)) {
            if (getSelectedRowCount() >= 1) {
                ((ZapperMemoryTableModel)getModel()).deleteSelectedRows(getSelectedRows());
            }
        }

        // Repaints after any popup action, including one that changed nothing.
        repaint();
    }

    /**
     * parentObject can still be null while the model is being attached, because tableChanged fires
     * from setModel before setParentObject runs.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (parentObject != null) {
            parentObject.recountTimes();
            parentObject.enableControls(true);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The tooltip is taken from the record under the pointer each time the mouse moves.
        setToolTipText(((ZapperMemoryTableModel)getModel()).getRecordAt(rowAtPoint(e.getPoint())).getToolTipText());
    }

    /**
     * Every selection change, whether by user or code, also scrolls the chosen cell into view.
     */
    @Override
    public void changeSelection(int row, int col, boolean toogle, boolean extend) {
        super.changeSelection(row, col, toogle, extend);
        scrollRectToVisible(getCellRect(row, col, false));
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        int keyCode = e.getKeyCode();
        int modifiers = e.getModifiersEx();

        if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
            // Copies the selected rows through the ZapperMemoryRecord copy constructor and
            // replaces any earlier clipboard content.
            if (keyCode == KeyEvent.VK_C) {
                internalClipboard = new ArrayList<ZapperMemoryRecord>();
                for(int i = 0; i < getSelectedRows().length; i++) {
                    ZapperMemoryRecord copy = new ZapperMemoryRecord(((ZapperMemoryTableModel)getModel()).getRecordAt(getSelectedRows()[i]));
                    internalClipboard.add(copy);
                }
            }
            // Paste rules: several selected rows gives a warning, no selection appends, and one
            // selected row inserts there.
            if (keyCode == KeyEvent.VK_V) {
                if (getSelectedRowCount() > 1) {
                    JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_COPY_PASTE_ROWS_SELECT_ONE"), Languages.getTranslation("MSG_COPY_PASTE_ROWS"), JOptionPane.WARNING_MESSAGE);
                } else {
                    if (getSelectedRowCount() == 0) {
                        for(int i = 0; i < internalClipboard.size(); i++) {
                            // Each paste builds new records from the clipboard, so the same
                            // clipboard can be pasted again.
                            ZapperMemoryRecord copy = new ZapperMemoryRecord(internalClipboard.get(i));
                            ((ZapperMemoryTableModel)getModel()).addRecord(copy);
                        }
                    } else {
                        int selectedRow = getSelectedRow();
                        for(int i = 0; i < internalClipboard.size(); i++) {
                            ZapperMemoryRecord copy = new ZapperMemoryRecord(internalClipboard.get(i));
                            ((ZapperMemoryTableModel)getModel()).addRecordAt(selectedRow, copy);
                            // Keeps the pasted block in clipboard order. For example, two records
                            // pasted at row 5 fill rows 5 and 6, and selection then moves to row
                            // 7.
                            selectedRow++;
                        }
                        changeSelection(selectedRow, 0, false, false);
                    }
                    ((ZapperMemoryTableModel)getModel()).countHeaderReferences();
                }
            }
        }
    }
}
