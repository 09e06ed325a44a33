package nordara.languages;

/**
 * Map codes of used languages to their names and flags 
 *
 */
public enum ELanguages {
	
	/**
	 * Both flags are null, so getFlag callers must handle a null result.
	 */
	LANG_CZECH("Česky", null),
	LANG_ENGLISH("English", null);
	
	private String languageName;
	private Object flag;
	
	private ELanguages(String languageName, Object flag) {
		this.languageName = languageName;
		this.flag = flag;
	}
	
	/**
	 * Return language name
	 * @return the language name
	 */
	public String getName() {
		return languageName;
	}
	
	/**
	 * Return flag representation of language
	 * @return the flag object
	 */
	public Object getFlag() {
		return this.flag;
	}
}
