/*
 * Buffers memory-read response packets for a FramReader, in arrival order in a Vector, and wakes
 * the reader on each store. The reader takes packets oldest first, and clearAllPackets drains
 * whatever remains. validFramPacket tracks whether the list is non-empty, and setReaderToNotify
 * must be called before storeFramPacket is used.
 */
package nordara.framReader;

import java.util.List;
import java.util.Vector;

import nordara.packets.PacketReqReadZapperMemory;

public class FramReadPacketStack {

	private boolean validFramPacket;
	private String message;
	private List<PacketReqReadZapperMemory> framPackets;
	private FramReader readerToNotify;

	public FramReadPacketStack() {
		validFramPacket = false;
		message = new String("");
		framPackets = new Vector<PacketReqReadZapperMemory>();
	}

	public void setReaderToNotify(FramReader readerToNotify) {
		this.readerToNotify = readerToNotify;
	}

	/**
	 * notify needs the reader's monitor, since the reader waits on itself; without it Java throws
	 * IllegalMonitorStateException.
	 */
	public synchronized void storeFramPacket(PacketReqReadZapperMemory framPacket) {
		framPackets.add(framPacket);
		validFramPacket = true;
		synchronized (readerToNotify) {
			readerToNotify.notify();
		}
	}

	/**
	 * Each retrieve is synchronized, and the loop runs until a retrieve leaves the list empty.
	 */
	public void clearAllPackets() {
		while (validFramPacket) {
			retrieveFramPacket();
		}
	}

	/**
	 * get(0) throws on an empty list, so callers test isValidFramPacket first.
	 */
	public synchronized PacketReqReadZapperMemory retrieveFramPacket() {
		PacketReqReadZapperMemory packet = framPackets.get(0);
		framPackets.remove(0);
		if (framPackets.size() > 0) {
			validFramPacket = true;
		} else {
			validFramPacket = false;
		}

		return packet;
	}

	public boolean isValidFramPacket() {
		return validFramPacket;
	}

	public void setValidFramPacket(boolean valid) {
		this.validFramPacket = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
