package nordara.db.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nordara.EncDec;
import nordara.gui.Main;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * A database made by DBCreator.createDB, opened as Main opens it; the .ptg export and import.
 */
public class DatabaseFilesTest {
	private static final RifeLogger logger = new RifeLogger();
	private static Main main;
	private static File folder;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// the main window as the program has it, with its language file
		SwingUtilities.invokeAndWait(() -> main = new Main(null));
		folder = Files.createTempDirectory("data-db").toFile();
		assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(folder, null, logger));
	}

	@AfterClass
	public static void cleanUp() {
		shutDown();
		DBCreator.deleteDirectory(folder);
	}

	/** The next connect boots the database, and so checks its boot password, again. */
	private static void shutDown() {
		try {
			DriverManager.getConnection("jdbc:derby:" + new File(folder, "Ravo_Rife_DB").getPath() + ";shutdown=true");
		} catch (SQLException expected) {
		}
	}

	/** A connection of the test's own, with the URL and key Main.connectDBDriverManager uses. */
	private static Connection connectAsMain() throws SQLException {
		String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
		String strUrl = "jdbc:derby:".concat(folder.getAbsolutePath()).concat(File.separator).concat("Ravo_Rife_DB")
				.concat(";create=false").concat(";bootPassword=").concat(key);
		return DriverManager.getConnection(strUrl);
	}

	/** Main's connect boots the new database with its key and passes its DB_INFO check. */
	@Test
	public void createdDatabaseOpensThroughMainsConnect() throws Exception {
		shutDown();
		FutureTask<Boolean> connect = new FutureTask<>(() -> main.connectDBDriverManager(folder.getAbsolutePath(), false));
		// a refused connect waits on a message dialog, so it ends in the timeout
		new Thread(connect).start();
		assertTrue(connect.get(20, TimeUnit.SECONDS));
	}

	@Test
	public void exportedPatogensImportBack() throws Exception {
		File ptg = File.createTempFile("patogens", ".ptg");
		ptg.deleteOnExit();
		try (Connection connection = connectAsMain()) {
			DBCreator.saveNewPatogenRecord(connection, logger,
					new DBPatogenRecord(1L, "FLU", "Influenza; type A", "first line;Hz\nsecond line"));
			DBCreator.saveFrequency(connection, logger,
					new PacketCmdRunCure(new DBFrequencyRecord(1L, 1L, false, 150000L, 250000L, 500L, true, 0L, 3L, 20L)), 1L, 1L);
			DBCreator.saveFrequency(connection, logger,
					new PacketCmdRunCure(new DBFrequencyRecord(2L, 1L, true, 728000L, 728000L, 0L, false, 1L, 2L, 3L)), 1L, 2L);
			DBCreator.saveNewPatogenRecord(connection, logger, new DBPatogenRecord(2L, "NOFREQ", "No frequencies", ""));
			List<String> before = contents(connection);
			assertEquals(4, before.size());

			assertEquals(Languages.getTranslation("MESSAGE_EXPORT_PATOGENS_OK"), DBCreator.exportPatogens(connection, ptg, logger));
			connection.createStatement().executeUpdate("DELETE FROM Ravo_Rife_DB.FREQUENCIES");
			connection.createStatement().executeUpdate("DELETE FROM Ravo_Rife_DB.PATOGENS");

			assertEquals(Languages.getTranslation("MESSAGE_IMPORT_PATOGENS_OK"),
					DBCreator.importPatogens(connection, ptg, logger, main));
			assertEquals(before, contents(connection));
		}
	}

	@Test
	public void invalidRecordStopsTheImport() throws Exception {
		File ptg = File.createTempFile("invalid", ".ptg");
		ptg.deleteOnExit();
		String line = "NAME_LONGER_THAN_16;x;y;0;1;2;3;0;1;0;Hz";
		try (FileOutputStream out = new FileOutputStream(ptg)) {
			out.write(EncDec.encryptData((line + "\n").getBytes("UTF-8"),
					EncDec.getKey(logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER"), logger, ""));
		}
		try (Connection connection = connectAsMain()) {
			assertEquals(String.format(Languages.getTranslation("INVALID_RECORD"), ptg.getAbsolutePath(), line),
					DBCreator.importPatogens(connection, ptg, logger, main));
		}
	}

	/** Every patogen with its frequencies, as text without the IDs, sorted. */
	private static List<String> contents(Connection connection) {
		List<String> rows = new ArrayList<String>();
		for (DBPatogenRecord patogen : DBCreator.loadAllPatogens(connection, logger)) {
			String text = patogen.shortName + "|" + patogen.longName + "|" + patogen.description;
			rows.add(text);
			for (DBFrequencyRecord f : DBCreator.loadFrequenciesForPatogen(patogen.IDPatogen, connection, logger))
				rows.add(text + "|" + f.constFreq + "|" + f.freqFrom + "|" + f.freqTo + "|" + f.shiftSpeed + "|"
						+ f.hzKhz + "|" + f.getLengthInSeconds());
		}
		Collections.sort(rows);
		return rows;
	}
}
