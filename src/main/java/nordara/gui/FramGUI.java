package nordara.gui;

import javax.swing.JPanel;

import nordara.RifeEvent;
import nordara.instrument.RifeInstrument;

/**
 * FRAM GUI of an instrument: toolbar, PanelFram and status bar.
 */
@SuppressWarnings("serial")
public class FramGUI extends ARifeGUI {

	public FramGUI(RifeInstrument parent, GuiToolbar toolbar, JPanel content, GuiStatusBar status) {
		super(parent, toolbar, content, status);
	}

	/**
	 * No RifeEvent is sent to the instrument GUIs.
	 */
	@Override
	public void rifeStateAction(RifeEvent evt) {
	}

	@Override
	public void setFRAMReadWriteEnabled(boolean enable) {
		((PanelFram) contentPanel).enableReadWriteFram(enable);
	}

	/**
	 * The cure is started from the online GUI; FRAM work blocks it there.
	 */
	@Override
	public void setCureStartEnabled(boolean enabled) {
		parentInstrument.setCureStartEnabled(enabled);
	}
}
