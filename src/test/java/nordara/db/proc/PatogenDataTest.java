package nordara.db.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import nordara.clipboard.BatchBuffer;
import nordara.clipboard.BatchBufferData;
import nordara.clipboard.BufferFrame;
import nordara.gui.MemoryContent;
import nordara.gui.ZapperMemoryTableModel;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.memory.ZapperMemoryRecord;

public class PatogenDataTest {

	private static String fields(PatogenData p) {
		return Arrays.asList(p.shortName, p.longName, p.description, p.constantFreq, p.freqFrom, p.freqTo,
				p.shiftSpeed, p.hzKhz, p.lenHours, p.lenMinutes, p.lenSeconds).toString();
	}

	@Test
	public void recordReadsBackEqual() {
		PatogenData written = new PatogenData("A;B", "long; name", "line 1;Hz\nline 2", false, 1500L, 2500L, null,
				false, 1, 2, 3);
		String line = written.getDataLine();
		assertTrue(line.endsWith("kHz\n"));
		PatogenData read = new PatogenData(line.substring(0, line.length() - 1));
		assertTrue(read.isValid());
		assertEquals(fields(written), fields(read));
	}

	@Test
	public void malformedOrUnstorableLinesAreInvalid() {
		String[] lines = {"A;B;C", "A;B;C;0;1;2;3;0;1;0;MHz", "A;B;C;0;x;2;3;0;1;0;Hz", "A;B;C;2;1;2;3;0;1;0;Hz",
				";B;C;0;1;2;3;0;1;0;Hz", "ABCDEFGHIJKLMNOPQ;B;C;0;1;2;3;0;1;0;Hz", "A;B;C;0;;2;3;0;1;0;Hz",
				"A;B;C;1;;2;;0;;0;Hz"};
		for (String line : lines)
			assertFalse(line, new PatogenData(line).isValid());
		assertTrue(new PatogenData("A;B;C;1;;2;;0;1;0;Hz").isValid());
	}

	/** .cch: batches saved by BufferFrame.exportCache load into the memory list by MemoryContent.loadCache. */
	@Test
	public void clipboardCacheLoadsIntoTheMemoryList() throws Exception {
		RifeLogger logger = new RifeLogger();
		BatchBuffer buffer = new BatchBuffer(logger);
		buffer.addBatch(new BatchBufferData("Novak Jan", "Batch 1", Arrays.asList(
				new DBFrequencyRecord("FLU", 1L, 7L, false, 150000L, 250000L, 500L, true, 0L, 3L, 20L),
				new DBFrequencyRecord("COLD", 2L, 8L, true, 728000L, 728000L, 0L, false, 0L, 2L, 3L))));
		File cache = File.createTempFile("clipboard", ".cch");
		cache.deleteOnExit();
		Languages languages = new Languages(new File("LANGUAGES.csv"), "ENGLISH");
		BufferFrame frame = new BufferFrame(null, false, null, logger, null);
		frame.setBuffer(buffer);
		frame.exportCache(cache);

		MemoryContent memory = new MemoryContent(null, false, languages, false);
		Method loadCache = MemoryContent.class.getDeclaredMethod("loadCache", File.class);
		loadCache.setAccessible(true);
		loadCache.invoke(memory, cache);
		Field model = MemoryContent.class.getDeclaredField("model");
		model.setAccessible(true);
		List<String> read = new ArrayList<String>();
		for (ZapperMemoryRecord r : ((ZapperMemoryTableModel) model.get(memory)).getRecords())
			read.add(r.isHeader() ? r.getCureName() : Arrays.asList(r.isFrequencyHz(), r.getFrequencyFrom(),
					r.getFrequencyTo(), r.getShiftSpeed(), r.getLengthMinutes(), r.getLengthSeconds()).toString());
		assertEquals(Arrays.asList("BATCH 1", "[true, 150000, 250000, 500, 3, 20]", "[false, 728000, 728000, 0, 2, 3]"),
				read);
	}

	/** Patients: typing the first letters of a last name finds the patient in the sorted list. */
	@Test
	public void patientSearchMatchesTheLastNamePrefix() {
		List<PatientData> patients = new ArrayList<PatientData>();
		for (String name : new String[] {"Adams", "Novak", "Novotny", "Zeman"})
			patients.add(new PatientData(0L, "x", name, null, null, null, null, null, null, null, null, null, null, null));
		assertEquals(2, Collections.binarySearch(patients, new PatientData("Novo")));
		assertTrue(Collections.binarySearch(patients, new PatientData("Nox")) < 0);
		assertTrue(Collections.binarySearch(patients, new PatientData("novak")) < 0);
	}
}
