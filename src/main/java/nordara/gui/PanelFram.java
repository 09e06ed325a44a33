package nordara.gui;

import javax.swing.JPanel;

import nordara.RavoRifeUtils;
import nordara.commandstack.RifeCommandStack;
import nordara.controler.RifeControler;
import nordara.framReader.FramReadPacketStack;
import nordara.framWriter.FramWritePacketStack;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;

/**
 * Content panel of the FRAM GUI. Reading and writing the Zapper memory is done in the memory
 * window (MemoryContent), so this panel has no controls of its own yet. Its enabled state tells
 * whether FRAM may be read or written now.
 */
@SuppressWarnings("serial")
public class PanelFram extends JPanel {

	/**
	 * The controler, stacks, languages and instrument are those a FRAM transfer of this instrument
	 * uses; the memory window does the transfer, so they are not kept here. The scale is the one
	 * the fonts already have.
	 */
	public PanelFram(RifeControler rifeControler, FramReadPacketStack framReadPacketStack, FramWritePacketStack framWritePacketStack,
			RifeCommandStack commandStack, Languages languages, float scale, RifeInstrument instrument) {
		super();
	}
	
	/**
	 * The panel has no texts of its own.
	 */
	public void translateComponents() {
	}
	
	public void changeLanguage() {
	}
	
	/**
	 * Messages go to the status bar of the FRAM GUI holding this panel.
	 */
	public void updateStatusBar(String text, boolean showProgress, int progress) {
		((ARifeGUI)this.getParent()).updateStatusBar(text, showProgress, progress);
	}
	
	/**
	 * Without controls there is nothing to resize: the panel takes its size from its GUI's layout.
	 */
	public void reScale(float scale) {
	}
	
	/**
	 * The scale is the ratio of the new to the old font scale.
	 */
	public void fontSizeChanged(float scale) {
		RavoRifeUtils.changeFontInComponent(this, scale);
	}
	
	/**
	 * FRAM must not be read or written while a cure runs or another transfer is on.
	 */
	public void enableReadWriteFram(boolean enable) {
		this.setEnabled(enable);
	}
}
