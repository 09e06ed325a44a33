package nordara.db.proc;

import java.sql.Date;

/**
 * Záznam pacienta v databázi (tabulka PATIENTS). Fields follow the column order.
 */
public class PatientData implements Comparable<PatientData> {
	public long iDPatient;
	public String firstName;
	public String lastName;
	public String title;
	public Date birthdate;
	public String address1;
	public String address2;
	public String address3;
	public String city;
	public String state;
	public String postalCode;
	public String telephone;
	public String email;
	public String notice;

	public PatientData(long iDPatient, String firstName, String lastName, String title, Date birthdate,
			String address1, String address2, String address3, String city, String state, String postalCode,
			String telephone, String email, String notice) {
		this.iDPatient = iDPatient;
		this.firstName = firstName;
		this.lastName = lastName;
		this.title = title;
		this.birthdate = birthdate;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.telephone = telephone;
		this.email = email;
		this.notice = notice;
	}

	/**
	 * Search key for the patients list; only the last name is set.
	 */
	public PatientData(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Orders by last name as the database does (ORDER BY LAST_NAME, case-sensitive). A last name
	 * that starts with the other's last name counts as equal, so a binary search of the sorted list
	 * finds a patient from the first letters typed. A null last name counts as empty.
	 */
	@Override
	public int compareTo(PatientData other) {
		String mine = lastName == null ? "" : lastName;
		String key = other.lastName == null ? "" : other.lastName;
		if (mine.startsWith(key))
			return 0;
		return mine.compareTo(key);
	}
}
