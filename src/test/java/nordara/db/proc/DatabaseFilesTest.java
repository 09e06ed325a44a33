package nordara.db.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nordara.DataTestTexts;
import nordara.EncDec;
import nordara.gui.Main;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * A database made by DBCreator.createDB, opened as Main opens it; the .ptg export and import.
 */
public class DatabaseFilesTest {
	private static final RifeLogger logger = new RifeLogger();
	private static File folder;

	@BeforeClass
	public static void createDatabase() throws Exception {
		DataTestTexts.load();
		folder = Files.createTempDirectory("data-db").toFile();
		assertEquals(DBCreator.MESSAGE_OK, DBCreator.createDB(folder, null, logger));
		// shut the database down so that the next connect boots it with the boot password again
		try {
			DriverManager.getConnection("jdbc:derby:" + new File(folder, "Ravo_Rife_DB").getPath() + ";shutdown=true");
		} catch (SQLException expected) {
		}
	}

	@AfterClass
	public static void cleanUp() {
		try {
			DriverManager.getConnection("jdbc:derby:" + new File(folder, "Ravo_Rife_DB").getPath() + ";shutdown=true");
		} catch (SQLException expected) {
		}
		DBCreator.deleteDirectory(folder);
		DataTestTexts.restore();
	}

	/** The URL and key exactly as Main.connectDBDriverManager builds them. */
	private static Connection connectAsMain() throws SQLException {
		String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
		String strUrl = "jdbc:derby:".concat(folder.getAbsolutePath()).concat(File.separator).concat("Ravo_Rife_DB")
				.concat(";create=false").concat(";bootPassword=").concat(key);
		return DriverManager.getConnection(strUrl);
	}

	@Test
	public void createdDatabaseOpensWithMainsKeyAndPassesTheInfoCheck() throws Exception {
		assertTrue(new File(folder, "Ravo_Rife_DB").isDirectory());
		try (Connection connection = connectAsMain()) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM Ravo_Rife_DB.DB_INFO");
			assertTrue(rs.next());
			assertEquals("RAVO RIFE DB", rs.getString("DESCRIPTION"));
			assertEquals(Main.WORKING_DB_VERSION, rs.getString("VERSION"));
		}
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

			assertEquals("export ok", DBCreator.exportPatogens(connection, ptg, logger));
			connection.createStatement().executeUpdate("DELETE FROM Ravo_Rife_DB.FREQUENCIES");
			connection.createStatement().executeUpdate("DELETE FROM Ravo_Rife_DB.PATOGENS");

			assertEquals("import ok", DBCreator.importPatogens(connection, ptg, logger, statusWindow()));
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
			assertEquals("invalid record in " + ptg.getAbsolutePath() + ": " + line,
					DBCreator.importPatogens(connection, ptg, logger, statusWindow()));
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

	/** Main only as importPatogens uses it (status text and progress); no window is built. */
	static class StatusWindow extends Main {
		private static final long serialVersionUID = 1L;

		StatusWindow() {
			super(null);
		}

		@Override
		public void setStatusText(String statusText) {
		}

		@Override
		public void setProgress(int progress) {
		}
	}

	private static Main statusWindow() throws Exception {
		Constructor<?> objectConstructor = Object.class.getDeclaredConstructor();
		return (Main) sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(StatusWindow.class, objectConstructor).newInstance();
	}
}
