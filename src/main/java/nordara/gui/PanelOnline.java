/*
 * Swing panel that lets the user pick a patient's batch of frequencies from the database, shows it
 * in a table with total and remaining time, and runs it on the device. The Choose button opens a
 * modal Patients dialog, and modalWindowClosed then loads the chosen batch into a new
 * FrequenciesDataModel and enables Start. Start checks that no run exists and that the controller
 * reports RCS_COMM_READY, then builds a FrequencyToRun list with start-frequency entries ahead of
 * each cure entry and runs a CureRunner on its own thread, registered with the cure packet stack.
 * A non-null cureRunner marks a run in progress; cureFinished, the Stop button, performStopCure
 * and deviceDisconnected clear it, and the button states are derived from it together with
 * batchChosen, batchSelection and temporaryDisabled. The panel's parent must be an ARifeGUI,
 * because status bar and FRAM read/write calls are cast to that type.
 */
package nordara.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import nordara.RavoRifeProperties;
import nordara.RavoRifeUtils;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.ERifeControlerStates;
import nordara.controler.RifeControler;
import nordara.cureRunner.CureRunner;
import nordara.cureRunner.EShowDisplayInfo;
import nordara.cureRunner.RifeCurePacketStack;
import nordara.db.gui.IModalSupport;
import nordara.db.gui.Patients;
import nordara.db.proc.BatchData;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.FrequenciesDataModel;
import nordara.db.proc.PatientData;
import nordara.db.proc.StartFrequency;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdRunCure;

public class PanelOnline extends JPanel implements MouseListener, ActionListener, IModalSupport{
	/**
	 * MODE_CHOOSE_BATCH is passed to the Patients dialog when it opens and comes back through
	 * modalWindowClosed, where it selects the batch-loading branch; other modes change nothing but
	 * the button reset.
	 */
	public enum BATCH_MODES {MODE_NOTHING, MODE_CHOOSE_BATCH};
	
	private Connection dbConnection;
	private RifeControler rifeControler;
	private RifeCurePacketStack curePacketStack;
	private RifeCommandStack commandStack;
	private IRifeLogger logger;
	private FrequenciesDataModel frequenciesDataModel;
	private List<DBFrequencyRecord> frequencies;
	private List<FrequencyToRun> frequenciesToRun;
	/**
	 * Non-null exactly while a batch run exists: set in the start handler and set back to null by
	 * stop, cureFinished and deviceDisconnected. Start refuses to run and updateCureControls keeps
	 * Start disabled while it is set.
	 */
	private CureRunner cureRunner;
	private Languages languages;
	private String rifeNumber;
	private Thread cureRunThread;
	private long totalLengthInSeconds;
	/**
	 * Last allowed state of the Choose button, which setChooseBatchEnabled consults before
	 * enabling it. It is refreshed by setDbConnection, set false when a run starts, and set true
	 * again when a start is refused or a run finishes.
	 */
	private boolean oldChooseBatchEnabled;
	private JPopupMenu popupLine;
	private JMenuItem mnuSetLine;
	/**
	 * Table row under the pointer when the popup was opened; the popup menu item later selects
	 * this row.
	 */
	private int clickedRow;
	/**
	 * True once the Patients dialog was closed with a batch chosen; updateCureControls requires it
	 * before enabling Start.
	 */
	private boolean batchChosen = false;
	/**
	 * True while the Patients dialog is open, so updateCureControls does not re-enable the Choose
	 * button underneath it.
	 */
	private boolean batchSelection = false;
	private boolean parentMaximized;
	private Patients patients;
	
	private Dimension firstSize;
	private float actualSize;
	/**
	 * Product of every scale passed to reScale, handed to the Patients dialog so it opens at the
	 * same overall scale. For example, scales 1.2 and then 1.5 leave it at 1.8.
	 */
	private float absoluteRatio;
	
	/**
	 * Enabled state of Start saved by temporaryDisableOnlineStart and restored by
	 * enableTemporaryDisabledOnlineStart.
	 */
	private boolean stateBeforeDisable;
	private boolean temporaryDisabled;
	
	/**
	 * Creates new form PanelOnline
	 */
	public PanelOnline(Connection dbConnection, RifeControler rifeControler, RifeCurePacketStack curePacketStack, RifeCommandStack commandStack, IRifeLogger logger, Languages languages, String rifeNumber) {
		super();
		this.rifeControler = rifeControler;
		this.curePacketStack = curePacketStack;
		this.commandStack = commandStack;
		this.logger = logger;
		this.languages = languages;
		this.rifeNumber = rifeNumber;
		this.parentMaximized = false;
		
		// The components must exist before translation and setDbConnection touch them, so this
		// call comes first.
		initComponents();
		translateComponents();
		
		setDbConnection(dbConnection);
		
		oldChooseBatchEnabled = btnChooseBatch.isEnabled();
		
		// Starts with an empty list, so the table shows no rows until a batch is loaded in
		// modalWindowClosed.
		frequencies = new Vector<>();
		frequenciesDataModel = new FrequenciesDataModel(this.frequencies);
		frequenciesDataModel.setShowName(true);
		frequenciesDataModel.setShowLineNumbers(true);
		tableFrequencies.setModel(this.frequenciesDataModel);
		
		btnBatchPause.setVisible(false);
		
		showRemaining(false);
		
		// The persisted display choice for this device number overrides the default selection made
		// in initComponents; updateSelections writes these keys back.
		rbTimeToEnd.setSelected(RavoRifeProperties.getSelection("Display_time", this.rifeNumber));
		rbPatogenName.setSelected(RavoRifeProperties.getSelection("Display_name", this.rifeNumber));
		
		// Null means no run is active, which the start handler and updateCureControls both test.
		this.cureRunner = null;
		
		mnuSetLine = new JMenuItem();
		mnuSetLine.setText(Languages.getTranslation("POPUP_SET_LINE"));
		mnuSetLine.addActionListener(this);

		popupLine = new JPopupMenu();
		popupLine.add(mnuSetLine);
		
		// Reference size that reScale always starts from, so repeated rescaling does not compound
		// on the panel size.
		firstSize = this.getSize();
		actualSize = 1.0f;
		absoluteRatio = 1.0f;
		
		stateBeforeDisable = btnBatchStart.isEnabled();
		temporaryDisabled = false;
 	}
	
	/**
	 * The panel size restarts from firstSize on each call, but the fonts and row height are scaled
	 * from their current values, so they compound. For example, a 10 pt font scaled by 1.2 twice
	 * becomes 14.4 pt.
	 */
	public void reScale(float scale) {		
		this.setSize(firstSize);
		Dimension d = this.getSize();
		// Width and height are scaled unevenly. A 800 x 600 reference at scale 1.2 becomes 912 x
		// 324.
		d.setSize(d.getWidth()*scale*0.95,d.getHeight()*scale*0.45);
		this.setSize(d);
		
		float originalSize = taBatchDescription.getFont().getSize2D();
		taBatchDescription.setFont(taBatchDescription.getFont().deriveFont(originalSize * scale));
		
		// Row height is changed only if the scaled value stays above 1 pixel, which also skips the
		// table font change. A height of 16 at scale 0.05 gives 0 and is left alone.
		if((int)(tableFrequencies.getRowHeight() * scale) > 1) {
			tableFrequencies.setRowHeight((int)(tableFrequencies.getRowHeight() * scale));
			// The table font is derived from the description area's size before this call, so
			// after rescaling both use the same point size.
			tableFrequencies.setFont(tableFrequencies.getFont().deriveFont(originalSize * scale));
		}
		
		actualSize = scale;
		// absoluteRatio accumulates across calls, while actualSize keeps only the latest scale.
		absoluteRatio = absoluteRatio * actualSize;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
	private void initComponents() {

		bgDisplay = new javax.swing.ButtonGroup();
		panelPatientBatch = new javax.swing.JPanel();
		txtPatientName = new javax.swing.JTextField();
		spBatchDescription = new javax.swing.JScrollPane();
		taBatchDescription = new javax.swing.JTextArea();
		lblFrequencies = new javax.swing.JLabel();
		btnChooseBatch = new javax.swing.JButton();
		spFrequencies = new javax.swing.JScrollPane();
		tableFrequencies = new javax.swing.JTable();
		btnBatchStart = new javax.swing.JButton();
		btnBatchStop = new javax.swing.JButton();
		btnBatchPause = new javax.swing.JButton();
		panelTime = new javax.swing.JPanel();
		lblTotalTimeValue = new javax.swing.JLabel();
		lblTotalTime = new javax.swing.JLabel();
		lblShowOnDisplay = new javax.swing.JLabel();
		rbTimeToEnd = new javax.swing.JRadioButton();
		rbPatogenName = new javax.swing.JRadioButton();
		lblRemainingTime = new javax.swing.JLabel();
		lblRemainingTimeValue = new javax.swing.JLabel();
		pbRemainingTime = new javax.swing.JProgressBar();

		setLayout(new java.awt.BorderLayout());

		panelPatientBatch.setPreferredSize(new java.awt.Dimension(566, 370));

		txtPatientName.setEditable(false);
		txtPatientName.setText(" ");

		taBatchDescription.setColumns(20);
		taBatchDescription.setEditable(false);
		taBatchDescription.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
		taBatchDescription.setRows(5);
		spBatchDescription.setViewportView(taBatchDescription);

		lblFrequencies.setText("Frekvence v dávce");

		btnChooseBatch.setText("Vybrat dávku");
		btnChooseBatch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnChooseBatchActionPerformed(evt);
			}
		});

		// This four-column model is replaced in the constructor by a FrequenciesDataModel and
		// again whenever a batch is loaded.
		tableFrequencies.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		tableFrequencies.setEnabled(false);
		// Each mouse move sets the table tooltip to the text the frequency model gives for the row
		// under the pointer.
		tableFrequencies.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				tableFrequenciesMouseMoved(evt);
			}
		});
		spFrequencies.setViewportView(tableFrequencies);

		btnBatchStart.setText("Start");
		btnBatchStart.setEnabled(false);
		btnBatchStart.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnBatchStartActionPerformed(evt);
			}
		});

		btnBatchStop.setText("Stop");
		btnBatchStop.setEnabled(false);
		btnBatchStop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnBatchStopActionPerformed(evt);
			}
		});

		btnBatchPause.setText("Pause");
		btnBatchPause.setEnabled(false);
		btnBatchPause.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnBatchPauseActionPerformed(evt);
			}
		});

		panelTime.setMaximumSize(new java.awt.Dimension(32767, 50));
		panelTime.setMinimumSize(new java.awt.Dimension(100, 50));
		panelTime.setPreferredSize(new java.awt.Dimension(300, 50));

		lblTotalTimeValue.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		lblTotalTimeValue.setText(" ");
		lblTotalTimeValue.setMaximumSize(new java.awt.Dimension(100, 14));
		lblTotalTimeValue.setMinimumSize(new java.awt.Dimension(100, 14));
		lblTotalTimeValue.setPreferredSize(new java.awt.Dimension(100, 14));

		lblTotalTime.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblTotalTime.setText("Celkový čas");
		lblTotalTime.setMaximumSize(new java.awt.Dimension(100, 14));
		lblTotalTime.setMinimumSize(new java.awt.Dimension(100, 14));
		lblTotalTime.setPreferredSize(new java.awt.Dimension(100, 14));

		lblShowOnDisplay.setText("Tisk na display");

		bgDisplay.add(rbTimeToEnd);
		// Default choice only; the constructor replaces it with the stored property values.
		rbTimeToEnd.setSelected(true);
		rbTimeToEnd.setText("Čas do konce");
		rbTimeToEnd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rbTimeToEndActionPerformed(evt);
			}
		});

		bgDisplay.add(rbPatogenName);
		rbPatogenName.setText("Název patogenu");
		rbPatogenName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rbPatogenNameActionPerformed(evt);
			}
		});

		lblRemainingTime.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRemainingTime.setText("Zbývající čas");

		lblRemainingTimeValue.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		lblRemainingTimeValue.setText(" ");
		lblRemainingTimeValue.setMaximumSize(new java.awt.Dimension(50, 14));
		lblRemainingTimeValue.setMinimumSize(new java.awt.Dimension(50, 14));
		lblRemainingTimeValue.setPreferredSize(new java.awt.Dimension(50, 14));

		pbRemainingTime.setMaximumSize(new java.awt.Dimension(400, 14));
		pbRemainingTime.setPreferredSize(new java.awt.Dimension(70, 19));

		javax.swing.GroupLayout panelTimeLayout = new javax.swing.GroupLayout(panelTime);
		panelTime.setLayout(panelTimeLayout);
		panelTimeLayout.setHorizontalGroup(
			panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelTimeLayout.createSequentialGroup()
				.addComponent(lblShowOnDisplay)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(rbTimeToEnd)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(rbPatogenName)
				.addGap(18, 18, 18)
				.addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(lblRemainingTime, javax.swing.GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
					.addComponent(lblTotalTime, javax.swing.GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(lblRemainingTimeValue, javax.swing.GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
					.addComponent(lblTotalTimeValue, javax.swing.GroupLayout.PREFERRED_SIZE, 97, Short.MAX_VALUE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(pbRemainingTime, javax.swing.GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE)
				.addContainerGap())
		);
		panelTimeLayout.setVerticalGroup(
			panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelTimeLayout.createSequentialGroup()
				.addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(panelTimeLayout.createSequentialGroup()
						.addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(lblShowOnDisplay)
							.addComponent(rbTimeToEnd)
							.addComponent(rbPatogenName)
							.addComponent(lblTotalTime, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(lblTotalTimeValue, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(lblRemainingTime, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(lblRemainingTimeValue, javax.swing.GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)))
					.addGroup(panelTimeLayout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addComponent(pbRemainingTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);

		javax.swing.GroupLayout panelPatientBatchLayout = new javax.swing.GroupLayout(panelPatientBatch);
		panelPatientBatch.setLayout(panelPatientBatchLayout);
		panelPatientBatchLayout.setHorizontalGroup(
			panelPatientBatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelPatientBatchLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelPatientBatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(spBatchDescription, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
					.addComponent(spFrequencies, javax.swing.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
					.addComponent(panelTime, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelPatientBatchLayout.createSequentialGroup()
						.addComponent(btnChooseBatch)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(txtPatientName, javax.swing.GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE))
					.addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelPatientBatchLayout.createSequentialGroup()
						.addComponent(btnBatchStart, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(btnBatchPause, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(btnBatchStop, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(lblFrequencies, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE))
				.addContainerGap())
		);
		panelPatientBatchLayout.setVerticalGroup(
			panelPatientBatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelPatientBatchLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelPatientBatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(btnChooseBatch)
					.addComponent(txtPatientName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spBatchDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(lblFrequencies)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spFrequencies, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(panelTime, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelPatientBatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(btnBatchStart)
					.addComponent(btnBatchPause)
					.addComponent(btnBatchStop))
				.addContainerGap())
		);

		add(panelPatientBatch, java.awt.BorderLayout.CENTER);
	}// </editor-fold>                        

	/**
	 * A null connection disables Choose, since the Patients dialog and frequency loading both need
	 * the database.
	 */
	public void setDbConnection(Connection dbConnection) {
		this.dbConnection = dbConnection;
		if (this.dbConnection == null) {
			this.btnChooseBatch.setEnabled(false);
		} else {
			this.btnChooseBatch.setEnabled(true);
		}
		
		oldChooseBatchEnabled = btnChooseBatch.isEnabled();
	}
	
	private void btnBatchPauseActionPerformed(ActionEvent evt) {
	}

	private void btnChooseBatchActionPerformed(ActionEvent evt) {
		// Choose stays disabled while the dialog is open; modalWindowClosed enables it again.
		this.btnChooseBatch.setEnabled(false);
	    this.batchSelection = true;
		// The dialog gets this panel as its modal-support callback, so closing it reaches
		// modalWindowClosed with MODE_CHOOSE_BATCH.
		patients = new Patients(null, true, dbConnection, logger, true, false, this, BATCH_MODES.MODE_CHOOSE_BATCH);
		patients.setParent(rifeControler.getMainWindow());
	    patients.pack();
	    patients.setSize(700, 880);
	    patients.setFirstSize(new Dimension(700, 880));
	    patients.setLocationRelativeTo(this);
	    // The dialog is sized from a fixed 700 x 880 reference and then scaled by the accumulated
	    // panel ratio.
	    patients.reScale(this.absoluteRatio);
	    
	    patients.setVisible(true);
	}

	/**
	 * All controls are disabled first so the user cannot start twice while the checks and dialogs
	 * run. Each refusal path turns Choose and Start back on before returning.
	 */
	private void btnBatchStartActionPerformed(ActionEvent evt) {
		this.btnChooseBatch.setEnabled(false);
		this.oldChooseBatchEnabled = false;
		this.btnBatchStart.setEnabled(false);
		this.btnBatchStop.setEnabled(false);
		
		String notReadyReason = Languages.getTranslation("MSG_CANNOT_RUN_BATCH");
		if (cureRunner != null) {
			notReadyReason = notReadyReason.concat(Languages.getTranslation("MSG_BATCH_RUNNING"));
			JOptionPane.showMessageDialog(this, notReadyReason, Languages.getTranslation("MSG_BATCH_START"), JOptionPane.ERROR_MESSAGE);
			btnBatchStop.setEnabled(false);
			btnChooseBatch.setEnabled(true);
			oldChooseBatchEnabled = true;
			btnBatchStart.setEnabled(true);
			return;
		}
		
		ERifeControlerStates state = rifeControler.getActualState();
		// Any controller state other than RCS_COMM_READY refuses the start, and the controller
		// supplies the reason appended to the message.
		if (!(state.equals(ERifeControlerStates.RCS_COMM_READY))) {
			notReadyReason = notReadyReason.concat(rifeControler.getNotReadyReason(state));
			JOptionPane.showMessageDialog(this, notReadyReason, Languages.getTranslation("MSG_BATCH_START"), JOptionPane.ERROR_MESSAGE);
			btnBatchStop.setEnabled(false);
			btnChooseBatch.setEnabled(true);
			oldChooseBatchEnabled = true;
			btnBatchStart.setEnabled(true);
			return;
		}
		
		List<DBFrequencyRecord> remainingFrequencies = new ArrayList<DBFrequencyRecord>();
		int tableOffset = 0;

		// With a selected row the run begins there, and tableOffset records that row index. For
		// example, with 5 frequencies and row 2 selected, rows 2, 3 and 4 run and the offset is 2.
		// With no selection the whole batch runs from offset 0.
		if (tableFrequencies.getSelectedRow() > -1) {
			tableOffset = tableFrequencies.getSelectedRow();
			for (int i = tableFrequencies.getSelectedRow(); i < frequencies.size(); i++) {
				remainingFrequencies.add(frequencies.get(i));
			}
		} else {
			remainingFrequencies.addAll(frequencies);
		}

		frequenciesToRun = new ArrayList<FrequencyToRun>();
		// Start frequencies are reloaded from the database on every start.
		List<StartFrequency> startFrequencies = DBCreator.loadStartFrequencies(dbConnection, logger);
		
		for (DBFrequencyRecord frequencyRecord : remainingFrequencies) {
			// Every start frequency whose range includes the record's frequency adds an init entry
			// ahead of that record's cure entry. A record matched by two start frequencies
			// therefore yields three entries, and a record matched by none yields only its cure
			// entry.
			for (StartFrequency startFrequency : startFrequencies) {
				// freqFrom is in thousandths of its unit, so for a kHz record it is the value in Hz
				long freqFromHz = frequencyRecord.hzKhz ? frequencyRecord.freqFrom / 1000 : frequencyRecord.freqFrom;
				if (startFrequency.includesFrequency(freqFromHz, true)) {
					frequenciesToRun.add(
						new FrequencyToRun(
							true, 
							String.format(Languages.getTranslation("MSG_INIT_FR_FOR"), startFrequency.getForFrequencyText()), 
							startFrequency.getFrequency()
						)
					);
				}
			}
			
			// Each remaining record gets exactly one cure entry, which carries a run-cure packet
			// built from the record.
			frequenciesToRun.add(
				new FrequencyToRun(
					false,
					String.format(Languages.getTranslation("MSG_CURE_FR_FOR"), frequencyRecord.getPatogenName()),
					new PacketCmdRunCure(frequencyRecord)
				)
			);
		}

		// The runner receives the full entry list and the table offset of its first record.
		cureRunner = new CureRunner(frequenciesToRun, tableOffset, curePacketStack, commandStack, this, logger, languages);
		// The runner exists at this point, so the currently selected display option is applied to
		// it.
		setCureInfoDisplayOption();
		
		((ARifeGUI)this.getParent()).updateStatusBar(Languages.getTranslation("MSG_BATCH_STARTING"), true, 0);
		
		showRemaining(true);
		// The remaining time starts from totalLengthInSeconds, the length of the whole batch
		// computed in updateBatchTime, even when the run begins at a later row.
		updateRemaining(0, RavoRifeUtils.getTimeStringFromSeconds(totalLengthInSeconds));
		// The packet stack is pointed at the new runner before its thread starts.
		curePacketStack.setReaderToNotify(cureRunner);
		cureRunThread = new Thread(cureRunner);

		((ARifeGUI)this.getParent()).setFRAMReadWriteEnabled(false);
		
		this.btnBatchStop.setEnabled(true);
		cureRunThread.start();
	}
	
	/**
	 * Sums the lengths of the model's records into totalLengthInSeconds and shows the total. With
	 * an empty model the label is blanked and totalLengthInSeconds keeps its previous value. The
	 * remaining-time controls are hidden again in both cases.
	 */
	public void updateBatchTime() {
		String totalTime = "";
		
		if (frequenciesDataModel.getRowCount() > 0) {
			totalLengthInSeconds = 0;
			
			for (DBFrequencyRecord record : frequenciesDataModel.getFrequencies()) {
				totalLengthInSeconds += record.getLengthInSeconds();
			}
			
			totalTime = RavoRifeUtils.getTimeStringFromSeconds(totalLengthInSeconds);
		}
		
		lblTotalTimeValue.setText(totalTime);
		
		showRemaining(false);
	}
	
	/**
	 * Stops the run through the Stop handler, then tells the user the batch ended with an error
	 * dialog.
	 */
	public void performStopCure() {
		btnBatchStopActionPerformed(null);
		JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_BATCH_END"), Languages.getTranslation("MSG_BATCH_END_NO_COMM"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Expects an active run: it stops the runner and clears the reference so a later start passes
	 * the already-running check.
	 */
	private void btnBatchStopActionPerformed(ActionEvent evt) {
		this.btnBatchStop.setEnabled(false);
		cureRunner.stopCure();
		cureRunner = null;
	}
	
	/**
	 * Both radio handlers persist the choice and pass it to a running cure, if any.
	 */
	private void rbTimeToEndActionPerformed(ActionEvent evt) {
		updateSelections();
		setCureInfoDisplayOption();
	}

	private void rbPatogenNameActionPerformed(ActionEvent evt) {
		updateSelections();
		setCureInfoDisplayOption();
	}

	private void tableFrequenciesMouseMoved(java.awt.event.MouseEvent evt) {
		tableFrequencies.setToolTipText(
			((FrequenciesDataModel)tableFrequencies.getModel()).getTooltipText(tableFrequencies.rowAtPoint(evt.getPoint()))
		);
	}
	
	/**
	 * Restores the idle state after a run ends. A failed run also shows its message in the status
	 * bar and in an error dialog. Controls and FRAM read/write are re-enabled, the runner
	 * reference is cleared, and a beep marks the end.
	 */
	public void cureFinished(boolean runOK, String endCureInfo, String message) {
		if (runOK) {
			updateStatusBar(endCureInfo, false, 0);
		} else {
			updateStatusBar(String.format("%s: %s", endCureInfo, message), false, 0);
			JOptionPane.showMessageDialog(this, message, Languages.getTranslation("MSG_BATCH_START"), JOptionPane.ERROR_MESSAGE);
		}
		
		showRemaining(false);
		this.btnBatchStop.setEnabled(false);
		this.btnChooseBatch.setEnabled(true);
		this.oldChooseBatchEnabled = true;
		this.btnBatchStart.setEnabled(true);
		((ARifeGUI)this.getParent()).setFRAMReadWriteEnabled(true);
		cureRunner = null;
		
		Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * Forwards to the parent window's status bar; the parent must be an ARifeGUI.
	 */
	public void updateStatusBar(String text, boolean showProgress, int progress) {
		((ARifeGUI)this.getParent()).updateStatusBar(text, showProgress, progress);
	}
	
	/**
	 * A row index of 0 or more selects that single row and scrolls it into view; -1 clears the
	 * selection.
	 */
	public void setActualRow(int row) {
		if (row > -1) {
			tableFrequencies.changeSelection(row, 0, false, false);
		} else {
			tableFrequencies.clearSelection();
		}
	}
	
	public void setCureStartEnabled(boolean enabled) {
		btnBatchStart.setEnabled(enabled);
	}

	/**
	 * Does nothing without a runner. The start handler calls it again once the runner exists.
	 */
	public void setCureInfoDisplayOption() {
		if (cureRunner != null) {
			if (rbPatogenName.isSelected()) {
				cureRunner.setDisplayInfo(EShowDisplayInfo.DISPLAY_INFO_PATOGEN_NAME);
			} else {
				cureRunner.setDisplayInfo(EShowDisplayInfo.DISPLAY_INFO_TIME_TO_END);
			}
		}
	}
	
	private void showRemaining(boolean show) {
		lblRemainingTime.setVisible(show);
		lblRemainingTimeValue.setVisible(show);
		pbRemainingTime.setVisible(show);
	}
	
	/**
	 * Sets the remaining-time text and progress value only; visibility is controlled separately by
	 * showRemaining.
	 */
	public void updateRemaining(int progressValue, String timeValue) {
		lblRemainingTimeValue.setText(timeValue);
		pbRemainingTime.setValue(progressValue);
	}
	
	/**
	 * While connected, Choose needs no run and no open dialog, Start also needs a chosen batch and
	 * no temporary disable, and Stop needs a run. While disconnected, only Choose is enabled.
	 */
	public void updateCureControls(boolean previousConnected, boolean connected) {
		if (connected) {
			btnChooseBatch.setEnabled((cureRunner == null) && !batchSelection);
			btnBatchStart.setEnabled(batchChosen && connected && (cureRunner == null) && !temporaryDisabled);
			btnBatchStop.setEnabled(cureRunner != null);
		} else {
			btnChooseBatch.setEnabled(true);
			btnBatchStart.setEnabled(false);
			btnBatchStop.setEnabled(false);
		}
	}
	
	/**
	 * Stores both radio states under this device number's keys; the button group makes at most one
	 * of them true.
	 */
	public void updateSelections() {
		RavoRifeProperties.setSelection("Display_time", rifeNumber, rbTimeToEnd.isSelected());
		RavoRifeProperties.setSelection("Display_name", rifeNumber, rbPatogenName.isSelected());		
	}
	
	public void setChooseBatchEnabled(boolean enabled) {
		// Disabling always applies. Enabling applies only when the last recorded state
		// (oldChooseBatchEnabled) allowed the button.
		if ((!enabled) || ((enabled) && (oldChooseBatchEnabled))) {
			btnChooseBatch.setEnabled(enabled);
		}
	}

	/**
	 * The table columns keep the header values they were given at creation, so each one is copied
	 * from the model again after the texts are translated.
	 */
	public void changeLanguage() {
		translateComponents();
		for (int i = 0; i < tableFrequencies.getColumnModel().getColumnCount(); i++) {
			tableFrequencies.getColumnModel().getColumn(i).setHeaderValue(frequenciesDataModel.getColumnName(i));
		}
		tableFrequencies.getTableHeader().resizeAndRepaint();
	}

	public void translateComponents() {
		btnChooseBatch.setText(Languages.getTranslation("btnChooseBatch"));
		lblFrequencies.setText(Languages.getTranslation("lblFrequencies"));
		lblShowOnDisplay.setText(Languages.getTranslation("lblShowOnDisplay"));
		rbTimeToEnd.setText(Languages.getTranslation("rbTimeToEnd"));
		rbPatogenName.setText(Languages.getTranslation("rbPatogenName"));
		lblTotalTime.setText(Languages.getTranslation("lblTotalTime"));
		lblRemainingTime.setText(Languages.getTranslation("lblRemainingTime"));
		btnBatchStart.setText(Languages.getTranslation("btnBatchStart"));
		btnBatchPause.setText(Languages.getTranslation("btnBatchPause"));
		btnBatchStop.setText(Languages.getTranslation("btnBatchStop"));
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	/**
	 * The row popup opens only while Start is enabled, so the start row cannot be changed during a
	 * run. The row under the pointer is remembered for the menu action.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			if (btnBatchStart.isEnabled()) {
			clickedRow = tableFrequencies.rowAtPoint(e.getPoint());
			popupLine.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	/**
	 * The only action source registered here is the popup menu item; it selects the remembered
	 * row, and the next start begins from that row.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		tableFrequencies.changeSelection(clickedRow, 0, false, false);
	}
		
	/**
	 * Stops an active run without any dialog; unlike cureFinished it changes no controls.
	 */
	public void deviceDisconnected() {
		if (cureRunner != null) {
			cureRunner.stopCure();
			cureRunner = null;
		}
	}

	@Override
	public void modalWindowClosed(BATCH_MODES mode) {
		switch (mode) {
			case MODE_CHOOSE_BATCH: {
				// The result is taken from the dialog. A cancelled dialog leaves batchChosen
				// false, and the previous table content stays.
				batchChosen = patients.getChooseBatchPressed();
				if (batchChosen) {
					PatientData patient = patients.getPatientInfo();
					BatchData batch = patients.getBatchInfo();

					// The three name parts are joined with single spaces, so an empty part leaves
					// a doubled space.
					txtPatientName.setText(patient.title + " " + patient.firstName + " " + patient.lastName);
					taBatchDescription.setText(batch.description);
					
					// A new data model replaces the previous one, so the shared list and the model
					// always belong to the same batch.
					frequencies = DBCreator.loadFrequenciesForBatch(batch.idBatch, dbConnection, logger);
					frequenciesDataModel = new FrequenciesDataModel(frequencies);
					frequenciesDataModel.setShowName(true);
					frequenciesDataModel.setShowLineNumbers(true);
					tableFrequencies.setModel(frequenciesDataModel);
					// Toggling on a fresh model with nothing selected selects row 0, so Start runs
					// the whole batch unless another row is picked.
					tableFrequencies.changeSelection(0, 0, true, false);
					// The popup row menu is attached only once a batch has been loaded, and once only.
					tableFrequencies.removeMouseListener(this);
					tableFrequencies.addMouseListener(this);

					btnBatchStart.setEnabled(true); 
				}

				// Runs for a cancelled dialog too and recomputes the total from whatever model is
				// now shown.
				updateBatchTime();
			} break;

			default: break;
		}
		
		// Clearing batchSelection lets updateCureControls manage the Choose button again.
		this.batchSelection = false;
		this.btnChooseBatch.setEnabled(true);
	}
	
	/**
	 * Applies the scale to the fonts in the panel's containers and table header, then resizes
	 * through reScale, which also updates absoluteRatio.
	 */
	public void fontSizeChanged(float scale) {
		RavoRifeUtils.changeFontInContainer(panelPatientBatch, scale);
		RavoRifeUtils.changeFontInContainer(panelTime, scale);
		RavoRifeUtils.changeFontInContainer(spFrequencies, scale);
		RavoRifeUtils.changeFontInComponent(tableFrequencies.getTableHeader(), scale);

		reScale(scale);
	}
	
	/**
	 * Saves the current Start state and blocks it; while temporaryDisabled is set,
	 * updateCureControls keeps Start off. A second call before re-enabling saves false.
	 */
	public void temporaryDisableOnlineStart() {
		temporaryDisabled = true;
		stateBeforeDisable = btnBatchStart.isEnabled();
		btnBatchStart.setEnabled(false);
	}
	
	/**
	 * Clears the block and restores the Start state saved when it was set.
	 */
	public void enableTemporaryDisabledOnlineStart() {
		temporaryDisabled = false;
		btnBatchStart.setEnabled(stateBeforeDisable);
	}

	// Variables declaration                     
	private javax.swing.ButtonGroup bgDisplay;
	private javax.swing.JButton btnBatchPause;
	private javax.swing.JButton btnBatchStart;
	private javax.swing.JButton btnBatchStop;
	private javax.swing.JButton btnChooseBatch;
	private javax.swing.JLabel lblFrequencies;
	private javax.swing.JLabel lblRemainingTime;
	private javax.swing.JLabel lblRemainingTimeValue;
	private javax.swing.JLabel lblShowOnDisplay;
	private javax.swing.JLabel lblTotalTime;
	private javax.swing.JLabel lblTotalTimeValue;
	private javax.swing.JPanel panelPatientBatch;
	private javax.swing.JPanel panelTime;
	private javax.swing.JProgressBar pbRemainingTime;
	private javax.swing.JRadioButton rbPatogenName;
	private javax.swing.JRadioButton rbTimeToEnd;
	private javax.swing.JScrollPane spBatchDescription;
	private javax.swing.JScrollPane spFrequencies;
	private javax.swing.JTextArea taBatchDescription;
	private javax.swing.JTable tableFrequencies;
	private javax.swing.JTextField txtPatientName;
	// End of variables declaration
}
