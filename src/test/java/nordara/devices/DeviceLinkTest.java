package nordara.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jd2xx.JD2XX;
import jd2xx.SimulatedDevice;

import nordara.RavoRifeUtils;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.ERifeControlerStates;
import nordara.controler.RifeControler;
import nordara.cureRunner.CureRunner;
import nordara.cureRunner.RifeCurePacketStack;
import nordara.epromReader.EpromReadPacketStack;
import nordara.epromReader.EpromReader;
import nordara.epromWriter.EpromWritePacketStack;
import nordara.epromWriter.EpromWriter;
import nordara.framReader.FramReadPacketStack;
import nordara.framReader.FramReader;
import nordara.framWriter.FramWritePacketStack;
import nordara.framWriter.FramWriter;
import nordara.gui.EPromContent;
import nordara.gui.FrequencyToRun;
import nordara.gui.MemoryContent;
import nordara.gui.PanelOnline;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.APacket;
import nordara.packets.PacketCmdRunCure;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketCmdWriteZapperMemory;
import nordara.packets.PacketReqReadEprom;
import nordara.packets.PacketReqReadZapperMemory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device link as RifeInstrument joins it (RifeDevice, RifeControler and the packet stacks), run
 * against the jd2xx stand-in and its simulated device. The readers, writers and the cure runner are
 * started the way MemoryContent, EPromContent and PanelOnline start them; their finish callbacks are
 * taken by overriding them in the dialogs and the panel (the dialogs need a display, e.g. Xvfb).
 */
public class DeviceLinkTest {

	private static final long WAIT_SECONDS = 20;

	private static Languages languages;
	private static RifeLogger logger;
	private static RifeCommandStack commandStack;
	private static FramReadPacketStack framReadPacketStack;
	private static FramWritePacketStack framWritePacketStack;
	private static EpromReadPacketStack epromReadPacketStack;
	private static EpromWritePacketStack epromWritePacketStack;
	private static RifeCurePacketStack curePacketStack;
	private static RifeControler controler;
	private static Thread controlerThread;

	/** Outcome of one reader, writer or cure run, given by the finish callback. */
	private static class Outcome {
		final CountDownLatch done = new CountDownLatch(1);
		volatile boolean ok;
		volatile String text;
		volatile List<? extends APacket> packets;
		final List<String> statusTexts = Collections.synchronizedList(new ArrayList<String>());

		void finish(boolean ok, String text, List<? extends APacket> packets) {
			this.ok = ok;
			this.text = text;
			this.packets = packets;
			done.countDown();
		}

		void await() throws InterruptedException {
			assertTrue("job did not finish", done.await(WAIT_SECONDS, TimeUnit.SECONDS));
		}
	}

	@BeforeClass
	public static void startLink() throws Exception {
		languages = new Languages(new File("LANGUAGES.csv"), "ENGLISH");
		logger = new RifeLogger();
		SimulatedDevice.erase();

		// The device is found as RifeSeeker finds it.
		JD2XX driver = new JD2XX();
		JD2XX.DeviceInfo info = null;
		int numberOfDevices = driver.createDeviceInfoList();
		for (int i = 0; i < numberOfDevices; i++) {
			if (driver.getDeviceInfoDetail(i).description.equals(ARifeDevice.RAVO_RIFE_DESCRIPTION)) {
				info = driver.getDeviceInfoDetail(i);
			}
		}

		// Joined as in the RifeInstrument constructor and RifeInstrument.startAutomaton.
		RifeDevice device = new RifeDevice(info, logger, languages);
		commandStack = new RifeCommandStack();
		framReadPacketStack = new FramReadPacketStack();
		framWritePacketStack = new FramWritePacketStack();
		epromReadPacketStack = new EpromReadPacketStack();
		epromWritePacketStack = new EpromWritePacketStack();
		curePacketStack = new RifeCurePacketStack();
		controler = new RifeControler(commandStack, device, logger, languages);
		controler.setFramReadPacketStack(framReadPacketStack);
		controler.setFramWritePacketStack(framWritePacketStack);
		controler.setEpromReadPacketStack(epromReadPacketStack);
		controler.setEpromWritePacketStack(epromWritePacketStack);
		controler.setCurePacketStack(curePacketStack);
		controlerThread = new Thread(controler);
		controlerThread.start();
	}

	@AfterClass
	public static void stopLink() throws Exception {
		controler.stopAutomaton();
		controlerThread.join(5000);
	}

	/**
	 * Waits until the controler is idle with nothing queued, which is when the memory dialogs let
	 * a transfer start.
	 */
	private static void awaitReady() throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000;
		while (!RifeControler.READ_FRAM_CAN_START.equals(controler.canStartReadWriteFRAM())
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(RifeControler.READ_FRAM_CAN_START, controler.canStartReadWriteFRAM());
	}

	private static MemoryContent memoryContent(final Outcome outcome) {
		return new MemoryContent(null, false, languages, false) {
			@Override
			public void framReadFinished(boolean readingOK, String message, List<PacketReqReadZapperMemory> readPackets) {
				outcome.finish(readingOK, message, readPackets);
			}

			@Override
			public void framWriteFinished(boolean writingOK, String message) {
				outcome.finish(writingOK, message, null);
			}
		};
	}

	private static EPromContent epromContent(final Outcome outcome) {
		return new EPromContent(null, false, languages, false) {
			@Override
			public void epromReadFinished(boolean readingOK, String message, List<PacketReqReadEprom> readPackets) {
				outcome.finish(readingOK, message, readPackets);
			}

			@Override
			public void epromWriteFinished(boolean writingOK, String message) {
				outcome.finish(writingOK, message, null);
			}
		};
	}

	/** Reads the FRAM records as MemoryContent's Load from Zapper does. */
	private static Outcome readFram() throws InterruptedException {
		awaitReady();
		Outcome outcome = new Outcome();
		MemoryContent dialog = memoryContent(outcome);
		commandStack.clear();
		framReadPacketStack.clearAllPackets();
		FramReader framReader = new FramReader(0, 743, framReadPacketStack, commandStack, dialog, logger);
		framReadPacketStack.setReaderToNotify(framReader);
		new Thread(framReader).start();
		outcome.await();
		dialog.dispose();
		return outcome;
	}

	@Test(timeout = 60000)
	public void controlerReachesReadyState() throws Exception {
		awaitReady();
		assertEquals(ERifeControlerStates.RCS_COMM_READY, controler.getActualState());
	}

	@Test(timeout = 60000)
	public void erasedDeviceReadsAsEmpty() throws Exception {
		SimulatedDevice.erase();
		Outcome outcome = readFram();
		assertTrue(outcome.ok);
		assertEquals(0, outcome.packets.size());
	}

	@Test(timeout = 60000)
	public void framRecordsWrittenComeBackTheSame() throws Exception {
		// A header (two packets) and one frequency, then every other slot emptied, as Save to
		// Zapper writes them.
		List<PacketCmdWriteZapperMemory> packets = new ArrayList<PacketCmdWriteZapperMemory>();
		packets.add(new PacketCmdWriteZapperMemory(0, "HEADER01", true, true, 1));
		packets.add(new PacketCmdWriteZapperMemory(11, "HEADER02", false, true, 1));
		packets.add(new PacketCmdWriteZapperMemory(22, 727000, 728500, 150, true, 3, 30, 200));
		for (int slot = packets.size(); slot < 744; slot++) {
			PacketCmdWriteZapperMemory emptyPacket = new PacketCmdWriteZapperMemory(APacket.EMPTY_ZAPPER_CONTENT);
			emptyPacket.setAddress(slot * 11);
			packets.add(emptyPacket);
		}
		awaitReady();
		Outcome written = new Outcome();
		MemoryContent dialog = memoryContent(written);
		FramWriter framWriter = new FramWriter(packets, framWritePacketStack, commandStack, dialog, logger);
		framWritePacketStack.setWriterToNotify(framWriter);
		new Thread(framWriter).start();
		written.await();
		dialog.dispose();
		assertTrue(written.ok);

		Outcome read = readFram();
		assertTrue(read.ok);
		assertEquals(3, read.packets.size());
		for (int i = 0; i < 3; i++) {
			byte[] sent = packets.get(i).getContent();
			byte[] received = read.packets.get(i).getContent();
			// the address (bytes 1-2) and the 11 record bytes
			assertArrayEquals(Arrays.copyOfRange(sent, 1, 14), Arrays.copyOfRange(received, 1, 14));
		}
		assertEquals("HEADER01", ((PacketReqReadZapperMemory) read.packets.get(0)).getCureName());
		assertEquals(728500, ((PacketReqReadZapperMemory) read.packets.get(2)).getUpperBound());
	}

	@Test(timeout = 60000)
	public void epromChunkWrittenComesBack() throws Exception {
		awaitReady();
		Outcome written = new Outcome();
		EPromContent dialog = epromContent(written);
		List<PacketCmdWriteEprom> packets = new ArrayList<PacketCmdWriteEprom>();
		packets.add(new PacketCmdWriteEprom(5 * 24, "ZAPPER TEXT 123 "));
		EpromWriter epromWriter = new EpromWriter(packets, epromWritePacketStack, commandStack, dialog, logger);
		epromWritePacketStack.setWriterToNotify(epromWriter);
		new Thread(epromWriter).start();
		written.await();
		assertTrue(written.ok);

		// All 85 chunks, as EPromContent reads them.
		awaitReady();
		Outcome read = new Outcome();
		dialog.dispose();
		dialog = epromContent(read);
		EpromReader epromReader = new EpromReader(0, 0x54, epromReadPacketStack, commandStack, dialog, logger);
		epromReadPacketStack.setReaderToNotify(epromReader);
		new Thread(epromReader).start();
		read.await();
		dialog.dispose();
		assertTrue(read.ok);
		assertEquals(85, read.packets.size());
		PacketReqReadEprom chunk = (PacketReqReadEprom) read.packets.get(5);
		assertEquals("ZAPPER TEXT 123 ", chunk.getText());
		assertEquals(PacketCmdWriteEprom.DATA_VERSION, chunk.getDataVersion());
	}

	@Test(timeout = 60000)
	public void cureStartedByCureRunnerRunsAndStops() throws Exception {
		awaitReady();
		final Outcome outcome = new Outcome();
		PanelOnline panel = new PanelOnline(null, controler, curePacketStack, commandStack, logger, languages,
				SimulatedDevice.SERIAL) {
			@Override
			public void updateStatusBar(String text, boolean showProgress, int progress) {
				outcome.statusTexts.add(text);
			}

			@Override
			public void setActualRow(int row) {
			}

			@Override
			public void cureFinished(boolean runOK, String endCureInfo, String message) {
				outcome.finish(runOK, endCureInfo, null);
			}
		};
		List<FrequencyToRun> frequencies = new ArrayList<FrequencyToRun>();
		frequencies.add(new FrequencyToRun(false, "test cure",
				new PacketCmdRunCure("TEST", 1000000, 1000000, (byte) 0, 0, 0, 0, 1)));
		CureRunner cureRunner = new CureRunner(frequencies, 0, curePacketStack, commandStack, panel, logger, languages);
		curePacketStack.setReaderToNotify(cureRunner);
		new Thread(cureRunner).start();
		outcome.await();

		assertTrue(outcome.ok);
		assertEquals(Languages.getTranslation("CURE_FINISHED_R"), outcome.text);
		// the device reported the frequency of the running cure
		assertTrue(outcome.statusTexts.toString(), outcome.statusTexts.contains("TEST: 1000.000 Hz"));
		// the stop was answered, so the controler left the cure and then sends the closing print
		awaitReady();
		String shown = RavoRifeUtils.extendTo16(Languages.getTranslation("CURE_FINISHED_R")).substring(0, 16);
		long deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000;
		while (!shown.equals(SimulatedDevice.getLastPrintedText()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(shown, SimulatedDevice.getLastPrintedText());
	}
}
