package nordara.gui;

import javax.swing.JPanel;

import nordara.RifeEvent;
import nordara.instrument.RifeInstrument;

/**
 * Online GUI of an instrument: toolbar, PanelOnline and status bar.
 */
@SuppressWarnings("serial")
public class OnlineGUI extends ARifeGUI {

	public OnlineGUI(RifeInstrument parent, GuiToolbar toolbar, JPanel content, GuiStatusBar status) {
		super(parent, toolbar, content, status);
	}

	/**
	 * No RifeEvent is sent to the instrument GUIs.
	 */
	@Override
	public void rifeStateAction(RifeEvent evt) {
	}

	/**
	 * FRAM reading and writing belong to the FRAM GUI; a running cure blocks them there.
	 */
	@Override
	public void setFRAMReadWriteEnabled(boolean enable) {
		parentInstrument.setFramReadWriteEnabled(enable);
	}

	@Override
	public void setCureStartEnabled(boolean enabled) {
		((PanelOnline) contentPanel).setCureStartEnabled(enabled);
	}
}
