/*
 * Shows database patient records in a list beside a detail form, and manages the patogen records
 * and frequency batches attached to the selected patient. Selecting a patient reaches
 * valueChanged, which calls updateForm to reload that patient's patogens and batches through
 * DBCreator and reset the buttons. showControls switches the frame between its start,
 * record-selected and edit states. Saves and deletes reload the whole patient list and reselect a
 * row rather than changing the table model in place. In chooser mode a caller is notified through
 * parentToNotify and then reads the chosen patient and batch.
 */
package nordara.db.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.sql.Connection;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nordara.RavoRifeUtils;
import nordara.clipboard.BatchBuffer;
import nordara.clipboard.BatchBufferData;
import nordara.clipboard.BufferFrame;
import nordara.db.proc.BatchData;
import nordara.db.proc.BatchesDataModel;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.PatientData;
import nordara.db.proc.PatientsDataModel;
import nordara.db.proc.PatogensDataModel;
import nordara.db.proc.PatogensShortDataModel;
import nordara.db.proc.PrimitiveTypes;
import nordara.gui.Main;
import nordara.gui.PanelOnline;
import nordara.languages.Languages;
import nordara.listings.ClipboardBatchesPrint;
import nordara.loggers.IRifeLogger;

/**
 * Listens to the selection models of both the patient table and the batch table through one
 * valueChanged method. It implements WindowListener only to act on windowClosed, and its Runnable
 * run method does nothing.
 */
public class Patients extends javax.swing.JFrame implements ListSelectionListener, Runnable, WindowListener {

  /**
   * Passed unchanged to every DBCreator call and to each child dialog (PatogensListOnly, Batch,
   * BufferFrame), so all reads and writes from this frame go through this one connection.
   */
  private Connection dbConnection;

  private IRifeLogger logger;

  /**
   * Replaced with a freshly loaded model after every patient save or delete rather than edited in
   * place. txtFindCaretUpdate binary-searches its patient list, so the list must stay in the order
   * that PatientData's comparison expects.
   */
  private PatientsDataModel patientsDataModel;

  /**
   * Rebuilt by updateForm for each selected patient and stays null until a patient has been
   * selected. When no patient is selected the table gets a separate empty model, so this field
   * keeps the previous patient's patogens. Its getPatogens list is handed to every Batch built
   * here.
   */
  private PatogensShortDataModel patogensDataModel;

  /**
   * Set by updateForm for the selected patient. btnDeleteBatchActionPerformed maps selected rows
   * to batch ids through this field, while the other batch handlers read the model back from
   * tableBatches.getModel().
   */
  private BatchesDataModel batchesDataModel;

  /**
   * Patient row that was selected when Add or Edit was pressed, or -1 if none. Cancel uses it to
   * return to that row, and delete uses it to pick the row to select after reloading. Plain
   * selection changes do not update it.
   */
  private int lastSelectedRowInPatients;

  /**
   * True after Add and false after Edit. btnOKActionPerformed uses it to choose between inserting
   * a new patient with a fresh id and saving the selected patient under its existing id.
   */
  private boolean actionAddPatient;

  /**
   * Built from the translated "dateFormat" pattern. It both formats stored birth dates into the
   * text field and parses the field back on OK, so what the user sees and what OK accepts always
   * follow the same pattern.
   */
  private DateFormat dateFormat;

  /**
   * Record behind the selected patient row, refreshed on every updateForm and null when no row is
   * selected. The patogen, batch, buffer and print handlers read its iDPatient and names, so they
   * depend on updateForm having run after the last selection change.
   */
  private PatientData patientRecord;

  /**
   * Set to true only when a batch is picked in chooser mode. The caller reads it through
   * getChooseBatchPressed after being notified, to tell a real choice apart from the window simply
   * closing.
   */
  private boolean wasChoose;

  /**
   * Chooser mode switch. When true the bottom-right batch button and a double-click pick the
   * selected batch. When false the button is a plain OK that closes the frame, and a double-click
   * edits the batch.
   */
  private boolean canChoose;

  /**
   * Reentrancy guard. Replacing table models and changing selection inside updateForm fires
   * selection events, and valueChanged returns early while this is true. This stops updateForm
   * from calling itself and keeps the batch label from being refreshed halfway through a reload.
   */
  private boolean formUpdating = false;

  /**
   * Applied in setVisible to maximize this frame and also passed into every Batch built here.
   */
  private boolean maximize;

  /**
   * Optional callback, may be null. It receives modalWindowClosed(mode) both when the choose/OK
   * button hides the frame and when the window is disposed.
   */
  private IModalSupport parentToNotify;

  private PanelOnline.BATCH_MODES mode;

  /**
   * Frame size right after construction, used by reScale as the base so that scaling starts from
   * the same size each time. setFirstSize can replace it.
   */
  private Dimension firstSize;

  /**
   * Owner frame. The buffer buttons cast it to Main to reach its shared batchBuffer, so those
   * buttons need a Main here. setParent can swap it after construction.
   */
  private Frame parent;

  /**
   * Last scale applied by reScale; 1.0 means unscaled. Child dialogs opened later are rescaled
   * with the same factor so they match this frame.
   */
  private float actualScale;

  /**
   * Batch dialog most recently opened for add or edit. batchSaveButtonPressed reads the batch data
   * and frequencies from it, so it must be assigned before the dialog is shown.
   */
  private Batch batch;

  /**
   * Set just before a Batch dialog is shown. batchSaveButtonPressed uses it to decide whether to
   * keep the current batch selection after saving.
   */
  private boolean newBatch;

  public Patients(java.awt.Frame parent, boolean modal, Connection dbConnection,
      IRifeLogger logger, boolean canChoose, boolean maximize,
      IModalSupport parentToNotify, PanelOnline.BATCH_MODES mode) {
    // Components must exist before translateComponents, the model assignments and the listeners
    // below touch them.
    initComponents();
    this.parent = parent;
    this.maximize = maximize;
    this.parentToNotify = parentToNotify;
    this.mode = mode;
    // Replaces the fixed label and button texts set while building the components with texts from
    // Languages. The choose button's text is set again further down, depending on canChoose.
    translateComponents();

    this.dbConnection = dbConnection;
    this.logger = logger;
    dateFormat = new SimpleDateFormat(Languages
        .getTranslation("dateFormat"));
    // Loads every patient at once; later saves and deletes repeat this full load instead of
    // patching the model.
    patientsDataModel = new PatientsDataModel(DBCreator
        .loadAllPatients(this.dbConnection, this.logger));
    tablePatients.setModel(patientsDataModel);
    tablePatients.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    // Added before row 0 is selected, so that selection already runs valueChanged and updateForm.
    // The batch table's listener is added afterwards, so batch selections made during this first
    // fill are not handled by it.
    tablePatients.getSelectionModel().addListSelectionListener(this);
    // With at least one patient the first row is preselected and the sub-panels are enabled. An
    // empty database leaves only the list and the Add, Edit and Delete buttons enabled until a
    // record exists.
    if ( tablePatients.getRowCount() > 0 ) {
      tablePatients.getSelectionModel().setSelectionInterval(0, 0);
      showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
    }
    else {
      showControls(EShowControls.SHOW_CONTROLS_INIT);
    }
    tableBatches.getSelectionModel().addListSelectionListener(this);
    // Reset after the initial selection: no Add or Edit has started yet, so Cancel and delete have
    // no earlier row to return to.
    lastSelectedRowInPatients = -1;
    this.canChoose = canChoose;
    wasChoose = false;
    // Chooser mode shows the translated choose label. Otherwise the same button acts as a padded
    // fixed "OK" that closes the frame.
    if ( this.canChoose ) {
      btnChooseBatch.setText(Languages.getTranslation("BTN_TXT_CHOOSE_BATCH"));
    }
    else {
      btnChooseBatch.setText("     OK     ");
    }
    // Refills the form and the patogen and batch tables for the current selection. This also
    // covers the empty-list case, where it clears the form and installs empty models.
    updateForm();
    this.addWindowListener(this);
    // Captured after initComponents has packed the frame, so reScale starts from the packed size
    // unless setFirstSize changes it.
    this.firstSize = this.getSize();
    actualScale = 1.0F;
  }

  /**
   * Lets the owner supply the base size that reScale multiplies, in place of the packed size
   * captured in the constructor.
   */
  public void setFirstSize(Dimension d) {
    this.firstSize = d;
  }

  /**
   * Fits the frame to the screen through Resizing before it is shown. The maximize flag is applied
   * only after super.setVisible, and it is OR-ed into the extended state so other state bits stay
   * as they are.
   */
  @Override
  public void setVisible(boolean visible) {
    if ( visible ) {
      Resizing.ResizeByScreen(this);
    }
    super.setVisible(visible);
    if ( maximize ) {
      this.setExtendedState(this.getExtendedState() | javax.swing.JFrame.MAXIMIZED_BOTH);
    }
  }

  /**
   * Sets the enabled state of every control for one of three modes. Start mode leaves only the
   * patient list and its buttons usable. Record-selected mode adds the patogen and batch panels
   * while the form stays read-only. Edit mode locks the list and sub-panels and makes only the
   * form and OK/Cancel usable. Disabled tables take a button's background so they look inactive.
   * updateForm often runs right after and may disable record-dependent buttons again.
   */
  private void showControls(EShowControls state) {
    switch (state) {
      case SHOW_CONTROLS_INIT:
        tablePatients.setEnabled(true);
        btnAddPatient.setEnabled(true);
        btnEditPatient.setEnabled(true);
        btnDeletePatient.setEnabled(true);
        tablePatients.setBackground(java.awt.Color.white);
        // Tlačítka vpravo
        txtFirstName.setEnabled(false);
        txtLastName.setEnabled(false);
        txtTitle.setEnabled(false);
        txtBirthDate.setEnabled(false);
        txtAddress1.setEnabled(false);
        txtAddress2.setEnabled(false);
        txtAddress3.setEnabled(false);
        txtCity.setEnabled(false);
        txtPostalCode.setEnabled(false);
        txtTelephone.setEnabled(false);
        txtEmail.setEnabled(false);
        taNotice.setEnabled(false);
        btnOK.setEnabled(false);
        btnCancel.setEnabled(false);
        // panel Patogens Batches
        tablePatogens.setEnabled(false);
        btnAddPatogen.setEnabled(false);
        btnDeletePatogen.setEnabled(false);
        tablePatogens.setBackground(btnAddPatogen.getBackground());
        tableBatches.setEnabled(false);
        btnAddBatch.setEnabled(false);
        btnEditBatch.setEnabled(false);
        btnDeleteBatch.setEnabled(false);
        tableBatches.setBackground(btnAddBatch.getBackground());
        break;
      case SHOW_CONTROLS_RECORD_SELECTED:
        tablePatients.setEnabled(true);
        btnAddPatient.setEnabled(true);
        btnEditPatient.setEnabled(true);
        btnDeletePatient.setEnabled(true);
        tablePatients.setBackground(java.awt.Color.white);
        // Tlačítka vpravo
        txtFirstName.setEnabled(false);
        txtLastName.setEnabled(false);
        txtTitle.setEnabled(false);
        txtBirthDate.setEnabled(false);
        txtAddress1.setEnabled(false);
        txtAddress2.setEnabled(false);
        txtAddress3.setEnabled(false);
        txtCity.setEnabled(false);
        txtPostalCode.setEnabled(false);
        txtTelephone.setEnabled(false);
        txtEmail.setEnabled(false);
        taNotice.setEnabled(false);
        btnOK.setEnabled(false);
        btnCancel.setEnabled(false);
        // panel Patogens Batches
        tablePatogens.setEnabled(true);
        btnAddPatogen.setEnabled(true);
        btnDeletePatogen.setEnabled(true);
        tablePatogens.setBackground(java.awt.Color.white);
        tableBatches.setEnabled(true);
        btnAddBatch.setEnabled(true);
        btnEditBatch.setEnabled(true);
        btnDeleteBatch.setEnabled(true);
        tableBatches.setBackground(java.awt.Color.white);
        break;
      case SHOW_CONTROLS_EDIT:
        // Locking the patient list during editing keeps the selected row fixed, which
        // btnOKActionPerformed relies on to find the id of the record being edited.
        tablePatients.setEnabled(false);
        btnAddPatient.setEnabled(false);
        btnEditPatient.setEnabled(false);
        btnDeletePatient.setEnabled(false);
        tablePatients.setBackground(btnAddPatient.getBackground());
        // Tlačítka vpravo
        txtFirstName.setEnabled(true);
        txtLastName.setEnabled(true);
        txtTitle.setEnabled(true);
        txtBirthDate.setEnabled(true);
        txtAddress1.setEnabled(true);
        txtAddress2.setEnabled(true);
        txtAddress3.setEnabled(true);
        txtCity.setEnabled(true);
        txtPostalCode.setEnabled(true);
        txtTelephone.setEnabled(true);
        txtEmail.setEnabled(true);
        taNotice.setEnabled(true);
        btnOK.setEnabled(true);
        btnCancel.setEnabled(true);
        // panel Patogens Batches
        tablePatogens.setEnabled(false);
        btnAddPatogen.setEnabled(false);
        btnDeletePatogen.setEnabled(false);
        tablePatogens.setBackground(btnAddPatogen.getBackground());
        tableBatches.setEnabled(false);
        btnAddBatch.setEnabled(false);
        btnEditBatch.setEnabled(false);
        btnDeleteBatch.setEnabled(false);
        tableBatches.setBackground(btnAddBatch.getBackground());
        break;
    }
    // Runs after every state so the notice area always takes the text fields' current background
    // and matches them whether enabled or not.
    taNotice.setBackground(txtFirstName.getBackground());
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    panelList = new javax.swing.JPanel();
    panelTable = new javax.swing.JPanel();
    panelTableButtons = new javax.swing.JPanel();
    btnAddPatient = new javax.swing.JButton();
    btnEditPatient = new javax.swing.JButton();
    btnDeletePatient = new javax.swing.JButton();
    lblFind = new javax.swing.JLabel();
    txtFind = new javax.swing.JTextField();
    panelTableTable = new javax.swing.JPanel();
    spPatients = new javax.swing.JScrollPane();
    tablePatients = new javax.swing.JTable();
    lblPatiens = new javax.swing.JLabel();
    panelDetail = new javax.swing.JPanel();
    panelDetailButtons = new javax.swing.JPanel();
    btnCancel = new javax.swing.JButton();
    btnOK = new javax.swing.JButton();
    scrollPaneDetailFields = new javax.swing.JScrollPane();
    panelDetailFields = new javax.swing.JPanel();
    lblFirstName = new javax.swing.JLabel();
    txtFirstName = new javax.swing.JTextField();
    txtLastName = new javax.swing.JTextField();
    lblPrijmeni = new javax.swing.JLabel();
    txtTitle = new javax.swing.JTextField();
    lblTitle = new javax.swing.JLabel();
    lblBirthDate = new javax.swing.JLabel();
    lblAddress = new javax.swing.JLabel();
    txtAddress1 = new javax.swing.JTextField();
    txtAddress2 = new javax.swing.JTextField();
    txtAddress3 = new javax.swing.JTextField();
    lblCity = new javax.swing.JLabel();
    txtCity = new javax.swing.JTextField();
    lblPostalCode = new javax.swing.JLabel();
    txtPostalCode = new javax.swing.JTextField();
    lblEmail = new javax.swing.JLabel();
    lblTelephone = new javax.swing.JLabel();
    txtTelephone = new javax.swing.JTextField();
    txtEmail = new javax.swing.JTextField();
    lblNotice = new javax.swing.JLabel();
    spNotice = new javax.swing.JScrollPane();
    taNotice = new javax.swing.JTextArea();
    txtBirthDate = new javax.swing.JTextField();
    panelPatogensBatches = new javax.swing.JPanel();
    panelPatogens = new javax.swing.JPanel();
    panelPatogensButtons = new javax.swing.JPanel();
    btnAddPatogen = new javax.swing.JButton();
    btnDeletePatogen = new javax.swing.JButton();
    panelPatogensTable = new javax.swing.JPanel();
    spPatogens = new javax.swing.JScrollPane();
    tablePatogens = new javax.swing.JTable();
    lblPatogens = new javax.swing.JLabel();
    panelBatches = new javax.swing.JPanel();
    panelBatchesButtons = new javax.swing.JPanel();
    btnAddBatch = new javax.swing.JButton();
    btnEditBatch = new javax.swing.JButton();
    btnDeleteBatch = new javax.swing.JButton();
    btnChooseBatch = new javax.swing.JButton();
    btnPrintBatch = new javax.swing.JButton();
    lblBatches = new javax.swing.JLabel();
    panelBatchesTable = new javax.swing.JPanel();
    spBatchTable = new javax.swing.JScrollPane();
    tableBatches = new javax.swing.JTable();
    panelTime = new javax.swing.JPanel();
    lblTotalTime = new javax.swing.JLabel();
    lblTotalTimeValue = new javax.swing.JLabel();
    btnAddToCache = new javax.swing.JButton();
    btnCache = new javax.swing.JButton();

    // Closing the window disposes it, which delivers windowClosed and so notifies parentToNotify.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Evidence Klientů");
    setMinimumSize(new java.awt.Dimension(800, 550));
    getContentPane().setLayout(new java.awt.BorderLayout(0, 4));

    panelList.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 1, 1));
    panelList.setMinimumSize(new java.awt.Dimension(700, 355));
    panelList.setPreferredSize(new java.awt.Dimension(772, 355));
    // A one-row grid gives the patient list and the detail form equal halves of the top area.
    panelList.setLayout(new java.awt.GridLayout(1, 0));

    panelTable.setMaximumSize(new java.awt.Dimension(300, 100));
    panelTable.setMinimumSize(new java.awt.Dimension(200, 77));
    panelTable.setPreferredSize(new java.awt.Dimension(300, 100));
    panelTable.setLayout(new java.awt.BorderLayout(0, 4));

    panelTableButtons.setMaximumSize(new java.awt.Dimension(100, 80));
    panelTableButtons.setMinimumSize(new java.awt.Dimension(100, 80));
    panelTableButtons.setPreferredSize(new java.awt.Dimension(100, 80));

    btnAddPatient.setText("Přidat");
    btnAddPatient.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAddPatientActionPerformed(evt);
      }
    });
    btnEditPatient.setText("Upravit");
    btnEditPatient.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnEditPatientActionPerformed(evt);
      }
    });
    btnDeletePatient.setText("Smazat");
    btnDeletePatient.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnDeletePatientActionPerformed(evt);
      }
    });
    lblFind.setText("Hledat");
    txtFind.setText(" ");
    // The search runs on every caret event, so each keystroke and even a caret move re-runs the
    // lookup in txtFindCaretUpdate.
    txtFind.addCaretListener(new javax.swing.event.CaretListener() {
      public void caretUpdate(javax.swing.event.CaretEvent evt) {
        txtFindCaretUpdate(evt);
      }
    });
    javax.swing.GroupLayout panelTableButtonsLayout = new javax.swing.GroupLayout(panelTableButtons);
    panelTableButtons.setLayout(panelTableButtonsLayout);
    panelTableButtonsLayout.setHorizontalGroup(
        panelTableButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTableButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTableButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelTableButtonsLayout.createSequentialGroup()
                        .addComponent(btnAddPatient, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnEditPatient, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnDeletePatient, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                        .addGap(150, 150, 150))
                    .addGroup(panelTableButtonsLayout.createSequentialGroup()
                        .addComponent(lblFind, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtFind, javax.swing.GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)))
                .addContainerGap())
    );
    panelTableButtonsLayout.setVerticalGroup(
        panelTableButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTableButtonsLayout.createSequentialGroup()
                .addGroup(panelTableButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtFind, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFind))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelTableButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAddPatient)
                    .addComponent(btnEditPatient, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDeletePatient, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
    );

    panelTable.add(panelTableButtons, java.awt.BorderLayout.PAGE_END);

    panelTableTable.setMaximumSize(new java.awt.Dimension(100, 60));
    panelTableTable.setMinimumSize(new java.awt.Dimension(86, 37));
    panelTableTable.setPreferredSize(new java.awt.Dimension(100, 60));
    panelTableTable.setLayout(new java.awt.BorderLayout());

    spPatients.setMaximumSize(new java.awt.Dimension(200, 32767));

    tablePatients.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }
    ));
    spPatients.setViewportView(tablePatients);

    panelTableTable.add(spPatients, java.awt.BorderLayout.CENTER);

    panelTable.add(panelTableTable, java.awt.BorderLayout.CENTER);

    lblPatiens.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    lblPatiens.setText("Seznam klientů");
    panelTable.add(lblPatiens, java.awt.BorderLayout.NORTH);

    panelList.add(panelTable);

    panelDetail.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
    panelDetail.setMinimumSize(new java.awt.Dimension(400, 350));
    panelDetail.setPreferredSize(new java.awt.Dimension(400, 100));
    panelDetail.setLayout(new java.awt.BorderLayout());

    panelDetailButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
    panelDetailButtons.setMinimumSize(new java.awt.Dimension(100, 40));
    panelDetailButtons.setPreferredSize(new java.awt.Dimension(307, 40));

    btnCancel.setText("Storno");
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCancelActionPerformed(evt);
      }
    });
    btnOK.setText("OK");
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnOKActionPerformed(evt);
      }
    });
    javax.swing.GroupLayout panelDetailButtonsLayout = new javax.swing.GroupLayout(panelDetailButtons);
    panelDetailButtons.setLayout(panelDetailButtonsLayout);
    panelDetailButtonsLayout.setHorizontalGroup(
        panelDetailButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDetailButtonsLayout.createSequentialGroup()
                .addGap(251, 251, 251)
                .addComponent(btnOK, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                .addContainerGap())
    );
    panelDetailButtonsLayout.setVerticalGroup(
        panelDetailButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDetailButtonsLayout.createSequentialGroup()
                .addGroup(panelDetailButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOK)
                    .addComponent(btnCancel))
                .addContainerGap(17, Short.MAX_VALUE))
    );

    panelDetail.add(panelDetailButtons, java.awt.BorderLayout.SOUTH);

    scrollPaneDetailFields.setBorder(null);

    panelDetailFields.setMaximumSize(new java.awt.Dimension(32767, 800));
    panelDetailFields.setMinimumSize(new java.awt.Dimension(380, 300));
    panelDetailFields.setPreferredSize(new java.awt.Dimension(380, 600));

    lblFirstName.setText("Jméno");
    lblPrijmeni.setText("Příjmení");
    lblTitle.setText("Titul");
    lblBirthDate.setText("Datum narození");
    lblAddress.setText("Adresa");
    lblCity.setText("Město");
    lblPostalCode.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lblPostalCode.setText("PSČ");
    lblEmail.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lblEmail.setText("E-mail");
    lblTelephone.setText("Telefon");
    lblNotice.setText("Poznámka");

    taNotice.setColumns(20);
    taNotice.setFont(new java.awt.Font("Tahoma", 0, 11));
    taNotice.setRows(5);
    taNotice.setPreferredSize(new java.awt.Dimension(164, 100));
    spNotice.setViewportView(taNotice);

    javax.swing.GroupLayout panelDetailFieldsLayout = new javax.swing.GroupLayout(panelDetailFields);
    panelDetailFields.setLayout(panelDetailFieldsLayout);
    panelDetailFieldsLayout.setHorizontalGroup(
        panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDetailFieldsLayout.createSequentialGroup()
                        .addComponent(lblAddress, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                        .addGap(295, 295, 295))
                    .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                        .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblTelephone, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                            .addComponent(lblFirstName, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                            .addComponent(lblTitle, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                            .addComponent(lblPrijmeni, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                            .addComponent(lblNotice, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lblCity, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                                .addComponent(txtTelephone, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(lblEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                    .addComponent(lblPostalCode, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(txtEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtPostalCode, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(14, 14, 14))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelDetailFieldsLayout.createSequentialGroup()
                                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(txtFirstName, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                    .addComponent(txtLastName, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelDetailFieldsLayout.createSequentialGroup()
                                        .addComponent(txtTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(lblBirthDate)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtBirthDate, javax.swing.GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE))
                                    .addComponent(txtAddress1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                    .addComponent(txtAddress2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                    .addComponent(txtAddress3, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                                    .addComponent(txtCity, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE))
                                .addGap(14, 14, 14)))
                        .addContainerGap())
                    .addComponent(spNotice, javax.swing.GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)))
    );
    panelDetailFieldsLayout.setVerticalGroup(
        panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFirstName)
                    .addComponent(txtFirstName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPrijmeni, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtLastName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTitle, javax.swing.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addComponent(txtTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblBirthDate, javax.swing.GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                    .addComponent(txtBirthDate))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblAddress)
                    .addComponent(txtAddress1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addComponent(txtAddress2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtAddress3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtCity, javax.swing.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                    .addComponent(lblCity))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPostalCode, javax.swing.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addComponent(txtTelephone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTelephone, javax.swing.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addComponent(txtPostalCode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblEmail)
                    .addComponent(txtEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblNotice, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spNotice, javax.swing.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addContainerGap())
    );

    scrollPaneDetailFields.setViewportView(panelDetailFields);

    panelDetail.add(scrollPaneDetailFields, java.awt.BorderLayout.CENTER);

    panelList.add(panelDetail);

    getContentPane().add(panelList, java.awt.BorderLayout.NORTH);

    panelPatogensBatches.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
    panelPatogensBatches.setMinimumSize(new java.awt.Dimension(0, 200));
    panelPatogensBatches.setPreferredSize(new java.awt.Dimension(700, 100));

    panelPatogens.setMaximumSize(new java.awt.Dimension(300, 300));
    panelPatogens.setMinimumSize(new java.awt.Dimension(0, 150));
    panelPatogens.setPreferredSize(new java.awt.Dimension(100, 300));
    panelPatogens.setLayout(new java.awt.BorderLayout());

    panelPatogensButtons.setMaximumSize(new java.awt.Dimension(100, 40));
    panelPatogensButtons.setMinimumSize(new java.awt.Dimension(100, 40));
    panelPatogensButtons.setPreferredSize(new java.awt.Dimension(100, 40));

    btnAddPatogen.setText("Přidat");
    btnAddPatogen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAddPatogenActionPerformed(evt);
      }
    });
    btnDeletePatogen.setText("Smazat");
    btnDeletePatogen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnDeletePatogenActionPerformed(evt);
      }
    });
    javax.swing.GroupLayout panelPatogensButtonsLayout = new javax.swing.GroupLayout(panelPatogensButtons);
    panelPatogensButtons.setLayout(panelPatogensButtonsLayout);
    panelPatogensButtonsLayout.setHorizontalGroup(
        panelPatogensButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelPatogensButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnAddPatogen, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDeletePatogen, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addGap(64, 64, 64))
    );
    panelPatogensButtonsLayout.setVerticalGroup(
        panelPatogensButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelPatogensButtonsLayout.createSequentialGroup()
                .addGroup(panelPatogensButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAddPatogen)
                    .addComponent(btnDeletePatogen))
                .addContainerGap(17, Short.MAX_VALUE))
    );

    panelPatogens.add(panelPatogensButtons, java.awt.BorderLayout.PAGE_END);

    panelPatogensTable.setMaximumSize(new java.awt.Dimension(100, 400));
    panelPatogensTable.setMinimumSize(new java.awt.Dimension(92, 240));
    panelPatogensTable.setPreferredSize(new java.awt.Dimension(100, 240));
    panelPatogensTable.setLayout(new java.awt.BorderLayout());

    spPatogens.setMaximumSize(new java.awt.Dimension(200, 200));
    spPatogens.setPreferredSize(new java.awt.Dimension(230, 64));

    tablePatogens.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }
    ));
    // A click refreshes the delete button state. Mouse motion updates the tooltip for the row
    // under the pointer, and a key press refreshes the delete button state again.
    tablePatogens.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        tablePatogensMouseClicked(evt);
      }
    });
    tablePatogens.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseMoved(java.awt.event.MouseEvent evt) {
        tablePatogensMouseMoved(evt);
      }
    });
    tablePatogens.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        tablePatogensKeyPressed(evt);
      }
    });
    spPatogens.setViewportView(tablePatogens);

    panelPatogensTable.add(spPatogens, java.awt.BorderLayout.LINE_START);

    lblPatogens.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    lblPatogens.setText("Seznam patogenů");
    panelPatogensTable.add(lblPatogens, java.awt.BorderLayout.PAGE_START);

    panelPatogens.add(panelPatogensTable, java.awt.BorderLayout.CENTER);

    panelBatches.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 300));
    panelBatches.setMinimumSize(new java.awt.Dimension(0, 150));
    panelBatches.setPreferredSize(new java.awt.Dimension(400, 300));
    panelBatches.setLayout(new java.awt.BorderLayout(0, 4));

    panelBatchesButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
    panelBatchesButtons.setMinimumSize(new java.awt.Dimension(100, 40));
    panelBatchesButtons.setPreferredSize(new java.awt.Dimension(365, 40));

    btnAddBatch.setText("Přidat");
    btnAddBatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAddBatchActionPerformed(evt);
      }
    });
    btnEditBatch.setText("Upravit");
    btnEditBatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnEditBatchActionPerformed(evt);
      }
    });
    btnDeleteBatch.setText("Smazat");
    btnDeleteBatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnDeleteBatchActionPerformed(evt);
      }
    });
    btnChooseBatch.setText("Vybrat Davku");
    btnChooseBatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnChooseBatchActionPerformed(evt);
      }
    });
    btnPrintBatch.setText("Tisk");
    btnPrintBatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnPrintBatchActionPerformed(evt);
      }
    });
    javax.swing.GroupLayout panelBatchesButtonsLayout = new javax.swing.GroupLayout(panelBatchesButtons);
    panelBatchesButtons.setLayout(panelBatchesButtonsLayout);
    panelBatchesButtonsLayout.setHorizontalGroup(
        panelBatchesButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelBatchesButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnAddBatch, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEditBatch, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDeleteBatch, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnPrintBatch, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addGap(148, 148, 148)
                .addComponent(btnChooseBatch))
    );
    panelBatchesButtonsLayout.setVerticalGroup(
        panelBatchesButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelBatchesButtonsLayout.createSequentialGroup()
                .addGroup(panelBatchesButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAddBatch)
                    .addComponent(btnEditBatch)
                    .addComponent(btnDeleteBatch)
                    .addComponent(btnPrintBatch)
                    .addComponent(btnChooseBatch))
                .addContainerGap(17, Short.MAX_VALUE))
    );

    panelBatches.add(panelBatchesButtons, java.awt.BorderLayout.PAGE_END);

    lblBatches.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    lblBatches.setText("Seznam dávek");
    panelBatches.add(lblBatches, java.awt.BorderLayout.NORTH);

    panelBatchesTable.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 60));
    panelBatchesTable.setPreferredSize(new java.awt.Dimension(365, 60));
    panelBatchesTable.setLayout(new java.awt.BorderLayout(0, 4));

    spBatchTable.setMaximumSize(new java.awt.Dimension(32767, 80));
    spBatchTable.setPreferredSize(new java.awt.Dimension(452, 200));

    tableBatches.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }
    ));
    // Multiple selection lets delete, print and add-to-buffer work on several batches at once.
    // Edit and choose need exactly one row, as updateBatchButtons enforces.
    tableBatches.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    tableBatches.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        tableBatchesMouseClicked(evt);
      }
    });
    spBatchTable.setViewportView(tableBatches);

    panelBatchesTable.add(spBatchTable, java.awt.BorderLayout.CENTER);

    panelTime.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
    panelTime.setMaximumSize(new java.awt.Dimension(32767, 50));
    panelTime.setMinimumSize(new java.awt.Dimension(100, 40));
    panelTime.setPreferredSize(new java.awt.Dimension(397, 40));

    lblTotalTime.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lblTotalTime.setText("Celkový čas");

    lblTotalTimeValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lblTotalTimeValue.setText(" ");

    btnAddToCache.setText("Přidat do schránky");
    btnAddToCache.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAddToCacheActionPerformed(evt);
      }
    });
    btnCache.setText("Schránka");
    btnCache.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCacheActionPerformed(evt);
      }
    });
    javax.swing.GroupLayout panelTimeLayout = new javax.swing.GroupLayout(panelTime);
    panelTime.setLayout(panelTimeLayout);
    panelTimeLayout.setHorizontalGroup(
        panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTimeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnAddToCache, javax.swing.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCache, javax.swing.GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                .addGap(142, 142, 142)
                .addComponent(lblTotalTime, javax.swing.GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblTotalTimeValue, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                .addContainerGap())
    );
    panelTimeLayout.setVerticalGroup(
        panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTimeLayout.createSequentialGroup()
                .addGroup(panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(lblTotalTimeValue, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(btnAddToCache, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnCache, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(lblTotalTime, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap())
    );

    panelBatchesTable.add(panelTime, java.awt.BorderLayout.SOUTH);

    panelBatches.add(panelBatchesTable, java.awt.BorderLayout.CENTER);

    javax.swing.GroupLayout panelPatogensBatchesLayout = new javax.swing.GroupLayout(panelPatogensBatches);
    panelPatogensBatches.setLayout(panelPatogensBatchesLayout);
    panelPatogensBatchesLayout.setHorizontalGroup(
        panelPatogensBatchesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelPatogensBatchesLayout.createSequentialGroup()
                .addComponent(panelPatogens, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelBatches, javax.swing.GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE))
    );
    panelPatogensBatchesLayout.setVerticalGroup(
        panelPatogensBatchesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelPatogens, javax.swing.GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
            .addComponent(panelBatches, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
    );

    getContentPane().add(panelPatogensBatches, java.awt.BorderLayout.CENTER);

    // The packed size produced here is what the constructor captures as firstSize.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Does nothing without a selected patient. It opens the patogen picker for the patient's id and
   * reads isToAppend right after setVisible returns, so it relies on the picker blocking until
   * closed. The picker is rescaled only when the frame is scaled up. Chosen patogens are stored
   * through DBCreator and updateForm reloads the lists.
   */
  private void btnAddPatogenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddPatogenActionPerformed
    if ( patientRecord == null ) {
      return;
    }
    PatogensListOnly patogensOnly = new PatogensListOnly(null, true,
        patientRecord.iDPatient, dbConnection, logger);
    patogensOnly.pack();
    patogensOnly.setSize(700, 300);
    patogensOnly.setLocationRelativeTo(this);
    if ( actualScale > 1.0F ) {
      patogensOnly.reScale(actualScale);
    }
    patogensOnly.setVisible(true);
    if ( patogensOnly.isToAppend() ) {
      DBCreator.addPatogensForPatient(patogensOnly.getSelectedPatogens(),
          patientRecord.iDPatient, dbConnection, logger);
      updateForm();
    }
  }//GEN-LAST:event_btnAddPatogenActionPerformed

  /**
   * Opens the selected batch in a Batch dialog only when exactly one row is selected; with zero or
   * several rows nothing opens. A scaled frame places the dialog at the screen origin after
   * rescaling, otherwise it is centred on this frame. newBatch is cleared before the dialog shows
   * because batchSaveButtonPressed may read it while the dialog is open. The total time label is
   * refreshed in every case.
   */
  private void btnEditBatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditBatchActionPerformed
    BatchData batchRecord = null;
    if (tableBatches.getSelectedRow() > -1
        && tableBatches.getSelectedRowCount() == 1) {
      batchRecord = ((BatchesDataModel) tableBatches.getModel())
          .getBatchRecord(tableBatches.getSelectedRow());
    }
    if (batchRecord != null) {
      batch = new Batch(null, true,
          patientRecord, patogensDataModel.getPatogens(),
          batchRecord, dbConnection, logger, maximize);
      batch.pack();
      batch.setSize(700, 500);
      if ( this.actualScale != 1.0F ) {
        batch.reScale(this.actualScale);
        batch.setLocation(0, 0);
      }
      else {
        batch.setLocationRelativeTo(this);
      }
      batch.setPatientsParentFrame(this);
      newBatch = false;
      batch.setVisible(true);
    }
    updateBatchTime();
  }//GEN-LAST:event_btnEditBatchActionPerformed

  /**
   * Remembers the current row so Cancel can return to it, empties the form for a new record and
   * switches to edit mode. The actual insert happens in btnOKActionPerformed.
   */
  private void btnAddPatientActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddPatientActionPerformed
    actionAddPatient = true;
    lastSelectedRowInPatients = tablePatients.getSelectedRow();
    clearPatientInfo();
    showControls(EShowControls.SHOW_CONTROLS_EDIT);
  }//GEN-LAST:event_btnAddPatientActionPerformed

  /**
   * Validates before saving: last name, first name and a parseable birth date are each required,
   * and every failure shows a warning and returns with the form still in edit mode. An empty birth
   * date fails parsing, so a birth date is always needed. Both branches then check for a duplicate
   * first name, last name and birth date, save, reload all patients, select the saved record and
   * refresh the form.
   */
  private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
    String lastName = txtLastName.getText();
    String firstName = txtFirstName.getText();
    boolean lastNameSet = false;
    boolean firstNameSet = false;
    boolean birthDateSet = false;
    if ( lastName != null && lastName.trim().length() > 0 ) {
      lastNameSet = true;
    }
    if ( !lastNameSet ) {
      JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("NO_SURR_NO_SAVE"), lastName),
          Languages.getTranslation("SAVE_NEW_PAT_REC"), javax.swing.JOptionPane.WARNING_MESSAGE);
      return;
    }
    if ( firstName != null && firstName.trim().length() > 0 ) {
      firstNameSet = true;
    }
    if ( !firstNameSet ) {
      JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_NAME_NO_SAVE"), Languages
          .getTranslation("SAVE_NEW_PAT_REC"), javax.swing.JOptionPane.WARNING_MESSAGE);
      return;
    }
    Date birthDate;
    try {
      // dateFormat.parse gives a java.util.Date whose millisecond value becomes the java.sql.Date
      // passed to DBCreator.
      birthDate = new Date(this.dateFormat.parse(txtBirthDate.getText()).getTime());
    }
    catch (ParseException ex) {
      JOptionPane.showMessageDialog(this, Languages.getTranslation("BAD_DATE_NO_SAVE"), Languages
          .getTranslation("SAVE_NEW_PAT_REC"), javax.swing.JOptionPane.WARNING_MESSAGE);
      return;
    }
    if ( actionAddPatient ) {
      // The duplicate check passes -1L as the last argument here, while the edit branch passes the
      // edited record's own id.
      boolean isUnique = (DBCreator.patientsCount(dbConnection, logger, lastName,
          firstName, birthDate, -1L) == 0L);
      if ( !isUnique ) {
        JOptionPane.showMessageDialog(this, String.format(
            Languages.getTranslation("REC_CL_DUP"), firstName, lastName, dateFormat.format(birthDate)),
            Languages.getTranslation("SAVE_NEW_PAT_REC"), javax.swing.JOptionPane.WARNING_MESSAGE);
        return;
      }
      // The new id comes from DBCreator and is set on the record before saving. The reloaded model
      // is then searched for this id to find the new row.
      long newPatientID = DBCreator.getNewPatientID(dbConnection, logger);
      PatientData patientData = new PatientData(newPatientID, txtFirstName.getText(),
          lastName, txtTitle.getText(), birthDate, txtAddress1.getText(), txtAddress2.getText(),
          txtAddress3.getText(), txtCity.getText(), "", txtPostalCode.getText(),
          txtTelephone.getText(), txtEmail.getText(), taNotice.getText());
      DBCreator.saveNewPatientRecord(dbConnection, logger, patientData);
      // The model is replaced, not updated, so the previous row index no longer applies and the
      // new row has to be looked up by id.
      patientsDataModel = new PatientsDataModel(DBCreator.loadAllPatients(dbConnection, logger));
      tablePatients.setModel(patientsDataModel);
      // The list is re-enabled before the selection changes, and the record-selected state is
      // applied afterwards; updateForm then sets the buttons that depend on the record again.
      showControls(EShowControls.SHOW_CONTROLS_INIT);
      tablePatients.changeSelection(patientsDataModel
          .getRowByID(patientData.iDPatient), 0, false, false);
      showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
      updateForm();
    }
    else {
      // Valid because the list stayed locked in edit mode, so the selection is still the row on
      // which Edit was pressed.
      long id = patientsDataModel.getIdAtRow(tablePatients.getSelectedRow());
      boolean isUnique = (DBCreator.patientsCount(dbConnection, logger, lastName,
          firstName, birthDate, id) == 0L);
      if ( !isUnique ) {
        JOptionPane.showMessageDialog(this, String.format(
            Languages.getTranslation("REC_CL_DUP"), firstName, lastName, dateFormat.format(birthDate)),
            Languages.getTranslation("SAVE_NEW_PAT_REC"), javax.swing.JOptionPane.WARNING_MESSAGE);
        return;
      }
      PatientData recordForPatient = new PatientData(id, txtFirstName.getText(), lastName,
          txtTitle.getText(), birthDate, txtAddress1.getText(),
          txtAddress2.getText(), txtAddress3.getText(), txtCity.getText(), patientRecord.state,
          txtPostalCode.getText(), txtTelephone.getText(), txtEmail.getText(), taNotice.getText());
      // This is the same save call as the add branch, here given the existing id. The form has
      // no state field, so the stored state is kept.
      DBCreator.saveNewPatientRecord(dbConnection, logger, recordForPatient);
      // Same reload-and-reselect sequence as the add branch, but the row is looked up by the
      // edited record's id because sorting may move it after a name change.
      patientsDataModel = new PatientsDataModel(DBCreator.loadAllPatients(dbConnection, logger));
      tablePatients.setModel(patientsDataModel);
      showControls(EShowControls.SHOW_CONTROLS_INIT);
      tablePatients.changeSelection(patientsDataModel
          .getRowByID(recordForPatient.iDPatient), 0, false, false);
      showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
      updateForm();
    }
  }//GEN-LAST:event_btnOKActionPerformed

  /**
   * Drops whatever was typed by reselecting the earlier row and calling updateForm explicitly.
   * Reselecting the same row may fire no selection event, so without that call the edited values
   * would stay in the fields. If Add began with nothing selected (-1), row 0 is chosen instead.
   * With no patients the frame returns to start mode and updateForm clears the form.
   */
  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
    if ( tablePatients.getRowCount() > 0 ) {
      if ( lastSelectedRowInPatients > -1 ) {
        tablePatients.changeSelection(lastSelectedRowInPatients, 0, false, false);
      }
      else {
        tablePatients.getSelectionModel().setSelectionInterval(0, 0);
      }
      showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
      updateForm();
    }
    else {
      showControls(EShowControls.SHOW_CONTROLS_INIT);
      updateForm();
    }
  }//GEN-LAST:event_btnCancelActionPerformed

  /**
   * Unlike Add, the form is not cleared, so the selected patient's values stay in the fields for
   * editing. The row is remembered so Cancel can return to it.
   */
  private void btnEditPatientActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditPatientActionPerformed
    actionAddPatient = false;
    lastSelectedRowInPatients = tablePatients.getSelectedRow();
    showControls(EShowControls.SHOW_CONTROLS_EDIT);
  }//GEN-LAST:event_btnEditPatientActionPerformed

  /**
   * Takes the id and names from patientRecord before asking. The second localized option is the
   * default button, and only the first option, index 0 which equals YES_OPTION, deletes. Closing
   * the dialog deletes nothing. After the reload the remembered row is reselected if it still
   * exists, otherwise the last row. For example, 5 rows remaining and a remembered row 5 selects
   * row 4.
   */
  private void btnDeletePatientActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeletePatientActionPerformed
    long id = patientRecord.iDPatient;
    int answer = JOptionPane.showOptionDialog(this, String.format(
        Languages.getTranslation("Q_DELETE_CILENT"), patientRecord.firstName, patientRecord.lastName),
        Languages.getTranslation("T_DELETE_CLIENT"), javax.swing.JOptionPane.YES_NO_OPTION,
        javax.swing.JOptionPane.QUESTION_MESSAGE, null,
        RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
    if ( answer == JOptionPane.YES_OPTION ) {
      DBCreator.deletePatient(dbConnection, logger, id);
      patientsDataModel = new PatientsDataModel(DBCreator.loadAllPatients(dbConnection, logger));
      tablePatients.setModel(patientsDataModel);
      showControls(EShowControls.SHOW_CONTROLS_INIT);
      if ( lastSelectedRowInPatients < patientsDataModel.getRowCount() ) {
        tablePatients.changeSelection(lastSelectedRowInPatients, 0, false, false);
        showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
      }
      else if (patientsDataModel.getRowCount() > 0) {
        tablePatients.changeSelection(patientsDataModel.getRowCount() - 1, 0, false, false);
        showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
      }
      updateForm();
    }
  }//GEN-LAST:event_btnDeletePatientActionPerformed

  /**
   * Needs at least one selected patogen row, otherwise it warns. The records are collected while
   * the row indices still match the current model and removed in one DBCreator call. updateForm
   * then reloads the patogen table, which can also disable Add Batch when no patogen is left.
   */
  private void btnDeletePatogenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeletePatogenActionPerformed
    int[] selectedRows = tablePatogens.getSelectedRows();
    if (selectedRows.length > 0) {
      int answer = JOptionPane.showOptionDialog(this, Languages.getTranslation("Q_DEL_PAT"),
          Languages.getTranslation("T_DELETE_PATOGENS"),
          javax.swing.JOptionPane.YES_NO_OPTION,
          javax.swing.JOptionPane.QUESTION_MESSAGE, null,
          RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
      if (answer == JOptionPane.YES_OPTION) {
        List<DBPatogenRecord> patogens = new Vector<DBPatogenRecord>();
        for (int i = 0; i < selectedRows.length; i++) {
          patogens.add(patogensDataModel.getPatogenRecord(selectedRows[i]));
        }
        DBCreator.deletePatogensForPatient(patientRecord.iDPatient, patogens,
            dbConnection, logger);
        updateForm();
      }
    }
    else {
      JOptionPane.showMessageDialog(this, Languages.getTranslation("SEL_PAT_TO_REMOVE"),
          Languages.getTranslation("T_DELETE_PATOGENS1"), javax.swing.JOptionPane.WARNING_MESSAGE);
    }
  }//GEN-LAST:event_btnDeletePatogenActionPerformed

  /**
   * Opens an empty Batch dialog for the selected patient, marked as unsaved by id -1L and an empty
   * description. The button is enabled only when the patient has at least one patogen. newBatch is
   * set before setVisible so that batchSaveButtonPressed, called while the dialog is open, stores
   * the data as a new batch.
   */
  private void btnAddBatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddBatchActionPerformed
    batch = new Batch(null, true,
        patientRecord, patogensDataModel.getPatogens(),
        new BatchData(-1L, ""), dbConnection, logger, maximize);
    batch.pack();
    batch.setSize(700, 500);
    batch.setLocationRelativeTo(this);
    batch.setPatientsParentFrame(this);
    newBatch = true;
    if ( this.actualScale != 1.0F ) {
      batch.reScale(actualScale);
      batch.setLocation(0, 0);
    }
    else {
      batch.setLocationRelativeTo(this);
    }
    batch.setVisible(true);
  }//GEN-LAST:event_btnAddBatchActionPerformed

  /**
   * Called with the dialog in this.batch. Both branches store the batch through the same
   * DBCreator.updateBatch call. For a new batch the reload leaves the first batch selected. For an
   * edited batch the selected row is saved first, restored after updateForm has moved the
   * selection to row 0, and the time label is recomputed for it.
   */
  public void batchSaveButtonPressed() {
    List<DBFrequencyRecord> frequencies = this.batch.getBatchFrequencies();
    if (newBatch) {
      DBCreator.updateBatch(patientRecord.iDPatient,
          this.batch.getBatchData(), frequencies, dbConnection, logger);
      updateForm();
    }
    else {
      DBCreator.updateBatch(patientRecord.iDPatient,
          this.batch.getBatchData(), frequencies, dbConnection, logger);
      int lastSelected = tableBatches.getSelectedRow();
      updateForm();
      // Reselects the batch that was being edited, which is again at the same row index after the
      // reload.
      tableBatches.changeSelection(lastSelected, 0, false, false);
      updateBatchTime();
    }
  }

  /**
   * Needs at least one selected batch, otherwise it warns. Each selected row is mapped to its
   * batch id through batchesDataModel and deleted with its own DBCreator call. All ids are read
   * before updateForm replaces the model, so the row indices stay valid for the whole loop.
   */
  private void btnDeleteBatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeleteBatchActionPerformed
    int[] selectedRows = tableBatches.getSelectedRows();
    if ( selectedRows.length > 0 ) {
      int answer = JOptionPane.showOptionDialog(this, Languages
          .getTranslation("Q_DELETE_BATCH"),
          Languages.getTranslation("T_DELETE_BATCH"),
          javax.swing.JOptionPane.YES_NO_OPTION,
          javax.swing.JOptionPane.QUESTION_MESSAGE, null,
          RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
      if ( answer == JOptionPane.YES_OPTION ) {
        for (int i = 0; i < selectedRows.length; i++) {
          DBCreator.deleteBatch(batchesDataModel.getBatchRecord(selectedRows[i]).idBatch, dbConnection, logger);
        }
        updateForm();
      }
    }
    else {
      JOptionPane.showMessageDialog(this, Languages
          .getTranslation("SEL_BAT_DEL"),
          Languages.getTranslation("T_DELETE_BATCH"),
          javax.swing.JOptionPane.WARNING_MESSAGE);
    }
  }//GEN-LAST:event_btnDeleteBatchActionPerformed

  /**
   * True only after a batch was picked in chooser mode. The caller should check it before trusting
   * getPatientInfo and getBatchInfo.
   */
  public boolean getChooseBatchPressed() {
    return wasChoose;
  }

  /**
   * Record of the currently selected patient, or null when none is selected.
   */
  public PatientData getPatientInfo() {
    return patientRecord;
  }

  /**
   * Reads whatever model the batch table holds now. With several rows selected, getSelectedRow
   * gives the lowest selected index, so that batch is returned.
   */
  public BatchData getBatchInfo() {
    return ((BatchesDataModel) tableBatches.getModel())
        .getBatchRecord(tableBatches.getSelectedRow());
  }

  /**
   * In chooser mode a selected batch is required, otherwise it warns and stays open. On success it
   * sets wasChoose and hides the frame. Outside chooser mode it hides the frame directly. Hiding
   * does not dispose the window, so windowClosed is not delivered and the owner is notified here
   * instead, while the getters still read this frame's selection.
   */
  private void btnChooseBatchActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnChooseBatchActionPerformed
    if ( canChoose ) {
      if ( tableBatches.getSelectedRow() > -1 ) {
        wasChoose = true;
        this.setVisible(false);
        if ( parentToNotify != null ) {
          parentToNotify.modalWindowClosed(mode);
        }
      }
      else {
        JOptionPane.showMessageDialog(this,
            Languages.getTranslation("P_SELECT_BATCH"),
            Languages.getTranslation("T_BATCH_SELECTION"),
            JOptionPane.WARNING_MESSAGE);
      }
    }
    else {
      this.setVisible(false);
      if ( parentToNotify != null ) {
        parentToNotify.modalWindowClosed(mode);
      }
    }
  }// GEN-LAST:event_btnChooseBatchActionPerformed

  private void tableBatchesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableBatchesMouseClicked
    // Doubleclick
    if ( evt.getButton() == java.awt.event.MouseEvent.BUTTON1
        && evt.getClickCount() == 2 ) {
      // A double left click picks the batch in chooser mode and opens it for editing otherwise.
      // The handlers are called with a null event because neither reads its argument.
      if ( canChoose ) {
        btnChooseBatchActionPerformed(null);
      }
      else {
        btnEditBatchActionPerformed(null);
      }
    }
  }//GEN-LAST:event_tableBatchesMouseClicked

  /**
   * Key presses on the patogen table re-evaluate whether Delete can be used.
   */
  private void tablePatogensKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tablePatogensKeyPressed
    updatePatogensButtons();
  }//GEN-LAST:event_tablePatogensKeyPressed

  private void tablePatogensMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tablePatogensMouseClicked
    updatePatogensButtons();
  }//GEN-LAST:event_tablePatogensMouseClicked

  /**
   * Sets the table tooltip to the model's text for the row under the pointer. rowAtPoint returns
   * -1 below the last row, and the model decides what text that gives.
   */
  private void tablePatogensMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tablePatogensMouseMoved
    // Tooltip management
    tablePatogens.setToolTipText(((PatogensDataModel) this.tablePatogens.getModel())
        .getTooltipText(tablePatogens.rowAtPoint(evt.getPoint())));
  }//GEN-LAST:event_tablePatogensMouseMoved

  /**
   * Looks up the trimmed search text through Collections.binarySearch on the patient list, using a
   * PatientData built from the text as the probe. A negative result means no match, and the
   * current selection is kept. A hit selects that row, which runs valueChanged and updateForm.
   * Because the search is binary, it gives correct results only if the list is sorted in the order
   * PatientData compares.
   */
  private void txtFindCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtFindCaretUpdate
    String textToFind = txtFind.getText().trim();
    int position = -1;
    // While a patient is edited the list is disabled and the search leaves its selection alone.
    if (textToFind.length() > 0 && tablePatients.isEnabled()) {
      PatientData patientToFind = new PatientData(textToFind);
      position = Collections.binarySearch(patientsDataModel.getPatients(), patientToFind);
      if (position > -1 ) {
        tablePatients.changeSelection(position, 0, false, false);
      }
    }
  }//GEN-LAST:event_txtFindCaretUpdate

  /**
   * For each selected batch it builds a Batch only to read its frequency list. It then appends an
   * entry labelled with last name, space, first name and the batch description to the batchBuffer
   * held by the parent Main frame. A wait cursor is shown during the loop and the previous cursor
   * is put back afterwards.
   */
  private void btnAddToCacheActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddToCacheActionPerformed
    int[] selectedRows = tableBatches.getSelectedRows();
    Cursor originalCursor = getCursor();
    setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
    if (selectedRows.length > 0) {
      for (int i = 0; i < selectedRows.length; i++) {
        BatchData batchRecord = ((BatchesDataModel) tableBatches.getModel())
            .getBatchRecord(selectedRows[i]);
        if (batchRecord != null) {
          Batch batch = new Batch(null, true, patientRecord,
              patogensDataModel.getPatogens(),
              batchRecord, dbConnection, logger, maximize);
          // The Batch object is used only to load the frequencies and is not shown. Each entry in
          // the buffer holds its own frequency list.
          List<DBFrequencyRecord> frequencies = batch.getBatchFrequencies();
          ((Main) parent).batchBuffer.addBatch(new BatchBufferData(
              patientRecord.lastName + " " + patientRecord.firstName,
              batchRecord.description, frequencies));
        }
      }
    }
    setCursor(originalCursor);
  }//GEN-LAST:event_btnAddToCacheActionPerformed

  /**
   * Opens the buffer window on the parent Main frame's batchBuffer, passing this frame so the
   * window can insert entries back into the selected patient through addBatchesFromBuffer. It is
   * rescaled only when this frame is scaled up.
   */
  private void btnCacheActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCacheActionPerformed
    BufferFrame bf = new BufferFrame((JFrame) this.getParent(), true, this, logger, dbConnection);
    bf.setBuffer(((Main) parent).batchBuffer);
    bf.setLocationRelativeTo(this);
    if (this.actualScale > 1.0F) {
      bf.reScale(this.actualScale);
    }
    bf.setVisible(true);
  }//GEN-LAST:event_btnCacheActionPerformed

  /**
   * Collects the selected batches into a local BatchBuffer, built the same way as
   * btnAddToCacheActionPerformed, and prints it through ClipboardBatchesPrint. Printing starts
   * only if the user confirms the print dialog. A PrinterException is shown in a message dialog.
   * With no selection nothing is printed, and the wait cursor is restored in every case.
   */
  private void btnPrintBatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrintBatchActionPerformed
    int[] selectedRows = tableBatches.getSelectedRows();
    Cursor originalCursor = getCursor();
    setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
    if ( selectedRows.length > 0 ) {
      BatchBuffer patientBatchBuffer = new BatchBuffer(logger);
      for (int i = 0; i < selectedRows.length; i++) {
        BatchData batchRecord = ((BatchesDataModel) tableBatches.getModel())
            .getBatchRecord(selectedRows[i]);
        if (batchRecord != null) {
          Batch batch = new Batch(null, true, patientRecord,
              patogensDataModel.getPatogens(),
              batchRecord, dbConnection, logger, maximize);
          List<DBFrequencyRecord> frequencies = batch.getBatchFrequencies();
          patientBatchBuffer.addBatch(new BatchBufferData(
              patientRecord.lastName + " " + patientRecord.firstName,
              batchRecord.description, frequencies));
        }
      }
      Printable printable = new ClipboardBatchesPrint(patientBatchBuffer, true);

      // A new PrinterJob is taken for each print so settings from an earlier print are not reused.
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable(printable);
      boolean ok = job.printDialog();
      if (ok) {
        try {
          job.print();
        }
        catch (PrinterException ex) {
          JOptionPane.showMessageDialog(this,
              String.format("Při tisku nastala chyba:\n%s", ex.toString()));
        /* The job did not successfully complete */
        }
      }
    }
    setCursor(originalCursor);
  }//GEN-LAST:event_btnPrintBatchActionPerformed

  /**
   * Empties every detail field before Add. The search field is not touched.
   */
  private void clearPatientInfo() {
    txtFirstName.setText("");
    txtLastName.setText("");
    txtTitle.setText("");
    txtBirthDate.setText("");
    txtAddress1.setText("");
    txtAddress2.setText("");
    txtAddress3.setText("");
    txtCity.setText("");
    txtPostalCode.setText("");
    txtTelephone.setText("");
    txtEmail.setText("");
    taNotice.setText("");
  }

  /**
   * Inserts each buffer entry as a new batch of the selected patient: id -1L marks it as new, and
   * it keeps the buffered description and frequencies. One updateForm after the loop reloads the
   * batch table once rather than once per entry.
   */
  public void addBatchesFromBuffer(List<BatchBufferData> batchesToInsert) {
    for (BatchBufferData batch : batchesToInsert) {
      DBCreator.updateBatch(patientRecord.iDPatient,
          new BatchData(-1L, batch.getDescription()),
          batch.getFrequencies(), dbConnection, logger);
    }
    updateForm();
  }

  /**
   * Copies a record into the form, turning null text fields into empty strings through
   * nullToEmpty. The birth date is written with dateFormat so that btnOKActionPerformed can parse
   * it back with the same pattern. A null record clears every field.
   */
  private void fillPatientInfo(PatientData dbPatientRecord) {
    if ( dbPatientRecord != null ) {
      txtFirstName.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.firstName));
      txtLastName.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.lastName));
      txtTitle.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.title));
      if ( dbPatientRecord.birthdate != null ) {
        txtBirthDate.setText(dateFormat.format(dbPatientRecord.birthdate));
      }
      else {
        txtBirthDate.setText("");
      }
      txtAddress1.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.address1));
      txtAddress2.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.address2));
      txtAddress3.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.address3));
      txtCity.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.city));
      txtPostalCode.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.postalCode));
      txtTelephone.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.telephone));
      txtEmail.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.email));
      taNotice.setText(PrimitiveTypes.nullToEmpty(dbPatientRecord.notice));
    }
    else {
      txtFirstName.setText("");
      txtLastName.setText("");
      txtTitle.setText("");
      txtBirthDate.setText("");
      txtAddress1.setText("");
      txtAddress2.setText("");
      txtAddress3.setText("");
      txtCity.setText("");
      txtPostalCode.setText("");
      txtTelephone.setText("");
      txtEmail.setText("");
      taNotice.setText("");
    }
  }

  /**
   * Reloads everything that depends on the selected patient: the form, the patogen table, the
   * batch table with its first row selected, the record-dependent buttons and the time label. Add
   * Batch is enabled only when the patient has at least one patogen. The formUpdating guard
   * silences the selection events this causes, so the batch time is refreshed explicitly at the
   * end instead of through valueChanged.
   */
  private void updateForm() {
    if (formUpdating) {
      return;
    }
    formUpdating = true;
    // Uses whatever row is selected now. Every caller that changes selection or replaces the
    // patient model must call this afterwards, or handlers keep acting on the old patientRecord.
    patientRecord = patientsDataModel
        .getPatientRecord(tablePatients.getSelectedRow());
    fillPatientInfo(patientRecord);
    if ( patientRecord != null ) {
      // Patogens of patient
      patogensDataModel = new PatogensShortDataModel(DBCreator
          .loadPatogensForPatient(patientRecord.iDPatient,
          dbConnection, logger));
      // Setting a new model clears any patogen selection, so the delete button is re-evaluated
      // straight away.
      tablePatogens.setModel(patogensDataModel);
      updatePatogensButtons();
      if ( tablePatogens.getRowCount() > 0 ) {
        this.btnAddBatch.setEnabled(true);
      }
      else {
        this.btnAddBatch.setEnabled(false);
      }
      // Batches
      batchesDataModel = new BatchesDataModel(DBCreator
          .loadBatchesForPatient(patientRecord.iDPatient,
          dbConnection, logger));
      // Selecting row 0 here fires a batch selection event that valueChanged ignores because
      // formUpdating is set.
      tableBatches.setModel(batchesDataModel);
      if ( tableBatches.getRowCount() > 0 ) {
        tableBatches.changeSelection(0, 0, false, false);
        btnEditBatch.setEnabled(true);
        btnDeleteBatch.setEnabled(true);
      }
      else {
        btnEditBatch.setEnabled(false);
        btnDeleteBatch.setEnabled(false);
      }
      btnDeletePatient.setEnabled(true);
      btnEditPatient.setEnabled(true);
    }
    else {
      // With no patient both tables get empty models and the record-dependent buttons are
      // disabled. patogensDataModel and batchesDataModel keep their earlier contents.
      tablePatogens.setModel(new PatogensDataModel(null));
      tableBatches.setModel(new BatchesDataModel(null));
      btnDeletePatient.setEnabled(false);
      btnEditPatient.setEnabled(false);
      btnAddPatogen.setEnabled(false);
      btnDeletePatogen.setEnabled(false);
      btnAddBatch.setEnabled(false);
      btnEditBatch.setEnabled(false);
    }
    // Needed here because the batch selection made above did not reach updateBatchTime through
    // valueChanged while the guard was set.
    updateBatchTime();
    formUpdating = false;
  }

  /**
   * Builds a Batch for the selected batch record, which is the lowest row when several are
   * selected, and shows its total time string. When no batch is selected the label is set to an
   * empty string. It reads patogensDataModel, so it expects updateForm to have loaded the patogens
   * for the current patient.
   */
  public void updateBatchTime() {
    String totalTime = "";
    if (tableBatches.getModel().getRowCount() > 0
        && tableBatches.getSelectedRow() >= 0) {
      BatchData batchRecord = ((BatchesDataModel) tableBatches.getModel())
          .getBatchRecord(tableBatches.getSelectedRow());
      if (batchRecord != null) {
        Batch batch = new Batch(null, true, patientRecord,
            patogensDataModel.getPatogens(),
            batchRecord, dbConnection, logger, maximize);
        totalTime = batch.getTotalTimeString();
      }
    }
    lblTotalTimeValue.setText(totalTime);
  }

  /**
   * Ignores events while updateForm is running and while a selection is still being adjusted, such
   * as during a drag. A batch-table event refreshes only the time label and the batch buttons. Any
   * other source, meaning the patient table, triggers a full updateForm.
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (formUpdating) {
      return;
    }
    if (!e.getValueIsAdjusting()) {
      if ( e.getSource().equals(tableBatches.getSelectionModel()) ) {
        updateBatchTime();
        updateBatchButtons();
      }
      else {
        updateForm();
      }
    }
  }

  /**
   * Edit and choose need exactly one selected batch, while delete needs at least one. For example,
   * three selected batches leave Edit disabled and Delete enabled, and Choose enabled only outside
   * chooser mode.
   */
  private void updateBatchButtons() {
    int selectedRowsCount = tableBatches.getSelectedRowCount();
    if ( selectedRowsCount == 1 ) {
      btnEditBatch.setEnabled(true);
      btnChooseBatch.setEnabled(true);
    }
    else {
      btnEditBatch.setEnabled(false);
      // Outside chooser mode the button is the OK that closes the frame and stays usable.
      btnChooseBatch.setEnabled(!canChoose);
    }
    if ( selectedRowsCount > 0 ) {
      btnDeleteBatch.setEnabled(true);
    }
    else {
      btnDeleteBatch.setEnabled(false);
    }
  }

  /**
   * Delete is usable only while at least one patogen row is selected.
   */
  private void updatePatogensButtons() {
    if (tablePatogens.getSelectedRow() > -1) {
      btnDeletePatogen.setEnabled(true);
    }
    else {
      btnDeletePatogen.setEnabled(false);
    }
  }

  /**
   * Loads each label and button text from Languages by its key. The choose button's text set here
   * is replaced again in the constructor according to canChoose.
   */
  private void translateComponents() {
    lblPatiens.setText(Languages.getTranslation("lblPatiens"));

    lblFirstName.setText(Languages.getTranslation("lblFirstName"));
    lblPrijmeni.setText(Languages.getTranslation("lblPrijmeni"));
    lblTitle.setText(Languages.getTranslation("lblTitle"));
    lblBirthDate.setText(Languages.getTranslation("lblBirthDate"));
    lblAddress.setText(Languages.getTranslation("lblAddress"));
    lblCity.setText(Languages.getTranslation("lblCity"));
    lblPostalCode.setText(Languages.getTranslation("lblPostalCode"));
    lblTelephone.setText(Languages.getTranslation("lblTelephone"));
    lblEmail.setText(Languages.getTranslation("lblEmail"));
    lblNotice.setText(Languages.getTranslation("lblNotice"));

    lblFind.setText(Languages.getTranslation("lblFind"));

    btnAddPatient.setText(Languages.getTranslation("btnAddPatient"));
    btnEditPatient.setText(Languages.getTranslation("btnEditPatient"));
    btnDeletePatient.setText(Languages.getTranslation("btnDeletePatient"));

    btnOK.setText(Languages.getTranslation("btnOK"));
    btnCancel.setText(Languages.getTranslation("btnCancel"));

    lblPatogens.setText(Languages.getTranslation("lblPatogens"));
    lblBatches.setText(Languages.getTranslation("lblBatches"));
    lblTotalTime.setText(Languages.getTranslation("lblTotalTime"));

    btnAddPatogen.setText(Languages.getTranslation("btnAddPatogen"));
    btnDeletePatogen.setText(Languages.getTranslation("btnDeletePatogen"));
    btnAddBatch.setText(Languages.getTranslation("btnAddBatch"));
    btnEditBatch.setText(Languages.getTranslation("btnEditBatch"));
    btnDeleteBatch.setText(Languages.getTranslation("btnDeleteBatch"));
    btnChooseBatch.setText(Languages.getTranslation("btnChooseBatch"));
    btnAddToCache.setText(Languages.getTranslation("btnAddToCache"));
    btnCache.setText(Languages.getTranslation("btnCache"));
    btnPrintBatch.setText(Languages.getTranslation("btnPrintBatch"));
  }

  /**
   * Replaces the frame that the buffer buttons cast to Main.
   */
  public void setParent(Frame parent) {
    this.parent = parent;
  }

  /**
   * Required by Runnable; the body is empty, so running this frame on a thread does nothing.
   */
  @Override
  public void run() {
  }

  // <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
  private javax.swing.JButton btnAddBatch;
  private javax.swing.JButton btnAddPatient;
  private javax.swing.JButton btnAddPatogen;
  private javax.swing.JButton btnAddToCache;
  private javax.swing.JButton btnCache;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnChooseBatch;
  private javax.swing.JButton btnDeleteBatch;
  private javax.swing.JButton btnDeletePatient;
  private javax.swing.JButton btnDeletePatogen;
  private javax.swing.JButton btnEditBatch;
  private javax.swing.JButton btnEditPatient;
  private javax.swing.JButton btnOK;
  private javax.swing.JButton btnPrintBatch;
  private javax.swing.JScrollPane spNotice;
  private javax.swing.JLabel lblAddress;
  private javax.swing.JLabel lblBatches;
  private javax.swing.JLabel lblBirthDate;
  private javax.swing.JLabel lblCity;
  private javax.swing.JLabel lblEmail;
  private javax.swing.JLabel lblFind;
  private javax.swing.JLabel lblFirstName;
  private javax.swing.JLabel lblNotice;
  private javax.swing.JLabel lblPatiens;
  private javax.swing.JLabel lblPatogens;
  private javax.swing.JLabel lblPostalCode;
  private javax.swing.JLabel lblPrijmeni;
  private javax.swing.JLabel lblTelephone;
  private javax.swing.JLabel lblTitle;
  private javax.swing.JLabel lblTotalTime;
  /**
   * Written only by updateBatchTime, and empty when no batch is selected.
   */
  private javax.swing.JLabel lblTotalTimeValue;
  private javax.swing.JPanel panelBatches;
  private javax.swing.JPanel panelBatchesButtons;
  private javax.swing.JPanel panelBatchesTable;
  private javax.swing.JPanel panelDetail;
  private javax.swing.JPanel panelDetailButtons;
  private javax.swing.JPanel panelDetailFields;
  private javax.swing.JPanel panelList;
  private javax.swing.JPanel panelPatogens;
  private javax.swing.JPanel panelPatogensBatches;
  private javax.swing.JPanel panelPatogensButtons;
  private javax.swing.JPanel panelPatogensTable;
  private javax.swing.JPanel panelTable;
  private javax.swing.JPanel panelTableButtons;
  private javax.swing.JPanel panelTableTable;
  private javax.swing.JPanel panelTime;
  private javax.swing.JScrollPane scrollPaneDetailFields;
  private javax.swing.JScrollPane spBatchTable;
  private javax.swing.JScrollPane spPatients;
  private javax.swing.JScrollPane spPatogens;
  private javax.swing.JTextArea taNotice;
  /**
   * Allows several selected rows; see updateBatchButtons for which actions need exactly one.
   */
  private javax.swing.JTable tableBatches;
  /**
   * Single selection, so updateForm always deals with at most one patient.
   */
  private javax.swing.JTable tablePatients;
  private javax.swing.JTable tablePatogens;
  private javax.swing.JTextField txtAddress1;
  private javax.swing.JTextField txtAddress2;
  private javax.swing.JTextField txtAddress3;
  /**
   * Parsed and formatted with dateFormat, so its accepted text follows the translated date
   * pattern.
   */
  private javax.swing.JTextField txtBirthDate;
  private javax.swing.JTextField txtCity;
  private javax.swing.JTextField txtEmail;
  private javax.swing.JTextField txtFind;
  private javax.swing.JTextField txtFirstName;
  private javax.swing.JTextField txtLastName;
  private javax.swing.JTextField txtPostalCode;
  private javax.swing.JTextField txtTelephone;
  private javax.swing.JTextField txtTitle;
  // End of variables declaration//GEN-END:variables

  @Override
  public void windowOpened(WindowEvent e) {
  }

  /**
   * Nothing needed here because DISPOSE_ON_CLOSE already disposes the frame, which leads to
   * windowClosed.
   */
  @Override
  public void windowClosing(WindowEvent e) {
  }

  /**
   * Called after the frame is disposed, for example by the window's close button. The owner gets
   * the same modalWindowClosed(mode) call that the choose/OK button makes when it only hides the
   * frame.
   */
  @Override
  public void windowClosed(WindowEvent e) {
    if ( parentToNotify != null ) {
      parentToNotify.modalWindowClosed(mode);
    }
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  /**
   * Resizes from firstSize each time, so the frame size does not build up over repeated calls.
   * Width is scaled by scale times 0.75 and height by scale times 0.8. For example, 800x550 at
   * scale 1.5 becomes 900x660. Row heights are multiplied from their current values, so calling
   * twice with 1.5 takes 16 to 24 and then 36. The scale is stored so later dialogs match.
   */
  public void reScale(float scale) {
    this.setSize(firstSize);
    Dimension d = this.getSize();
    d.setSize(d.getWidth() * scale * 0.75, d.getHeight() * scale * 0.8);
    this.setSize(d);
    // A row height is changed only when the scaled value, cut to an int, stays above 1. For
    // example, 16 at scale 0.05 gives 0 and keeps the old height.
    if ( (int) (tableBatches.getRowHeight() * scale) > 1) {
      tableBatches.setRowHeight((int) (tableBatches.getRowHeight() * scale));
    }
    if ( (int) (tableBatches.getRowHeight() * scale) > 1) {
      tablePatients.setRowHeight((int) (tablePatients.getRowHeight() * scale));
    }
    if ( (int) (tablePatogens.getRowHeight() * scale) > 1) {
      tablePatogens.setRowHeight((int) (tablePatogens.getRowHeight() * scale));
    }
    this.actualScale = scale;
  }
}
