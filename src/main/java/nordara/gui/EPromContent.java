/*
 * Shows the zapper EPROM texts in an editable table and moves them between that table, an
 * encrypted file and the instrument. Saving to a file checks every row, turns the model into write
 * packets and encrypts each one separately with a key from EncDec. Loading reads the file back in
 * 32-byte blocks and decrypts each block into a read packet for the model. Zapper reads and writes
 * first ask the controller whether a transfer may start, then run an EpromReader or EpromWriter on
 * its own thread, and that worker reports back through epromReadFinished or epromWriteFinished.
 * setRifeInstrument must be called before either transfer, because it supplies the controller, the
 * command stack and both packet stacks. While the readWriteOn flag is set, enableControls leaves
 * the buttons as they are.
 */
package nordara.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import nordara.EInputEventTypes;
import nordara.EncDec;
import nordara.RavoRifeProperties;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.RifeControler;
import nordara.epromReader.EpromReadPacketStack;
import nordara.epromReader.EpromReader;
import nordara.epromWriter.EpromWritePacketStack;
import nordara.epromWriter.EpromWriter;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.memory.ZapperMemoryRecord;
import nordara.packets.PacketCmdBeep;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketReqReadEprom;
import nordara.packets.PacketReqReadZapperMemory;

/**
 * Dialog for editing the zapper EPROM texts.
 *  <li> EPromMemoryTableModel   - Table model where the data to be stored are kept.
 *  <li> EPromMemoryTable   - Table to be shown on the screen.
 *  <li> JFileChooser  - File chooser to select where to read or write.
 */
public class EPromContent extends JDialog 
{
  /**
   * FIRST_EPROM_ADDRESS and LAST_EPROM_ADDRESS (0x54 * 24 = 2016, the last of 85 chunks of 24
   * bytes) set the address range passed to EpromReader.
   */
  private final int FIRST_EPROM_ADDRESS          = 0x0000;
  private final int LAST_EPROM_ADDRESS           = 0x54 * 24;
  /**
   * Used both as the chooser filter and as the suffix added on save when the chosen name lacks it;
   * the match is case-sensitive.
   */
  private final String ZAPPER_EPROM_FILE_EXTENSION= "ezam";
  // password for the key encrypting the EPROM files
  private static final String EPROM_FILE_KEY_PASSWORD = "CHANGE_ME_EPROM_FILE_PASSWORD";
  
  /**
   * Holds the rows. The file and zapper paths both fill it through setEpromContent and read it
   * through getEpromPackets.
   */
  private EPromMemoryTableModel model;         //  Table model  
  private JFileChooser          fileChooser;   // file chooser       
  private float                 actualSize;    // actual size of the buttons
  private RifeLogger            logger;        // logger
  /**
   * Only the two file buttons check this flag; zapper transfers update the status bar regardless.
   */
  private boolean               makeStatusBarUpdating;  // whether the status line of the dialog is updated       
  /**
   * Set by importEPROM, and possibly by convertPacketsToRecords, then read by the caller right
   * after the call returns.
   */
  private String                importMessage; // last message from the reading or the writing
  /**
   * Starts each importEPROM call as true and becomes false at the first read, decrypt or format
   * error; it also stops the loops that test it.
   */
  private boolean               importOK;      // whether the import went OK       
  private boolean               enableZapperOptions;  // whether the zapper options are enabled 
  private RifeControler         rifeControler;  // instrument controller, tells whether reading or writing can start  
  /**
   * Kept from the last successful zapper read.
   */
  private List<PacketReqReadEprom> readPackets;  // list of the read packets 
  private EpromReader           epromReader;  // EPROM reader
  private EpromWriter           epromWriter;  // EPROM writer
  /**
   * Null until setRifeInstrument runs; the reader is registered on it and it is cleared before
   * each read.
   */
  private EpromReadPacketStack  epromReadPacketStack;  // packets read from the zapper EPROM 
  private EpromWritePacketStack   epromWritePacketStack;  // packets to be written to the EPROM                                            
  private RifeCommandStack      commandStack;   // command stack of the Rife instrument      
  private RifeInstrument        rifeInstrument;  // RIFE
  private Main                 parentWindow;
  /**
   * True from the start of a zapper transfer until its finish callback, and cleared before the
   * controls are re-enabled.
   */
  private boolean readWriteOn;
    
  /**
   *    Creates new form EPromContent
   */
  public EPromContent(Frame parent, boolean modal, Languages languages, boolean makeStatusBarUpdating) 
  {
    // initComponents must run before translateComponents and setupComponents, because both of
    // those touch the buttons it creates.
    super(parent, modal);
    logger = new RifeLogger();
    initComponents();  //    components initialization
    translateComponents(); // translate components
    // Cleared before setupComponents so the two zapper buttons start hidden.
    enableZapperOptions = false;  
    readWriteOn = false;
    setupComponents(); // set the components
    setLocationRelativeTo(parent);

    // Replaces the 4x4 placeholder model installed by initComponents.
    model = new EPromMemoryTableModel(languages);   // model of the EPROM content    
    // The header look is set before the real model and its columns are attached.
    tableInit();  // initialization of the table headers   
    ePromMemoryTable.setModel(model);                 // set the model 
    ePromMemoryTable.setupColumns(); // set the table columns   
    ePromMemoryTable.setParentObject(this);
    this.makeStatusBarUpdating = makeStatusBarUpdating;
    
    // The cancel text is put into UIManager before the chooser is built, so the chooser picks up
    // the translated text.
    createFileChooser ();  // create the file chooser           
    actualSize    = 1.0F;             // actual size of the buttons          
    // These limits override the maximum of 1001 set in initComponents, so progress values passed
    // to updateStatusBar are read on a 0..99 scale.
    pbStatus.setMinimum(0);
    pbStatus.setMaximum(99);
    // Both stay hidden until the first updateStatusBar call, which always shows the label.
    lblStatus.setVisible(false);
    pbStatus.setVisible(false);
  } 
  
  /**
   * Delegates to the table.
   */
  public void tableInit() 
  {
    // set the look of the table header       
    ePromMemoryTable.tableInit(); 
  }
  
  public void setParentWindow(Main parentWindow)
  {
    this.parentWindow = parentWindow;
  }
 
  /**
   * Enables the zapper options.
   * @param showZapperOptions true, if they are to be enabled 
   */
  public void setShowZapperOptions(boolean showZapperOptions) 
  {
    // Only the flag changes here. Visibility follows it in setupComponents, and enableControls
    // uses it to decide whether the zapper buttons may be enabled.
    enableZapperOptions = showZapperOptions;
  }
  
  /**
   * Creates the components of the dialog
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() 
    {

        // Builds a BorderLayout panel with the title at the top, the scrolled table in the centre
        // and the buttons with the status bar at the bottom.
        panelMemoryContent = new JPanel();
        panelTop = new JPanel();
        lblTitleZapperTexts = new JLabel();
        panelTable = new JPanel();
        jScrollPane1 = new JScrollPane();
        ePromMemoryTable = new EPromMemoryTable();
        panelBottom = new JPanel();
        btnLoadFromFileZM = new JButton();
        btnSaveToFileZM = new JButton();
        btnLoadFromZapperZM = new JButton();
        btnSaveToZapperZM = new JButton();
        panelStatusBar = new JPanel();
        lblStatusBar = new JLabel();
        lblStatus = new JLabel();
        pbStatus = new JProgressBar();

        // enableControls later replaces this close behaviour with HIDE_ON_CLOSE, or with
        // DO_NOTHING_ON_CLOSE during a transfer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        panelMemoryContent.setLayout(new java.awt.BorderLayout());

        panelTop.setLayout(new java.awt.GridBagLayout());

        lblTitleZapperTexts.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        lblTitleZapperTexts.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text; translateComponents overwrites it right after initComponents returns.
        lblTitleZapperTexts.setText("Editace text\u016f");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 22;
        gridBagConstraints.ipady = 22;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        panelTop.add(lblTitleZapperTexts, gridBagConstraints);

        panelMemoryContent.add(panelTop, BorderLayout.NORTH);
        
        // Placeholder model, replaced in the constructor by EPromMemoryTableModel.
        ePromMemoryTable.setModel(new DefaultTableModel(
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
        jScrollPane1.setViewportView(ePromMemoryTable);

        GroupLayout panelTableLayout = new GroupLayout(panelTable);
        panelTable.setLayout(panelTableLayout);
        panelTableLayout.setHorizontalGroup(
            panelTableLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
        );
        panelTableLayout.setVerticalGroup(
            panelTableLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
        );

        panelMemoryContent.add(panelTable, BorderLayout.CENTER);

        panelBottom.setMinimumSize(new Dimension(476, 100));
        panelBottom.setPreferredSize(new Dimension(686, 100));
        panelBottom.setLayout(new GridBagLayout());

        btnLoadFromFileZM.setText("Na\u010d\u00edst ze souboru");
        btnLoadFromFileZM.setMaximumSize(new Dimension(200, 23));
        btnLoadFromFileZM.setMinimumSize(new Dimension(200, 23));
        btnLoadFromFileZM.setPreferredSize(new Dimension(200, 23));
        btnLoadFromFileZM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoadFromFileZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The four buttons form a 2x2 grid in columns 5 and 6: the file buttons are in row 1 and
        // the zapper buttons in row 2.
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(3, 15, 3, 15);
        panelBottom.add(btnLoadFromFileZM, gridBagConstraints);

        btnSaveToFileZM.setText("Ulo\u017eit do souboru");
        btnSaveToFileZM.setMaximumSize(new Dimension(200, 23));
        btnSaveToFileZM.setMinimumSize(new Dimension(200, 23));
        btnSaveToFileZM.setPreferredSize(new Dimension(200, 23));
        btnSaveToFileZM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveToFileZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 16, 3, 30);
        panelBottom.add(btnSaveToFileZM, gridBagConstraints);

        btnLoadFromZapperZM.setText("Na\u010d\u00edst ze Zapperu");
        btnLoadFromZapperZM.setMaximumSize(new Dimension(200, 23));
        btnLoadFromZapperZM.setMinimumSize(new Dimension(200, 23));
        btnLoadFromZapperZM.setPreferredSize(new Dimension(200, 23));
        btnLoadFromZapperZM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoadFromZapperZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(3, 15, 3, 15);
        panelBottom.add(btnLoadFromZapperZM, gridBagConstraints);

        btnSaveToZapperZM.setText("Ulo\u017eit do Zapperu");
        btnSaveToZapperZM.setMaximumSize(new Dimension(200, 23));
        btnSaveToZapperZM.setMinimumSize(new Dimension(200, 23));
        btnSaveToZapperZM.setPreferredSize(new Dimension(200, 23));
        btnSaveToZapperZM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveToZapperZMActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(3, 16, 3, 30);
        panelBottom.add(btnSaveToZapperZM, gridBagConstraints);

        panelStatusBar.setMaximumSize(new Dimension(32767, 30));
        panelStatusBar.setMinimumSize(new Dimension(100, 30));
        panelStatusBar.setPreferredSize(new Dimension(686, 30));

        lblStatus.setText(" ");

        // Overridden to 99 in the constructor.
        pbStatus.setMaximum(1001);
        pbStatus.setDoubleBuffered(true);
        pbStatus.setStringPainted(true);

        GroupLayout panelStatusBarLayout = new GroupLayout(panelStatusBar);
        panelStatusBar.setLayout(panelStatusBarLayout);
        panelStatusBarLayout.setHorizontalGroup(
            panelStatusBarLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelStatusBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblStatusBar, GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(lblStatus, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pbStatus, GroupLayout.DEFAULT_SIZE, 108, Short.MAX_VALUE))
        );
        panelStatusBarLayout.setVerticalGroup(
            panelStatusBarLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelStatusBarLayout.createSequentialGroup()
                .addGroup(panelStatusBarLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(lblStatus, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                    .addComponent(lblStatusBar, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                    .addComponent(pbStatus, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // The status bar spans nine grid columns below both button rows and fills the width.
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelBottom.add(panelStatusBar, gridBagConstraints);

        panelMemoryContent.add(panelBottom, BorderLayout.SOUTH);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(panelMemoryContent, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(panelMemoryContent, GroupLayout.DEFAULT_SIZE, 603, Short.MAX_VALUE)
        );

        // Sizes the dialog to its preferred layout before the constructor centres it on the
        // parent.
        pack();
    }// </editor-fold>                        

        
  private void btnSaveToFileZMActionPerformed(ActionEvent evt) 
  {
    boolean canSave = true;
    
    if(canSave) 
    {  
        
      // Nothing is written unless every row passes the model's check.
      if(!model.areAllRowsOK()) 
      {          
      // if not, an error dialog is shown
          JOptionPane.showMessageDialog(this, Languages.getTranslation("ERR_EPROM_EMPTY_LINE"), 
                  Languages.getTranslation("R_WRITE_FILE"), JOptionPane.ERROR_MESSAGE);                        
          return;    
      }
      
      List<PacketCmdWriteEprom> allPackets;
      allPackets = model.getEpromPackets();
      // create the file for export
      String result = "";
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogTitle(Languages.getTranslation("MSG_ZAPPER_EPROM_TO_FILE"));
      // The dialog is opened with showOpenDialog, so this text is what labels its approve button.
      fileChooser.setApproveButtonText("SAVE");
      fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("Zapper_Eprom_export"));
      // Hides the all-files choice. The chooser is shared, so this setting also stays in effect
      // for later loads.
      fileChooser.setAcceptAllFileFilterUsed(false);
      javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(Languages.getTranslation("FILES_DOT").concat(ZAPPER_EPROM_FILE_EXTENSION), ZAPPER_EPROM_FILE_EXTENSION);
      fileChooser.setFileFilter(filter);
      int returnVal = fileChooser.showOpenDialog(this);

      if(returnVal == JFileChooser.APPROVE_OPTION) 
      {
        File fileEPROM = fileChooser.getSelectedFile();
        // Stores the chosen path under the same key that getDirectory reads above, so the next
        // export starts from there.
        RavoRifeProperties.setDirectory("Zapper_Eprom_export", new File(fileEPROM.getAbsolutePath()));
        // write the records:        
        if(!fileEPROM.getAbsolutePath().endsWith(".".concat(ZAPPER_EPROM_FILE_EXTENSION))) 
        {          
          // Example: "texts" becomes "texts.ezam", and "texts.EZAM" becomes "texts.EZAM.ezam"
          // because endsWith is case-sensitive.
          fileEPROM = new File(fileEPROM.getAbsolutePath().concat(".").concat(ZAPPER_EPROM_FILE_EXTENSION));
        }
        // Returns either the success text or the formatted error text, and both are shown in the
        // same information dialog.
        result = exportEPROM(fileEPROM, allPackets);        
        JOptionPane.showMessageDialog(this, result, Languages.getTranslation("MSG_EXP_EPROM_FILE"), JOptionPane.INFORMATION_MESSAGE);

        if(makeStatusBarUpdating) 
        {
            updateStatusBar(Languages.getTranslation("RECS_WRITTEN_TO_FILE"), false, 0);        
        }        
      } 
      else 
      {
        JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_NO_FILE_NO_EXPORT"), Languages.getTranslation("EXPORT_TO_FILE"), JOptionPane.WARNING_MESSAGE);
      } 
    }                                   
    
    // Refreshes the table whether the export ran, failed or was cancelled.
    model.fireTableDataChanged();
  }
    
  private void btnLoadFromFileZMActionPerformed(ActionEvent evt) 
  {      
    fileChooser.setDialogTitle(Languages.getTranslation("MSG_ZAPPER_EPROM_FROM_FILE"));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setApproveButtonText(Languages.getTranslation("MSG_LOAD"));
    // Uses a separate directory key from export, so import and export each remember their own
    // folder.
    fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("Zapper_Eprom_import"));
    javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(Languages.getTranslation("FILES_DOT").concat(ZAPPER_EPROM_FILE_EXTENSION), ZAPPER_EPROM_FILE_EXTENSION);
    fileChooser.setFileFilter(filter);
    int returnVal = fileChooser.showOpenDialog(this);

    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
      File fileEPROM = fileChooser.getSelectedFile();
      RavoRifeProperties.setDirectory("Zapper_Eprom_import", new File(fileEPROM.getAbsolutePath()));
      // read the packets:
      List<PacketReqReadEprom> packets = importEPROM(fileEPROM);
      if(importOK) 
      {      
        // The table is filled only when the whole file decoded; after an error the partial list is
        // dropped.
        model.setEpromContent(packets);
        JOptionPane.showMessageDialog(this, importMessage, Languages.getTranslation("MSG_EPROM_IMP_FILE"), JOptionPane.INFORMATION_MESSAGE);
        // The version is checked after the content is already in the table, so a mismatch only
        // warns and keeps the loaded rows.
        boolean dataVersionOK = model.checkDataVersion(packets);
        if(!dataVersionOK) 
        {        
          JOptionPane.showMessageDialog(this, model.getCheckMessage(), Languages.getTranslation("MSG_EPROM_IMP_FILE"), JOptionPane.WARNING_MESSAGE);
        }  
      } 
      else // import error - just report it       
      { 
          JOptionPane.showMessageDialog(this, 
                  importMessage, Languages.getTranslation("MSG_EPROM_IMP_FILE"), JOptionPane.ERROR_MESSAGE);      
      }
      // The status bar is updated even when the import failed.
      if(makeStatusBarUpdating) 
      {
          updateStatusBar(Languages.getTranslation("MSG_RECS_FILE_READ"), false, 0);      
      }
    } 
    else 
    {
      JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_NO_FILE_NO_IMPORT"), Languages.getTranslation("MSG_IMPORT_FROM_FILE"), JOptionPane.WARNING_MESSAGE);
    } 
    model.fireTableDataChanged();
  } 
  
  /*** Converts packets to zapper memory records - two header packets are joined
   * into one header record with the concatenated cure name ***/
  public List<ZapperMemoryRecord>  convertPacketsToRecords(List<PacketReqReadZapperMemory> packets) 
  {    
    // Header packets come in pairs whose cure names are joined into one header record, and each
    // data packet becomes its own record. Example: H1, H2, D1, H3, D2 gives a header named H1+H2,
    // then D1; H3 opens a new header, and D2 arrives before its partner, so importOK turns false
    // and the loop stops.
    List<ZapperMemoryRecord> newRecords = new ArrayList<>();        
    ZapperMemoryRecord  newRecord=new ZapperMemoryRecord();
    boolean firstHeaderRecord = true;    
    boolean continueReading = true;
    
    // The loop also tests importOK, so if it is already false on entry an empty list is returned.
    // A header left unpaired at the end is never added.
    for(int i = 0; i < packets.size() && importOK && continueReading; i++) 
    {          
      PacketReqReadZapperMemory packet = packets.get(i);
      // Packets with status byte -1 are treated as empty and skipped.
      if(packet.getStatusByte() != -1) 
      { // skip empty packets            
        if(packet.isHeaderRecord()) 
        {            
          if(firstHeaderRecord) 
          {
             newRecord  = new ZapperMemoryRecord();
             newRecord.setIsHeader(true);
             newRecord.setCureName(packet.getCureName());
             firstHeaderRecord = false;             
          }
          else // joined with the previous header packet 
          {
             newRecord.setCureName(newRecord.getCureName().concat(packet.getCureName())); 
             newRecords.add(newRecord);
             firstHeaderRecord = true;
          }                    
        }
        else   /* data record after a complete header */
        { 
          // firstHeaderRecord is true here only when no header is half-built, which is the only
          // state in which a data record is accepted.
          if(firstHeaderRecord) 
          {
            newRecord  = new ZapperMemoryRecord();              
            newRecord.setIsHeader(false);
            newRecord.setLowerBound(packet.getLowerBound());
            newRecord.setUpperBound(packet.getUpperBound());
            newRecord.setShiftSpeed(packet.getShiftSpeed());
            newRecord.setIsFrequencyHz(packet.getFrequencyRegimeBoolean());
            newRecord.setLengthMinutes(packet.getCureLengthMinutes());
            newRecord.setLengthSeconds(packet.getCureLengthSeconds());
            newRecord.setVoltage(packet.getVoltage());
            newRecords.add(newRecord);                      
          }
          else  // the second header packet is missing
          { 
             // end of reading - report 
             importOK = false;
             importMessage = Languages.getTranslation("MSG_ZAPPER_FRAM_MISSING_SECOND_HEADER");                 
          }                
        }
      }  
    }
    
    return newRecords;
  }
  
  private void btnLoadFromZapperZMActionPerformed(ActionEvent evt) {                                                  
    String notReadyReason = Languages.getTranslation("R_NO_READ");
    // Rife tells whether reading can start  
    String readFramReason = rifeControler.canStartReadWriteFRAM(); 
    // readWriteOn is still false at this point, so this call really disables the buttons and the
    // table.
    enableControls(false);
    // test, whether it is possible
    if(!readFramReason.equals("READ_FRAM_CAN_START")) // reading cannot start - report the error and return  
    {          
      notReadyReason = notReadyReason.concat(readFramReason);      
      JOptionPane.showMessageDialog(this, notReadyReason, 
          Languages.getTranslation("R_READ_MEM"), JOptionPane.ERROR_MESSAGE); 
      try   // wait a while, then enable the buttons again      
      {
          // Waits half a second on the dialog's own monitor on the event thread before re-enabling
          // the controls.
          synchronized (this) { wait(500); }
      }
      catch(InterruptedException ex) 
      {
          logger.logFramReader(ex.toString());
      }        
      enableControls(true);
      return;      
    }
    // EpromReader object - sends the reading requests		
    epromReader = new EpromReader(FIRST_EPROM_ADDRESS, LAST_EPROM_ADDRESS, epromReadPacketStack, commandStack, this, logger);
    // the table is filled with empty cells		
    model.initEpromContent();
    // repainting of the EPROM table        
    ePromMemoryTable.repaint();            
    // Set after the disable above, so later enableControls calls cannot re-enable the buttons
    // until the finish callback clears it.
    readWriteOn = true;
    // Status Bar      
    this.updateStatusBar(Languages.getTranslation("R_READ_RIFE_RECS") , true, 0);
    // establishment and start of the reader's thread    	
    epromReadPacketStack.setReaderToNotify(epromReader);
    // Replies that a read broken off by an error left behind would be taken for this read's.
    epromReadPacketStack.clearAllPackets();
    Thread epromReadThread = new Thread(epromReader);
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // Online start stays off while the transfer runs. epromReadFinished turns it back on.
    rifeInstrument.temporaryDisableOnlineStart();
    // Started last, after every piece of shared state is ready.
    epromReadThread.start();                        
  }
  
  private void btnSaveToZapperZMActionPerformed(ActionEvent evt) {                                                
    // test, whether the whole table is filled    
    if(!model.areAllRowsOK()) 
    {      
      // there are empty places in the table
      JOptionPane.showMessageDialog(this, Languages.getTranslation("ERR_EPROM_EMPTY_LINE"), Languages.getTranslation("R_WRITE_MEM"), JOptionPane.ERROR_MESSAGE);                        
      return;            
    }
    String notReadyReason = Languages.getTranslation("R_NO_WRITE"); 
    // Rife tells whether writing can start     
    String writeFramReason = rifeControler.canStartReadWriteFRAM();

    enableControls(false);
    
    // Writing uses the same controller check and success string as reading.
    if(!writeFramReason.equals("READ_FRAM_CAN_START")) // writing cannot start - report the error and return   
    {          
      notReadyReason = notReadyReason.concat(writeFramReason);      
      JOptionPane.showMessageDialog(this, notReadyReason, 
          Languages.getTranslation("R_WRITE_MEM"), JOptionPane.ERROR_MESSAGE); 
      try   // wait a while before returning        
      {
          synchronized(this) 
          {
              this.wait(500);
          }
      }
      catch(InterruptedException ex) 
      {
          logger.logFramReader(ex.toString());
      }      
      enableControls(true);
      return;      
    }
    // convert the content into packets:
    List<PacketCmdWriteEprom> packetsToWrite = model.getEpromPackets();
    
    // start of the writing
    epromWriter = new EpromWriter(packetsToWrite, epromWritePacketStack, commandStack, this, logger);                    
    readWriteOn = true;
    // Status bar
    this.updateStatusBar(Languages.getTranslation("R_WRITE_TEXT"), true, 0);          
    // The writer is registered before its thread starts, so that it receives the replies.
    epromWritePacketStack.setWriterToNotify(epromWriter);                       
    Thread epromWriteThread = new Thread(epromWriter);
    // readWriteOn is now true, so this call only switches the close operation to
    // DO_NOTHING_ON_CLOSE and the dialog cannot be closed while writing.
    enableControls(false);
    setCursor(new Cursor(Cursor.WAIT_CURSOR));  
    rifeInstrument.temporaryDisableOnlineStart();
    epromWriteThread.start();                       
  }      
   
  /**
   *    Creates the file chooser with the translated cancel button text.
   */
  private void createFileChooser () 
  {
    // UIManager settings are global, so every JFileChooser created afterwards in the application
    // gets this cancel text.
    UIManager.put("FileChooser.cancelButtonText", Languages.getTranslation("btnCancel"));
    fileChooser = new JFileChooser();
  } 
  
  /**
   * Encrypts the content of one packet.
   */
  private byte[] codeByteContent(byte[] content, SecretKey key)
  {  
    // Each packet is encrypted on its own. importEPROM reads the file back in 32-byte blocks, so a
    // round trip relies on each encrypted packet taking exactly 32 bytes.
    return EncDec.encryptData(content, key, logger, EPROM_FILE_KEY_PASSWORD);
  }

  /**
   * Decrypts the content of one packet.
   */
  private byte[] decodeByteContent(byte[] content, SecretKey key) throws Exception
  {   
    // Any failure is thrown, and importEPROM reports it as a damaged file.
    return EncDec.decryptData(content, key, logger, EPROM_FILE_KEY_PASSWORD);
  }

  private String exportEPROM(File fileEPROM, List<PacketCmdWriteEprom> records) 
  {    
    String result = Languages.getTranslation("EXPORT_SUCC");
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    // The key is obtained once and used for every packet of this export.
    SecretKey key = EncDec.getKey(logger, EPROM_FILE_KEY_PASSWORD);
    
    try 
    {
      // FileOutputStream replaces the content of any existing file with this name.
      fos = new FileOutputStream(fileEPROM);            
      bos = new BufferedOutputStream(fos);
      for(PacketCmdWriteEprom record : records) 
      {
        bos.write(codeByteContent(record.getContent(), key));
      }
      bos.flush();    
    } 
    catch(FileNotFoundException ex) 
    {      
      logger.logFramWriter(ex.toString());
      // The error text replaces the success text that the caller shows.
      result = String.format(Languages.getTranslation("FILE_WRITE_ERROR_S"), ex.toString());      
    }
    catch(IOException ex) 
    {      
      logger.logFramWriter(ex.toString());
      result = String.format(Languages.getTranslation("FILE_WRITE_ERROR_S"), ex.toString());      
    }                 
    finally 
    {
      // Closing the buffered stream also closes fos. If opening the file failed, bos is null and
      // there is nothing to close.
      if(bos != null) 
      {
        try 
        {
          bos.close();
        } 
        catch(IOException ex) 
        {
          logger.logFramWriter(ex.toString());
        }
      }
    }
    return result;
  }
  
  private List<PacketReqReadEprom> importEPROM(File fileEPROM) 
  {    
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    // One buffer is reused for every 32-byte block.
    byte[] content = new byte[32];    
    List<PacketReqReadEprom> records = new ArrayList<>();
    SecretKey key = EncDec.getKey(logger, EPROM_FILE_KEY_PASSWORD);
    
    importMessage = Languages.getTranslation("IMPORT_SUCC");
    importOK = true;
    try 
    {
      fis = new FileInputStream(fileEPROM);
      bis = new BufferedInputStream(fis);
      boolean cont = true;
      while(cont && importOK) 
      {        
        // Example: a 70-byte file yields two records, then a 6-byte read that fails the import
        // with INC_REC_IN_FILE. An empty file returns -1 at once, which gives an empty list with
        // importOK still true.
        int readBytes = bis.read(content);
        if(readBytes == 32) 
        {
          try 
          {
            records.add(new PacketReqReadEprom(decodeByteContent(content, key)));            
          } 
          catch(Exception e) 
          {
            // A block that cannot be decrypted or parsed ends the loop through importOK.
            importMessage = Languages.getTranslation("FILE_DAM");
            importOK = false;            
          }            
        }
        else 
        {
          if(readBytes > 0) 
          { // incomplete record at the end of the file
            importMessage = Languages.getTranslation("INC_REC_IN_FILE");
            importOK = false;
          } 
          else 
          { // end of the file             
            cont = false;
          }
        }            
      }         
    } 
    catch(FileNotFoundException ex) 
    {
      logger.logFramWriter(ex.toString());
      importMessage = String.format(Languages.getTranslation("FILE_READ_ERROR_S"), ex.toString());      
      importOK = false;
    } 
    catch(IOException ex) 
    {
      logger.logFramWriter(ex.toString());      
      importMessage = String.format(Languages.getTranslation("FILE_READ_ERROR_S"), ex.toString());      
      importOK = false;
    }              
    finally 
    {
      if(bis != null) 
      {
        try 
        {
          bis.close();
        } 
        catch(IOException ex) 
        {
          logger.logFramWriter(ex.toString());
        }
      }
    }
    return records;    
  }
  
  private void setupComponents() 
  {
    // Called from the constructor while the flag is false, so the zapper buttons start hidden.
    btnLoadFromZapperZM.setVisible(enableZapperOptions);
    btnSaveToZapperZM.setVisible(enableZapperOptions);
  }  
  
  public void updateStatusBar(String text, boolean showProgress, int progress) 
  {
     // A null text is shown as a blank, and one space is always prefixed.
     String shownText = text;
     if(shownText == null) 
     {
         shownText = " ";
     }                     
     lblStatus.setVisible(true);            
     lblStatus.setText(" " + shownText);
     pbStatus.setVisible(showProgress);
     // The bar's model clamps values outside the 0..99 range set in the constructor.
     pbStatus.setValue(progress);   
  }      
  
  /**
   * Translates the components.
   */
  public void translateComponents() 
  {
    // The translation keys are the component names themselves.
    lblTitleZapperTexts.setText(Languages.getTranslation("lblTitleZapperTexts"));
    btnLoadFromFileZM.setText(Languages.getTranslation("btnLoadFromFileZM"));
    btnSaveToFileZM.setText(Languages.getTranslation("btnSaveToFileZM"));
    btnLoadFromZapperZM.setText(Languages.getTranslation("btnLoadFromZapperZM"));
    btnSaveToZapperZM.setText(Languages.getTranslation("btnSaveToZapperZM"));       
  }
    
  /**
   * Enables the contact with the Zapper
   */
  public void enableZapperButtons(boolean enable) 
  {     
    // Sets the flag, the visibility and the enabled state together. During a transfer,
    // enableControls still leaves the buttons alone.
    enableZapperOptions = enable;    
    btnLoadFromZapperZM.setVisible(enable);
    btnSaveToZapperZM.setVisible(enable);
    enableControls(enable);
  }  

  // shows or hides the zapper buttons, they stay disabled
  public void showZapperButtons(boolean show) 
  {     
    // Clearing the flag makes later enableControls(true) calls keep both zapper buttons disabled,
    // even when they are shown.
    enableZapperOptions = false;    
    btnLoadFromZapperZM.setVisible(show);
    btnSaveToZapperZM.setVisible(show);
    btnLoadFromZapperZM.setEnabled(false);
    btnSaveToZapperZM.setEnabled(false);      
  }  
  
  /**
   *    Enables the controls of the dialog unless reading or writing is running    
   * @param enabled true, if the controls are to be enabled  
   */
  public void enableControls(boolean enabled) 
  {
    // During a transfer only the close behaviour changes and the enabled flag is ignored.
    if(readWriteOn) 
    {
      setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }
    else 
    {
      setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE); 
      ePromMemoryTable.setEnabled(enabled);
      btnLoadFromFileZM.setEnabled(enabled);
      btnSaveToFileZM.setEnabled(enabled);  
      // The zapper buttons need both the requested state and enableZapperOptions.
      btnLoadFromZapperZM.setEnabled(enabled && enableZapperOptions);
      btnSaveToZapperZM.setEnabled(enabled && enableZapperOptions);  
    }
  }    
  
  /**
   * Called when the reading of the EPROM has finished.
   * @param readingOK   OK/not OK      
   * @param message    message
   * @param readPackets   the read packets
   */
  public void epromReadFinished(boolean readingOK, String message, List<PacketReqReadEprom> readPackets) 
  {
    // Re-enables the online start that was suspended when the read began.
    rifeInstrument.enableTemporaryDisabledOnlineStart();
    // This is cleared before enableControls(true) below, so that call really re-enables the controls.
    readWriteOn = false;
    if(readingOK)
    {
      System.out.println("reading OK");
      this.readPackets = readPackets;
      importOK = true;
      if(importOK) 
      {      
        // Puts the read packets into the model, re-attaches it to the table and repaints it.
        model.setEpromContent(readPackets);
        ePromMemoryTable.setModel(model);            
        ePromMemoryTable.revalidate();
        ePromMemoryTable.repaint();           
      } 
      else // reading error - just report it         
      {        
        JOptionPane.showMessageDialog(this, importMessage, Languages.getTranslation("Z_READ_MEM"), JOptionPane.ERROR_MESSAGE);      
      }
      // The status line is updated only after a successful read.
      updateStatusBar(Languages.getTranslation("MSG_RIFE_REC_READ"), false, 0); 
    }
    else
    {
      // On failure, the text supplied by the reader is shown as an error.
      JOptionPane.showMessageDialog(this, message, Languages.getTranslation("Z_READ_MEM"), JOptionPane.ERROR_MESSAGE);
    }
    // The controls and the wait cursor are reset whether or not the reading succeeded.
    enableControls(true);
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));       
  }
  
  /**
   * Called when the writing to the EPROM has finished.
   * @param writingOK      OK/not OK      
   * @param message      message
   */
  public void epromWriteFinished(boolean writingOK, String message) 
  {
    // Acoustic signal notice, that writing ended
    PacketCmdBeep beepPacket = new PacketCmdBeep((byte) 50);   
    // The beep command is queued on every finish, whether or not the write succeeded.
    commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, beepPacket.getContent()));
         
    rifeInstrument.enableTemporaryDisabledOnlineStart();
    // A failed write produces no message or status text here.
    if(writingOK) 
    {
      updateStatusBar(Languages.getTranslation("R_RECS_WRITTEN"), false, 0);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Cleared before enableControls so that the call actually re-enables the controls.
    readWriteOn = false;
    enableControls(true);    
  }  
  
  /**
   * Sets the Rife instrument and takes its controller and stacks.    
   * @param rifeInstrument the Rife instrument    
   */
  public void setRifeInstrument(RifeInstrument rifeInstrument) 
  {
    // Must run before either zapper button is used; until then the controller, the command stack
    // and both packet stacks are null.
    this.rifeInstrument = rifeInstrument; 
    rifeControler = rifeInstrument.getControler();
    commandStack = this.rifeInstrument.getCommandStack();
    epromReadPacketStack = this.rifeInstrument.getEpromReadPacketStack();
    epromWritePacketStack = this.rifeInstrument.getEpromWritePacketStack();
  }
  
  /*** Stops the automaton by clearing the command stack ***/
  public void stopAutomaton() 
  {     
     // The null check covers calls made before setRifeInstrument.
     if(commandStack != null) 
     {
         commandStack.clear();  // clear the command stack
     }
  }    
   
   /**
    * True, if reading or writing is running.
    * @return true, if reading or writing is running
    */
  public boolean getReadWriteOn()
  {
      // Returns the flag set at the start of a transfer and cleared in the two finish callbacks.
      return readWriteOn;
  }
 
  // Variables declaration - do not modify                     
    private JButton btnLoadFromFileZM;
    private JButton btnLoadFromZapperZM;
    private JButton btnSaveToFileZM;
    private JButton btnSaveToZapperZM;
    /**
     * Starts with a placeholder model; the constructor attaches EPromMemoryTableModel.
     */
    private EPromMemoryTable ePromMemoryTable;
    private JScrollPane jScrollPane1;
    private JLabel lblStatus;
    private JLabel lblStatusBar;
    private JLabel lblTitleZapperTexts;
    private JPanel panelBottom;
    private JPanel panelMemoryContent;
    private JPanel panelStatusBar;
    private JPanel panelTable;
    private JPanel panelTop;
    /**
     * Visible only while a transfer runs, with a range of 0..99 after construction.
     */
    private JProgressBar pbStatus;
    // End of variables declaration                   
    
}
