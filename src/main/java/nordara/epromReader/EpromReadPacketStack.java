/*
 * Holds EPROM read-response packets in arrival order for an EpromReader. A producer calls
 * storeEpromPacket, which appends a packet and wakes the reader. The reader then drains the list
 * oldest first with retrieveEpromPacket. validEpromPacket tracks whether the list is non-empty,
 * and setReaderToNotify must be called before the first store.
 */
package nordara.epromReader;

import java.util.ArrayList;
import java.util.List;

import nordara.packets.PacketReqReadEprom;

public class EpromReadPacketStack {

	private boolean validEpromPacket;
	private String message;
	private List<PacketReqReadEprom> epromPackets;
	private EpromReader readerToNotify;

	public EpromReadPacketStack() {
		validEpromPacket = false;
		message = new String("");
		epromPackets = new ArrayList<PacketReqReadEprom>();
	}

	public void setReaderToNotify(EpromReader readerToNotify) {
		this.readerToNotify = readerToNotify;
	}

	/**
	 * The reader waits on its own monitor, so notify has to be called while holding that monitor;
	 * otherwise Java throws IllegalMonitorStateException.
	 */
	public synchronized void storeEpromPacket(PacketReqReadEprom epromPacket) {
		epromPackets.add(epromPacket);
		validEpromPacket = true;
		synchronized (readerToNotify) {
			readerToNotify.notify();
		}
	}

	/**
	 * This method is not synchronized itself, but each retrieve is; it loops until a retrieve
	 * leaves the list empty.
	 */
	public void clearAllPackets() {
		while (validEpromPacket) {
			retrieveEpromPacket();
		}
	}

	/**
	 * Removes and returns the oldest packet. ArrayList.get(0) throws on an empty list, so callers
	 * check isValidEpromPacket first.
	 */
	public synchronized PacketReqReadEprom retrieveEpromPacket() {
		PacketReqReadEprom packet = epromPackets.get(0);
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
