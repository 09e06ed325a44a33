/*
 * Drives the database screens and Main's database menu items end to end against an embedded Derby
 * database, then checks what was stored through DBCreator's load methods. Every test calls
 * newDatabase, which creates a fresh database in a temporary folder and opens the test's own
 * connection conn; the dialogs under test get that same conn. Main is made once and kept across
 * tests, so tests that use it connect it to their own database or clear its buffer first. Dialogs
 * that block are opened with clickLater or invokeLater and answered from the test thread with
 * choose and closeOptionPane, in the order the handler shows them. After each test closeAll
 * disposes the windows, ends conn and shuts the database down.
 */
package nordara.db;

import static nordara.SwingSteps.choose;
import static nordara.SwingSteps.click;
import static nordara.SwingSteps.clickLater;
import static nordara.SwingSteps.closeOptionPane;
import static nordara.SwingSteps.field;
import static nordara.SwingSteps.onEdt;
import static nordara.SwingSteps.onEdtGet;
import static nordara.SwingSteps.type;
import static nordara.SwingSteps.waitForWindow;
import static nordara.SwingSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nordara.EncDec;
import nordara.SwingSteps;
import nordara.clipboard.BatchBufferData;
import nordara.clipboard.BufferFrame;
import nordara.db.gui.Batch;
import nordara.db.gui.Patients;
import nordara.db.gui.PatogensListOnly;
import nordara.db.gui.Patogens;
import nordara.db.gui.StartFrequencies;
import nordara.db.proc.BatchData;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.PatientData;
import nordara.db.proc.StartFrequency;
import nordara.gui.FrequencyEdit;
import nordara.gui.Main;
import nordara.gui.MemoryContent;
import nordara.gui.PanelOnline;
import nordara.gui.StartFrequencyEdit;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * The database jobs run through the screens' own handlers and Main's own menu items on a Derby
 * database made by DBCreator.createDB. Run under a display (xvfb-run -a). Modal dialogs are
 * driven from the test thread (SwingSteps) while the handler that opened them waits.
 */
public class DatabaseJobsTest {

    private static final IRifeLogger logger = new RifeLogger();
    /**
     * Passphrase passed to EncDec both to derive the key and as the last argument of encryptData
     * when the tests write .ptg and .tab files for the import paths to read.
     */
    private static final String PTG_KEY = "ENCRYPTION_PASSPHRASE_PLACEHOLDER";
    /**
     * Made on first use by main() and spared by closeAll, so the same frame, and its batchBuffer,
     * carries over from one test to the next.
     */
    private static Main main;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder holding Ravo_Rife_DB, set by newDatabase; closeAll shuts the database down only when
     * it was set.
     */
    private File dbFolder;
    /**
     * Opened by connect(); closeAll rolls it back if a transaction is open and closes it.
     */
    private Connection conn;

    @BeforeClass
    public static void languages() {
        // Loaded once before any test, because the assertions compare dialog texts with
        // Languages.getTranslation results.
        SwingSteps.languages();
    }

    @After
    public void closeAll() throws Exception {
        // Disposed on the event thread; Main and MemoryContent windows are kept, so the static
        // main stays usable by later tests.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w != main && !(w instanceof MemoryContent)) {
                    w.dispose();
                }
            }
        });
        if (conn != null && !conn.isClosed()) {
            // Derby refuses to close a connection while a transaction is still active, so an open
            // one is rolled back first.
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
            conn.close();
        }
        if (dbFolder != null) {
            try {
                // Derby reports a successful database shutdown by throwing an SQLException, so the
                // empty catch is the normal path; the shutdown frees the database before the next
                // test opens another one.
                DriverManager.getConnection("jdbc:derby:" + new File(dbFolder, "Ravo_Rife_DB") + ";shutdown=true");
            } catch (SQLException shutDown) {
            }
        }
    }

    /**
     * A pathogen saved in Patogens gets a frequency through FrequencyEdit, which shows a refusal
     * whole; the pathogen, the frequency and its whole length are stored.
     */
    @Test
    public void pathogenWithFrequencyIsSavedAndListed() throws Exception {
        newDatabase();
        // Made with false as its second argument and shown directly, whereas StartFrequencies and
        // BufferFrame, made with true, are shown through invokeLater.
        Patogens patogens = onEdtGet(() -> new Patogens(null, false, conn, logger, false));
        onEdt(() -> patogens.setVisible(true));
        click(patogens, "btnAddPatogen");
        type(patogens, "txtShortName", "BORREL");
        type(patogens, "taLongName", "Borrelia burgdorferi");
        click(patogens, "btnOK");
        // Pressing OK after Add must leave exactly one pathogen row in the table.
        assertEquals(1, (int) onEdtGet(() -> SwingSteps.<JTable>field(patogens, "tablePatogens").getRowCount()));

        // clickLater is needed because the Add Frequency handler opens FrequencyEdit and does not
        // return until it closes.
        clickLater(patogens, "btnAddFreq");
        FrequencyEdit edit = waitForWindow(FrequencyEdit.class);
        // A sweep from 150 to 250,5 at 0.5 per second takes (250.5 - 150) / 0.5 = 201 s, which the
        // refusal shows as 00:03:21; the comma in "250,5" is meant to be read as a decimal point.
        onEdt(() -> {
            SwingSteps.<JCheckBox>field(edit, "cbConstant").doClick();
            type(edit, "txtFrom", "150");
            type(edit, "txtTo", "250,5");
            type(edit, "txtShift", "0.5");
            type(edit, "txtMinutes", "2");
            click(edit, "btnOK");
        });
        // a sweep of 201 s does not fit into 2 minutes
        assertRefusalShown(edit, String.format(Languages.getTranslation("CHK_LEN_SHORT"), "00:03:21"));
        // 300 minutes with hours set to 0 is long enough, so OK closes the dialog and one
        // frequency row appears.
        onEdt(() -> {
            type(edit, "txtHours", "0");
            type(edit, "txtMinutes", "300");
            click(edit, "btnOK");
        });
        waitUntil(() -> SwingSteps.<JTable>field(patogens, "tableFrequencies").getRowCount() == 1);

        // Values come back in thousandths of what was typed: 150 is 150000, 250,5 is 250500 and
        // 0.5 is 500; the single doClick leaves cbConstant unticked, as constFreq false shows.
        List<DBPatogenRecord> stored = DBCreator.loadAllPatogens(conn, logger);
        assertEquals("BORREL", stored.get(0).shortName);
        DBFrequencyRecord frequency = DBCreator.loadFrequenciesForPatogen(stored.get(0).IDPatogen, conn, logger).get(0);
        assertFalse(frequency.constFreq);
        assertEquals(150000L, (long) frequency.freqFrom);
        assertEquals(250500L, (long) frequency.freqTo);
        assertEquals(500L, (long) frequency.shiftSpeed);
        assertTrue(frequency.hzKhz);
        assertEquals(0L, (long) frequency.lenHours);
        assertEquals(300L, (long) frequency.lenMinutes);
    }

    /** A patient is saved, given a pathogen and a batch; the batch's frequencies are stored. */
    @Test
    public void patientGetsPathogenAndBatch() throws Exception {
        newDatabase();
        // Stored as 727000, which is 727 in thousandths.
        long patogenId = savePathogenWithConstant("LYME", 727000L);
        Patients patients = onEdtGet(() -> new Patients(null, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        onEdt(() -> patients.setVisible(true));
        click(patients, "btnAddPatient");
        type(patients, "txtLastName", "Novak");
        type(patients, "txtFirstName", "Jan");
        // The birth date is typed in the translation's own dateFormat so that the screen can parse
        // it; the epoch day is used.
        type(patients, "txtBirthDate",
                new SimpleDateFormat(Languages.getTranslation("dateFormat")).format(new java.util.Date(0)));
        click(patients, "btnOK");
        assertEquals("Novak", DBCreator.loadAllPatients(conn, logger).get(0).lastName);

        // PatogensListOnly opens from the handler and blocks it, so it is driven from the test
        // thread and its first row is added.
        clickLater(patients, "btnAddPatogen");
        PatogensListOnly list = waitForWindow(PatogensListOnly.class);
        onEdt(() -> {
            SwingSteps.<JTable>field(list, "tablePatogens").changeSelection(0, 0, false, false);
            click(list, "btnAdd");
        });
        waitUntil(() -> SwingSteps.<JTable>field(patients, "tablePatogens").getRowCount() == 1);
        // later writes without a transaction of their own (deletePatogensForPatient,
        // deleteFrequency) are committed only while autocommit is back on
        assertTrue(conn.getAutoCommit());

        click(patients, "btnAddBatch");
        // The batch editor is read from the Patients field "batch" once Add Batch has made it.
        Batch batch = field(patients, "batch");
        click(batch, "btnAddToBatch");
        // The edit button opens a FrequencyEdit already filled from the batch entry that Add To
        // Batch created.
        clickLater(batch, "btnBatchFreqEdit");
        FrequencyEdit edit = waitForWindow(FrequencyEdit.class);
        onEdt(() -> {
            // the batch hands the constant over as lower = upper, shift 0
            assertTrue(SwingSteps.<JCheckBox>field(edit, "cbConstant").isSelected());
            // 727 is the stored 727000 shown in whole units.
            assertEquals("727", SwingSteps.<JTextComponent>field(edit, "txtConstant").getText());
            type(edit, "txtMinutes", "7");
            click(edit, "btnOK");
        });
        waitUntil(() -> !edit.isShowing());
        type(batch, "taDescription", "Evening");
        click(batch, "btnBatchSave");

        // Batches are looked up by the patient's own ID, so the saved batch must be linked to the
        // patient created above.
        long patientId = DBCreator.loadAllPatients(conn, logger).get(0).iDPatient;
        List<BatchData> batches = DBCreator.loadBatchesForPatient(patientId, conn, logger);
        assertEquals("Evening", batches.get(0).description);
        List<DBFrequencyRecord> frequencies = DBCreator.loadFrequenciesForBatch(batches.get(0).idBatch, conn, logger);
        assertEquals(1, frequencies.size());
        // The batch frequency keeps the ID of the pathogen it came from.
        assertEquals(patogenId, frequencies.get(0).iDPatogen);
        assertTrue(frequencies.get(0).constFreq);
        assertEquals(727000L, (long) frequencies.get(0).freqFrom);
        assertEquals(727000L, (long) frequencies.get(0).freqTo);
        assertEquals(7L, (long) frequencies.get(0).lenMinutes);
    }

    /**
     * Add and Cancel on an empty list leave no patient to edit or delete; deleting the last of two
     * patients after editing it selects the one left, stored with its state.
     */
    @Test
    public void patientListKeepsAValidSelection() throws Exception {
        newDatabase();
        // Never made visible; the handlers run the same when their buttons are clicked
        // programmatically.
        Patients empty = onEdtGet(() -> new Patients(null, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        click(empty, "btnAddPatient");
        click(empty, "btnCancel");
        // After Add then Cancel on an empty list, no patient is selected, so Delete and Edit must
        // both stay disabled.
        assertFalse(onEdtGet(() -> SwingSteps.<JButton>field(empty, "btnDeletePatient").isEnabled()));
        assertFalse(onEdtGet(() -> SwingSteps.<JButton>field(empty, "btnEditPatient").isEnabled()));

        // Adam carries the state Morava, the value checked after the delete.
        DBCreator.saveNewPatientRecord(conn, logger, new PatientData(1L, "Jan", "Adam", "", new java.sql.Date(0),
                "", "", "", "", "Morava", "", "", "", ""));
        DBCreator.saveNewPatientRecord(conn, logger, new PatientData(2L, "Eva", "Zeman", "", new java.sql.Date(0),
                "", "", "", "", "", "", "", "", ""));
        // A new Patients loads both stored patients; Adam is in row 0 and Zeman in row 1.
        Patients patients = onEdtGet(() -> new Patients(null, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        JTable list = field(patients, "tablePatients");
        onEdt(() -> {
            // Zeman in row 1 is selected, opened for editing and cancelled before it is deleted.
            list.changeSelection(1, 0, false, false);
            click(patients, "btnEditPatient");
            click(patients, "btnCancel");
        });
        // Delete asks for confirmation in an option pane, so it is clicked on its own and the pane
        // is answered from here.
        clickLater(patients, "btnDeletePatient");
        closeOptionPane(); // Q_DELETE_CILENT, answered Yes
        waitUntil(() -> list.getRowCount() == 1);
        // With Zeman gone, the selection moves to the only row left and the fields show Adam.
        assertEquals(0, (int) onEdtGet(() -> list.getSelectedRow()));
        assertEquals("Adam", onEdtGet(() -> SwingSteps.<JTextComponent>field(patients, "txtLastName").getText()));
        assertEquals("Morava", DBCreator.loadAllPatients(conn, logger).get(0).state);
    }

    /**
     * A batch with a two-line description goes to the clipboard, is saved to a .cch file and
     * loads back with its message; a damaged file tells so and adds nothing.
     */
    @Test
    public void clipboardBatchIsSavedAndLoadedBack() throws Exception {
        // Main is fetched before the database so that Patients can be given it as its owner; the
        // batch it adds lands in main.batchBuffer.
        Main main = main();
        newDatabase();
        long patogenId = savePathogenWithConstant("LYME", 727000L);
        PatientData patient = new PatientData(1L, "Jan", "Novak", "", new java.sql.Date(0), "", "", "", "", "", "",
                "", "", "");
        DBCreator.saveNewPatientRecord(conn, logger, patient);
        DBCreator.addPatogensForPatient(DBCreator.loadAllPatogens(conn, logger), 1L, conn, logger);
        // The two-line description checks that the newline survives saving to and loading from the
        // .cch file.
        DBCreator.updateBatch(1L, new BatchData(-1L, "Evening\nsecond line"),
                DBCreator.loadFrequenciesForPatogen(patogenId, conn, logger), conn, logger);
        // Cleared because main is shared and an earlier test may have left batches in its buffer.
        main.batchBuffer.getBatches().clear();
        Patients patients = onEdtGet(() -> new Patients(main, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        click(patients, "btnAddToCache");
        assertEquals(1, main.batchBuffer.getRowCount());

        BufferFrame frame = onEdtGet(() -> new BufferFrame(null, true, patients, logger, conn));
        onEdt(() -> frame.setBuffer(main.batchBuffer));
        // BufferFrame is made with true, so setVisible is posted with invokeLater rather than
        // called here, and the test then waits for the window.
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
        waitForWindow(BufferFrame.class);
        clickLater(frame, "btnSaveCache");
        // The name is chosen without an extension; the saved file is expected as clip.cch.
        choose(new File(tmp.getRoot(), "clip"));
        assertEquals(Languages.getTranslation("MESSAGE_SAVE_CACHE_OK"), closeOptionPane());
        File cache = new File(tmp.getRoot(), "clip.cch");
        assertTrue(cache.isFile());

        // The row is removed so that loading the file can be seen adding it back: the count goes
        // from 0 to 1.
        onEdt(() -> {
            SwingSteps.<JTable>field(frame, "table").changeSelection(0, 0, false, false);
            click(frame, "btnRemove");
        });
        assertEquals(0, main.batchBuffer.getRowCount());
        clickLater(frame, "btnLoadCache");
        choose(cache);
        assertEquals(Languages.getTranslation("MESSAGE_IMPORT_CACHE_OK"), closeOptionPane());
        assertEquals(1, main.batchBuffer.getRowCount());

        BatchBufferData loaded = main.batchBuffer.getBatches().get(0);
        // The buffer name is the last name followed by the first name.
        assertEquals("Novak Jan", loaded.getName());
        assertEquals("Evening\nsecond line", loaded.getDescription());
        DBFrequencyRecord frequency = loaded.getFrequencies().get(0);
        assertEquals(patogenId, frequency.iDPatogen);
        assertTrue(frequency.constFreq);
        assertEquals(727000L, (long) frequency.freqTo);
        // Five minutes is the length savePathogenWithConstant gives its frequency.
        assertEquals(5L, (long) frequency.lenMinutes);

        File damaged = new File(tmp.getRoot(), "damaged.cch");
        // Five arbitrary bytes are not a readable cache file; after the error the buffer still
        // holds its one row.
        Files.write(damaged.toPath(), new byte[] {7, 1, 42, 9, 3});
        clickLater(frame, "btnLoadCache");
        choose(damaged);
        assertEquals(String.format(Languages.getTranslation("ERR_READ_FILE"), damaged.getAbsolutePath()),
                closeOptionPane());
        assertEquals(1, main.batchBuffer.getRowCount());
    }

    /**
     * A start frequency entered in StartFrequencyEdit is saved and loads back; a zero length is
     * refused with its whole reason shown, an overlap is refused.
     */
    @Test
    public void startFrequencyIsSavedAndLoaded() throws Exception {
        newDatabase();
        StartFrequencies dialog = onEdtGet(() -> new StartFrequencies(null, true, conn, logger));
        // StartFrequencies is made with true, so it is shown through invokeLater and the test
        // waits for its window.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        waitForWindow(StartFrequencies.class);

        // btnAdd opens StartFrequencyEdit and waits for it, so it is clicked with clickLater.
        clickLater(dialog, "btnAdd");
        StartFrequencyEdit edit = waitForWindow(StartFrequencyEdit.class);
        // OK with nothing filled in is refused because the length is zero.
        click(edit, "btnOK");
        assertRefusalShown(edit, Languages.getTranslation("CHK_LEN_ZERO"));
        // From 1 kHz to 2 kHz (regime index 1 is kHz and index 0 is Hz), a constant of 20 for 1
        // minute.
        fillStartFrequency(edit, "1", 1, "2", 1);
        click(edit, "btnOK");
        waitUntil(() -> SwingSteps.<JTable>field(dialog, "tableFreq").getRowCount() == 1);

        // 1500 Hz - 3 kHz reaches into 1 - 2 kHz: StartFrequency's own check refuses it
        clickLater(dialog, "btnAdd");
        StartFrequencyEdit overlapping = waitForWindow(StartFrequencyEdit.class);
        fillStartFrequency(overlapping, "1500", 0, "3", 1);
        // The overlap refusal is an option pane that blocks the OK handler, so OK is clicked with
        // clickLater and the pane is closed from here.
        clickLater(overlapping, "btnOK");
        closeOptionPane();
        // After the refusal the edit dialog is still open; Cancel drops the overlapping entry.
        assertTrue(overlapping.isShowing());
        click(overlapping, "btnCancel");

        clickLater(dialog, "btnSave");
        // Save closes the dialog; only the first range is stored.
        waitUntil(() -> !dialog.isShowing());
        List<StartFrequency> stored = DBCreator.loadStartFrequencies(conn, logger);
        assertEquals(1, stored.size());
        assertEquals("1 kHz - 2 kHz", stored.get(0).getForFrequencyText());
        PacketCmdRunCure packet = stored.get(0).getFrequency();
        // The typed constant 20 is stored as 20000 on both bounds, with shift 0 and a length of 1
        // minute.
        assertEquals(20000L, (long) packet.getLowerBound());
        assertEquals(20000L, (long) packet.getUpperBound());
        assertEquals(0L, (long) packet.getShiftSpeed());
        assertEquals(1L, (long) packet.getCureLengthMinutes());
    }

    /** A database at version 1.00 is upgraded to 1.01 when Main connects to it. */
    @Test
    public void version100DatabaseIsUpgradedOnConnect() throws Exception {
        // Main is needed because the upgrade runs inside connectDBDriverManager.
        Main main = main();
        newDatabase();
        // Turns the new database into a 1.00 one: the version is set back and PATOGENS is
        // recreated with LONG_NAME at 100 characters.
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("UPDATE Ravo_Rife_DB.DB_INFO SET VERSION = '1.00'");
            statement.executeUpdate("DROP TABLE Ravo_Rife_DB.PATOGENS");
            statement.executeUpdate("CREATE TABLE Ravo_Rife_DB.PATOGENS (ID_PATOGEN BIGINT, "
                    + "SHORT_NAME VARCHAR(16), LONG_NAME VARCHAR(100), DESCRIPTION CLOB)");
        }
        // Run on a thread of its own because the connect shows the DB_UPGRADE message and waits on
        // it; the test thread closes it, and the 20-second get makes a stuck connect fail the
        // test.
        FutureTask<Boolean> connect = new FutureTask<>(
                () -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false));
        new Thread(connect).start();
        closeOptionPane(); // DB_UPGRADE
        assertTrue(connect.get(20, TimeUnit.SECONDS));

        // The test's own connection sees the upgrade because both work on the same embedded
        // database.
        try (ResultSet info = conn.createStatement().executeQuery("SELECT VERSION FROM Ravo_Rife_DB.DB_INFO")) {
            assertTrue(info.next());
            assertEquals("1.01", info.getString(1));
        }
        // The names are upper case because Derby stores unquoted identifiers in upper case; the
        // upgrade must widen LONG_NAME to 300.
        try (ResultSet column = conn.getMetaData().getColumns(null, "RAVO_RIFE_DB", "PATOGENS", "LONG_NAME")) {
            assertTrue(column.next());
            assertEquals(300, column.getInt("COLUMN_SIZE"));
        }
    }

    /** Main's Export copies the database into an empty folder; its Import brings that data back. */
    @Test
    public void databaseIsExportedAndImportedBack() throws Exception {
        Main main = main();
        newDatabase();
        long patogenId = savePathogenWithConstant("LYME", 727000L);
        // Main must be connected to the test database so that Export copies this one.
        assertTrue(onEdtGet(() -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false)));
        // A new empty folder, the kind of target Export writes into.
        File export = tmp.newFolder("export");
        clickLater(main, "mnuDatabaseExport");
        choose(export);
        assertEquals(String.format(Languages.getTranslation("DB_EXPORT_FINISHED"), export.getAbsolutePath()),
                closeOptionPane());

        // The pathogen is deleted so that only Import can bring it back.
        DBCreator.deletePatogen(conn, logger, patogenId);
        assertTrue(DBCreator.loadAllPatogens(conn, logger).isEmpty());
        clickLater(main, "mnuDatabaseImport");
        choose(export);
        // Import first asks Q_IMPORT, answered Yes, then reports that it finished.
        assertEquals(String.format(Languages.getTranslation("Q_IMPORT")), closeOptionPane());
        assertEquals(String.format(Languages.getTranslation("DB_IMPORT_FINISHED"), export.getAbsolutePath()),
                closeOptionPane());

        // A new connection is opened on the imported database before its data is read.
        connect();
        assertEquals("LYME", DBCreator.loadAllPatogens(conn, logger).get(0).shortName);
        // The frequency is found under the old patogenId, so the import restores the IDs as well.
        assertEquals(727000L, (long) DBCreator.loadFrequenciesForPatogen(patogenId, conn, logger).get(0).freqFrom);
    }

    /**
     * Main's Import refuses a folder whose database is not this program's or has no readable
     * information, and keeps the current one; a copy that fails after the current database was
     * deleted is told as a failure.
     */
    @Test
    public void importRefusesAnInvalidDatabaseAndTellsAFailedCopy() throws Exception {
        Main main = main();
        newDatabase();
        savePathogenWithConstant("LYME", 727000L);
        assertTrue(onEdtGet(() -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false)));
        File other = tmp.newFolder("other");
        // A second database made by createDB and opened with the same key connect() uses.
        assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(other, null, logger));
        String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
        try (Connection otherConn = DriverManager.getConnection("jdbc:derby:" + other.getAbsolutePath()
                + File.separator + "Ravo_Rife_DB;bootPassword=" + key);
                Statement statement = otherConn.createStatement()) {
            // With a different DESCRIPTION the database no longer counts as this program's, so
            // Import first shows NO_VALID_DB and then IMPORT_DB_INVALID.
            statement.executeUpdate("UPDATE Ravo_Rife_DB.DB_INFO SET DESCRIPTION = 'OTHER DB'");
            clickLater(main, "mnuDatabaseImport");
            choose(other);
            assertEquals(String.format(Languages.getTranslation("NO_VALID_DB"), other.getAbsolutePath()),
                    closeOptionPane());
            assertEquals(Languages.getTranslation("IMPORT_DB_INVALID"), closeOptionPane());

            // Without DB_INFO there is no information to read: ERR_DB_INFO is shown, then
            // IMPORT_DB_INVALID.
            statement.executeUpdate("DROP TABLE Ravo_Rife_DB.DB_INFO");
            CountDownLatch refused = clickLater(main, "mnuDatabaseImport");
            choose(other);
            closeOptionPane(); // ERR_DB_INFO
            assertEquals(Languages.getTranslation("IMPORT_DB_INVALID"), closeOptionPane());
            // Waits on the latch clickLater returned, so the import handler has ended before the
            // try block closes otherConn.
            SwingSteps.await(refused);
        }
        // Reconnecting still finds LYME, showing that both refusals kept the current database.
        connect();
        assertEquals("LYME", DBCreator.loadAllPatogens(conn, logger).get(0).shortName);

        File broken = tmp.newFolder("broken");
        // A valid database, so Import passes its check and asks Q_IMPORT before the copy fails.
        assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(broken, null, logger));
        // a file the copy cannot read
        Files.createSymbolicLink(new File(broken, "Ravo_Rife_DB/lost").toPath(),
                tmp.getRoot().toPath().resolve("none"));
        clickLater(main, "mnuDatabaseImport");
        choose(broken);
        assertEquals(String.format(Languages.getTranslation("Q_IMPORT")), closeOptionPane());
        // The failed copy is reported with IMPORT_DB_ERR after the confirmation.
        assertEquals(Languages.getTranslation("IMPORT_DB_ERR"), closeOptionPane());
    }

    /**
     * Main's New makes the database in a folder typed into the chooser that does not exist yet,
     * and over a database subfolder that cannot be connected.
     */
    @Test
    public void newDatabaseIsMadeInATypedFolderAndOverAnUnusableOne() throws Exception {
        Main main = main();
        newDatabase();
        assertTrue(onEdtGet(() -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false)));
        // Does not exist yet; it is only typed into the chooser.
        File typed = new File(tmp.getRoot(), "typed");
        clickLater(main, "mnuDatabaseNew");
        choose(typed);
        // The database is made in the subfolder Rpz_databaze of the chosen folder.
        assertEquals(String.format(Languages.getTranslation("DB_NEW_CREATED"),
                new File(typed, "Rpz_databaze").getAbsolutePath()), closeOptionPane());

        // An empty Rpz_databaze folder that cannot be opened as a database.
        File unusable = new File(tmp.newFolder("unusable"), "Rpz_databaze");
        assertTrue(unusable.mkdir());
        CountDownLatch done = clickLater(main, "mnuDatabaseNew");
        choose(unusable.getParentFile());
        // Three panes come in this order: the overwrite question, the failed connect, then the
        // creation message.
        assertEquals(Languages.getTranslation("REALY_DELETE_DB"), closeOptionPane()); // overwrite
        assertEquals(Languages.getTranslation("DB_CANNOT_CONNECT_1"), closeOptionPane());
        assertEquals(String.format(Languages.getTranslation("DB_NEW_CREATED"), unusable.getAbsolutePath()),
                closeOptionPane());
        SwingSteps.await(done);
        // After the handler is done, the status bar shows Main connected to the newly made
        // database.
        assertEquals(String.format(Languages.getTranslation("TXT_DB_CONN"), unusable.getAbsolutePath()),
                onEdtGet(() -> main.getStatusBarText()));
    }

    /**
     * Main's .ptg export and import give back the same pathogens and frequencies; an invalid
     * record stops the import before anything is written.
     */
    @Test
    public void pathogensFileIsExportedAndImportedBack() throws Exception {
        Main main = main();
        newDatabase();
        assertTrue(onEdtGet(() -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false)));
        // The long name and the description hold ';' and a newline; the invalid file below shows
        // that .ptg records are ';'-separated lines.
        DBCreator.saveNewPatogenRecord(conn, logger,
                new DBPatogenRecord(1L, "FLU", "Influenza; type A", "first line;Hz\nsecond line"));
        // One swept and one constant frequency, so both kinds must survive the export and import.
        DBCreator.saveFrequency(conn, logger,
                new PacketCmdRunCure(new DBFrequencyRecord(1L, 1L, false, 150000L, 250000L, 500L, true, 0L, 3L, 20L)), 1L, 1L);
        DBCreator.saveFrequency(conn, logger,
                new PacketCmdRunCure(new DBFrequencyRecord(2L, 1L, true, 728000L, 728000L, 0L, false, 1L, 2L, 3L)), 1L, 2L);
        // A pathogen without frequencies must be written and read back too.
        DBCreator.saveNewPatogenRecord(conn, logger, new DBPatogenRecord(2L, "NOFREQ", "No frequencies", ""));
        List<String> before = contents();
        // Four rows: FLU, its two frequencies and NOFREQ.
        assertEquals(4, before.size());

        File ptg = new File(tmp.getRoot(), "patogens.ptg");
        clickLater(main, "mnuPatogensExportToFile");
        choose(ptg);
        assertEquals(Languages.getTranslation("MESSAGE_EXPORT_PATOGENS_OK"), closeOptionPane());
        // Frequencies are emptied before pathogens, and after that only the import refills the two
        // tables.
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("DELETE FROM Ravo_Rife_DB.FREQUENCIES");
            statement.executeUpdate("DELETE FROM Ravo_Rife_DB.PATOGENS");
        }
        clickLater(main, "mnuPatogensUpdateFromFile");
        choose(ptg);
        assertEquals(Languages.getTranslation("MESSAGE_IMPORT_PATOGENS_OK"), closeOptionPane());
        // contents() leaves out IDs, so the check holds even if the import gives new ones.
        assertEquals(before, contents());

        File invalid = new File(tmp.getRoot(), "invalid.ptg");
        // The short name has 19 characters, more than the 16 the short name allows.
        String line = "NAME_LONGER_THAN_16;x;y;0;1;2;3;0;1;0;Hz";
        byte[] records = ("VALID;x;y;0;1;2;3;0;1;0;Hz\n" + line + "\n").getBytes(StandardCharsets.UTF_8);
        // Encrypted with the PTG_KEY key so that the import can decrypt it and read as far as the
        // second record.
        Files.write(invalid.toPath(), EncDec.encryptData(records, EncDec.getKey(logger, PTG_KEY), logger, PTG_KEY));
        clickLater(main, "mnuPatogensUpdateFromFile");
        choose(invalid);
        assertEquals(String.format(Languages.getTranslation("INVALID_RECORD"), invalid.getAbsolutePath(), line),
                closeOptionPane());
        // Nothing changed, so even the valid first record was not written.
        assertEquals(before, contents());
    }

    /** A table file that Derby refuses to import leaves no decrypted copy beside it. */
    @Test
    public void failedTableImportLeavesNoDecodedCopy() throws Exception {
        newDatabase();
        // A folder of its own, so the import reads only the one table file written below.
        String folder = tmp.newFolder("tables").getAbsolutePath();
        // the file names importDBTables reads; the first table's two BIGINT columns get text
        String table = folder + "\\" + DBCreator.getTablesForImportExport().get(0) + ".tab";
        Files.write(new File(table).toPath(), EncDec.encryptData("x,y\n".getBytes(StandardCharsets.UTF_8),
                EncDec.getKey(logger, PTG_KEY), logger, PTG_KEY));
        // The text in the BIGINT columns makes importDB return something other than MESSAGE_OK.
        assertFalse(DBCreator.MESSAGE_OK.equals(DBCreator.importDB(folder, conn, logger)));
        // The decrypted copy would sit beside the table file with ".dec" appended to its name.
        assertFalse(new File(table + ".dec").exists());
    }

    // ---- the database ----

    private void newDatabase() throws Exception {
        // Each test's TemporaryFolder is new, so the name "db" never collides.
        dbFolder = tmp.newFolder("db");
        assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(dbFolder, null, logger));
        connect();
    }

    /** A connection of the test's own, with the URL and key Main.connectDBDriverManager uses. */
    private void connect() throws SQLException {
        // bootPassword is the text of the key's encoded bytes; create=false makes a missing
        // database fail rather than be made empty.
        String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
        conn = DriverManager.getConnection("jdbc:derby:" + dbFolder.getAbsolutePath() + File.separator
                + "Ravo_Rife_DB;create=false;bootPassword=" + key);
    }

    private long savePathogenWithConstant(String shortName, long value) {
        // The new IDs come from DBCreator so that they fit the rows already in the database.
        long id = DBCreator.getNewPatogenID(conn, logger);
        DBCreator.saveNewPatogenRecord(conn, logger, new DBPatogenRecord(id, shortName, shortName + " long", ""));
        // The long value is cast to int for the constructor; 727000 fits.
        PacketCmdRunCure packet = new PacketCmdRunCure(shortName, (int) value, (int) value, (byte) 0, 0, 0, 5, 0);
        packet.setConstantFrequency(true);
        // The constant flag and value are set on the packet after it is built and before
        // saveFrequency stores it.
        packet.setConstantFrequencyValue(value);
        DBCreator.saveFrequency(conn, logger, packet, id, DBCreator.getNewFrequencyID(id, conn, logger));
        return id;
    }

    /** Every pathogen with its frequencies, as text without the IDs, sorted. */
    private List<String> contents() {
        List<String> rows = new ArrayList<String>();
        for (DBPatogenRecord patogen : DBCreator.loadAllPatogens(conn, logger)) {
            // Each frequency row starts with its pathogen's text, so a frequency moved to another
            // pathogen would not compare equal.
            String text = patogen.shortName + "|" + patogen.longName + "|" + patogen.description;
            rows.add(text);
            for (DBFrequencyRecord f : DBCreator.loadFrequenciesForPatogen(patogen.IDPatogen, conn, logger)) {
                // getLengthInSeconds folds the length fields into one total to compare.
                rows.add(text + "|" + f.constFreq + "|" + f.freqFrom + "|" + f.freqTo + "|" + f.shiftSpeed + "|"
                        + f.hzKhz + "|" + f.getLengthInSeconds());
            }
        }
        // Sorted so that the order in which rows load does not matter.
        Collections.sort(rows);
        return rows;
    }

    private static Main main() throws Exception {
        if (main == null) {
            // Made on the event thread on first use only; later calls return the same frame.
            main = onEdtGet(() -> new Main(null));
        }
        return main;
    }

    private static void fillStartFrequency(StartFrequencyEdit edit, String from, int fromRegime, String to,
            int toRegime) throws Exception {
        // Everything is typed on the event thread; the regime indexes pick the unit of each bound,
        // and the constant 20 for 1 minute is the same in both uses.
        onEdt(() -> {
            type(edit, "txtForFrom", from);
            SwingSteps.<JComboBox<?>>field(edit, "cbForRegimeFrom").setSelectedIndex(fromRegime);
            type(edit, "txtForTo", to);
            SwingSteps.<JComboBox<?>>field(edit, "cbForRegimeTo").setSelectedIndex(toRegime);
            SwingSteps.<JCheckBox>field(edit, "cbConstant").setSelected(true);
            type(edit, "txtConstant", "20");
            type(edit, "txtMinutes", "1");
        });
    }

    /**
     * OK was refused: the dialog stays, its messages wholly shown inside it (not cut by the
     * content pane or a panel) at their preferred height.
     */
    private static void assertRefusalShown(FrequencyEdit edit, String reason) throws Exception {
        // Waits until the layout is valid, so the sizes checked below are final.
        waitUntil(() -> edit.getRootPane().isValid());
        onEdt(() -> {
            assertTrue(edit.isShowing());
            JTextArea messages = field(edit, "taMessages");
            assertTrue(messages.getText(), messages.getText().contains(reason));
            // A visible rectangle equal to the whole area means no part of the messages is
            // clipped.
            assertEquals(new Rectangle(messages.getSize()), messages.getVisibleRect());
            // The area must be at least its preferred height, so no line of the reason is cut off.
            assertTrue(messages.getHeight() + " < " + messages.getPreferredSize().height,
                    messages.getHeight() >= messages.getPreferredSize().height);
        });
    }
}
