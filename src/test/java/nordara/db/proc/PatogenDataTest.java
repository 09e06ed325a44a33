package nordara.db.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.junit.Test;

import nordara.EncDec;
import nordara.clipboard.BatchBufferData;
import nordara.loggers.RifeLogger;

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
		String[] lines = {null, "", "A;B;C", "A;B;C;0;1;2;3;0;1;0;MHz", "A;B;C;0;x;2;3;0;1;0;Hz",
				"A;B;C;2;1;2;3;0;1;0;Hz", ";B;C;0;1;2;3;0;1;0;Hz", "ABCDEFGHIJKLMNOPQ;B;C;0;1;2;3;0;1;0;Hz",
				"A;B;C;0;;2;3;0;1;0;Hz", "A;B;C;1;;2;;0;;0;Hz", "A;B;C;0;1;2;3;0;1;0;Hz;x"};
		for (String line : lines)
			assertFalse(line, new PatogenData(line).isValid());
		assertTrue(new PatogenData("A;B;C;1;;2;;0;1;0;Hz").isValid());
	}

	/** A .cch line written as BufferFrame writes it, read as MemoryContent.loadCache reads it. */
	@Test
	public void cacheLineFromTheClipboardReadsBackInTheMemoryEditor() throws Exception {
		RifeLogger logger = new RifeLogger();
		DBFrequencyRecord sweep = new DBFrequencyRecord("FLU", 1L, 7L, false, 150000L, 250000L, 500L, true, 0L, 3L, 20L);
		DBFrequencyRecord constant = new DBFrequencyRecord("COLD", 2L, 8L, true, 728000L, 728000L, 0L, false, 1L, 2L, 3L);
		BatchBufferData batch = new BatchBufferData("Novak Jan", "Batch 1", Arrays.asList(sweep, constant));
		// BufferFrame.exportCache and MemoryContent.loadCache use the same key string
		byte[] file = EncDec.encryptData(batch.getDataLine().getBytes("utf-8"),
				EncDec.getKey(logger, "CACHE_KEY_PLACEHOLDER"), logger, "CACHE_KEY_PLACEHOLDER");
		String text = new String(EncDec.decryptData(file, EncDec.getKey(logger, "CACHE_KEY_PLACEHOLDER"), logger,
				"CACHE_KEY_PLACEHOLDER"), "UTF-8");

		List<String> read = new ArrayList<String>();
		for (String line : text.split("\n")) {
			StringTokenizer tokenizer = new StringTokenizer(line, ";");
			String patientName = tokenizer.nextToken();
			String batchName = tokenizer.nextToken();
			String frekvData = line.substring(patientName.length() + 1 + batchName.length() + 1, line.length());
			DBFrequencyRecord r = new PatogenData(frekvData).getDBFrequencyRecord(-1L);
			read.add(patientName + "|" + batchName + "|" + describe(r));
		}
		assertEquals(Arrays.asList("Novak Jan|Batch 1|" + describe(sweep), "Novak Jan|Batch 1|" + describe(constant)), read);
	}

	private static String describe(DBFrequencyRecord r) {
		return Arrays.asList(r.getPatogenName(), r.constFreq, r.freqFrom, r.freqTo, r.shiftSpeed, r.hzKhz, r.lenHours,
				r.lenMinutes, r.lenSeconds).toString();
	}

	/** Patients: typing the first letters of a last name finds the patient in the sorted list. */
	@Test
	public void patientSearchMatchesTheLastNamePrefix() {
		List<PatientData> patients = new ArrayList<PatientData>();
		for (String name : new String[] {"Adams", "Novak", "Novotny", "Zeman"})
			patients.add(new PatientData(0L, "x", name, null, null, null, null, null, null, null, null, null, null, null));
		assertEquals(2, Collections.binarySearch(patients, new PatientData("Novo")));
		assertEquals(3, Collections.binarySearch(patients, new PatientData("Zeman")));
		assertTrue(Collections.binarySearch(patients, new PatientData("Nox")) < 0);
		assertTrue(Collections.binarySearch(patients, new PatientData("novak")) < 0);
	}
}
