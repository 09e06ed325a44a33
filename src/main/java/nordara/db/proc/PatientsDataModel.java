/*
 * Table model over a list of PatientData with four columns: first name, surname, title and birth
 * date. The headers and the date pattern are read from translations once, when the model is built.
 * Helper methods map between table rows, patient IDs and records.
 */
package nordara.db.proc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nordara.languages.Languages;

public class PatientsDataModel extends AbstractTableModel {

	List<PatientData> patients;
	List<String> columnNames;
	private DateFormat dateFormat;

	public PatientsDataModel(List<PatientData> patients) {
		this.patients = patients;
		columnNames = new Vector<String>();
		columnNames.add(Languages.getTranslation("COL_NAME"));
		columnNames.add(Languages.getTranslation("COL_SURNAME"));
		columnNames.add(Languages.getTranslation("COL_TITLE"));
		columnNames.add(Languages.getTranslation("COL_BIRTH"));
		
		dateFormat = new SimpleDateFormat(Languages.getTranslation("dateFormat"));
	}
	
	public List<PatientData> getPatients() {
		return patients;
	}
	
	@Override
	public int getRowCount() {
		return patients.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = "";
		PatientData patient = patients.get(rowIndex);
		switch (columnIndex) {
		case 0: value = patient.firstName;
				break;
		case 1: value = patient.lastName;
				break;
		case 2: value = patient.title;
				break;
		// Uses the pattern from the dateFormat translation read in the constructor.
		case 3: value = dateFormat.format(patient.birthdate);
				break;
		}
		return value;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	public long getIdAtRow(int row) {
		// Returns -1 when the list is null.
		long id = -1;
		if (patients != null) {
			id = patients.get(row).iDPatient;
		}
		return id;
	}
	
	public int getRowByID(long id) {
		int row = -1;
		// Linear search that stops at the first match; -1 means no patient has that ID.
		for ( int i = 0 ; i < patients.size() && row == -1 ; i++) {
			if (patients.get(i).iDPatient == id) {
				row = i;
			}
		}
		return row;
	}

	public PatientData getPatientRecord(int row) {
		// A negative row gives null.
		if (row >= 0) {
			return patients.get(row);
		}
		return null;
	}

}
