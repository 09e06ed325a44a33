/*
 * Stores and reads pathogens, their frequencies, patients, treatment batches and start frequencies
 * in an embedded Derby database whose tables all live in the schema Ravo_Rife_DB. It also creates
 * that database, and it imports and exports its contents, either as an encrypted pathogen file or
 * table by table. All routines are static and work on a Connection supplied and kept open by the
 * caller; only createDB opens and closes a connection of its own. New IDs come from a separate
 * MAX(id)+1 query, so a caller asks for an ID and then saves under it. Nearly every query and
 * update method catches SQLException itself, logs it and returns an empty list, zero, null or a
 * message string instead of throwing.
 */
package nordara.db.proc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.crypto.SecretKey;

import nordara.EncDec;
import nordara.gui.Main;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * Holds no instance state: every member is static, and the only fields are constants used for the
 * DB_INFO row and as the success result.
 */
public class DBCreator {
	/**
	 * Written into DB_INFO by createTables when the tables are built; updateDBVersion replaces the
	 * stored value later.
	 */
	public static final String DB_INFO_VERSION = "1.01";
	public static final String DB_INFO_DESCRIPTION = "RAVO RIFE DB";
	/**
	 * Success result of createDB, dropTables, createTables, copyDB and the whole-database import
	 * and export methods; any other string they return is an error text meant for display.
	 */
	public static final String MESSAGE_OK = "OK";
	public static final char COMMA_SUBST_CHARACTER = (char) 0x00;

	/**
	 * Counts PATOGENS rows with COUNT(*), which yields exactly one row even for an empty table. An
	 * empty table and a failed query both return 0, so callers cannot tell them apart.
	 */
	public static long getNumberOfPatogens(Connection dbConnection, IRifeLogger logger) {
		ResultSet results = null;
		long numberOfPatogens = 0;

		try {
			// A scroll-insensitive result set is requested because first() is called below, and
			// JDBC allows first() only on scrollable result sets.
			PreparedStatement stmtSelectPatogens = dbConnection
					.prepareStatement("SELECT COUNT(*) AS PATOGENS_COUNT FROM Ravo_Rife_DB.PATOGENS",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			results = stmtSelectPatogens.executeQuery();

			if (results.first()) {
				numberOfPatogens = results.getLong("PATOGENS_COUNT");
			}

		} catch (SQLException ex) {
			// Output is switched on just for this one error entry and switched off again, so after
			// an error the logger always ends with output disabled.
			logger.enableOutput(true);
			logger.logDB("DBCreator",
					String.format(Languages.getTranslation("DB_ERR_CHECK_PTG_CNT"), ex.toString()));
			logger.enableOutput(false);
		}

		return numberOfPatogens;
	}

	/**
	 * Same pattern as getNumberOfPatogens, applied to the FREQUENCIES table: it returns 0 both for
	 * an empty table and after an SQLException.
	 */
	public static long getNumberOfFrequencies(Connection dbConnection, IRifeLogger logger) {
		ResultSet results = null;
		long numberOfFrequencies = 0;

		try {
			PreparedStatement stmtSelectFrequencies = dbConnection
					.prepareStatement("SELECT COUNT(*) AS FREQUENCIES_COUNT FROM Ravo_Rife_DB.FREQUENCIES",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			results = stmtSelectFrequencies.executeQuery();

			if (results.first()) {
				numberOfFrequencies = results.getLong("FREQUENCIES_COUNT");
			}

		} catch (SQLException ex) {
			logger.enableOutput(true);
			logger.logDB("DBCreator",
					String.format(Languages.getTranslation("DB_ERR_CHECK_FRQ_CNT"), ex.toString()));
			logger.enableOutput(false);
		}

		return numberOfFrequencies;
	}

	/**
	 * Imports an encrypted pathogen file in two phases. The whole file is first decrypted and
	 * parsed into PatogenData records, and reading stops at the first invalid record. Only if
	 * every record was valid does importListOfPatogens write them. An invalid record therefore
	 * leaves the database unchanged and returns INVALID_RECORD with the file path and the record
	 * text. A failure while reading, decrypting or decoding returns ERR_READ_FILE instead.
	 */
	public static String importPatogens(Connection dbConnection, File file, IRifeLogger logger, Main statusWindow) {
		BufferedInputStream bis;
		String message = Languages.getTranslation("MESSAGE_IMPORT_PATOGENS_OK");
		String line;
		// The size of the encrypted file in bytes is the denominator of the read-phase progress
		// computed below.
		long totalFileSize = file.length(); 
		long processed = 0;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			// The buffer is sized from file.length() converted to int, and a single read call
			// fills it before decryption.
			byte[] content = new byte[new Long(file.length()).intValue()];
			bis.read(content);
			// The key and the passphrase string are the same ones exportPatogens uses to encrypt,
			// so a file written by exportPatogens can be read back here.
			byte[] decryptedData = EncDec.decryptData(content, EncDec.getKey(logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER"), logger,
					"ENCRYPTION_PASSPHRASE_PLACEHOLDER");

			ByteArrayInputStream bais = new ByteArrayInputStream(decryptedData);
			// The decrypted bytes are decoded as UTF-8, the charset exportPatogens uses to encode
			// each line.
			InputStreamReader isr = new InputStreamReader(bais, "UTF-8");
			BufferedReader input = new BufferedReader(isr);

			// The records are held in memory until the whole file has been read, so a late invalid
			// record can still stop the import before anything is written.
			List<PatogenData> patogens = new Vector<PatogenData>();

			statusWindow.setStatusText(Languages.getTranslation("UPDATE_RUNNING"));
			// Set to false on the first invalid record; the loop then ends and the write phase is
			// skipped.
			boolean canGoOn = true;
			
			// readLine is evaluated before canGoOn, so after an invalid record one more line is
			// read before the loop ends; that line is not used.
			while (((line = input.readLine()) != null) && canGoOn) {
				// a record may span several lines; it ends with its frequency unit
				line = PatogenData.readRecord(line, input);

				// The assembled record text goes to the PatogenData constructor, and its isValid
				// result decides whether the import continues.
				PatogenData patogenData = new PatogenData(line);

				if (patogenData.isValid()) {
					patogens.add(patogenData);
				} else {
					// The message quotes the rejected record text, so the user can find it in the
					// file.
					message = String.format(Languages.getTranslation("INVALID_RECORD"), file.getAbsolutePath(), line);
					canGoOn = false;
				}

				// Progress counts the characters of each assembled record, without line endings,
				// against the encrypted file size, so the figure is only approximate.
				processed += line.length();
				
				// The read phase fills 0 to 500 of the progress range. For example, 2500
				// characters processed of a 10000-byte file gives 2500 / 10000 * 500 = 125.
				Double ratio = (double) processed / totalFileSize * 500.0f;
				statusWindow.setProgress(ratio.intValue());
			}

			// The message returned by importListOfPatogens replaces the success text, so an SQL
			// error during writing is reported as IMPORT_ERR.
			if (canGoOn)
				message = importListOfPatogens(dbConnection, patogens, statusWindow);
		} catch (Exception ex) {
			logger.enableOutput(true);
			logger.logDB("DBCreator", ex.toString());
			logger.enableOutput(false);
			message = String.format(Languages.getTranslation("ERR_READ_FILE"), file.getAbsolutePath());
		}

		return message;
	}

	/**
	 * Collects every exported line into one buffer, encrypts the buffer as a whole and writes it
	 * to the file. When the query fails, the file is still created but left empty, and the message
	 * reports an export error in which nothing was exported.
	 */
	public static String exportPatogens(Connection dbConnection, File file, IRifeLogger logger) {
		// Holds the plaintext of all lines, so the export can be encrypted with a single call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes;
		FileOutputStream fos = null;
		BufferedOutputStream bos;
		List<PatogenData> patogens;
		String message = Languages.getTranslation("MESSAGE_EXPORT_PATOGENS_OK");
		// The key comes from the same EncDec.getKey call and passphrase string as in
		// importPatogens, which keeps the two methods compatible.
		SecretKey key = EncDec.getKey(logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");

		// The query runs before the file is opened, so the target file is created even when the
		// query fails.
		patogens = exportListOfPatogens(dbConnection, logger);

		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);

			if (patogens != null) {
				// Each record supplies its own text through getDataLine, and no separator is added
				// here, so any line ending must come from getDataLine itself.
				for (PatogenData patogen : patogens) {
					// The text is encoded as UTF-8, the charset importPatogens decodes with.
					bytes = patogen.getDataLine().getBytes("utf-8");
					baos.write(bytes, 0, bytes.length);
				}

				byte[] encryptedData = EncDec.encryptData(baos.toByteArray(), key, logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");
				bos.write(encryptedData, 0, encryptedData.length);
			} else {
				message = String.format(Languages.getTranslation("EXPORT_ERR"),
						Languages.getTranslation("NO_EXPORT").trim());
			}

			// Closing the buffered stream flushes it and also closes fos; the finally block closes
			// fos again, which also covers the path where a write threw before these lines.
			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
		} catch (IOException ex) {
			// A write failure replaces any earlier message with EXPORT_ERR and the exception text.
			message = String.format(Languages.getTranslation("EXPORT_ERR"), ex.toString());
			logger.logDB("DBCreator", ex.toString());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				logger.logDB("DBCreator", ex.toString());
			}
		}

		return message;
	}

	/**
	 * The LEFT JOIN yields one row per frequency, plus one row with every frequency column NULL
	 * for a patogen that has none. Such a row carries FREQ_TO as null, so the import stores the
	 * patogen without adding a frequency. The method returns null only after an
	 * SQLException, which is logged here and which exportPatogens reports as an export error.
	 */
	public static List<PatogenData> exportListOfPatogens(Connection dbConnection, IRifeLogger logger) {
		ResultSet results = null;
		List<PatogenData> patogens = new Vector<PatogenData>();
		// Both column lists include ID_PATOGEN, so the joined row holds two columns of that name;
		// a getter by label returns the first matching column.
		String patogensFields = "P.ID_PATOGEN, P.SHORT_NAME, P.LONG_NAME, P.DESCRIPTION";
		String frequenciesFields = "F.ID_FREQUENCY, F.ID_PATOGEN, F.CONST_FREQ, F.FREQ_FROM, F.FREQ_TO, F.SHIFT_SPEED, F.HZ_KHZ, F.LEN_HOURS, F.LEN_MINUTES, F.LEN_SECONDS";

		try {
			PreparedStatement stmtSelectPatogens = dbConnection
					.prepareStatement(
							String.format(
									"SELECT %s, %s FROM Ravo_Rife_DB.PATOGENS P LEFT JOIN Ravo_Rife_DB.FREQUENCIES F ON P.ID_PATOGEN = F.ID_PATOGEN",
									patogensFields, frequenciesFields),
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			results = stmtSelectPatogens.executeQuery();
			// Loop flag; it becomes false when next() moves past the last row.
			boolean goOn = true;

			// For an empty PATOGENS table first() is false, so an empty, non-null list is
			// returned, and exportPatogens then writes an encrypted empty buffer.
			if (results.first()) {
				while (goOn) {
					boolean constFreq; 
					Long freqFrom;

					// For a constant frequency, FREQ_FROM is dropped and passed as null, because
					// the import stores FREQ_TO in both columns of such rows. On the
					// frequency-less row of the LEFT JOIN, getBoolean of NULL gives false and
					// getLong of NULL gives 0, so freqFrom becomes 0 there.
					if (results.getBoolean("CONST_FREQ")) {
						constFreq = true;
						freqFrom = null;
					} else {
						constFreq = false;
						freqFrom = results.getLong("FREQ_FROM");
					}

					// FREQ_TO is read with getObject, so SQL NULL reaches PatogenData as a null
					// Long rather than 0. The shift speed and the duration columns use primitive
					// getters, so NULL reaches it as 0 or false.
					patogens.add(new PatogenData(results.getString("SHORT_NAME"), results.getString("LONG_NAME"),
							results.getString("DESCRIPTION"), constFreq, freqFrom, (Long) results.getObject("FREQ_TO"),
							results.getLong("SHIFT_SPEED"), results.getBoolean("HZ_KHZ"), results.getInt("LEN_HOURS"),
							results.getInt("LEN_MINUTES"), results.getInt("LEN_SECONDS")));

					goOn = results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB("DBCreator", String.format(Languages.getTranslation("EXPORT_ERR"), ex.toString()));
			// null is the failure signal that exportPatogens checks; the error itself has already
			// been logged on the line above.
			patogens = null;
		}
		return patogens;
	}

	/**
	 * Merges parsed records into PATOGENS and FREQUENCIES. A record whose SHORT_NAME already
	 * exists keeps that pathogen's ID, and only its DESCRIPTION is replaced; otherwise a new
	 * pathogen row is inserted. Its frequency is then added unless an equal one is already stored
	 * for that pathogen. Several records may share a SHORT_NAME: the first inserts the pathogen,
	 * and later ones refresh the description and add frequencies. The connection's auto-commit
	 * setting is not changed here, so with auto-commit on, rows written before an SQLException
	 * stay stored.
	 */
	public static String importListOfPatogens(Connection dbConnection, List<PatogenData> patogens,
			Main statusWindow) {
		String message = Languages.getTranslation("MESSAGE_IMPORT_PATOGENS_OK");
		ResultSet results = null;
		PreparedStatement stmtSelectMaxFrequencyID;
		long patogenID;
		long maxPatogenID;
		long maxFrequencyID;
		int patogenCount = 0;
		// Denominator of the write-phase progress. An empty list never enters the loop, so this
		// zero is never divided by.
		int totalPatogens = patogens.size();
		
		try {
			PreparedStatement stmtSelectMaxPatogenID = dbConnection.prepareStatement(
					"SELECT MAX(ID_PATOGEN) AS MAX_ID FROM Ravo_Rife_DB.PATOGENS",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			results = stmtSelectMaxPatogenID.executeQuery();

			// MAX over an empty table returns one row holding NULL, which getLong reads as 0, so
			// pathogen IDs start at 1.
			if (results.first()) {
				maxPatogenID = results.getLong("MAX_ID");
			} else {
				maxPatogenID = 0;
			}

			// Lookup by SHORT_NAME, which serves as the natural key of a pathogen in the import.
			PreparedStatement stmtSelectPatogenShortName = dbConnection.prepareStatement(
					"SELECT ID_PATOGEN, SHORT_NAME FROM Ravo_Rife_DB.PATOGENS WHERE SHORT_NAME=?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			PreparedStatement stmtInsertPatogen = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.PATOGENS (ID_PATOGEN, SHORT_NAME, LONG_NAME, " + 
					"DESCRIPTION) VALUES (?, ?, ?, ?)");

			// The update is matched by SHORT_NAME, so every row with that name receives the new
			// description.
			PreparedStatement stmtUpdateDescription = dbConnection.prepareStatement(
					"UPDATE Ravo_Rife_DB.PATOGENS SET DESCRIPTION=? WHERE SHORT_NAME=?");

			// Duplicate test for a range frequency: same pathogen, kind, both bounds and unit.
			// Shift speed and duration are not compared, so a range that differs only in those
			// already counts as present.
			PreparedStatement stmtSelectFromToFrequency = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.FREQUENCIES " +
					"WHERE ID_PATOGEN=? AND CONST_FREQ=? AND " +
						   "FREQ_FROM=? AND FREQ_TO=? AND HZ_KHZ=?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Duplicate test for a constant frequency: it compares only FREQ_TO, the column that
			// holds the value of a constant row.
			PreparedStatement stmtSelectConstantFrequency = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.FREQUENCIES " +
					"WHERE ID_PATOGEN=? AND CONST_FREQ=? AND " +
					 					 "FREQ_TO=? AND HZ_KHZ=?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Frequency IDs are numbered separately for each pathogen, so the maximum is taken
			// over one ID_PATOGEN only.
			stmtSelectMaxFrequencyID = dbConnection.prepareStatement(
					"SELECT MAX(ID_FREQUENCY) AS MAX_ID FROM Ravo_Rife_DB.FREQUENCIES " +
											 "WHERE ID_PATOGEN=?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			PreparedStatement stmtInsertFrequency = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.FREQUENCIES " +
							 		  "(ID_FREQUENCY, ID_PATOGEN, " + 
							 		  "CONST_FREQ, FREQ_FROM, FREQ_TO, SHIFT_SPEED, " + 
							 		  "HZ_KHZ, LEN_HOURS, LEN_MINUTES, LEN_SECONDS" +
							 		  ") VALUES " +
							 		  "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			statusWindow.setStatusText(Languages.getTranslation("UPDATE_RUNNING_1"));

			for (PatogenData patogenData : patogens) {
				stmtSelectPatogenShortName.setString(1, patogenData.shortName);
				// results is reused for several queries, and executing a statement again closes
				// the result set it returned before.
				results = stmtSelectPatogenShortName.executeQuery();

				// An existing name keeps its stored ID and LONG_NAME; only the description from
				// the file is written.
				if (results.first()) {
					patogenID = results.getLong("ID_PATOGEN");

					stmtUpdateDescription.clearParameters();
					stmtUpdateDescription.setClob(1, new StringReader(patogenData.description));
					stmtUpdateDescription.setString(2, patogenData.shortName);
					stmtUpdateDescription.executeUpdate();
				} else {
					// New pathogens get consecutive IDs counted up from the maximum read once
					// before the loop. For example, with MAX_ID 40, three new names get 41, 42 and
					// 43. The count assumes no other writer inserts pathogens during the import.
					maxPatogenID++;
					patogenID = maxPatogenID;

					stmtInsertPatogen.clearParameters();
					stmtInsertPatogen.setLong(1, patogenID);
					stmtInsertPatogen.setString(2, patogenData.shortName);
					stmtInsertPatogen.setString(3, patogenData.longName);
					stmtInsertPatogen.setClob(4, new StringReader(patogenData.description));
					stmtInsertPatogen.executeUpdate();
				}

				// A record without FREQ_TO, such as the export row of a pathogen that has no
				// frequencies, only creates or updates the pathogen.
				if (patogenData.freqTo != null) {
					if (patogenData.constantFreq) {
						stmtSelectConstantFrequency.clearParameters();
						stmtSelectConstantFrequency.setLong(1, patogenID);
						stmtSelectConstantFrequency.setBoolean(2, true);
						stmtSelectConstantFrequency.setLong(3, patogenData.freqTo);
						stmtSelectConstantFrequency.setBoolean(4, patogenData.hzKhz);
						results = stmtSelectConstantFrequency.executeQuery();
					} else {
						stmtSelectFromToFrequency.clearParameters();
						stmtSelectFromToFrequency.setLong(1, patogenID);
						stmtSelectFromToFrequency.setBoolean(2, false);
						stmtSelectFromToFrequency.setLong(3, patogenData.freqFrom);
						stmtSelectFromToFrequency.setLong(4, patogenData.freqTo);
						stmtSelectFromToFrequency.setBoolean(5, patogenData.hzKhz);
						results = stmtSelectFromToFrequency.executeQuery();
					}

					// insert the frequency only when the patogen does not have it yet
					if (!results.first()) {
						// Only one parameter exists, and setting it replaces the previous value,
						// so no clearParameters call is needed here.
						stmtSelectMaxFrequencyID.setLong(1, patogenID);
						results = stmtSelectMaxFrequencyID.executeQuery();

						// A pathogen with no frequencies reads the NULL maximum as 0, so its first
						// frequency gets ID 1; with existing IDs 1 to 3 the new one gets 4.
						if (results.first()) {
							maxFrequencyID = results.getLong("MAX_ID");
						} else {
							maxFrequencyID = 0;
						}

						maxFrequencyID++;

						stmtInsertFrequency.clearParameters();
						stmtInsertFrequency.setLong(1, maxFrequencyID);
						stmtInsertFrequency.setLong(2, patogenID);
						stmtInsertFrequency.setBoolean(3, patogenData.constantFreq);

						// A constant frequency stores its value in both FREQ_FROM and FREQ_TO, the
						// same layout saveFrequency writes and exportListOfPatogens expects.
						if (!patogenData.constantFreq) {
							stmtInsertFrequency.setLong(4, patogenData.freqFrom);
						} else {
							stmtInsertFrequency.setLong(4, patogenData.freqTo);
						}

						stmtInsertFrequency.setLong(5, patogenData.freqTo);

						// A missing shift speed is stored as SQL NULL, not as 0.
						if (patogenData.shiftSpeed != null) {
							stmtInsertFrequency.setLong(6, patogenData.shiftSpeed);
						} else {
							stmtInsertFrequency.setNull(6, Types.BIGINT);
						}
						
						stmtInsertFrequency.setBoolean(7, patogenData.hzKhz);
						stmtInsertFrequency.setInt(8, patogenData.lenHours);
						stmtInsertFrequency.setInt(9, patogenData.lenMinutes);
						stmtInsertFrequency.setInt(10, patogenData.lenSeconds);
						stmtInsertFrequency.executeUpdate();
					}
				}
					
				patogenCount++;
				
				// The write phase fills the upper half of the 0 to 1000 range, after the read
				// phase in importPatogens has filled the lower half. For example, record 50 of 200
				// gives 50 / 200 * 500 = 125, shown as 625.
				Double ratio = (double) patogenCount / totalPatogens * 500.0f;
				statusWindow.setProgress(500 + ratio.intValue());
			}
			
		} catch (SQLException ex) {
			// The error text becomes the message; statements that already ran are not undone here.
			message = String.format(Languages.getTranslation("IMPORT_ERR"), ex.toString());
		}
		return message;
	}

	/**
	 * Lists every FREQUENCIES row of one pathogen, joined to PATOGENS only to attach its
	 * SHORT_NAME. The query has no ORDER BY, so rows come in the database's own order. A pathogen
	 * without frequencies, or a failed query, yields an empty list.
	 */
	public static List<DBFrequencyRecord> loadFrequenciesForPatogen(long patogenID, Connection dbConnection,
			IRifeLogger logger) {
		List<DBFrequencyRecord> frequencies = new Vector<DBFrequencyRecord>();

		try {
			PreparedStatement stmtSelectFrequencies = dbConnection.prepareStatement(
							"SELECT * FROM Ravo_Rife_DB.FREQUENCIES F, Ravo_Rife_DB.PATOGENS P " +
													"WHERE (F.ID_PATOGEN=?) AND " +
														  "(P.ID_PATOGEN = F.ID_PATOGEN)",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmtSelectFrequencies.clearParameters();
			stmtSelectFrequencies.setLong(1, patogenID);
			ResultSet results = stmtSelectFrequencies.executeQuery();

			if (results.first()) {
				// first() moves to the first row and next() runs after each add; isAfterLast turns
				// true once next() has passed the last row, which ends the loop.
				while (!results.isAfterLast()) {
					boolean hzKhz = results.getBoolean("HZ_KHZ");

					// The primitive getters turn NULL columns into 0 or false, so a record never
					// carries null for FREQ_FROM or SHIFT_SPEED from this method.
					frequencies.add(new DBFrequencyRecord(results.getString("SHORT_NAME"), 
										  results.getLong("ID_FREQUENCY"),
										  results.getLong("ID_PATOGEN"), 
										  results.getBoolean("CONST_FREQ"), 
										  results.getLong("FREQ_FROM"), 
										  results.getLong("FREQ_TO"), 
										  results.getLong("SHIFT_SPEED"), 
										  hzKhz, 
										  results.getInt("LEN_HOURS"), 
										  results.getInt("LEN_MINUTES"), 
										  results.getInt("LEN_SECONDS")));

					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadFrequenciesForPatogen: %s", ex.toString()));
		}

		return frequencies;
	}

	/**
	 * Loads the frequency entries saved with a batch in ID_BAT_FREQ order, which is the list order
	 * updateBatch used to store them. Each record carries the values copied into the batch, not
	 * the current FREQUENCIES row. The LEFT OUTER JOIN keeps entries whose pathogen no longer
	 * exists; their name and pathogen fields then come back null.
	 */
	public static List<DBFrequencyRecord> loadFrequenciesForBatch(long batchID, Connection dbConnection,
			IRifeLogger logger) {
		List<DBFrequencyRecord> frequencies = new Vector<DBFrequencyRecord>();

		try {
			PreparedStatement stmtSelectFrequencies = dbConnection.prepareStatement(
							"SELECT * FROM Ravo_Rife_DB.BATCHES_FREQUENCIES BF" +
											 " LEFT OUTER JOIN Ravo_Rife_DB.PATOGENS P" +
											 " ON BF.ID_PATOGEN = P.ID_PATOGEN" +
											 " WHERE ID_BATCH=? ORDER BY ID_BAT_FREQ",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmtSelectFrequencies.clearParameters();
			stmtSelectFrequencies.setLong(1, batchID);
			ResultSet results = stmtSelectFrequencies.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					// The pathogen data of each entry is wrapped in its own DBPatogenRecord built
					// from the same joined row, so every entry of a pathogen gets a separate
					// record object.
					frequencies.add(new DBFrequencyRecord(results.getString("SHORT_NAME"), 
												results.getLong("ID_BAT_FREQ"),
												results.getLong("ID_PATOGEN"), 
												results.getBoolean("CONST_FREQ"), 
												results.getLong("FREQ_FROM"), 
												results.getLong("FREQ_TO"), 
												results.getLong("SHIFT_SPEED"),
												results.getBoolean("HZ_KHZ"), 
												results.getInt("LEN_HOURS"), 
												results.getInt("LEN_MINUTES"), 
												results.getInt("LEN_SECONDS"), 
												new DBPatogenRecord(results.getLong("ID_PATOGEN"),
																	results.getString("SHORT_NAME"),
																	results.getString("LONG_NAME"), 
																	results.getString("DESCRIPTION"))));

					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.enableOutput(true);
			logger.logDB(DBCreator.class.getName(), String.format("loadFrequenciesForBatch: %s", ex.toString()));
		}

		return frequencies;
	}

	/**
	 * Builds a batch's list from the current FREQUENCIES rows instead of the values saved in the
	 * batch. Each batch entry is joined to every frequency of its pathogen by ID_PATOGEN alone. An
	 * entry whose pathogen now has three frequencies therefore yields three records, and an entry
	 * whose pathogen has none, or no longer exists, yields none.
	 */
	public static List<DBFrequencyRecord> loadActualizedFrequenciesForBatch(long batchID, Connection dbConnection,
			IRifeLogger logger) {
		List<DBFrequencyRecord> frequencies = new Vector<DBFrequencyRecord>();

		try {
			StringBuilder fields = new StringBuilder();

			// The aliases keep the same-named columns of BATCHES_FREQUENCIES and FREQUENCIES
			// apart, so each getter below reads the intended table.
			fields.append("P.SHORT_NAME AS P_SHORT_NAME, ");
			fields.append("BF.ID_BAT_FREQ AS BF_ID_BAT_FREQ, ");
			fields.append("BF.ID_PATOGEN AS BF_ID_PATOGEN, ");
			fields.append("F.CONST_FREQ AS F_CONST_FREQ, ");
			fields.append("F.FREQ_FROM AS F_FREQ_FROM, ");
			fields.append("F.FREQ_TO AS F_FREQ_TO, ");
			fields.append("F.SHIFT_SPEED AS F_SHIFT_SPEED, ");
			fields.append("F.HZ_KHZ AS F_HZ_KHZ, ");
			fields.append("F.LEN_HOURS AS F_LEN_HOURS, ");
			fields.append("F.LEN_MINUTES AS F_LEN_MINUTES, ");
			fields.append("F.LEN_SECONDS AS F_LEN_SECONDS ");

			PreparedStatement stmtSelectFrequencies = dbConnection.prepareStatement(String.format(
							"SELECT %s FROM Ravo_Rife_DB.BATCHES_FREQUENCIES BF, " +
										   "Ravo_Rife_DB.FREQUENCIES F, " +
										   "Ravo_Rife_DB.PATOGENS P " +
							 				   "WHERE (BF.ID_BATCH=?) AND " + 
										         "(BF.ID_PATOGEN = F.ID_PATOGEN) AND " +
							 			         "(F.ID_PATOGEN = P.ID_PATOGEN) ORDER BY ID_BAT_FREQ", fields.toString()),
							ResultSet.TYPE_SCROLL_INSENSITIVE, 
							ResultSet.CONCUR_READ_ONLY);

			stmtSelectFrequencies.clearParameters();
			stmtSelectFrequencies.setLong(1, batchID);
			ResultSet results = stmtSelectFrequencies.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					frequencies.add(new DBFrequencyRecord(results.getString("P_SHORT_NAME"), 
										  results.getLong("BF_ID_BAT_FREQ"),
										  results.getLong("BF_ID_PATOGEN"), 
										  results.getBoolean("F_CONST_FREQ"), 
										  results.getLong("F_FREQ_FROM"), 
										  results.getLong("F_FREQ_TO"), 
										  results.getLong("F_SHIFT_SPEED"),
										  results.getBoolean("F_HZ_KHZ"), 
										  results.getInt("F_LEN_HOURS"), 
										  results.getInt("F_LEN_MINUTES"),
										  results.getInt("F_LEN_SECONDS")));

					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(),
					String.format("loadActualizedFrequenciesForBatch: %s", ex.toString()));
		}

		return frequencies;
	}

	/**
	 * Removes a pathogen together with its patient links, frequencies and batch entries in one
	 * transaction. Any SQLException rolls back all four deletes and restores auto-commit. Errors
	 * are only logged, so the caller gets no signal of success or failure.
	 */
	public static void deletePatogen(Connection dbConnection, IRifeLogger logger, long patogenId) {
		try {
			// With auto-commit off, the four deletes take effect together at commit or not at all.
			dbConnection.setAutoCommit(false);

			PreparedStatement stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.PATOGENS WHERE ID_PATOGEN = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patogenId);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.PATIENTS_PATOGENS WHERE ID_PATOGEN = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patogenId);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection
					.prepareStatement("DELETE FROM Ravo_Rife_DB.FREQUENCIES WHERE ID_PATOGEN = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patogenId);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.BATCHES_FREQUENCIES WHERE ID_PATOGEN = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patogenId);
			stmtDelete.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("deletePatogen: %s", ex.toString()));

			try {
				// Auto-commit is switched back on after the rollback, so later methods that rely
				// on it are not left in manual mode.
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("deletePatogen rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Deletes the patient's batch links and then the patient row in one transaction. This method
	 * touches neither PATIENTS_PATOGENS nor the BATCHES rows themselves.
	 */
	public static void deletePatient(Connection dbConnection, IRifeLogger logger, long patientId) {
		try {
			dbConnection.setAutoCommit(false);

			PreparedStatement stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.PATIENTS_BATCHES WHERE ID_PATIENT = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patientId);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection.prepareStatement("DELETE FROM Ravo_Rife_DB.PATIENTS WHERE ID_PATIENT = ?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, patientId);
			stmtDelete.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("deletePatient: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("deletePatient rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Removes the listed patient-pathogen links with one prepared statement. It uses no
	 * transaction of its own, so with auto-commit on, links removed before an SQLException stay
	 * removed. An empty list deletes nothing.
	 */
	public static void deletePatogensForPatient(long idPatient, List<DBPatogenRecord> patogens,
			Connection dbConnection, IRifeLogger logger) {

		try {
			PreparedStatement stmtDelete = dbConnection
					.prepareStatement("DELETE FROM Ravo_Rife_DB.PATIENTS_PATOGENS "
									+ "WHERE ID_PATIENT=? AND ID_PATOGEN=?");
			stmtDelete.clearParameters();
			// Parameter 1 stays bound across executions, which is why it is set once before the
			// loop and only parameter 2 changes for each item.
			stmtDelete.setLong(1, idPatient);

			for (DBPatogenRecord patogen : patogens) {
				stmtDelete.setLong(2, patogen.IDPatogen);
				stmtDelete.executeUpdate();
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(),
					String.format("deletePatogensForPatient: %s", ex.toString()));
		}

	}

	/**
	 * Returns the patients linked to one pathogen through PATIENTS_PATOGENS, ordered by last name.
	 * The join is not DISTINCT, so a patient linked twice to the same pathogen appears twice.
	 */
	public static List<PatientData> getPatientsWithPatogen(Connection dbConnection, IRifeLogger logger,
			long patogenId) {
		StringBuilder patientFields = new StringBuilder();
		StringBuilder sqlQuery = new StringBuilder();

		patientFields.append("A.ID_PATIENT, A.FIRST_NAME, A.LAST_NAME, A.TITLE, ");
		patientFields.append("A.BIRTH_DATE, A.ADDRESS_1, A.ADDRESS_2, A.ADDRESS_3, ");
		patientFields.append("A.CITY, A.STATE, A.POSTAL_CODE, A.TELEPHONE, ");
		patientFields.append("A.EMAIL, A.NOTICE");

		sqlQuery.append("SELECT ");
		sqlQuery.append(patientFields);
		sqlQuery.append(" FROM Ravo_Rife_DB.PATIENTS_PATOGENS B, ");
		sqlQuery.append("Ravo_Rife_DB.PATIENTS A ");
		sqlQuery.append("WHERE B.ID_PATOGEN = ? AND B.ID_PATIENT = A.ID_PATIENT");
		sqlQuery.append(" ORDER BY LAST_NAME");

		List<PatientData> patients = new Vector<PatientData>();

		try {
			PreparedStatement stmtSelect = dbConnection.prepareStatement(sqlQuery.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmtSelect.clearParameters();
			stmtSelect.setLong(1, patogenId);
			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					patients.add(new PatientData(results.getLong("ID_PATIENT"), 
											results.getString("FIRST_NAME"), 
											results.getString("LAST_NAME"), 
											results.getString("TITLE"), 
											results.getDate("BIRTH_DATE"), 
											results.getString("ADDRESS_1"), 
											results.getString("ADDRESS_2"), 
											results.getString("ADDRESS_3"),
											results.getString("CITY"), 
											results.getString("STATE"), 
											results.getString("POSTAL_CODE"), 
											results.getString("TELEPHONE"), 
											results.getString("EMAIL"),
											results.getString("NOTICE")));

					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("getPatientsWithPatogen: %s", ex.toString()));
		}

		return patients;
	}

	/**
	 * Creates a new encrypted embedded Derby database named Ravo_Rife_DB inside folder and builds
	 * its tables. It points derby.system.home at the folder, closes the passed connection and
	 * loads the embedded driver. It then connects with create=true and a boot password derived
	 * through EncDec.getKey, runs createTables and closes its own connection. It returns
	 * MESSAGE_OK, the createTables result, or an exception text.
	 */
	public static String createDB(File folder, Connection dbConnection, IRifeLogger logger) {
		String message = MESSAGE_OK;

		String newPath = folder.getAbsolutePath(); 
		// System properties are process-wide, so this setting also applies to Derby connections
		// made later in the same JVM.
		System.setProperty("derby.system.home", newPath);

		try {
			if (dbConnection != null) {
				// The caller's connection is closed here; reassigning the parameter below changes
				// only the local copy, so the caller's variable still refers to the closed
				// connection.
				dbConnection.close();
			}

			dbConnection = null;
			// Loading the EmbeddedDriver class registers it with DriverManager, which the
			// getConnection call below needs.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
		} catch (SQLException ex) {
			return ex.toString();
		} catch (InstantiationException ex) {
			return ex.toString();
		} catch (IllegalAccessException ex) {
			return ex.toString();
		} catch (ClassNotFoundException ex) {
			return ex.toString();
		}

		// The boot password is the derived key's raw bytes read as a String in the platform
		// charset; the database can later be opened only with the same derivation.
		String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());

		// For folder /data the URL becomes
		// jdbc:derby:/data/Ravo_Rife_DB;create=true;dataEncryption=true;encryptionAlgorithm=Blowfish/CBC/NoPadding;bootPassword=
		// followed by the key text.
		String strUrl = "jdbc:derby:".concat(newPath).concat(File.separator).concat("Ravo_Rife_DB")
				.concat(";create=true;").concat("dataEncryption=true;")
				.concat("encryptionAlgorithm=Blowfish/CBC/NoPadding;").concat("bootPassword=").concat(key);

		try {
			dbConnection = DriverManager.getConnection(strUrl);
		} catch (SQLException ex) {
			logger.enableOutput(true);
			logger.logDB("DBCreator", ex.toString());
			message = ex.toString();

			// A chained next exception is logged as well and appended on a new line, so the caller
			// sees both texts.
			if (ex.getNextException() != null) {
				logger.logDB("DBCreator", ex.getNextException().toString());
				message = message.concat("\n").concat(ex.getNextException().toString());
			}

			logger.enableOutput(false);
			return message;
		}

		message = createTables(dbConnection);

		// The caller connects to the new database on its own, so this connection is closed.
		try {
			dbConnection.close();
		} catch (SQLException ex) {
			logger.logDB("DBCreator", ex.toString());
		}
		return message;
	}

	/**
	 * Runs the DROP commands in list order through one Statement and stops at the first failure,
	 * returning its error text followed by the failing command. Tables dropped before that stay
	 * dropped, since no rollback is attempted.
	 */
	public static String dropTables(Connection dbConnection) {
		List<String> dropTableCommands = makeDropTableCommandsList();
		String message = MESSAGE_OK;

		Statement statement = null;

		try {
			statement = dbConnection.createStatement();
		} catch (SQLException ex) {
			return ex.toString();
		}

		for (String command : dropTableCommands) {
			try {
				statement.execute(command);
			} catch (SQLException ex) {
				return String.format("%s:\n%s", ex.toString(), command); 
			}
		}

		return message;
	}

	/**
	 * Runs each CREATE TABLE in list order and stops at the first failure, returning the error
	 * text and the command. After all tables exist it inserts the single DB_INFO row. Tables
	 * created before a failure remain in place.
	 */
	public static String createTables(Connection dbConnection) {
		List<String> createTableCommands = makeCreateTableCommandsList();
		String message = MESSAGE_OK;

		Statement statement = null;

		try {
			statement = dbConnection.createStatement();
		} catch (SQLException ex) {
			return ex.toString();
		}

		for (String command : createTableCommands) {
			try {
				statement.execute(command);
			} catch (SQLException ex) {
				return String.format("%s:\n%s", ex.toString(), command);
			}
		}

		PreparedStatement stmtInsert = null;

		try {
			stmtInsert = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.DB_INFO(VERSION, DESCRIPTION) VALUES (?, ?)",
					Statement.RETURN_GENERATED_KEYS);

			stmtInsert.clearParameters();
			stmtInsert.setString(1, DB_INFO_VERSION);
			stmtInsert.setString(2, DB_INFO_DESCRIPTION);

			int rowCount = stmtInsert.executeUpdate();

			// executeUpdate returns the number of rows inserted; anything other than one row is
			// reported as DB_ERR_SYS_TABLE.
			if (rowCount != 1) {
				message = Languages.getTranslation("DB_ERR_SYS_TABLE");
			}

		} catch (SQLException ex) {
			return String.format("%s", ex.toString());
		}

		return message;
	}

	/**
	 * Holds one DROP TABLE for each of the nine tables that makeCreateTableCommandsList creates.
	 * No foreign keys are declared, so the order does not have to follow dependencies.
	 */
	private static List<String> makeDropTableCommandsList() {
		List<String> commands = new ArrayList<String>();

		commands.add("DROP TABLE Ravo_Rife_DB.DB_INFO");
		commands.add("DROP TABLE Ravo_Rife_DB.PATIENTS_BATCHES");
		commands.add("DROP TABLE Ravo_Rife_DB.PATIENTS_PATOGENS");
		commands.add("DROP TABLE Ravo_Rife_DB.BATCHES");
		commands.add("DROP TABLE Ravo_Rife_DB.BATCHES_FREQUENCIES");
		commands.add("DROP TABLE Ravo_Rife_DB.FREQUENCIES");
		commands.add("DROP TABLE Ravo_Rife_DB.PATOGENS");
		commands.add("DROP TABLE Ravo_Rife_DB.PATIENTS");
		commands.add("DROP TABLE Ravo_Rife_DB.START_FREQUENCIES");

		return commands;
	}

	/**
	 * Defines the schema with plain columns only: no primary keys, unique constraints or foreign
	 * keys. Uniqueness of IDs and names therefore depends on the MAX+1 allocation and on the
	 * checks in patogenNamesCount and patientsCount. Flag columns such as CONST_FREQ and HZ_KHZ
	 * are INTEGER, and the code writes and reads them through the boolean setters and getters.
	 */
	private static List<String> makeCreateTableCommandsList() {
		List<String> commands = new ArrayList<String>();

		// One row is expected here; createTables inserts it and updateDBVersion changes its
		// version.
		commands.add("CREATE TABLE Ravo_Rife_DB.DB_INFO (" + 
							  "DESCRIPTION    VARCHAR(20)," +
							  "VERSION        VARCHAR(20)" +
							  ")");

		commands.add("CREATE TABLE Ravo_Rife_DB.PATIENTS_BATCHES (" + 
										   "ID_PATIENT     BIGINT," +
										   "ID_BATCH       BIGINT" + 
										   ")");

		commands.add("CREATE TABLE Ravo_Rife_DB.PATIENTS_PATOGENS (" + 
											  "ID_PATIENT     BIGINT," +
											  "ID_PATOGEN     BIGINT" + 
											  ")");

		commands.add("CREATE TABLE Ravo_Rife_DB.BATCHES (" + 
										"ID_BATCH       BIGINT," +
										"DESCRIPTION    CLOB" + 
										")");

		// BATCHES_FREQUENCIES keeps its own copy of each frequency's values, so a saved batch does
		// not change when FREQUENCIES changes. ID_BAT_FREQ holds the entry's position in the
		// batch.
		commands.add("CREATE TABLE Ravo_Rife_DB.BATCHES_FREQUENCIES (" + 
												"ID_BATCH       BIGINT," +
												"ID_BAT_FREQ    INT," +
												"ID_PATOGEN     BIGINT," +
												"CONST_FREQ     INTEGER," + 
												"FREQ_FROM      BIGINT," +
												"FREQ_TO        BIGINT," +
												"SHIFT_SPEED    BIGINT," +
												"HZ_KHZ         INTEGER," + 
												"LEN_HOURS      INTEGER," +
												"LEN_MINUTES    INTEGER," + 
												"LEN_SECONDS    INTEGER)");

		// ID_FREQUENCY is unique only within one ID_PATOGEN, and saveFrequency and deleteFrequency
		// always use the pair.
		commands.add("CREATE TABLE Ravo_Rife_DB.FREQUENCIES (" +
										 "ID_FREQUENCY   BIGINT," +
										 "ID_PATOGEN     BIGINT," +
										 "CONST_FREQ     INTEGER," + 
										 "FREQ_FROM      BIGINT," +
										 "FREQ_TO        BIGINT," + 
										 "SHIFT_SPEED    BIGINT," +
										 "HZ_KHZ         INTEGER," + 
										 "LEN_HOURS      INTEGER," +
										 "LEN_MINUTES    INTEGER," + 
										 "LEN_SECONDS    INTEGER" +
										 ")");

		// SHORT_NAME is limited to 16 characters and serves as the lookup key in
		// importListOfPatogens and patogenNamesCount.
		commands.add("CREATE TABLE Ravo_Rife_DB.PATOGENS (" + 
									 "ID_PATOGEN     BIGINT," +
									 "SHORT_NAME     VARCHAR(16)," +
									 "LONG_NAME      VARCHAR(300)," + 
									 "DESCRIPTION    CLOB" + ")");

		commands.add("CREATE TABLE Ravo_Rife_DB.PATIENTS (" + 
									 "ID_PATIENT     BIGINT," +
									 "FIRST_NAME     VARCHAR(50)," +
									 "LAST_NAME      VARCHAR(50)," +
									 "TITLE          VARCHAR(20)," +
									 "BIRTH_DATE     DATE," +
									 "ADDRESS_1      VARCHAR(50)," +
									 "ADDRESS_2      VARCHAR(50)," +
									 "ADDRESS_3      VARCHAR(50)," +
									 "CITY           VARCHAR(50)," +
									 "STATE          VARCHAR(50)," + 
									 "POSTAL_CODE    VARCHAR(20)," +
									 "TELEPHONE      VARCHAR(20)," +
									 "EMAIL          VARCHAR(50)," +
									 "NOTICE         CLOB" + 
									 ")");

		// Each row links a range FOR_FREQ_FROM to FOR_FREQ_TO, each bound with its own regime
		// column, to one frequency program described by the remaining columns.
		commands.add("CREATE TABLE Ravo_Rife_DB.START_FREQUENCIES (" + 
											  "FOR_FREQ_FROM        BIGINT," +
										      "FOR_FREQ_REGIME_FROM INTEGER," +
										      "FOR_FREQ_TO          BIGINT," +
											  "FOR_FREQ_REGIME_TO   INTEGER," +
											  "CONST_FREQ           INTEGER," +
											  "FREQ_FROM            BIGINT," +
											  "FREQ_TO              BIGINT," +
											  "SHIFT_SPEED          BIGINT," +
											  "HZ_KHZ               INTEGER," +
											  "LEN_HOURS            INTEGER," +
											  "LEN_MINUTES          INTEGER," +
											  "LEN_SECONDS          INTEGER)");

		return commands;
	}

	/**
	 * Returns every pathogen ordered by LONG_NAME, or an empty list after an SQLException.
	 */
	public static List<DBPatogenRecord> loadAllPatogens(Connection dbConnection, IRifeLogger logger) {
		List<DBPatogenRecord> patogens = new Vector<DBPatogenRecord>();

		try {
			PreparedStatement stmtSelectPatogens = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.PATOGENS ORDER BY LONG_NAME",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelectPatogens.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					patogens.add(new DBPatogenRecord(results.getLong("ID_PATOGEN"), 
											results.getString("SHORT_NAME"),
											results.getString("LONG_NAME"), 
											results.getString("DESCRIPTION")));

					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadAllPatogens: %s", ex.toString()));
		}

		return patogens;
	}

	/**
	 * Joins PATOGENS with PATIENTS_PATOGENS to return the pathogens linked to one patient, ordered
	 * by SHORT_NAME; an error yields an empty list.
	 */
	public static List<DBPatogenRecord> loadPatogensForPatient(long idPatient, Connection dbConnection,
			IRifeLogger logger) {
		List<DBPatogenRecord> patogens = new Vector<DBPatogenRecord>();

		try {
			PreparedStatement stmtSelectPatogens = dbConnection.prepareStatement(
									"SELECT * FROM Ravo_Rife_DB.PATOGENS P, Ravo_Rife_DB.PATIENTS_PATOGENS PP " + 
									"WHERE P.ID_PATOGEN=PP.ID_PATOGEN AND PP.ID_PATIENT=?" +
									"ORDER BY SHORT_NAME",
									ResultSet.TYPE_SCROLL_INSENSITIVE, 
									ResultSet.CONCUR_READ_ONLY);

			stmtSelectPatogens.clearParameters();
			stmtSelectPatogens.setLong(1, idPatient);
			ResultSet results = stmtSelectPatogens.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					patogens.add(new DBPatogenRecord(results.getLong("ID_PATOGEN"), 
											results.getString("SHORT_NAME"),
											results.getString("LONG_NAME"), 
											results.getString("DESCRIPTION")));
					
					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadPatogensForPatient: %s", ex.toString()));
		}

		return patogens;
	}

	/**
	 * Links each listed pathogen to the patient. For each item it first deletes any existing link
	 * and then inserts one, so a pathogen already linked, or repeated in the list, still ends with
	 * exactly one link. Each item commits on its own, so a failure rolls back only the current
	 * item, and earlier items stay linked.
	 */
	public static void addPatogensForPatient(List<DBPatogenRecord> patogens, long iDPatient, Connection dbConnection, 
			                               IRifeLogger logger) {
		try {
			PreparedStatement stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.PATIENTS_PATOGENS WHERE ID_PATIENT=? AND ID_PATOGEN=?");
	
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, iDPatient);

			PreparedStatement stmtInsert = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.PATIENTS_PATOGENS (ID_PATIENT, ID_PATOGEN) VALUES (?, ?)");
	
			stmtInsert.clearParameters();
			stmtInsert.setLong(1, iDPatient);

			for (DBPatogenRecord patogen : patogens) {
				// Auto-commit is turned off for each item so that its delete and insert commit
				// together.
				dbConnection.setAutoCommit(false);
				stmtDelete.setLong(2, patogen.IDPatogen);
				stmtDelete.executeUpdate();
				stmtInsert.setLong(2, patogen.IDPatogen);
				stmtInsert.executeUpdate();
				dbConnection.commit();
			}
			// Auto-commit is restored after the loop, including for an empty list that never
			// entered it.
			dbConnection.setAutoCommit(true);
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("addPatogensForPatient: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("addPatogensForPatient rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Complement of loadPatogensForPatient: the pathogens with no link to the patient, found with
	 * NOT IN over the patient's links and ordered by SHORT_NAME.
	 */
	public static List<DBPatogenRecord> loadPatogensNotForPatient(long idPatient, Connection dbConnection, 
			                                       IRifeLogger logger) {

		List<DBPatogenRecord> patogens = new Vector<DBPatogenRecord>();

		try {
			PreparedStatement stmtSelectPatogens = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.PATOGENS WHERE NOT (ID_PATOGEN IN " +
					"(SELECT ID_PATOGEN FROM Ravo_Rife_DB.PATIENTS_PATOGENS WHERE ID_PATIENT=?))" +
					"ORDER BY SHORT_NAME",
					ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_READ_ONLY);

			stmtSelectPatogens.clearParameters();
			stmtSelectPatogens.setLong(1, idPatient);
			ResultSet results = stmtSelectPatogens.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					patogens.add(new DBPatogenRecord(results.getLong("ID_PATOGEN"), 
											results.getString("SHORT_NAME"),
											results.getString("LONG_NAME"), 
											results.getString("DESCRIPTION")));
					
					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadPatogensNotForPatient: %s", ex.toString()));
		}

		return patogens;
	}

	/**
	 * Returns the patient's batches in case-insensitive order of their description. The CLOB is
	 * cast to VARCHAR(50) and upper-cased to give the sort key, so 'alpha' and 'Beta' sort as
	 * ALPHA before BETA, and only the first 50 characters count.
	 */
	public static List<BatchData> loadBatchesForPatient(long idPatient, Connection dbConnection, IRifeLogger logger) {
		List<BatchData> batches = new Vector<BatchData>();

		try {
			PreparedStatement stmtSelectBatches = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.BATCHES B, Ravo_Rife_DB.PATIENTS_BATCHES PB " +
					"WHERE B.ID_BATCH=PB.ID_BATCH AND PB.ID_PATIENT=? " +
					"ORDER BY UCASE(CAST(B.DESCRIPTION AS VARCHAR(50)))",
					ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_READ_ONLY);

			stmtSelectBatches.clearParameters();
			stmtSelectBatches.setLong(1, idPatient);
			ResultSet results = stmtSelectBatches.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					batches.add(new BatchData(results.getLong("ID_BATCH"), results.getString("DESCRIPTION")));
					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadBatchesForPatient: %s", ex.toString()));
			System.out.println(ex);
		}

		return batches;
	}

	/**
	 * Loads the start-frequency table; each row becomes a StartFrequency whose program is a
	 * PacketCmdRunCure built from the stored frequency columns. The sort key is FOR_FREQ_FROM
	 * times 1000 times its regime value: 5 with regime 1 gives 5000 and 3 with regime 2 gives
	 * 6000, so the second row comes later.
	 */
	public static List<StartFrequency> loadStartFrequencies(Connection dbConnection, IRifeLogger logger) {
		List<StartFrequency> frequencies = new Vector<StartFrequency>();

		try {
			PreparedStatement stmtSelectFrequencies = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.START_FREQUENCIES " +
							    		 "ORDER BY FOR_FREQ_FROM * (1000 * FOR_FREQ_REGIME_FROM)",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelectFrequencies.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					// CONST_FREQ is not read; the packet receives FREQ_FROM and FREQ_TO, which
					// saveStartFrequencies writes equal for a constant frequency. Regime columns
					// are read as bytes, and frequency columns as ints.
					frequencies.add(new StartFrequency(results.getLong("FOR_FREQ_FROM"), 
										  			   results.getByte("FOR_FREQ_REGIME_FROM"), 
										  			   results.getLong("FOR_FREQ_TO"), 
										  			   results.getByte("FOR_FREQ_REGIME_TO"),
										  			   new PacketCmdRunCure("STARTOVACI FR.", 
										  							   results.getInt("FREQ_FROM"), 
										  							   results.getInt("FREQ_TO"), 
										  							   results.getByte("HZ_KHZ"),
										  							   results.getInt("SHIFT_SPEED"), 
										  							   results.getInt("LEN_HOURS"), 
										  							   results.getInt("LEN_MINUTES"), 
										  							   results.getInt("LEN_SECONDS"))));
					
					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadStartFrequencies: %s", ex.toString()));
		}

		return frequencies;
	}

	/**
	 * Replaces the whole START_FREQUENCIES table with the given list in one transaction: delete
	 * all rows, insert one row per item, commit. On an error the rollback restores the previous
	 * contents. An empty list leaves the table empty.
	 */
	public static void saveStartFrequencies(List<StartFrequency> frequencies, Connection dbConnection, IRifeLogger logger) {
		try {
			dbConnection.setAutoCommit(false);
			
			PreparedStatement stmtCommand = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.START_FREQUENCIES");
			// The DELETE has no WHERE clause, so every existing row goes before the new rows are
			// inserted.
			stmtCommand.executeUpdate();
			
			stmtCommand = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.START_FREQUENCIES (FOR_FREQ_FROM, " + 
					          "FOR_FREQ_REGIME_FROM, FOR_FREQ_TO, FOR_FREQ_REGIME_TO, " +
					          "CONST_FREQ, FREQ_FROM, FREQ_TO, SHIFT_SPEED, HZ_KHZ, " + 
					          "LEN_HOURS, LEN_MINUTES, LEN_SECONDS" +
					          ") VALUES " +
					          "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
					          );
			
			for (StartFrequency frequency : frequencies) {
				stmtCommand.clearParameters();
				stmtCommand.setLong(1, frequency.getForFreqFrom());
				stmtCommand.setInt(2, frequency.getForFreqRegimeFrom());
				stmtCommand.setLong(3, frequency.getForFreqTo());
				stmtCommand.setInt(4, frequency.getForFreqRegimeTo());
				stmtCommand.setBoolean(5, frequency.getFrequency().isConstantFrequency());
				
				// A constant frequency puts its value into both FREQ_FROM and FREQ_TO, so
				// loadStartFrequencies can rebuild it from the two columns.
				if (frequency.getFrequency().isConstantFrequency()) {
					stmtCommand.setLong(6, frequency.getFrequency().getConstantFrequencyValue());
					stmtCommand.setLong(7, frequency.getFrequency().getConstantFrequencyValue());
				} else {
					stmtCommand.setLong(6, frequency.getFrequency().getLowerBound());
					stmtCommand.setLong(7, frequency.getFrequency().getUpperBound());
				}
				
				stmtCommand.setLong(8, frequency.getFrequency().getShiftSpeed());
				// HZ_KHZ receives the raw regime number here, while saveFrequency stores a flag
				// derived from it.
				stmtCommand.setInt(9, frequency.getFrequency().getFrequencyRegime());
				// The durations are narrowed with intValue to fit the INTEGER columns.
				stmtCommand.setInt(10, frequency.getFrequency().getCureLengthHours().intValue());
				stmtCommand.setInt(11, frequency.getFrequency().getCureLengthMinutes().intValue());
				stmtCommand.setInt(12, frequency.getFrequency().getCureLengthSeconds().intValue());

				stmtCommand.executeUpdate();
			}
			
			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("saveStartFrequencies: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
								String.format("saveStartFrequencies rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Returns every patient ordered by LAST_NAME, or an empty list after an SQLException.
	 */
	public static List<PatientData> loadAllPatients(Connection dbConnection, IRifeLogger logger) {
		List<PatientData> patients = new Vector<PatientData>();

		try {
			PreparedStatement stmtSelectPatients = dbConnection.prepareStatement(
					"SELECT * FROM Ravo_Rife_DB.PATIENTS ORDER BY LAST_NAME",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelectPatients.executeQuery();

			if (results.first()) {
				while (!results.isAfterLast()) {
					patients.add(new PatientData(results.getLong("ID_PATIENT"), 
											results.getString("FIRST_NAME"), 
											results.getString("LAST_NAME"), 
											results.getString("TITLE"), 
											results.getDate("BIRTH_DATE"), 
											results.getString("ADDRESS_1"), 
											results.getString("ADDRESS_2"), 
											results.getString("ADDRESS_3"),
											results.getString("CITY"), 
											results.getString("STATE"), 
											results.getString("POSTAL_CODE"), 
											results.getString("TELEPHONE"), 
											results.getString("EMAIL"),
											results.getString("NOTICE")));
					
					results.next();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("loadAllPatients: %s", ex.toString()));
		}

		return patients;
	}

	/**
	 * Counts pathogens with the given SHORT_NAME to detect duplicates. A non-negative exceptID
	 * leaves out that row, so an edited pathogen does not count itself: with exceptID 7 and the
	 * name held by IDs 7 and 12, the count is 1. A negative exceptID counts every match. An error
	 * returns 0, the same as no duplicate.
	 */
	public static long patogenNamesCount(Connection dbConnection, IRifeLogger logger, String shortName, long exceptID) {
		long count = 0;

		try {
			PreparedStatement stmtSelect = null;

			if (exceptID > -1) {
				stmtSelect = dbConnection.prepareStatement("SELECT COUNT(*) AS PATOGENS_COUNT FROM "
								       + "Ravo_Rife_DB.PATOGENS WHERE SHORT_NAME=? AND ID_PATOGEN<>?",
								ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				stmtSelect.clearParameters();
				stmtSelect.setString(1, shortName);
				stmtSelect.setLong(2, exceptID);
			} else {
				stmtSelect = dbConnection.prepareStatement(
						"SELECT COUNT(*) AS PATOGENS_COUNT FROM Ravo_Rife_DB.PATOGENS WHERE SHORT_NAME=?",
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				stmtSelect.clearParameters();
				stmtSelect.setString(1, shortName);
			}

			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				count = results.getLong("PATOGENS_COUNT");
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("patogenNamesCount: %s", ex.toString()));
		}

		return count;
	}

	/**
	 * Same duplicate count for patients, matched on last name, first name and birth date together,
	 * with exceptID working as in patogenNamesCount. A null argument compares with = NULL and so
	 * matches no row, giving 0.
	 */
	public static long patientsCount(Connection dbConnection, IRifeLogger logger, String lastName,
			String firstName, Date birthDate, long exceptID) {
		long count = 0;

		try {
			PreparedStatement stmtSelect = null;

			if (exceptID > -1) {
				stmtSelect = dbConnection.prepareStatement(
								"SELECT COUNT(*) AS PATIENTS_COUNT FROM Ravo_Rife_DB.PATIENTS " + 
								"WHERE LAST_NAME=? AND FIRST_NAME=? AND BIRTH_DATE=? AND ID_PATIENT<>?",
								ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				stmtSelect.clearParameters();
				stmtSelect.setString(1, lastName);
				stmtSelect.setString(2, firstName);
				stmtSelect.setDate(3, birthDate);
				stmtSelect.setLong(4, exceptID);
			} else {
				stmtSelect = dbConnection.prepareStatement("SELECT COUNT(*) AS PATIENTS_COUNT "
						+ "FROM Ravo_Rife_DB.PATIENTS "
						+ "WHERE LAST_NAME=? AND FIRST_NAME=? AND BIRTH_DATE=?",
								ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_READ_ONLY);

				stmtSelect.clearParameters();
				stmtSelect.setString(1, lastName);
				stmtSelect.setString(2, firstName);
				stmtSelect.setDate(3, birthDate);
			}

			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				count = results.getLong("PATIENTS_COUNT");
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("patientNamesCount: %s", ex.toString()));
		}

		return count;
	}

	/**
	 * Proposes the next pathogen ID as MAX(ID_PATOGEN)+1. An empty table gives NULL, read as 0, so
	 * the result is 1; an error also returns 1. The ID is not reserved, so it should be saved
	 * before anything else reads the maximum again.
	 */
	public static long getNewPatogenID(Connection dbConnection, IRifeLogger logger) {
		long newID = 1;

		try {
			PreparedStatement stmtSelect = dbConnection.prepareStatement(
					"SELECT MAX(ID_PATOGEN) AS MAX_ID FROM Ravo_Rife_DB.PATOGENS ",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				newID = results.getLong("MAX_ID") + 1;
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("getNewPatogenID: %s", ex.toString()));
		}

		return newID;
	}

	/**
	 * Same MAX+1 proposal for patient IDs, with 1 for an empty table or after an error.
	 */
	public static long getNewPatientID(Connection dbConnection, IRifeLogger logger) {
		long newID = 1;

		try {
			PreparedStatement stmtSelect = dbConnection.prepareStatement(
					"SELECT MAX(ID_PATIENT) AS MAX_ID FROM Ravo_Rife_DB.PATIENTS ",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				newID = results.getLong("MAX_ID") + 1;
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("getNewPatientID: %s", ex.toString()));
		}

		return newID;
	}

	/**
	 * Next frequency ID within one pathogen: MAX(ID_FREQUENCY)+1 over that pathogen's rows, which
	 * is 1 when it has none. The starting value -1 is returned only when the query fails.
	 */
	public static long getNewFrequencyID(Long iDPatogen, Connection dbConnection, IRifeLogger logger) {
		long newID = -1;

		try {
			PreparedStatement stmtSelect = dbConnection
					.prepareStatement(
							"SELECT MAX(ID_FREQUENCY) AS MAX_ID FROM Ravo_Rife_DB.FREQUENCIES WHERE ID_PATOGEN=?",
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmtSelect.setLong(1,iDPatogen);
			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				newID = results.getLong("MAX_ID") + 1;
			} else {
				newID = 1;
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("getNewFrequencyID: %s", ex.toString()));
		}

		return newID;
	}

	/**
	 * Stores a frequency under the given pathogen and frequency ID as a delete followed by an
	 * insert in one transaction, so one call both creates and overwrites. An ID from
	 * getNewFrequencyID adds a row, and an existing ID replaces that row.
	 */
	public static void saveFrequency(Connection dbConnection, IRifeLogger logger, 
			                         PacketCmdRunCure frequency, Long iDPatogen, Long iDFrequency) {
		try {
			dbConnection.setAutoCommit(false);
			PreparedStatement stmtCommand = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.FREQUENCIES WHERE ID_FREQUENCY=? AND ID_PATOGEN=?");
			stmtCommand.setLong(1, iDFrequency);
			stmtCommand.setLong(2, iDPatogen);
			stmtCommand.executeUpdate();

			stmtCommand = dbConnection.prepareStatement("INSERT INTO Ravo_Rife_DB.FREQUENCIES ("
					+ "ID_FREQUENCY, ID_PATOGEN, CONST_FREQ, FREQ_FROM, FREQ_TO, SHIFT_SPEED, HZ_KHZ, " + 
					"LEN_HOURS, LEN_MINUTES, LEN_SECONDS" + 
					") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			stmtCommand.clearParameters();

			stmtCommand.setLong(1, iDFrequency);
			stmtCommand.setLong(2, iDPatogen);

			stmtCommand.setBoolean(3, frequency.isConstantFrequency());

			// A constant frequency writes its value into both bound columns, the same layout
			// importListOfPatogens uses.
			if (frequency.isConstantFrequency()) {
				stmtCommand.setLong(4, frequency.getConstantFrequencyValue());
				stmtCommand.setLong(5, frequency.getConstantFrequencyValue());
			} else {
				stmtCommand.setLong(4, frequency.getLowerBound());
				stmtCommand.setLong(5, frequency.getUpperBound());
			}

			stmtCommand.setLong(6, frequency.getShiftSpeed());
			
			// Only regime 1 maps to HZ_KHZ false; any other regime value, such as 0 or 2, stores
			// true.
			int regime = frequency.getFrequencyRegime();
			boolean hz = true;
			
			if (regime == 1) {
				hz = false;
			}

			stmtCommand.setBoolean(7, hz);

			stmtCommand.setInt(8, frequency.getCureLengthHours().intValue());
			stmtCommand.setInt(9, frequency.getCureLengthMinutes().intValue());
			stmtCommand.setInt(10, frequency.getCureLengthSeconds().intValue());
			stmtCommand.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("saveNewPatogenRecord: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("deletePatogen rollback: %s", ex1.toString()));
			}
		}
	}

	public static void deleteFrequency(Connection dbConnection, IRifeLogger logger, Long iDPatogen, 
			                           Long iDFrequency) {
		try {
			PreparedStatement stmtCommand = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.FREQUENCIES WHERE ID_PATOGEN=? AND ID_FREQUENCY=?");

			stmtCommand.setLong(1, iDPatogen);
			stmtCommand.setLong(2, iDFrequency);

			// executeUpdate returns how many rows were removed; any count other than one, such as
			// 0 for an unknown pair, is logged with the number but raises no error.
			int recordsDeleted = stmtCommand.executeUpdate();

			if (recordsDeleted != 1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("deleteFrequency: počet smazaných záznamů: %d", recordsDeleted));
			}
				
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("deleteFrequency: %s", ex.toString()));
		}
	}

	/**
	 * Writes a pathogen by ID as a delete followed by an insert in one transaction, so it both
	 * creates and replaces. A null long name or description is stored as SQL NULL through the
	 * helpers, while shortName is bound directly.
	 */
	public static void saveNewPatogenRecord(Connection dbConnection, IRifeLogger logger, DBPatogenRecord record) {
		try {
			dbConnection.setAutoCommit(false);
			PreparedStatement stmtCommand = dbConnection
					.prepareStatement("DELETE FROM Ravo_Rife_DB.PATOGENS WHERE ID_PATOGEN=?");

			stmtCommand.setLong(1, record.IDPatogen);
			stmtCommand.executeUpdate();

			stmtCommand = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.PATOGENS (ID_PATOGEN, SHORT_NAME, LONG_NAME, DESCRIPTION)"
					+ " VALUES (?, ?, ?, ?)");

			stmtCommand.clearParameters();
			stmtCommand.setLong(1, record.IDPatogen);
			
			stmtCommand.setString(2, record.shortName);
			
			setStringOrNull(stmtCommand, 3, record.longName);
			setClobOrNull(stmtCommand, 4, record.description);

			stmtCommand.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(),
					String.format("saveNewPatogenRecord: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("saveNewPatogen rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Writes a patient by ID as a delete followed by an insert in one transaction. lastName and
	 * birthdate are bound directly; the other text fields go through setStringOrNull, and NOTICE
	 * goes through setClobOrNull, so null becomes SQL NULL.
	 */
	public static void saveNewPatientRecord(Connection dbConnection, IRifeLogger logger, PatientData record) {
		try {
			dbConnection.setAutoCommit(false);
			PreparedStatement stmtCommand = dbConnection
					.prepareStatement("DELETE FROM Ravo_Rife_DB.PATIENTS WHERE ID_PATIENT=?");

			stmtCommand.setLong(1, record.iDPatient);
			stmtCommand.executeUpdate();

			stmtCommand = dbConnection.prepareStatement("INSERT INTO Ravo_Rife_DB.PATIENTS "
					+ "(ID_PATIENT, FIRST_NAME, LAST_NAME, TITLE, BIRTH_DATE, ADDRESS_1, ADDRESS_2, " 
					+ "ADDRESS_3, CITY, STATE, POSTAL_CODE, TELEPHONE, EMAIL, NOTICE) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			stmtCommand.clearParameters();
			stmtCommand.setLong(1, record.iDPatient);
			
			setStringOrNull(stmtCommand, 2, record.firstName);
			stmtCommand.setString(3, record.lastName);
			setStringOrNull(stmtCommand, 4, record.title);
			
			stmtCommand.setDate(5, record.birthdate);
			
			setStringOrNull(stmtCommand, 6, record.address1);
			setStringOrNull(stmtCommand, 7, record.address2);
			setStringOrNull(stmtCommand, 8, record.address3);
			
			setStringOrNull(stmtCommand, 9, record.city);
			setStringOrNull(stmtCommand, 10, record.state);
			setStringOrNull(stmtCommand, 11, record.postalCode);
			setStringOrNull(stmtCommand, 12, record.telephone);
			setStringOrNull(stmtCommand, 13, record.email);
			setClobOrNull(stmtCommand, 14, record.notice);

			stmtCommand.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("saveNewPatientRecord: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(),
						String.format("saveNewPatientRecord rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Next batch ID as MAX(ID_BATCH)+1, or 1 for an empty table or after an error.
	 */
	public static long getNewBatchID(Connection dbConnection, IRifeLogger logger) {
		long newBatchID = 1;

		try {
			PreparedStatement stmtSelect = dbConnection.prepareStatement(
					"SELECT MAX(ID_BATCH) AS MAX_ID FROM Ravo_Rife_DB.BATCHES",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet results = stmtSelect.executeQuery();

			if (results.first()) {
				newBatchID = results.getLong("MAX_ID") + 1;
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("getNewBatchID: %s", ex.toString()));
		}

		return newBatchID;
	}

	/**
	 * Removes a batch's frequency entries, its patient links and the batch row in one transaction,
	 * rolled back together on any SQLException.
	 */
	public static void deleteBatch(long batchID, Connection dbConnection, IRifeLogger logger) {
		try {
			dbConnection.setAutoCommit(false);

			PreparedStatement stmtDelete = dbConnection.prepareStatement(
					"DELETE FROM Ravo_Rife_DB.BATCHES_FREQUENCIES WHERE ID_BATCH=?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, batchID);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection
					.prepareStatement("DELETE FROM Ravo_Rife_DB.PATIENTS_BATCHES WHERE ID_BATCH=?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, batchID);
			stmtDelete.executeUpdate();

			stmtDelete = dbConnection.prepareStatement("DELETE FROM Ravo_Rife_DB.BATCHES WHERE ID_BATCH=?");
			stmtDelete.clearParameters();
			stmtDelete.setLong(1, batchID);
			stmtDelete.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("deleteBatch: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(), String.format("delete Batch rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Saves a batch for a patient by rewriting it: the batch row, one entry for each list element
	 * and a patient link are inserted in one transaction. An existing batch is first removed by
	 * deleteBatch, which commits on its own before this transaction starts, so an error during the
	 * inserts leaves the old batch deleted.
	 */
	public static void updateBatch(long iDPatient, BatchData batchData, List<DBFrequencyRecord> frequencies,
                     Connection dbConnection, IRifeLogger logger) {

		long batchID = batchData.idBatch;

		// -1 marks a batch that is not stored yet
		if (batchID == -1) {
			batchID = getNewBatchID(dbConnection, logger);
		} else {
			// deleteBatch also removes every patient link of the batch, and only the link for
			// iDPatient is inserted again below.
			deleteBatch(batchID, dbConnection, logger);
		}

		try {
			dbConnection.setAutoCommit(false);

			PreparedStatement stmtInsert = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.BATCHES (ID_BATCH, DESCRIPTION) VALUES (?, ?)");

			stmtInsert.clearParameters();
			stmtInsert.setLong(1, batchID);
			
			setClobOrNull(stmtInsert, 2, batchData.description);

			stmtInsert.executeUpdate();

			stmtInsert = dbConnection.prepareStatement("INSERT INTO Ravo_Rife_DB.BATCHES_FREQUENCIES "
					+ "(ID_BATCH, ID_BAT_FREQ, ID_PATOGEN, CONST_FREQ, FREQ_FROM, FREQ_TO, SHIFT_SPEED, "
					+ "HZ_KHZ, LEN_HOURS, LEN_MINUTES, LEN_SECONDS) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			for (int i = 0; i < frequencies.size(); i++) {
				DBFrequencyRecord frequency = frequencies.get(i);

				stmtInsert.clearParameters();
				stmtInsert.setLong(1, batchID);
				// The list index becomes ID_BAT_FREQ, so entries are stored as 0, 1, 2 and so on,
				// and loadFrequenciesForBatch returns them in list order.
				stmtInsert.setLong(2, i);
				stmtInsert.setLong(3, frequency.iDPatogen);
				stmtInsert.setBoolean(4, frequency.constFreq);

				// A null freqFrom or shiftSpeed becomes SQL NULL; freqTo is bound without a null
				// check.
				if (frequency.freqFrom != null) {
					stmtInsert.setLong(5, frequency.freqFrom);
				} else {
					stmtInsert.setNull(5, Types.BIGINT);
				}
				
				stmtInsert.setLong(6, frequency.freqTo);
				
				if (frequency.shiftSpeed != null) {
					stmtInsert.setLong(7, frequency.shiftSpeed);
				} else {
					stmtInsert.setNull(7, Types.BIGINT);
				}
				
				stmtInsert.setBoolean(8, frequency.hzKhz);
				stmtInsert.setLong(9, frequency.lenHours);
				stmtInsert.setLong(10, frequency.lenMinutes);
				stmtInsert.setLong(11, frequency.lenSeconds);

				stmtInsert.executeUpdate();
			}

			PreparedStatement stmtInsertPB = dbConnection.prepareStatement(
					"INSERT INTO Ravo_Rife_DB.PATIENTS_BATCHES (ID_PATIENT, ID_BATCH) VALUES (?, ?)");

			stmtInsertPB.clearParameters();
			stmtInsertPB.setLong(1, iDPatient);
			stmtInsertPB.setLong(2, batchID);
			stmtInsertPB.executeUpdate();

			dbConnection.commit();
			dbConnection.setAutoCommit(true);

		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("updateBatch: %s", ex.toString()));

			try {
				dbConnection.rollback();
				dbConnection.setAutoCommit(true);
			} catch (SQLException ex1) {
				logger.logDB(DBCreator.class.getName(), String.format("update Batch rollback: %s", ex1.toString()));
			}
		}
	}

	/**
	 * Delegates to importDBTables, the table-by-table import.
	 */
	public static String importDB(String folder, Connection dbConnection, IRifeLogger logger) {
		return importDBTables(folder, dbConnection, logger);
	}

	/**
	 * Replaces destinationFolder with a recursive copy of sourceFolder. The destination is deleted
	 * first, so after a copy failure it may be partial or missing. Only IOException becomes
	 * DB_COPY_ERR.
	 */
	public static String copyDB(String sourceFolder, String destinationFolder, IRifeLogger logger) {
		String message = MESSAGE_OK;

		deleteDirectory(new File(destinationFolder));

		try {
			copyDirectory(new File(sourceFolder), new File(destinationFolder));
		} catch (IOException ex) {
			message = Languages.getTranslation("DB_COPY_ERR");
		}

		return message;
	}

	/**
	 * Loads each table listed by getTablesForImportExport through Derby's SYSCS_IMPORT_TABLE
	 * procedure. The first failing table ends the loop and returns its error, and tables imported
	 * before it keep their new contents.
	 */
	public static String importDBTables(String folder, Connection dbConnection, IRifeLogger logger) {
		String message = MESSAGE_OK;

		try {
			CallableStatement callImport = dbConnection.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE(?, ?, ?, ?, ?, ?, ?)");

			callImport.clearParameters();
			// Parameters 1 and 4 to 7 are set once: the schema, null column delimiter, character
			// delimiter and codeset for the defaults, and a replace value of 1 so the table's
			// existing rows are replaced. Only the table name and file change inside the loop.
			callImport.setString(1, "RAVO_RIFE_DB"); 
			callImport.setString(4, null);
			callImport.setString(5, null); 
			callImport.setString(6, null);
			callImport.setShort(7, (short) 1); 

			List<String> tables = getTablesForImportExport();

			for (String table : tables) {
				// The path is joined with a backslash: folder D:\exp gives D:\exp\PATIENTS.tab and
				// the decoded copy D:\exp\PATIENTS.tab.dec.
				String encodedFileName = folder.concat("\\").concat(table).concat(".tab");
				String decodedFileName = encodedFileName.concat(".dec");

				// Each table file is decoded into a sibling file, imported, and then the decoded
				// copy is removed, also when the import fails. For example, "PATIENTS.tab" is
				// decoded to "PATIENTS.tab.dec".
				EncDec.decodeFile(encodedFileName, decodedFileName, logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");

				try {
					callImport.setString(2, table);
					callImport.setString(3, decodedFileName); 
					callImport.execute();
				} finally {
					new File(decodedFileName).delete();
				}
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("importDB: %s", ex.toString()));
			message = ex.toString();
		}

		return message;
	}

	/**
	 * Delegates to exportDBAll, which backs up the whole database instead of exporting single
	 * tables.
	 */
	public static String exportDB(String folder, Connection dbConnection, IRifeLogger logger) {
		return exportDBAll(folder, dbConnection, logger);
	}

	/**
	 * Calls Derby's SYSCS_BACKUP_DATABASE to copy the running database's directory into folder.
	 * The copy is not passed through EncDec, and nothing is written to the export files that
	 * importDBTables reads.
	 */
	public static String exportDBAll(String folder, Connection dbConnection, IRifeLogger logger) {
		String message = MESSAGE_OK;

		try {
			CallableStatement callExport = dbConnection.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");

			callExport.clearParameters();
			callExport.setString(1, folder);
			callExport.execute();
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("exportDB: %s", ex.toString()));
			message = ex.toString();
		}

		return message;
	}

	/**
	 * Counterpart of importDBTables: exports each listed table to folder\TABLE.tab with
	 * SYSCS_EXPORT_TABLE and default delimiters and codeset, then hands the file to
	 * EncDec.encodeFile with the same passphrase string that importDBTables decodes with. A
	 * failing table stops the loop, and the files written before it remain.
	 */
	public static String exportDBTables(String folder, Connection dbConnection, IRifeLogger logger) {
		String message = MESSAGE_OK;

		try {
			CallableStatement callExport = dbConnection.prepareCall("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE(?, ?, ?, ?, ?, ?)");

			callExport.clearParameters();
			callExport.setString(1, "RAVO_RIFE_DB"); 
			callExport.setString(4, null);
			callExport.setString(5, null);
			callExport.setString(6, null);

			List<String> tables = getTablesForImportExport();

			for (String table : tables) {
				String exportFileName = folder.concat("\\").concat(table).concat(".tab");
				callExport.setString(2, table);
				callExport.setString(3, exportFileName);
				callExport.execute();

				// Encoding happens right after each export, before the next table is written.
				EncDec.encodeFile(exportFileName, logger, "ENCRYPTION_PASSPHRASE_PLACEHOLDER");
			}
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("exportDB: %s", ex.toString()));
			message = ex.toString();
		}

		return message;
	}

	/**
	 * The UPDATE has no WHERE clause, so it sets VERSION on every DB_INFO row; createTables
	 * inserts exactly one.
	 */
	public static void updateDBVersion(Connection dbConnection, String version, IRifeLogger logger) {
		PreparedStatement stmtUpdate = null;

		try {
			stmtUpdate = dbConnection.prepareStatement("UPDATE Ravo_Rife_DB.DB_INFO SET VERSION=?");
			stmtUpdate.clearParameters();
			stmtUpdate.setString(1, version);
			stmtUpdate.executeUpdate();
		} catch (SQLException ex) {
			logger.logDB(DBCreator.class.getName(), String.format("updateDBVersion: %s", ex.toString()));
			logger.enableOutput(false);
		}
	}

	/**
	 * Binds a String as a CLOB through a StringReader, or binds SQL NULL typed as CLOB when it is
	 * null. An SQLException reaches the caller, whose handler rolls the transaction back.
	 */
	public static void setClobOrNull(PreparedStatement stmtCommand, int parameterOrder, String parameter) throws SQLException {
		if (parameter != null) {
			stmtCommand.setClob(parameterOrder, new StringReader(parameter));
		} else {
			stmtCommand.setNull(parameterOrder, Types.CLOB);
		}
	}

	/**
	 * Binds a String, or SQL NULL typed as VARCHAR when it is null, so optional text columns store
	 * NULL rather than failing on a null value.
	 */
	public static void setStringOrNull(PreparedStatement stmtCommand, int parameterOrder, String parameter) throws SQLException {
		if (parameter != null) {
			stmtCommand.setString(parameterOrder, parameter);
		} else {
			stmtCommand.setNull(parameterOrder, Types.VARCHAR);
		}
	}

	/**
	 * Lists the eight tables moved by the table-level import and export. DB_INFO is not among
	 * them, so the version row is neither exported nor overwritten on import.
	 */
	public static List<String> getTablesForImportExport() {
		List<String> tables = new Vector<String>();

		tables.add("PATIENTS_BATCHES");
		tables.add("PATIENTS_PATOGENS");
		tables.add("BATCHES");
		tables.add("BATCHES_FREQUENCIES");
		tables.add("FREQUENCIES");
		tables.add("PATOGENS");
		tables.add("PATIENTS");
		tables.add("START_FREQUENCIES");

		return tables;
	}

	/**
	 * Deletes a directory tree depth first, removing children before their parent because
	 * File.delete removes only empty directories. It returns the result of the final delete of
	 * path, which is also false when path did not exist.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return path.delete();
	}

	public static void copyDirectory(File sourceFolder, File destinationFolder) throws IOException {
		if (sourceFolder.isDirectory()) { 
			if (!destinationFolder.exists()) {
				// mkdir creates only the last level of the path; the recursion creates each
				// directory before descending into it, so parents always exist.
				destinationFolder.mkdir();
			}

			String children[] = sourceFolder.list();

			for (int i = 0; i < children.length; i++) { 
				// Each child is copied under the same name into the matching destination
				// directory.
				copyDirectory(new File(sourceFolder, children[i]), new File(destinationFolder, children[i]));
			}
		} else {
			InputStream in = new FileInputStream(sourceFolder);
			OutputStream out = new FileOutputStream(destinationFolder);

			byte[] buf = new byte[1024];
			int len;

			// The file is copied in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		}
	}

}
