/*
 * Hosts a dialog that edits the Zapper frequency memory as a table of header and frequency
 * records. It moves that list between the table, encrypted .fzam files and the instrument's FRAM,
 * and imports batches from encrypted cache files. File work runs on the calling thread. Each FRAM
 * transfer hands a packet list or an address range to a FramReader or FramWriter on its own
 * thread, which later calls framReadFinished or framWriteFinished. A memory write chains to a read
 * of the status record, whose modified copy is written back, ending with a beep command;
 * setRifeInstrument must be called before any FRAM button is used.
 */
package nordara.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import nordara.EInputEventTypes;
import nordara.EncDec;
import nordara.FrequencyFormCheck;
import nordara.RavoRifeProperties;
import nordara.RifeInputEvent;
import nordara.clipboard.BatchBufferData;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.RifeControler;
import nordara.db.proc.PatogenData;
import nordara.framReader.FramReadPacketStack;
import nordara.framReader.FramReader;
import nordara.framWriter.FramWritePacketStack;
import nordara.framWriter.FramWriter;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.memory.ZapperMemoryRecord;
import nordara.packets.APacket;
import nordara.packets.PacketCmdBeep;
import nordara.packets.PacketCmdWriteZapperMemory;
import nordara.packets.PacketReqReadZapperMemory;

/**
 * Besides the widgets, the dialog keeps flags that pace the FRAM transfers. readWriteOn is true
 * from the start of a transfer until its finish callback ends it. readingStatusByte and
 * writingStatusByte tell the two callbacks whether the current packets are the status record
 * rather than the frequency records. importOK and importMessage carry the outcome from importFRAM
 * into convertPacketsToRecords and on to the message shown. framReader is non-null only between
 * the start of a read and framReadFinished.
 */
public class MemoryContent extends javax.swing.JDialog {

    ////////////////////////////////////////////////////////////////////////////
    //
    //  D A T A
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     *  First FRAM address of frequency records
     */
    private final int FIRST_FRAM_ADDRESS = 0;
    
    /**
     *  Last FRAM address of frequency records
     */
    private final int LAST_FRAM_ADDRESS = 743;
    
    /**
     *  FRAM address of status record
     */
    private final int STATUS_RECORD_ADDRESS = 8184;
    
    /**
     *  Record to Zapper FRAM file extension
     */
    private final String ZAPPER_FRAM_FILE_EXTENSION = "fzam";
    
    /**
     *  Cache file extension
     */
    private final String CACHE_FILE_EXTENSION = "cch";
    
    /**
     * Table Model
     */
    private ZapperMemoryTableModel model;
    
    /**
     *  File Chooser on computer
     */
    private JFileChooser fileChooser;
    
    /**
     *  Size of font
     */
    private float actualSize;
    
    /**
     *  Logger
     */
    private RifeLogger logger;
    
    /**
     *  Making status bar updating
     */
    private boolean makeStatusBarUpdating;
    
    /**
     * Import message
     */
    private String importMessage;
    
    /**
     * Import done OK
     */
    private boolean importOK;
    
    /**
     *  Enable Zapper options
     */
    private boolean enableZapperOptions;
    
    /**
     * Rife controler
     */
    private RifeControler rifeControler;
    
    /**
     * Read packets
     */
    private List<PacketReqReadZapperMemory> readPackets;
    
    /**
     * FRAM reader
     */
    private FramReader framReader;
    
    /**
     * FRAM writer
     */
    private FramWriter framWriter;
    
    /**
     * FRAM read packet stack
     */
    private FramReadPacketStack framReadPacketStack;
    
    /**
     * FRAM write packet stack
     */
    private FramWritePacketStack framWritePacketStack;
    
    /**
     * Rife command stack
     */
    private RifeCommandStack commandStack;
    
    /**
     * RIFE instrument
     */
    private RifeInstrument rifeInstrument;
    
    /**
     *  Window i was called from
     */
    private Main parentWindow;
    
    /**
     *  Editing allowed
     */
    private boolean canEdit;
    
    /**
     *  Some read/write operation currently on
     */
    private boolean readWriteOn;

    /**
     * Reading status byte record
     */
    private boolean readingStatusByte;

    /**
     * Writing status byte record
     */
    private boolean writingStatusByte;

    ////////////////////////////////////////////////////////////////////////////
    //
    //  C O M P O N E N T S
    //
    ////////////////////////////////////////////////////////////////////////////
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddFrequencyZM;
    private javax.swing.JButton btnAddHeaderZM;
    private javax.swing.JButton btnCollapseAllZM;
    private javax.swing.JButton btnDeleteZM;
    private javax.swing.JButton btnEditZM;
    private javax.swing.JButton btnExpandAllZM;
    private javax.swing.JButton btnImportRifeClipboard;
    private javax.swing.JButton btnLoadFromFileZM;
    private javax.swing.JButton btnLoadFromZapperZM;
    private javax.swing.JButton btnSaveToFileZM;
    private javax.swing.JButton btnSaveToZapperZM;
    private javax.swing.JLabel lblRecordInfo;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JLabel lblStatusBar;
    private javax.swing.JLabel lblTitleZapperMemory;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelMemoryContent;
    private javax.swing.JPanel panelStatusBar;
    private javax.swing.JPanel panelTable;
    private javax.swing.JPanel panelTop;
    private javax.swing.JProgressBar pbStatus;
    private javax.swing.JScrollPane spTable;
    /**
     * Custom table whose initial model is swapped for the ZapperMemoryTableModel in the
     * constructor; it exposes mnuInsertFrequency, which enableAddFrequency toggles together with
     * the button.
     */
    private ZapperMemoryTable zapperMemoryTable;
    // End of variables declaration//GEN-END:variables
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  C O N S T R U C T O R S
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public MemoryContent( java.awt.Frame parent, boolean modal, Languages languages, boolean makeStatusBarUpdating ) {
        super(parent, modal);
        logger = new RifeLogger();
        // initComponents must run first, because translateComponents and setupComponents both
        // dereference the widgets it creates; the texts it sets are overwritten by the translated
        // ones right after.
        initComponents();
        translateComponents();
        canEdit = true;
        readWriteOn = false;
        enableZapperOptions = false;
        readingStatusByte = false;
        writingStatusByte = false;
        // Runs while enableZapperOptions is still false, so both Zapper buttons start hidden; they
        // appear only through enableZapperButtons or showZapperButtons.
        setupComponents();
        this.setLocationRelativeTo( parent );
        
        // model
        model = new ZapperMemoryTableModel( languages );
        tableInit();
        // Replaces the four-column model with empty rows set in initComponents; the model must
        // exist before updateRecordInfo below, which asks it for the used space.
        zapperMemoryTable.setModel( model );
        zapperMemoryTable.setRowSelectionAllowed( true );
        zapperMemoryTable.setColumnSelectionAllowed(false);
        zapperMemoryTable.setParentObject( this );
        // Only the file save and file load handlers consult this flag before writing to the status
        // line; FRAM transfers update the status line regardless.
        this.makeStatusBarUpdating = makeStatusBarUpdating;
        
        // file chooser
        createFileChooser();
        
        // font and components size
        actualSize = 1.0F;
        
        // bar
        pbStatus.setMinimum(0);
        // Overrides the maximum of 1001 set in initComponents, so a progress value of 99 passed to
        // updateStatusBar fills the bar.
        pbStatus.setMaximum(99);

        lblStatus.setVisible( false );
        
        pbStatus.setVisible( false );
        // updateStatusBar makes lblStatus visible again, so the hiding just above lasts only until
        // this call; the progress bar stays hidden because showProgress is false.
        updateStatusBar( Languages.getTranslation("ZAPPER_NOT_CONNECTED"), false, 0);

        // Shows the used-memory counter from the start, which is why it must follow the model's
        // creation.
        updateRecordInfo();
        setModal( modal );
    }

    /**
     * Table init properties
     */
    public void tableInit() {
        // Delegates to the table's own setup; the constructor calls it before the real model is
        // attached.
        zapperMemoryTable.tableInit();
    }
    
    /**
     * Set parent window
     * @param parentWindow parent window to know it
     */
    public void setParentWindow( Main parentWindow ) {
        this.parentWindow = parentWindow;
    }
    
    /**
     *  Set option for writing/reading Zapper options
     *  @param showZapperOptions enable Zapper options
     */
    public void setShowZapperOptions( boolean showZapperOptions ) {
        // Only stores the flag: neither visibility nor enabled state changes until enableControls
        // runs. That call then enables the Zapper load button, and the Zapper save button when the
        // records pass checkMemoryRecords.
        this.enableZapperOptions = showZapperOptions;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  I N I T    C O M P O N E N T S
    //
    ////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the layout: title and usage label on top, the table in the centre, and a GridBag
        // panel below with buttons in rows 1 and 2 and the status bar in row 3. The fixed texts
        // set here are replaced by translateComponents, and the close operation set here is
        // changed by enableControls.
        java.awt.GridBagConstraints gridBagConstraints;

        panelMemoryContent = new javax.swing.JPanel();
        panelTop = new javax.swing.JPanel();
        lblRecordInfo = new javax.swing.JLabel();
        lblTitleZapperMemory = new javax.swing.JLabel();
        panelTable = new javax.swing.JPanel();
        spTable = new javax.swing.JScrollPane();
        zapperMemoryTable = new ZapperMemoryTable();
        panelBottom = new javax.swing.JPanel();
        btnEditZM = new javax.swing.JButton();
        btnLoadFromFileZM = new javax.swing.JButton();
        btnSaveToFileZM = new javax.swing.JButton();
        btnAddHeaderZM = new javax.swing.JButton();
        btnAddFrequencyZM = new javax.swing.JButton();
        btnExpandAllZM = new javax.swing.JButton();
        btnCollapseAllZM = new javax.swing.JButton();
        btnLoadFromZapperZM = new javax.swing.JButton();
        btnSaveToZapperZM = new javax.swing.JButton();
        panelStatusBar = new javax.swing.JPanel();
        lblStatusBar = new javax.swing.JLabel();
        lblStatus = new javax.swing.JLabel();
        pbStatus = new javax.swing.JProgressBar();
        btnDeleteZM = new javax.swing.JButton();
        btnImportRifeClipboard = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        panelMemoryContent.setMaximumSize(new java.awt.Dimension(800, Integer.MAX_VALUE));
        panelMemoryContent.setMinimumSize(new java.awt.Dimension(500, 156));
        panelMemoryContent.setPreferredSize(new java.awt.Dimension(800, 485));
        panelMemoryContent.setLayout(new java.awt.BorderLayout());

        panelTop.setMaximumSize(new java.awt.Dimension(760, Integer.MAX_VALUE));
        panelTop.setLayout(new java.awt.BorderLayout());

        lblRecordInfo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblRecordInfo.setText("record info");
        lblRecordInfo.setMaximumSize(new java.awt.Dimension(300, 20));
        lblRecordInfo.setMinimumSize(new java.awt.Dimension(300, 20));
        lblRecordInfo.setPreferredSize(new java.awt.Dimension(300, 20));
        panelTop.add(lblRecordInfo, java.awt.BorderLayout.EAST);

        lblTitleZapperMemory.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTitleZapperMemory.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTitleZapperMemory.setText("Editace obsahu pam\u011bti");
        lblTitleZapperMemory.setMaximumSize(new java.awt.Dimension(139, 20));
        lblTitleZapperMemory.setMinimumSize(new java.awt.Dimension(139, 20));
        lblTitleZapperMemory.setPreferredSize(new java.awt.Dimension(139, 20));
        panelTop.add(lblTitleZapperMemory, java.awt.BorderLayout.CENTER);

        panelMemoryContent.add(panelTop, java.awt.BorderLayout.NORTH);

        panelTable.setMaximumSize(new java.awt.Dimension(760, 32767));
        panelTable.setPreferredSize(new java.awt.Dimension(760, 343));

        spTable.setMaximumSize(new java.awt.Dimension(800, 32767));

        // Only an initial model; the constructor swaps in the ZapperMemoryTableModel straight
        // after initComponents returns.
        zapperMemoryTable.setModel(new javax.swing.table.DefaultTableModel(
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
        zapperMemoryTable.setMaximumSize(new java.awt.Dimension(800, 64));
        spTable.setViewportView(zapperMemoryTable);

        javax.swing.GroupLayout panelTableLayout = new javax.swing.GroupLayout(panelTable);
        panelTable.setLayout(panelTableLayout);
        panelTableLayout.setHorizontalGroup(
            panelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(spTable, javax.swing.GroupLayout.DEFAULT_SIZE, 1273, Short.MAX_VALUE)
        );
        panelTableLayout.setVerticalGroup(
            panelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(spTable, javax.swing.GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
        );

        panelMemoryContent.add(panelTable, java.awt.BorderLayout.CENTER);

        panelBottom.setMaximumSize(new java.awt.Dimension(800, Integer.MAX_VALUE));
        panelBottom.setMinimumSize(new java.awt.Dimension(500, 136));
        panelBottom.setPreferredSize(new java.awt.Dimension(760, 122));
        panelBottom.setLayout(new java.awt.GridBagLayout());

        btnEditZM.setText("Editovat z\u00E1znam");
        btnEditZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnEditZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnEditZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnEditZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        panelBottom.add(btnEditZM, gridBagConstraints);

        btnLoadFromFileZM.setText("Na\u010D\u00EDst ze souboru");
        btnLoadFromFileZM.setMaximumSize(new java.awt.Dimension(130, 23));
        btnLoadFromFileZM.setMinimumSize(new java.awt.Dimension(130, 23));
        btnLoadFromFileZM.setPreferredSize(new java.awt.Dimension(130, 23));
        btnLoadFromFileZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadFromFileZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        panelBottom.add(btnLoadFromFileZM, gridBagConstraints);

        btnSaveToFileZM.setText("Ulo\u017Eit do souboru");
        btnSaveToFileZM.setMaximumSize(new java.awt.Dimension(130, 23));
        btnSaveToFileZM.setMinimumSize(new java.awt.Dimension(130, 23));
        btnSaveToFileZM.setPreferredSize(new java.awt.Dimension(130, 23));
        btnSaveToFileZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveToFileZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        panelBottom.add(btnSaveToFileZM, gridBagConstraints);

        btnAddHeaderZM.setText("P\u0159idat hlavi\u010Dku");
        btnAddHeaderZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnAddHeaderZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnAddHeaderZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnAddHeaderZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddHeaderZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 0.1;
        panelBottom.add(btnAddHeaderZM, gridBagConstraints);

        btnAddFrequencyZM.setText("P\u0159idat frekvenci");
        btnAddFrequencyZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnAddFrequencyZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnAddFrequencyZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnAddFrequencyZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddFrequencyZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 0.1;
        panelBottom.add(btnAddFrequencyZM, gridBagConstraints);

        btnExpandAllZM.setText("Rozbalit v\u0161e");
        btnExpandAllZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnExpandAllZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnExpandAllZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnExpandAllZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExpandAllZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        panelBottom.add(btnExpandAllZM, gridBagConstraints);

        btnCollapseAllZM.setText("Sbalit v\u0161e");
        btnCollapseAllZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnCollapseAllZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnCollapseAllZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnCollapseAllZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCollapseAllZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.weighty = 0.6;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        panelBottom.add(btnCollapseAllZM, gridBagConstraints);

        btnLoadFromZapperZM.setText("Na\u010D\u00EDst ze Zapperu");
        btnLoadFromZapperZM.setMaximumSize(new java.awt.Dimension(130, 23));
        btnLoadFromZapperZM.setMinimumSize(new java.awt.Dimension(130, 23));
        btnLoadFromZapperZM.setPreferredSize(new java.awt.Dimension(130, 23));
        btnLoadFromZapperZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadFromZapperZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        panelBottom.add(btnLoadFromZapperZM, gridBagConstraints);

        btnSaveToZapperZM.setText("Ulo\u017Eit do Zapperu");
        btnSaveToZapperZM.setMaximumSize(new java.awt.Dimension(130, 23));
        btnSaveToZapperZM.setMinimumSize(new java.awt.Dimension(130, 23));
        btnSaveToZapperZM.setPreferredSize(new java.awt.Dimension(130, 23));
        btnSaveToZapperZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveToZapperZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 13;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        panelBottom.add(btnSaveToZapperZM, gridBagConstraints);

        panelStatusBar.setMaximumSize(new java.awt.Dimension(32767, 30));
        panelStatusBar.setMinimumSize(new java.awt.Dimension(100, 30));
        panelStatusBar.setPreferredSize(new java.awt.Dimension(686, 30));

        lblStatusBar.setForeground(new java.awt.Color(204, 0, 204));

        lblStatus.setText(" ");

        // This maximum is overwritten with 99 in the constructor.
        pbStatus.setMaximum(1001);
        pbStatus.setDoubleBuffered(true);
        pbStatus.setStringPainted(true);

        javax.swing.GroupLayout panelStatusBarLayout = new javax.swing.GroupLayout(panelStatusBar);
        panelStatusBar.setLayout(panelStatusBarLayout);
        panelStatusBarLayout.setHorizontalGroup(
            panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblStatusBar, javax.swing.GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pbStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE))
        );
        panelStatusBarLayout.setVerticalGroup(
            panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelStatusBarLayout.createSequentialGroup()
                .addGroup(panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(lblStatusBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                    .addComponent(lblStatus, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                    .addComponent(pbStatus, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The status bar spans 13 grid columns under both button rows and fills horizontally, with
        // 32-pixel side insets.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 13;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 32, 0, 32);
        panelBottom.add(panelStatusBar, gridBagConstraints);

        btnDeleteZM.setText("Smazat");
        btnDeleteZM.setMaximumSize(new java.awt.Dimension(120, 23));
        btnDeleteZM.setMinimumSize(new java.awt.Dimension(120, 23));
        btnDeleteZM.setPreferredSize(new java.awt.Dimension(120, 23));
        btnDeleteZM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        panelBottom.add(btnDeleteZM, gridBagConstraints);

        btnImportRifeClipboard.setText("Import schr\u00E1nky Rife");
        btnImportRifeClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImportRifeClipboardActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 6);
        panelBottom.add(btnImportRifeClipboard, gridBagConstraints);

        panelMemoryContent.add(panelBottom, java.awt.BorderLayout.SOUTH);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelMemoryContent, javax.swing.GroupLayout.DEFAULT_SIZE, 1273, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelMemoryContent, javax.swing.GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
        );

        pack();
    }//GEN-END:initComponents

    private void btnAddHeaderZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddHeaderZMActionPerformed
        // getSelectedRow yields -1 when no row is selected, and the model is asked to insert after
        // that index either way. The selection then moves to the row after the old one, or to row
        // 0.
        Integer selectedRow = zapperMemoryTable.getSelectedRow();
        model.insertRowAfter( selectedRow, true );
        if( selectedRow > -1 )
            zapperMemoryTable.changeSelection(selectedRow+1, 1, false, false);
        else
            zapperMemoryTable.changeSelection(0, 1, false, false);
        // Refreshes the usage counter and the add buttons, whose enabled state depends on
        // canAddHeader and canAddFrequency of the now larger model.
        enableControls( true );
    }//GEN-LAST:event_btnAddHeaderZMActionPerformed

    private void btnAddFrequencyZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddFrequencyZMActionPerformed
        Integer selectedRow = zapperMemoryTable.getSelectedRow();
        // Three cases. A selected expanded header or a selected frequency gets a new frequency row
        // right after it. A selected collapsed header is refused with a message. With no
        // selection, a new record is appended and the last row is selected.
        if( selectedRow > -1 ) {
            ZapperMemoryRecord selectedRecord = model.getRecordAt( selectedRow );
            if( selectedRecord.isHeader() ) {
                if( selectedRecord.getExpanded() ) {
                    model.insertRowAfter( selectedRow, false );
                    zapperMemoryTable.changeSelection(selectedRow+1, 1, false, false);
                }
                else {
                    JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_ADD_FREQUENCY"), Languages.getTranslation("MSG_ADD_FREQ_ONLY_TO_EXP_GROUP"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else {
                model.insertRowAfter( selectedRow, false );
                zapperMemoryTable.changeSelection(selectedRow+1, 1, false, false);
            }
        }
        else {
            // With no row selected, the new record is built from fixed constructor values and
            // handed to addRecord; the last table row is then selected.
            ZapperMemoryRecord newFrequency = new ZapperMemoryRecord( true, 1000L, 1000L, 0L, 3L, 0L, 30);
            model.addRecord( newFrequency );
            zapperMemoryTable.changeSelection(zapperMemoryTable.getRowCount()-1, 1, false, false);
        }
        enableControls( true );
    }//GEN-LAST:event_btnAddFrequencyZMActionPerformed

    private void btnExpandAllZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExpandAllZMActionPerformed
        model.setAllExpanded( true );
    }//GEN-LAST:event_btnExpandAllZMActionPerformed

    private void btnCollapseAllZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCollapseAllZMActionPerformed
        model.setAllExpanded( false );
    }//GEN-LAST:event_btnCollapseAllZMActionPerformed

    /**
     *  Edit record
     */
    public void editRecord() {
        // one row
        if( zapperMemoryTable.getSelectedRowCount() == 1 ) {
            // Single-row edit. The index is kept so that the same row can be selected again after
            // the modal editor closes.
            int selectedRowIndex = zapperMemoryTable.getSelectedRow();
            ZapperMemoryRecord original = model.getRecordAt( zapperMemoryTable.getSelectedRow() );
            // The editor is given the model's record for the selected row, fetched a second time.
            // original holds the first fetch, and that reference is what goes back into the model
            // on cancel.
            ZapperMemoryEdit memoryEdit = new ZapperMemoryEdit(null, this, true, model.getRecordAt(zapperMemoryTable.getSelectedRow()), true);
            memoryEdit.setShowSeconds( true );
            memoryEdit.setShowSubFrequencyOffer( false );
            memoryEdit.reScale( actualSize );
            // Headers and frequency records open the editor in different modes: false for a
            // header, true for a frequency.
            if( original.isHeader() )
                memoryEdit.selectEditMode(false);
            else
                memoryEdit.selectEditMode(true);
            // The check-rules preference is loaded into the editor before it opens and saved from
            // it after it closes, whether or not OK was pressed.
            memoryEdit.setCheckRules( RavoRifeProperties.getCheckRules() );
            memoryEdit.checkValuesInterval( true );
            memoryEdit.setLocationRelativeTo( null );
            memoryEdit.setAlwaysOnTop( true );
            memoryEdit.setVisible( true );
            RavoRifeProperties.setCheckRules( memoryEdit.getCheckRulesSelected() );
            // On OK, whatever getRecord returns replaces the row; otherwise the reference fetched
            // before opening is stored back.
            if( memoryEdit.wasPressedOK() )
                model.setRecordAt(zapperMemoryTable.getSelectedRow(), memoryEdit.getRecord());
            else
                model.setRecordAt(zapperMemoryTable.getSelectedRow(), original);
            zapperMemoryTable.changeSelection(selectedRowIndex, 0, false, false);
        }
        // more rows
        else if( zapperMemoryTable.getSelectedRowCount() > 1 ) {
            List<ZapperMemoryRecord> selectedFrequencies = new ArrayList<ZapperMemoryRecord>();
            // Multi-row edit: the editor is prefilled from the selected row with the largest
            // minimal cure length. A fixed frequency, where from equals to, counts as 0 seconds.
            // Otherwise the length comes from countMinimalCureLength, with frequencies and shift
            // speed divided by 1000. The search starts at 1 and uses a strict comparison, so rows
            // of 0, 5 and 5 seconds pick the second row. If no row exceeds 1 second, the first
            // selected row is used.
            int minimalLength = 1;
            int indexWithMinimalLength = 0;
            int i;
            for( i=0; i<zapperMemoryTable.getSelectedRows().length; i++ ) {
                ZapperMemoryRecord frequency = model.getRecordAt(zapperMemoryTable.getSelectedRows()[i]);
                selectedFrequencies.add( frequency );
                int lengthInSeconds;
                if ( frequency.getFrequencyFrom() == frequency.getFrequencyTo() )
                    lengthInSeconds = 0;
                else
                    lengthInSeconds = FrequencyFormCheck.countMinimalCureLength(frequency.getFrequencyFrom() / 1000., frequency.getFrequencyTo() / 1000., frequency.getShiftSpeed() / 1000.);
                if( lengthInSeconds > minimalLength ) {
                    minimalLength = lengthInSeconds;
                    indexWithMinimalLength = selectedFrequencies.size() - 1;
                }
            }
            
            // indexWithMinimalLength counts positions in selectedFrequencies, which line up with
            // getSelectedRows, so it maps back to the same table row.
            ZapperMemoryRecord source = model.getRecordAt(zapperMemoryTable.getSelectedRows()[indexWithMinimalLength]);
            // A fresh record copies the template's fields, so the editor never works on a row held
            // by the model; only time and voltage are later taken from it.
            ZapperMemoryRecord frequency = new ZapperMemoryRecord();
            frequency.setFrequencyFrom( source.getFrequencyFrom() );
            frequency.setFrequencyTo( source.getFrequencyTo() );
            frequency.setShiftSpeed( source.getShiftSpeed() );
            frequency.setIsFrequencyHz( source.isFrequencyHz() );
            frequency.setLengthMinutes( source.getLengthMinutes() );
            frequency.setLengthSeconds( source.getLengthSeconds() );
            frequency.setVoltage( source.getVoltage() );
            ZapperMemoryEdit memoryEdit = new ZapperMemoryEdit(null, this, true, frequency, true);
            memoryEdit.setShowSeconds( true );
            memoryEdit.setShowSubFrequencyOffer( false );
            // The editor is narrowed to time and voltage, its rule checks are switched off and its
            // voltage-only option is enabled; getVoltageOnly below reads that choice back.
            memoryEdit.setShowTimeVoltageOnly();
            memoryEdit.enableCheckRules( false );
            memoryEdit.enableVoltageOnly( true );
            memoryEdit.reScale( actualSize );
            memoryEdit.setCheckRules( RavoRifeProperties.getCheckRules() );
            memoryEdit.setLocationRelativeTo( null );
            memoryEdit.setVisible( true );
            RavoRifeProperties.setCheckRules( memoryEdit.getCheckRulesSelected() );
            if( memoryEdit.wasPressedOK() ) {
                // On OK the choice splits. Without voltage-only, every selected row gets the
                // edited minutes, seconds and voltage through setTimeAndVoltage; with it, only the
                // voltage changes. Rows are fetched from the model and changed in place, so the
                // selection must stay as it was while the loops run.
                if( !memoryEdit.getVoltageOnly() ) {
                    long newMinutes = memoryEdit.getRecord().getLengthMinutes();
                    long newSeconds = memoryEdit.getRecord().getLengthSeconds();
                    int newVoltage = memoryEdit.getRecord().getVoltage();
                    for( i=0; i<zapperMemoryTable.getSelectedRows().length; i++ )
                        model.getRecordAt(zapperMemoryTable.getSelectedRows()[i]).setTimeAndVoltage( newMinutes, newSeconds, newVoltage );
                }
                else {
                    int newVoltage = memoryEdit.getRecord().getVoltage();
                    for( i=0; i<zapperMemoryTable.getSelectedRows().length; i++ )
                        model.getRecordAt(zapperMemoryTable.getSelectedRows()[i]).setVoltage( newVoltage );
                }
                // The model's times are recounted because record lengths may have changed, and
                // only then is the table repainted.
                model.recountTimes();
                zapperMemoryTable.repaint();
            }
        }
        // Runs after either branch, and also when nothing is selected, to refresh the buttons and
        // the usage counter.
        enableControls( true );
    }
    
    private void btnEditZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditZMActionPerformed
        editRecord();
    }//GEN-LAST:event_btnEditZMActionPerformed

    private void btnSaveToFileZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveToFileZMActionPerformed
        // Saving to a file needs the model's approval: checkIfCanSave receives this dialog and may
        // decline. countHeaderReferences then runs before any record is turned into packets, as in
        // the FRAM write.
        boolean canSave = model.checkIfCanSave( this );
        if( canSave ) {
            model.countHeaderReferences();
            List<PacketCmdWriteZapperMemory> allPackets = new ArrayList<PacketCmdWriteZapperMemory>();
            int address = 0;
            for( ZapperMemoryRecord record : model.getRecords() ) {
                // Each record gets the running start address. A first record of 2 packets covers
                // addresses 0 and 11, and the next record starts at 22.
                List<PacketCmdWriteZapperMemory> packets = record.getPackets(address);
                allPackets.addAll( packets );
                // 11 addresses per packet, as in the write to the Zapper.
                address += packets.size() * 11;
            }
            String result="";
            fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
            fileChooser.setDialogTitle( Languages.getTranslation("MSG_ZAPPER_FRAM_TO_FILE") );
            fileChooser.setApproveButtonText(Languages.getTranslation("SAVE"));
            fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory( "Zapper_Fram_export"));
            fileChooser.setAcceptAllFileFilterUsed( false );
            removeFileFilters();
            FileNameExtensionFilter filter = new FileNameExtensionFilter(Languages.getTranslation("FILES_DOT").concat( ZAPPER_FRAM_FILE_EXTENSION ), ZAPPER_FRAM_FILE_EXTENSION );
            fileChooser.setFileFilter( filter );
            fileChooser.setSelectedFile( new File("") );
            // An open dialog is used for saving, with its approve button relabelled. Accept-all is
            // off, so only the .fzam filter is offered. The table is refreshed straight after the
            // chooser closes, and again at the end.
            int returnVal = fileChooser.showOpenDialog(this);
            model.fireTableDataChanged();
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File fileFRAM = fileChooser.getSelectedFile();
                // The chosen path is remembered as the next export directory before any extension
                // is added.
                RavoRifeProperties.setDirectory("Zapper_Fram_export", new File(fileFRAM.getAbsolutePath()) );
                // A name without the extension gets it appended: memory becomes memory.fzam, while
                // memory.fzam stays as it is.
                if( !fileFRAM.getAbsolutePath().endsWith( ".".concat( ZAPPER_FRAM_FILE_EXTENSION ) ) )
                    fileFRAM = new File( fileFRAM.getAbsolutePath().concat( "." ).concat(ZAPPER_FRAM_FILE_EXTENSION ) );
                // exportFRAM returns text instead of throwing for file errors: either the success
                // text or the formatted error. That text is shown in an information box either
                // way.
                result = exportFRAM( fileFRAM, allPackets );
                JOptionPane.showMessageDialog(this, result, Languages.getTranslation("MSG_EXP_FRAM_FILE"), JOptionPane.INFORMATION_MESSAGE);
                if( makeStatusBarUpdating )
                    updateStatusBar( Languages.getTranslation("RECS_WRITTEN_TO_FILE"), false, 0);
            }
            else
                JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_NO_FILE_NO_EXPORT"), Languages.getTranslation("EXPORT_TO_FILE"), JOptionPane.CANCEL_OPTION );
        }
        model.fireTableDataChanged();
    }//GEN-LAST:event_btnSaveToFileZMActionPerformed

    private void btnLoadFromFileZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLoadFromFileZMActionPerformed
        // Loading from a file replaces the whole table. importFRAM sets importOK and
        // importMessage, and conversion may clear importOK and replace the message, which is why
        // importOK is tested twice.
        fileChooser.setDialogTitle( Languages.getTranslation("MSG_ZAPPER_FRAM_FROM_FILE") );
        fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        fileChooser.setApproveButtonText(Languages.getTranslation("MSG_LOAD"));
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory( "Zapper_Fram_import"));
        removeFileFilters();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(Languages.getTranslation("FILES_DOT").concat( ZAPPER_FRAM_FILE_EXTENSION ), ZAPPER_FRAM_FILE_EXTENSION );
        fileChooser.setFileFilter( filter );
        fileChooser.setSelectedFile( new File("") );
        int returnVal = fileChooser.showOpenDialog(this);
        model.fireTableDataChanged();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileFRAM = fileChooser.getSelectedFile();
            RavoRifeProperties.setDirectory("Zapper_Fram_import", new File(fileFRAM.getAbsolutePath()) );
            List<PacketReqReadZapperMemory> packets = importFRAM( fileFRAM );
            if( importOK ) {
                List<ZapperMemoryRecord> newRecords = convertPacketsToRecords(packets);
                // After a failed conversion setRecords is skipped, so the table keeps its old
                // records.
                if( importOK )
                    model.setRecords( newRecords );
                // Shown after conversion too, so when conversion fails this information box
                // carries the conversion's error text.
                JOptionPane.showMessageDialog(this, importMessage, Languages.getTranslation("MSG_FRAM_IMP_FILE"), JOptionPane.INFORMATION_MESSAGE);
            }
            else
                JOptionPane.showMessageDialog(this, importMessage, Languages.getTranslation("MSG_FRAM_IMP_FILE"), JOptionPane.ERROR_MESSAGE);
            // The status line reports records read whenever a file was chosen and the flag is set,
            // even if the import failed.
            if( makeStatusBarUpdating )
                updateStatusBar(Languages.getTranslation("MSG_RECS_FILE_READ"), false, 0);
        }
        else
            JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_NO_FILE_NO_IMPORT"), Languages.getTranslation("MSG_IMPORT_FROM_FILE"), JOptionPane.CANCEL_OPTION );
        model.fireTableDataChanged();
    }//GEN-LAST:event_btnLoadFromFileZMActionPerformed

    /**
     * Convert read packets to records
     * @param packets read packets
     * @return converted packets to records
     */
    public List<ZapperMemoryRecord> convertPacketsToRecords( List<PacketReqReadZapperMemory> packets ) {
        // Turns decoded packets into table records. A header takes two consecutive header packets
        // whose name parts are joined; each frequency packet becomes one record. For H1, H2, F, F
        // the result is one header named from H1 and H2, then two frequencies. The loop runs only
        // while importOK is true, so callers reset it first; importFRAM and framReadFinished both
        // do.
        List<ZapperMemoryRecord> newRecords = new ArrayList<ZapperMemoryRecord>();
        ZapperMemoryRecord newRecord = new ZapperMemoryRecord();
        boolean firstHeaderRecord = true;
        boolean continueReading = true;
        for( int i=0; i<packets.size() && importOK && continueReading; i++ ) {
            PacketReqReadZapperMemory packet = packets.get( i );
            // Packets whose status byte is -1 are skipped entirely and do not break a header pair.
            if( packet.getStatusByte() != -1 ) {
                if( packet.isHeaderRecord() ) {
                    // First half of a header: a new record is started but not added yet. If the
                    // packets end here, the half header is dropped.
                    if( firstHeaderRecord ) {
                        newRecord = new ZapperMemoryRecord();
                        newRecord.setIsHeader(true);
                        newRecord.setCureName( packet.getTranslatedCureName() );
                        firstHeaderRecord = false;
                    }
                    else {
                        // Second half: its name part is appended and the finished header is added,
                        // so the next header packet starts a new pair.
                        newRecord.setCureName( newRecord.getCureName().concat( packet.getTranslatedCureName() ) );
                        newRecords.add( newRecord );
                        firstHeaderRecord = true;
                    }
                }
                else {
                    // A frequency packet is accepted only outside a header pair. Its record takes
                    // bounds, shift speed, frequency regime, length and voltage from the packet.
                    if( firstHeaderRecord ) {
                        newRecord = new ZapperMemoryRecord();
                        newRecord.setIsHeader( false );
                        newRecord.setLowerBound( packet.getLowerBound() );
                        newRecord.setUpperBound( packet.getUpperBound() );
                        newRecord.setShiftSpeed( packet.getShiftSpeed() );
                        newRecord.setIsFrequencyHz( packet.getFrequencyRegimeBoolean() );
                        newRecord.setLengthMinutes( packet.getCureLengthMinutes() );
                        newRecord.setLengthSeconds( packet.getCureLengthSeconds() );
                        newRecord.setVoltage( packet.getVoltage() );
                        newRecords.add( newRecord );
                    }
                    else {
                        // A frequency between the two halves of a header aborts conversion. The
                        // records built so far are still returned, but both callers check importOK
                        // and discard them.
                        importOK = false;
                        importMessage = Languages.getTranslation("MSG_ZAPPER_FRAM_MISSING_SECOND_HEADER");
                    }
                }
            }
        }
        return newRecords;
    }

    /**
     * Load record with Rife status from Zapper
     */
    private void loadStatusRecordFromZapper() {
        // Starts a background read of the single status record. The controller's readiness string
        // is compared with the READ_FRAM_CAN_START token, and any other value is appended to the
        // message shown.
        String notReadyReason = Languages.getTranslation("R_NO_READ");
        String readFramReason = rifeControler.canStartReadWriteFRAM();
        if( !readFramReason.equals("READ_FRAM_CAN_START") ) {
            notReadyReason = notReadyReason.concat( " ".concat( readFramReason ) );
            JOptionPane.showMessageDialog( this, notReadyReason, Languages.getTranslation("R_READ_MEM"), JOptionPane.ERROR_MESSAGE );
            // After the error box, the handler waits up to 500 ms on this dialog's monitor; wait
            // releases the lock while waiting, and an interrupt is only logged.
            synchronized( this ) {
                try {
                    this.wait( 500 );
                } catch( InterruptedException ex ) {
                    logger.logFramReader( ex.toString() );
                }
            }
            return;
        }
        // Both stacks are emptied so that no command or packet left from an earlier transfer
        // reaches the new reader.
        commandStack.clear();
        framReadPacketStack.clearAllPackets();
        // Set before the reader exists so that framReadFinished treats the packets as the status
        // record and writes it back instead of loading the table. If the readiness check above
        // fails, the flag stays false and framWriteFinished ends the transfer.
        readingStatusByte = true;
        // Start and end address are equal, so the range covers only the status record address.
        framReader = new FramReader( STATUS_RECORD_ADDRESS, STATUS_RECORD_ADDRESS, framReadPacketStack, commandStack, this, logger );
        framReader.setReadingStatusRecord( true );
        readWriteOn = true;
        updateStatusBar(Languages.getTranslation("R_READ_RIFE_RECS"), true, 0);
        // The reader is registered with the read packet stack before its thread starts.
        framReadPacketStack.setReaderToNotify( framReader );
        Thread framReadThread = new Thread( framReader );
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        // Online start is suspended for the transfer and restored in framReadFinished. Controls
        // are not disabled here because this read only follows a memory write, which already
        // disabled them.
        rifeInstrument.temporaryDisableOnlineStart();
        framReadThread.start();
    }
    
    private void btnLoadFromZapperZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLoadFromZapperZMActionPerformed
        // Reads the frequency area from FIRST_FRAM_ADDRESS through LAST_FRAM_ADDRESS on a
        // background thread; framReadFinished converts the packets into records.
        String notReadyReason = Languages.getTranslation("R_NO_READ");
        String readFramReason = rifeControler.canStartReadWriteFRAM();
        if( !readFramReason.equals("READ_FRAM_CAN_START") ) {
            notReadyReason = notReadyReason.concat( " ".concat( readFramReason ) );
            JOptionPane.showMessageDialog( this, notReadyReason, Languages.getTranslation("R_READ_MEM"), JOptionPane.ERROR_MESSAGE );
            synchronized( this ) {
                try {
                    this.wait( 500 );
                } catch( InterruptedException ex ) {
                    logger.logFramReader( ex.toString() );
                }
            }
            return;
        }
        commandStack.clear();
        framReadPacketStack.clearAllPackets();
        framReader = new FramReader( FIRST_FRAM_ADDRESS, LAST_FRAM_ADDRESS, framReadPacketStack, commandStack, this, logger );
        // The table is emptied before the read starts, so if the read fails it stays empty rather
        // than showing the old records.
        model.clearRecords();
        zapperMemoryTable.repaint();
        readWriteOn = true;
        updateStatusBar(Languages.getTranslation("R_READ_RIFE_RECS"), true, 0);
        framReadPacketStack.setReaderToNotify( framReader );
        Thread framReadThread = new Thread( framReader );
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        rifeInstrument.temporaryDisableOnlineStart();
        // Every control is disabled for the transfer, and enableControls leaves them alone while
        // readWriteOn is true; framReadFinished enables them again.
        enableAll( false );
        framReadThread.start();
    }//GEN-LAST:event_btnLoadFromZapperZMActionPerformed

    private void btnSaveToZapperZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveToZapperZMActionPerformed
        // Writes the whole table to FRAM and, on success, triggers the status-record read and
        // write-back through framWriteFinished. Writes use the same readiness check and token as
        // reads.
        String notReadyReason = Languages.getTranslation("R_NO_WRITE");
        String writeFramReason = rifeControler.canStartReadWriteFRAM();
        if( !writeFramReason.equals("READ_FRAM_CAN_START") ) {
            notReadyReason = notReadyReason.concat( writeFramReason );
            JOptionPane.showMessageDialog( this, notReadyReason, Languages.getTranslation("R_WRITE_MEM"), JOptionPane.ERROR_MESSAGE );
            synchronized( this ) {
                try {
                    this.wait( 500 );
                } catch( InterruptedException ex ) {
                    logger.logFramReader( ex.toString() );
                }
            }
            return;
        }
        
        // Header references are recounted before packets are built, as in the file save.
        model.countHeaderReferences();
        List<PacketCmdWriteZapperMemory> packetsToWrite = new ArrayList<PacketCmdWriteZapperMemory>();
        int address = 0;
        int numberOfPackets = 0;
        for( ZapperMemoryRecord record : model.getRecords() ) {
            List<PacketCmdWriteZapperMemory> packets = record.getPackets( address );
            packetsToWrite.addAll( packets );
            // Addresses advance by 11 per packet, so the running address always equals
            // numberOfPackets times 11, which the padding below relies on.
            address += (packets.size() * 11);
            numberOfPackets += packets.size();
        }
        // fill empty packets
        for( int packetIndex=numberOfPackets; packetIndex<ZapperMemoryTableModel.MAX_RECORDS; packetIndex++ ) {
            // Padding fills every packet slot up to MAX_RECORDS with empty content: with 5 real
            // packets at addresses 0 to 44, the empty ones start at 55. When the records already
            // reach MAX_RECORDS packets, nothing is added.
            PacketCmdWriteZapperMemory emptyPacket = new PacketCmdWriteZapperMemory(APacket.EMPTY_ZAPPER_CONTENT);
            emptyPacket.setAddress( packetIndex * 11 );
            packetsToWrite.add( emptyPacket );
        }
        
        // frames to write
        framWriter = new FramWriter( packetsToWrite, framWritePacketStack, commandStack, this, logger );
        // readWriteOn stays true through the chained status read and write; framWriteFinished
        // clears it only when neither status step is pending.
        readWriteOn = true;
        updateStatusBar(Languages.getTranslation("R_WRITE_RIFE_RECS"), true, 0);
        framWritePacketStack.setWriterToNotify( framWriter );
        Thread framWriteThread = new Thread( framWriter );
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        rifeInstrument.temporaryDisableOnlineStart();
        // Controls stay disabled until a finish callback calls enableAll(true).
        enableAll( false );
        framWriteThread.start();
    }//GEN-LAST:event_btnSaveToZapperZMActionPerformed

    /**
     * Write status record to Zapper
     * @param statusRecordContent status record packet contents
     */
    private void writeStatusRecordToZapper( byte[] statusRecordContent ) {
        // Writes the modified status record back as a single packet at STATUS_RECORD_ADDRESS. It
        // is called from framReadFinished after readingStatusByte was cleared.
        String notReadyReason = Languages.getTranslation("R_NO_WRITE");
        String writeFramReason = rifeControler.canStartReadWriteFRAM();
        if( !writeFramReason.equals("READ_FRAM_CAN_START") ) {
            notReadyReason = notReadyReason.concat( writeFramReason );
            JOptionPane.showMessageDialog( this, notReadyReason, Languages.getTranslation("R_WRITE_MEM"), JOptionPane.ERROR_MESSAGE );
            synchronized( this ) {
                try {
                    this.wait( 500 );
                } catch( InterruptedException ex ) {
                    logger.logFramReader( ex.toString() );
                }
            }
            return;
        }
        List<PacketCmdWriteZapperMemory> packetsToWrite = new ArrayList<PacketCmdWriteZapperMemory>();
        
        PacketCmdWriteZapperMemory statusRecordPacket = new PacketCmdWriteZapperMemory(statusRecordContent);
        statusRecordPacket.setAddress( STATUS_RECORD_ADDRESS );
        packetsToWrite.add( statusRecordPacket );
        
        // frames to write
        writingStatusByte = true;
        // writingStatusByte is set just before this, so framReadFinished keeps the transfer on
        // after this method returns, and framWriteFinished knows that a status write ended. If the
        // readiness check failed, the flag stays false and framReadFinished ends the transfer
        // itself.
        framWriter = new FramWriter( packetsToWrite, framWritePacketStack, commandStack, this, logger );
        readWriteOn = true;
        updateStatusBar(Languages.getTranslation("R_WRITE_RIFE_RECS"), true, 0);
        framWritePacketStack.setWriterToNotify( framWriter );
        Thread framWriteThread = new Thread( framWriter );
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        // Controls stay disabled from the memory write, so enableAll is not called here.
        rifeInstrument.temporaryDisableOnlineStart();
        framWriteThread.start();
    }

    private void btnDeleteZMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeleteZMActionPerformed
        // Deletes every selected row in one call, then refreshes the buttons and the usage
        // counter.
        model.deleteSelectedRows( zapperMemoryTable.getSelectedRows() );
        enableControls( true );
    }//GEN-LAST:event_btnDeleteZMActionPerformed

    private void btnImportRifeClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImportRifeClipboardActionPerformed
        // Imports batches from an encrypted cache file into the table. The chooser is shared with
        // the FRAM file dialogs, so mode, filter, title, approve text and directory are all set
        // again.
        fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        removeFileFilters();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Soubory .".concat( CACHE_FILE_EXTENSION ), CACHE_FILE_EXTENSION );
        fileChooser.setFileFilter( filter );
        fileChooser.setDialogTitle( Languages.getTranslation("CACHE_UPDATE") );
        fileChooser.setApproveButtonText( Languages.getTranslation("TXT_LOAD") );
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("Cache_import"));
        fileChooser.setSelectedFile( new File("") );
        int returnVal = fileChooser.showOpenDialog(this);
        model.fireTableDataChanged();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileWithCache = fileChooser.getSelectedFile();
            RavoRifeProperties.setDirectory("Cache_import", new File( fileWithCache.getPath()) );
            // The chosen path is remembered for the next cache import; loadCache reports success
            // or failure itself.
            loadCache( fileWithCache );
        }
        else {
            JOptionPane.showMessageDialog( this, Languages.getTranslation("NO_FILE_NO_CACHE_LOAD"), Languages.getTranslation("CACHE_UPDATE"), JOptionPane.CANCEL_OPTION);
            model.fireTableDataChanged();
        }
        enableControls( true );
    }//GEN-LAST:event_btnImportRifeClipboardActionPerformed

    private void loadCache( File file ) {
        String message = Languages.getTranslation("MESSAGE_IMPORT_CACHE_OK");
        try {
            // The whole file is read into one array sized from file.length, with a single read
            // call, before decryption.
            BufferedInputStream bis = new BufferedInputStream( new FileInputStream( file ) );
            byte[] content = new byte[(int) file.length()];
            bis.read( content );
            bis.close();
            // Decryption works on the whole content; a decryption failure lands in the catch below
            // like any parse error.
            byte[] decryptedData = EncDec.decryptData( content, EncDec.getKey( logger, "CACHE_KEY_PLACEHOLDER" ), logger, "CACHE_KEY_PLACEHOLDER" );
            ByteArrayInputStream bais = new ByteArrayInputStream( decryptedData );
            InputStreamReader isr = new InputStreamReader( bais, "UTF-8" );
            BufferedReader input = new BufferedReader( isr );
            boolean canGoOn = true;
            String line;
            List<BatchBufferData> newBatches = new ArrayList<BatchBufferData>();
            // Reading stops at the end of the input or when canGoOn turns false.
            while( ( (line = input.readLine() ) != null ) && canGoOn ) {
                // A batch description with line breaks spans several lines.
                line = PatogenData.readRecord( line, input );
                // The first two tokens are the name and the description of the batch.
                StringTokenizer tokenizer = new StringTokenizer( line, ";" );
                String patientName = tokenizer.nextToken();
                String batchName = tokenizer.nextToken();
                // The offset is the two name lengths plus two separators. For Ann;Set 1;x;y it is
                // 3+1+5+1 = 10, which leaves x;y with its semicolon kept for PatogenData.
                String frekvData = line.substring(patientName.length()+1+batchName.length()+1, line.length());
                PatogenData frekv = new PatogenData( frekvData );
                // Lines sharing both name and description go to one batch, found by linear search;
                // the first such line creates the batch at the end of the list.
                int batchFound = -1;
                for( int i=0; i<newBatches.size() && batchFound==-1; i++ )
                    if( newBatches.get( i ).getName().equals(patientName) && newBatches.get( i ).getDescription().equals(batchName) )
                        batchFound = i;
                if( batchFound == -1 ) {
                    newBatches.add( new BatchBufferData(patientName,batchName) );
                    batchFound = newBatches.size() - 1;
                }
                // Each line contributes one record from getDBFrequencyRecord(-1L) to its batch.
                newBatches.get(batchFound).getFrequencies().add( frekv.getDBFrequencyRecord( -1L ));
            }
            // Records reach the model only after every line has parsed. Any exception, including a
            // line with fewer than two tokens, adds nothing; it is logged and reported.
            if( canGoOn )
                model.addFromCache( newBatches );
            JOptionPane.showMessageDialog( this, message, Languages.getTranslation("CACHE_UPDATE"), JOptionPane.INFORMATION_MESSAGE );
        } catch( Exception ex ) {
            // Logger output is switched on only for this entry and off again. The user then sees
            // the file path in the error message, and nothing is added to the model.
            logger.enableOutput( true );
            logger.logDB( "BufferFrame", ex.toString() );
            logger.enableOutput( false );
            message = String.format(Languages.getTranslation("ERR_READ_FILE"), file.getAbsolutePath() );
            JOptionPane.showMessageDialog( this, message, Languages.getTranslation("CACHE_UPDATE"), JOptionPane.ERROR_MESSAGE );
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  F I L E   C H O O S E R   F U N C T I O N S
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create File Chooser with translated texts
     */    
    private void createFileChooser() {
        // The chooser's labels come from UIManager defaults, which are read when a chooser is
        // built, so every put must come before the JFileChooser below. These are global defaults,
        // so choosers created later elsewhere get the same texts.
        UIManager.put("FileChooser.openDialogTitleText", Languages.getTranslation("openDialogTitleText")); // no I18N
        UIManager.put("FileChooser.lookInLabelText", Languages.getTranslation("lookInLabelText")); // no I18N
        UIManager.put("FileChooser.openButtonText", Languages.getTranslation("openButtonText")); // no I18N
        UIManager.put("FileChooser.cancelButtonText", Languages.getTranslation("btnCancel")); // no I18N
        UIManager.put("FileChooser.fileNameLabelText", Languages.getTranslation("fileNameLabelText")); // no I18N
        UIManager.put("FileChooser.filesOfTypeLabelText", Languages.getTranslation("filesOfTypeLabelText")); // no I18N
        UIManager.put("FileChooser.openButtonToolTipText", Languages.getTranslation("openButtonToolTipText")); // no I18N
        UIManager.put("FileChooser.cancelButtonToolTipText", Languages.getTranslation("cancelButtonToolTipText")); // no I18N
        UIManager.put("FileChooser.fileNameHeaderText", Languages.getTranslation("fileNameHeaderText")); // no I18N
        UIManager.put("FileChooser.upFolderToolTipText", Languages.getTranslation("upFolderToolTipText")); // no I18N
        UIManager.put("FileChooser.homeFolderToolTipText", Languages.getTranslation("homeFolderToolTipText")); // no I18N
        UIManager.put("FileChooser.newFolderToolTipText", Languages.getTranslation("newFolderToolTipText")); // no I18N
        UIManager.put("FileChooser.listViewButtonToolTipText", Languages.getTranslation("listViewButtonToolTipText")); // no I18N
        UIManager.put("FileChooser.newFolderButtonText", Languages.getTranslation("newFolderButtonText")); // no I18N
        UIManager.put("FileChooser.renameFileButtonText", Languages.getTranslation("renameFileButtonText")); // no I18N
        UIManager.put("FileChooser.deleteFileButtonText", Languages.getTranslation("deleteFileButtonText")); // no I18N
        UIManager.put("FileChooser.filterLabelText", Languages.getTranslation("filterLabelText")); // no I18N
        UIManager.put("FileChooser.detailsViewButtonToolTipText", Languages.getTranslation("detailsViewButtonToolTipText")); // no I18N
        UIManager.put("FileChooser.fileSizeHeaderText", Languages.getTranslation("fileSizeHeaderText")); // no I18N
        UIManager.put("FileChooser.fileDateHeaderText", Languages.getTranslation("fileDateHeaderText")); // no I18N
        // One chooser serves all file dialogs here, and each handler resets its settings before
        // showing it.
        fileChooser = new JFileChooser();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  O T H E R   F U N C T I O N S
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Encode byte content of bytes
     * @param content bytes to code (array of bytes)
     * @param key crypt key
     * @return encrypted bytes
     */
    private byte[] codeByteContent(byte[] content, SecretKey key ) {
        // Encrypts one packet's bytes with the given key; exportFRAM calls it once per packet, so
        // each packet is encrypted separately.
        return EncDec.encryptData( content, key, logger, "ENCRYPTION_KEY_PLACEHOLDER" );
    }
    
    /**
     * Decrypt byte content of bytes
     * @param content bytes to be decoded (array of bytes)
     * @param key crypt key
     * @return decrypted bytes
     */
    private byte[] decodeByteContent(byte[] content, SecretKey key ) throws Exception {
        // Counterpart of codeByteContent; importFRAM calls it once per 32-byte block and treats
        // any exception as a damaged file.
        return EncDec.decryptData( content, key, logger, "ENCRYPTION_KEY_PLACEHOLDER" );
    }
    
    /**
     * Export records to Zapper frequency memory file
     * @param fileFram file to export to
     * @param records records to be exported
     * @return export result text
     */
    private String exportFRAM( File fileFram, List<PacketCmdWriteZapperMemory> records ) {
        // Writes the encrypted packets one after another, with no header or count. importFRAM
        // reads the file back in 32-byte blocks, so a round trip relies on each encrypted packet
        // being 32 bytes long.
        String result = "Export záznamů proběhl úspěšně";
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // The key is fetched once and used for every packet.
        SecretKey key = EncDec.getKey( logger, "ENCRYPTION_KEY_PLACEHOLDER" );
        try {
            fos = new FileOutputStream( fileFram );
            bos = new BufferedOutputStream( fos );
            for( PacketCmdWriteZapperMemory record : records )
                bos.write( codeByteContent( record.getContent(), key ) );
            // The buffer is flushed so that all packets reach the file stream before the result is
            // returned.
            bos.flush();
        } catch( FileNotFoundException ex ) {
            logger.logFramWriter( ex.toString() );
            // File errors are logged and turned into the returned message.
            result = String.format(Languages.getTranslation("FILE_WRITE_ERROR_S"), ex.toString());
        } catch( IOException ex ) {
            logger.logFramWriter( ex.toString() );
            result = String.format(Languages.getTranslation("FILE_WRITE_ERROR_S"), ex.toString());
        }
        return result;
    }
    
    /**
     * Import records from Zapper frequency memory file
     * @param fileFram file to import from
     * @return packets read from the file
     */
    private List<PacketReqReadZapperMemory> importFRAM( File fileFram ) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        // One 32-byte buffer is reused for every block, so each block is decoded before the next
        // read.
        byte[] content = new byte[32];
        List<PacketReqReadZapperMemory> records = new ArrayList<PacketReqReadZapperMemory>();
        SecretKey key = EncDec.getKey( logger, "ENCRYPTION_KEY_PLACEHOLDER" );
        // Both outcome fields start as success. Any failure below replaces the message and clears
        // importOK, which also ends the loop.
        importMessage = Languages.getTranslation("IMPORT_SUCC");
        importOK = true;
        try {
            fis = new FileInputStream( fileFram );
            bis = new BufferedInputStream( fis );
            boolean cont = true;
            while( cont && importOK ) {
                int readBytes = bis.read( content );
                // Each full 32-byte block is decrypted and parsed into a packet; a decryption or
                // parse exception marks the file as damaged.
                if( readBytes == 32 ) {
                    try {
                        records.add( new PacketReqReadZapperMemory( decodeByteContent(content, key) ) );
                    }
                    catch( Exception e ) {
                        importMessage = Languages.getTranslation("FILE_DAM");
                        importOK = false;
                    }
                }
                else if( readBytes > 0 ) {
                    // A short tail fails the import as an incomplete record: a 70-byte file yields
                    // two full blocks, then 6 bytes. A read of -1 at the end of the file ends the
                    // loop normally.
                    importMessage = Languages.getTranslation("INC_REC_IN_FILE");
                    importOK = false;
                }
                else
                    cont = false;
            }
        } catch( FileNotFoundException ex ) {
            logger.logFramWriter( ex.toString() );
            importMessage = String.format( Languages.getTranslation("FILE_READ_ERROR_S"), ex.toString() );
            importOK = false;
        } catch( IOException ex ) {
            logger.logFramWriter( ex.toString() );
            importMessage = String.format( Languages.getTranslation("FILE_READ_ERROR_S"), ex.toString() );
            importOK = false;
        }
        // Packets read before a failure are still returned; callers rely on importOK to decide
        // whether to use them.
        return records;
    }
    
    /**
     * Setup components
     */
    private void setupComponents() {
        // Zapper buttons
        btnLoadFromZapperZM.setVisible( enableZapperOptions );
        // Visibility follows enableZapperOptions, which is false when the constructor calls this
        // method.
        btnSaveToZapperZM.setVisible( enableZapperOptions );
        
        // All columns share in resizing, so the table fills the dialog width.
        zapperMemoryTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
    }
    
    /**
     * Update status bar
     * @param text text
     * @param showProgress show progress bar
     * @param progress value of progress bar
     */
    public void updateStatusBar( String text, boolean showProgress, int progress ) {
        // Writes to lblStatus, not lblStatusBar. A null text shows as a blank, and a leading space
        // is always added, so Ready is shown with a space before it.
        String shownText = text;
        if( shownText == null )
            shownText = " ";
        lblStatus.setVisible( true );
        lblStatus.setText( " ".concat( shownText ) );
        // The bar is shown only while showProgress is true; the value is taken against the 0 to 99
        // range set in the constructor.
        pbStatus.setVisible( showProgress );
        pbStatus.setValue( progress );
    }
    
    /**
     * Translate components
     */
    public void translateComponents() {
        // Each translation key equals the field name of its component.
        lblTitleZapperMemory.setText( Languages.getTranslation("lblTitleZapperMemory") );
        btnExpandAllZM.setText( Languages.getTranslation("btnExpandAllZM") );
        btnCollapseAllZM.setText( Languages.getTranslation("btnCollapseAllZM") );
        btnAddHeaderZM.setText(Languages.getTranslation("btnAddHeaderZM"));
        btnAddFrequencyZM.setText(Languages.getTranslation("btnAddFrequencyZM"));
        btnEditZM.setText(Languages.getTranslation("btnEditZM"));
        btnDeleteZM.setText(Languages.getTranslation("btnDeleteZM"));
        btnImportRifeClipboard.setText( Languages.getTranslation("btnImportRifeClipboard") );
        btnLoadFromFileZM.setText( Languages.getTranslation("btnLoadFromFileZM") );
        btnSaveToFileZM.setText( Languages.getTranslation("btnSaveToFileZM") );
        btnLoadFromZapperZM.setText( Languages.getTranslation("btnLoadFromZapperZM") );
        btnSaveToZapperZM.setText( Languages.getTranslation("btnSaveToZapperZM") );
    }
    
    /**
     * Enable Zapper buttons to read and write
     * @param enable enable Zapper buttons
     */
    public void enableZapperButtons( boolean enable ) {
        // Ignored while a transfer runs. Otherwise the flag and the Zapper buttons' visibility
        // follow the argument. Through enableControls, so does the enabled state of the table and
        // the other buttons, so passing false disables those too.
        if( !readWriteOn ) {
            enableZapperOptions = enable;
            btnLoadFromZapperZM.setVisible( enable );
            btnSaveToZapperZM.setVisible( enable );
            enableControls( enable );
        }
    }
    
    /**
     * Show Zapper buttons to read and write, disabled
     * @param show show Zapper buttons
     */
    public void showZapperButtons( boolean show ) {
        // Shows or hides the Zapper buttons but keeps them disabled. The flag is cleared, so later
        // enableControls calls also keep them disabled. Ignored while a transfer runs.
        if( !readWriteOn ) {
            enableZapperOptions = false;
            btnLoadFromZapperZM.setVisible( show );
            btnSaveToZapperZM.setVisible( show );
            btnLoadFromZapperZM.setEnabled( false );
            btnSaveToZapperZM.setEnabled( false );
        }
    }
    
    private void updateRecordInfo() {
        // countSpace is compared with MAX_RECORDS: a count equal to MAX_RECORDS keeps the label
        // black, one more turns it red. The text shows used over maximum.
        int recordCount = model.countSpace();
        lblRecordInfo.setText( String.format("%s: %d/%d  ", Languages.getTranslation("MEMORY_USAGE"), recordCount, ZapperMemoryTableModel.MAX_RECORDS ) );
        if( recordCount <= ZapperMemoryTableModel.MAX_RECORDS )
            lblRecordInfo.setForeground( Color.black );
        else
            lblRecordInfo.setForeground( Color.red );
    }
    
    /**
     * Enable controls, depends on the status of the table
     * @param enable enable all buttons
     */
    public void enableControls( boolean enable ) {
        // The usage counter is refreshed even during a transfer.
        updateRecordInfo();
        if( readWriteOn ) {
            // While a transfer runs, the dialog cannot be closed and no control changes, so the
            // enableAll(false) from the start of the transfer stays in force.
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            return;
        }
        // Outside a transfer, closing only hides the dialog, so it can be shown again with its
        // table intact.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        zapperMemoryTable.setEnabled( enable );
        btnExpandAllZM.setEnabled( enable );
        btnCollapseAllZM.setEnabled( enable );
        // The add buttons also need the model's consent, edit needs canEdit, and the Zapper load
        // button needs enableZapperOptions. The Zapper save button also needs checkMemoryRecords
        // to return an empty string. btnImportRifeClipboard is not touched here.
        btnAddHeaderZM.setEnabled( enable && model.canAddHeader() );
        btnAddFrequencyZM.setEnabled( enable && model.canAddFrequency() );
        btnEditZM.setEnabled( enable && canEdit );
        btnDeleteZM.setEnabled( enable );
        btnLoadFromFileZM.setEnabled( enable );
        btnSaveToFileZM.setEnabled( enable );
        btnLoadFromZapperZM.setEnabled( enable && enableZapperOptions );
        if( model.checkMemoryRecords().equals("") )
            btnSaveToZapperZM.setEnabled( enable && enableZapperOptions );
        else
            btnSaveToZapperZM.setEnabled( false );
    }
    
    /**
     * Continue after FramReader read frequency and status record from Zapper
     * @param readingOK reading RIFE data OK
     * @param message error message
     * @param readPackets read packets
     */
    public void framReadFinished( boolean readingOK, String message, List<PacketReqReadZapperMemory> readPackets ) {
        // Called when the FramReader finishes. Online start is restored, the reader is stopped and
        // released, and both stacks are emptied before the packets are used.
        rifeInstrument.enableTemporaryDisabledOnlineStart();
        framReader.stopReading();
        framReader = null;
        commandStack.clear();
        framReadPacketStack.clearAllPackets();
        if( readingOK ) {
            this.readPackets = readPackets;
            // importOK is reset because convertPacketsToRecords runs only while it is true, and an
            // earlier file import may have left it false.
            importOK = true;
            // if reading frequencies or status record
            if( !readingStatusByte ) {
                // Frequency read: the packets replace the table only when conversion succeeds.
                // Header references are then recounted, and the model is set again so the table
                // picks up the new rows.
                List<ZapperMemoryRecord> newRecords = convertPacketsToRecords( readPackets );
                if( importOK ) {
                    model.setRecords( newRecords );
                    model.countHeaderReferences();
                    zapperMemoryTable.setModel( model );
                    zapperMemoryTable.revalidate();
                    zapperMemoryTable.repaint();
                }
                else
                    // error
                    JOptionPane.showMessageDialog(this, importMessage, Languages.getTranslation("Z_READ_MEM"), JOptionPane.ERROR_MESSAGE );
                updateStatusBar( Languages.getTranslation("MSG_RIFE_REC_READ"), false, 0 );
            }
            
            // if status record read
            else {
                // Status read: the array returned by the first packet's getContent is changed and
                // then sent back.
                byte[] statusRecordContent = readPackets.get( 0 ).getContent();
                // clear bytes 3 to 6 and bit 4 of byte 8, then write the record back
                statusRecordContent[3] = 0;
                statusRecordContent[4] = 0;
                statusRecordContent[5] = 0;
                statusRecordContent[6] = 0;
                // Masking with 0xEF keeps every bit but bit 4: a byte of 0x3F becomes 0x2F.
                statusRecordContent[8] = (byte)(statusRecordContent[8] & 0xEF);
                // Cleared before the write starts so that the next read is not taken for a status
                // read; writeStatusRecordToZapper then sets writingStatusByte.
                readingStatusByte = false;
                writeStatusRecordToZapper( statusRecordContent );
            }
        }
        else {
            // A failed status read must not leave the next read taken for a status record read.
            readingStatusByte = false;
            // The reader's error, which the status line loses at the next ready pass; a read
            // stopped with the instrument has none.
            if( message.length() > 0 )
                JOptionPane.showMessageDialog(this, message, Languages.getTranslation("Z_READ_MEM"), JOptionPane.ERROR_MESSAGE );
        }
        // While the status write started above runs, the transfer stays on; framWriteFinished
        // ends it.
        if( !writingStatusByte ) {
            // Ends the transfer only when no status write is pending: after a frequency read,
            // after a failed read, or when the status write could not start. enableAll enables
            // every button without the model checks of enableControls.
            setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
            readWriteOn = false;
            enableAll( true );
        }
    }
    
    /**
     * Continue after FramWriter write frequency records to Zapper
     * @param writingOK writing OK
     * @param message error message
     */
    public void framWriteFinished( boolean writingOK, String message ) {
        // Called when the FramWriter finishes; online start is restored first.
        rifeInstrument.enableTemporaryDisabledOnlineStart();
        if( writingOK ) {
            // After a successful memory write, the status record is read next. After a successful
            // status write, a beep command with value 50 is queued on the command stack.
            if( !writingStatusByte )
                loadStatusRecordFromZapper();
            else {
                writingStatusByte = false;
                PacketCmdBeep beepPacket = new PacketCmdBeep( (byte)50 );
                commandStack.putCommand( new RifeInputEvent( EInputEventTypes.TYPE_COMMAND, beepPacket.getContent() ));
            }
            // This text replaces the reading text that loadStatusRecordFromZapper has just set.
            updateStatusBar(Languages.getTranslation("R_RECS_WRITTEN"), false, 0);
        }
        else
            // A failed status write must not leave the transfer on, nor the next write taken for one.
            writingStatusByte = false;
            
        // While the status record read or write started here runs, the transfer stays on.
        if( !readingStatusByte && !writingStatusByte ) {
            // The transfer ends only when neither status step is pending: after a status write,
            // after any failed write, or when the status read could not start.
            setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
            enableAll( true );
            readWriteOn = false;
        }
    }
    
    /**
     * Set RIFE instrument device
     * @param rifeInstrument RIFE instrument device
     */
    public void setRifeInstrument( RifeInstrument rifeInstrument ) {
        // Must run before any FRAM button is used: the controller, the command stack and both
        // packet stacks are taken from the instrument once and kept.
        this.rifeInstrument = rifeInstrument;
        this.rifeControler = rifeInstrument.getControler();
        commandStack = rifeInstrument.getCommandStack();
        framReadPacketStack = this.rifeInstrument.getFramReadPacketStack();
        framWritePacketStack = this.rifeInstrument.getFramWritePacketStack();
    }
    
    /**
     * Recount times
     */
    public void recountTimes() {
        // Delegates to the model, which recounts its times.
        model.recountTimes();
    }
    
    /**
     * Update buttons and menus depending on row type
     */
    public void updateButtonsAndMenus() {
        // With rows present, adding a frequency is allowed unless the selected row is a collapsed
        // header. enableEdit then calls enableControls, which outside a transfer sets the button
        // again from canAddFrequency. The menu item therefore keeps this selection-based state,
        // while the button ends with the model's.
        if( model.getRowCount() > 0 ) {
            ZapperMemoryRecord selectedRecord = model.getRecordAt( zapperMemoryTable.getSelectedRow() );
            if( selectedRecord.isHeader() ) {
                if( selectedRecord.getExpanded() )
                    enableAddFrequency( true );
                else
                    enableAddFrequency( false );
            }
            else
                enableAddFrequency( true );
        }
        else {
            enableAddFrequency( false );
        }
        enableEdit( true );
    }
    
    /**
     * Enable "Add Frequency" button and menu
     */
    private void enableAddFrequency( boolean enable ) {
        // The button and the table's insert-frequency menu item change together here.
        btnAddFrequencyZM.setEnabled( enable );
        zapperMemoryTable.mnuInsertFrequency.setEnabled( enable );
    }
    
    /**
     * Stop automaton of RIFE instrument
     */
    public void stopAutomaton() {
        // The null checks allow calls before setRifeInstrument or when no read is running; a
        // running writer is not stopped here.
        if( commandStack != null )
            commandStack.clear();
        if( framReader != null )
            framReader.stopReading();
    }
    
    /**
     * Remove file filters before creating new one
     */
    private void removeFileFilters() {
        // Every filter, including any accept-all filter, is removed so that the filter set by an
        // earlier dialog on the shared chooser does not remain.
        for( javax.swing.filechooser.FileFilter filter : fileChooser.getChoosableFileFilters() )
            fileChooser.removeChoosableFileFilter( filter );
    }
    
    /**
     * Enable Edit button
     */
    public void enableEdit( boolean enable ) {
        // canEdit takes effect right away through enableControls.
        canEdit = enable;
        enableControls( true );
    }
    
    /**
     * Return whether some read/write operation is on
     * @return true, if some operation is on
     */
    public boolean getReadWriteOn() {
        // Lets callers check whether a FRAM transfer is still running.
        return readWriteOn;
    }
    
    /**
     * Enable or disable all controls
     * @param enable enable if true
     */
    private void enableAll( boolean enable ) {
        // table
        zapperMemoryTable.setEnabled( enable );
        
        // buttons
        btnExpandAllZM.setEnabled( enable );
        // enableAll sets every control to the same state, including btnImportRifeClipboard and
        // both Zapper buttons even when enableZapperOptions is false, with no model checks. It
        // locks the dialog when a transfer starts and unlocks it when the transfer ends.
        btnCollapseAllZM.setEnabled( enable );
        btnAddHeaderZM.setEnabled( enable );
        btnAddFrequencyZM.setEnabled( enable );
        btnEditZM.setEnabled( enable );
        btnDeleteZM.setEnabled( enable );
        btnImportRifeClipboard.setEnabled( enable );
        btnLoadFromFileZM.setEnabled( enable );
        btnLoadFromZapperZM.setEnabled( enable );
        btnSaveToFileZM.setEnabled( enable );
        btnSaveToZapperZM.setEnabled( enable );
    }
    
}
