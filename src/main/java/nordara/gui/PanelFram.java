package nordara.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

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

	private Dimension firstSize;
	
	/**
	 * The controler, stacks, languages and instrument are those a FRAM transfer of this instrument
	 * uses; the memory window does the transfer, so they are not kept here. The scale is the one
	 * the fonts already have; RifeInstrument calls reScale with it once the FRAM GUI is built.
	 */
	public PanelFram(RifeControler rifeControler, FramReadPacketStack framReadPacketStack, FramWritePacketStack framWritePacketStack,
			RifeCommandStack commandStack, Languages languages, float scale, RifeInstrument instrument) {
		super();
		setLayout(new BorderLayout());
		translateComponents();
		
		firstSize = this.getSize();
	}
	
	/**
	 * The panel has no texts of its own.
	 */
	public void translateComponents() {
	}
	
	public void changeLanguage() {
		translateComponents();
	}
	
	/**
	 * Messages go to the status bar of the FRAM GUI holding this panel; a panel not yet placed in
	 * its GUI has no status bar.
	 */
	public void updateStatusBar(String text, boolean showProgress, int progress) {
		if (this.getParent() instanceof ARifeGUI) {
			((ARifeGUI)this.getParent()).updateStatusBar(text, showProgress, progress);
		}
	}
	
	/**
	 * The size is always taken from the first size, so repeated calls do not compound.
	 */
	public void reScale(float scale) {
		Dimension d = new Dimension(firstSize);
		d.setSize(d.getWidth() * scale, d.getHeight() * scale);
		this.setSize(d);
	}
	
	/**
	 * The scale is the ratio of the new to the old font scale. Components added to the panel take
	 * its font.
	 */
	public void fontSizeChanged(float scale) {
		RavoRifeUtils.changeFontInComponent(this, scale);
		RavoRifeUtils.changeFontInContainer(this, scale);
	}
	
	/**
	 * FRAM must not be read or written while a cure runs or another transfer is on.
	 */
	public void enableReadWriteFram(boolean enable) {
		this.setEnabled(enable);
	}
}
