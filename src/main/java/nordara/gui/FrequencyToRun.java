package nordara.gui;

import nordara.packets.PacketCmdRunCure;

/**
 * One entry of the run list that PanelOnline builds for a batch and CureRunner runs: the run-cure
 * packet and whether it is a startup (init) frequency inserted before a cure rather than a row of
 * the frequency table. The description PanelOnline passes is not kept, since nothing reads it.
 */
public class FrequencyToRun {
	private boolean isStartup;
	private PacketCmdRunCure packet;
	
	public FrequencyToRun(boolean isStartup, String description, PacketCmdRunCure packet) {
		this.isStartup = isStartup;
		this.packet = packet;
	}
	
	public PacketCmdRunCure getPacket() {
		return packet;
	}
	
	/**
	 * Startup entries are not rows of the frequency table, so CureRunner selects no row for them.
	 */
	public boolean getIsStartup() {
		return isStartup;
	}
	
	/**
	 * Length of the entry from the packet's hours, minutes and seconds, e.g. 1 h 2 min 3 s gives
	 * 3723.
	 */
	public long getLengthInSeconds() {
		return packet.getCureLengthHours() * 3600L + packet.getCureLengthMinutes() * 60L + packet.getCureLengthSeconds();
	}
}
