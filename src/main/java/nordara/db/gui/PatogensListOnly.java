/*
 * Lists the pathogens that DBCreator.loadPatogensNotForPatient returns for one patient, shows
 * details of the selected one beside the table, and lets the user mark the selection for adding.
 * The constructor builds and translates the components before loading the model, so translation
 * does not depend on the database. Selection changes reach valueChanged, which refills the detail
 * fields through updateForm and fillPatogenInfo. The search field selects the first long name
 * containing the typed text on every caret change, and Enter continues from the row after the
 * current selection. Add sets wasAppend and hides the dialog, after which the caller reads
 * isToAppend and getSelectedPatogens.
 */
package nordara.db.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nordara.db.proc.DBCreator;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.PatogensDataModel;
import nordara.db.proc.PrimitiveTypes;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

/**
 * Dialog for patogens list. The user can select a patogen from the list and
 * add it to the ill patient.
 * 
 */
public class PatogensListOnly extends javax.swing.JDialog implements ListSelectionListener {
	private Connection dbConnection;
	private IRifeLogger logger;
	/**
	 * Becomes true only through the Add button; closing the dialog any other way leaves it false.
	 */
	private boolean wasAppend;
	/**
	 * Serves as the table's model, as the list scanned by the search, and as the lookup for
	 * selected rows.
	 */
	private PatogensDataModel patogensDataModel;
	/**
	 * One-shot flag that Enter sets and that txtFindCaretUpdate always clears after reading it.
	 */
	private boolean continueSearch;
	/**
	 * Packed dialog size captured at the end of the constructor; reScale always starts from this
	 * value, so the window size does not compound over repeated calls.
	 */
	private java.awt.Dimension firstSize;
	/**
	 * Last factor passed to reScale, 1 until reScale is called.
	 */
	private float actualScale;

	/**
	 * Creates new form PatogensListOnly
	 * 
	 * @param parent
	 *            The parent frame
	 * @param modal
	 *            Flag if the window is model
	 * @param patientId
	 *            The patient ID to search for patogens which are not assigned
	 *            to the patient
	 * @param dbConnection
	 *            The db connection
	 * @param logger
	 *            The logger
	 */
	public PatogensListOnly(java.awt.Frame parent, boolean modal, long patientId,
			Connection dbConnection, IRifeLogger logger) {
		// initComponents runs before anything else because translateComponents and the model setup
		// use the components it creates.
		super(parent, modal);
		initComponents();
		// Translate all components
		translateComponents();
		this.dbConnection = dbConnection;
		this.logger = logger;
		// Fill patogens
		patogensDataModel = new PatogensDataModel(DBCreator.loadPatogensNotForPatient(
				patientId, this.dbConnection, this.logger));
		// Replaces the placeholder model set in initComponents.
		tablePatogens.setModel(patogensDataModel);
		// Add listener
		tablePatogens.getSelectionModel().addListSelectionListener(this);
		// By default append is not used
		wasAppend = false;
		// We not search for next occurrence of the string by default
		continueSearch = false;
		// Taken after initComponents has packed the dialog, so it holds the packed size.
		firstSize = getSize();
		actualScale = 1.0f;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Builds a title row on top, the pathogen table in the centre with the search row under
		// it, and a read-only detail panel on the east side.
		panelList = new javax.swing.JPanel();
		panelDetail = new javax.swing.JPanel();
		panelDetailButtons = new javax.swing.JPanel();
		panelDetailFields = new javax.swing.JPanel();
		lblShortName = new javax.swing.JLabel();
		txtShortName = new javax.swing.JTextField();
		lblLongName = new javax.swing.JLabel();
		lblPopis = new javax.swing.JLabel();
		spDecription = new javax.swing.JScrollPane();
		taDescription = new javax.swing.JTextArea();
		spLongName = new javax.swing.JScrollPane();
		taLongName = new javax.swing.JTextArea();
		panelTable = new javax.swing.JPanel();
		panelTableButtons = new javax.swing.JPanel();
		lblFind = new javax.swing.JLabel();
		panelBtnPridat = new javax.swing.JPanel();
		btnAdd = new javax.swing.JButton();
		panelTxtFind = new javax.swing.JPanel();
		lblSpacer = new javax.swing.JLabel();
		txtFind = new javax.swing.JTextField();
		panelTableTable = new javax.swing.JPanel();
		spTable = new javax.swing.JScrollPane();
		tablePatogens = new javax.swing.JTable();
		lblPatogens = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// These texts are defaults; translateComponents later overwrites the labels and the button
		// text, but not the window title.
		setTitle("Evidence patogenů");
		setMinimumSize(new java.awt.Dimension(207, 200));
		// A single-cell grid, so panelList fills the whole content pane.
		getContentPane().setLayout(
				new java.awt.GridLayout(1, 1, 0, 4));

		panelList.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(6, 6, 1, 1));
		// 2147483647 is Integer.MAX_VALUE, leaving the width unbounded while the height is capped.
		panelList.setMaximumSize(new java.awt.Dimension(2147483647, 200));
		panelList.setMinimumSize(new java.awt.Dimension(207, 250));
		panelList.setPreferredSize(new java.awt.Dimension(679, 300));
		panelList.setLayout(new java.awt.BorderLayout(0, 4));

		panelDetail.setMaximumSize(new java.awt.Dimension(2147483647, 100));
		panelDetail.setLayout(new java.awt.BorderLayout());

		panelDetailButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
		panelDetailButtons.setMinimumSize(new java.awt.Dimension(100, 40));
		panelDetailButtons.setPreferredSize(new java.awt.Dimension(307, 40));

		javax.swing.GroupLayout panelDetailButtonsLayout = new javax.swing.GroupLayout(
				panelDetailButtons);
		panelDetailButtons.setLayout(panelDetailButtonsLayout);
		panelDetailButtonsLayout
				.setHorizontalGroup(panelDetailButtonsLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 307, Short.MAX_VALUE));
		panelDetailButtonsLayout
				.setVerticalGroup(panelDetailButtonsLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 40, Short.MAX_VALUE));

		panelDetail.add(panelDetailButtons, java.awt.BorderLayout.SOUTH);

		panelDetailFields.setMaximumSize(new java.awt.Dimension(32767, 60));
		panelDetailFields.setMinimumSize(new java.awt.Dimension(30, 30));
		panelDetailFields.setPreferredSize(new java.awt.Dimension(307, 60));

		lblShortName.setText("Zkrácený název");

		txtShortName.setEditable(false);

		lblLongName.setText("Celý název");

		lblPopis.setText("Popis");

		spDecription.setMaximumSize(new java.awt.Dimension(32767, 80));

		taDescription.setColumns(20);
		taDescription.setEditable(false);
		taDescription.setFont(new java.awt.Font("Tahoma", 0, 11));
		taDescription.setRows(5);
		spDecription.setViewportView(taDescription);

		taLongName.setColumns(20);
		taLongName.setFont(new java.awt.Font("Tahoma", 0, 11));
		taLongName.setRows(5);
		spLongName.setViewportView(taLongName);

		javax.swing.GroupLayout panelDetailFieldsLayout = new javax.swing.GroupLayout(
				panelDetailFields);
		panelDetailFields.setLayout(panelDetailFieldsLayout);
		panelDetailFieldsLayout
				.setHorizontalGroup(panelDetailFieldsLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								panelDetailFieldsLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelDetailFieldsLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(
																spDecription,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																287,
																Short.MAX_VALUE)
														.addGroup(
																panelDetailFieldsLayout
																		.createSequentialGroup()
																		.addGroup(
																				panelDetailFieldsLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								lblShortName)
																						.addComponent(
																								lblLongName)
																						.addComponent(
																								lblPopis))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				panelDetailFieldsLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								spLongName,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								207,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtShortName,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								207,
																								Short.MAX_VALUE))))
										.addContainerGap()));
		panelDetailFieldsLayout
				.setVerticalGroup(panelDetailFieldsLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								panelDetailFieldsLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelDetailFieldsLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																lblShortName)
														.addComponent(
																txtShortName,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												panelDetailFieldsLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																panelDetailFieldsLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblLongName)
																		.addGap(18,
																				18,
																				18)
																		.addComponent(
																				lblPopis))
														.addComponent(
																spLongName,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																46,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(18, 18, 18)
										.addComponent(
												spDecription,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												158, Short.MAX_VALUE)));

		panelDetail.add(panelDetailFields, java.awt.BorderLayout.CENTER);

		// The detail panel takes its preferred width on the east; the table area in the centre
		// gets the remaining space.
		panelList.add(panelDetail, java.awt.BorderLayout.EAST);

		panelTable.setMaximumSize(new java.awt.Dimension(2147483647, 100));
		panelTable.setLayout(new java.awt.BorderLayout(0, 4));

		panelTableButtons.setMaximumSize(new java.awt.Dimension(32767, 80));
		panelTableButtons.setMinimumSize(new java.awt.Dimension(100, 80));
		panelTableButtons.setPreferredSize(new java.awt.Dimension(365, 80));
		// Search row: the label on the west, the search field in the centre and the Add button
		// below them.
		panelTableButtons.setLayout(new java.awt.BorderLayout(4, 4));

		lblFind.setText("Hledat");
		panelTableButtons.add(lblFind, java.awt.BorderLayout.WEST);

		panelBtnPridat.setMinimumSize(new java.awt.Dimension(61, 30));
		panelBtnPridat.setPreferredSize(new java.awt.Dimension(61, 30));
		panelBtnPridat.setLayout(new java.awt.BorderLayout());

		btnAdd.setText("Přidat");
		btnAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAddActionPerformed(evt);
			}
		});
		panelBtnPridat.add(btnAdd, java.awt.BorderLayout.WEST);

		panelTableButtons.add(panelBtnPridat, java.awt.BorderLayout.SOUTH);

		// Three rows: the empty lblSpacer above, the search field in the middle, and the third cell
		// left empty.
		panelTxtFind.setLayout(new java.awt.GridLayout(3, 0));
		panelTxtFind.add(lblSpacer);

		// A single space trims to an empty string, so the first caret update finds nothing to
		// search for.
		txtFind.setText(" ");
		// Caret updates fire on each edit and caret move, so the search reruns as the user types.
		txtFind.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				txtFindCaretUpdate(evt);
			}
		});
		txtFind.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				txtFindKeyPressed(evt);
			}
		});
		panelTxtFind.add(txtFind);

		panelTableButtons.add(panelTxtFind, java.awt.BorderLayout.CENTER);

		panelTable.add(panelTableButtons, java.awt.BorderLayout.PAGE_END);

		panelTableTable.setMaximumSize(new java.awt.Dimension(2147483647, 60));
		panelTableTable.setPreferredSize(new java.awt.Dimension(365, 60));
		panelTableTable.setLayout(new java.awt.BorderLayout());

		// Placeholder model, replaced by patogensDataModel in the constructor.
		tablePatogens.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null },
						{ null, null, null, null },
						{ null, null, null, null },
						{ null, null, null, null } }, new String[] { "Title 1",
						"Title 2", "Title 3", "Title 4" }));
		spTable.setViewportView(tablePatogens);

		panelTableTable.add(spTable, java.awt.BorderLayout.CENTER);

		panelTable.add(panelTableTable, java.awt.BorderLayout.CENTER);

		panelList.add(panelTable, java.awt.BorderLayout.CENTER);

		lblPatogens.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		lblPatogens.setText("Seznam patogenů");
		panelList.add(lblPatogens, java.awt.BorderLayout.PAGE_START);

		getContentPane().add(panelList);

		// This packed size is what the constructor stores in firstSize.
		pack();
	}

	/**
	 * Returns flag indicating if users asked for the patogen addition to the
	 * patient
	 * 
	 * @return The flag
	 */
	public boolean isToAppend() {
		// Read by the caller after the dialog is hidden, to decide whether to add the rows from
		// getSelectedPatogens.
		return wasAppend;
	}

	/**
	 * Returns values of the selected patogens from the list
	 * 
	 * @return List of objects <code>DBPatogenRecord</code>
	 */
	public List<DBPatogenRecord> getSelectedPatogens() {
		// Table row indices are passed straight to the model. No selection gives an empty list,
		// and the list follows the selection order from getSelectedRows.
		List<DBPatogenRecord> patogens = new Vector<DBPatogenRecord>();
		int[] selectedRows = tablePatogens.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			patogens.add(patogensDataModel.getPatogenRecord(selectedRows[i]));
		}
		return patogens;
	}

	private void btnAddActionPerformed(ActionEvent evt) {
		wasAppend = true;
		setVisible(false);
	}

	/**
	 * Scans the long names, upper-cased, for the trimmed, upper-cased search text and selects the
	 * first hit. For example, with five rows, row 4 selected and continueSearch set, the start
	 * becomes 5, which is at least the row count, so it wraps to 0. An empty search text selects
	 * nothing, but the flag is still cleared.
	 */
	private void txtFindCaretUpdate(CaretEvent evt) {
		int position = -1;
		int searchStartPosition = 0;
		String textToFind = txtFind.getText().trim().toUpperCase();
		if (continueSearch) {
			// getSelectedRow returns -1 when nothing is selected, so the scan then starts at row
			// 0.
			searchStartPosition = tablePatogens.getSelectedRow() + 1;
			if (searchStartPosition >= tablePatogens.getRowCount()) {
				searchStartPosition = 0;
			}
		}
		if (textToFind.length() > 0) {
			List<DBPatogenRecord> patogens = patogensDataModel.getPatogens();
			textToFind = textToFind.toUpperCase();
			// The scan stops at the first match and does not wrap, so rows before the start are
			// only reached by a later call from row 0.
			for (int i = searchStartPosition; i < patogens.size()
					&& position == -1; i++) {
				if (patogens.get(i).longName.toUpperCase().contains(
						textToFind)) {
					// We have found the value
					position = i;
				}
			}
			// changeSelection with both flags false replaces the selection with that single row
			// and scrolls it into view.
			if (position > -1) {
				// We have the value - select in in the table
				tablePatogens.changeSelection(position, 0, false, false);
			}
		}
		// Reset so that ordinary typing always searches from the top.
		continueSearch = false;
	}

	/**
	 * Enables continuous search through the list
	 * 
	 * @param evt
	 *            The key event
	 */
	private void txtFindKeyPressed(KeyEvent evt) {
		// Enter runs the search twice when needed. Suppose the matches are rows 1 and 3 and row 3
		// is selected: the first call starts at row 4 and finds nothing, so the selection stays 3;
		// the flag is now cleared, so the second call searches from row 0 and selects row 1. With
		// a single match, the second pass selects that same row again.
		int actualPosition = tablePatogens.getSelectedRow();
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// We want to continue searching
			continueSearch = true;
			txtFindCaretUpdate(null);
			if (tablePatogens.getSelectedRow() == actualPosition) {
				// The next row for the same text doesn't exist - let's start
				// searching from the beginning
				txtFindCaretUpdate(null);
			}
		}
	}

	/**
	 * Reads value of selected patogen and fills text fields
	 */
	private void updateForm() {
		// Shows the record for the selected table row. fillPatogenInfo clears the fields when the
		// model returns null.
		DBPatogenRecord patogenRecord = patogensDataModel
				.getPatogenRecord(tablePatogens.getSelectedRow());
		// Fill fields with patogen information
		fillPatogenInfo(patogenRecord);
	}

	private void fillPatogenInfo(DBPatogenRecord dbPatogenRecord) {
		// Null text values are shown as empty strings. Setting the caret to 0 makes long texts
		// show their beginning rather than their end.
		if (dbPatogenRecord != null) {
			txtShortName.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.shortName));
			taLongName.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.longName));
			taLongName.setCaretPosition(0);
			taDescription
					.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.description));
			taDescription.setCaretPosition(0);
		} else {
			// Reset information
			txtShortName.setText("");
			taLongName.setText("");
			taDescription.setText("");
		}
	}

	/**
	 * Interface method - update information about selected patogen
	 * 
	 * @param e
	 *            The selection event
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events, for example while the mouse drags across rows, so the form
		// is refilled once per completed selection change.
		if (!e.getValueIsAdjusting()) {
			updateForm();
		}
	}

	/**
	 * Each translation key is the name of the component that receives the text.
	 */
	private void translateComponents() {
		lblPatogens.setText(Languages.getTranslation("lblPatogens"));
		lblShortName.setText(Languages.getTranslation("lblShortName"));
		lblLongName.setText(Languages.getTranslation("lblLongName"));
		lblPopis.setText(Languages.getTranslation("lblPopis"));
		lblFind.setText(Languages.getTranslation("lblFind"));
		btnAdd.setText(Languages.getTranslation("btnAdd"));
	}

	/**
	 * Sets the window size from firstSize, scaled by the factor times 0.75 for width and 0.70 for
	 * height. For example, 700 by 350 with scale 2 becomes 1050 by 490. The row height and the two
	 * text-area fonts are scaled from their current values instead, so two calls with 2 give four
	 * times the original.
	 */
	public void reScale(float scale) {
		// Resize component according the the scale
		actualScale = scale;
		// Reset size
		setSize(firstSize);
		java.awt.Dimension d = getSize();
		// Dimension.setSize with doubles rounds up to whole pixels.
		d.setSize(d.getWidth() * scale * 0.75, d.getHeight() * scale * 0.70);
		// Set new size
		setSize(d);
		// Try resize table rows
		if ((int) (tablePatogens.getRowHeight() * scale) > 1) {
			tablePatogens.setRowHeight((int) (tablePatogens.getRowHeight() * scale));
		}

		// deriveFont with a float returns a copy of the font at that point size.
		float originalSize = taDescription.getFont().getSize2D();
		taDescription.setFont(taDescription.getFont().deriveFont(
				originalSize * scale));
		originalSize = taLongName.getFont().getSize2D();
		taLongName.setFont(taLongName.getFont().deriveFont(
				originalSize * scale));

	}

	// Variables declaration
	private javax.swing.JButton btnAdd;
	private javax.swing.JLabel lblSpacer;
	private javax.swing.JScrollPane spLongName;
	private javax.swing.JLabel lblFind;
	private javax.swing.JLabel lblLongName;
	private javax.swing.JLabel lblPatogens;
	private javax.swing.JLabel lblPopis;
	private javax.swing.JLabel lblShortName;
	private javax.swing.JPanel panelBtnPridat;
	private javax.swing.JPanel panelDetail;
	private javax.swing.JPanel panelDetailButtons;
	private javax.swing.JPanel panelDetailFields;
	private javax.swing.JPanel panelList;
	private javax.swing.JPanel panelTable;
	private javax.swing.JPanel panelTableButtons;
	private javax.swing.JPanel panelTableTable;
	private javax.swing.JPanel panelTxtFind;
	private javax.swing.JScrollPane spDecription;
	private javax.swing.JScrollPane spTable;
	private javax.swing.JTextArea taDescription;
	private javax.swing.JTextArea taLongName;
	private javax.swing.JTable tablePatogens;
	private javax.swing.JTextField txtFind;
	private javax.swing.JTextField txtShortName;
	// End of variables declaration
}
