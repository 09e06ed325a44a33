package nordara.listings;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nordara.DataTestTexts;
import nordara.clipboard.BatchBuffer;
import nordara.clipboard.BatchBufferData;
import nordara.db.proc.DBFrequencyRecord;
import nordara.loggers.RifeLogger;

public class ClipboardBatchesPrintTest {

	@BeforeClass
	public static void texts() throws Exception {
		DataTestTexts.load();
	}

	@AfterClass
	public static void restoreTexts() {
		DataTestTexts.restore();
	}

	@Test
	public void printsAllBatchesOverPagesThenNoSuchPage() throws Exception {
		BatchBuffer buffer = new BatchBuffer(new RifeLogger());
		for (int b = 0; b < 3; b++) {
			List<DBFrequencyRecord> frequencies = new ArrayList<DBFrequencyRecord>();
			for (int i = 0; i < 40; i++)
				frequencies.add(new DBFrequencyRecord("P" + i, i, i, i % 2 == 0, 1000L * i, 2000L * i, 500L, true, 0L, 1L, 0L));
			buffer.addBatch(new BatchBufferData("Novak Jan", "Batch " + b, frequencies));
		}
		Paper paper = new Paper();
		paper.setImageableArea(36, 36, 523, 770);
		PageFormat page = new PageFormat();
		page.setPaper(paper);
		BufferedImage image = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		int lineHeight = graphics.getFontMetrics(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8)).getHeight();
		int linesPerPage = 770 / lineHeight;

		for (boolean onePatient : new boolean[] {false, true}) {
			// per batch: (name,) description, column titles, 40 rows, total, blank line;
			// for one patient the name and a blank line once at the top
			int lines = onePatient ? 2 + 3 * 44 : 3 * 45;
			int pages = (lines + linesPerPage - 1) / linesPerPage;
			ClipboardBatchesPrint print = new ClipboardBatchesPrint(buffer, onePatient);
			for (int p = 0; p < pages; p++)
				assertEquals(Printable.PAGE_EXISTS, print.print(graphics, page, p));
			assertEquals(Printable.NO_SUCH_PAGE, print.print(graphics, page, pages));
		}
	}
}
