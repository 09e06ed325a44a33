package nordara.gui;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;

/**
 * Toolbar of one instrument GUI with a button for each of the Online, FRAM and Service GUIs. The
 * button of the GUI it belongs to is shown pressed. Its first child is the tool bar holding the
 * buttons, which RifeInstrument.fontSizeChanged rescales.
 */
@SuppressWarnings("serial")
public class GuiToolbar extends JPanel {

	/**
	 * The GUI this toolbar belongs to (RifeInstrument.ACTIVE_GUI_ONLINE, _FRAM or _SERVICE)
	 */
	private int activeGui;
	
	/**
	 * The buttons switch the GUIs of the parent instrument through the enclosing ARifeGUI, which
	 * holds that instrument, so the parent itself is not kept here.
	 */
	public GuiToolbar(RifeInstrument parent, int activeGui) {
		super();
		this.activeGui = activeGui;
		initComponents();
		resetToolbar();
	}
	
	private void initComponents() {
		toolBar = new JToolBar();
		btnOnline = new JToggleButton();
		btnFram = new JToggleButton();
		btnService = new JToggleButton();
		bgGUIs = new ButtonGroup();
		
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		
		btnOnline.setFocusable(false);
		btnOnline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gui().onlineGUIButtonPressed(gui().getParent());
			}
		});
		btnFram.setFocusable(false);
		btnFram.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gui().FRAMGUIButtonPressed(gui().getParent());
			}
		});
		btnService.setFocusable(false);
		btnService.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gui().ServiceGUIButtonPressed(gui().getParent());
			}
		});
		
		bgGUIs.add(btnOnline);
		bgGUIs.add(btnFram);
		bgGUIs.add(btnService);
		toolBar.add(btnOnline);
		toolBar.add(btnFram);
		toolBar.add(btnService);
		
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.CENTER);
	}
	
	/**
	 * Marks the button of this toolbar's own GUI again, since a press on another button leaves that
	 * one marked here when the GUIs are switched. RifeInstrument.getGUI calls this each time it
	 * hands out the GUI, so the button texts are taken in the current language here too.
	 */
	public void resetToolbar() {
		btnOnline.setText(Languages.getTranslation("btnOnlineGUI"));
		btnFram.setText(Languages.getTranslation("btnFramGUI"));
		btnService.setText(Languages.getTranslation("btnServiceGUI"));
		
		btnOnline.setSelected(activeGui == RifeInstrument.ACTIVE_GUI_ONLINE);
		btnFram.setSelected(activeGui == RifeInstrument.ACTIVE_GUI_FRAM);
		btnService.setSelected(activeGui == RifeInstrument.ACTIVE_GUI_SERVICE);
	}
	
	/**
	 * The toolbar sits in its ARifeGUI, and the GUI in the container that shows the instrument;
	 * that container receives the chosen GUI.
	 */
	private ARifeGUI gui() {
		return (ARifeGUI) getParent();
	}
	
	private JToolBar toolBar;
	private JToggleButton btnOnline;
	private JToggleButton btnFram;
	private JToggleButton btnService;
	private ButtonGroup bgGUIs;
}
