/*
 * Exercises the memory editor window on its own, without Main. openWindow turns rule checking on,
 * builds a MemoryContent on the event thread and shows it with invokeLater. It then keeps the
 * window's table model and table from private fields. Buttons are pressed with clickLater and
 * awaited, and the edit helper fills the ZapperMemoryEdit dialog on the event thread and ends it
 * with OK or Cancel. File choosers and messages are answered with choose and closeOptionPane. Each
 * test seeds or adds rows, acts, and checks records by identity or by their values.
 */
package nordara.gui;

import static nordara.SwingSteps.await;
import static nordara.SwingSteps.choose;
import static nordara.SwingSteps.clickLater;
import static nordara.SwingSteps.closeOptionPane;
import static nordara.SwingSteps.field;
import static nordara.SwingSteps.onEdt;
import static nordara.SwingSteps.type;
import static nordara.SwingSteps.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nordara.RavoRifeProperties;
import nordara.SwingSteps;
import nordara.clipboard.BatchBuffer;
import nordara.clipboard.BatchBufferData;
import nordara.clipboard.BufferFrame;
import nordara.db.proc.DBFrequencyRecord;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.memory.ZapperMemoryRecord;

/**
 * The memory window as Main opens it (modal, always on top), driven from the test thread.
 */
public class MemoryEditorTest {

    /**
     * A fresh folder for each test's saved lists and clipboard files; the refused save expects it
     * to stay empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The window of the current test, set in openWindow; model and table are read from the test
     * thread after each step has run on the event thread.
     */
    private MemoryContent mc;
    private ZapperMemoryTableModel model;
    private ZapperMemoryTable table;

    @Before
    public void openWindow() throws Exception {
        Languages languages = SwingSteps.languages();
        // Rule checking starts on; one test turns it off from the editor, and closeWindow sets it
        // on again for the next test.
        RavoRifeProperties.setCheckRules(true);
        onEdt(() -> {
            mc = new MemoryContent(null, true, languages, false);
            mc.setAlwaysOnTop(true);
        });
        // Shown off the test thread because the window is modal, and setVisible on a modal window
        // returns only when it closes.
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
        // The await holds until the button's handler has returned.
        await(clickLater(field(mc, button)));
    }

    private void select(int first, int last) throws Exception {
        // Selects rows first to last, both included.
        onEdt(() -> table.setRowSelectionInterval(first, last));
    }

    /**
     * A step that takes the editor and may throw, so the steps can use the checked field lookups.
     */
    private interface EditorSteps {
        void run(ZapperMemoryEdit edit) throws Exception;
    }

    /**
     * Clicks Edit, fills the opened editor on the event thread and waits until editRecord is done.
     */
    private void edit(EditorSteps steps) throws Exception {
        // The click returns only after the editor closes and editRecord is done, so its latch is
        // awaited last.
        CountDownLatch done = clickLater(field(mc, "btnEditZM"));
        ZapperMemoryEdit edit = waitForWindow(ZapperMemoryEdit.class);
        // The steps run on the event thread; the OK or Cancel they end with closes the editor and
        // lets the click return.
        onEdt(() -> steps.run(edit));
        await(done);
    }

    @Test
    public void addedRowsTakeTheEditedValuesAndCancelLeavesTheRow() throws Exception {
        // A header and a frequency row added to the empty list, two rows.
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        assertEquals(2, model.getRowCount());

        edit(e -> {
            type(e, "txtFrom", "100");
            // A comma is taken as decimal mark too: 200,5 becomes 200500.
            type(e, "txtTo", "200,5");
            type(e, "txtShift", "0.5");
            ((JComboBox<?>) field(e, "cbUnit")).setSelectedItem("kHz");
            type(e, "txtMinutes", "5");
            type(e, "txtSeconds", "20");
            type(e, "txtVoltage", "40");
            SwingSteps.click(e, "btnOK");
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
            SwingSteps.click(e, "btnOK");
        });
        assertEquals("ALPHA", model.getRecordAt(0).getCureName());

        select(1, 1);
        edit(e -> {
            type(e, "txtVoltage", "99");
            type(e, "txtFrom", "150");
            SwingSteps.click(e, "btnCancel");
        });
        // Cancel keeps the same record object with none of the typed values.
        assertSame(frequency, model.getRecordAt(1));
        assertEquals(40, frequency.getVoltage().intValue());
        assertEquals(100000L, frequency.getFrequencyFrom());
    }

    @Test
    public void valuesTheRecordCannotHoldAreRefusedAndNeverSaved() throws Exception {
        onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(new ZapperMemoryRecord("H"),
                new ZapperMemoryRecord(true, 1000L, 1000L, 0L, 3L, 0L, 30)))));
        select(1, 1);
        // The voltage message formatted with a limit of 255.
        String voltageRange = String.format(Languages.getTranslation("CHK_VOLTAGE_RANGE"), 255);
        edit(e -> {
            // 999 is above the 255 a byte holds and 75 above the 63 six bits hold.
            type(e, "txtVoltage", "999");
            type(e, "txtSeconds", "75");
            SwingSteps.click(e, "btnOK");
            // the record keeps a byte of voltage and 6 bits of seconds: the dialog stays with the reasons
            assertTrue(e.isVisible());
            String message = ((JLabel) field(e, "lblMessage")).getText();
            assertTrue(message, message.contains(voltageRange));
            assertTrue(message, message.contains(String.format(Languages.getTranslation("CHK_LEN_RANGE"), 255, 63)));
            ((JCheckBox) field(e, "chkCheckRules")).setSelected(false);
            // With the rule check cleared the second OK takes the values; clearing it also turns
            // rule checking off for the program, as asserted below.
            SwingSteps.click(e, "btnOK");
        });
        assertEquals(999, model.getRecordAt(1).getVoltage().intValue());
        assertFalse(RavoRifeProperties.getCheckRules());
        // taken unchecked, the row is marked and the list is not written
        assertTrue(model.getRecordAt(1).getToolTipText().contains(voltageRange));
        assertFalse(((JButton) field(mc, "btnSaveToZapperZM")).isEnabled());
        // Save to file is refused with a message and no chooser opens, so the folder stays empty.
        CountDownLatch save = clickLater(field(mc, "btnSaveToFileZM"));
        assertEquals(Languages.getTranslation("NO_SAVE_ERROR_IN_RECORDS"), closeOptionPane());
        await(save);
        assertEquals(0, tmp.getRoot().list().length);
    }

    @Test
    public void addFrequencyPutsTheRowRightAfterTheSelection() throws Exception {
        ZapperMemoryRecord f1 = new ZapperMemoryRecord(true, 1000L, 1000L, 0L, 3L, 0L, 30);
        ZapperMemoryRecord f2 = new ZapperMemoryRecord(true, 2000L, 2000L, 0L, 3L, 0L, 30);
        ZapperMemoryRecord groupB = new ZapperMemoryRecord("GROUP B");
        onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(new ZapperMemoryRecord("GROUP A"), f1, f2, groupB))));
        // f2 is the last row of group A, so the new row goes to index 3, before GROUP B at 4, and
        // is selected.
        select(2, 2);
        click("btnAddFrequencyZM");
        assertSame(f2, model.getRecordAt(2));
        assertSame(groupB, model.getRecordAt(4));
        assertEquals(3, table.getSelectedRow());

        // With f1 selected the new row goes between f1 and f2: it takes index 2 and f2 moves to 3.
        onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(new ZapperMemoryRecord("GROUP A"), f1, f2))));
        select(1, 1);
        click("btnAddFrequencyZM");
        assertSame(f1, model.getRecordAt(1));
        assertSame(f2, model.getRecordAt(3));
    }

    /** The list goes to a .fzam file through Save to file, and comes back through Load from file. */
    @Test
    public void memoryListIsSavedToAFileAndLoadedBack() throws Exception {
        // Minutes, seconds and voltage at 255, 63 and 255, the tops of their ranges, check that
        // the file keeps them whole.
        List<ZapperMemoryRecord> saved = Arrays.asList(new ZapperMemoryRecord("LYME"),
                new ZapperMemoryRecord(true, 727000L, 728500L, 150L, 3L, 30L, 200),
                new ZapperMemoryRecord(false, 1900L, 1900L, 0L, 255L, 63L, 255));
        onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(saved)));
        CountDownLatch save = clickLater(field(mc, "btnSaveToFileZM"));
        // Chosen without extension; it is loaded back as list.fzam, which shows the save adds it.
        choose(new File(tmp.getRoot(), "list"));
        // Closes the message the save shows.
        closeOptionPane();
        await(save);

        onEdt(() -> table.selectAll());
        // Deleting every row makes the load the only source of the rows compared below.
        click("btnDeleteZM");
        assertEquals(0, model.getRowCount());
        CountDownLatch load = clickLater(field(mc, "btnLoadFromFileZM"));
        choose(new File(tmp.getRoot(), "list.fzam"));
        assertEquals(Languages.getTranslation("IMPORT_SUCC"), closeOptionPane());
        await(load);
        // Compared through describe because the loaded records are new objects and their header
        // names come back padded.
        assertEquals(describe(saved), describe(model.getRecords()));
    }

    /** A clipboard saved by BufferFrame is imported as programs, and the import tells its result. */
    @Test
    public void clipboardImportAddsItsBatchesAndTellsTheResult() throws Exception {
        RifeLogger logger = new RifeLogger();
        BatchBuffer buffer = new BatchBuffer(logger);
        buffer.addBatch(new BatchBufferData("Novak Jan", "Evening\nsecond line", Arrays.asList(
                new DBFrequencyRecord("FLU", 1L, 7L, false, 150000L, 250000L, 500L, true, 0L, 3L, 20L),
                new DBFrequencyRecord("COLD", 2L, 8L, true, 728000L, 728000L, 0L, false, 0L, 2L, 3L))));
        File cache = new File(tmp.getRoot(), "clip.cch");
        // A BufferFrame used only to write the buffer as a .cch file; it is not shown.
        BufferFrame frame = new BufferFrame(null, false, null, logger, null);
        frame.setBuffer(buffer);
        frame.exportCache(cache);

        importClipboard(cache);
        assertEquals(Languages.getTranslation("MESSAGE_IMPORT_CACHE_OK"), closeOptionPane());
        // The batch name becomes an upper-cased header with its line break kept, and each
        // frequency gets voltage 30; the Hz flag follows each record's second boolean, not its
        // first: false then true gives true, true then false gives false.
        assertEquals(Arrays.asList("EVENING\nSECOND LINE", "[true, 150000, 250000, 500, 3, 20, 30]",
                "[false, 728000, 728000, 0, 2, 3, 30]"), describe(model.getRecords()));

        File damaged = tmp.newFile("damaged.cch");
        // Three bytes that are not a cache file; the import reports the path and leaves the three
        // rows as they were.
        Files.write(damaged.toPath(), new byte[] {1, 2, 3});
        importClipboard(damaged);
        assertEquals(String.format(Languages.getTranslation("ERR_READ_FILE"), damaged.getAbsolutePath()), closeOptionPane());
        assertEquals(3, model.getRecords().size());
    }

    private void importClipboard(File cache) throws Exception {
        // The import's latch is not awaited; the tests wait for the message it shows instead.
        clickLater(field(mc, "btnImportRifeClipboard"));
        choose(cache);
    }

    /** Header names (without the padding the writer adds) and the frequency values. */
    private static List<String> describe(List<ZapperMemoryRecord> records) {
        List<String> described = new ArrayList<String>();
        for (ZapperMemoryRecord r : records) {
            // Headers as trimmed names, frequencies as a list string of their values, so two
            // record lists compare by value.
            described.add(r.isHeader() ? r.getCureName().trim() : Arrays.asList(r.isFrequencyHz(), r.getFrequencyFrom(),
                    r.getFrequencyTo(), r.getShiftSpeed(), r.getLengthMinutes(), r.getLengthSeconds(), r.getVoltage()).toString());
        }
        return described;
    }

    @Test
    public void severalRowsWithVoltageOnlyChangeOnlyTheVoltage() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        click("btnAddFrequencyZM");
        // Both added frequency rows are selected; with Voltage only each gets 45 and the typed 9
        // minutes is ignored, keeping the 3 they were added with.
        select(1, 2);
        edit(e -> {
            type(e, "txtMinutes", "9");
            type(e, "txtVoltage", "45");
            ((JCheckBox) field(e, "chkVoltageOnly")).doClick();
            SwingSteps.click(e, "btnOK");
        });
        for (int row = 1; row <= 2; row++) {
            assertEquals(45, model.getRecordAt(row).getVoltage().intValue());
            assertEquals(3L, model.getRecordAt(row).getLengthMinutes());
        }
    }

    private void release(int keyCode, int modifiers) throws Exception {
        // Sends only a key release to the table, with the given modifier mask.
        onEdt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void rowsAreCopiedAndPastedOnlyWithCtrl() throws Exception {
        click("btnAddHeaderZM");
        click("btnAddFrequencyZM");
        select(1, 1);
        release(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // V without Ctrl must not paste: the count stays 2.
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
            // All groups collapsed, so pressing row 0 takes H1 together with f1 and f2.
            model.setAllExpanded(false);
        });
        select(0, 0);
        onEdt(() -> {
            Rectangle first = table.getCellRect(0, 0, true);
            int x = first.x + 5;
            int y = first.y + first.height / 2;
            // Centre of the row two below the pressed one, past H2's row, where the group is
            // dropped.
            int below = first.y + 2 * first.height + first.height / 2;
            long now = System.currentTimeMillis();
            // Press, drag and release sent straight to the table 10 ms apart imitate a drag with
            // the first mouse button.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, now + 10, InputEvent.BUTTON1_DOWN_MASK, x, below, 0, false, MouseEvent.NOBUTTON));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now + 20, 0, x, below, 1, false, MouseEvent.BUTTON1));
        });
        List<ZapperMemoryRecord> records = model.getRecords();
        // H1's whole group ends up after H2 and f3, in its own order, and stays selected at shown
        // row 1.
        assertEquals(Arrays.asList(h2, f3, h1, f1, f2), records);
        assertEquals(1, table.getSelectedRow());
    }
}
