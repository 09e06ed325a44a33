package nordara.db.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules the .ptg and .cch readers and the patient search rest on: a record that cannot be
 * stored is refused, and a name prefix finds its patient.
 */
public class PatogenDataTest {

	@Test
	public void malformedOrUnstorableLinesAreInvalid() {
		String[] lines = {"A;B;C", "A;B;C;0;1;2;3;0;1;0;MHz", "A;B;C;0;x;2;3;0;1;0;Hz", "A;B;C;2;1;2;3;0;1;0;Hz",
				";B;C;0;1;2;3;0;1;0;Hz", "ABCDEFGHIJKLMNOPQ;B;C;0;1;2;3;0;1;0;Hz", "A;B;C;0;;2;3;0;1;0;Hz",
				"A;B;C;1;;2;;0;;0;Hz"};
		for (String line : lines)
			assertFalse(line, new PatogenData(line).isValid());
		assertTrue(new PatogenData("A;B;C;1;;2;;0;1;0;Hz").isValid());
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
