package nordara.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nordara.EncDec;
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
import nordara.gui.PanelOnline;
import nordara.gui.StartFrequencyEdit;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * The database jobs run through the screens' own handlers on a Derby database made by
 * DBCreator.createDB. Run under a display (xvfb-run -a). Modal dialogs are driven from the test
 * thread while the handler that opened them waits on the event thread.
 */
public class DatabaseJobsTest {

    private static final IRifeLogger logger = new RifeLogger();
    private static Main main;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dbFolder;
    private Connection conn;

    @BeforeClass
    public static void languages() throws Exception {
        new Languages(new File("LANGUAGES.csv"), "ENGLISH");
    }

    @After
    public void closeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w != main && !(w instanceof nordara.gui.MemoryContent)) {
                    w.dispose();
                }
            }
        });
        if (conn != null) {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
            conn.close();
        }
    }

    /** A pathogen saved in Patogens gets a frequency through FrequencyEdit; both are listed. */
    @Test
    public void pathogenWithFrequencyIsSavedAndListed() throws Exception {
        newDatabase();
        Patogens patogens = onEdt(() -> new Patogens(null, false, conn, logger, false));
        onEdt(() -> patogens.setVisible(true));
        click(patogens, "btnAddPatogen");
        onEdt(() -> {
            text(patogens, "txtShortName").setText("BORREL");
            text(patogens, "taLongName").setText("Borrelia burgdorferi");
        });
        click(patogens, "btnOK");
        assertEquals(1, this.<JTable>get(patogens, "tablePatogens").getRowCount());

        clickLater(patogens, "btnAddFreq");
        FrequencyEdit edit = waitForWindow(FrequencyEdit.class);
        onEdt(() -> {
            this.<JCheckBox>get(edit, "cbConstant").doClick();
            text(edit, "txtFrom").setText("150");
            text(edit, "txtTo").setText("250,5");
            text(edit, "txtShift").setText("0.5");
            text(edit, "txtMinutes").setText("2");
            click(edit, "btnOK");
        });
        // a sweep of 201 s does not fit into 2 minutes: refused, the dialog stays
        assertTrue(edit.isShowing());
        assertFalse(text(edit, "taMessages").getText().isEmpty());
        onEdt(() -> {
            text(edit, "txtMinutes").setText("4");
            click(edit, "btnOK");
        });
        waitUntil(() -> this.<JTable>get(patogens, "tableFrequencies").getRowCount() == 1);

        List<DBPatogenRecord> stored = DBCreator.loadAllPatogens(conn, logger);
        assertEquals("BORREL", stored.get(0).shortName);
        DBFrequencyRecord frequency = DBCreator.loadFrequenciesForPatogen(stored.get(0).IDPatogen, conn, logger).get(0);
        assertFalse(frequency.constFreq);
        assertEquals(150000L, (long) frequency.freqFrom);
        assertEquals(250500L, (long) frequency.freqTo);
        assertEquals(500L, (long) frequency.shiftSpeed);
        assertTrue(frequency.hzKhz);
        assertEquals(4L, (long) frequency.lenMinutes);
    }

    /** A patient is saved, given a pathogen and a batch; the batch's frequencies are stored. */
    @Test
    public void patientGetsPathogenAndBatch() throws Exception {
        newDatabase();
        long patogenId = savePathogenWithConstant("LYME", 727000L);
        Patients patients = onEdt(() -> new Patients(null, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        onEdt(() -> patients.setVisible(true));
        click(patients, "btnAddPatient");
        onEdt(() -> {
            text(patients, "txtLastName").setText("Novak");
            text(patients, "txtFirstName").setText("Jan");
            text(patients, "txtBirthDate").setText(
                    new SimpleDateFormat(Languages.getTranslation("dateFormat")).format(new java.util.Date(0)));
        });
        click(patients, "btnOK");
        assertEquals("Novak", DBCreator.loadAllPatients(conn, logger).get(0).lastName);

        clickLater(patients, "btnAddPatogen");
        PatogensListOnly list = waitForWindow(PatogensListOnly.class);
        onEdt(() -> {
            this.<JTable>get(list, "tablePatogens").changeSelection(0, 0, false, false);
            click(list, "btnAdd");
        });
        waitUntil(() -> this.<JTable>get(patients, "tablePatogens").getRowCount() == 1);
        // later writes without a transaction of their own (deletePatogensForPatient,
        // deleteFrequency) are committed only while autocommit is back on
        assertTrue(conn.getAutoCommit());

        click(patients, "btnAddBatch");
        Batch batch = get(patients, "batch");
        onEdt(() -> click(batch, "btnAddToBatch"));
        clickLater(batch, "btnBatchFreqEdit");
        FrequencyEdit edit = waitForWindow(FrequencyEdit.class);
        onEdt(() -> {
            // the batch hands the constant over as lower = upper, shift 0
            assertTrue(this.<JCheckBox>get(edit, "cbConstant").isSelected());
            assertEquals("727", text(edit, "txtConstant").getText());
            text(edit, "txtMinutes").setText("7");
            click(edit, "btnOK");
        });
        waitUntil(() -> !edit.isShowing());
        onEdt(() -> {
            text(batch, "taDescription").setText("Evening");
            click(batch, "btnBatchSave");
        });

        long patientId = DBCreator.loadAllPatients(conn, logger).get(0).iDPatient;
        List<BatchData> batches = DBCreator.loadBatchesForPatient(patientId, conn, logger);
        assertEquals("Evening", batches.get(0).description);
        List<DBFrequencyRecord> frequencies = DBCreator.loadFrequenciesForBatch(batches.get(0).idBatch, conn, logger);
        assertEquals(1, frequencies.size());
        assertEquals(patogenId, frequencies.get(0).iDPatogen);
        assertTrue(frequencies.get(0).constFreq);
        assertEquals(727000L, (long) frequencies.get(0).freqFrom);
        assertEquals(727000L, (long) frequencies.get(0).freqTo);
        assertEquals(7L, (long) frequencies.get(0).lenMinutes);
    }

    /** A batch goes to the clipboard, is saved to a .cch file, and loads back. */
    @Test
    public void clipboardBatchIsSavedAndLoadedBack() throws Exception {
        Main main = main();
        newDatabase();
        long patogenId = savePathogenWithConstant("LYME", 727000L);
        PatientData patient = new PatientData(1L, "Jan", "Novak", "", new java.sql.Date(0), "", "", "", "", "", "",
                "", "", "");
        DBCreator.saveNewPatientRecord(conn, logger, patient);
        DBCreator.addPatogensForPatient(DBCreator.loadAllPatogens(conn, logger), 1L, conn, logger);
        DBCreator.updateBatch(1L, new BatchData(-1L, "Evening"),
                DBCreator.loadFrequenciesForPatogen(patogenId, conn, logger), conn, logger);
        main.batchBuffer.getBatches().clear();
        Patients patients = onEdt(() -> new Patients(main, false, conn, logger, false, false, null,
                PanelOnline.BATCH_MODES.MODE_NOTHING));
        click(patients, "btnAddToCache");
        assertEquals(1, main.batchBuffer.getRowCount());

        BufferFrame frame = onEdt(() -> new BufferFrame(null, true, patients, logger, conn));
        onEdt(() -> frame.setBuffer(main.batchBuffer));
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
        waitForWindow(BufferFrame.class);
        File cache = new File(tmp.getRoot(), "clip");
        clickLater(frame, "btnSaveCache");
        choose(cache);
        closeOptionPane();
        assertTrue(new File(tmp.getRoot(), "clip.cch").isFile());

        onEdt(() -> {
            this.<JTable>get(frame, "table").changeSelection(0, 0, false, false);
            click(frame, "btnRemove");
        });
        assertEquals(0, main.batchBuffer.getRowCount());
        clickLater(frame, "btnLoadCache");
        choose(new File(tmp.getRoot(), "clip.cch"));
        waitUntil(() -> main.batchBuffer.getRowCount() == 1);

        BatchBufferData loaded = main.batchBuffer.getBatches().get(0);
        assertEquals("Novak Jan", loaded.getName());
        assertEquals("Evening", loaded.getDescription());
        DBFrequencyRecord frequency = loaded.getFrequencies().get(0);
        assertEquals(patogenId, frequency.iDPatogen);
        assertTrue(frequency.constFreq);
        assertEquals(727000L, (long) frequency.freqTo);
        assertEquals(5L, (long) frequency.lenMinutes);
    }

    /** A start frequency entered in StartFrequencyEdit is saved and loads back; an overlap is refused. */
    @Test
    public void startFrequencyIsSavedAndLoaded() throws Exception {
        newDatabase();
        StartFrequencies dialog = onEdt(() -> new StartFrequencies(null, true, conn, logger));
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        waitForWindow(StartFrequencies.class);

        clickLater(dialog, "btnAdd");
        StartFrequencyEdit edit = waitForWindow(StartFrequencyEdit.class);
        onEdt(() -> fillStartFrequency(edit, "1", 1, "2", 1));
        waitUntil(() -> this.<JTable>get(dialog, "tableFreq").getRowCount() == 1);

        // 1500 Hz - 3 kHz reaches into 1 - 2 kHz: StartFrequency's own check refuses it
        clickLater(dialog, "btnAdd");
        StartFrequencyEdit overlapping = waitForWindow(StartFrequencyEdit.class);
        SwingUtilities.invokeLater(() -> fillStartFrequency(overlapping, "1500", 0, "3", 1));
        closeOptionPane();
        assertTrue(overlapping.isShowing());
        onEdt(() -> click(overlapping, "btnCancel"));

        clickLater(dialog, "btnSave");
        waitUntil(() -> !dialog.isShowing());
        List<StartFrequency> stored = DBCreator.loadStartFrequencies(conn, logger);
        assertEquals(1, stored.size());
        assertEquals("1 kHz - 2 kHz", stored.get(0).getForFrequencyText());
        PacketCmdRunCure packet = stored.get(0).getFrequency();
        assertEquals(20000L, (long) packet.getLowerBound());
        assertEquals(20000L, (long) packet.getUpperBound());
        assertEquals(0L, (long) packet.getShiftSpeed());
        assertEquals(1L, (long) packet.getCureLengthMinutes());
    }

    /** A database at version 1.00 is upgraded to 1.01 when Main connects to it. */
    @Test
    public void version100DatabaseIsUpgradedOnConnect() throws Exception {
        Main main = main();
        newDatabase();
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("UPDATE Ravo_Rife_DB.DB_INFO SET VERSION = '1.00'");
            statement.executeUpdate("DROP TABLE Ravo_Rife_DB.PATOGENS");
            statement.executeUpdate("CREATE TABLE Ravo_Rife_DB.PATOGENS (ID_PATOGEN BIGINT, "
                    + "SHORT_NAME VARCHAR(16), LONG_NAME VARCHAR(100), DESCRIPTION CLOB)");
        }
        FutureTask<Boolean> connect = new FutureTask<>(
                () -> main.connectDBDriverManager(dbFolder.getAbsolutePath(), false));
        new Thread(connect).start();
        closeOptionPane(); // DB_UPGRADE
        assertTrue(connect.get(20, TimeUnit.SECONDS));

        try (ResultSet info = conn.createStatement().executeQuery("SELECT VERSION FROM Ravo_Rife_DB.DB_INFO")) {
            assertTrue(info.next());
            assertEquals("1.01", info.getString(1));
        }
        try (ResultSet column = conn.getMetaData().getColumns(null, "RAVO_RIFE_DB", "PATOGENS", "LONG_NAME")) {
            assertTrue(column.next());
            assertEquals(300, column.getInt("COLUMN_SIZE"));
        }
    }

    // ---- the database ----

    private void newDatabase() throws Exception {
        dbFolder = tmp.newFolder("db");
        assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(dbFolder, null, logger));
        String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
        conn = DriverManager.getConnection("jdbc:derby:" + dbFolder.getAbsolutePath() + File.separator
                + "Ravo_Rife_DB;create=false;bootPassword=" + key);
    }

    private long savePathogenWithConstant(String shortName, long value) {
        long id = DBCreator.getNewPatogenID(conn, logger);
        DBCreator.saveNewPatogenRecord(conn, logger, new DBPatogenRecord(id, shortName, shortName + " long", ""));
        PacketCmdRunCure packet = new PacketCmdRunCure(shortName, (int) value, (int) value, (byte) 0, 0, 0, 5, 0);
        packet.setConstantFrequency(true);
        packet.setConstantFrequencyValue(value);
        DBCreator.saveFrequency(conn, logger, packet, id, DBCreator.getNewFrequencyID(id, conn, logger));
        return id;
    }

    private static Main main() throws Exception {
        if (main == null) {
            main = onEdt(() -> new Main(null));
        }
        return main;
    }

    private void fillStartFrequency(StartFrequencyEdit edit, String from, int fromRegime, String to, int toRegime) {
        text(edit, "txtForFrom").setText(from);
        this.<JComboBox<?>>get(edit, "cbForRegimeFrom").setSelectedIndex(fromRegime);
        text(edit, "txtForTo").setText(to);
        this.<JComboBox<?>>get(edit, "cbForRegimeTo").setSelectedIndex(toRegime);
        this.<JCheckBox>get(edit, "cbConstant").setSelected(true);
        text(edit, "txtConstant").setText("20");
        text(edit, "txtMinutes").setText("1");
        click(edit, "btnOK");
    }

    // ---- driving the screens ----

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static JTextComponent text(Object owner, String name) {
        return get(owner, name);
    }

    private static void click(Object owner, String button) {
        if (SwingUtilities.isEventDispatchThread()) {
            DatabaseJobsTest.<JButton>get(owner, button).doClick();
        } else {
            onEdt(() -> DatabaseJobsTest.<JButton>get(owner, button).doClick());
        }
    }

    /** For a handler that opens a modal dialog: the click returns at once. */
    private static void clickLater(Object owner, String button) {
        SwingUtilities.invokeLater(() -> DatabaseJobsTest.<JButton>get(owner, button).doClick());
    }

    private static void onEdt(Runnable runnable) {
        onEdt(() -> {
            runnable.run();
            return null;
        });
    }

    private static <T> T onEdt(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found[0] = window;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static <T> T inDialog(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                T component = find(((JDialog) window).getContentPane(), type);
                if (component != null) {
                    return component;
                }
            }
        }
        return null;
    }

    private static <T> T find(java.awt.Container container, Class<T> type) {
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container) {
                T inner = find((java.awt.Container) child, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static void closeOptionPane() throws Exception {
        waitUntil(() -> inDialog(JOptionPane.class) != null);
        onEdt(() -> inDialog(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
    }

    private static void choose(File file) throws Exception {
        waitUntil(() -> inDialog(JFileChooser.class) != null);
        onEdt(() -> {
            JFileChooser chooser = inDialog(JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
