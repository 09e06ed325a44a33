/*
 * Queues EPROM write-response packets in arrival order for an EpromWriter. It wakes the writer on
 * each store and hands packets back oldest first. setWriterToNotify must be called before the
 * first store.
 */
package nordara.epromWriter;

import java.util.ArrayList;
import java.util.List;

import nordara.packets.PacketReqWriteEprom;

public class EpromWritePacketStack {

	private boolean validEpromPacket;
	private String message;
	private List<PacketReqWriteEprom> epromPackets;
	private EpromWriter writerToNotify;

	public EpromWritePacketStack() {
		validEpromPacket = false;
		message = new String("");
		epromPackets = new ArrayList<PacketReqWriteEprom>();
	}

	public void setWriterToNotify(EpromWriter writerToNotify) {
		this.writerToNotify = writerToNotify;
	}

	/**
	 * notify is called while holding the writer's monitor, because the writer waits on itself;
	 * without that monitor Java throws IllegalMonitorStateException.
	 */
	public synchronized void storeEpromPacket(PacketReqWriteEprom epromPacket) {
		epromPackets.add(epromPacket);
		validEpromPacket = true;
		synchronized (writerToNotify) {
			writerToNotify.notify();
		}
	}

	/**
	 * Removes the oldest packet and updates the flag. An empty list throws on get(0), so callers
	 * check isValidEpromPacket first.
	 */
	public synchronized PacketReqWriteEprom retrieveEpromPacket() {
		PacketReqWriteEprom packet = epromPackets.get(0);
		epromPackets.remove(0);
		if (epromPackets.size() > 0) {
			validEpromPacket = true;
		} else {
			validEpromPacket = false;
		}

		return packet;
	}

	public boolean isValidEpromPacket() {
		return validEpromPacket;
	}

	public void setValidEpromPacket(boolean valid) {
		this.validEpromPacket = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
