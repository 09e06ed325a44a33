/*
 * Saves the static Languages.translations and actualLanguage, writes the TEXTS table to a
 * temporary CSV with a "CONST;ENGLISH" header and one "key;text" line per entry, and loads it as
 * the English table. restore puts the saved pair back. Tests call load in class setup and restore
 * in teardown, so load must run first.
 */
package nordara;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import nordara.languages.Languages;

/**
 * Loads a small language table of known texts for the data-layer tests (the texts the program
 * looks up are then fixed here), and puts back the previous table afterwards.
 */
public final class DataTestTexts {
	/**
	 * Most texts end in "|", so messages joined by the checks read as "name ok|freq ok|...". The
	 * checks fill the placeholders, e.g. "longer than %d" becomes "longer than 16".
	 */
	private static final String[][] TEXTS = {
			{"CURE_NAME_OK", "name ok|"}, {"CURE_NAME_ERR", "name error: %s|"},
			{"FREQ_OK", "freq ok|"}, {"FREQ_ERR", "freq error: %s|"},
			{"SHIFT_SPEED_OK", "shift ok|"}, {"SHIFT_SPEED_ERR", "shift error: %s|"},
			{"FR_REG_OK", "regime ok|"}, {"FR_REG_ERR", "regime error: %s|"},
			{"CURE_LEN_OK", "length ok|"}, {"CURE_LEN_ERR", "length error: %s|"},
			{"CHK_NAME_EMPTY", "empty name"}, {"CHK_NAME_TOO_LONG", "longer than %d"},
			{"CHK_FROM_ABOVE_TO", "from above to"}, {"CHK_SHIFT_NEEDED", "shift needed"},
			{"CHK_LEN_ZERO", "zero length"}, {"CHK_LEN_SHORT", "at least %s"},
			{"CHK_FREQ_RANGE", "up to %s"}, {"CHK_SHIFT_RANGE", "up to %s"}, {"CHK_LEN_RANGE", "up to %d min %d s"},
			{"CHK_VOLTAGE_RANGE", "up to %d V"}, {"VOLTAGE_ERR", "voltage error: %s|"},
			{"TEXT_FROM_CLIENT", "Client"}, {"COL_BATCH_DESC", "Batch"}, {"COL_PATOGEN", "Patogen"},
			{"COL_FREQFROM", "From"}, {"COL_FREQTO", "To"}, {"COL_SHIFTSPEED", "Shift"}, {"COL_UNIT", "Unit"},
			{"COL_HOURS", "h"}, {"COL_MINUTES", "m"}, {"COL_SECONDS", "s"}, {"CONST_FREQ", "const"},
			{"SUM_OF_TIME", "Total"}};

	/**
	 * Set by load and read by restore. They are static, so a second load before restore overwrites
	 * the saved table.
	 */
	private static Map<String, Map<String, String>> savedTranslations;
	private static String savedLanguage;

	private DataTestTexts() {
	}

	public static void load() throws IOException {
		savedTranslations = Languages.translations;
		savedLanguage = Languages.actualLanguage;
		File file = File.createTempFile("data-texts", ".csv");
		file.deleteOnExit();
		// Try-with-resources closes and flushes the writer before Languages reads the file.
		try (PrintWriter writer = new PrintWriter(file, "windows-1250")) {
			writer.println("CONST;ENGLISH");
			for (String[] text : TEXTS)
				writer.println(text[0] + ";" + text[1]);
		}
		// The new instance is not kept; the test relies only on what the constructor leaves in
		// Languages' static fields.
		new Languages(file, "ENGLISH");
	}

	public static void restore() {
		Languages.translations = savedTranslations;
		Languages.actualLanguage = savedLanguage;
	}
}
