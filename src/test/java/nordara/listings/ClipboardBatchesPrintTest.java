/*
 * Prints a batch buffer through ClipboardBatchesPrint onto a Graphics that records every string
 * drawn, then checks those lines. Test texts are loaded once before the class and restored after
 * it. Pages are requested from index 0 until the printer reports no such page, on a paper short
 * enough that 40 frequency rows run over several pages. With the constructor's flag false, the
 * client header appears once per batch.
 */
package nordara.listings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DebugGraphics;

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

	/** Every page the printer asks for, as the lines drawn on it; small pages, so there are several. */
	private static List<String> printedLines(Printable print) throws Exception {
		Paper paper = new Paper();
		// 523 by 200 points inside 36-point margins; the small height forces page breaks.
		paper.setImageableArea(36, 36, 523, 200);
		PageFormat page = new PageFormat();
		page.setPaper(paper);
		List<String> lines = new ArrayList<String>();
		// Text is recorded instead of drawn; all other drawing still goes to the image's graphics.
		Graphics graphics = new DebugGraphics(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).getGraphics()) {
			@Override
			public void drawString(String text, int x, int y) {
				lines.add(text);
			}
		};
		// Stops at the first NO_SUCH_PAGE; the assertion ends a print that would never stop.
		for (int pageIndex = 0; print.print(graphics, page, pageIndex) == Printable.PAGE_EXISTS; pageIndex++)
			assertTrue("endless pages", pageIndex < 20);
		return lines;
	}

	@Test
	public void everyBatchWithItsFrequenciesReachesThePages() throws Exception {
		BatchBuffer buffer = new BatchBuffer(new RifeLogger());
		List<DBFrequencyRecord> sweeps = new ArrayList<DBFrequencyRecord>();
		for (int i = 1; i <= 40; i++)
			sweeps.add(new DBFrequencyRecord("P" + i, i, i, false, 1000L * i, 2000L * i, 500L, true, 0L, 1L, 0L));
		// A two-line note prints as two Batch lines.
		buffer.addBatch(new BatchBufferData("Novak Jan", "Evening\nsecond line", sweeps));
		buffer.addBatch(new BatchBufferData("Novak Jan", "Morning", Arrays.asList(
				new DBFrequencyRecord("COLD", 1L, 1L, true, 728000L, 728000L, 0L, false, 0L, 2L, 3L))));

		List<String> onePatient = printedLines(new ClipboardBatchesPrint(buffer, true));
		assertEquals("Client: Novak Jan", onePatient.get(0));
		assertTrue(onePatient.containsAll(Arrays.asList("Batch: Evening", "Batch: second line", "Batch: Morning",
				"Total 00:40:00", "Total 00:02:03")));
		for (int i = 1; i <= 40; i++) {
			// [.,] accepts either decimal separator, so the check does not depend on the locale.
			String row = String.format("P%d +%d[.,]000 +%d[.,]000 +0[.,]500 Hz +0 +1 +0 *", i, i, 2 * i);
			assertTrue(row, onePatient.stream().anyMatch(line -> line.matches(row)));
		}
		// With equal bounds and the fourth argument true, the row shows 728000 as 728.000 with
		// const and kHz; 0, 2, 3 give the batch total 00:02:03.
		assertTrue(onePatient.stream().anyMatch(line -> line.matches("COLD +728[.,]000 +const +kHz +0 +2 +3 *")));

		List<String> eachBatch = printedLines(new ClipboardBatchesPrint(buffer, false));
		// Two batches for the same client give two headers when each batch is printed on its own.
		assertEquals(2, eachBatch.stream().filter("Client: Novak Jan"::equals).count());
	}
}
