/*
 * Lists text references, each pairing a string id with a default description, most of them Czech.
 * getId and getDescription return the two values. Several constants have an id that differs from
 * the constant's own name.
 */
package nordara.languages;

/**
 * Map textual references and their description
 *
 */
public enum ETexts {

	/**
	 * Menu references carry an empty default description.
	 */
	mnuDatabase ("mnuDatabase", ""),
	mnuDatabaseConnect ("mnuDatabaseConnect", ""),
	mnuDatabaseNew ("mnuDatabaseNew", ""),
	mnuDatabaseExport ("mnuDatabaseExport", ""),
	mnuDatabaseImport ("mnuDatabaseImport", ""),
	
	mnuPatogens ("mnuPatogens", ""),
	mnuPatogensList ("mnuPatogensList", ""),
	mnuPatogensUpdateFromFile ("mnuPatogensUpdateFromFile", ""),
	mnuPatogensExportToFile ("mnuPatogensExportToFile", ""),
	
	mnuPatients ("mnuPatients", ""),
	mnuPatientsList ("mnuPatientsList", ""),
	
	/**
	 * Table column and label references. TXT_VERSION is the only one in this group with a
	 * non-empty description.
	 */
	COL_CURENAME("COL_CURENAME", ""),
	COL_CONSTFREQ("COL_CONSTFREQ", ""),
	COL_FREQFROM("COL_FREQFROM", ""),
	COL_FREQTO("COL_FREQTO", ""),
	COL_SHIFTSPEED("COL_SHIFTSPEED", ""),
	COL_UNIT("COL_UNIT", ""),
	COL_HOURS("COL_HOURS", ""),
	COL_MINUTES("COL_MINUTES", ""),
	TXT_VERSION("TXT_VERSION", "Verze"),
	TXT_DB_CONN("TXT_DB_CONN", ""),
	TXT_FREQUENCY("TXT_FREQUENCY", ""),
	
	/**
	 * Messages for FRAM record checks. From FRAM_SHIFT_SPEED_ERROR on, the id can differ from the
	 * name: FRAM_SHIFT_SPEED_ERROR has id "FRAM_SHIFT_SPEED" and FRAM_SHIFT_SPEED_ZERO has id
	 * "FRAM_SHIFT_ZERO".
	 */
	FRAM_OK("FRAM_OK", "Data záznamu z FRAM OK."),
	FRAM_CURE_LENGTH_ERROR("FRAM_CURE_LENGTH_ERROR", "Chybná délka kůry."),
	FRAM_FROM_TO_ERROR("FRAM_FROM_TO_ERROR", "Frekvence od musí být stejná jako frekvence do."),
	FRAM_FROM_TO_ERROR_2("FRAM_FROM_TO_ERROR_2", "Frekvence od musí být <= frekvence do."),
	FRAM_SHIFT_SPEED_ERROR("FRAM_SHIFT_SPEED", "Rychlost posunu musí být nulová."),
	FRAM_SHIFT_SPEED_ZERO("FRAM_SHIFT_ZERO", "Rychlost posunu nesmí být nulová."),
	
	/**
	 * These ids use short MSG_ forms, so TEXT_MESSAGE_RC_1 returns "MSG_RC_1" from getId, not its
	 * constant name.
	 */
	TEXT_MESSAGE_RC_1("MSG_RC_1", "Nelze zastavit kůru, protože není spuštěna."),
	TEXT_MESSAGE_RC_2("MSG_RC_2", "Nelze provést příkaz, je spuštěna kůra."),
	TEXT_MESSAGE_RC_3("MSG_RC_3", "Neplatný příkaz."),
	TEXT_MESSAGE_RC_4("MSG_RC_4", "Chyba komunikace."),
	TEXT_COMP_PACKETS_OK("MSG_CP_OK", "Shodný obsahu packetu příkazu a potvrzení,"),
	TEXT_COMP_PACKETS_FAIL("MSG_CP_FAIL", "Různý obsahu packetu příkazu a potvrzení,"),
	TEXT_DEV_ERR_OPEN("MSG_DEV_CAN_NOT_OPEN", "Nelze otevřít zařízení RIFE"),
	TEXT_DEV_ERR_GET_INFO("MSG_DEV_ERR_GET_INFO", "Chyba čtení informací o zařízení RIFE"),
	TEXT_DEV_NOT_CONNECTED("MSG_DEV_NOT_CONNECTED", "Odpojeno"),
	TEXT_DEV_NOT_FOUND("MSG_DEV_NOT_FOUND", "Zařízení nebylo nalezeno"),
	
	/**
	 * The embedded \n splits this message onto two lines wherever the text is rendered with line
	 * breaks.
	 */
	ERR_MSG_7("ERR_MSG_7", "Požadovaný rozsah kůry je mimo povolený \nfyzický rozsah zařízení, kůra nemůže být spuštěna"),
	
	/**
	 * The id "MSG_DB_NOT_CONNECTED" again differs from the constant name DB_NOT_CONNECTED.
	 */
	DB_NOT_CONNECTED("MSG_DB_NOT_CONNECTED", "Nepřipojeno k databázi");
	
	/**
	 * Both fields are set only by the constructor.
	 */
	private String id;
	private String description;
	
	private ETexts(String id, String description) {
		this.id = id;
		this.description = description;
	}
	
	/**
	 * Return reference id
	 * @return the reference id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Returns reference description
	 * @return the reference description
	 */
	public String getDescription() {
		return description;
	}
}
