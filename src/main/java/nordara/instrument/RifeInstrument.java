package nordara.instrument;

import java.awt.Container;
import java.awt.Cursor;
import java.sql.Connection;

import jd2xx.JD2XX;

import nordara.EInputEventTypes;
import nordara.RavoRifeUtils;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.RifeControler;
import nordara.cureRunner.RifeCurePacketStack;
import nordara.devices.RifeDevice;
import nordara.epromReader.EpromReadPacketStack;
import nordara.epromWriter.EpromWritePacketStack;
import nordara.framReader.FramReadPacketStack;
import nordara.framWriter.FramWritePacketStack;
import nordara.gui.ARifeGUI;
import nordara.gui.FramGUI;
import nordara.gui.GuiStatusBar;
import nordara.gui.GuiToolbar;
import nordara.gui.Main;
import nordara.gui.OnlineGUI;
import nordara.gui.PanelFram;
import nordara.gui.PanelOnline;
import nordara.gui.PanelService;
import nordara.gui.ServiceGUI;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdPrint;

/**
 * Each single instance of this class defines all main objects of one instrument
 * 
 *
 */
public class RifeInstrument {

	/**
	 *  Identifier of Online GUI  	 */
	public static final int ACTIVE_GUI_ONLINE = 1;
	
	/**
	 * Identifier of Fram GUI
	 */
	public static final int ACTIVE_GUI_FRAM = 2;
	
	/**
	 * Identifier of service GUI
	 */
	public static final int ACTIVE_GUI_SERVICE = 3;
	
	/**
	 *  Device info of Rife device
	 */		
	private JD2XX.DeviceInfo	info;
	
	/**
	 * Logger
	 */    
    private IRifeLogger logger;	

    /**
     * The languages
     */
    private Languages languages;
	
	/**
	 * Connection to database
	 */	
    private Connection dbConnection;
    
	/**
	 * Device
	 */    
	private RifeDevice device;
	
	/**
	 * Stack of operator's commands and messages
	 */	
	private RifeCommandStack commandStack;
	
	/**
	 * Automaton control
	 */
	private RifeControler controler;
	
	/**
	 * Stack of commands to read Fram packets 
	 */
	private FramReadPacketStack framReadPacketStack;
	
	/**
	 * Stack of commands to write Fram packets
	 */
	private FramWritePacketStack framWritePacketStack;
	
	/**
	 * Stack of commands to read Eprom packets 
	 */
	private EpromReadPacketStack epromReadPacketStack;
	
	/**
	 * Stack of commands to write Eprom packets
	 */
	private EpromWritePacketStack epromWritePacketStack;
		
	/**
	 * Stack of cure packets
	 */
	private RifeCurePacketStack curePacketStack;
	
	/**
	 * Toolbar of Online form 
	 */	
	private GuiToolbar toolbarOnline;
	
	/**
	 * Toolbar of Fram form 
	 */	
	private GuiToolbar toolbarFram;
	
	/**
	 * Toolbar of Service GUI
	 */
	private GuiToolbar toolbarService;
	
	/**
	 * Panel of Online GUI 
	 */	
	private PanelOnline panelOnline;
	
	/**
	 * Panel of FRAM GUI
	 */	
	private PanelFram panelFram;
	
	/**
	 * Panel of Service GUI
	 */	
	private PanelService panelService;
	
	/**
	 * Status bar of Online GUI
	 */	
	private GuiStatusBar statusBarOnline;
	
	/**
	 * Status bar of Fram GUI
	 */	
	private GuiStatusBar statusBarFram;
	
	/**
	 * Status bar of Service GUI
	 */	
	private GuiStatusBar statusBarService;
	
	/**
	 * Online GUI
	 */
	private ARifeGUI guiOnline;
	
	/**
	 * Fram GUI
	 */
	private ARifeGUI guiFram;
	
	/**
	 * Service GUI
	 */
	private ARifeGUI guiService;
	
	/**
	 * Which GUI is active
	 */	
	private int activeGUI;
	
	/**
	 * connect state represent that the controler is connected to the device
	 */
	private boolean connected;
	
	/**
	 * Automaton thread 
	 */
	Thread controlerThread;
	
	/**
     * The actual scale of screen resolution and font size
     */
    private float actualScale;
    
    /**
     * The main window of application
     */
    private Main mainWindow;
	
	/**
	 * Constructor
	 * @param info - device info
	 * @param logger - logger
	 * @param languages - the languages
	 * @param dbConnection - connection to database
	 * @param actualScale - actual scale
	 */
	public RifeInstrument(JD2XX.DeviceInfo info, IRifeLogger logger, Languages languages,
						  Connection dbConnection, float actualScale) {
		this.info = info;
		this.logger = logger;
		this.languages = languages;
		this.dbConnection = dbConnection;
		this.actualScale = actualScale;
		
		// The stacks are created before the controler and panels, which are handed these same
		// instances, so the GUI and the controler read and write one shared set.
		device = new RifeDevice(this.info, this.logger, this.languages);
		commandStack = new RifeCommandStack();
		framReadPacketStack = new FramReadPacketStack();
		framWritePacketStack = new FramWritePacketStack();
		epromReadPacketStack = new EpromReadPacketStack();
		epromWritePacketStack = new EpromWritePacketStack();
		curePacketStack = new RifeCurePacketStack();
		
		// The controler takes the device and command stack here; the packet stacks are attached
		// through setters before any panel that uses them is built.
		controler = new RifeControler(commandStack, device, this.logger, this.languages);
		controler.setFramReadPacketStack(framReadPacketStack);
		controler.setFramWritePacketStack(framWritePacketStack);
		controler.setEpromReadPacketStack(epromReadPacketStack);
		controler.setEpromWritePacketStack(epromWritePacketStack);
		controler.setCurePacketStack(curePacketStack);
				
		// online
		toolbarOnline = new GuiToolbar(this, RifeInstrument.ACTIVE_GUI_ONLINE);
		// The online panel also receives the device serial. It is rescaled only when the scale
		// differs from 1.0.
		panelOnline = new PanelOnline(this.dbConnection, controler, curePacketStack, commandStack, this.logger, this.languages, this.info.serial);
		if (actualScale != 1.0f) {
			panelOnline.reScale(actualScale);
		}
		statusBarOnline = new GuiStatusBar();
		guiOnline = new OnlineGUI(this, toolbarOnline, panelOnline, statusBarOnline);
		
		// fram
		
		toolbarFram = new GuiToolbar(this, RifeInstrument.ACTIVE_GUI_FRAM);
		// Unlike the online panel, the Fram panel gets the scale in its constructor and is
		// rescaled after its GUI is built.
		panelFram = new PanelFram(controler, framReadPacketStack, framWritePacketStack, commandStack, this.languages, actualScale, this);
		statusBarFram = new GuiStatusBar();
		guiFram = new FramGUI(this, toolbarFram, panelFram, statusBarFram);
		if (actualScale != 1.0f) {
			panelFram.reScale(actualScale);
		}
		
		// service
		toolbarService = new GuiToolbar(this, RifeInstrument.ACTIVE_GUI_SERVICE);
		// The service panel gets neither the controler nor the scale, and it is never rescaled.
		panelService = new PanelService();
		statusBarService = new GuiStatusBar();
		guiService = new ServiceGUI(this, toolbarService, panelService, statusBarService);
		
		// A new instrument always starts on the online GUI.
		activeGUI = RifeInstrument.ACTIVE_GUI_ONLINE;
		
		this.connected = false;
	}
	 
	/**
     * Temporary disable cure start on online page
     */
    public void temporaryDisableOnlineStart() {
    	panelOnline.temporaryDisableOnlineStart();
    }
    
    /**
     * Enable temporary disabled online start on online page
     */
    public void enableTemporaryDisabledOnlineStart() {
    	panelOnline.enableTemporaryDisabledOnlineStart();
    }
    
    /**
     * Set database connection
     * @param dbConnection
     */
    public void setDbConnection(Connection dbConnection) {
    	this.dbConnection = dbConnection;
    	panelOnline.setDbConnection(dbConnection);
    }
    
    /**
     * Set cursor
     * @param cursor
     */
    public void setCursor(Cursor cursor) {
    	panelOnline.setCursor(cursor);
    	panelFram.setCursor(cursor);
    }
    
    /**
     * Enable/disable choose batch on online panel
     * @param setEnabled
     */
    public void setBatchChooseEnabled(boolean setEnabled) {
    	this.panelOnline.setChooseBatchEnabled(setEnabled);
    }
	
	/**
	 * Returns controler 
	 * @return controler
	 */
	public RifeControler getControler() {
		return controler;
	}
	
	/**
	 * Returns logger 
	 * @return logger
	 */	
	public IRifeLogger getLogger() {
		return logger;
	}
	
	/**
	 * Returns languages
	 * @return languages
	 */
	public Languages getLanguages() {
		return languages;
	}
	
	/**
	 * Set connect state
	 * @param connected
	 */
	public void setConnected(boolean connected) {
		
		// The main window is told only on a real change, so repeating the same state sends no
		// notice. It is told before the field changes, so getConnected still returns the old value
		// during the callback.
		if (this.connected == false && connected == true && mainWindow != null) {
			mainWindow.zapperConnected(true);
		}
		
		if (this.connected == true && connected == false && mainWindow != null) {
			mainWindow.zapperConnected(false);
		}
		
		this.connected = connected;
	}
	
	/**
	 * Returns connect state
	 * @return connect state
	 */
	public boolean getConnected() {
		return this.connected;
	}
	
	/**
	 * Returns complete device name to GUI
	 * @return String representation of device name
	 */
	public String getGUIDeviceName() {
		// Produces "description - serial", plus the translated text in parentheses with no leading
		// space when disconnected, e.g. "X - 123(text)". This needs the static translations to be
		// loaded.
		StringBuilder name = new StringBuilder();
		name.append(info.description);
		name.append(" - ");
		name.append(info.serial);
		if (!this.connected) {
			name.append(String.format("(%s)", Languages.getTranslation("TEXT_DEV_NOT_CONNECTED")));
		}
		return name.toString();
	}
	
	/**
	 * Returns device info
	 * @return device info
	 */
	public JD2XX.DeviceInfo getDeviceInfo() {
		return info;
	}
	
	/**
	 * Set active GUI 
	 * @param guiNumber
	 */
	public void setActiveGUI(int guiNumber) {
		// The parent is read while the old GUI is still active, because the old GUI sits in that
		// container. The currently shown GUI must already have a parent.
		Container parentContainer = getGUI().getParent();
		activeGUI = guiNumber;
		setGUIInParent(parentContainer);
	}
	
	/**
	 * Returns active GUI
	 * @return active GUI
	 */
	public int getActiveGUI() {
		return activeGUI;
		
	}
	
	/**
	 * Inset Instrument's gui into given container
	 * @param parentContainer
	 */
	public void setGUIInParent(Container parentContainer) {
		// Every child of the container is removed, so it holds only this instrument's active GUI
		// afterwards.
		parentContainer.removeAll();
		parentContainer.add(getGUI());
		parentContainer.paintAll(parentContainer.getGraphics());
	}
	
	/**
	 * Returns active GUI
	 * @return active GUI object, null for an unknown GUI number
	 */
	public ARifeGUI getGUI() {
		// Each call resets the toolbar and reapplies the language of the chosen GUI, so this
		// getter has side effects. An unknown activeGUI value returns null.
		ARifeGUI activeGUIObject = null;
		
		switch (activeGUI) {
		case ACTIVE_GUI_ONLINE:
			guiOnline.resetToolbar();
			guiOnline.changeLanguage();
			activeGUIObject = guiOnline;
			break;
		case ACTIVE_GUI_FRAM:
			guiFram.resetToolbar();
			guiFram.changeLanguage();
			activeGUIObject = guiFram;
			break;
		case ACTIVE_GUI_SERVICE:
			guiService.resetToolbar();
			guiService.changeLanguage();
			activeGUIObject = guiService;
			break;
		}
		
		return activeGUIObject;
	}
	
	/**
	 * Start controler automaton
	 */
	public void startAutomaton() {
		// Every call starts a new thread on the same controler. Stopping goes through the
		// controler, not through this thread reference.
		controlerThread = new Thread(controler);
		controlerThread.setPriority(Thread.NORM_PRIORITY);
		controlerThread.start();
	}
	
	/**
	 * Stop controler automaton
	 */
	public void stopAutomaton() {
		controler.stopAutomaton();	
	}
	
	/**
	 * Write given text to Rife device display
	 * @param rowNumber - number of display row
	 * @param text      - the text
	 */
	public void writeToDisplay(int rowNumber, String text) {
		// Row 1 starts at display position 0. Any other row number starts at 16, e.g. row 2 gives
		// 16.
		byte startPosition = 0;
		
		if (rowNumber == 1) {
			startPosition = 0;
		} else {
			startPosition = 16;
		}
		
		PacketCmdPrint printPacket = new PacketCmdPrint(startPosition, true, text);
		
		// The command is queued first and then the controler is woken. notify must hold the
		// controler's monitor or it throws IllegalMonitorStateException.
		commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, printPacket.getContent()));
		synchronized (controler) {
			controler.notify();
		}
	}
	
	/**
	 * Disable or enable online cure start button
	 * @param setEnabled
	 */
	public void setCureStartEnabled(boolean setEnabled) {
		this.panelOnline.setCureStartEnabled(setEnabled);
	}
	
	/**
	 * Disable or enable fram buttons
	 * @param setEnabled
	 */
	public void setFramReadWriteEnabled(boolean setEnabled) {
		this.panelFram.enableReadWriteFram(setEnabled);
	}
	
	/**
	 * Language of GUI changed
	 */
	public void languageChanged() {
		controler.languageChanged();
	}
	
	/**
	 * Font size changed
	 * @param scale
	 */
	public void fontSizeChanged(float scale) {
		// The first child of each toolbar must be a Container. Service toolbar, panel and status
		// bar are not resized here.
		RavoRifeUtils.changeFontInContainer((Container)toolbarOnline.getComponent(0), scale);
		RavoRifeUtils.changeFontInContainer((Container)toolbarFram.getComponent(0), scale);
		panelOnline.fontSizeChanged(scale);
		panelFram.fontSizeChanged(scale);
		RavoRifeUtils.changeFontInContainer(statusBarOnline, scale);
		RavoRifeUtils.changeFontInContainer(statusBarFram, scale);
	}
	
	/**
	 * Sets main window
	 * @param mainWindow
	 */
	public void setMainWindow(Main mainWindow) {
		// The controler gets the same main window that setConnected notifies.
		this.mainWindow = mainWindow;
		controler.setMainWindow(mainWindow);
	}
	
	public RifeCommandStack getCommandStack() {
		return commandStack;
	}
	
	public FramReadPacketStack getFramReadPacketStack() {
		return framReadPacketStack;
	}
	
	public FramWritePacketStack getFramWritePacketStack() {
		return framWritePacketStack;
	}
	
	public EpromReadPacketStack getEpromReadPacketStack() {
		return epromReadPacketStack;
	}
	
	public EpromWritePacketStack getEpromWritePacketStack() {
		return epromWritePacketStack;
	}
	
}
