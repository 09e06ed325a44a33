/*
 * Runs the main window of a Swing desktop program, which works with an embedded Derby database, a
 * device found by a background seeker thread, and device GUIs shown either as internal frames on a
 * desktop pane or as tabs. The constructor copies the ini file into system properties, scales the
 * look-and-feel fonts, loads the language table, builds the widgets and then starts the seeker on
 * a low-priority thread. One shared connection and its folder are used by the connect, new, import
 * and export handlers; connectDBDriverManager closes the old database, opens the new one and
 * checks or upgrades its version. Device callbacks push connection and ready state into the memory
 * and EPROM dialogs, and zapperReady can open the memory dialog later through run() on the event
 * thread. Closing the window stops the seeker, writes the ini file and closes the server socket.
 */
package nordara.gui;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

import jd2xx.JD2XX;

import org.apache.derby.jdbc.EmbeddedDataSource;

import nordara.EncDec;
import nordara.RavoRifeProperties;
import nordara.RavoRifeUtils;
import nordara.clipboard.BatchBuffer;
import nordara.db.gui.IModalSupport;
import nordara.db.gui.Patients;
import nordara.db.gui.Patogens;
import nordara.db.gui.Resizing;
import nordara.db.gui.StartFrequencies;
import nordara.db.proc.DBCreator;
import nordara.db.proc.PatogensImporter;
import nordara.db.update.ADBUpdate;
import nordara.db.update.Update_1_00_to_1_01;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.loggers.RifeLogger;
import nordara.seeker.ARifeSeeker;
import nordara.seeker.RifeSeeker;

/**
 * Main is the viewer the seeker and instrument report to; as a Runnable its run() opens the memory
 * dialog when posted with invokeLater, and as a ComponentListener it receives its own resize
 * events after the constructor registers it.
 */
public class Main extends javax.swing.JFrame implements IRifeDeviceViewer, ComponentListener, IModalSupport, Runnable {
    
    /**
     * Compared as a double against the VERSION read from the database info table: a newer database
     * is refused and an older one is upgraded step by step until the two match.
     */
    public static final String WORKING_DB_VERSION = "1.01";
    
    /**
     * Size applied to the frame both before the components are built and again after the seeker
     * starts.
     */
    private final int MAIN_SCREEN_WIDTH = 800;
    private final int MAIN_SCREEN_HEIGHT = 600;
    /**
     * Size and cascade offsets used by newWindowBounds for a device window on the desktop pane.
     */
    private final int RIFE_WINDOW_WIDTH = 700;
    private final int RIFE_WINDOW_HEIGHT = 430;
    private final int NEXT_WINDOW_X_STEP = 50;
    private final int NEXT_WINDOW_Y_STEP = 50;
    /**
     * Used both as the chooser filter and as the suffix that the pathogen export adds to a file
     * name lacking it.
     */
    private final String PATOGENS_FILE_EXTENSION = "ptg";
    /**
     * Subfolder that the new-database handler looks for and creates inside the folder the user
     * picks.
     */
    private final String DB_DIR_NAME = "Rpz_databaze";
    /**
     * True means device GUIs sit in internal frames on the desktop pane and false means tabs; it
     * starts from the DefaultView property and is written back there by changeViewDT.
     */
    private boolean actualViewDesktopTabbed;
    private IRifeLogger logger;
    private Languages languages;
    private ARifeSeeker rifeSeeker;
    /**
     * Remembered frame bounds, indexed in the same order as the desktop pane's components, so it
     * needs an entry for each device frame when the view switches.
     */
    private List<Rectangle> windowPositions;
    /**
     * The single connection shared with dialogs and the seeker; null means no database is
     * connected, and the seeker is handed each new value through setNewDbConnection.
     */
    private Connection dbConnection;
    /**
     * Held open for the whole run and closed only in formWindowClosing.
     */
    private ServerSocket ravoRifeServerSocket;
    private JFileChooser fileChooser;
    private final Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
    private final Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR); 
    /**
     * Folder of the connected database: set on a successful connect and emptied when a connection
     * attempt fails; shutdownActualDB and the import and new-database handlers build paths from
     * it.
     */
    private String actualDBFolder;
    private boolean mnuDatabaseWasEnabled;
    private boolean mnuPatogensWasEnabled;
    private boolean mnuPatientsWasEnabled;
    private boolean mnuMemoryContentWasEnabled;
    /**
     * Current font multiplier, set by changeFontSize and passed to the seeker and to dialogs
     * opened with a scale above 1.
     */
    private float fontScale;
    public BatchBuffer batchBuffer;
    
    private JInternalFrame ppp = null;
    
    /**
     * Memory and EPROM dialogs stay null until their menu is first clicked; the device callbacks
     * update them only when they are non-null.
     */
    private MemoryContent memoryContent;
    private EPromContent epromContent;
    /**
     * Set by addDevice and handed to each dialog whenever zapperConnected is called with true.
     */
    private RifeInstrument rifeInstrument;
    /**
     * Guards zapperReady so the memory dialog opens automatically at most once until the next
     * disconnect.
     */
    private boolean openingMemoryContent;
    
    /** Creates the main window. */
    public Main(ServerSocket ravoRifeServerSocket) {
        // The look and feel is set before any widget is created; if it is unsupported the error is
        // printed and the default stays.
        try { UIManager.setLookAndFeel(new WindowsLookAndFeel()); } catch (javax.swing.UnsupportedLookAndFeelException e) { System.err.println(e); }
        // The logger comes first, as reading the ini file logs its errors through it.
        logger = new RifeLogger();
        // Every key=value line of the ini file becomes a system property here, so the FontScale,
        // Lang and DefaultView reads below take their values from that file.
        readIniFile();
        // With no stored scale the fonts keep their size, since 1.0 multiplies every size by one.
        if (System.getProperty("FontScale") == null) {
            System.setProperty("FontScale", "1.0");
        }
        fontScale = Float.parseFloat(System.getProperty("FontScale"));
        // Fonts are scaled in the UIManager defaults before initComponents, so every widget
        // created afterwards picks up the scaled sizes.
        changeFontSize(fontScale);
        // The chooser is built after scaling so its widgets use the scaled fonts too.
        createFileChooser();
        if (System.getProperty("Lang") == null) {
            System.setProperty("Lang", "ENGLISH");
        }
        // The language file is looked up relative to the working directory; without it the program
        // shows an untranslated error and exits.
        File languageFile = new File("LANGUAGES.csv");
        if (!languageFile.exists()) {
            JOptionPane.showMessageDialog(this, "Could not find language file.\nProgram can not run.", "Critical error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
            return;
        }
        batchBuffer = new BatchBuffer(logger);
        String languageCode = System.getProperty("Lang");
        // The translation calls used from here on follow this construction; a file that fails to
        // parse also ends the program.
        languages = new Languages(languageFile, languageCode);
        if (!languages.getFileReadOK()) {
            JOptionPane.showMessageDialog(this, String.format("Error during processing language file:\n %s", languages.getFileReadError()) + "Program can not run.", "Critical error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
            return;
        }
        this.ravoRifeServerSocket = ravoRifeServerSocket;
        this.setSize(MAIN_SCREEN_WIDTH, MAIN_SCREEN_HEIGHT);
        this.setTitle(String.format(Languages.getTranslation("TXT_VERSION"), "0.23"));
        // initComponents sets fixed Czech texts; addLanguageMenus and translateElements then
        // replace them with the current language.
        initComponents();
        tabbedPane.setBackground(panelStatusBar.getBackground());
        addLanguageMenus();
        translateElements();
        lblStatus.setVisible(false);
        pbStatus.setVisible(false);
        // Boolean.parseBoolean returns false for a missing property, so without a stored
        // DefaultView the program starts in tabbed view; the toggle button's selected state is the
        // inverse of the desktop flag.
        actualViewDesktopTabbed = Boolean.parseBoolean(System.getProperty("DefaultView"));
        btnDesktopTabbed.setSelected(!actualViewDesktopTabbed);
        // These menus are hidden, and the toolbar holding the desktop/tabbed toggle is hidden too,
        // so the view comes only from the stored property.
        mnuSettingsStarFrequencies.setVisible(false);
        mnuDatabase.setVisible(false);
        mnuPatients.setVisible(false);
        mnuPatogens.setVisible(false);
        this.paintAll(getGraphics());
        toolBar.setVisible(false);
        // Places the split divider for the chosen view and moves any device GUIs into it.
        resetView();
        try {
            // Creating a JD2XX object first brings any failure of the device library into the
            // catches below before the seeker is created, leaving rifeSeeker null; the cursor,
            // font and language code later checks it for null.
            new JD2XX();
            // dbConnection is still null at this point, as nothing has connected yet; the seeker
            // gets a real connection later through setNewDbConnection.
            rifeSeeker = new RifeSeeker(this, logger, languages, dbConnection, fontScale);
            Thread seekerThread = new Thread(rifeSeeker);
            // The seeker runs on its own thread at minimum priority so the user interface keeps
            // precedence.
            seekerThread.setPriority(Thread.MIN_PRIORITY);
            seekerThread.start();
        } catch (Exception ex) {
            rifeSeeker = null;
            // The message is the ERR_COMM_LIB text with each literal %n turned into a line break,
            // then the error text, then the LIB_TRY_ZAPPER hint; the three catches build the same
            // dialog.
            JOptionPane.showMessageDialog(null, String.format("%s\n%s", Languages.getTranslation("ERR_COMM_LIB").replace("%n", "\n").concat(String.format("\n%s", ex)), Languages.getTranslation("LIB_TRY_ZAPPER")), Languages.getTranslation("TXT_CRITICAL_ERROR"), JOptionPane.ERROR_MESSAGE);
        } catch (UnsatisfiedLinkError ule) { 
            JOptionPane.showMessageDialog(null, String.format("%s\n%s", Languages.getTranslation("ERR_COMM_LIB").replace("%n", "\n").concat(String.format("\n%s", ule)), Languages.getTranslation("LIB_TRY_ZAPPER")), Languages.getTranslation("TXT_CRITICAL_ERROR"), JOptionPane.ERROR_MESSAGE);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(null, String.format("%s\n%s", Languages.getTranslation("ERR_COMM_LIB").replace("%n", "\n").concat(String.format("\n%s", t)), Languages.getTranslation("LIB_TRY_ZAPPER")), Languages.getTranslation("TXT_CRITICAL_ERROR"), JOptionPane.ERROR_MESSAGE);
        }
         this.setSize(MAIN_SCREEN_WIDTH, MAIN_SCREEN_HEIGHT);
         addComponentListener(this);
        Resizing.ResizeByScreen(this);
        // This 0 to 99 range replaces the maximum of 1001 set in initComponents, so setProgress
        // and updateStatusBar values above 99 are clamped by the bar's model.
        pbStatus.setMinimum(0);
        pbStatus.setMaximum(99);
        // Overrides the APPLICATION_EXCLUDE set in initComponents, so application-modal dialogs
        // block this frame as well.
        setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        this.openingMemoryContent = false;
    }
    
    /**
     * With no connection, asks whether to connect, create a new database or cancel: the first
     * button maps to YES, the second to NO and the third to CANCEL; closing the dialog returns
     * CLOSED_OPTION, which matches no case, and leaves everything as it was.
     */
    private void checkDbConnection() {
        if (dbConnection == null) {
            int whatToDo = JOptionPane.showOptionDialog(
                    this, 
                    Languages.getTranslation("DB_CANNOT_CONNECT"),
                    Languages.getTranslation("ERR_GETCONN"),
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.INFORMATION_MESSAGE, 
                    null, 
                    new String[] {Languages.getTranslation("mnuDatabaseConnect"), Languages.getTranslation("mnuDatabaseNew"), Languages.getTranslation("btnCancel")},
                    0);
            switch (whatToDo) {
                case JOptionPane.YES_OPTION : { mnuDatabaseConnectActionPerformed(new ActionEvent(this, 0, "")); break; }
                case JOptionPane.NO_OPTION : { mnuDatabaseNewActionPerformed(new ActionEvent(this, 0, "")); break; }
                case JOptionPane.CANCEL_OPTION : { showDatabaseMenus(false); setStatusBarText(languages.getDbNotConnected()); break; }
            } 
        } 
    }
    
    /**
     * Connect and New are never disabled here, so the user can always reach a database again after
     * a failure disables the rest.
     */
    private void showDatabaseMenus(boolean showMenus) {
        mnuDatabaseExport.setEnabled(showMenus);
        mnuDatabaseImport.setEnabled(showMenus);
        mnuPatients.setEnabled(showMenus);
        mnuPatogens.setEnabled(showMenus);
    }
    
    /**
     * In desktop view a divider at 1.0 gives the top component, the desktop pane, all the space,
     * and in tabbed view 0.0 gives it all to the tabbed pane; the matching resize weight keeps
     * that split while the frame is resized.
     */
    private void resetView() {
        if (actualViewDesktopTabbed) {
            splitPane.setDividerLocation(1.0);
            splitPane.setResizeWeight(1.0);
            fromTabbedToDesktop();        
        } else {
            splitPane.setDividerLocation(0.0);
            splitPane.setResizeWeight(0.0);
            fromDesktopToTabbed();
        }
        repaint();
    }
    
    /**
     * Moves each device GUI out of its internal frame into a tab, keeping the selected frame's
     * index as the selected tab; with no selected frame the index stays -1, which clears the tab
     * selection.
     */
    private void fromDesktopToTabbed() {
        int selectedFrame = -1;
        JInternalFrame frame = desktopPane.getSelectedFrame();
        for (int i=0; i<desktopPane.getAllFrames().length && selectedFrame == -1; i++) {
            if (desktopPane.getAllFrames()[i].equals(frame)) {
                selectedFrame = i;
            }
        }
        tabbedPane.removeAll();
        for (int i=0; i<desktopPane.getComponentCount(); i++) {
            // The frame's current bounds are saved so that switching back to desktop view restores
            // each window where it was.
            windowPositions.get(i).setBounds(desktopPane.getComponent(i).getBounds());          
            String deviceName = ((ARifeGUI)(((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponent(0))).getDeviceName();
            JPanel panelForGUI = new JPanel(new BorderLayout());
            panelForGUI.setSize(tabbedPane.getSize());
            // Adding the GUI to the panel removes it from the frame's content pane, since a Swing
            // component has one parent; the empty frames stay on the desktop until
            // fromTabbedToDesktop clears it.
            panelForGUI.add(((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponent(0));
            tabbedPane.add(deviceName, panelForGUI);
            tabbedPane.setTitleAt(i, deviceName);
        } 
        tabbedPane.setSelectedIndex(selectedFrame);
    }
    
    /**
     * Clears the desktop, including frames left empty by the move to tabs, then always takes tab 0
     * until none are left, so frames are created in tab order and each gets the saved bounds at
     * its own index.
     */
    private void fromTabbedToDesktop() {
        int selectedTab = tabbedPane.getSelectedIndex();
        desktopPane.removeAll();
        while (tabbedPane.getComponentCount() > 0) {
            ARifeGUI rifeGUI = (ARifeGUI)((JPanel)tabbedPane.getComponent(0)).getComponent(0);
            tabbedPane.remove(0);
            JInternalFrame newInternalFrame = new JInternalFrame();
            newInternalFrame.setClosable(false);
            newInternalFrame.setIconifiable(true);
            newInternalFrame.setMaximizable(true);
            newInternalFrame.setResizable(true);
            newInternalFrame.setVisible(true);
            // Preferred size matters only until setBounds below, which places the frame from the
            // saved positions.
            newInternalFrame.setPreferredSize(new Dimension(600, 400));
            newInternalFrame.getContentPane().add(rifeGUI);
            newInternalFrame.setTitle(((ARifeGUI)newInternalFrame.getContentPane().getComponent(0)).getDeviceName());
            newInternalFrame.setBounds(windowPositions.get(desktopPane.getComponentCount()).getBounds());
            desktopPane.add(newInternalFrame, javax.swing.JLayeredPane.DEFAULT_LAYER);
        }
        // The frame at the old tab index is selected again; a veto from the frame is only logged.
        if (selectedTab > -1) {
            try {
                desktopPane.getAllFrames()[selectedTab].setSelected(true);
            } catch (PropertyVetoException ex) {
                logger.logGUI(this.getClass().getName(), ex.toString());
            }
        }
    }
    
    /**
     * Stores the instrument, gives it this window as its owner and reports it as connected so any
     * open dialogs receive it.
     */
    public void addDevice(RifeInstrument newRifeInstrument) {
        rifeInstrument = newRifeInstrument;
        rifeInstrument.setMainWindow(this);
        zapperConnected(true);
    }
    
    /**
     * Only the memory dialog is told; the EPROM dialog's status text is not changed here.
     */
    public void showZapperNotConnected() {
        if (memoryContent != null) {
            memoryContent.updateStatusBar(Languages.getTranslation("ZAPPER_NOT_CONNECTED"), false, 0);
        }
    }
    
    /**
     * Builds the ready or not-ready text, then updates both dialogs: a dialog in the middle of a
     * read or write keeps its status text, but its zapper buttons and controls are still updated.
     */
    public void zapperReady(boolean ready) {  
        String connectedText = " ";
        boolean someWindowOpened = false;
        if (ready) {
            connectedText = Languages.getTranslation("ZAPPER_READY");    
        } else {
            connectedText = Languages.getTranslation("ZAPPER_NOT_READY");    
        }
        if (memoryContent != null) {
            if (!memoryContent.getReadWriteOn()) {
                memoryContent.updateStatusBar(connectedText, false, 0);
            } 
            memoryContent.enableZapperButtons(ready);
            memoryContent.enableControls(true);
            if (memoryContent.isVisible()) {
                someWindowOpened = true;
            }
        }
        if (epromContent != null) {
            if (!epromContent.getReadWriteOn()) {
                epromContent.updateStatusBar(connectedText, false, 0);
            } 
            epromContent.enableZapperButtons(ready);
            epromContent.enableControls(true); 
            if (epromContent.isVisible()) {
                someWindowOpened = true;
            }
        } 
        // The memory window opens automatically once per connection. openingMemoryContent is set in both
        // branches and only zapperConnected(false) clears it. invokeLater runs run() later on the
        // event dispatch thread, so this call returns before the window opens.
        if (!someWindowOpened && ready && !openingMemoryContent) {
            openingMemoryContent = true;
            SwingUtilities.invokeLater(this);
        } else {
            openingMemoryContent = true;
        }
    }
    
    /**
     * On disconnect the dialogs stop their automaton and the auto-open flag is cleared so the next
     * ready report can open the memory dialog again; while connected, a dialog busy reading or
     * writing keeps its status text, but a disconnect always overwrites it.
     */
    public void zapperConnected(boolean connected) {    
        String connectedText = " ";
        if (connected) {
            connectedText = Languages.getTranslation("ZAPPER_CONNECTED");          
        } else {
            connectedText = Languages.getTranslation("ZAPPER_NOT_CONNECTED");   
            openingMemoryContent = false;   
        }
        if (memoryContent != null) {
            if (connected) {
                memoryContent.setRifeInstrument(rifeInstrument);
            } else {
                memoryContent.stopAutomaton();
            }
            memoryContent.showZapperButtons(connected);
            if (!memoryContent.getReadWriteOn() || !connected) {
                memoryContent.updateStatusBar(connectedText, false, 0);
            }
        }
        if (epromContent != null) {
            if (connected) {
                epromContent.setRifeInstrument(rifeInstrument);
            } else {
                epromContent.stopAutomaton();
            }
            epromContent.showZapperButtons(connected);
            if (!epromContent.getReadWriteOn() || !connected) {
                epromContent.updateStatusBar(connectedText, false, 0);
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        toolBar = new javax.swing.JToolBar();
        btnDesktopTabbed = new javax.swing.JToggleButton();
        splitPane = new javax.swing.JSplitPane();
        desktopPane = new javax.swing.JDesktopPane();
        tabbedPane = new nordara.framWriter.RRTabbedPane();
        panelStatusBar = new javax.swing.JPanel();
        lblStatusBar = new javax.swing.JLabel();
        lblStatus = new javax.swing.JLabel();
        pbStatus = new javax.swing.JProgressBar();
        menuBar = new javax.swing.JMenuBar();
        mnuDatabase = new javax.swing.JMenu();
        mnuDatabaseConnect = new javax.swing.JMenuItem();
        mnuDatabaseNew = new javax.swing.JMenuItem();
        sepDB1 = new javax.swing.JPopupMenu.Separator();
        mnuDatabaseExport = new javax.swing.JMenuItem();
        mnuDatabaseImport = new javax.swing.JMenuItem();
        mnuPatogens = new javax.swing.JMenu();
        mnuPatogensList = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        mnuPatogensUpdateFromFile = new javax.swing.JMenuItem();
        mnuPatogensExportToFile = new javax.swing.JMenuItem();
        mnuMemoryContent = new javax.swing.JMenu();
        mnuTexts = new javax.swing.JMenu();
        mnuPatients = new javax.swing.JMenu();
        mnuPatientsList = new javax.swing.JMenuItem();
        mnuSettings = new javax.swing.JMenu();
        mnuSettingsStarFrequencies = new javax.swing.JMenuItem();
        mnuLanguages = new javax.swing.JMenu();
        mnuFont = new javax.swing.JMenuItem();

        // The window listener's formWindowClosing runs before this default close operation ends
        // the process, so the seeker stop, ini save and socket close happen first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(100, 550));
        // Replaced at the end of the constructor by NO_EXCLUDE.
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        toolBar.setRollover(true);

        btnDesktopTabbed.setText("D/T");
        btnDesktopTabbed.setFocusable(false);
        btnDesktopTabbed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnDesktopTabbed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnDesktopTabbed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDesktopTabbedActionPerformed(evt);
            }
        });

        toolBar.add(btnDesktopTabbed);

        getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);

        // A vertical split with no visible divider; setRightComponent puts the tabbed pane at the
        // bottom, and resetView later moves the divider to show only one of the two panes.
        splitPane.setDividerLocation(1);
        splitPane.setDividerSize(0);
        splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        splitPane.setResizeWeight(1.0);
        splitPane.setPreferredSize(new java.awt.Dimension(7, 550));
        splitPane.setTopComponent(desktopPane);
        splitPane.setRightComponent(tabbedPane);

        getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);

        panelStatusBar.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelStatusBar.setMaximumSize(new java.awt.Dimension(32767, 30));
        panelStatusBar.setMinimumSize(new java.awt.Dimension(100, 30));
        panelStatusBar.setPreferredSize(new java.awt.Dimension(686, 30));
        lblStatus.setText(" ");

        // Replaced by 99 in the constructor once the components exist.
        pbStatus.setMaximum(1001);
        pbStatus.setDoubleBuffered(true);
        pbStatus.setStringPainted(true);

        javax.swing.GroupLayout panelStatusBarLayout = new javax.swing.GroupLayout(panelStatusBar);
        panelStatusBar.setLayout(panelStatusBarLayout);
        panelStatusBarLayout.setHorizontalGroup(
            panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblStatusBar, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pbStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
        );
        panelStatusBarLayout.setVerticalGroup(
            panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelStatusBarLayout.createSequentialGroup()
                .addGroup(panelStatusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(lblStatusBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                    .addComponent(lblStatus, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                    .addComponent(pbStatus, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        getContentPane().add(panelStatusBar, java.awt.BorderLayout.SOUTH);

        // These Czech texts are only initial values; translateElements overwrites every one of
        // them.
        mnuDatabase.setText("Databáze");
        mnuDatabaseConnect.setText("Připojit k databázi");
        mnuDatabaseConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuDatabaseConnectActionPerformed(evt);
            }
        });

        mnuDatabase.add(mnuDatabaseConnect);

        mnuDatabaseNew.setText("Vytvořit novou databázi");
        mnuDatabaseNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuDatabaseNewActionPerformed(evt);
            }
        });

        mnuDatabase.add(mnuDatabaseNew);

        mnuDatabase.add(sepDB1);

        mnuDatabaseExport.setText("Export dat");
        mnuDatabaseExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuDatabaseExportActionPerformed(evt);
            }
        });

        mnuDatabase.add(mnuDatabaseExport);

        mnuDatabaseImport.setText("Import dat");
        mnuDatabaseImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuDatabaseImportActionPerformed(evt);
            }
        });

        mnuDatabase.add(mnuDatabaseImport);

        menuBar.add(mnuDatabase);

        mnuPatogens.setText("Patogeny");
        mnuPatogensList.setText("Evidence patogenů");
        mnuPatogensList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPatogensListActionPerformed(evt);
            }
        });

        mnuPatogens.add(mnuPatogensList);

        mnuPatogens.add(jSeparator1);

        mnuPatogensUpdateFromFile.setText("Akualizovat ze souboru");
        mnuPatogensUpdateFromFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPatogensUpdateFromFileActionPerformed(evt);
            }
        });

        mnuPatogens.add(mnuPatogensUpdateFromFile);

        mnuPatogensExportToFile.setText("Export do souboru");
        mnuPatogensExportToFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPatogensExportToFileActionPerformed(evt);
            }
        });

        mnuPatogens.add(mnuPatogensExportToFile);

        menuBar.add(mnuPatogens);

        mnuMemoryContent.setText("Obsah paměti");
        // This menu has no items, so a mouse click on it is what opens the memory dialog, making
        // the menu act like a button.
        mnuMemoryContent.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mnuMemoryContentMouseClicked(evt);
            }
        });

        menuBar.add(mnuMemoryContent);

        mnuTexts.setText("Editace textů");
        // Like the memory menu, the texts menu opens its dialog on a mouse click; its action
        // listener below has an empty handler.
        mnuTexts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mnuTextsMouseClicked(evt);
            }
        });
        mnuTexts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTextsActionPerformed(evt);
            }
        });

        menuBar.add(mnuTexts);

        // This item and mnuFont get no text here; translateElements supplies both.
        mnuPatientsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPatientsListActionPerformed(evt);
            }
        });

        mnuPatients.add(mnuPatientsList);

        menuBar.add(mnuPatients);

        mnuSettings.setText("Nastavení");
        mnuSettingsStarFrequencies.setText("Zaváděcí frekvence");
        mnuSettingsStarFrequencies.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuSettingsStarFrequenciesActionPerformed(evt);
            }
        });

        mnuSettings.add(mnuSettingsStarFrequencies);

        mnuLanguages.setText("Jazyk");
        mnuSettings.add(mnuLanguages);

        mnuFont.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuFontActionPerformed(evt);
            }
        });

        mnuSettings.add(mnuFont);

        menuBar.add(mnuSettings);

        setJMenuBar(menuBar);

        pack();
    }//GEN-END:initComponents

    /**
     * Exports only into an empty folder; a folder whose listing fails returns null and is also
     * accepted. The export runs synchronously, the status text is restored afterwards, and
     * DBCreator.exportDB returning anything other than "OK" is shown as the error message.
     */
    private void mnuDatabaseExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDatabaseExportActionPerformed
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(Languages.getTranslation("EXP_DB_TO_FOLDER"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_EXPORT"));
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("DB_export"));
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
            File directoryForExportDB = fileChooser.getSelectedFile();
            File[] filesInFolder = directoryForExportDB.listFiles();
            if (filesInFolder != null && filesInFolder.length != 0) {
                JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("FOLDER_NO_EMPTY"), directoryForExportDB.getAbsolutePath()), Languages.getTranslation("TXT_DB_EXPORT"), JOptionPane.WARNING_MESSAGE);
            } else {
                String originalStatusBarMessage = getStatusBarText();
                repaint();
                setStatusBarText(Languages.getTranslation("TXT_DB_EXPORT_RUNNING"));
                setCursor(cursorWait);
                if (rifeSeeker != null) {
                    rifeSeeker.setCursor(cursorWait);
                }
                repaint();
                String message = DBCreator.exportDB(directoryForExportDB.getAbsolutePath(), dbConnection, logger);
                setCursor(cursorDefault);
                if (rifeSeeker != null) {
                    rifeSeeker.setCursor(cursorDefault);
                }
                setStatusBarText(originalStatusBarMessage);                
                if (!message.equals("OK")) {
                    JOptionPane.showMessageDialog(this, message, Languages.getTranslation("DB_EXPORT_ERR"), JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("DB_EXPORT_FINISHED"), directoryForExportDB.getAbsolutePath()), Languages.getTranslation("TXT_DB_EXPORT"), JOptionPane.INFORMATION_MESSAGE);  
                    // The folder is remembered only after a successful export.
                    RavoRifeProperties.setDirectory("DB_export", directoryForExportDB);
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FOLDER_NO_EXPORT"), Languages.getTranslation("TXT_DB_EXPORT"), JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_mnuDatabaseExportActionPerformed

    /**
     * Replaces the current database with a copy of one from another folder: a trial connection
     * validates the chosen folder, the previous folder is reconnected, then after confirmation the
     * current connection is closed, the database shut down and deleted, the chosen copy put in its
     * place and the connection reopened.
     */
    private void mnuDatabaseImportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDatabaseImportActionPerformed
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(Languages.getTranslation("IMP_DB_FROM_FOLDER"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_IMPORT"));
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("DB_import"));
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
            File directoryForImportDB = fileChooser.getSelectedFile();  
            // Saved because connectDB overwrites actualDBFolder when it succeeds and empties it
            // when it fails.
            String actualDBFolderBackup = actualDBFolder;
            // Non-interactive trial connect: only a folder that passes the connection, info-table
            // and version checks leaves dbConnection non-null.
            connectDB(directoryForImportDB.getAbsolutePath(), false);
            if (dbConnection == null) {
                JOptionPane.showMessageDialog(this, Languages.getTranslation("IMPORT_DB_INVALID"), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.ERROR_MESSAGE);
                connectDB(actualDBFolderBackup, false);
            } else {
                connectDB(actualDBFolderBackup, false);
                // Checked after reconnecting to the saved folder, so actualDBFolder names the
                // current database again.
                if (directoryForImportDB.equals(new File(actualDBFolder))) {
                    JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_IMPORT_FROM_ACTUAL"), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.WARNING_MESSAGE);
                } else {
                    // A chosen folder with no files stops the import with a warning.
                    if (directoryForImportDB.listFiles().length == 0) {
                        JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("FOLDER_NOT_EMPTY_IMP"), directoryForImportDB.getAbsolutePath()), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.WARNING_MESSAGE);
                    } else {
                        // The second localized option is the default, so pressing Enter does not
                        // start the import.
                        int answer = JOptionPane.showOptionDialog(this, String.format(Languages.getTranslation("Q_IMPORT")), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
                        if (answer == JOptionPane.YES_OPTION) { 
                            setStatusBarText(Languages.getTranslation("TXT_DB_IMPORT_RUNNING"));
                            repaint();
                            setCursor(cursorWait);
                            if (rifeSeeker != null) {
                                rifeSeeker.setCursor(cursorWait);
                            }
                            repaint();
                            // Points the embedded engine's home at the current folder before it is
                            // shut down.
                            System.setProperty("derby.system.home", actualDBFolder);
                            try {
                                // The connection is closed and the database shut down so the
                                // engine releases its files before the directory is deleted.
                                dbConnection.close();
                                dbConnection = null;
                                shutdownActualDB();
                                DBCreator.deleteDirectory(new File(actualDBFolder.concat(File.separator).concat("Ravo_Rife_DB")));
                            } catch (SQLException ex) {
                                logger.enableOutput(true);
                                logger.logDB(this.getName(), ex.toString());
                                if (ex.getNextException() != null) {
                                    logger.logDB(this.getName(), ex.getNextException().toString());
                                }
                                logger.enableOutput(false);
                                JOptionPane.showMessageDialog(this, Languages.getTranslation("IMPORT_DB_ERR"), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.ERROR_MESSAGE);
                                // After a failed delete the menus are disabled and the old folder
                                // is reconnected, which enables them again if it succeeds.
                                showDatabaseMenus(false);
                                connectDB(actualDBFolder, false);
                                setCursor(cursorDefault);
                                if (rifeSeeker != null) {
                                    rifeSeeker.setCursor(cursorDefault);
                                }                    
                                return;
                            }
                            try {
                                // Copies the chosen folder's database subfolder into the current
                                // folder under the same name.
                                DBCreator.copyDirectory(new File(directoryForImportDB.getAbsolutePath().concat(File.separator).concat("Ravo_Rife_DB")),new File(actualDBFolder.concat(File.separator).concat("Ravo_Rife_DB")));
                            } catch (IOException ex) {
                                logger.enableOutput(true);
                                logger.logDB(this.getName(), ex.toString());
                                logger.enableOutput(false);
                                // The current database is already deleted and the copy is
                                // incomplete, so nothing is connected.
                                JOptionPane.showMessageDialog(this, Languages.getTranslation("IMPORT_DB_ERR"), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.ERROR_MESSAGE);
                                showDatabaseMenus(false);
                                setStatusBarText(languages.getDbNotConnected());
                                setCursor(cursorDefault);
                                if (rifeSeeker != null) {
                                    // The seeker receives the null connection so it does not keep
                                    // using the closed one.
                                    rifeSeeker.setNewDbConnection(dbConnection);
                                    rifeSeeker.setCursor(cursorDefault);
                                }
                                return;
                            } 
                            // The current folder now holds the imported copy, so reconnecting to
                            // it opens the imported data.
                            connectDB(actualDBFolder, false);
                            if (rifeSeeker != null) {
                                rifeSeeker.setNewDbConnection(dbConnection);
                            }
                            if (rifeSeeker != null) {
                                rifeSeeker.setCursor(cursorDefault);
                            }
                            setCursor(cursorDefault);
                            JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("DB_IMPORT_FINISHED"), directoryForImportDB.getAbsolutePath()), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.INFORMATION_MESSAGE); 
                            RavoRifeProperties.setDirectory("DB_import", directoryForImportDB);
                            setStatusBarText(String.format(Languages.getTranslation("TXT_DB_CONN"), actualDBFolder));
                        }
                    }
                }
            }            
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FOLDER_NO_IMPORT"), Languages.getTranslation("TXT_DB_IMPORT"), JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_mnuDatabaseImportActionPerformed

    /**
     * The dialog gets the shared connection and logger and is sized to 750 by 500 after packing,
     * centred on this window.
     */
    private void mnuSettingsStarFrequenciesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuSettingsStarFrequenciesActionPerformed
        StartFrequencies startFreq = new StartFrequencies(this, true, dbConnection, logger);
        startFreq.pack();
        startFreq.setSize(750, 500);
        startFreq.setLocationRelativeTo(this);
        startFreq.setVisible(true);
    }//GEN-LAST:event_mnuSettingsStarFrequenciesActionPerformed

    /**
     * Exports the pathogen list to a file, adding the extension when the name lacks it: "list"
     * becomes "list.ptg", "list.ptg" is kept, and "list.PTG" becomes "list.PTG.ptg" because
     * endsWith compares case-sensitively.
     */
    private void mnuPatogensExportToFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPatogensExportToFileActionPerformed
        String result = "";
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Soubory .".concat(PATOGENS_FILE_EXTENSION), PATOGENS_FILE_EXTENSION);
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle(Languages.getTranslation("EXPORT_PATOGENS"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_EXPORT"));
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("Patogens_export"));
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
            File exportFile = fileChooser.getSelectedFile();          
            // The selected path is remembered before the extension is added.
            RavoRifeProperties.setDirectory("Patogens_export", new File(exportFile.getPath()));     
            if (!exportFile.getAbsolutePath().endsWith(".".concat(PATOGENS_FILE_EXTENSION))) {
                exportFile = new File(exportFile.getAbsolutePath().concat(".").concat(PATOGENS_FILE_EXTENSION));
            }
            if (rifeSeeker != null) {
                rifeSeeker.setCursor(cursorWait);
            }
            setCursor(cursorWait);
            repaint();
            result = DBCreator.exportPatogens(dbConnection, exportFile, logger);
            if (rifeSeeker != null) {
                rifeSeeker.setCursor(cursorDefault);
            }
            setCursor(cursorDefault);    
            // Whatever DBCreator.exportPatogens returns, success text or error, is shown as an
            // information message.
            JOptionPane.showMessageDialog(this, result, Languages.getTranslation("EXPORT_PTGS_TO_FILE"), JOptionPane.INFORMATION_MESSAGE);    
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FILE_NO_PTGS_EXP"), Languages.getTranslation("EXPORT_PTGS_TO_FILE"), JOptionPane.WARNING_MESSAGE);    
        }  
    }//GEN-LAST:event_mnuPatogensExportToFileActionPerformed

    /**
     * Applies a new font scale: the old scale is read before the property is overwritten, the
     * UIManager defaults are rescaled to the new value, the tabbed pane and the menus are
     * multiplied by new/old, and the chooser is rebuilt to pick up the new fonts.
     */
    private void mnuFontActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuFontActionPerformed
        FontSettings fontSettings = new FontSettings(this, true, Float.parseFloat(System.getProperty("FontScale")));
        fontSettings.setVisible(true);
        if (fontSettings.wasOKPressed()) {
            float oldScale = Float.parseFloat(System.getProperty("FontScale"));
            // Stored with one decimal and any decimal comma turned into a dot, so parseFloat can
            // read it back: a value of 1.5 is stored as "1.5" under any locale.
            System.setProperty("FontScale", String.format("%1.1f", fontSettings.getValueSize()).replace(',', '.'));
            changeFontSize(fontSettings.getValueSize()); 
            RavoRifeUtils.changeFontInComponent(tabbedPane, fontScale/oldScale);
            changeFormFontSize(oldScale); 
            createFileChooser();
        } 
    }//GEN-LAST:event_mnuFontActionPerformed

    /**
     * A dialog that is already visible is left alone; otherwise a new dialog replaces the old one
     * each time. run() calls this with a null event, which is never read.
     */
    private void mnuMemoryContentMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mnuMemoryContentMouseClicked
        if (memoryContent != null) {
            if (memoryContent.isVisible()) {
                return;
            }
        }
        memoryContent = new MemoryContent(null, true, languages, false);
        memoryContent.setAlwaysOnTop(true);
        memoryContent.setParentWindow(this);
        if (rifeInstrument != null) {
            // zapperConnected sets the dialog's instrument and button state from the instrument's
            // real connection status before the dialog appears.
            zapperConnected(rifeInstrument.getConnected());
            memoryContent.enableControls(true);         
        }
        memoryContent.setVisible(true);
    }//GEN-LAST:event_mnuMemoryContentMouseClicked

    /**
     * Creates a new EPROM dialog on each click, without the visibility check the memory menu has.
     */
    private void mnuTextsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mnuTextsMouseClicked
        epromContent = new EPromContent(null, true, languages, false);
        epromContent.setAlwaysOnTop(true);
        epromContent.setParentWindow(this);
        if (rifeInstrument != null) {
            zapperConnected(rifeInstrument.getConnected());
            epromContent.enableControls(true);         
        }
        // Being application-modal, setVisible(true) returns only after this dialog is closed.
        epromContent.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        epromContent.setVisible(true);
    }//GEN-LAST:event_mnuTextsMouseClicked

    private void mnuTextsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuTextsActionPerformed
    }//GEN-LAST:event_mnuTextsActionPerformed

    /**
     * Rescales the menu bar, toolbar and status bar by the ratio of the stored new scale to the
     * old one: from 1.0 to 1.5 the ratio is 1.5, so a 12-point menu font becomes 18 points; the
     * seeker gets the same ratio.
     */
    private void changeFormFontSize(float oldScale) {
        float newScale = Float.parseFloat(System.getProperty("FontScale"));
        float scale = newScale / oldScale;
        changeMenuFontSize(menuBar.getComponents(), scale);
        changeMenuFontSize(toolBar.getComponents(), scale);
        changeMenuFontSize(panelStatusBar.getComponents(), scale);
        if (rifeSeeker != null) {
            rifeSeeker.fontSizeChanged(scale);
        }
    }
    
    /**
     * Multiplies each component's font size by the ratio and recurses into the popup contents of
     * JMenu entries; any other component fails the JMenu cast and the ClassCastException moves on
     * to the next one. Every entry must be a Component.
     */
    private void changeMenuFontSize(Object[] components, float scale) {
        for (int i=0; i<components.length; i++) {
            float size = ((Component)components[i]).getFont().getSize2D();
            ((Component)components[i]).setFont(((Component)components[i]).getFont().deriveFont(size*scale));
            try {
                Object[] subComponents = ((JMenu)components[i]).getMenuComponents();
                changeMenuFontSize(subComponents, scale);
            } catch (ClassCastException cce) {
                continue;
            }    
        }
    }
    
    /**
     * Cascades a new device window by 50 pixels per window already on the desktop, wrapping by
     * modulo against the room left in the frame: in an 800 by 600 frame the third window (two
     * existing) gets x = 100 % 100 = 0 and y = 100 % 170 = 100.
     */
    private Rectangle newWindowBounds() {
        Rectangle rect = new Rectangle();
        int numberOfDevices = desktopPane.getComponentCount();
        int mainWindowWidth = this.getWidth();
        int mainWindowHeight = this.getHeight();
        int maxXPosition = mainWindowWidth - RIFE_WINDOW_WIDTH;
        int maxYPosition = mainWindowHeight - RIFE_WINDOW_HEIGHT;
        int xPosition = (NEXT_WINDOW_X_STEP * numberOfDevices) % maxXPosition;
        int yPosition = (NEXT_WINDOW_Y_STEP * numberOfDevices) % maxYPosition;
        rect.setBounds(xPosition, yPosition, RIFE_WINDOW_WIDTH, RIFE_WINDOW_HEIGHT);
        return rect;
    }
    
    private void btnDesktopTabbedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDesktopTabbedActionPerformed
        // A selected button means tabbed view, so the desktop flag passed on is its negation.
        changeViewDT(!btnDesktopTabbed.isSelected());
    }//GEN-LAST:event_btnDesktopTabbedActionPerformed

    /**
     * Applies the view and records it in the DefaultView property, the one the constructor reads
     * at the next start.
     */
    private void changeViewDT(boolean desktopTabbed) {
        actualViewDesktopTabbed = desktopTabbed;
        resetView();
        System.setProperty("DefaultView", String.valueOf(desktopTabbed));
    }
    
    /**
     * Order on close: the seeker is stopped, the ini file written, then the socket closed; a
     * failed close is reported and the reference dropped.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if (rifeSeeker != null) {
            rifeSeeker.stop();
        }
        saveIniFile();
        try {
            ravoRifeServerSocket.close();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("ERR_END_PRG"), ex.toString()), Languages.getTranslation("ERR_END"), JOptionPane.ERROR_MESSAGE);
            ravoRifeServerSocket = null;
        }
    }//GEN-LAST:event_formWindowClosing

    /**
     * Creates a database in a subfolder of the chosen folder. Picking the current database folder
     * is refused. If the subfolder exists the user may keep it (the handler just connects to it)
     * or recreate it: a subfolder that cannot be connected is deleted and made again, while one
     * that connects has its tables dropped and recreated in place.
     */
    private void mnuDatabaseNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDatabaseNewActionPerformed
        boolean overwriteOnly = false;
        String message = "";
        // Lets the chooser create new folders so a fresh one can be picked for the database.
        UIManager.put("FileChooser.readOnly", Boolean.FALSE);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(Languages.getTranslation("FOLDER_FOR_NEW_DB"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_CREATE"));        
        try {
            fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("DB_create"));  
        } catch (Exception ex) { // Catch any exception...
            System.err.println("Chyba fileChooser: " + ex); // ...and display it
            ex.printStackTrace(System.err);
        }
        int returnVal = fileChooser.showOpenDialog(this);     
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File directoryForDB = fileChooser.getSelectedFile();
            // Compared with actualDBFolder as a plain path string.
            if (directoryForDB.getAbsolutePath().equals(actualDBFolder)) {
                JOptionPane.showMessageDialog(this, Languages.getTranslation("DB_NO_CREATE_ACTUAL"), Languages.getTranslation("DB_CREATION"), JOptionPane.ERROR_MESSAGE);
            } else {
                boolean createDir = false;
                if (checkDirExists(directoryForDB, DB_DIR_NAME)) {
                    int answer = JOptionPane.showOptionDialog(this, Languages.getTranslation("REALY_DELETE_DB"), Languages.getTranslation("DB_CREATION"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, RavoRifeUtils.localizedDeleteDB , RavoRifeUtils.localizedDeleteDB[1]);
                    if (answer == JOptionPane.NO_OPTION) {
                        // Keeping the existing database only connects to it, interactively, and
                        // ends the handler.
                        connectDB(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME), true);
                        return;
                    } else { 
                        System.out.println("zde");
                        // The trial connection decides the path: a connection that opens means the
                        // tables are rebuilt through it, and a null connection means the folder is
                        // not a usable database.
                        connectDB(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME), false);
                        if (dbConnection == null) {
                            boolean deleteOK = DBCreator.deleteDirectory(new File(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME)));
                            if (!deleteOK) {
                                JOptionPane.showMessageDialog(this, Languages.getTranslation("DB_DELETE_FOLD_ERR").concat(" ").concat(directoryForDB.getAbsolutePath()).concat(File.separator).concat(DB_DIR_NAME), Languages.getTranslation("DB_CREATION"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            createDir = true;
                        } else {
                            overwriteOnly = true;
                            createDir = false;
                        }
                    }
                } else {
                    createDir = true;
                }
                if (createDir) {
                    // mkdirs returns false when the folder cannot be created, and that ends the
                    // handler with an error.
                    boolean directoryCreated = new File(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME)).mkdirs();
                    if (!directoryCreated) {
                        JOptionPane.showMessageDialog(this, Languages.getTranslation("DB_CREATE_FOLD_ERR"), Languages.getTranslation("DB_CREATION"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // From here directoryForDB names the database subfolder itself when a folder
                    // was created, but stays the parent folder when tables are only rebuilt.
                    directoryForDB = new File(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME));
                } 
                try {
                    // The previous connection is committed and closed only for a full creation;
                    // the rebuild path keeps working through the connection just opened.
                    if (!overwriteOnly && dbConnection != null) {
                        dbConnection.commit();
                        dbConnection.close();
                    }
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(this, Languages.getTranslation("DB_CLOSE"), Languages.getTranslation("DB_CLOSE_ERR"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                setStatusBarText(Languages.getTranslation("DB_CREATE_RUN"));
                if (rifeSeeker != null) {
                    rifeSeeker.setCursor(cursorWait);
                }
                setCursor(cursorWait);
                // paintAll paints synchronously, so the wait cursor and status text are drawn
                // before the blocking database work begins.
                paintAll(getGraphics());
                if (!overwriteOnly) {
                    message = DBCreator.createDB(directoryForDB, dbConnection, logger);        
                } else {
                    // Tables are recreated only if dropping them reported "OK".
                    message = DBCreator.dropTables(dbConnection);
                    if (message.equals("OK")) {
                        message = DBCreator.createTables(dbConnection);
                    }
                }
                if (rifeSeeker != null) {
                    rifeSeeker.setCursor(cursorDefault);
                }                
                setCursor(cursorDefault);
                setStatusBarText("");
                if (!message.equals("OK")) {
                    JOptionPane.showMessageDialog(this, message, Languages.getTranslation("DB_CREATE_ERR"), JOptionPane.ERROR_MESSAGE);
                    setStatusBarText(languages.getDbNotConnected());
                }
                else {
                    JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("DB_NEW_CREATED"), directoryForDB.getAbsolutePath()), Languages.getTranslation("DB_NEW_CREATION"), JOptionPane.INFORMATION_MESSAGE);
                    // A full creation connects to directoryForDB, already the subfolder, while the
                    // rebuild path appends DB_DIR_NAME because directoryForDB is still the parent
                    // there.
                    if (!overwriteOnly) {
                        logger.enableOutput(true);
                        connectDB(directoryForDB.getAbsolutePath(), false);
                    } else {
                        connectDB(directoryForDB.getAbsolutePath().concat(File.separator).concat(DB_DIR_NAME), false);    
                    }
                    if (rifeSeeker != null) {
                        rifeSeeker.setNewDbConnection(dbConnection);
                    }
                    // The folder is remembered and the ini file written only after a successful
                    // creation.
                    RavoRifeProperties.setDirectory("DB_create", directoryForDB);
                    saveIniFile();
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FOLDER_NO_DB"), Languages.getTranslation("DB_NEW_CREATION"), JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_mnuDatabaseNewActionPerformed

    private void mnuPatogensListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPatogensListActionPerformed
        // The last argument tells the dialog whether this frame is maximized, from the
        // MAXIMIZED_BOTH bits of its extended state.
        Patogens patogens = new Patogens(this, true, dbConnection, logger, (this.getExtendedState() & Main.MAXIMIZED_BOTH) != 0);   
        patogens.pack();
        patogens.setSize(700, 500);
        patogens.setLocationRelativeTo(this);
        // Dialog fonts are scaled only when the scale is above 1.
        if (fontScale > 1.0f) {
            patogens.reScale(fontScale);
        }
        patogens.setVisible(true); 
        System.gc();
    }//GEN-LAST:event_mnuPatogensListActionPerformed

    /**
     * Passes this window both as owner and as the IModalSupport callback, with MODE_NOTHING as the
     * batch mode.
     */
    private void mnuPatientsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPatientsListActionPerformed
        Patients patients = new Patients(this, true, dbConnection, logger, false, (this.getExtendedState() & Main.MAXIMIZED_BOTH) != 0, this, PanelOnline.BATCH_MODES.MODE_NOTHING);   
        patients.pack();
        patients.setSize(700, 700);
        patients.setLocationRelativeTo(this);
        if (fontScale > 1.0f) {
            patients.reScale(fontScale);
        }
        patients.setVisible(true); 
    }//GEN-LAST:event_mnuPatientsListActionPerformed

    /**
     * Connects interactively to the chosen folder, so a successful connection shows a
     * confirmation; the seeker is given whatever connection results, null after a failure, and the
     * folder is remembered and saved either way.
     */
    private void mnuDatabaseConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDatabaseConnectActionPerformed
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(Languages.getTranslation("CONNECTION_TO_DB"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_CONNECT"));        
        try {
            fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("DB_connect"));  
        } catch (Exception ex) { // Catch any exception...
            System.err.println("Chyba fileChooser: " + ex); // ...and display it            
        }
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File directoryForDB = fileChooser.getSelectedFile();
            setCursor(cursorWait);
            if (rifeSeeker != null) {
                rifeSeeker.setCursor(cursorWait);
            }
            repaint();
            connectDB(directoryForDB.getAbsolutePath(), true);
            if (rifeSeeker != null) {
                rifeSeeker.setNewDbConnection(dbConnection);
            }
            RavoRifeProperties.setDirectory("DB_connect", directoryForDB);
            saveIniFile();
            setCursor(cursorDefault);    
            if (rifeSeeker != null) {
                rifeSeeker.setCursor(cursorDefault);
            }
            repaint();
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FOLDER_NO_OPEN"), Languages.getTranslation("CONNECTION_TO_DB"), JOptionPane.WARNING_MESSAGE);            
        }
    }//GEN-LAST:event_mnuDatabaseConnectActionPerformed

    /**
     * Starts the pathogen import on its own thread and returns at once; the wait cursor set here
     * stays until importFinished resets it.
     */
    private void mnuPatogensUpdateFromFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPatogensUpdateFromFileActionPerformed
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Soubory .".concat(PATOGENS_FILE_EXTENSION), PATOGENS_FILE_EXTENSION);
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle(Languages.getTranslation("PATOGENS_UPDATE"));
        fileChooser.setApproveButtonText(Languages.getTranslation("TXT_UPDATE"));        
        fileChooser.setCurrentDirectory(RavoRifeProperties.getDirectory("Patogens_import"));
        int returnVal = fileChooser.showOpenDialog(this);       
        if (returnVal == JFileChooser.APPROVE_OPTION) {  
            File fileWithPatogens  = fileChooser.getSelectedFile();  
            RavoRifeProperties.setDirectory("Patogens_import", new File(fileWithPatogens.getPath())); 
            setCursor(cursorWait); 
            if (rifeSeeker != null) {
                rifeSeeker.setCursor(cursorWait);
            }
            PatogensImporter importer = new PatogensImporter(dbConnection, fileWithPatogens, logger, this);
            Thread importerThread = new Thread(importer);
            importerThread.start();
        } else {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("NO_FILE_NO_UPDATE"), Languages.getTranslation("PTGS_IMP_FROM_FILE"), JOptionPane.WARNING_MESSAGE);    
        }
    }//GEN-LAST:event_mnuPatogensUpdateFromFileActionPerformed

    /**
     * Ends a pathogen import: restores both cursors, hides the status label and progress bar, and
     * shows the result text.
     */
    public void importFinished(String result) {
        setCursor(cursorDefault);  
        if (rifeSeeker != null) {
            rifeSeeker.setCursor(cursorDefault);
        }
        lblStatus.setVisible(false);
        pbStatus.setVisible(false);   
        JOptionPane.showMessageDialog(this, result, Languages.getTranslation("PTGS_IMP_FROM_FILE"), JOptionPane.INFORMATION_MESSAGE);    
    }
    
    /**
     * The boolean result of the DriverManager path is dropped, so callers check dbConnection for
     * null to learn whether the connection worked.
     */
    public void connectDB(String folder, boolean interactive) {
        connectDBDriverManager(folder, interactive);
    }
    
    /**
     * Opens the database through an embedded data source: derby.system.home is set to the folder
     * so the database name is resolved inside it, and the boot password is built from the encoded
     * bytes of the EncDec key, as in the DriverManager path.
     */
    public boolean connectDBJNDI(String folder, boolean interactive) {
        boolean connectOK = true;
        System.setProperty("derby.system.home", folder);
        EmbeddedDataSource ds = new EmbeddedDataSource();  
        ds.setDatabaseName("Ravo_Rife_DB");
        ds.setConnectionAttributes("bootPassword=".concat(new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded())));                
        try {
            dbConnection = ds.getConnection();
        } catch (SQLException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getNextException().toString());
            connectOK = false;
        } 
        return connectOK;
    }
    
    /**
     * The upgrade chain, keyed by each step's from-version; it is built after a connection is open
     * because each step receives dbConnection.
     */
    public List<ADBUpdate> initUpdates() {
        List<ADBUpdate> updates = new Vector<ADBUpdate>();
        updates.add(new Update_1_00_to_1_01(dbConnection, logger));
        return updates;
    }       
    
    /**
     * Connects to the database in the given folder: commits and closes any open connection, loads
     * the embedded driver, shuts down the previously active database, opens the new one, then
     * checks its info table and version. Each failure logs or reports, disables the database
     * menus, sets the not-connected status and returns false.
     */
    public boolean connectDBDriverManager(String folder, boolean interactive) {
        String version = "";
        setStatusBarText(Languages.getTranslation("DB_CONNECTING"));
        try {
            if (dbConnection != null) {
                dbConnection.commit();
                dbConnection.close();
            }
            dbConnection = null;
            System.gc();
            // Loading the embedded driver class registers it with DriverManager before
            // getConnection is called.
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
        } catch (InstantiationException ex) {
            logger.logDB(this.getName(), String.format("Instantiation Exception: %s", ex.toString()));
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());           
            return false;
        } catch (IllegalAccessException ex) {
            logger.logDB(this.getName(), String.format("IllegalAccessException: %s", ex.toString()));
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());               
            return false;
        } catch (ClassNotFoundException ex) {
            logger.logDB(this.getName(), String.format("ClassNotFoundException: %s", ex.toString()));
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());               
            return false;    
        } catch (SQLNonTransientConnectionException ex) {
            logger.logDB(this.getName(), String.format("NonTransientConnectionException: %s", ex.toString()));
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());                   
        } catch (SQLException ex) {
            logger.logDB(this.getName(), String.format("SQLException: %s", ex.toString()));
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());               
            return false;
        } 
        // Shuts down the database in the previous actualDBFolder, which the failed-connect paths
        // below have not yet changed.
        shutdownActualDB();
        // The boot password comes from the encoded bytes of the EncDec key, as in connectDBJNDI.
        String key = new String(EncDec.getKey(logger, "<DB_KEY_SEED>").getEncoded());
        // create=false makes a folder without a database fail to connect instead of getting a new,
        // empty database.
        String strUrl = "jdbc:derby:".concat(folder).concat(File.separator).concat("Ravo_Rife_DB")
                .concat(";create=false").concat(";bootPassword=").concat(key);
        try { 
            dbConnection = DriverManager.getConnection(strUrl);
        } catch (SQLException ex) {
            logger.enableOutput(true);
            logger.logDB(this.getName(), ex.toString());
            if (ex.getNextException() != null) {
                logger.logDB(this.getName(), ex.getNextException().toString());    
            } 
            logger.enableOutput(false);
            JOptionPane.showMessageDialog(this, Languages.getTranslation("DB_CANNOT_CONNECT_1"), Languages.getTranslation("ERR_GETCONN"), JOptionPane.ERROR_MESSAGE);
            // A failed connect leaves no current folder, so the import and new-database handlers
            // see that no database is open.
            actualDBFolder = "";
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());
            return false;
        } 
        try {
            // A scroll-sensitive result set is needed because the loop calls isLast, which
            // forward-only cursors need not support.
            PreparedStatement stmtSelect = dbConnection.prepareStatement("SELECT * FROM Ravo_Rife_DB.DB_INFO", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmtSelect.executeQuery();
            // Every info row must describe this database; the version of the last row decides.
            while (true) {
                if (rs.isLast()) {
                    // Versions are compared as numbers: a database at "1.01" matches, "1.00" is
                    // upgraded and "1.02" is refused.
                    Double workingVersion = Double.parseDouble(WORKING_DB_VERSION);
                    Double dbVersion = Double.parseDouble(version);
                    if (workingVersion.compareTo(dbVersion) < 0) {
                        JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("DB_INVALID_VER"), folder, version, WORKING_DB_VERSION), Languages.getTranslation("DB_CONNECT_ERR"), JOptionPane.ERROR_MESSAGE);    
                        showDatabaseMenus(false);
                        setStatusBarText(languages.getDbNotConnected());
                        dbConnection.close();
                        dbConnection = null;
                        return false;            
                    }
                    if (workingVersion.compareTo(dbVersion) > 0) {
                        JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("DB_UPGRADE"), folder, version, WORKING_DB_VERSION), Languages.getTranslation("CONNECTION_TO_DB"), JOptionPane.INFORMATION_MESSAGE);    
                        List<ADBUpdate> updates = initUpdates();
                        // Applies each update whose from-version equals the current version and
                        // moves the version forward: a database at 1.00 runs Update_1_00_to_1_01,
                        // its version becomes 1.01 and the loop ends.
                        while (!workingVersion.equals(dbVersion)) {
                            for (ADBUpdate update : updates) {
                                if (update.getForVersion().equals(version)) {
                                    update.makeUpdate();
                                    version = update.getToVersion();
                                    dbVersion = Double.parseDouble(version);
                                }
                            }
                        }
                    }
                    break;
                }
                // Advances one row and reads its version; a row whose description is anything but
                // the expected text rejects the database.
                rs.next();
                version = rs.getString("VERSION");
                String description = rs.getString("DESCRIPTION");
                if (description.equals("RAVO RIFE DB")) {
                    continue;
                }
                JOptionPane.showMessageDialog(this, String.format(Languages.getTranslation("NO_VALID_DB"), folder), Languages.getTranslation("DB_CONNECT_ERR"), JOptionPane.ERROR_MESSAGE);    
                showDatabaseMenus(false);
                setStatusBarText(languages.getDbNotConnected());
                showDatabaseMenus(false);
                setStatusBarText(languages.getDbNotConnected());
                dbConnection.close();
                dbConnection = null;
                return false;
            }
            rs.close();
            stmtSelect.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, ex.toString(), Languages.getTranslation("ERR_DB_INFO"), JOptionPane.ERROR_MESSAGE);    
            showDatabaseMenus(false);
            setStatusBarText(languages.getDbNotConnected());
            // A database whose information cannot be read is not kept connected.
            try {
                dbConnection.close();
            } catch (SQLException closeEx) { }
            dbConnection = null;
            return false;
        }
        // Success path: the status bar shows the folder, the folder is remembered as the last one,
        // a message appears only when interactive, and the database menus are enabled.
        setStatusBarText(String.format(Languages.getTranslation("TXT_DB_CONN"), folder));
        RavoRifeProperties.setLastDbDirectory(folder);
        if (interactive) {
            JOptionPane.showMessageDialog(null, String.format(Languages.getTranslation("DB_CONNECT_SUCC"), folder), Languages.getTranslation("CONNECTION_TO_DB"), JOptionPane.INFORMATION_MESSAGE);    
        }     
        actualDBFolder = folder;
        showDatabaseMenus(true);
        return true;
    }
    
    /**
     * Before each repaint the frame or tab titles are refreshed from the device names for the
     * current view, so setStatusBarText, which calls this, also updates titles; desktop frames
     * left empty by a switch to tabs are skipped.
     */
    public void repaint() {
        if (actualViewDesktopTabbed) {
            for (int i=0; i<desktopPane.getComponentCount(); i++) {               
                if (((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponentCount() > 0) {             
                    ((JInternalFrame)desktopPane.getComponent(i)).setTitle(((ARifeGUI)((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponent(0)).getDeviceName());
                }
            }
        } else {
            for (int i=0; i<tabbedPane.getComponentCount(); i++) {
                tabbedPane.setTitleAt(i, ((ARifeGUI)(((JPanel)tabbedPane.getComponent(i)).getComponent(0))).getDeviceName());
            }
        }
        super.repaint();
    }
    
    public void setStatusBarText(String text) {
        lblStatusBar.setText(text);
        repaint();
    }
    
    public String getStatusBarText() {
        return lblStatusBar.getText();
    }
    
    /**
     * A missing ini file is created empty and the language set to ENGLISH. Otherwise each line is
     * split on '=' and only lines giving exactly two tokens become system properties:
     * "FontScale=1.5" is applied, while "Lang", "a=b=c" and "=x" (empty tokens are skipped,
     * leaving one) are ignored.
     */
    private void readIniFile() {
        File iniFile = new File("RavoRife.ini");
        if (!iniFile.exists()) {
            try {
                iniFile.createNewFile();
                System.setProperty("Lang", "ENGLISH");
            } catch (IOException ex) {
                // The language file is not read yet, so the error is logged untranslated.
                logger.logFile(this.getClass().getName(), ex.toString());
            }    
        } else {
            try {
                BufferedReader input =  new BufferedReader(new FileReader(iniFile));
                String line;
                while ((line = input.readLine()) != null) {
                  StringTokenizer tokenizer = new StringTokenizer(line, "=");
                  if (tokenizer.countTokens() == 2) {
                    String propertyName = tokenizer.nextToken();
                    String propertyValue = tokenizer.nextToken();
                    System.setProperty(propertyName, propertyValue); 
                  }
                }
                input.close();
            } catch (IOException ex) {
                logger.logFile(this.getClass().getName(), "Chyba při čtení ze souboru RavoRife.ini");
            }
        }
    }
    
    /**
     * Rewrites the whole ini file from RavoRifeProperties.getSetProperties(); FileWriter truncates
     * the file first, and createNewFile does nothing when the file already exists.
     */
    private void saveIniFile() {
        File iniFile = new File("RavoRife.ini");
        try {
            iniFile.createNewFile();
            BufferedWriter output = new BufferedWriter(new FileWriter(iniFile));
            output.write(RavoRifeProperties.getSetProperties());           
            output.flush();
            output.close();
        } catch (IOException ex) {
            logger.logFile(this.getClass().getName(), "Chyba při zápisu do souboru RavoRife.ini");
        }
    }
    
    /**
     * Start-up checks run before any window exists: the library check applies only when the class
     * path ends with the named jar, and each file is looked for in a lib folder under the working
     * directory with Windows separators.
     */
    public static void main(String[] args) {        
        try { UIManager.setLookAndFeel(new WindowsLookAndFeel()); } catch (javax.swing.UnsupportedLookAndFeelException e) { System.err.println(e); }
        List<String> neededFiles = new Vector<String>();
        neededFiles.add("beansbinding-1.2.1.jar");
        neededFiles.add("derby.jar");
        neededFiles.add("jd2xx.jar");
        neededFiles.add("swing-layout-1.0.4.jar");
        boolean classesOK = true;
        String classPath = System.getProperty("java.class.path");
        // Library files are checked only when started from NORDARA.jar, and are looked for in
        // .\lib relative to the working directory.
        if (classPath.endsWith("NORDARA.jar")) {
            for (String fileName : neededFiles) {
                File f = new File(String.format(".\\lib\\%s", fileName));
                if (!f.exists()) {
                    classesOK = false;
                }
            }
        }
        if (!classesOK) {
            JOptionPane.showMessageDialog(null, Languages.getTranslation("MISSING_REQ_FILES"), Languages.getTranslation("ERR_PRG_RUN"), JOptionPane.ERROR_MESSAGE);    
            return;
        }
        ServerSocket ravoRifeServerSocket;
        try { 
            // Binding the fixed local port fails when it is already in use; that case shows the
            // RUN_TWICE message and exits.
            ravoRifeServerSocket = new ServerSocket(47474);
        } catch (IOException ioe) { 
            // A Languages object is built here so the error text can be translated, as the main
            // window that normally loads the language file does not exist yet.
            new Languages(new File("LANGUAGES.csv"), System.getProperty("Lang", "ENGLISH"));
            JOptionPane.showMessageDialog(null, Languages.getTranslation("RUN_TWICE"), Languages.getTranslation("ERR_PRG_RUN"), JOptionPane.ERROR_MESSAGE);
            System.exit(-1); 
            return;
        }
        Main m = new Main(ravoRifeServerSocket);
        m.setVisible(true);   
    }
    
    /**
     * Relaunches the program from the jar that holds the given object's class, using the java
     * executable under java.home. Any failure to locate the jar, a location that is not a .jar, or
     * a failed launch returns false; on success System.exit ends the process, so the return after
     * it is never reached.
     */
    public boolean restartApplication(Object classInJarFile) {
        String javaBin = System.getProperty("java.home") + "/bin/java";
        File jarFile;
        try {
            jarFile = new File(classInJarFile.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
        if (!jarFile.getName().endsWith(".jar")) {
            return false;
        }
        String toExec[] = new String[] { javaBin, "-jar", jarFile.getPath() };
        try {
            Runtime.getRuntime().exec(toExec);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        System.exit(0);
        return true;
    }
    
    public void showStatusText(boolean show) {
        lblStatus.setVisible(show);
    }
    
    public void setStatusText(String statusText) {
        lblStatus.setText(statusText);
    }
    
    public void showProgress(boolean show) {
        pbStatus.setVisible(show);
    }
    
    /**
     * Besides moving the bar, each progress update sets the wait cursor; the value is clamped to
     * the bar's 0 to 99 range.
     */
    public void setProgress(int progress) {
        setCursor(cursorWait);
        pbStatus.setValue(progress);
    }
    
    /**
     * Enables or disables the whole frame, and with it all of its input.
     */
    public void setContentEnabled(boolean enabled) {
        setEnabled(enabled);
    }
    
    /**
     * The wait cursor goes on the seeker as well when one exists.
     */
    public void showWaitCursor() {
        if (rifeSeeker != null) {
            rifeSeeker.setCursor(cursorWait);
        }
        setCursor(cursorWait);    
    }
    
    /**
     * Switches language everywhere: stores it statically and in the Lang property, retranslates
     * the menus, rebuilds the language menu so item texts use the new language, then tells each
     * device GUI on the desktop and in the tabs, the seeker and the shared localized options;
     * desktop frames emptied by the move to tabs are skipped.
     */
    private void changeLanguage(String lang) {
        Languages.actualLanguage = lang;
        System.setProperty("Lang", lang);
        translateElements();
        removeLanguageMenus();
        addLanguageMenus();
        setStatusBarText(String.format("%s: %s", Languages.getTranslation("AKT_LANG"), Languages.getTranslation(lang)));
        if (desktopPane.getComponentCount() > 0) {
            for (int i=0; i<desktopPane.getComponentCount(); i++) {
                if (((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponentCount() > 0) {
                    ((ARifeGUI)((JInternalFrame)desktopPane.getComponent(i)).getContentPane().getComponent(0)).changeLanguage();
                }
            }
        }
        if (tabbedPane.getComponentCount() > 0) {
            for (int i=0; i<tabbedPane.getComponentCount(); i++) {
                ((ARifeGUI)((JPanel)tabbedPane.getComponent(i)).getComponent(0)).changeLanguage();    
            }
        }
        if (rifeSeeker != null) {
            rifeSeeker.languageChanged();    
        }
        RavoRifeUtils.updateLocalizedOptions();       
    }
    
    /**
     * Adds one item per key of the translations table; each listener captures its own final lang
     * value. removeLanguageMenus must run first whenever this is called again, or items are
     * duplicated.
     */
    private void addLanguageMenus() {
        for( final String lang : Languages.translations.keySet()) {      
            JMenuItem languageItem = new JMenuItem();
            languageItem.setText(Languages.getTranslation(lang));
            languageItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    changeLanguage(lang);                          
                }               
            });
            mnuLanguages.add(languageItem);
        }
    }
    
    private void removeLanguageMenus() {
        mnuLanguages.removeAll();
    }
    
    /**
     * Reads every menu text from the translation table, overwriting the fixed Czech texts from
     * initComponents.
     */
    private void translateElements() {
        mnuDatabase.setText(Languages.getTranslation("mnuDatabase"));
        mnuDatabaseConnect.setText(Languages.getTranslation("mnuDatabaseConnect"));
        mnuDatabaseNew.setText(Languages.getTranslation("mnuDatabaseNew"));
        mnuDatabaseExport.setText(Languages.getTranslation("mnuDatabaseExport"));
        mnuDatabaseImport.setText(Languages.getTranslation("mnuDatabaseImport"));
        mnuPatogens.setText(Languages.getTranslation("mnuPatogens"));
        mnuPatogensList.setText(Languages.getTranslation("mnuPatogensList"));
        mnuPatogensUpdateFromFile.setText(Languages.getTranslation("mnuPatogensUpdateFromFile"));
        mnuPatogensExportToFile.setText(Languages.getTranslation("mnuPatogensExportToFile"));
        mnuPatients.setText(Languages.getTranslation("mnuPatients"));
        mnuPatientsList.setText(Languages.getTranslation("mnuPatientsList"));
        mnuLanguages.setText(Languages.getTranslation("mnuLanguages"));
        mnuSettings.setText(Languages.getTranslation("mnuSettings"));    
        mnuFont.setText(Languages.getTranslation("mnuFont"));
        mnuMemoryContent.setText(Languages.getTranslation("mnuMemoryContent"));
        mnuTexts.setText(Languages.getTranslation("mnuTexts"));
    }   
    
    /**
     * Only direct children are checked, and the name must match exactly, including case, as
     * String.equals compares it.
     */
    private boolean checkDirExists(File directory, String subDir) {
        boolean exists = false;
        File[] files = directory.listFiles();
        // A folder that does not exist yet lists as null and holds no subfolder.
        if (files != null && files.length > 0) {
            for (int i=0; i<files.length && exists == false; i++) {
                if (files[i].isDirectory()) {
                    if (files[i].getName().equals(subDir)) {
                        exists = true;
                    } 
                }
            }
        }
        return exists;
    }
    
    public void setVisible(boolean visible) {
        if (visible) {
            // The frame is sized to the screen each time it is shown.
            Resizing.ResizeByScreen(this);
        }
        super.setVisible(visible);
    }
    
    /**
     * Shuts down the database in actualDBFolder through a Derby shutdown URL; Derby reports a
     * successful shutdown by throwing an SQLException, so the assignment and close normally do not
     * run and the empty catch absorbs that exception. Nothing happens while no folder has ever
     * been set.
     */
    private void shutdownActualDB() {          
        if (actualDBFolder != null) {
            String strShutdown = "jdbc:derby:".concat(actualDBFolder).concat(File.separator).concat("Ravo_Rife_DB").concat(";shutdown=true"); 
            try {   
                dbConnection = DriverManager.getConnection(strShutdown);   
                dbConnection.close();
            } catch (Exception e) { }
        }
    }
    
    /**
     * For each font default, the override is removed first so UIManager.getFont returns the
     * look-and-feel's own font, which is then scaled. Scaling therefore always starts from the
     * base size: an 11-point font at 1.5 becomes 16.5 points, and a later call with 2.0 gives 22
     * points, not 33.
     */
    private void changeFontSize(float scale) {
        fontScale = scale;
        UIDefaults defaults = UIManager.getDefaults();
        Enumeration keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = defaults.get(key);
            if (value != null && value instanceof Font) {
                UIManager.put(key, null);
                Font font = UIManager.getFont(key);
                if (font != null) {
                    float size = font.getSize2D();
                    UIManager.put(key, new FontUIResource(font.deriveFont(size*scale)));
                }
            }
        }
    }
    
    /**
     * In desktop view, writes the name of each internal frame's child components to standard
     * output on every resize.
     */
    public void componentResized(ComponentEvent e) {
        if (actualViewDesktopTabbed) {
            for (int i=0; i<desktopPane.getAllFrames().length; i++) {
                for (int j=0; j<desktopPane.getAllFrames()[i].getComponents().length; j++) {
                    System.out.println("jmeno: " + desktopPane.getAllFrames()[i].getComponents()[j].getName());
                }
            }
        }
    }
    public void componentMoved(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
    public void componentHidden(ComponentEvent e) { }
    /**
     * No action is needed here when a modal window from IModalSupport closes.
     */
    public void modalWindowClosed(PanelOnline.BATCH_MODES mode) { }
    
    /**
     * The cancel text is put in the UIManager defaults before construction so the new chooser uses
     * it; the chooser is rebuilt after font changes to pick up the scaled defaults.
     */
    private void createFileChooser() {
        UIManager.put("FileChooser.cancelButtonText", "Storno");
        fileChooser = new JFileChooser(); 
    }
    
    /**
     * Unlike setStatusText, this prefixes the text with a space and shows or hides the progress
     * bar with the given value.
     */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        lblStatus.setText(" " + text);
        pbStatus.setVisible(showProgress);
        pbStatus.setValue(progress);
    }

    /**
     * Posted through invokeLater by zapperReady, so the memory dialog opens on the event dispatch
     * thread.
     */
    public void run() {
        mnuMemoryContentMouseClicked(null);
    }
    
    /**
     * Both calls go straight to the seeker without checking it for null.
     */
    public void pauseSeeker() {
        rifeSeeker.pause();
        System.out.println("pause seeker");
    }

    public void startSeeker() {
        rifeSeeker.start();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton btnDesktopTabbed;
    /**
     * Top of the split pane; in desktop view it holds one internal frame per device GUI.
     */
    private javax.swing.JDesktopPane desktopPane;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JLabel lblStatusBar;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu mnuDatabase;
    private javax.swing.JMenuItem mnuDatabaseConnect;
    private javax.swing.JMenuItem mnuDatabaseExport;
    private javax.swing.JMenuItem mnuDatabaseImport;
    private javax.swing.JMenuItem mnuDatabaseNew;
    private javax.swing.JMenuItem mnuFont;
    private javax.swing.JMenu mnuLanguages;
    private javax.swing.JMenu mnuMemoryContent;
    private javax.swing.JMenu mnuPatients;
    private javax.swing.JMenuItem mnuPatientsList;
    private javax.swing.JMenu mnuPatogens;
    private javax.swing.JMenuItem mnuPatogensExportToFile;
    private javax.swing.JMenuItem mnuPatogensList;
    private javax.swing.JMenuItem mnuPatogensUpdateFromFile;
    private javax.swing.JMenu mnuSettings;
    private javax.swing.JMenuItem mnuSettingsStarFrequencies;
    private javax.swing.JMenu mnuTexts;
    private javax.swing.JPanel panelStatusBar;
    private javax.swing.JProgressBar pbStatus;
    private javax.swing.JPopupMenu.Separator sepDB1;
    private javax.swing.JSplitPane splitPane;
    /**
     * Bottom of the split pane; each tab is a JPanel whose first child is the device GUI, which
     * repaint and changeLanguage cast to ARifeGUI.
     */
    private nordara.framWriter.RRTabbedPane tabbedPane;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
    
}
