package nordara.gui;

import javax.swing.JPanel;

import nordara.RifeEvent;
import nordara.instrument.RifeInstrument;

/**
 * Service GUI of an instrument: toolbar, PanelService and status bar.
 */
@SuppressWarnings("serial")
public class ServiceGUI extends ARifeGUI {

	public ServiceGUI(RifeInstrument parent, GuiToolbar toolbar, JPanel content, GuiStatusBar status) {
		super(parent, toolbar, content, status);
	}

	/**
	 * No RifeEvent is sent to the instrument GUIs.
	 */
	@Override
	public void rifeStateAction(RifeEvent evt) {
	}

	/**
	 * The service GUI has no FRAM controls.
	 */
	@Override
	public void setFRAMReadWriteEnabled(boolean enable) {
	}

	/**
	 * The service GUI has no cure controls.
	 */
	@Override
	public void setCureStartEnabled(boolean enabled) {
	}
}
