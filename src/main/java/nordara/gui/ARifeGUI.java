package nordara.gui;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nordara.IRifeEventListener;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

/**
 * Base for the instrument views; subclasses supply FRAM read/write and cure start enabling.
 */
public abstract class ARifeGUI extends JComponent		
								implements IRifeEventListener
{

	protected RifeInstrument parentInstrument;
	protected IRifeLogger logger;
	protected Languages languages;
	protected JInternalFrame parentInternalFrame;
	protected JTabbedPane tabbedPane;
	protected int tabIndex;
	
	protected GuiToolbar toolBar;
	protected JPanel contentPanel;
	protected GuiStatusBar statusBar;
	
	/**
	 * The parent must be non-null: its logger and languages are read once here.
	 */
	public ARifeGUI(RifeInstrument parent, GuiToolbar toolbar, JPanel content, GuiStatusBar status)
	{
		this.parentInstrument = parent;
		this.logger = parentInstrument.getLogger();
		this.languages = parentInstrument.getLanguages();
		
		this.toolBar = toolbar;
		this.contentPanel = content;
		this.statusBar = status;
		
		// initComponents is private, so subclasses cannot change this minimum size or the
		// BorderLayout.
		this.initComponents();
	}
	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()  {
		this.setMinimumSize(new java.awt.Dimension(300, 200));
		this.setLayout(new java.awt.BorderLayout());
		// The content panel is a direct child: it reaches this GUI through getParent.
		this.add(toolBar, java.awt.BorderLayout.NORTH);
		this.add(contentPanel, java.awt.BorderLayout.CENTER);
		this.add(statusBar, java.awt.BorderLayout.SOUTH);

    }
	
	// Update the status bar
	public void updateStatusBar(String message, boolean showProgress, int progress) {
		statusBar.updateStatusBar(message, showProgress, progress);
	}
	
	// Set the parent instrument's connection status
	public void setConnected(boolean status)
	{
		parentInstrument.setConnected(status);
	}
	
    // Return the device name of the instrument
	public String getDeviceName()
	{
		return parentInstrument.getGUIDeviceName();
	}
    
    // Set the reference to the internal frame holding this instrument
	public void setParentInternalFrame(JInternalFrame _parent)
	{
		this.parentInternalFrame = _parent;
	}
	
    // Set the reference to the tabbed pane holding this instrument
	public void setParentTabbedPaneIndex(JTabbedPane _tabbedPane, int _index)
	{
		this.tabbedPane = _tabbedPane;
		this.tabIndex = _index;
	}
	
	// Switch to the Online/uController GUI (GUI number 1)
	public void onlineGUIButtonPressed(Container parent)
	{
		changeGUI(RifeInstrument.ACTIVE_GUI_ONLINE, parent);
	}

	// Switch to the FRAM GUI (GUI number 2)
	public void FRAMGUIButtonPressed(Container parent)
	{
		changeGUI(RifeInstrument.ACTIVE_GUI_FRAM, parent);	
	}

	// Switch to the Service GUI (GUI number 3)
	public void ServiceGUIButtonPressed(Container parent)
	{
		changeGUI(RifeInstrument.ACTIVE_GUI_SERVICE, parent);
	}

	// Change between the Online, FRAM and Service GUIs
	private void changeGUI(int newGUI, Container parent)
	{
		// Asking for the GUI that is already active does nothing, so the parent container is not
		// rebuilt.
		if (parentInstrument.getActiveGUI() != newGUI)
		{
			parentInstrument.setActiveGUI(newGUI);
			parentInstrument.setGUIInParent(parent);
		} //if
	} //changeGUI
	/**
	 * Only PanelOnline and PanelFram content is translated; any other content panel is left as it
	 * is. Both clear their status bar with an empty message and no progress.
	 */
	public void changeLanguage()
	{
		if (contentPanel instanceof PanelOnline)
		{
			((PanelOnline)contentPanel).translateComponents();
			((PanelOnline)contentPanel).updateStatusBar("", false, 0);
			((PanelOnline)contentPanel).changeLanguage();
		}
			
		if (contentPanel instanceof PanelFram)
		{
			((PanelFram)contentPanel).translateComponents();
			((PanelFram)contentPanel).updateStatusBar("", false, 0);
			((PanelFram)contentPanel).changeLanguage();
		}		
	}

	public void resetToolbar()
	{
		toolBar.resetToolbar();
	}

	abstract public void setFRAMReadWriteEnabled(boolean enable);
	abstract public void setCureStartEnabled(boolean enabled);


}
