/*
 * Drives the texts dialog through its Swing table and checks the EPROM write packets that the
 * table's model builds from what is typed. Before each test the dialog is built on the event
 * thread as a modal, always-on-top window. It is then shown without waiting, and the test waits
 * for it to appear before reading its private table out. Keys reach the table as KEY_TYPED events,
 * so they take the same path as real typing. Results are read back as the 16 text bytes of each
 * packet, and after each test the dialog is disposed on the event thread.
 */
package nordara.gui;

import static nordara.SwingSteps.await;
import static nordara.SwingSteps.choose;
import static nordara.SwingSteps.clickLater;
import static nordara.SwingSteps.closeOptionPane;
import static nordara.SwingSteps.field;
import static nordara.SwingSteps.onEdt;
import static nordara.SwingSteps.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nordara.SwingSteps;
import nordara.languages.Languages;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketReqReadEprom;

/**
 * The texts window as Main opens it (modal, always on top), typed into through its table.
 */
public class TextsEditorTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, to hold the saved texts file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All three are set in openWindow; model is the table's own model, so edits made through the
     * table show up in its packets.
     */
    private EPromContent ec;
    private EPromMemoryTable table;
    private EPromMemoryTableModel model;

    @Before
    public void openWindow() throws Exception {
        Languages languages = SwingSteps.languages();
        onEdt(() -> {
            ec = new EPromContent(null, true, languages, false);
            ec.setAlwaysOnTop(true);
            ec.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        });
        // Posted without waiting, because setVisible on a modal dialog does not return until the
        // dialog closes, which would hold up the test thread.
        SwingUtilities.invokeLater(() -> ec.setVisible(true));
        waitForWindow(EPromContent.class);
        // Reads the private field by name, so this string must match the field in EPromContent.
        table = field(ec, "ePromMemoryTable");
        model = (EPromMemoryTableModel) table.getModel();
    }

    @After
    public void closeWindow() throws Exception {
        // Disposing the modal dialog also lets the setVisible call posted in openWindow return.
        onEdt(() -> ec.dispose());
    }

    /**
     * Every character becomes one KEY_TYPED event with VK_UNDEFINED as its key code, as AWT
     * requires for typed events. All of them are dispatched in order within one event-thread run.
     */
    private void typeKeys(String keys) throws Exception {
        onEdt(() -> {
            for (char key : keys.toCharArray()) {
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
            }
        });
    }

    private static String text(PacketCmdWriteEprom packet) throws Exception {
        // Bytes 3 to 18 hold one 16-cell line; ISO-8859-1 maps each byte to exactly one char, so
        // the result is always 16 characters.
        return new String(packet.getContent(), 3, 16, "ISO-8859-1");
    }

    @Test
    public void typedCharactersComeOutInTheWritePackets() throws Exception {
        onEdt(() -> table.changeSelection(1, 14, false, false));
        // the two last cells of line 1, then on at the start of line 2
        typeKeys("Hi!");
        List<PacketCmdWriteEprom> packets = model.getEpromPackets();
        // One packet for every line of the table, whether typed into or not.
        assertEquals(85, packets.size());
        assertEquals("              Hi", text(packets.get(1)));
        assertEquals("!               ", text(packets.get(2)));
        assertEquals(2 * 24, packets.get(2).getContent()[2]);
        // Byte 19 carries the data version written with each line.
        assertEquals(PacketCmdWriteEprom.DATA_VERSION, packets.get(2).getContent()[19]);
    }

    @Test
    public void aDisallowedCharacterIsRefused() throws Exception {
        onEdt(() -> table.changeSelection(0, 0, false, false));
        // The middle character is refused and the cursor stays put, so B lands in cell 1 right
        // after A.
        typeKeys("A\u010DB");
        assertEquals("AB              ", text(model.getEpromPackets().get(0)));
        // no cell selected: typing changes nothing and throws nothing
        onEdt(() -> table.clearSelection());
        typeKeys("Z");
        assertEquals("AB              ", text(model.getEpromPackets().get(0)));
    }

    @Test
    public void anEmptyLineBeforeTextIsNotOKButTrailingEmptyLinesAre() throws Exception {
        onEdt(() -> table.changeSelection(0, 0, false, false));
        typeKeys("A");
        assertTrue(model.areAllRowsOK());
        onEdt(() -> table.changeSelection(2, 0, false, false));
        typeKeys("B");
        assertFalse(model.areAllRowsOK());
    }

    @Test
    public void readContentFillsTheLinesAndAnotherDataVersionIsReported() throws Exception {
        List<PacketReqReadEprom> read = new ArrayList<PacketReqReadEprom>();
        // Read replies are built from write packets, so they carry the same layout: HELLO at
        // address 0 and WORLD at 24.
        read.add(new PacketReqReadEprom(new PacketCmdWriteEprom(0, "HELLO").getContent()));
        byte[] other = new PacketCmdWriteEprom(24, "WORLD").getContent();
        // Byte 19 is the data version; 7 makes the second line differ from DATA_VERSION.
        other[19] = 7;
        read.add(new PacketReqReadEprom(other));
        onEdt(() -> model.setEpromContent(read));
        assertEquals("HELLO           ", text(model.getEpromPackets().get(0)));
        assertEquals("WORLD           ", text(model.getEpromPackets().get(1)));
        // Only the first packet is checked here and it carries DATA_VERSION; the full list
        // includes the 7 and fails, and the message names that version.
        assertTrue(model.checkDataVersion(read.subList(0, 1)));
        assertFalse(model.checkDataVersion(read));
        assertTrue(model.getCheckMessage().contains("7"));
    }

    /** The texts go to an .ezam file and come back; a file name that does not exist leaves them. */
    @Test
    public void textsAreSavedToAFileAndLoadedBack() throws Exception {
        onEdt(() -> table.changeSelection(1, 0, false, false));
        typeKeys("Zapper texts!");
        onEdt(() -> table.changeSelection(0, 0, false, false));
        typeKeys("Line one");
        // clickLater presses the button off the test thread and returns a latch; the file chooser
        // and the confirmation message must be handled before awaiting it.
        CountDownLatch save = clickLater(field(ec, "btnSaveToFileZM"));
        // Chosen without an extension; the load further down opens texts.ezam, so saving adds it.
        choose(new File(tmp.getRoot(), "texts"));
        closeOptionPane();
        await(save);

        onEdt(() -> table.changeSelection(0, 0, false, false));
        // Edits typed after saving, so the lines matching the saved texts below show that loading
        // replaced the table's content.
        typeKeys("Changed");
        loadFrom(new File(tmp.getRoot(), "texts.ezam"));
        assertEquals(Languages.getTranslation("IMPORT_SUCC"), closeOptionPane());
        assertEquals("Line one        ", text(model.getEpromPackets().get(0)));
        assertEquals("Zapper texts!   ", text(model.getEpromPackets().get(1)));

        File missing = new File(tmp.getRoot(), "missing.ezam");
        loadFrom(missing);
        // A file that does not exist gives a message naming it and leaves the lines as they were.
        assertTrue(closeOptionPane().contains(missing.getName()));
        assertEquals("Line one        ", text(model.getEpromPackets().get(0)));
    }

    /**
     * The load's result message is left open for the caller, which reads and closes it through
     * closeOptionPane.
     */
    private void loadFrom(File file) throws Exception {
        clickLater(field(ec, "btnLoadFromFileZM"));
        choose(file);
    }
}
