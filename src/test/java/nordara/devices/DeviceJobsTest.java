/*
 * Drives the device jobs end to end against one Main started once for the whole class. startMain
 * clears the ini file and the SimulatedDevice memory, builds Main on the event thread and returns
 * once the memory window is up. Tests reach private widgets and state through SwingSteps.field.
 * They start transfers with startTransfer or transfer, which wait until the controller answers
 * that a FRAM read or write may start. A transfer is judged over by ended, which checks both the
 * readWriteOn flag and the window's cursor. closeMain disposes every window and puts the saved ini
 * file back.
 */
package nordara.devices;

import static nordara.SwingSteps.await;
import static nordara.SwingSteps.child;
import static nordara.SwingSteps.choose;
import static nordara.SwingSteps.clickLater;
import static nordara.SwingSteps.closeOptionPane;
import static nordara.SwingSteps.field;
import static nordara.SwingSteps.mouseClickLater;
import static nordara.SwingSteps.onEdt;
import static nordara.SwingSteps.onEdtGet;
import static nordara.SwingSteps.waitForWindow;
import static nordara.SwingSteps.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.WindowConstants;

import jd2xx.JD2XX;
import jd2xx.SimulatedDevice;

import nordara.SwingSteps;
import nordara.controler.ERifeControlerStates;
import nordara.controler.RifeControler;
import nordara.db.gui.Patients;
import nordara.db.proc.BatchData;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.PatientData;
import nordara.db.proc.StartFrequency;
import nordara.epromReader.EpromReadPacketStack;
import nordara.gui.EPromContent;
import nordara.gui.EPromMemoryTableModel;
import nordara.gui.FrequencyToRun;
import nordara.gui.GuiStatusBar;
import nordara.gui.IRifeDeviceViewer;
import nordara.gui.Main;
import nordara.gui.MemoryContent;
import nordara.gui.PanelOnline;
import nordara.gui.ZapperMemoryTableModel;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.memory.ZapperMemoryRecord;
import nordara.packets.PacketCmdReadFRAM;
import nordara.packets.PacketCmdRunCure;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketReqReadEprom;
import nordara.seeker.RifeSeeker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device jobs as Main joins them: its seeker finds the simulated device, builds the instrument
 * and opens the memory window; the texts window comes from Main's Texts menu and the online panel
 * is the found instrument's own. Needs a display (xvfb-run) and LANGUAGES.csv in the working
 * directory.
 */
public class DeviceJobsTest {

	/**
	 * The ini file in the working directory; it is deleted before Main starts and after the tests,
	 * and its earlier bytes are written back from iniBackup.
	 */
	private static final File INI_FILE = new File("RavoRife.ini");

	/**
	 * Holds the database folder made by the batch test; JUnit deletes it after the class.
	 */
	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Earlier content of INI_FILE, or null when there was none, in which case closeMain leaves no
	 * file behind.
	 */
	private static byte[] iniBackup;
	/**
	 * The one Main shared by every test, so device memory and instrument state left by one test
	 * are what the next one meets.
	 */
	private static Main main;

	@BeforeClass
	public static void startMain() throws Exception {
		iniBackup = INI_FILE.exists() ? Files.readAllBytes(INI_FILE.toPath()) : null;
		Files.deleteIfExists(INI_FILE.toPath());
		// Starts the device memory empty, which the first load in memoryListGoesToTheZapperAndBack
		// relies on to find no rows.
		SimulatedDevice.erase();
		onEdt(() -> {
			// Port 0 takes any free port, so the lock Main holds never clashes with another
			// running copy.
			main = new Main(new ServerSocket(0));
			main.setVisible(true);
		});
		// Blocks until the seeker has found the device and the memory window is open, so every
		// test begins with a ready instrument.
		waitForWindow(MemoryContent.class);
	}

	@AfterClass
	public static void closeMain() throws Exception {
		onEdt(() -> {
			if (main != null) {
				// DISPOSE_ON_CLOSE set before the closing event lets Main's closing handler run
				// without ending the test JVM.
				main.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
			}
			// Disposes whatever is still open, such as the memory window or the frame the batch
			// test built.
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		Files.deleteIfExists(INI_FILE.toPath());
		if (iniBackup != null) {
			Files.write(INI_FILE.toPath(), iniBackup);
		}
	}

	@Test
	public void memoryListGoesToTheZapperAndBack() throws Exception {
		// Takes the memory window that Main opened at start-up.
		MemoryContent mc = waitForWindow(MemoryContent.class);
		ZapperMemoryTableModel model = field(mc, "model");
		// The first load reads the erased device, so the table must end up with no rows.
		transfer(mc, "btnLoadFromZapperZM");
		assertEquals(0, model.getRowCount());

		// One header and two frequency rows, the first with its flag set and the second with it
		// clear, so the read-back covers both kinds.
		onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(
				new ZapperMemoryRecord("GROUP ALPHA 2026"),
				new ZapperMemoryRecord(true, 727000L, 728500L, 150L, 3L, 30L, 40),
				new ZapperMemoryRecord(false, 1900L, 1900L, 0L, 1L, 0L, 60)))));
		// The cell values are copied out before the save, so the check after the load compares
		// values, not the record objects.
		List<List<Object>> written = rows(model);
		startTransfer(mc, "btnSaveToZapperZM");
		// Remembers the records' writer; a different framWriter shows the status-record write has
		// begun.
		Object recordsWriter = field(mc, "framWriter");
		// the records are followed by a read and a write of the status record
		waitUntil(() -> field(mc, "framWriter") != recordsWriter
				&& !SwingSteps.<Boolean>field(mc, "writingStatusByte") && ended(mc));
		// Emptying the table first means any rows after the load can only have come from the
		// device.
		onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>()));
		transfer(mc, "btnLoadFromZapperZM");
		assertEquals(written, rows(model));
	}

	@Test
	public void aLoadAfterAFailedStatusReadReadsTheRecords() throws Exception {
		MemoryContent mc = waitForWindow(MemoryContent.class);
		ZapperMemoryTableModel model = field(mc, "model");
		// A header and one frequency row, written while the status read below is made to fail.
		onEdt(() -> model.setRecords(new ArrayList<ZapperMemoryRecord>(Arrays.asList(
				new ZapperMemoryRecord("GROUP BETA OMEGA"), new ZapperMemoryRecord(true, 5000L, 5000L, 0L, 2L, 0L, 50)))));
		List<List<Object>> written = rows(model);
		try {
			// the save's read of the status record (at 744 x 11) fails and tells so
			SimulatedDevice.failFramRead(8184);
			startTransfer(mc, "btnSaveToZapperZM");
			// Only the text before the first % of the translation is compared, since the rest of
			// the message is filled in at run time.
			assertTrue(closeOptionPane().startsWith(Languages.getTranslation("ERR_READ_FRAM").split("%")[0]));
			// Waits for the failed save to wind down, so the next load is not started while it
			// still runs.
			waitUntil(() -> ended(mc));
			// The failure is lifted before loading, so the load reads the records the save did
			// write.
			SimulatedDevice.failFramRead(-1);
			transfer(mc, "btnLoadFromZapperZM");
			assertEquals(written, rows(model));
		} finally {
			// Repeated in finally so a failed assertion leaves neither failing reads nor data
			// behind for the tests that share the device.
			SimulatedDevice.failFramRead(-1);
			SimulatedDevice.erase();
		}
	}

	@Test
	public void textsGoToTheZapperAndBack() throws Exception {
		// closed counts down when the menu click returns; the test awaits it only after disposing
		// the texts window.
		CountDownLatch closed = mouseClickLater(field(main, "mnuTexts"));
		EPromContent ec = waitForWindow(EPromContent.class);
		EPromMemoryTableModel model = field(ec, "model");
		// Sixteen characters fill row 0 and ZAPPER takes six cells of row 1, so the round trip
		// crosses a row boundary.
		String typed = "HELLO FROM TEST!ZAPPER";
		type(model, typed);
		transfer(ec, "btnSaveToZapperZM");
		transfer(ec, "btnLoadFromZapperZM");
		// trim removes the blank cells after the typed text.
		assertEquals(typed, text(model).trim());
		onEdt(ec::dispose);
		await(closed);
	}

	@Test
	public void aTextsReadTheDeviceBreaksOffGivesTheButtonsBackAndTheNextReadIsWhole() throws Exception {
		CountDownLatch closed = mouseClickLater(field(main, "mnuTexts"));
		EPromContent ec = waitForWindow(EPromContent.class);
		EPromMemoryTableModel model = field(ec, "model");
		String typed = "BROKEN OFF";
		type(model, typed);
		transfer(ec, "btnSaveToZapperZM");
		// The stack the EPROM reader takes replies from; storing into it directly imitates the
		// controller handing packets over.
		EpromReadPacketStack replies = SwingSteps.<RifeInstrument>field(main, "rifeInstrument").getEpromReadPacketStack();
		startTransfer(ec, "btnLoadFromZapperZM");
		// what the controller hands the reader when the device answers out of turn
		replies.storeEpromPacket(new PacketReqReadEprom(PacketReqReadEprom.ERROR_CONTENT));
		// The broken-off read is reported with the device-refused message.
		assertEquals(Languages.getTranslation("ERR_EPROM_DEVICE_NO"), closeOptionPane());
		waitUntil(() -> ended(ec));
		// After the failed read the load button must be usable again.
		assertTrue(onEdtGet(() -> SwingSteps.<AbstractButton>field(ec, "btnLoadFromZapperZM").isEnabled()));
		// a reply of the broken-off batch, left over, is not taken for the next read's
		replies.storeEpromPacket(new PacketReqReadEprom(new PacketCmdWriteEprom(24, "LEFT OVER").getContent()));
		transfer(ec, "btnLoadFromZapperZM");
		// Only trailing spaces are stripped, so the left-over LEFT OVER showing up anywhere in the
		// text would break the equality.
		assertEquals(typed, text(model).replaceAll(" +$", ""));
		onEdt(ec::dispose);
		await(closed);
	}

	@Test
	public void batchRunsOnlineAfterItsStartFrequencyAndStops() throws Exception {
		File folder = tmp.newFolder("db");
		RifeLogger logger = new RifeLogger();
		// Builds an empty database in the temporary folder; MESSAGE_OK is the success result.
		assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(folder, null, logger));
		// Connecting opens a folder chooser, answered by choose, and then a message, closed next;
		// the latch is awaited once both are gone.
		CountDownLatch connected = clickLater(main, "mnuDatabaseConnect");
		choose(folder);
		closeOptionPane();
		await(connected);
		Connection conn = field(main, "dbConnection");
		// A fresh pathogen id, so the pathogen, the frequency records and the start frequency all
		// refer to the same one.
		long patogen = DBCreator.getNewPatogenID(conn, logger);
		DBCreator.saveNewPatogenRecord(conn, logger, new DBPatogenRecord(patogen, "LYME", "Lyme", ""));
		DBCreator.saveNewPatientRecord(conn, logger,
				new PatientData(1L, "Jan", "Novak", "", new Date(0), "", "", "", "", "", "", "", "", ""));
		// 1.9 kHz for 1 s, then 2.5 kHz for 1 min, in thousandths of a kHz
		DBCreator.updateBatch(1L, new BatchData(-1L, "Evening"), Arrays.asList(
				new DBFrequencyRecord(0, patogen, true, 1900, 1900, 0, false, 0, 0, 1),
				new DBFrequencyRecord(1, patogen, true, 2500, 2500, 0, false, 0, 1, 0)), conn, logger);
		PacketCmdRunCure startFrequency = new PacketCmdRunCure(20000, 20000, (byte) 0, 0, 0, 0, 1);
		DBCreator.saveStartFrequencies(
				Arrays.asList(new StartFrequency(1500, (byte) 0, 2, (byte) 1, startFrequency)), conn, logger);

		// The instrument Main's seeker built; its views are put into a frame of the test's own so
		// the online panel can be found and driven.
		RifeInstrument instrument = field(main, "rifeInstrument");
		JFrame frame = onEdtGet(() -> {
			JFrame views = new JFrame();
			instrument.setGUIInParent(views.getContentPane());
			views.pack();
			views.setVisible(true);
			return views;
		});
		PanelOnline online = onEdtGet(() -> child(frame, PanelOnline.class));
		// Choose Batch opens the Patients window; its latch ends only after a patient and a batch
		// are chosen there.
		CountDownLatch chosen = clickLater(online, "btnChooseBatch");
		Patients patients = waitForWindow(Patients.class);
		onEdt(() -> {
			// First patient row and first batch row, the only ones saved above.
			SwingSteps.<JTable>field(patients, "tablePatients").changeSelection(0, 0, false, false);
			SwingSteps.<JTable>field(patients, "tableBatches").changeSelection(0, 0, false, false);
			SwingSteps.click(patients, "btnChooseBatch");
		});
		await(chosen);
		// a read from the zapper switches Start off while it runs and must give it back
		transfer(waitForWindow(MemoryContent.class), "btnLoadFromZapperZM");
		assertTrue(onEdtGet(() -> SwingSteps.<AbstractButton>field(online, "btnBatchStart").isEnabled()));

		await(clickLater(online, "btnBatchStart"));
		List<FrequencyToRun> runList = field(online, "frequenciesToRun");
		// Row 1 being selected shows the run has moved on from its first row before Stop is
		// pressed.
		waitUntil(() -> SwingSteps.<JTable>field(online, "tableFrequencies").getSelectedRow() == 1);
		await(clickLater(online, "btnBatchStop"));
		waitUntil(() -> SwingSteps.<AbstractButton>field(online, "btnBatchStart").isEnabled());

		// The run list starts with the start frequency, the only entry marked by getIsStartup,
		// followed by the two batch frequencies.
		assertEquals(Arrays.asList(true, false, false),
				runList.stream().map(FrequencyToRun::getIsStartup).collect(Collectors.toList()));
		// After Stop the first label of the status bar shows the paused text behind a leading
		// space.
		assertEquals(" " + Languages.getTranslation("CURE_PAUSED_P"),
				onEdtGet(() -> child(child(frame, GuiStatusBar.class), JLabel.class).getText()));
	}

	@Test
	public void shortReadsAreFinishedBeforeTheyCount() throws Exception {
		RifeInstrument instrument = field(main, "rifeInstrument");
		// The automaton's thread must have closed the device before this test opens its own
		// RifeDevice on it.
		stopAutomaton(instrument);
		RifeDevice device = new RifeDevice(new JD2XX.DeviceInfo(), new RifeLogger(), field(main, "languages"));
		device.openDevice();
		try {
			// Queues are purged before synchronising so no leftover bytes enter the reads below.
			device.purgeQueues();
			device.sendSynchronization();
			// each limit makes one read end early, as the driver's read timeout does
			SimulatedDevice.limitNextRead(30);
			// A read capped at 30 bytes must still return all 52, the other 22 taken by further
			// reads.
			assertEquals(Collections.nCopies(52, (byte) 0xFF), Arrays.asList(device.readBytes(52, 2000)));
			// A limit of 0 makes the next read bring nothing, yet readByte must go on waiting and
			// return the next byte, 0xFF, then the 0 after it.
			SimulatedDevice.limitNextRead(0);
			assertEquals(Byte.valueOf((byte) 0xFF), device.readByte(2000));
			assertEquals(Byte.valueOf((byte) 0), device.readByte(2000));
			// two replies to the same read, the first taken in two parts
			byte[] readRecord = new PacketCmdReadFRAM(0).getContent();
			// The same FRAM read is sent twice so two equal replies are queued.
			device.writePacket(readRecord, 450);
			device.writePacket(readRecord, 450);
			// The first reply is cut after 10 bytes; readPacket must still give a whole packet
			// equal to the second one.
			SimulatedDevice.limitNextRead(10);
			// Cloned so the comparison does not depend on the packet keeping its own array.
			byte[] first = device.readPacket(2000).getContent().clone();
			assertArrayEquals(first, device.readPacket(2000).getContent());
		} finally {
			device.closeDevice();
			// Restarted in finally so later tests get a ready instrument; the assertion below
			// checks it.
			restartAutomaton(instrument);
		}
		assertEquals(ERifeControlerStates.RCS_COMM_READY, instrument.getControler().getActualState());
	}

	@Test
	public void stateAskedDuringTheLinkSynchronisationIsWaitedForWithoutSpinning() throws Exception {
		RifeInstrument instrument = field(main, "rifeInstrument");
		stopAutomaton(instrument);
		// the link synchronisation keeps the automaton in a passing state for some 400 ms
		restartAutomaton(instrument);
		// This thread's CPU time is taken next to wall time to tell waiting apart from spinning.
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		long cpu = threads.getCurrentThreadCpuTime();
		long start = System.nanoTime();
		// getActualState has to block until the synchronisation is over and the state is ready.
		assertEquals(ERifeControlerStates.RCS_COMM_READY, instrument.getControler().getActualState());
		long waited = System.nanoTime() - start;
		// More than 100 ms of waiting shows the call did wait for the synchronisation.
		assertTrue(waited > 100000000L);
		// CPU time must stay under a tenth of the wait: 400 ms waited allows less than 40 ms of
		// CPU, which a busy loop would exceed.
		assertTrue((threads.getCurrentThreadCpuTime() - cpu) < waited / 10);
	}

	@Test
	public void seekingGoesOnPastADeviceWithNoSerialNumber() throws Exception {
		// a seeker whose driver lists one zapper that reports no serial number
		CountDownLatch cycles = new CountDownLatch(3);
		RifeSeeker seeker = new RifeSeeker(new IRifeDeviceViewer() {
			public void addDevice(RifeInstrument newRifeInstrument) {
			}

			public void repaint() {
				cycles.countDown();
			}
		}, new RifeLogger(), field(main, "languages"), null, 1.0f) {
			{
				// The instance initialiser swaps the seeker's driver before the thread starts, so
				// every seek meets only this device.
				driver = new JD2XX() {
					@Override
					public DeviceInfo getDeviceInfoDetail(int index) {
						DeviceInfo info = new DeviceInfo();
						info.serial = null;
						info.description = SimulatedDevice.DESCRIPTION;
						return info;
					}
				};
			}
		};
		// A 10 ms delay lets the three cycles pass quickly.
		seeker.setDelayBetweenSeeks(10);
		new Thread(seeker).start();
		try {
			await(cycles);
		} finally {
			// Stopped in finally so the seeker thread does not outlive the test.
			seeker.stop();
		}
	}

	/** Stops the instrument's automaton and waits until it has closed the device. */
	private static void stopAutomaton(RifeInstrument instrument) throws Exception {
		instrument.stopAutomaton();
		// Joins the controller thread for up to 20 s; only once it ends is the device free.
		SwingSteps.<Thread>field(instrument, "controlerThread").join(20000);
	}

	/** Starts the automaton again and returns while it synchronises the link. */
	private static void restartAutomaton(RifeInstrument instrument) throws Exception {
		instrument.startAutomaton();
		// Polls the private state field, since getActualState would block until the
		// synchronisation ends.
		waitUntil(() -> SwingSteps.field(instrument.getControler(), "state") == ERifeControlerStates.RCS_SYNC_SENT);
	}

	/** Clicks a window's zapper button once the device can take a transfer. */
	private static void startTransfer(Window window, String button) throws Exception {
		RifeControler controler = SwingSteps.<RifeInstrument>field(main, "rifeInstrument").getControler();
		// Waits for both an enabled button and the controller's READ_FRAM_CAN_START answer, so the
		// click is not lost while an earlier job still runs.
		waitUntil(() -> SwingSteps.<AbstractButton>field(window, button).isEnabled()
				&& RifeControler.READ_FRAM_CAN_START.equals(controler.canStartReadWriteFRAM()));
		// Awaiting the latch means the button's handler has returned, not that the transfer is
		// done.
		await(clickLater(window, button));
	}

	private static void transfer(Window window, String button) throws Exception {
		startTransfer(window, button);
		// The transfer goes on after the click returns, so ended is waited for as well.
		waitUntil(() -> ended(window));
	}

	private static boolean ended(Window window) {
		// Over only when the readWriteOn flag is clear and the window's cursor is the default one
		// again.
		return !SwingSteps.<Boolean>field(window, "readWriteOn")
				&& window.getCursor().getType() == Cursor.DEFAULT_CURSOR;
	}

	/** Types the text into the texts table, 16 characters a row. */
	private static void type(EPromMemoryTableModel model, String typed) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < typed.length(); i++) {
				// Character i goes to row i / 16, column i % 16: character 17 lands in row 1,
				// column 1.
				model.setValueAt(typed.charAt(i), i / 16, i % 16);
			}
		});
	}

	/**
	 * Every cell read on the event thread into nested lists, so two table states compare with
	 * equals.
	 */
	private static List<List<Object>> rows(ZapperMemoryTableModel model) throws Exception {
		return onEdtGet(() -> {
			List<List<Object>> rows = new ArrayList<List<Object>>();
			for (int row = 0; row < model.getRowCount(); row++) {
				List<Object> cells = new ArrayList<Object>();
				for (int column = 0; column < model.getColumnCount(); column++) {
					cells.add(model.getValueAt(row, column));
				}
				rows.add(cells);
			}
			return rows;
		});
	}

	/**
	 * Joins the cells row by row, undoing the layout type uses.
	 */
	private static String text(EPromMemoryTableModel model) throws Exception {
		return onEdtGet(() -> {
			StringBuilder text = new StringBuilder();
			for (int row = 0; row < model.getRowCount(); row++) {
				for (int column = 0; column < model.getColumnCount(); column++) {
					text.append(model.getValueAt(row, column));
				}
			}
			return text.toString();
		});
	}
}
