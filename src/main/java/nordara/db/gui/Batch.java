/*
 * Swing window for composing the ordered list of frequency records that makes up one batch for one
 * patient. Selecting a row in the patogen table loads that patogen's frequencies from the database
 * into the middle table, and selected rows there can be appended to the batch table below, which
 * starts with the frequencies stored for the batch. Batch rows can be edited one at a time through
 * a FrequencyEdit dialog, given a common duration in bulk, deleted, or replaced wholesale by the
 * frequencies of every listed patogen. The batch model notifies this window of changes so the
 * total-time label stays current. Saving requires a non-blank description, writes it into the
 * BatchData, raises a flag and hides the window; the caller then reads wasSavePressed,
 * getBatchData and getBatchFrequencies.
 */
package nordara.db.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import nordara.FrequencyFormCheck;
import nordara.RavoRifeUtils;
import nordara.db.proc.BatchData;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.FrequenciesDataModel;
import nordara.db.proc.PatientData;
import nordara.db.proc.PatogensDataModel;
import nordara.db.proc.PatogensShortDataModel;
import nordara.gui.FrequencyEdit;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * Listens to selection changes of the patogen table, to reload the middle table, and to changes of
 * the batch frequency model, to refresh the total time.
 */
public class Batch extends JFrame implements ListSelectionListener, TableModelListener
{
	/**
	 * Used only to build the read-only patient name shown at the top.
	 */
	private PatientData				patient;
	/**
	 * Patogens supplied by the caller; they fill the left table and are the source when the batch
	 * is rebuilt from scratch.
	 */
	private List<DBPatogenRecord>	patogens;

	private BatchData				batchData;				// data dakaci davky

	private PatogensShortDataModel	patogensModel;					// model pro tablu vseho patogenu
	private FrequenciesDataModel	patogenFrequenciesModel;		// model pro tablu frekvenci vybraneho patogenu
	private FrequenciesDataModel	batchFrequenciesModel;			// model pro tablu frekvenci v davce

	/**
	 * The patogen currently selected in the left table, set by valueChanged.
	 */
	private DBPatogenRecord			patogenRecord;
	private DBFrequencyRecord		patogenFrequencyRecord;
	private DBFrequencyRecord		batchFrequencyRecord;

	private Connection				dbConnection;			// spojeni s databazi
	private IRifeLogger				logger;

	private FrequencyEdit			frequencyEdit;			// editor pro upravu frekvenci

	private boolean					wasSave;				// indikator, ze davka byla ulozena

	/**
	 * When true, every call to setVisible also maximizes the window.
	 */
	private boolean					maximize;

	/**
	 * Window size right after layout; reScale always starts from it, so repeated rescaling does
	 * not compound the window size.
	 */
	private Dimension				firstSize;
	/**
	 * Last scale factor passed to reScale, starting at 1; it is forwarded to the single-frequency
	 * edit dialog.
	 */
	private float					actualSize;

	/**
	 * Optional owner notified after a successful save; null unless setPatientsParentFrame is
	 * called.
	 */
	private Patients				patientsParentFrame;

	// Variables declaration - do not modify
	private JButton				btnActualizeAccordingToPatogens;
	private JButton				btnAddToBatch;
	private JButton				btnBatchFreqDelete;
	private JButton				btnBatchFreqEdit;
	private JButton				btnBatchSave;
	private JLabel					lblBatchFreq;
	private JLabel					lblPatogenFreq;
	private JLabel					lblPatogensList;
	private JLabel					lblPopis;
	private JLabel					lblPtientName;
	private JLabel					lblTotalTime;
	private JLabel					lblTotalTimeValue;
	private JPanel					panelBatch;
	private JPanel					panelBatchFreq;
	private JPanel					panelBatchFreqButtons;
	private JPanel					panelPatogenFreq;
	private JPanel					panelPatogenFreqButtons;
	private JPanel					panelPatogens;
	private JPanel					panelPatogensBatchFreq;
	private JPanel					panelTableTable;
	private JPanel					panelTableTime;
	private JPanel					panelTime;
	private JScrollPane			spBatchFreq;
	private JScrollPane			spDecription;
	private JScrollPane			spPatogenFreq;
	private JScrollPane			spTable;
	private JTextArea				taDescription;
	private JTable					tableFreq;
	private JTable					tablePatogenFreq;
	private JTable					tablePatogens;
	private JTextField				txtPatientName;

	// End of variables declaration

	/**
	 * Creates new form Batch
	 */
	public Batch( Frame pFrame, boolean modal, PatientData pPatient, List<DBPatogenRecord> pPatogens,
					BatchData pBatchData, Connection pDbConnection, IRifeLogger pLogger, boolean pMaximize )
	{

		// Must run first, since every later step, including translation, works on the components
		// it creates.
		initComponents();
		this.patientsParentFrame = null;
		this.maximize = pMaximize;

		// Replaces the fixed texts assigned in initComponents with translated ones.
		translateComponents();

		// One edit dialog is created here and reused for every single-row edit; bulk edits build
		// their own dialog.
		this.frequencyEdit = new FrequencyEdit( null, this, true );

		this.patient = pPatient;
		this.patogens = pPatogens;
		this.batchData = pBatchData;

		this.dbConnection = pDbConnection;
		this.logger = pLogger;

		// The listener is attached before the first row is selected, so the changeSelection call
		// below fires valueChanged and fills the middle table with the first patogen's
		// frequencies.
		this.patogensModel = new PatogensShortDataModel( this.patogens );
		this.tablePatogens.setModel( this.patogensModel );
		( this.tablePatogens.getSelectionModel() ).addListSelectionListener( this );
		if ( this.tablePatogens.getRowCount() > 0 )
		{
			this.tablePatogens.changeSelection( 0, 0, false, false );
		}
		this.tableFreq.setUI( new DragDropRowTableUI() );

		// Loads the frequencies stored for this batch; the title choice below shows that an id of
		// -1 denotes a new batch.
		this.batchFrequenciesModel =
						new FrequenciesDataModel( DBCreator.loadFrequenciesForBatch( this.batchData.idBatch,
										this.dbConnection, this.logger ) );
		this.batchFrequenciesModel.setShowName( true );
		// Every later change of this model calls tableChanged, which recomputes the total time
		// label.
		this.batchFrequenciesModel.addTableModelListener( this );
		this.tableFreq.setModel( this.batchFrequenciesModel );

		// tableChanged ignores its argument, so passing null just forces the initial total to be
		// shown.
		this.tableChanged( null );

		// An id of -1 selects the "create" title, any other id the "edit" title.
		if ( this.batchData.idBatch == -1 )
		{
			setTitle( Languages.getTranslation( "CREATE_NEW_BATCH" ) );
		}
		else
		{
			setTitle( Languages.getTranslation( "EDIT_BATCH" ) );
		}
		this.txtPatientName.setText( this.patient.title + " " + this.patient.firstName + " " +
										this.patient.lastName );
		this.taDescription.setText( this.batchData.description );

		setupButtons();

		// Captured after pack has run inside initComponents, so it is the laid-out size that
		// reScale scales from.
		this.firstSize = getSize();

		// Starts false and becomes true only through a successful save, so closing the window any
		// other way leaves it false.
		this.wasSave = false;
		this.actualSize = 1;
	}

	/**
	 * Registers the window whose batchSaveButtonPressed is called after a successful save.
	 */
	public void setPatientsParentFrame( Patients pPatients )
	{
		this.patientsParentFrame = pPatients;
	}

	/**
	 * Edit and delete act on batch rows, so both are enabled only while the batch table holds at
	 * least one row; call it after any change to that row count.
	 */
	private void setupButtons()
	{
		if ( this.tableFreq.getRowCount() > 0 )
		{
			this.btnBatchFreqEdit.setEnabled( true );
			this.btnBatchFreqDelete.setEnabled( true );
		}
		else
		{
			this.btnBatchFreqEdit.setEnabled( false );
			this.btnBatchFreqDelete.setEnabled( false );
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		this.panelBatch = new JPanel();
		this.lblPopis = new JLabel();
		this.spDecription = new JScrollPane();
		this.taDescription = new JTextArea();
		this.txtPatientName = new JTextField();
		this.lblPtientName = new JLabel();
		this.panelPatogensBatchFreq = new JPanel();
		this.panelPatogens = new JPanel();
		this.panelTableTable = new JPanel();
		this.spTable = new JScrollPane();
		this.tablePatogens = new JTable();
		this.lblPatogensList = new JLabel();
		this.panelPatogenFreq = new JPanel();
		this.panelPatogenFreqButtons = new JPanel();
		this.btnAddToBatch = new JButton();
		this.lblPatogenFreq = new JLabel();
		this.spPatogenFreq = new JScrollPane();
		this.tablePatogenFreq = new JTable();
		this.panelBatchFreq = new JPanel();
		this.panelBatchFreqButtons = new JPanel();
		this.btnBatchFreqEdit = new JButton();
		this.btnBatchFreqDelete = new JButton();
		this.btnBatchSave = new JButton();
		this.btnActualizeAccordingToPatogens = new JButton();
		this.lblBatchFreq = new JLabel();
		this.panelTableTime = new JPanel();
		this.spBatchFreq = new JScrollPane();
		this.tableFreq = new JTable();
		this.panelTime = new JPanel();
		this.lblTotalTimeValue = new JLabel();
		this.lblTotalTime = new JLabel();

		// Closing disposes the window, while a successful save only hides it.
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

		this.panelBatch.setMaximumSize( new Dimension( 32767, 150 ) );
		this.panelBatch.setMinimumSize( new Dimension( 300, 100 ) );
		this.panelBatch.setPreferredSize( new Dimension( 482, 120 ) );

		// Placeholder text; translateComponents overwrites it right after construction.
		this.lblPopis.setText( "Popis" );

		this.spDecription.setMaximumSize( new Dimension( 32767, 80 ) );

		this.taDescription.setColumns( 20 );
		this.taDescription.setFont( new Font( "Tahoma", 0, 11 ) );
		this.taDescription.setRows( 5 );
		this.spDecription.setViewportView( this.taDescription );

		this.txtPatientName.setEnabled( false );

		this.lblPtientName.setText( "D\u00e1vka pro klienta" );

		GroupLayout lPatientLayout = new GroupLayout( this.panelBatch );
		this.panelBatch.setLayout( lPatientLayout );
		lPatientLayout.setHorizontalGroup( lPatientLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
						.addGroup( lPatientLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup( lPatientLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
														.addGroup( lPatientLayout.createSequentialGroup()
																		.addComponent( this.lblPtientName )
																		.addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
																		.addComponent( this.txtPatientName,
																						GroupLayout.DEFAULT_SIZE,
																						543, Short.MAX_VALUE ) )
														.addComponent( this.lblPopis )
														.addComponent( this.spDecription, GroupLayout.DEFAULT_SIZE,
																		636, Short.MAX_VALUE ) )
										.addContainerGap() ) );
		lPatientLayout.setVerticalGroup( lPatientLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
						.addGroup( lPatientLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup( lPatientLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
														.addComponent( this.lblPtientName )
														.addComponent( this.txtPatientName,
																		GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE ) )
										.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
										.addComponent( this.lblPopis )
										.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
										.addComponent( this.spDecription, GroupLayout.PREFERRED_SIZE, 42,
														GroupLayout.PREFERRED_SIZE )
										.addContainerGap( 21, Short.MAX_VALUE ) ) );

		getContentPane().add( this.panelBatch, BorderLayout.NORTH );

		// Two equal rows: patogens with their frequencies on top, the batch below.
		this.panelPatogensBatchFreq.setLayout( new GridLayout( 2, 1 ) );

		this.panelPatogens.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
		this.panelPatogens.setLayout( new BorderLayout() );

		this.panelTableTable.setMaximumSize( new Dimension( Integer.MAX_VALUE, 60 ) );
		this.panelTableTable.setPreferredSize( new Dimension( 150, 60 ) );
		this.panelTableTable.setLayout( new BorderLayout() );

		this.spTable.setMaximumSize( new Dimension( 200, 32767 ) );

		// Placeholder model; the constructor replaces it with the patogen model.
		this.tablePatogens.setModel( new DefaultTableModel( new Object[][] {
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null } }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" } ) );
		// Single selection means valueChanged always deals with exactly one patogen row.
		this.tablePatogens.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		this.tablePatogens.addMouseMotionListener( new MouseMotionAdapter() {
			@Override
			public void mouseMoved( MouseEvent evt )
			{
				tablePatogensMouseMoved( evt );
			}
		} );
		this.spTable.setViewportView( this.tablePatogens );

		this.panelTableTable.add( this.spTable, BorderLayout.CENTER );

		this.lblPatogensList.setHorizontalAlignment( SwingConstants.CENTER );
		this.lblPatogensList.setText( "Seznam patogen\u016f" );
		this.panelTableTable.add( this.lblPatogensList, BorderLayout.PAGE_START );

		this.panelPatogens.add( this.panelTableTable, BorderLayout.WEST );

		this.panelPatogenFreq.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
		this.panelPatogenFreq.setMaximumSize( new Dimension( Integer.MAX_VALUE, 200 ) );
		this.panelPatogenFreq.setLayout( new BorderLayout( 0, 4 ) );

		this.panelPatogenFreqButtons.setMaximumSize( new Dimension( 32767, 45 ) );
		this.panelPatogenFreqButtons.setMinimumSize( new Dimension( 100, 45 ) );
		this.panelPatogenFreqButtons.setPreferredSize( new Dimension( 365, 45 ) );

		this.btnAddToBatch.setText( "P\u0159idat do d\u00e1vky" );
		this.btnAddToBatch.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				btnAddToBatchActionPerformed( evt );
			}
		} );

		GroupLayout panelPatogenFreqButtonsLayout = new GroupLayout( this.panelPatogenFreqButtons );
		this.panelPatogenFreqButtons.setLayout( panelPatogenFreqButtonsLayout );
		panelPatogenFreqButtonsLayout.setHorizontalGroup( panelPatogenFreqButtonsLayout.createParallelGroup(
						GroupLayout.Alignment.LEADING ).addGroup(
						panelPatogenFreqButtonsLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent( this.btnAddToBatch, GroupLayout.DEFAULT_SIZE, 132,
														Short.MAX_VALUE )
										.addGap( 340, 340, 340 ) ) );
		panelPatogenFreqButtonsLayout.setVerticalGroup( panelPatogenFreqButtonsLayout.createParallelGroup(
						GroupLayout.Alignment.LEADING ).addGroup(
						GroupLayout.Alignment.TRAILING,
						panelPatogenFreqButtonsLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent( this.btnAddToBatch, GroupLayout.DEFAULT_SIZE, 28,
														Short.MAX_VALUE ).addGap( 6, 6, 6 ) ) );

		this.panelPatogenFreq.add( this.panelPatogenFreqButtons, BorderLayout.PAGE_END );

		this.lblPatogenFreq.setHorizontalAlignment( SwingConstants.CENTER );
		this.lblPatogenFreq.setText( "Seznam frekvenc\u00ed patogenu" );
		this.panelPatogenFreq.add( this.lblPatogenFreq, BorderLayout.PAGE_START );

		this.tablePatogenFreq.setModel( new DefaultTableModel( new Object[][] {
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null } }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" } ) );
		// Multiple selection lets several frequencies be added to the batch in one press.
		this.tablePatogenFreq.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		this.tablePatogenFreq.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent evt )
			{
				tablePatogenFreqMouseClicked( evt );
			}
		} );
		this.spPatogenFreq.setViewportView( this.tablePatogenFreq );

		this.panelPatogenFreq.add( this.spPatogenFreq, BorderLayout.CENTER );

		this.panelPatogens.add( this.panelPatogenFreq, BorderLayout.CENTER );

		this.panelPatogensBatchFreq.add( this.panelPatogens );

		this.panelBatchFreq.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
		this.panelBatchFreq.setMaximumSize( new Dimension( Integer.MAX_VALUE, 200 ) );
		this.panelBatchFreq.setLayout( new BorderLayout( 0, 4 ) );

		this.panelBatchFreqButtons.setMaximumSize( new Dimension( 32767, 45 ) );
		this.panelBatchFreqButtons.setMinimumSize( new Dimension( 100, 45 ) );
		this.panelBatchFreqButtons.setPreferredSize( new Dimension( 365, 45 ) );

		this.btnBatchFreqEdit.setText( "Upravit" );
		this.btnBatchFreqEdit.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				btnBatchFreqEditActionPerformed( evt );
			}
		} );

		this.btnBatchFreqDelete.setText( "Smazat" );
		this.btnBatchFreqDelete.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				btnBatchFreqDeleteActionPerformed( evt );
			}
		} );

		this.btnBatchSave.setText( "Ulo\u017eit d\u00e1vku" );
		this.btnBatchSave.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				btnBatchSaveActionPerformed( evt );
			}
		} );

		this.btnActualizeAccordingToPatogens.setText( "Odstranit a vytvo\u0159it novou d\u00e1vku" );
		this.btnActualizeAccordingToPatogens.setToolTipText( "Sma\u017ee v\u0161echny z\u00e1znamy v d\u00e1vce a vytvo\u0159\u00ed nov\u00e9 z\u00e1znamy podle seznamu patogen\u016f p\u0159i\u0159azen\u00fdch klientovi." );
		this.btnActualizeAccordingToPatogens.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				btnActualizeAccordingToPatogensActionPerformed( evt );
			}
		} );

		GroupLayout panelBatchFreqButtonsLayout = new GroupLayout( this.panelBatchFreqButtons );
		this.panelBatchFreqButtons.setLayout( panelBatchFreqButtonsLayout );
		panelBatchFreqButtonsLayout.setHorizontalGroup( panelBatchFreqButtonsLayout
						.createParallelGroup( GroupLayout.Alignment.LEADING )
						.addGroup(
										panelBatchFreqButtonsLayout
														.createSequentialGroup()
														.addContainerGap()
														.addComponent( this.btnBatchFreqEdit, GroupLayout.DEFAULT_SIZE,
																		77, Short.MAX_VALUE )
														.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
														.addComponent( this.btnBatchFreqDelete, GroupLayout.DEFAULT_SIZE,
																		77, Short.MAX_VALUE )
														.addGap( 85, 85, 85 )
														.addComponent( this.btnActualizeAccordingToPatogens,
																		GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE )
														.addGap( 63, 63, 63 )
														.addComponent( this.btnBatchSave, GroupLayout.DEFAULT_SIZE, 123,
																		Short.MAX_VALUE ).addContainerGap() ) );
		panelBatchFreqButtonsLayout.setVerticalGroup( panelBatchFreqButtonsLayout
						.createParallelGroup( GroupLayout.Alignment.LEADING )
						.addGroup(
										panelBatchFreqButtonsLayout
														.createSequentialGroup()
														.addContainerGap()
														.addGroup(
																		panelBatchFreqButtonsLayout
																						.createParallelGroup(
																										GroupLayout.Alignment.BASELINE )
																						.addComponent(
																										this.btnBatchFreqEdit,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE )
																						.addComponent(
																										this.btnBatchFreqDelete,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE )
																						.addComponent(
																										this.btnBatchSave,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE )
																						.addComponent(
																										this.btnActualizeAccordingToPatogens,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE ) )
														.addGap( 11, 11, 11 ) ) );

		this.panelBatchFreq.add( this.panelBatchFreqButtons, BorderLayout.PAGE_END );

		this.lblBatchFreq.setHorizontalAlignment( SwingConstants.CENTER );
		this.lblBatchFreq.setText( "Seznam frekvenc\u00ed v d\u00e1vce" );
		this.panelBatchFreq.add( this.lblBatchFreq, BorderLayout.NORTH );

		this.panelTableTime.setLayout( new BorderLayout() );

		this.tableFreq.setModel( new DefaultTableModel( new Object[][] {
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null },
		{ null, null, null, null } }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" } ) );
		// Multiple selection is what enables the bulk duration edit and the deletion of several
		// rows at once.
		this.tableFreq.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		this.tableFreq.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent evt )
			{
				tableFreqMouseClicked( evt );
			}
		} );
		this.tableFreq.addMouseMotionListener( new MouseMotionAdapter() {
			@Override
			public void mouseMoved( MouseEvent evt )
			{
				tableFreqMouseMoved( evt );
			}
		} );
		this.spBatchFreq.setViewportView( this.tableFreq );

		this.panelTableTime.add( this.spBatchFreq, BorderLayout.CENTER );

		this.panelTime.setMaximumSize( new Dimension( 32767, 50 ) );
		this.panelTime.setMinimumSize( new Dimension( 200, 35 ) );
		this.panelTime.setPreferredSize( new Dimension( 644, 35 ) );

		this.lblTotalTimeValue.setHorizontalAlignment( SwingConstants.RIGHT );
		this.lblTotalTimeValue.setText( " " );

		this.lblTotalTime.setHorizontalAlignment( SwingConstants.RIGHT );
		this.lblTotalTime.setText( "Celkov\u00fd \u010das" );

		GroupLayout panelTimeLayout = new GroupLayout( this.panelTime );
		this.panelTime.setLayout( panelTimeLayout );
		panelTimeLayout.setHorizontalGroup( panelTimeLayout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup(
						GroupLayout.Alignment.TRAILING,
						panelTimeLayout.createSequentialGroup()
										.addGap( 455, 455, 455 )
										.addComponent( this.lblTotalTime, GroupLayout.DEFAULT_SIZE, 89,
														Short.MAX_VALUE )
										.addGap( 18, 18, 18 )
										.addComponent( this.lblTotalTimeValue, GroupLayout.DEFAULT_SIZE, 72,
														Short.MAX_VALUE ).addContainerGap() ) );
		panelTimeLayout.setVerticalGroup( panelTimeLayout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup(
						GroupLayout.Alignment.TRAILING,
						panelTimeLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
														panelTimeLayout
																		.createParallelGroup(
																						GroupLayout.Alignment.BASELINE )
																		.addComponent( this.lblTotalTimeValue,
																						GroupLayout.DEFAULT_SIZE, 14,
																						Short.MAX_VALUE )
																		.addComponent( this.lblTotalTime,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						Short.MAX_VALUE ) ) ) );

		this.panelTableTime.add( this.panelTime, BorderLayout.SOUTH );

		this.panelBatchFreq.add( this.panelTableTime, BorderLayout.CENTER );

		this.panelPatogensBatchFreq.add( this.panelBatchFreq );

		getContentPane().add( this.panelPatogensBatchFreq, BorderLayout.CENTER );

		// Packing fixes the size that the constructor later stores as firstSize.
		pack();
	} // </editor-fold>//GEN-END:initComponents

	/**
	 * True only after saveBatch has succeeded through the save button.
	 */
	public boolean wasSavePressed()
	{
		return this.wasSave;
	}

	/**
	 * Returns the records of the current batch model; after a rebuild that is the new model's
	 * list.
	 */
	public List<DBFrequencyRecord> getBatchFrequencies()
	{
		return this.batchFrequenciesModel.getFrequencies();
	}

	public BatchData getBatchData()
	{
		return this.batchData;
	}

	/**
	 * On success the flag is set and the parent notified before the window is hidden, so both are
	 * ready when control returns to the parent.
	 */
	private void btnBatchSaveActionPerformed( ActionEvent evt )
	{
		if ( saveBatch() )
		{
			this.wasSave = true;
			if ( this.patientsParentFrame != null )
			{
				this.patientsParentFrame.batchSaveButtonPressed();
			}
			setVisible( false );
		}
	}

	/**
	 * Validates and copies the description into batchData; the frequencies themselves stay in the
	 * model, from which getBatchFrequencies reads them.
	 */
	private boolean saveBatch()
	{
		boolean saveOK = false;
		// Whitespace-only text counts as empty, e.g. "   " trims to length 0 and is rejected with
		// an error dialog.
		if ( this.taDescription.getText().trim().length() != 0 )
		{
			// The untrimmed text is stored; trimming is used only for the emptiness check.
			this.batchData.description = this.taDescription.getText();
			// Re-reads the model from the table so the field matches whatever model the table
			// currently shows.
			this.batchFrequenciesModel =
							(FrequenciesDataModel) this.tableFreq.getModel();
			saveOK = true;
		}
		else
		{
			JOptionPane.showMessageDialog( this, Languages.getTranslation( "NAME_MBE" ),
							Languages.getTranslation( "SAVE_BATCH" ), JOptionPane.ERROR_MESSAGE );
		}
		// False means the description was empty and nothing was changed.
		return saveOK;
	}

	private void btnAddToBatchActionPerformed( ActionEvent evt )
	{// GEN-FIRST:event_btnAddToBatchActionPerformed
		// Each selected row of the middle table is appended to the end of the batch in selection
		// order; records already in the batch are not checked for, so pressing twice adds them
		// twice.
		int[] selectedRows = this.tablePatogenFreq.getSelectedRows();
		// Without a patogen the table shows only placeholder rows and there is no model to add from.
		if ( selectedRows.length > 0 && this.patogenFrequenciesModel != null )
		{
			for ( int i = 0;i < selectedRows.length;i++ )
			{
				this.batchFrequenciesModel.addFrequency( this.patogenFrequenciesModel.getRecordAtRow(
								selectedRows[i] ) );
			}
			// Reassigning the same model makes the table refresh its structure after the appends.
			this.tableFreq.setModel( this.batchFrequenciesModel );
			this.tableFreq.revalidate();
			// Selects the last row, which is the last record just appended.
			this.tableFreq.changeSelection( this.tableFreq.getRowCount() - 1, 0, false, false );
		}
		// Runs even when nothing was added, keeping the button states matched to the row count.
		setupButtons();
	}// GEN-LAST:event_btnAddToBatchActionPerformed

	private void btnBatchFreqDeleteActionPerformed( ActionEvent evt )
	{
		// vyjmout frekcvence z davkovaci tabulky
		int selectedRow = this.tableFreq.getSelectedRow();
		// getSelectedRow gives the first selected row, or -1 when none is selected, which leads to
		// the warning below.
		if ( selectedRow > -1 )
		{
			// showOptionDialog returns the index of the chosen option, so only the first localized
			// option matches YES_OPTION (0); the second one is preselected.
			int answer = JOptionPane.showOptionDialog(
							this, Languages.getTranslation( "REALY_REMOVE_FR" ),
							Languages.getTranslation( "REMOVE_FR" ),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
							RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1] );
			// All selected rows are removed, though only the first one is used afterwards to fix
			// the selection.
			if ( answer == JOptionPane.YES_OPTION )
			{
				( (FrequenciesDataModel) this.tableFreq.getModel() ).
								removeFrequencies( this.tableFreq.getSelectedRows() );
				this.tableFreq.revalidate();
				this.tableFreq.repaint();
				// Keeps a selection inside the shortened table: with 5 rows and row 4 selected,
				// removing it leaves 4 rows, and since 4 >= 3 the selection moves to row 3; with
				// row 1 selected the check fails and the selection is left as it is.
				if ( this.tableFreq.getRowCount() > 0 )
				{
					if ( selectedRow >= ( this.tableFreq.getRowCount() - 1 ) )
					{
						this.tableFreq.changeSelection( this.tableFreq.getRowCount() - 1, 0, false, false );
					}
				}
				else
				{
					// With no rows left the selection is cleared.
					this.tableFreq.changeSelection( -1, -1, false, false );
				}
				// An empty batch disables edit and delete again.
				setupButtons();
			}
		}
		else
		{
			// Shown when no batch row is selected.
			JOptionPane.showMessageDialog( this,
							Languages.getTranslation( "SELECT_FR" ),
							Languages.getTranslation( "REMOVE_FR" ),
							JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * With zero or one selected row this edits a single record in full; with more it sets a common
	 * duration for all selected records. Double-clicking a batch row also lands here.
	 */
	private void btnBatchFreqEditActionPerformed( ActionEvent evt )
	{
		// pokud vybrana je nejvyse jedna frekvence
		if ( this.tableFreq.getSelectedRowCount() <= 1 )
		{
			// vybrany radek
			int selectedRow = this.tableFreq.getSelectedRow();
			// -1 means nothing is selected, which leads to the warning further down.
			if ( selectedRow > -1 )
			{
				// dle indexu radku nacist frekvenci z modelu
				DBFrequencyRecord frequency = this.batchFrequenciesModel.getRecordAtRow( selectedRow );

				// vytvorit paket a inicializovat jej zaznamem tabulky
				PacketCmdRunCure packetFrequency = new PacketCmdRunCure( frequency.getPatogenName(), 0, 0, (byte) 0, 0, 0, 0, 0 );
				// The duration parts of the record are copied into the packet, each boxed as a
				// Long.
				packetFrequency.setCureLengthHours( new Long( frequency.lenHours ) );
				packetFrequency.setCureLengthMinutes( new Long( frequency.lenMinutes ) );
				packetFrequency.setCureLengthSeconds( new Long( frequency.lenSeconds ) );
				// nastavit regime
				if ( frequency.hzKhz )
				{
					// hzKhz true maps to regime byte 0, false to regime byte 1; the bulk branch
					// uses the same mapping.
					packetFrequency.setFrequencyRegime( (byte) 0 );
				}
				else
				{
					packetFrequency.setFrequencyRegime( (byte) 1 );
				}
				// nastavit frekvence
				if ( frequency.constFreq )
				{
					// A constant record is passed with both bounds equal to freqTo and a shift
					// speed of 0, so freqFrom plays no part.
					packetFrequency.setLowerBound( frequency.freqTo );
					packetFrequency.setUpperBound( frequency.freqTo );
					packetFrequency.setShiftSpeed( 0L );
				}
				else
				{
					// A sweeping record is passed with freqFrom and freqTo as bounds and its own
					// shift speed.
					packetFrequency.setLowerBound( frequency.freqFrom );
					packetFrequency.setUpperBound( frequency.freqTo );
					packetFrequency.setShiftSpeed( frequency.shiftSpeed );
				}
				// vytvorit a ukazat dialog pro editaci Frekvence
				this.frequencyEdit.setPacket( packetFrequency );
				this.frequencyEdit.setTitle( Languages.getTranslation( "titleFrequencyEdit" ) );
				this.frequencyEdit.enableCureNameEdit( false );
				this.frequencyEdit.setCheckCureLength( false );
				// The same factor of 1000 appears in the bulk branch, where the stored frequencies
				// and shift speed are divided by 1000 before the length check.
				this.frequencyEdit.setMultiplyFactor( 1000 );
				this.frequencyEdit.setShowSubFrequencyOffer( true );
				// prescalovat edit dialog
				this.frequencyEdit.reScale( this.actualSize );
				// polozit dialog na pozici
				this.frequencyEdit.setLocation( 20, 20 );

				// The OK result is read right after the dialog is shown; on any other outcome the
				// record stays unchanged.
				this.frequencyEdit.setVisible( true );

				// pokud bylo stisknuto OK
				if ( this.frequencyEdit.wasPressedOK() )
				{
					//extrahovat paket s upravenou frekvenci a vytvorit z neho novy DBFrequencyRecord
					PacketCmdRunCure packet = (PacketCmdRunCure) this.frequencyEdit.getPacket();
					// The edited record keeps the frequency and patogen ids of the original, so
					// only its content changes, not its identity.
					DBFrequencyRecord dbFrequencyRecord =
									new DBFrequencyRecord( packet, frequency.iDFrequency, frequency.iDPatogen );
					// odstranit starou frekvenci a na jeji mesto zarazit novou
					this.batchFrequenciesModel.removeFrequency( selectedRow );
					// Inserting at the index just removed keeps the edited record in its original
					// position in the batch.
					this.batchFrequenciesModel.addFrequency( selectedRow, dbFrequencyRecord );
					// nastavit inofrmace o zmene frekvence v tabulce
					this.tableFreq.setModel( this.batchFrequenciesModel );
					// repaint tabulky
					this.tableFreq.revalidate();
					this.tableFreq.repaint();
				}
			}
			else
			{
				// Shown when the edit was requested with no batch row selected.
				JOptionPane.showMessageDialog( this,
								Languages.getTranslation( "SELECT_FR_EDIT" ),
								Languages.getTranslation( "titleFrequencyEdit" ),
								JOptionPane.WARNING_MESSAGE );
			}
		}
		else
		{
			// Collects the selected records in selection order, so list index i matches
			// getSelectedRows()[i], which the lookup below relies on.
			List<DBFrequencyRecord> selectedFrequencies = new ArrayList<DBFrequencyRecord>();
			int i, indexWithMinimalLength, minimalLength, lengthInSeconds;
			// Despite its name this tracks the longest length found; starting at 1 means a record
			// wins only if its length is above 1, and if none does, index 0 (the first selected
			// row) is used. Example: lengths 0, 40 and 25 pick index 1.
			minimalLength = 1;
			indexWithMinimalLength = 0;
			// projit vybrane frekvence
			for ( i = 0;i < this.tableFreq.getSelectedRows().length;i++ )
			{
				// dle indexu radku nacist frekvenci z modelu
				DBFrequencyRecord frequency = this.batchFrequenciesModel.getRecordAtRow(
								this.tableFreq.getSelectedRows()[i] );
				// ulozit aktualni frekvenci do prommnne
				selectedFrequencies.add( frequency );
				// frekvence bud dle konstatnce anebo dle rozsahu
				if ( frequency.constFreq )
				{
					// A constant frequency counts as length 0, so it is never chosen while a sweep
					// longer than 1 is selected.
					lengthInSeconds = 0;
				}
				else
				{
					// The stored sweep values are divided by 1000 as doubles before the length is
					// computed.
					lengthInSeconds =
									FrequencyFormCheck.countMinimalCureLength(
													new Double( frequency.freqFrom ) / 1000, new Double( frequency.freqTo ) / 1000,
													new Double( frequency.shiftSpeed ) / 1000
									);
				}

				// pokud je cyklus delsi nez dosud nalezeny, ulozit jej
				if ( lengthInSeconds > minimalLength )
				{
					// Stored as an index into selectedFrequencies, which is also an index into the
					// selected rows.
					minimalLength = lengthInSeconds;
					indexWithMinimalLength = selectedFrequencies.size() - 1;
				}
			}
			// dialog nactu s frekvenci s nejdelsim casem
			PacketCmdRunCure packetFrequency =
							new PacketCmdRunCure( selectedFrequencies.get( indexWithMinimalLength ).
							getPatogenName(), 0, 0, (byte) 0, 0, 0, 0, 0 );

			// frekvence s nejdelsim cyklem
			DBFrequencyRecord frequency = this.batchFrequenciesModel.getRecordAtRow(
							this.tableFreq.getSelectedRows()[indexWithMinimalLength] );

			// nastavit frekcenci v paketu
			packetFrequency.setCureName( frequency.getPatogenName() );
			// The dialog is filled from the record with the longest computed length, presumably so
			// the shared duration is shown against it; only the duration is read back afterwards.
			packetFrequency.setCureLengthHours( new Long( frequency.lenHours ) );
			packetFrequency.setCureLengthMinutes( new Long( frequency.lenMinutes ) );
			packetFrequency.setCureLengthSeconds( new Long( frequency.lenSeconds ) );
			if ( frequency.hzKhz )
			{
				packetFrequency.setFrequencyRegime( (byte) 0 );
			}
			else
			{
				packetFrequency.setFrequencyRegime( (byte) 1 );
			}
			// Both bounds and the shift speed are copied from the record, whether it is constant
			// or not.
			packetFrequency.setLowerBound( frequency.freqFrom );
			packetFrequency.setUpperBound( frequency.freqTo );
			packetFrequency.setShiftSpeed( frequency.shiftSpeed );
			// nastavit konstantni frekvenci
			if ( frequency.shiftSpeed == 0 )
			{
				// A shift speed of 0 makes the packet constant at freqTo.
				packetFrequency.setConstantFrequency( true );
				packetFrequency.setConstantFrequencyValue( frequency.freqTo );
			}
			// vytvorit ditalog
			FrequencyEdit frequencyEdit = new FrequencyEdit( null, this, true, packetFrequency );
			// This local dialog is separate from the reused field and is set to show the time
			// only.
			frequencyEdit.setTitle( Languages.getTranslation( "titleFrequencyEdit" ) );
			frequencyEdit.enableCureNameEdit( false );
			frequencyEdit.setShowSubFrequencyOffer( true );
			// nastvit zobrazeni jen casu
			frequencyEdit.showTimeOnly();
			// ukazat dialog
			frequencyEdit.setVisible( true );

			// pokud byl stisknut OK
			if ( frequencyEdit.wasPressedOK() )
			{
				// Only the hours, minutes and seconds are taken from the dialog; every other field
				// of the selected records stays as it was.
				PacketCmdRunCure packet = (PacketCmdRunCure) frequencyEdit.getPacket();
				Long newHours = packet.getCureLengthHours();
				Long newMinutes = packet.getCureLengthMinutes();
				Long newSeconds = packet.getCureLengthSeconds();
				// Writes the same duration straight into each selected record object held by the
				// model.
				for ( i = 0;i < this.tableFreq.getSelectedRows().length;i++ )
				{
					this.batchFrequenciesModel.getRecordAtRow(
									this.tableFreq.getSelectedRows()[i] ).lenHours = newHours;
					this.batchFrequenciesModel.getRecordAtRow(
									this.tableFreq.getSelectedRows()[i] ).lenMinutes = newMinutes;
					this.batchFrequenciesModel.getRecordAtRow(
									this.tableFreq.getSelectedRows()[i] ).lenSeconds = newSeconds;
				}
				this.tableFreq.setModel( this.batchFrequenciesModel );
				this.tableFreq.revalidate();
				this.tableFreq.repaint();
			}
			// The total is recomputed here directly, after cancel as well as after OK.
			this.lblTotalTimeValue.setText( getTotalTimeString() );
		}
	}

	/**
	 * After confirmation, throws away the current batch list and rebuilds it from the stored
	 * frequencies of every patogen in the left table, in table order.
	 */
	private void btnActualizeAccordingToPatogensActionPerformed( ActionEvent evt )
	{
		// Same option layout as the delete dialog: only the first localized option confirms.
		int answer = JOptionPane.showOptionDialog(
						this, Languages.getTranslation( "DELETE_ALL_FR" ),
						Languages.getTranslation( "DELETE_CREATE_NEW" ),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1] );
		if ( answer == JOptionPane.YES_OPTION )
		{
			// Copies the description into batchData when it is not blank; its result does not stop
			// the rebuild.
			saveBatch();
			// Frequencies of all patogens are concatenated, so a patogen listed twice contributes
			// its frequencies twice.
			List<DBFrequencyRecord> frequencies = new Vector<DBFrequencyRecord>();
			DBPatogenRecord dbPatogenRecord;
			for ( int i = 0;i < ( (PatogensShortDataModel) this.tablePatogens.getModel() ).getPatogens().size();i++ )
			{
				dbPatogenRecord = ( (PatogensShortDataModel) this.tablePatogens.getModel() ).getPatogens().get( i );
				frequencies.addAll( DBCreator.loadFrequenciesForPatogen( dbPatogenRecord.IDPatogen, this.dbConnection, this.logger ) );
			}
			// A new model instance is built, so the show-name flag and the listener must be set on
			// it again; without the listener the total would stop updating.
			this.batchFrequenciesModel = new FrequenciesDataModel( frequencies );
			this.batchFrequenciesModel.setShowName( true );
			this.batchFrequenciesModel.addTableModelListener( this );
			this.tableFreq.setModel( this.batchFrequenciesModel );
			this.tableFreq.revalidate();
			// Refreshes the total for the new list.
			this.tableChanged( null );
			setupButtons();
		}

	}

	private void tablePatogenFreqMouseClicked( MouseEvent evt )
	{
	}

	private void tableFreqMouseClicked( MouseEvent evt )
	{ //klik se provede pouze pokud se jedna o levy klik myzi...
		// Only a double click of the left button opens the editor, using the current selection;
		// single clicks just select.
		if ( evt.getButton() == MouseEvent.BUTTON1 )
		{
			if ( evt.getClickCount() == 2 )
			{
				this.btnBatchFreqEditActionPerformed( null );
			}
		}
	}

	private void tablePatogensMouseMoved( MouseEvent evt )
	{
		// Shows the tooltip of the row under the cursor; rowAtPoint returns -1 when the cursor is
		// below the last row, and that value is passed to the model unchanged.
		this.tablePatogens.setToolTipText( ( (PatogensDataModel) this.tablePatogens.getModel() ).getTooltipText(
						this.tablePatogens.rowAtPoint( evt.getPoint() ) ) );
	}

	private void tableFreqMouseMoved( MouseEvent evt )
	{
		// Same as for the patogen table, but for the batch table's model.
		this.tableFreq.setToolTipText( ( (FrequenciesDataModel) this.tableFreq.getModel() ).getTooltipText(
						this.tableFreq.rowAtPoint( evt.getPoint() ) ) );
	}

	/**
	 * Loads the frequencies of the newly selected patogen from the database on every final
	 * selection change. Events that are still adjusting are skipped, so a change causes only one
	 * load. A cleared selection loads nothing and keeps the list shown.
	 */
	@Override
	public void valueChanged( ListSelectionEvent e )
	{ //mena se aktivni objekt patogenu -> nastavuji se prislusne frekvence a nastavi se vybrany radek
		//udalost se vola jak pri vyberu, tak pri odvyberu ( e.getValueIsAdjusting() )
		if ( !e.getValueIsAdjusting() && this.tablePatogens.getSelectedRow() > -1 )
		{
			this.patogenRecord =
							this.patogensModel.getPatogenRecord( this.tablePatogens.getSelectedRow() );
			this.patogenFrequenciesModel =
							new FrequenciesDataModel( DBCreator.loadFrequenciesForPatogen(
							this.patogenRecord.IDPatogen, this.dbConnection, this.logger ) );
			this.tablePatogenFreq.setModel( this.patogenFrequenciesModel );
			if ( this.tablePatogenFreq.getRowCount() > 0 )
			{
				this.tablePatogenFreq.changeSelection( 0, 0, false, false );
			}
		}
	}

	@Override
	public void tableChanged( TableModelEvent e )
	{
		// The event is not inspected, so any change, or a null event, simply recomputes the whole
		// total.
		this.lblTotalTimeValue.setText( getTotalTimeString() );
	}

	/**
	 * Sums the batch model's total seconds and formats them through the shared time-to-string
	 * helper.
	 */
	public String getTotalTimeString()
	{
		return RavoRifeUtils.getTimeStringFromSeconds( this.batchFrequenciesModel.getTotalTimeInSeconds() );
	}

	@Override
	public void setVisible( boolean b )
	{
		// The window is shown first, and maximize is applied on every show if it was requested at
		// construction.
		super.setVisible( b );
		if ( this.maximize )
		{
			// OR-ing keeps any other extended state bits already set.
			setExtendedState( getExtendedState() | JFrame.MAXIMIZED_BOTH );
		}
	}

	/**
	 * Scales the window, the description font and the row heights of all three tables by f, and
	 * remembers f for the single-frequency edit dialog.
	 */
	public void reScale( float f )
	{
		// Resetting to firstSize first makes the result independent of earlier calls.
		setSize( this.firstSize );
		Dimension d = this.getSize();
		// Width is scaled by f times 0.95 and height by f times 0.45: a 700 x 500 base with f =
		// 1.2 gives 798 x 270.
		d.setSize( d.getWidth() * f * 0.95, d.getHeight() * f * 0.45 );
		setSize( d );
		float originalSize;
		// Font size and row heights are multiplied from their current values, not from a stored
		// base.
		originalSize = this.taDescription.getFont().getSize2D();
		this.taDescription.setFont( this.taDescription.getFont().deriveFont( originalSize * f ) );

		// A row height is changed only if the scaled value is above 1; height 16 with f = 0.05
		// gives 0 and is left as 16.
		if ( (int) ( this.tableFreq.getRowHeight() * f ) > 1 )
		{
			this.tableFreq.setRowHeight( (int) ( this.tableFreq.getRowHeight() * f ) );
		}
		if ( (int) ( this.tablePatogenFreq.getRowHeight() * f ) > 1 )
		{
			this.tablePatogenFreq.setRowHeight( (int) ( this.tablePatogenFreq.getRowHeight() * f ) );
		}
		if ( (int) ( this.tablePatogens.getRowHeight() * f ) > 1 )
		{
			this.tablePatogens.setRowHeight( (int) ( this.tablePatogens.getRowHeight() * f ) );
		}

		// Read by the single-frequency edit, which rescales its dialog by this factor.
		this.actualSize = f;
	}

	/**
	 * Called once from the constructor, after initComponents, to replace the fixed texts with
	 * translations looked up by key.
	 */
	private void translateComponents()
	{
		this.lblPtientName.setText( Languages.getTranslation( "lblPtientName" ) );
		this.lblPopis.setText( Languages.getTranslation( "lblPopis" ) );
		this.lblPatogensList.setText( Languages.getTranslation( "lblPatogensList" ) );
		this.lblPatogenFreq.setText( Languages.getTranslation( "lblPatogenFreq" ) );
		this.btnAddToBatch.setText( Languages.getTranslation( "btnAddToBatch" ) );
		this.lblBatchFreq.setText( Languages.getTranslation( "lblBatchFreq" ) );
		this.btnBatchFreqEdit.setText( Languages.getTranslation( "btnBatchFreqEdit" ) );
		this.btnBatchFreqDelete.setText( Languages.getTranslation( "btnBatchFreqDelete" ) );
		this.btnActualizeAccordingToPatogens.setText( Languages.getTranslation( "btnActualizeAccordingToPatogens" ) );
		this.btnBatchSave.setText( Languages.getTranslation( "btnBatchSave" ) );
		this.lblTotalTime.setText( Languages.getTranslation( "lblTotalTime" ) );
	}
}
