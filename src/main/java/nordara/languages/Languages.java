package nordara.languages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * Manage languages 
 *
 */
public class Languages {

	/**
	 * Text that must be on first position in file
	 */
	private final String CONST_TEXT = "CONST";
	
	/**
	 * Contains all the translations
	 */
	public static Map<String, Map<String, String> > translations;
	
	/**
	 * Code of actual language
	 */
	public static String actualLanguage;
	
	/**
	 * File read success
	 */
	private boolean fileReadOK;
	
	/**
	 * When file read error occurred, contains error message
	 */
	private String fileReadError;
	
	/**
	 * Constructor
	 * @param languageFile
	 * @param actualLanguageCode
	 */
	public Languages(File languageFile, String actualLanguageCode) {
		// translations and actualLanguage are static, so building any instance replaces the tables
		// and language for all instances. No exception escapes for IO errors; callers must check
		// getFileReadOK.
		readLanguageFile(languageFile);
		actualLanguage = actualLanguageCode;
	}
	
	/**
	 * Set actual language
	 * @param newActualLanguage
	 */
	public void setActualLanguage(String newActualLanguage) {
		actualLanguage = newActualLanguage;
	}
	
	/**
	 * Returns actual language
	 * @return actual language
	 */
	public String getActualLanguage() {
		return actualLanguage;
	}
	
	/**
	 * Init object
	 * @param actLanguage
	 */
	private void init(String actLanguage) {
		translations = new HashMap<String, Map<String, String> >();
		actualLanguage = actLanguage;
	}
	
	/**
	 * Returns translation of given statical text for actual language
	 * @param textId - identifier of text to be translated
	 * @return the translation text
	 */
	public static String getTranslation(String textId) {
		// Returns null when textId has no entry for the language. Throws NullPointerException if
		// actualLanguage is not a column of the loaded file or no file was read.
		return translations.get(actualLanguage).get(textId);
	}
	
	/**
	 * Returnd error message for given error number
	 * @param errorCode
	 * @return error code description
	 */
	public String getErrorMessage(int errorCode) {
		// Only code 7 has a message; every other code returns an empty string.
		String message = "";
		
		switch (errorCode)	{
			case 7:
				message = getTranslation("ERR_MSG_7");
				break;
		}
		
		return message;
	}
	
	/**
	 * Returns text "Frequency"
	 * @return
	 */
	public String getTextFrequency() {
		return getTranslation("TXT_FREQUENCY");
	}
		
	/**
	 * Returns message to be shown when cure stopping is not active
	 * @return Cure stopping non active message
	 */
	public String getCanNotStopCureNotRunningMessage() {
		return getTranslation("TEXT_MESSAGE_RC_1");
	}
	
	/**
	 * Returns message to be shown when another command will be issued instead of cure stopping
	 * @return Another command instead of cure stopping message
	 */
	public String getCanNotProceedCureRunningMessage() {
		return getTranslation("TEXT_MESSAGE_RC_2");
	}
	
	/**
	 * Returns message to be shown when invalid command is instead of ok issued
	 * @return Invalid command instead of ok message
	 */
	public String getInvalidCommandMessage() {
		return getTranslation("TEXT_MESSAGE_RC_3");
	}
	
	/**
	 * Returns communication error message
	 * @return Communication error message
	 */
	public String getCommunicationErrorMessage() {
		return getTranslation("TEXT_MESSAGE_RC_4");
	}
	
	/**
	 * Returns message when commands and acknowledgment packets are the same
	 * @return packets of command and acknowledgment are identical message
	 */
	public String getPacketsCompareOK() {
		return getTranslation("TEXT_COMP_PACKETS_OK");
	}
	
	/**
	 * Returns message when commands and acknowledgment packets are not the same
	 * @return packets of command and acknowledgment are not identical message
	 */
	public String getPacketsCompareFail() {
		return getTranslation("TEXT_COMP_PACKETS_FAIL");
	}	
	
	/**
	 * Returns database not connected message
	 * @return database not connected message
	 */
	public String getDbNotConnected() {
		return getTranslation("DB_NOT_CONNECTED");
	}	
	
	/**
	 * Returns a list of fram table columns names 
	 * @return list of fram table columns names
	 */
	public List<String> getFramTableColumnNames() {
		List<String> columnNames = new ArrayList<String>();
		
		columnNames.add("COL_CURENAME");
		columnNames.add("COL_CONSTFREQ");
		columnNames.add("COL_FREQFROM");
		columnNames.add("COL_FREQTO");
		columnNames.add("COL_SHIFTSPEED");
		columnNames.add("COL_UNIT");
		columnNames.add("COL_HOURS");
		columnNames.add("COL_MINUTES");
		
		return columnNames;
	}
	
	/**
	 * Returns a list of zapper memory table columns names 
	 * @return list of zapper memory table columns names
	 */
	public List<String> getZapperMemoryTableColumnNames() {
		List<String> columnNames = new ArrayList<String>();
		
		columnNames.add("COL_FREQFROM");
		columnNames.add("COL_FREQTO");
		columnNames.add("COL_SHIFTSPEED");
		columnNames.add("COL_UNIT");
		columnNames.add("COL_MINUTES");
		columnNames.add("COL_SECONDS");
		columnNames.add("COL_VOLTAGE");
		
		return columnNames;
	}
	
	/**
	 * Reads from given file
	 * @param languageFile
	 */
	private void readLanguageFile(File languageFile) {
		StringTokenizer tokenizer;
		String line;
		
		List<String> languagesInColumns = new LinkedList<String>();
		String languageCode;
		Map<String, String> translation;
		String textCode;
		
		fileReadOK = true;
		try
		{
			// The file is decoded as windows-1250. A file saved in another encoding gives wrong
			// non-ASCII characters.
			BufferedReader input = new BufferedReader(
			    new InputStreamReader(
	                new FileInputStream(languageFile), "windows-1250"));
			
			// Header format is "CONST;L1;L2". Each later line is "ID;text1;text2", where text k
			// goes to the k-th header language.
			line = input.readLine();
			// An empty file gives no header line and is reported as an invalid format.
			tokenizer = new StringTokenizer(line == null ? "" : line, ";");
			String constText = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
			if (!constText.equals(CONST_TEXT)) {
				fileReadOK = false;
				fileReadError = "Invalid format of language file";
			}
			
			// The map is replaced even for a bad header, but languages are added only when the
			// header is valid.
			translations = new HashMap<String, Map<String, String>>();
			
			while ( (tokenizer.hasMoreTokens()) && fileReadOK == true ) {
				languageCode = tokenizer.nextToken();
				if (languageCode != null) {
					languagesInColumns.add(languageCode);
					translation = new HashMap<String, String>();
					translations.put(languageCode, translation);
				} else {
					fileReadOK = false;
					fileReadError = String.format("Language file contains invalid language code '%s'", languageCode);
				}
			}
			
			if (fileReadOK == true) {
				while ( (line = input.readLine()) != null && fileReadOK == true ) {
					// Cells are split with empty ones kept, so ";;" stores an empty text for its
					// language and a blank line stores nothing. More cells than header languages
					// throw IndexOutOfBoundsException.
					String[] cells = line.split(";", -1);
					textCode = cells[0];
					if (textCode != null) {
						int columnIndex = 0;
						while (columnIndex + 1 < cells.length) {
							(translations.get(languagesInColumns.get(columnIndex))).put(textCode, cells[columnIndex + 1]);
							columnIndex++;
						}
					} else {
						fileReadOK = false;
						fileReadError = String.format("Language file contains invalid text code '%s'", textCode);
					}
				}
			}
			input.close();
		} catch (IOException ex) {
			// Only IOException is recorded here, with the exception text as the message.
			fileReadOK = false;
			fileReadError = ex.toString();
		}
	}
	
	/**
	 * Returns a flag information if file read is succesful or not
	 * @return the fileReadOK
	 */
	public boolean getFileReadOK() {
		return fileReadOK;
	}
	
	/**
	 * Returns error , when file read or decode failed
	 * @return the fileReadError
	 */
	public String getFileReadError() {
		return fileReadError;
	}
	
	/**
	 * DEBUG !!!
	 * @param form
	 */
	public static void getFormControls(JFrame form) {
		// Prints the content-pane child count, then "name;text" for children named with the "mnu"
		// prefix. A child whose name is null or shorter than three characters throws.
		System.out.println(form.getContentPane().getComponentCount());
		for (int i = 0; i < form.getContentPane().getComponentCount(); i++) {
			if (form.getContentPane().getComponent(i).getName().substring(0, 3).equals("mnu")) {
				System.out.println(String.format("%s;%s", form.getContentPane().getComponent(i).getName(), ((JMenu)form.getContentPane().getComponent(i)).getText()));
			}
		}
		
	}
}
