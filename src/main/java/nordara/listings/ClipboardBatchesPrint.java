/*
 * Builds a plain-text listing of the clipboard batches once, in the constructor, and prints it
 * page by page as a Printable. For each batch it writes the client line (or a single heading when
 * onePatient is set), the description lines, a column header, one row per frequency and the summed
 * time. On every call, print works out lines per page from the monospaced font height and the
 * imageable height, and returns NO_SUCH_PAGE once the page's first line is past the end.
 */
package nordara.listings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import nordara.RavoRifeUtils;
import nordara.clipboard.BatchBuffer;
import nordara.clipboard.BatchBufferData;
import nordara.db.proc.DBFrequencyRecord;
import nordara.languages.Languages;

/**
 * Tisk davek ze schranky: per batch the client, the description, one row per frequency and the
 * total time. The text is laid out once and split into pages by the printer's line height.
 */
public class ClipboardBatchesPrint implements Printable {
	/**
	 * The header row and the frequency rows share this format, so with the monospaced font the
	 * values line up under their headings.
	 */
	private static final String ROW_FORMAT = "%-16s %12s %12s %10s %-4s %5s %5s %5s  %s";
	private final List<String> lines = new ArrayList<String>();

	/**
	 * @param buffer batches to print
	 * @param onePatient true when every batch belongs to one patient: the name is printed once as
	 *            the heading instead of with every batch
	 */
	public ClipboardBatchesPrint(BatchBuffer buffer, boolean onePatient) {
		List<BatchBufferData> batches = buffer.getBatches();
		if (onePatient && !batches.isEmpty()) {
			lines.add(String.format("%s: %s", Languages.getTranslation("TEXT_FROM_CLIENT"), batches.get(0).getName()));
			lines.add("");
		}
		for (BatchBufferData batch : batches) {
			if (!onePatient)
				lines.add(String.format("%s: %s", Languages.getTranslation("TEXT_FROM_CLIENT"), batch.getName()));
			// A null description still yields one description line with empty text, because
			// "".split gives one empty element.
			for (String descriptionLine : (batch.getDescription() == null ? "" : batch.getDescription()).split("\n"))
				lines.add(String.format("%s: %s", Languages.getTranslation("COL_BATCH_DESC"), descriptionLine));
			lines.add(String.format(ROW_FORMAT, Languages.getTranslation("COL_PATOGEN"),
					Languages.getTranslation("COL_FREQFROM"), Languages.getTranslation("COL_FREQTO"),
					Languages.getTranslation("COL_SHIFTSPEED"), Languages.getTranslation("COL_UNIT"),
					Languages.getTranslation("COL_HOURS"), Languages.getTranslation("COL_MINUTES"),
					Languages.getTranslation("COL_SECONDS"), ""));
			// An empty batch prints a total of zero seconds.
			long totalSeconds = 0;
			for (DBFrequencyRecord frequency : batch.getFrequencies()) {
				lines.add(frequencyRow(frequency));
				totalSeconds += frequency.getLengthInSeconds();
			}
			lines.add(String.format("%s %s", Languages.getTranslation("SUM_OF_TIME"),
					RavoRifeUtils.getTimeStringFromSecondsZeros(totalSeconds)));
			lines.add("");
		}
	}

	private static String frequencyRow(DBFrequencyRecord frequency) {
		// Values are kept in thousandths, so 1500 prints as 1.500. A constant frequency leaves
		// "from" blank and shows the CONST_FREQ text in the shift column.
		String from = frequency.constFreq ? "" : String.format("%3.3f", frequency.freqFrom / 1000.0);
		String shift = frequency.constFreq ? Languages.getTranslation("CONST_FREQ")
				: String.format("%1.3f", frequency.shiftSpeed / 1000.0);
		return String.format(ROW_FORMAT, frequency.getPatogenName(), from,
				String.format("%3.3f", frequency.freqTo / 1000.0), shift, frequency.hzKhz ? "Hz" : "kHz",
				frequency.lenHours, frequency.lenMinutes, frequency.lenSeconds, frequency.getPatogenLongName());
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
		graphics.setColor(Color.BLACK);
		FontMetrics metrics = graphics.getFontMetrics();
		int lineHeight = metrics.getHeight();
		int linesPerPage = Math.max(1, (int) (pageFormat.getImageableHeight() / lineHeight));
		int first = pageIndex * linesPerPage;
		if (first >= lines.size())
			return NO_SUCH_PAGE;

		int x = (int) pageFormat.getImageableX();
		// drawString takes the baseline, so the first line is moved down by the ascent.
		int y = (int) pageFormat.getImageableY() + metrics.getAscent();
		for (int i = first; i < Math.min(first + linesPerPage, lines.size()); i++) {
			graphics.drawString(lines.get(i), x, y);
			y += lineHeight;
		}
		return PAGE_EXISTS;
	}
}
