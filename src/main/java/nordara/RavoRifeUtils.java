package nordara;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nordara.languages.Languages;

/**
 * Pomocné metody pro nastavení zobrazení GUI.
 * 
 */
public class RavoRifeUtils {
	/**
	 * Built once when the class loads, in the language current at that moment. The texts stay in
	 * that language until updateLocalizedOptions runs.
	 */
	public static Object[] localizedOptions = { Languages.getTranslation("LOC_OPT_YES"),
			Languages.getTranslation("LOC_OPT_NO") };
	public static Object[] localizedDeleteDB = { Languages.getTranslation("LOC_DEL_DB_DELETE"),
			Languages.getTranslation("LOC_DEL_DB_CONNECT") };


	/**
	 * Znovu načte lokalizované texty voleb podle aktuálního jazyka.
	 */
	public static void updateLocalizedOptions() {
		// Assigns new arrays rather than filling the old ones, so callers still holding an earlier
		// array keep the old texts.
		localizedOptions = new Object[] { Languages.getTranslation("LOC_OPT_YES"), Languages.getTranslation("LOC_OPT_NO") };
		localizedDeleteDB = new Object[] { Languages.getTranslation("LOC_DEL_DB_DELETE"),
				Languages.getTranslation("LOC_DEL_DB_CONNECT") };
	}

	/**
	 * Pomocná metoda pro zarovnání textu v buňce vlevo.
	 * @param table - tabulka, ve které se změna provádí
	 * @param column - číslo sloupce
	 */
	public static void setLeftCellRenderer(JTable table, int column) {
		// The table model must implement IFramTableModel, or this cast throws ClassCastException.
		table.getColumnModel().getColumn(column).setCellRenderer(new LeftCellRenderer((IFramTableModel) table.getModel()));
	}
	
	/**
	 * Pomocná metoda pro zarovnání textu v buňce vpravo.
	 * @param table - tabulka, ve které se změna provádí
	 * @param column - číslo sloupce
	 */
	public static void setRightCellRenderer(JTable table, int column) {
		table.getColumnModel().getColumn(column).setCellRenderer(new RightCellRenderer((IFramTableModel) table.getModel()));
	}
	
	/**
	 * Provede načtení a konverzi unsigned byte na long. Zajistí převod signed na unsigned.
	 * 
	 * @param signed - hodnota k převodu
	 * @return unsigned číslo v long
	 */
	public static Long getUnsigned(byte signed) {
		// Adds up the value of each set bit, so the result is always 0..255. For example, byte -1
		// gives 255 and byte -128 gives 128.
		long unsigned = 0;
		if ((signed & 0x80) > 0)
			unsigned = unsigned + 128;
		if ((signed & 0x40) > 0)
			unsigned = unsigned + 64;
		if ((signed & 0x20) > 0)
			unsigned = unsigned + 32;
		if ((signed & 0x10) > 0)
			unsigned = unsigned + 16;
		if ((signed & 0x08) > 0)
			unsigned = unsigned + 8;
		if ((signed & 0x04) > 0)
			unsigned = unsigned + 4;
		if ((signed & 0x02) > 0)
			unsigned = unsigned + 2;
		if ((signed & 0x01) > 0)
			unsigned = unsigned + 1;
		return unsigned;
	}

	/**
	 * Zero or negative input gives an empty string. Hours do not wrap at 24, so 3725 gives
	 * "01:02:05" and 90000 gives "25:00:00".
	 */
	public static String getTimeStringFromSeconds(long seconds) {
		String time = "";
		if (seconds > 0) {
			long hours = seconds / 3600;
			long minutes = (seconds - (hours * 3600)) / 60;
			long secs = seconds - (hours * 3600) - (minutes * 60);
			time = String.format("%02d:%02d:%02d", hours, minutes, secs);
		}

		return time;
	}

	/**
	 * Any input that yields an empty string, including a negative one, becomes "00:00:00".
	 */
	public static String getTimeStringFromSecondsZeros(long seconds) {
		String time = getTimeStringFromSeconds(seconds);
		if (time.equals(""))
			time = "00:00:00";

		return time;
	}

	/**
	 * Pads with spaces to at least 16 characters. Longer text is returned unchanged, not cut.
	 */
	public static String extendTo16(String textToExtend) {
		String extended = textToExtend;
		while (extended.length() < 16)
			extended = extended.concat(" ");

		return extended;
	}
	
	/**
	 * Multiplies every font size in UIDefaults by the factor, so 1.25 turns 12 pt into 15 pt.
	 */
	public static void ChangeFontSize(float size)
	{
	    UIDefaults defaults = UIManager.getDefaults();
	    Enumeration keys = defaults.keys();
	    while (keys.hasMoreElements()) {
	        Object key = keys.nextElement();
	        Object value = defaults.get(key);
	        if (value != null && value instanceof Font)
	        {
	             // Removing the override first makes getFont return the look-and-feel value, so
	             // repeated calls scale from that base instead of compounding.
	             UIManager.put(key, null);
	             Font font = UIManager.getFont(key);
	             if (font != null) {
	                 float fontSize = font.getSize2D();
	                 UIManager.put(key, new FontUIResource(font.deriveFont(fontSize*size)));
	              }
	         }
	    }
	}
	
	/**
	 * Reaches only the direct children. Each call multiplies their current fonts again, so
	 * repeated calls compound.
	 */
	public static void changeFontInContainer(Container container, float percent) {
	    // PURPOSE: Modify font of components within a container.
	    for (int i = 0; i < container.getComponentCount(); i++) {
	        changeFontInComponent(container.getComponent(i), percent);
	    }
	}
	
	/**
	 * percent is a factor, so 1.1 means 10% larger. The component must already have a font.
	 */
	public static void changeFontInComponent(Component component, float percent) {
	    // PURPOSE: Change font of a single component.
	    component.setFont(component.getFont().deriveFont(component.getFont().getSize2D()*percent));
	}
}
