package nordara.db.proc;

/**
 * Záznam patogenu v databázi (tabulka PATOGENS). Any text field may be null.
 */
public class DBPatogenRecord {
	/** ID patogenu */
	public long IDPatogen;
	/** Zkrácený název (nejvýše 16 znaků) */
	public String shortName;
	/** Plný název */
	public String longName;
	/** Popis */
	public String description;

	public DBPatogenRecord(long IDPatogen, String shortName, String longName, String description) {
		this.IDPatogen = IDPatogen;
		this.shortName = shortName;
		this.longName = longName;
		this.description = description;
	}

	/**
	 * Tooltip text: the short and long name in bold, then the description, as HTML.
	 */
	public String getPatogenInfo() {
		StringBuilder info = new StringBuilder("<html><b>");
		info.append(toHtml(shortName));
		if (longName != null && longName.length() > 0)
			info.append(" - ").append(toHtml(longName));
		info.append("</b>");
		if (description != null && description.trim().length() > 0)
			info.append("<br>").append(toHtml(description));
		return info.append("</html>").toString();
	}

	private static String toHtml(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}
}
