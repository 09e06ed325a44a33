/*
 * Swing window for browsing and editing pathogen records and the frequencies stored under each,
 * with every database read and write going through DBCreator on the given connection. The top half
 * lists pathogens beside a detail editor, and the bottom half lists the frequencies of the first
 * selected pathogen. Selection changes reach valueChanged, which calls updateForm to reload the
 * counts, the detail fields and the frequency model, and showControls then decides which controls
 * are enabled. Pathogen edits switch into an edit state that only OK or Cancel leaves, and after
 * each database write the affected table model is rebuilt from a fresh load and the selection is
 * restored.
 */
package nordara.db.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.RavoRifeUtils;
import nordara.db.proc.DBCreator;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.DBPatogenRecord;
import nordara.db.proc.FrequenciesDataModel;
import nordara.db.proc.PatientData;
import nordara.db.proc.PatientsDataModel;
import nordara.db.proc.PatogensDataModel;
import nordara.db.proc.PrimitiveTypes;
import nordara.gui.FrequencyEdit;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * Listens to the selection models of both tables, so pathogen and frequency selection changes
 * arrive in the single valueChanged method, which tells them apart by event source.
 */
public class Patogens extends javax.swing.JFrame implements ListSelectionListener {

    /**
     * Connection handed to every DBCreator call in this window; the shown code only stores it and
     * never opens or closes it.
     */
    private Connection dbConnection;
    private IRifeLogger logger;
    /**
     * Model of the pathogen table; it is replaced by a fresh PatogensDataModel after each save or
     * delete, so a row index taken before a reload may point at a different record afterwards.
     */
    private PatogensDataModel patogensDataModel;
    /**
     * Model of the frequency table, assigned in updateForm only when a pathogen record is found;
     * the frequency edit and delete handlers read records from it by selected row index.
     */
    private FrequenciesDataModel frequenciesDataModel;
    /**
     * Record of the first selected pathogen as set by updateForm, or null when none is found; its
     * IDPatogen is the owner id used when frequencies are added, saved or deleted.
     */
    private DBPatogenRecord patogenRecord;
    /**
     * Akce je pridani noveho patogenu ?
     */
    private boolean actionAddPatogen;
    /**
     * Akce je pridani nove frekvence ?
     */
    private boolean actionAddFrequency;
    /**
     * Minuly vybrany radek
     */
    private int lastSelectedRowInPatogens;
    /**
     * Jmeno patogenu
     */
    private String cureName;
    /**
     * Pruchod v listovani
     */
    private boolean continueSearch;
    /**
     * Read only by the setVisible override: when true, each call also adds MAXIMIZED_BOTH to the
     * frame's extended state.
     */
    private boolean maximize;
    /**
     * Base size that reScale resets to before scaling; it is taken at the end of the constructor
     * and again after each call through the setSize(int, int) override below.
     */
    private Dimension firstSize;
    /**
     * Last factor passed to reScale, starting at 1; it is handed on to each FrequencyEdit dialog
     * so the dialog matches this window's scale.
     */
    private float actualScale;

    /**
     * Konstruktor
     *
     * @param parent
     * @param modal
     * @param dbConnection - připojení k databázi
     * @param logger - log
     * @param maximize - maximalizovat hlavní okno
     */
    public Patogens(java.awt.Frame parent, boolean modal, Connection dbConnection, IRifeLogger logger, boolean maximize) {
        // Must run first, because every later step in the constructor reads or configures
        // components that initComponents creates.
        initComponents();
        this.maximize = maximize;
        actualScale = 1;
        // Replaces the Czech texts set in initComponents with translations; the info label text
        // set there is overwritten later by updateForm with the formatted counts.
        translateComponents();
        // Gives the read-only error area the window background, replacing the fixed color set in
        // initComponents so it blends in with the form.
        taShortNameError.setBackground(this.getBackground());
        this.dbConnection = dbConnection;
        this.logger = logger;
        tableFrequencies.getSelectionModel().addListSelectionListener(this);
        // Loads all pathogens into a new model that replaces the placeholder model built in
        // initComponents.
        patogensDataModel = new PatogensDataModel(DBCreator.loadAllPatogens(this.dbConnection, this.logger));
        tablePatogens.setModel(patogensDataModel);
        tablePatogens.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // JTable.setModel keeps the table's selection model, so this listener stays attached
        // through every later model replacement in the save and delete handlers.
        tablePatogens.getSelectionModel().addListSelectionListener(this);
        // Selecting row 0 here already fires valueChanged and thus updateForm, because the
        // listener was attached just before; an empty table starts in the INIT state instead.
        if (tablePatogens.getRowCount() > 0) {
            tablePatogens.getSelectionModel().setSelectionInterval(0, 0);
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        } else {
            showControls(EShowControls.SHOW_CONTROLS_INIT);
        }
        // Called directly so the counts label, detail fields and frequency table are filled even
        // when no row is selected and no selection event fired.
        updateForm();
        // -1 means no row is remembered; Add and Edit overwrite it before Cancel can read it, and
        // btnCancel treats -1 as a request to select row 0.
        lastSelectedRowInPatogens = -1;
        // Searches start from the top until Enter in the search field asks to continue below the
        // selected row.
        continueSearch = false;
        // Records the packed size as the base that reScale starts from.
        firstSize = this.getSize();
    }

    /**
     * Zobrazeni komponentu formulare v ruznych stavech
     *
     * @param state - ruzne stavy komponent
     */
    private void showControls(EShowControls state) {
        // Three states: INIT is browsing, where pathogen edit and delete need a selected row;
        // RECORD_SELECTED is browsing with rules that depend on how many pathogens and frequencies
        // are selected; EDIT locks both tables and the list buttons and opens the detail fields
        // with OK and Cancel.
        switch (state) {
            case SHOW_CONTROLS_INIT:
                tablePatogens.setEnabled(true);
                btnAddPatogen.setEnabled(true);
                // getSelectedRow returns -1 when nothing is selected, so edit, delete and
                // add-frequency are available only with at least one pathogen row selected.
                btnEditPatogen.setEnabled(tablePatogens.getSelectedRow() > -1 ? true : false);
                btnDeletePatogen.setEnabled(tablePatogens.getSelectedRow() > -1 ? true : false);
                tablePatogens.setBackground(Color.white);
                txtShortName.setEnabled(false);
                taLongName.setEnabled(false);
                taDescription.setEnabled(false);
                btnOK.setEnabled(false);
                btnCancel.setEnabled(false);
                tableFrequencies.setEnabled(true);
                tableFrequencies.setBackground(Color.white);
                btnAddFreq.setEnabled(tablePatogens.getSelectedRow() > -1 ? true : false);
                btnEditFreq.setEnabled(tableFrequencies.getSelectedRow() > -1 ? true : false);
                btnDeleteFreq.setEnabled(tableFrequencies.getSelectedRow() > -1 ? true : false);
                tableFrequencies.setBackground(Color.white);
                // Select all is offered only when the pathogen table has at least one row.
                btnSelectAll.setEnabled(tablePatogens.getRowCount() > 0);
                break;
            case SHOW_CONTROLS_RECORD_SELECTED:
                tablePatogens.setVisible(true);
                tablePatogens.setEnabled(true);
                btnAddPatogen.setEnabled(true);
                // Pathogen editing requires exactly one selected row, since btnOK takes the id of
                // the record to overwrite from getSelectedRow.
                btnEditPatogen.setEnabled(tablePatogens.getSelectedRowCount() == 1);
                btnDeletePatogen.setEnabled(tablePatogens.getSelectedRow() > -1 ? true : false);
                tablePatogens.setBackground(Color.white);
                txtShortName.setEnabled(false);
                taLongName.setEnabled(false);
                taDescription.setEnabled(false);
                btnOK.setEnabled(false);
                btnCancel.setEnabled(false);
                // With two or more pathogens selected, the frequency table is hidden and disabled;
                // it would otherwise show the frequencies of the first selected pathogen only, as
                // loaded by updateForm.
                tableFrequencies.setVisible(tablePatogens.getSelectedRowCount() <= 1);
                tableFrequencies.setEnabled(tablePatogens.getSelectedRowCount() <= 1);
                btnAddFreq.setEnabled(tablePatogens.getSelectedRowCount() == 1);
                // Enabled regardless of the frequency selection; btnEditFreqActionPerformed itself
                // does nothing when no frequency row is selected.
                btnEditFreq.setEnabled(true);
                // Deleting needs at least one selected frequency.
                btnDeleteFreq.setEnabled(tableFrequencies.getSelectedRowCount() >= 1);
                tableFrequencies.setBackground(Color.white);
                btnSelectAll.setEnabled(true);
                break;
            case SHOW_CONTROLS_EDIT:
                tablePatogens.setEnabled(false);
                btnAddPatogen.setEnabled(false);
                btnEditPatogen.setEnabled(false);
                btnDeletePatogen.setEnabled(false);
                // The locked tables take a button's background so they look inactive while the
                // detail form is being edited.
                tablePatogens.setBackground(btnAddPatogen.getBackground());
                txtShortName.setEnabled(true);
                taLongName.setEnabled(true);
                taDescription.setEnabled(true);
                btnOK.setEnabled(true);
                btnCancel.setEnabled(true);
                tableFrequencies.setEnabled(false);
                btnAddFreq.setEnabled(false);
                btnEditFreq.setEnabled(false);
                btnDeleteFreq.setEnabled(false);
                tableFrequencies.setBackground(btnAddFreq.getBackground());
                btnSelectAll.setEnabled(false);
                break;
            default:
        }
        // Runs after every state, so the description area copies the short name field's current
        // background each time the state changes.
        taDescription.setBackground(txtShortName.getBackground());
    }

    /**
     * Builds the component tree. The content pane is a two-row grid: the upper row holds the
     * title, the pathogen table with its buttons and search field, and the detail editor to the
     * east, and the lower row holds the frequency table and its buttons. Texts set here are
     * replaced by translateComponents, and the placeholder table models are replaced by real ones
     * in the constructor and in updateForm.
     */
    private void initComponents() {

        panelList = new javax.swing.JPanel();
        panelDetail = new javax.swing.JPanel();
        panelDetailButtons = new javax.swing.JPanel();
        btnCancel = new javax.swing.JButton();
        btnOK = new javax.swing.JButton();
        panelDetailFields = new javax.swing.JPanel();
        lblShortName = new javax.swing.JLabel();
        txtShortName = new javax.swing.JTextField();
        lblLongName = new javax.swing.JLabel();
        spDecription = new javax.swing.JScrollPane();
        taDescription = new javax.swing.JTextArea();
        spLongName = new javax.swing.JScrollPane();
        taLongName = new javax.swing.JTextArea();
        lblPopis = new javax.swing.JLabel();
        spError = new javax.swing.JScrollPane();
        taShortNameError = new javax.swing.JTextArea();
        panelTable = new javax.swing.JPanel();
        panelTableButtons = new javax.swing.JPanel();
        btnAddPatogen = new javax.swing.JButton();
        btnEditPatogen = new javax.swing.JButton();
        btnDeletePatogen = new javax.swing.JButton();
        btnSelectAll = new javax.swing.JButton();
        lblFind = new javax.swing.JLabel();
        txtFind = new javax.swing.JTextField();
        panelTableTable = new javax.swing.JPanel();
        spPatogens = new javax.swing.JScrollPane();
        tablePatogens = new javax.swing.JTable();
        panelTitle = new javax.swing.JPanel();
        lblPatogens = new javax.swing.JLabel();
        lblPatogensInfo = new javax.swing.JLabel();
        lblPatogensRightTitle = new javax.swing.JLabel();
        panelFrequencies = new javax.swing.JPanel();
        panelFrequenciesButtons = new javax.swing.JPanel();
        btnAddFreq = new javax.swing.JButton();
        btnEditFreq = new javax.swing.JButton();
        btnDeleteFreq = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();
        lblFrequenciesPTG = new javax.swing.JLabel();
        spFreqencies = new javax.swing.JScrollPane();
        tableFrequencies = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // GridLayout gives both rows equal height, so the pathogen and frequency halves split the
        // window evenly.
        getContentPane().setLayout(new java.awt.GridLayout(2, 1));

        panelList.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 1, 1));
        panelList.setMaximumSize(new java.awt.Dimension(2147483647, 200));
        panelList.setMinimumSize(new java.awt.Dimension(507, 140));
        panelList.setPreferredSize(new java.awt.Dimension(781, 140));
        panelList.setLayout(new java.awt.BorderLayout(0, 2));

        panelDetail.setMaximumSize(new java.awt.Dimension(2147483647, 100));
        panelDetail.setLayout(new java.awt.BorderLayout(0, 4));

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

        GroupLayout panelDetailButtonsLayout = new GroupLayout(panelDetailButtons);
        panelDetailButtons.setLayout(panelDetailButtonsLayout);
        panelDetailButtonsLayout.setHorizontalGroup(
            panelDetailButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelDetailButtonsLayout.createSequentialGroup()
                .addGap(133, 133, 133)
                .addComponent(btnOK, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                .addGap(22, 22, 22))
        );
        panelDetailButtonsLayout.setVerticalGroup(
            panelDetailButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDetailButtonsLayout.createSequentialGroup()
                .addGroup(panelDetailButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOK)
                    .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(17, 17, 17))
        );

        panelDetail.add(panelDetailButtons, java.awt.BorderLayout.SOUTH);

        panelDetailFields.setMaximumSize(new java.awt.Dimension(32767, 60));
        panelDetailFields.setMinimumSize(new java.awt.Dimension(30, 30));
        panelDetailFields.setPreferredSize(new java.awt.Dimension(307, 60));

        lblShortName.setText("Zkrácený název");

        // Live validation: each caret event in the short name field reruns checkName.
        txtShortName.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtShortNameCaretUpdate(evt);
            }
        });

        lblLongName.setText("Celý název");

        spDecription.setMaximumSize(new java.awt.Dimension(32767, 80));

        taDescription.setColumns(20);
        taDescription.setFont(new java.awt.Font("Tahoma", 0, 11));
        taDescription.setRows(5);
        spDecription.setViewportView(taDescription);

        taLongName.setColumns(20);
        taLongName.setFont(new java.awt.Font("Tahoma", 0, 11));
        taLongName.setRows(1);
        taLongName.setPreferredSize(new java.awt.Dimension(164, 30));
        spLongName.setViewportView(taLongName);

        lblPopis.setText("Popis");

        spError.setBorder(null);

        taShortNameError.setBackground(new java.awt.Color(236, 233, 216));
        taShortNameError.setColumns(20);
        taShortNameError.setEditable(false);
        taShortNameError.setFont(new java.awt.Font("Tahoma", 0, 11));
        taShortNameError.setForeground(new java.awt.Color(255, 0, 0));
        taShortNameError.setRows(1);
        taShortNameError.setMinimumSize(new java.awt.Dimension(4, 40));
        taShortNameError.setPreferredSize(new java.awt.Dimension(164, 40));
        spError.setViewportView(taShortNameError);

        GroupLayout panelDetailFieldsLayout = new GroupLayout(panelDetailFields);
        panelDetailFields.setLayout(panelDetailFieldsLayout);
        panelDetailFieldsLayout.setHorizontalGroup(
            panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelDetailFieldsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(spDecription, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                    .addComponent(spError, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, panelDetailFieldsLayout.createSequentialGroup()
                        .addGroup(panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(lblPopis, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lblLongName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                        .addComponent(spLongName, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, panelDetailFieldsLayout.createSequentialGroup()
                        .addComponent(lblShortName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtShortName, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelDetailFieldsLayout.setVerticalGroup(
            panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                .addGroup(panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblShortName)
                    .addComponent(txtShortName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spError, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDetailFieldsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                        .addComponent(lblLongName)
                        .addGap(16, 16, 16)
                        .addComponent(lblPopis, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(panelDetailFieldsLayout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(spLongName, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spDecription, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        panelDetail.add(panelDetailFields, java.awt.BorderLayout.CENTER);

        panelList.add(panelDetail, java.awt.BorderLayout.EAST);

        panelTable.setMaximumSize(new java.awt.Dimension(2147483647, 100));
        panelTable.setMinimumSize(new java.awt.Dimension(400, 63));
        panelTable.setPreferredSize(new java.awt.Dimension(400, 100));
        panelTable.setLayout(new java.awt.BorderLayout());

        panelTableButtons.setMaximumSize(new java.awt.Dimension(32767, 90));
        panelTableButtons.setMinimumSize(new java.awt.Dimension(100, 90));
        panelTableButtons.setPreferredSize(new java.awt.Dimension(365, 90));

        btnAddPatogen.setText("Přidat");
        btnAddPatogen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddPatogenActionPerformed(evt);
            }
        });

        btnEditPatogen.setText("Upravit");
        btnEditPatogen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditPatogenActionPerformed(evt);
            }
        });

        btnDeletePatogen.setText("Smazat");
        btnDeletePatogen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeletePatogenActionPerformed(evt);
            }
        });

        btnSelectAll.setText("Vybrat vše");
        btnSelectAll.setActionCommand("SelectAll");
        btnSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectAllActionPerformed(evt);
            }
        });

        lblFind.setText("Hledat");

        // Typing in the search field moves the caret and triggers a search from the top; Enter is
        // handled separately by the key listener to continue from the selected row.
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

        GroupLayout panelTableButtonsLayout = new GroupLayout(panelTableButtons);
        panelTableButtons.setLayout(panelTableButtonsLayout);
        panelTableButtonsLayout.setHorizontalGroup(
            panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelTableButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelTableButtonsLayout.createSequentialGroup()
                        .addComponent(btnAddPatogen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnEditPatogen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnDeletePatogen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(panelTableButtonsLayout.createSequentialGroup()
                        .addComponent(lblFind)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtFind, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)))
                .addGap(18, 18, 18)
                .addComponent(btnSelectAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        panelTableButtonsLayout.setVerticalGroup(
            panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelTableButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFind)
                    .addComponent(txtFind, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelTableButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnEditPatogen)
                        .addComponent(btnDeletePatogen)
                        .addComponent(btnSelectAll))
                    .addComponent(btnAddPatogen))
                .addContainerGap(30, Short.MAX_VALUE))
        );

        panelTable.add(panelTableButtons, java.awt.BorderLayout.PAGE_END);

        panelTableTable.setMaximumSize(new java.awt.Dimension(2147483647, 60));
        panelTableTable.setPreferredSize(new java.awt.Dimension(365, 60));
        panelTableTable.setLayout(new java.awt.BorderLayout());

        // Placeholder model that the constructor replaces with the PatogensDataModel.
        tablePatogens.setModel(new javax.swing.table.DefaultTableModel(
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
        tablePatogens.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Mouse movement updates the tooltip to describe the row under the pointer.
        tablePatogens.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                tablePatogensMouseMoved(evt);
            }
        });
        spPatogens.setViewportView(tablePatogens);

        panelTableTable.add(spPatogens, java.awt.BorderLayout.CENTER);

        panelTable.add(panelTableTable, java.awt.BorderLayout.CENTER);

        panelList.add(panelTable, java.awt.BorderLayout.CENTER);

        panelTitle.setMinimumSize(new java.awt.Dimension(273, 20));
        panelTitle.setPreferredSize(new java.awt.Dimension(774, 20));

        lblPatogens.setHorizontalAlignment(SwingConstants.CENTER);
        lblPatogens.setText("Seznam patogenů");
        lblPatogens.setMaximumSize(new java.awt.Dimension(86, 20));
        lblPatogens.setMinimumSize(new java.awt.Dimension(86, 20));
        lblPatogens.setPreferredSize(new java.awt.Dimension(86, 20));

        lblPatogensInfo.setText("Celkem patogenů:     , frekvencí:         ");
        lblPatogensInfo.setMaximumSize(new java.awt.Dimension(184, 20));
        lblPatogensInfo.setMinimumSize(new java.awt.Dimension(184, 20));
        lblPatogensInfo.setPreferredSize(new java.awt.Dimension(184, 20));

        lblPatogensRightTitle.setText(" ");
        lblPatogensRightTitle.setMaximumSize(new java.awt.Dimension(3, 20));
        lblPatogensRightTitle.setMinimumSize(new java.awt.Dimension(3, 20));
        lblPatogensRightTitle.setPreferredSize(new java.awt.Dimension(3, 20));

        GroupLayout panelTitleLayout = new GroupLayout(panelTitle);
        panelTitle.setLayout(panelTitleLayout);
        panelTitleLayout.setHorizontalGroup(
            panelTitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelTitleLayout.createSequentialGroup()
                .addComponent(lblPatogens, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblPatogensInfo, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblPatogensRightTitle, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        panelTitleLayout.setVerticalGroup(
            panelTitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblPatogensRightTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(panelTitleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblPatogensInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblPatogens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelList.add(panelTitle, java.awt.BorderLayout.NORTH);

        getContentPane().add(panelList);

        panelFrequencies.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        panelFrequencies.setMaximumSize(new java.awt.Dimension(2147483647, 200));
        panelFrequencies.setMinimumSize(new java.awt.Dimension(112, 80));
        panelFrequencies.setLayout(new java.awt.BorderLayout(0, 4));

        panelFrequenciesButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
        panelFrequenciesButtons.setMinimumSize(new java.awt.Dimension(100, 40));
        panelFrequenciesButtons.setPreferredSize(new java.awt.Dimension(365, 40));

        btnAddFreq.setText("Přidat");
        btnAddFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddFreqActionPerformed(evt);
            }
        });

        btnEditFreq.setText("Upravit");
        btnEditFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditFreqActionPerformed(evt);
            }
        });

        btnDeleteFreq.setText("Smazat");
        btnDeleteFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteFreqActionPerformed(evt);
            }
        });

        btnClose.setText("OK");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        GroupLayout panelFrequenciesButtonsLayout = new GroupLayout(panelFrequenciesButtons);
        panelFrequenciesButtons.setLayout(panelFrequenciesButtonsLayout);
        panelFrequenciesButtonsLayout.setHorizontalGroup(
            panelFrequenciesButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFrequenciesButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnAddFreq, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEditFreq, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDeleteFreq, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addGap(155, 155, 155)
                .addComponent(btnClose, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelFrequenciesButtonsLayout.setVerticalGroup(
            panelFrequenciesButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFrequenciesButtonsLayout.createSequentialGroup()
                .addGroup(panelFrequenciesButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAddFreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnEditFreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDeleteFreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(17, 17, 17))
        );

        panelFrequencies.add(panelFrequenciesButtons, java.awt.BorderLayout.PAGE_END);

        lblFrequenciesPTG.setHorizontalAlignment(SwingConstants.CENTER);
        lblFrequenciesPTG.setText("Seznam frekvencí");
        panelFrequencies.add(lblFrequenciesPTG, java.awt.BorderLayout.PAGE_START);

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
        // A double click on a frequency row opens the same edit as the Edit button.
        tableFrequencies.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableFrequenciesMouseClicked(evt);
            }
        });
        spFreqencies.setViewportView(tableFrequencies);

        panelFrequencies.add(spFreqencies, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelFrequencies);

        // pack sizes the frame to its preferred layout; the constructor then stores this size as
        // firstSize.
        pack();
    }

    /**
     * Leaves edit mode and discards typed values by restoring the row remembered by Add or Edit,
     * or row 0 when that was -1. When the same row stays selected, no selection change is
     * reported, so updateForm is called directly to reload the stored record over the typed text.
     * An empty table has nothing to restore and returns to INIT.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        if (tablePatogens.getRowCount() > 0) {
            if (lastSelectedRowInPatogens > -1) {
                tablePatogens.changeSelection(lastSelectedRowInPatogens, 0, false, false);
            } else {
                tablePatogens.getSelectionModel().setSelectionInterval(0, 0);
            }
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
            updateForm();
        } else {
            showControls(EShowControls.SHOW_CONTROLS_INIT);
        }
    }

    /**
     * Saves the detail form. Checks run in order: long name not blank, short name valid by
     * checkConstant, and short name not counted in the database. Each failure shows a warning and
     * returns with the form still in edit mode. On success the record is written, the model is
     * reloaded and the saved record is reselected by its id, which fires valueChanged and
     * refreshes the form.
     */
    private void btnOKActionPerformed(ActionEvent evt) {
        String shortName = txtShortName.getText().trim();
        // Kontrola jmena
        String longName = taLongName.getText().trim();
        // The long name is tested after trimming, so a value of only spaces is rejected, although
        // the untrimmed text is what gets stored below.
        if (longName.length() == 0) {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_SAVE_NO_LONG_NAME"), Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Only the name argument is given, and only the name result is read; checkName runs the
        // same call while the user types.
        FrequencyCheckResults results = FrequencyFormCheck.checkConstant(shortName, null, false, null, null, null);
        if (!results.cureNameOK) {
            JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("ERR_IN_NAME_NO_SAVE"), results.cureNameCheckMessage), Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (actionAddPatogen) {
            // For a new record the count query gets -1 as the id; the name is accepted only when
            // the returned count is exactly zero.
            boolean isUnique = DBCreator.patogenNamesCount(dbConnection, logger, shortName, -1L) == 0L;
            if (!isUnique) {
                JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("PTG_DUP_NO_SAVE"), shortName), Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A fresh id is requested from the database before the record is built; the short name
            // is stored trimmed, while the long name and description are stored as typed.
            long newPatogenID = DBCreator.getNewPatogenID(dbConnection, logger);
            DBPatogenRecord dbPatogenRecord = new DBPatogenRecord(newPatogenID, shortName, taLongName.getText(), taDescription.getText());
            DBCreator.saveNewPatogenRecord(dbConnection, logger, dbPatogenRecord);
            patogensDataModel = new PatogensDataModel(DBCreator.loadAllPatogens(dbConnection, logger));
            tablePatogens.setModel(patogensDataModel);
            // INIT first resets the control states for the new model; changeSelection then fires
            // valueChanged, and the final call sets the states for a selected record.
            showControls(EShowControls.SHOW_CONTROLS_INIT);
            // The row is looked up by id because the new record's row in the reloaded list is not
            // known in advance.
            tablePatogens.changeSelection(patogensDataModel.getRowByID(dbPatogenRecord.IDPatogen), 0, false, false);
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        } else {
            // Both tables were locked during the edit, so the selected row is still the one chosen
            // when Edit was pressed, and its id names the record to overwrite.
            long id = patogensDataModel.getIdAtRow(tablePatogens.getSelectedRow());
            // The record's own id is passed here instead of -1; a non-zero count blocks the save.
            boolean isUnique = DBCreator.patogenNamesCount(dbConnection, logger, shortName, id) == 0L;
            if (!isUnique) {
                JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("PTG_DUP_NO_SAVE"), shortName), Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DBPatogenRecord patogenRecord = new DBPatogenRecord(id, shortName, taLongName.getText(), taDescription.getText());
            // Uses the same save call as for a new record, now with the existing id.
            DBCreator.saveNewPatogenRecord(dbConnection, logger, patogenRecord);
            patogensDataModel = new PatogensDataModel(DBCreator.loadAllPatogens(dbConnection, logger));
            tablePatogens.setModel(patogensDataModel);
            showControls(EShowControls.SHOW_CONTROLS_INIT);
            tablePatogens.changeSelection(patogensDataModel.getRowByID(patogenRecord.IDPatogen), 0, false, false);
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        }
    }

    /**
     * Caret events also come from text set in code, such as by fillPatogenInfo, so checkName runs
     * then too; updateForm calls showControls afterwards, which resets the OK button's state
     * outside edit mode.
     */
    private void txtShortNameCaretUpdate(CaretEvent evt) {
        checkName();
    }

    /**
     * Remembers the current row for Cancel, empties the detail fields and enters edit mode.
     * Clearing runs before showControls, so OK ends up enabled even for an empty name, and btnOK
     * checks the name again on save.
     */
    private void btnAddPatogenActionPerformed(ActionEvent evt) {
        actionAddPatogen = true;
        lastSelectedRowInPatogens = tablePatogens.getSelectedRow();
        clearPatogenInfo();
        showControls(EShowControls.SHOW_CONTROLS_EDIT);
    }

    /**
     * The detail fields already hold the selected record from updateForm, so editing only needs
     * the flag cleared, the row remembered and the edit state set.
     */
    private void btnEditPatogenActionPerformed(ActionEvent evt) {
        actionAddPatogen = false;
        lastSelectedRowInPatogens = tablePatogens.getSelectedRow();
        showControls(EShowControls.SHOW_CONTROLS_EDIT);
    }

    /**
     * Deletes all selected pathogens after one confirmation whose default is the second localized
     * option. A pathogen used by patients is deleted only after a list dialog: its first button
     * skips that pathogen, the second deletes it, and the third deletes it and every later used
     * pathogen in this run without asking again.
     */
    private void btnDeletePatogenActionPerformed(ActionEvent evt) {
        int answer = JOptionPane.showOptionDialog(this, Languages.getTranslation("Q_DEL_SEL_PAT"), Languages.getTranslation("DEL_PAT_RECS"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        boolean deleteWhenUsed = false;
        int[] selRows = tablePatogens.getSelectedRows();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Walks the selected rows from the highest index down, so deleting a row and reloading
        // does not shift the indexes of rows still to be handled, provided the reload keeps the
        // order. Example: with rows 2 and 5 selected, row 5 goes first and row 2 is still row 2.
        for (int selRow = selRows.length; selRow > 0; selRow--) {
            long id = patogensDataModel.getIdAtRow(selRows[selRow - 1]);
            String shortName = patogensDataModel.getPatogenRecord(selRows[selRow - 1]).shortName;
            // deletePatogenById reselects this row after each deletion, so on every pass this is
            // the lowest originally selected index. Example: rows 2 and 5 are selected; row 5 is
            // deleted and row 2 is reselected, then row 2 is deleted and row 2 is selected again
            // if it still exists, else the new last row.
            lastSelectedRowInPatogens = tablePatogens.getSelectedRow();
            List<PatientData> patients = DBCreator.getPatientsWithPatogen(dbConnection, logger, id);
            // deleteWhenUsed starts false and turns true only after the third dialog button, so
            // the patient lookup still runs but its result no longer stops the delete.
            if ((patients.size() == 0) || (deleteWhenUsed)) {
                // Patogen nepouzivaji nebo se maze i pouzivany
                deletePatogenById(id);
            } else {
                ListDialog patientsListDialog = new ListDialog(null, true,
                        Languages.getTranslation("Q_PAT_IN_CL"), String.format(Languages.getTranslation("LIST_OF_CL_WITH_PTG"), shortName), new PatientsDataModel(patients));
                patientsListDialog.setButtonOK0Text(Languages.getTranslation("NO"));
                patientsListDialog.setButtonOK1Text(Languages.getTranslation("YES_FOR_THIS_PTG"));
                patientsListDialog.setButtonOK2Text(Languages.getTranslation("YES_FOR_ALL_PTGS"));
                patientsListDialog.setLocationRelativeTo(this);
                patientsListDialog.setVisible(true);
                // 0 keeps this pathogen, 1 deletes it, and 2 deletes it and sets deleteWhenUsed
                // for the rest of the loop.
                int buttonPressed = patientsListDialog.getButtonPressed();
                if (buttonPressed > 0) {
                    deletePatogenById(id);
                    if (buttonPressed > 1) {
                        deleteWhenUsed = true;
                    }
                }
            }
        }
        // Restores the normal cursor once all selected rows are handled.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * selectAll fires valueChanged, whose updateForm shows the first row's details; the following
     * call applies the multi-selection rules, hiding the frequency table when more than one
     * pathogen is selected.
     */
    private void btnSelectAllActionPerformed(ActionEvent evt) {
        tablePatogens.selectAll();
        showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
    }

    /**
     * Case-insensitive substring search over the long names, not the short names, that selects the
     * first match. Typing starts from row 0; after Enter, continueSearch makes it start one row
     * below the selection, wrapping to 0 past the last row. The search itself does not wrap: with
     * no match from the start row on, the field turns red and the selection stays.
     */
    private void txtFindCaretUpdate(CaretEvent evt) {
        int position = -1;
        int searchStartPosition = 0;
        String textToFind = txtFind.getText().trim().toUpperCase();
        if (continueSearch) {
            searchStartPosition = tablePatogens.getSelectedRow() + 1;
            // Example: with 5 rows and row 4 selected, the start becomes 5, which is reset to 0.
            if (searchStartPosition >= tablePatogens.getRowCount()) {
                searchStartPosition = 0;
            }
        }
        // Empty search text changes nothing except clearing continueSearch.
        if (textToFind.length() > 0) {
            List<DBPatogenRecord> patogens = patogensDataModel.getPatogens();
            textToFind = textToFind.toUpperCase();
            for (int i = searchStartPosition; (i < patogens.size()) && (position == -1); i++) {
                if (patogens.get(i).longName.toUpperCase().contains(textToFind)) {
                    position = i;
                }
            }
            if (position > -1) {
                tablePatogens.changeSelection(position, 0, false, false);
                txtFind.setForeground(Color.black);
            } else {
                txtFind.setForeground(Color.red);
            }
        }
        // Cleared after every call, so only the search triggered by this Enter continues; the next
        // caret event searches from the top again.
        continueSearch = false;
    }

    /**
     * Enter searches on from the row below the selection; if the selection did not move, a second
     * call with continueSearch already cleared searches from the top, which gives wrap-around.
     * Example: with matches at rows 1 and 3 and row 3 selected, the first call finds nothing from
     * row 4 on, and the second selects row 1.
     */
    private void txtFindKeyPressed(KeyEvent evt) {
        int actualPosition = tablePatogens.getSelectedRow();
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            continueSearch = true;
            txtFindCaretUpdate(null);
            if (tablePatogens.getSelectedRow() == actualPosition) {
                txtFindCaretUpdate(null);
            }
        }
    }

    /**
     * Smazani jednoho patogenu v tabulce na zaklade jeho idecka v databazi
     *
     * @param id idecko v databazi na smazani
     */
    private void deletePatogenById(long id) {
        // After the delete, the model is reloaded and the remembered row is reselected if it still
        // exists, otherwise the new last row; an empty table stays in INIT. Example: with 3 rows
        // left and lastSelectedRowInPatogens at 3, row 2 is selected.
        DBCreator.deletePatogen(dbConnection, logger, id);
        patogensDataModel = new PatogensDataModel(DBCreator.loadAllPatogens(dbConnection, logger));
        tablePatogens.setModel(patogensDataModel);
        showControls(EShowControls.SHOW_CONTROLS_INIT);
        if (lastSelectedRowInPatogens < patogensDataModel.getRowCount()) {
            tablePatogens.changeSelection(lastSelectedRowInPatogens, 0, false, false);
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        } else if (patogensDataModel.getRowCount() > 0) {
            tablePatogens.changeSelection(patogensDataModel.getRowCount() - 1, 0, false, false);
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        }
    }

    /**
     * Opens the frequency dialog on a zero-filled packet named after the current pathogen, with
     * cureName coming from updateForm and the name locked. Only when the dialog reports OK is its
     * packet saved under the selected pathogen's id, with a new frequency id from the database,
     * and updateForm then reloads the frequency table.
     */
    private void btnAddFreqActionPerformed(ActionEvent evt) {
        PacketCmdRunCure packetFrequency = new PacketCmdRunCure(cureName, 0, 0, (byte) 0, 0, 0, 0, 0);
        packetFrequency.setCureName(cureName);
        packetFrequency.setConstantFrequencyValue(0L);
        packetFrequency.setCureLengthHours(0L);
        packetFrequency.setCureLengthMinutes(0L);
        packetFrequency.setFrequencyRegime((byte) 0);
        packetFrequency.setLowerBound(0L);
        packetFrequency.setUpperBound(0L);
        packetFrequency.setShiftSpeed(0L);
        actionAddFrequency = true;
        FrequencyEdit frequencyEdit = new FrequencyEdit(null, this, true, packetFrequency);
        frequencyEdit.setTitle(Languages.getTranslation("NEW_FR"));
        frequencyEdit.enableCureNameEdit(false);
        frequencyEdit.setShowSubFrequencyOffer(true);
        // The dialog is scaled to this window's last reScale factor.
        frequencyEdit.reScale(actualScale);
        frequencyEdit.setVisible(true);
        if (frequencyEdit.wasPressedOK()) {
            DBCreator.saveFrequency(dbConnection, logger, (PacketCmdRunCure) frequencyEdit.getPacket(),
                    patogenRecord.IDPatogen, DBCreator.getNewFrequencyID(patogenRecord.IDPatogen, dbConnection, logger));
            updateForm();
        }
    }

    /**
     * With one frequency selected, the record is copied into a packet, edited and saved back under
     * its own frequency id. With several selected, one dialog sets only the cure length, which is
     * then written to every selected frequency.
     */
    private void btnEditFreqActionPerformed(ActionEvent evt) {
        if (tableFrequencies.getSelectedRowCount() == 1) {
            if (tableFrequencies.getSelectedRow() > -1) {
                int selectedRow = tableFrequencies.getSelectedRow();
                // Naplneni packetu
                PacketCmdRunCure packetFrequency = new PacketCmdRunCure(cureName, 0, 0, (byte) 0, 0, 0, 0, 0);
                DBFrequencyRecord frequency = frequenciesDataModel.getRecordAtRow(selectedRow);
                packetFrequency.setCureName(cureName);
                packetFrequency.setCureLengthHours(new Long(frequency.lenHours));
                packetFrequency.setCureLengthMinutes(new Long(frequency.lenMinutes));
                packetFrequency.setCureLengthSeconds(new Long(frequency.lenSeconds));
                // hzKhz true maps to regime 0 and false to regime 1, the same mapping used in the
                // multi-row branch and in the save loop.
                if (frequency.hzKhz) {
                    packetFrequency.setFrequencyRegime((byte) 0);
                } else {
                    packetFrequency.setFrequencyRegime((byte) 1);
                }
                packetFrequency.setLowerBound(frequency.freqFrom);
                packetFrequency.setUpperBound(frequency.freqTo);
                packetFrequency.setShiftSpeed(frequency.shiftSpeed);
                // A shift speed of 0 marks a constant frequency, whose value is taken from freqTo.
                if (frequency.shiftSpeed == 0) {
                    packetFrequency.setConstantFrequency(true);
                    packetFrequency.setConstantFrequencyValue(frequency.freqTo);
                }
                actionAddFrequency = true;
                FrequencyEdit frequencyEdit = new FrequencyEdit(null, this, true, packetFrequency);
                frequencyEdit.setTitle(Languages.getTranslation("titleFrequencyEdit"));
                frequencyEdit.enableCureNameEdit(false);
                frequencyEdit.setShowSubFrequencyOffer(true);
                frequencyEdit.reScale(actualScale);
                frequencyEdit.setVisible(true);
                if (frequencyEdit.wasPressedOK()) {
                    DBCreator.saveFrequency(dbConnection, logger, (PacketCmdRunCure) frequencyEdit.getPacket(),
                            patogenRecord.IDPatogen, frequency.iDFrequency);
                    updateForm();
                    // Reselects by row index after the reload, which picks the same record only if
                    // the frequency order is unchanged.
                    tableFrequencies.changeSelection(selectedRow, 0, false, false);
                }
            }
        } else if (tableFrequencies.getSelectedRowCount() > 1) {
            // Picks as template the selected frequency with the largest minimal cure length,
            // computed by countMinimalCureLength from the bounds and shift speed, each divided by
            // 1000; constant frequencies count as 0. minimalLength starts at 1 and the test is
            // strict, so ties keep the earlier row, and when no length exceeds 1 the first
            // selected row is used. Example: lengths 0, 30 and 30 select the second row.
            List<DBFrequencyRecord> selectedFrequencies = new Vector<>();
            int minimalLength = 1;
            int indexWithMinimalLength = 0;
            for (int i = 0; i < tableFrequencies.getSelectedRows().length; i++) {
                DBFrequencyRecord frequency = frequenciesDataModel.getRecordAtRow(tableFrequencies.getSelectedRows()[i]);
                selectedFrequencies.add(frequency);
                int lengthInSeconds;
                if (frequency.constFreq) {
                    lengthInSeconds = 0;
                } else {
                    lengthInSeconds = FrequencyFormCheck.countMinimalCureLength(new Double(frequency.freqFrom) / 1000,
                            new Double(frequency.freqTo) / 1000, new Double(frequency.shiftSpeed) / 1000);
                }
                if (lengthInSeconds > minimalLength) {
                    minimalLength = lengthInSeconds;
                    indexWithMinimalLength = selectedFrequencies.size() - 1;
                }
            }
            PacketCmdRunCure packetFrequency = new PacketCmdRunCure(cureName, 0, 0, (byte) 0, 0, 0, 0, 0);
            // The template record prefills the dialog, which showTimeOnly restricts to the time
            // fields.
            DBFrequencyRecord frequency = frequenciesDataModel.getRecordAtRow(tableFrequencies.getSelectedRows()[indexWithMinimalLength]);
            packetFrequency.setCureName(cureName);
            packetFrequency.setCureLengthHours(new Long(frequency.lenHours));
            packetFrequency.setCureLengthMinutes(new Long(frequency.lenMinutes));
            packetFrequency.setCureLengthSeconds(new Long(frequency.lenSeconds));
            if (frequency.hzKhz) {
                packetFrequency.setFrequencyRegime((byte) 0);
            } else {
                packetFrequency.setFrequencyRegime((byte) 1);
            }
            packetFrequency.setLowerBound(frequency.freqFrom);
            packetFrequency.setUpperBound(frequency.freqTo);
            packetFrequency.setShiftSpeed(frequency.shiftSpeed);
            if (frequency.shiftSpeed == 0) {
                packetFrequency.setConstantFrequency(true);
                packetFrequency.setConstantFrequencyValue(frequency.freqTo);
            }
            actionAddFrequency = true;
            FrequencyEdit frequencyEdit = new FrequencyEdit(null, this, true, packetFrequency);
            frequencyEdit.setTitle(Languages.getTranslation("titleFrequencyEdit"));
            frequencyEdit.enableCureNameEdit(false);
            frequencyEdit.setShowSubFrequencyOffer(true);
            frequencyEdit.showTimeOnly();
            frequencyEdit.reScale(actualScale);
            frequencyEdit.setVisible(true);
            // On OK, every frequency of the pathogen is saved again: selected rows take the
            // dialog's hours, minutes and seconds, the others keep their own, and all remaining
            // fields come from each stored record.
            if (frequencyEdit.wasPressedOK()) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                PacketCmdRunCure newPacket = (PacketCmdRunCure) frequencyEdit.getPacket();
                // Musim si nacist vsechny frekvence z tabulky a ulozit
                boolean isSelected = false;
                for (int i = 0; i < frequenciesDataModel.getFrequencies().size(); i++) {
                    DBFrequencyRecord fr = frequenciesDataModel.getFrequencies().get(i);
                    isSelected = false;
                    // Tests whether table row i is among the selected rows; the inner loop stops
                    // at the first hit.
                    for (int j = 0; j < tableFrequencies.getSelectedRows().length && !isSelected; j++) {
                        if (tableFrequencies.getSelectedRows()[j] == i) {
                            isSelected = true;
                        }
                    }
                    packetFrequency = new PacketCmdRunCure(cureName, 0, 0, (byte) 0, 0, 0, 0, 0);
                    frequency = fr;
                    packetFrequency.setCureName(cureName);
                    if (isSelected) {
                        packetFrequency.setCureLengthHours(newPacket.getCureLengthHours());
                        packetFrequency.setCureLengthMinutes(newPacket.getCureLengthMinutes());
                        packetFrequency.setCureLengthSeconds(newPacket.getCureLengthSeconds());
                    } else {
                        packetFrequency.setCureLengthHours(fr.lenHours);
                        packetFrequency.setCureLengthMinutes(fr.lenMinutes);
                        packetFrequency.setCureLengthSeconds(fr.lenSeconds);
                    }
                    if (frequency.hzKhz) {
                        packetFrequency.setFrequencyRegime((byte) 0);
                    } else {
                        packetFrequency.setFrequencyRegime((byte) 1);
                    }
                    packetFrequency.setLowerBound(frequency.freqFrom);
                    packetFrequency.setUpperBound(frequency.freqTo);
                    packetFrequency.setShiftSpeed(frequency.shiftSpeed);
                    if (frequency.shiftSpeed == 0) {
                        packetFrequency.setConstantFrequency(true);
                        packetFrequency.setConstantFrequencyValue(frequency.freqTo);
                    }
                    DBCreator.saveFrequency(dbConnection, logger, packetFrequency,
                            patogenRecord.IDPatogen, frequency.iDFrequency);
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // The selected rows are captured before updateForm replaces the model, which
                // clears the selection; they are then added back one by one in toggle mode.
                int[] selectedRows = tableFrequencies.getSelectedRows();
                updateForm();
                for (int i = 0; i < selectedRows.length; i++) {
                    tableFrequencies.changeSelection(selectedRows[i], 0, true, false);
                }
            }
        }
    }

    /**
     * Collects the selected records before asking, so deletion uses each record's frequency id
     * rather than row indexes; each is deleted under the current pathogen's id, and the table is
     * reloaded once at the end.
     */
    private void btnDeleteFreqActionPerformed(ActionEvent evt) {
        if (tableFrequencies.getSelectedRowCount() > 0) {
            int[] selectedRows = tableFrequencies.getSelectedRows();
            List<DBFrequencyRecord> frequencies = new Vector<DBFrequencyRecord>();
            for (int i = 0; i < selectedRows.length; i++) {
                frequencies.add(frequenciesDataModel.getRecordAtRow(selectedRows[i]));
            }
            int answer = JOptionPane.showOptionDialog(this, Languages.getTranslation("Q_DELETE_FR"), Languages.getTranslation("DELETE_FR_PTG"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
            if (answer == JOptionPane.YES_OPTION) {
                for (int i = 0; i < frequencies.size(); i++) {
                    DBCreator.deleteFrequency(dbConnection, logger, patogenRecord.IDPatogen, frequencies.get(i).iDFrequency);

                }
                updateForm();
            }
        }
    }

    /**
     * Only hides the window through the setVisible override; DISPOSE_ON_CLOSE applies to the
     * frame's own close control.
     */
    private void btnCloseActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void tableFrequenciesMouseClicked(MouseEvent evt) {
        // A double left click arrives after the first click has selected the row, so the edit
        // handler works on that row.
        if ((evt.getButton() == MouseEvent.BUTTON1) && (evt.getClickCount() == 2)) {
            btnEditFreqActionPerformed(null);
        }
    }

    private void tablePatogensMouseMoved(MouseEvent evt) {
        // Casts the table's model, which the constructor set to a PatogensDataModel; rowAtPoint
        // gives -1 when the pointer is below the last row.
        tablePatogens.setToolTipText(((PatogensDataModel) tablePatogens.getModel()).getTooltipText(tablePatogens.rowAtPoint(evt.getPoint())));
    }

    /**
     * Udalost pri zmene vyberu v tabulce patogenu nebo frekvencich.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Pathogen selection events reload the form only once adjusting ends, so a mouse drag
        // triggers one reload rather than one per row.
        if (e.getSource().equals(tablePatogens.getSelectionModel())) {
            if (!e.getValueIsAdjusting()) {
                updateForm();
            }
        }
        // Frequency selection events, adjusting or not, only refresh which buttons are enabled.
        if (e.getSource().equals(tableFrequencies.getSelectionModel())) {
            if (tablePatogens.getRowCount() > 0) {
                showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
            } else {
                showControls(EShowControls.SHOW_CONTROLS_INIT);
            }
        }
    }

    /**
     * Kompletni predstaveni formu
     */
    private void updateForm() {
        // Both counts are totals over all pathogens in the database, not only the selected one.
        long numberOfPatogens = DBCreator.getNumberOfPatogens(dbConnection, logger);
        long numberOfFrequencies = DBCreator.getNumberOfFrequencies(dbConnection, logger);
        lblPatogensInfo.setText(String.format(Languages.getTranslation("PTG_FR_STAT"), numberOfPatogens, numberOfFrequencies));
        // The right title label is fixed to its preferred width in the title layout, so copying
        // the info label's preferred size makes both labels equally wide.
        lblPatogensRightTitle.setPreferredSize(lblPatogensInfo.getPreferredSize());
        // getSelectedRow gives the lowest selected index, so with several pathogens selected the
        // details and frequencies are those of the first; it gives -1 when none is selected.
        patogenRecord = patogensDataModel.getPatogenRecord(tablePatogens.getSelectedRow());
        fillPatogenInfo(patogenRecord);
        if (patogenRecord != null) {
            frequenciesDataModel = new FrequenciesDataModel(DBCreator.loadFrequenciesForPatogen(patogenRecord.IDPatogen, dbConnection, logger));
            tableFrequencies.setModel(frequenciesDataModel);
            // cureName is updated only when a record is found, and otherwise keeps its previous
            // value.
            cureName = patogenRecord.shortName;
        } else {
            // With no record, the frequency table gets an empty model built from null.
            tableFrequencies.setModel(new FrequenciesDataModel(null));
        }
        // RECORD_SELECTED is chosen only when the shown pathogen has frequencies; INIT still
        // enables pathogen edit and delete whenever a pathogen row is selected.
        if (tableFrequencies.getRowCount() > 0) {
            showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
        } else {
            showControls(EShowControls.SHOW_CONTROLS_INIT);
        }
    }

    /**
     * Predstaveni informaci o patogenu.
     *
     * @param dbPatogenRecord informace o patogenu v DBPatogenRecord
     */
    private void fillPatogenInfo(DBPatogenRecord dbPatogenRecord) {
        // nullToEmpty turns missing database fields into empty text, and the caret is set to 0 so
        // long values show their beginning rather than their end.
        if (dbPatogenRecord != null) {
            txtShortName.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.shortName));
            taLongName.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.longName));
            taLongName.setCaretPosition(0);
            taDescription.setText(PrimitiveTypes.nullToEmpty(dbPatogenRecord.description));
            taDescription.setCaretPosition(0);
        } else {
            txtShortName.setText("");
            taLongName.setText("");
            taDescription.setText("");
        }
    }

    /**
     * Vymaz informace o patogenu z formulare
     */
    private void clearPatogenInfo() {
        // Same effect as fillPatogenInfo(null); Add uses it before entering edit mode.
        txtShortName.setText("");
        taLongName.setText("");
        taDescription.setText("");
    }

    /**
     * Kontrola jmena v klicovem poli
     */
    private void checkName() {
        // The trimmed name goes through the same check as in btnOK. On failure OK is disabled, the
        // name turns red and the message appears with its start visible; on success both are reset
        // and the message is cleared.
        String shortName = txtShortName.getText().trim();
        FrequencyCheckResults results = FrequencyFormCheck.checkConstant(shortName, null, false, null, null, null);
        if (!results.cureNameOK) {
            btnOK.setEnabled(false);
            txtShortName.setForeground(Color.red);
            taShortNameError.setText(results.cureNameCheckMessage);
            taShortNameError.setCaretPosition(0);
        } else {
            btnOK.setEnabled(true);
            txtShortName.setForeground(Color.black);
            taShortNameError.setText(null);
        }
    }

    /**
     * Preloz vsechny popisy a nazvy
     */
    private void translateComponents() {
        // Each translation key equals the component's field name; lblPatogensRightTitle is not
        // translated and keeps its single space.
        lblPatogensInfo.setText(Languages.getTranslation("lblPatogensInfo"));
        lblPatogens.setText(Languages.getTranslation("lblPatogens"));
        lblShortName.setText(Languages.getTranslation("lblShortName"));
        lblFind.setText(Languages.getTranslation("lblFind"));
        lblLongName.setText(Languages.getTranslation("lblLongName"));
        lblPopis.setText(Languages.getTranslation("lblPopis"));
        btnAddPatogen.setText(Languages.getTranslation("btnAddPatogen"));
        btnEditPatogen.setText(Languages.getTranslation("btnEditPatogen"));
        btnDeletePatogen.setText(Languages.getTranslation("btnDeletePatogen"));
        btnSelectAll.setText(Languages.getTranslation("btnSelectAll"));
        btnOK.setText(Languages.getTranslation("btnOK"));
        btnCancel.setText(Languages.getTranslation("btnCancel"));
        btnAddFreq.setText(Languages.getTranslation("btnAddFreq"));
        btnEditFreq.setText(Languages.getTranslation("btnEditFreq"));
        btnDeleteFreq.setText(Languages.getTranslation("btnDeleteFreq"));
        lblFrequenciesPTG.setText(Languages.getTranslation("lblFrequenciesPTG"));
        btnClose.setText(Languages.getTranslation("btnClose"));
    }

    @Override
    public void setVisible(boolean b) {
        // The frame is shown first, then MAXIMIZED_BOTH is added to the existing extended state
        // bits when maximize is set; this also runs when the frame is hidden.
        super.setVisible(b);
        if (maximize) {
            this.setExtendedState(getExtendedState() | javax.swing.JFrame.MAXIMIZED_BOTH);
        }
    }

    public void reScale(float scale) {
        // Starts from firstSize, then applies 75% of the factor to the width and 70% to the
        // height. Example: a base of 800 by 600 at scale 1 gives 600 by 420, and at scale 2 gives
        // 1200 by 840.
        this.setSize(firstSize);
        Dimension d = this.getSize();
        d.setSize(d.getWidth() * scale * 0.75d, d.getHeight() * scale * 0.7d);
        this.setSize(d);
        // Font sizes are multiplied from their current size, not from a stored original.
        float originalSize = taDescription.getFont().getSize2D();
        taDescription.setFont(taDescription.getFont().deriveFont(originalSize * scale));
        originalSize = taLongName.getFont().getSize2D();
        taLongName.setFont(taLongName.getFont().deriveFont(originalSize * scale));
        // Row heights change only when the scaled height, truncated to int, exceeds 1. Example: a
        // height of 16 at scale 1.5 becomes 24, while at 0.05 it would be 0 and is left alone.
        if ((int) (tablePatogens.getRowHeight() * scale) > 1) {
            tablePatogens.setRowHeight((int) (tablePatogens.getRowHeight() * scale));
        }
        if ((int) (tableFrequencies.getRowHeight() * scale) > 1) {
            tableFrequencies.setRowHeight((int) (tableFrequencies.getRowHeight() * scale));
        }
        actualScale = scale;
    }

    @Override
    public void setSize(int w, int h) {
        // Each size change through this overload becomes the new base that reScale starts from.
        super.setSize(w, h);
        firstSize = this.getSize();
    }

    // Simple declaration of Gui parts
    private javax.swing.JButton btnAddFreq;
    private javax.swing.JButton btnAddPatogen;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnDeleteFreq;
    private javax.swing.JButton btnDeletePatogen;
    private javax.swing.JButton btnEditFreq;
    private javax.swing.JButton btnEditPatogen;
    private javax.swing.JButton btnOK;
    private javax.swing.JButton btnSelectAll;
    private javax.swing.JScrollPane spLongName;
    private javax.swing.JLabel lblFind;
    private javax.swing.JLabel lblFrequenciesPTG;
    private javax.swing.JLabel lblLongName;
    private javax.swing.JLabel lblPatogens;
    private javax.swing.JLabel lblPatogensInfo;
    private javax.swing.JLabel lblPatogensRightTitle;
    private javax.swing.JLabel lblPopis;
    private javax.swing.JLabel lblShortName;
    private javax.swing.JPanel panelDetail;
    private javax.swing.JPanel panelDetailButtons;
    private javax.swing.JPanel panelDetailFields;
    private javax.swing.JPanel panelFrequencies;
    private javax.swing.JPanel panelList;
    private javax.swing.JPanel panelTable;
    private javax.swing.JPanel panelTableButtons;
    private javax.swing.JPanel panelFrequenciesButtons;
    private javax.swing.JPanel panelTableTable;
    private javax.swing.JPanel panelTitle;
    private javax.swing.JScrollPane spDecription;
    private javax.swing.JScrollPane spError;
    private javax.swing.JScrollPane spFreqencies;
    private javax.swing.JScrollPane spPatogens;
    private javax.swing.JTextArea taDescription;
    private javax.swing.JTextArea taLongName;
    private javax.swing.JTextArea taShortNameError;
    private javax.swing.JTable tableFrequencies;
    private javax.swing.JTable tablePatogens;
    private javax.swing.JTextField txtFind;
    private javax.swing.JTextField txtShortName;
}
