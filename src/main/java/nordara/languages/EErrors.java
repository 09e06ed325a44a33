/*
 * Maps the numeric error codes of the RIFE device to fixed Czech descriptions. Each constant pairs
 * a code with its text, and getId and getDescription return them.
 */
package nordara.languages;

/**
 * Map error codes of RIFE device and their description
 *
 */
public enum EErrors {

	/**
	 * Codes run from 0 to 11 in declaration order, so each id equals the constant's ordinal(). A
	 * constant inserted out of sequence would make the two differ.
	 */
	ERROR_0(0, "Není chyba"),
	ERROR_1(1,"Chyba displaye, neodpověděl včas"),
	ERROR_2(2,"Chyba čtení z FRAM"),
	ERROR_3(3, "Chyba zápisu do FRAM"),
	ERROR_4(4, "Chyba pozadavku od pc, pozadovano vyssi cislo predvolby nez je dostupne v pameti FRAM"),
	ERROR_5(5, "Nelegalni parametr predvolby. Pretekl ti parametr predvolby nad maximalni pocet predvoleb."),
	ERROR_6(6, "Nelegalni parametr cisla reci. Pozadovana jina rec nez je k dispozici."),
	ERROR_7(7, "Pozadovany rozsah kury je mimo povoleny fyzicky rozsah zarizeni, kura nemuze byt spustena"),
	ERROR_8(8, "Nelze zastavit kuru, protoze neni spustena"),
	ERROR_9(9, "Kura nebezi, nelze odeslat vystupni frekvenci ta je 0"),
	ERROR_10(10, "Nelze vykonat prikaz, protoze probiha kura"),
	ERROR_11(11, "V Rife byl uzivatelem proveden reset");
	
	/**
	 * Both fields are set only by the constructor.
	 */
	private int id;
	private String description;
	
	private EErrors(int id, String description) {
		this.id = id;
		this.description = description;
	}
	
	/**
	 * Return error identifier
	 * @return the identifier
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Return error description
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
