package nordara.gui;

import nordara.instrument.RifeInstrument;

/**
 * The seekers report found instruments through this interface. Both methods are called on the
 * seeker's thread, not on the event dispatch thread.
 */
public interface IRifeDeviceViewer {
	// Called once for each instrument whose serial number was not seen before
	public void addDevice(RifeInstrument newRifeInstrument);
	
	// Called after every seek cycle, so device names and connection states can be shown again
	public void repaint();
}
