package nordara.gui;

import static nordara.gui.EditorsTestSupport.await;
import static nordara.gui.EditorsTestSupport.clickLater;
import static nordara.gui.EditorsTestSupport.field;
import static nordara.gui.EditorsTestSupport.onEdt;
import static nordara.gui.EditorsTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nordara.RavoRifeProperties;
import nordara.languages.Languages;
import nordara.memory.ZapperMemoryRecord;

/**
 * The memory window as Main opens it (modal, always on top), driven from the test thread.
 */
public class MemoryEditorTest {

    private MemoryContent mc;
    private ZapperMemoryTableModel model;
    private ZapperMemoryTable table;

    @Before
    public void openWindow() throws Exception {
        Languages languages = EditorsTestSupport.languages();
        RavoRifeProperties.setCheckRules(true);
        onEdt(() -> {
            mc = new MemoryContent(null, true, languages, false);
            mc.setAlwaysOnTop(true);
        });
        SwingUtilities.invokeLater(() -> mc.setVisible(true));
        waitForWindow(MemoryContent.class);
        model = field(mc, "model");
        table = field(mc, "zapperMemoryTable");
    }

    @After
    public void closeWindow() throws Exception {
        onEdt(() -> mc.dispose());
        RavoRifeProperties.setCheckRules(true);
    }

    private void click(String button) throws Exception {
        await(clickLater(field(mc, button)));
    }

    private void select(int first, int last) throws Exception {
        onEdt(() -> table.setRowSelectionInterval(first, last));
    }

    private static void type(ZapperMemoryEdit edit, String fieldName, String text) throws Exception {
        JTextField textField = field(edit, fieldName);
        textField.setText(text);
    }

    private static void press(ZapperMemoryEdit edit, String button) throws Exception {
        ((JButton) field(edit, button)).doClick();
    }

    private interface EditorSteps {
        void run(ZapperMemoryEdit edit) throws Exception;
    }

    /**
     * Clicks Edit, fills the opened editor on the event thread and waits until editRecord is done.
     */
    private void edit(EditorSteps steps) throws Exception {
        CountDownLatch done = clickLater(field(mc, "btnEditZM"));
        ZapperMemoryEdit edit = waitForWindow(ZapperMemoryEdit.class);
        onEdt(() -> {
            try {
                steps.run(edit);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        await(done);
    }

    @Test
    public void addedRowsTakeTheEditedValuesAndCancelLeavesTheRow() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        assertEquals(2, model.getRowCount());

        edit(e -> {
            type(e, "txtFrom", "100");
            type(e, "txtTo", "200,5");
            type(e, "txtShift", "0.5");
            ((JComboBox<?>) field(e, "cbUnit")).setSelectedItem("kHz");
            type(e, "txtMinutes", "5");
            type(e, "txtSeconds", "20");
            type(e, "txtVoltage", "40");
            press(e, "btnOK");
        });
        ZapperMemoryRecord frequency = model.getRecordAt(1);
        assertEquals(100000L, frequency.getFrequencyFrom());
        assertEquals(200500L, frequency.getFrequencyTo());
        assertEquals(500L, frequency.getShiftSpeed().longValue());
        assertFalse(frequency.isFrequencyHz());
        assertEquals(5L, frequency.getLengthMinutes());
        assertEquals(20L, frequency.getLengthSeconds());
        assertEquals(40, frequency.getVoltage().intValue());

        select(0, 0);
        edit(e -> {
            type(e, "txtName", "ALPHA");
            press(e, "btnOK");
        });
        assertEquals("ALPHA", model.getRecordAt(0).getCureName());

        select(1, 1);
        edit(e -> {
            type(e, "txtVoltage", "99");
            type(e, "txtFrom", "150");
            press(e, "btnCancel");
        });
        assertSame(frequency, model.getRecordAt(1));
        assertEquals(40, frequency.getVoltage().intValue());
        assertEquals(100000L, frequency.getFrequencyFrom());
    }

    @Test
    public void okRefusesRejectedValuesUntilTheRulesAreUntickedAndTheChoiceIsKept() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        edit(e -> {
            type(e, "txtFrom", "300");
            type(e, "txtTo", "200");
            press(e, "btnOK");
            // lower bound above the upper one: the dialog stays open with the check's message
            assertTrue(e.isVisible());
            assertFalse(((JLabel) field(e, "lblMessage")).getText().isEmpty());
            ((JCheckBox) field(e, "chkCheckRules")).setSelected(false);
            press(e, "btnOK");
        });
        assertEquals(300000L, model.getRecordAt(1).getFrequencyFrom());
        assertFalse(RavoRifeProperties.getCheckRules());
    }

    @Test
    public void severalRowsWithVoltageOnlyChangeOnlyTheVoltage() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        click("btnAddFrequencyZM");
        select(1, 2);
        edit(e -> {
            type(e, "txtMinutes", "9");
            type(e, "txtVoltage", "45");
            ((JCheckBox) field(e, "chkVoltageOnly")).doClick();
            press(e, "btnOK");
        });
        for (int row = 1; row <= 2; row++) {
            assertEquals(45, model.getRecordAt(row).getVoltage().intValue());
            assertEquals(3L, model.getRecordAt(row).getLengthMinutes());
        }
    }

    private void release(int keyCode, int modifiers) throws Exception {
        onEdt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void rowsAreCopiedAndPastedOnlyWithCtrl() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        select(1, 1);
        release(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        release(KeyEvent.VK_V, 0);
        assertEquals(2, model.getRowCount());
        release(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(3, model.getRowCount());
    }

    @Test
    public void draggingACollapsedHeaderMovesItsWholeGroup() throws Exception {
        ZapperMemoryRecord h1 = new ZapperMemoryRecord("H1");
        ZapperMemoryRecord f1 = new ZapperMemoryRecord(true, 1000L, 1000L, 0L, 3L, 0L, 30);
        ZapperMemoryRecord f2 = new ZapperMemoryRecord(true, 2000L, 2000L, 0L, 3L, 0L, 30);
        ZapperMemoryRecord h2 = new ZapperMemoryRecord("H2");
        ZapperMemoryRecord f3 = new ZapperMemoryRecord(true, 3000L, 3000L, 0L, 3L, 0L, 30);
        onEdt(() -> {
            model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(h1, f1, f2, h2, f3)));
            model.setAllExpanded(false);
        });
        select(0, 0);
        onEdt(() -> {
            Rectangle first = table.getCellRect(0, 0, true);
            int x = first.x + 5;
            int y = first.y + first.height / 2;
            int below = first.y + 2 * first.height + first.height / 2;
            long now = System.currentTimeMillis();
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, now + 10, InputEvent.BUTTON1_DOWN_MASK, x, below, 0, false, MouseEvent.NOBUTTON));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now + 20, 0, x, below, 1, false, MouseEvent.BUTTON1));
        });
        List<ZapperMemoryRecord> records = model.getRecords();
        assertEquals(Arrays.asList(h2, f3, h1, f1, f2), records);
        assertEquals(1, table.getSelectedRow());
    }
}
