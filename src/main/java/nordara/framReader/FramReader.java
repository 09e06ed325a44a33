/*
 * Reads memory records on its own thread, queueing read commands in 11-byte steps in batches of
 * 100. It collects the responses from a FramReadPacketStack. Only error code 0 counts as success,
 * and a success whose status byte is -1 can end the read early. Any other code stops reading with
 * a translated error. stopReading lets another thread end the loops, and run passes the result,
 * message and collected packets to the memory panel.
 */
package nordara.framReader;

import java.util.ArrayList;
import java.util.List;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.MemoryContent;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdReadFRAM;
import nordara.packets.PacketReqReadZapperMemory;

public class FramReader implements Runnable {

	private int addressFrom;
	private int addressTo;
	private FramReadPacketStack packetStack;
	private RifeCommandStack commandStack;
	private MemoryContent panelFram;
	private RifeLogger logger;
	private boolean readingOK;
	private String message;
	private List<PacketReqReadZapperMemory> readPackets;
	/**
	 * This is a field rather than a local so that stopReading can clear it; startReading resets it
	 * to true on each run.
	 */
	private boolean continueReading;
	private boolean readingStatusRecord;

	public FramReader(int addressFrom, int addressTo,
			FramReadPacketStack packetStack, RifeCommandStack commandStack,
			MemoryContent panelFram, RifeLogger logger) {
		super();
		this.addressFrom = addressFrom;
		this.addressTo = addressTo;
		this.packetStack = packetStack;
		this.commandStack = commandStack;
		this.panelFram = panelFram;
		this.logger = logger;
		readingOK = false;
		message = "";
		readPackets = new ArrayList<PacketReqReadZapperMemory>();
		readingStatusRecord = false;
	}

	/**
	 * By default, the FramReader stops reading at the first packet whose
	 * status byte is -1.
	 * 
	 * @param readingStatusRecord
	 *            if true then reading continues past packets with status byte
	 *            -1, if false reading stops at the first -1.
	 */
	public void setReadingStatusRecord(boolean readingStatusRecord) {
		this.readingStatusRecord = readingStatusRecord;
	}

	public boolean getReadingStatusRecord() {
		return readingStatusRecord;
	}

	@Override
	public void run() {
		startReading();
		panelFram.framReadFinished(readingOK, message, readPackets);
	}

	/**
	 * Takes effect at the next loop test. readingOK then ends false, as it does after an error,
	 * but message is left unchanged.
	 */
	public void stopReading() {
		continueReading = false;
	}

	private void startReading() {
		// One read is counted per address step plus one, while each read advances 11 bytes. For
		// example, 0 to 9 gives 10 reads, at 0, 11, and so on up to 99.
		double readsToSend = addressTo - addressFrom + 1;
		int sentReads = 0;
		final int batchSize = 100;
		int readsInBatch;
		int receivedResponses = 0;
		int numberOfResponses;
		int progress;
		PacketReqReadZapperMemory responsePacket;
		PacketCmdReadFRAM packet;
		String errorDescription;
		boolean endReached = false;

		continueReading = true;
		readPackets = new ArrayList<PacketReqReadZapperMemory>();
		// endReached stops both sending and waiting once the end marker arrives.
		while (sentReads < readsToSend && continueReading && !endReached) {

			// Send a batch of read commands to the command stack.
			for (readsInBatch = 0; readsInBatch < batchSize
					&& sentReads < readsToSend && !endReached; readsInBatch++, sentReads++) {
				// Each read covers 11 bytes of the FRAM.
				packet = new PacketCmdReadFRAM(addressFrom + sentReads * 11);
				commandStack.putCommand(new RifeInputEvent(
						EInputEventTypes.TYPE_COMMAND, packet.getContent()));
			}
			// Retrieve responses of the block read.
			numberOfResponses = 0;
			while (numberOfResponses < readsInBatch && continueReading
					&& !endReached) {
				// Immediately respond to an invalid packet
				while (packetStack.isValidFramPacket() && continueReading
						&& !endReached) {
					responsePacket = packetStack.retrieveFramPacket();
					if (responsePacket.getErrorCode() == 0) {
						// All OK
						if (responsePacket.getStatusByte() == -1
								&& !readingStatusRecord) {
							endReached = true;
						} else {
							readPackets.add(responsePacket);
							numberOfResponses++;
							receivedResponses++;
							// With 10 reads and 3 responses, this gives (3 / 10.0) * 100 = 30.
							progress = (int) (((double) receivedResponses / readsToSend) * 100);
							panelFram.updateStatusBar(String.format(Languages
									.getTranslation("FRAM_READING"), progress),
									true, progress);
						}
					} else {
						// There is something wrong
						continueReading = false;
						commandStack.clear();
						switch (responsePacket.getErrorCode()) {
						// Bytes 1 and 2 of the response content go into the message, with the
						// count of good responses in the current batch.
						case 4:
							errorDescription = String.format(
									Languages.getTranslation("ERR_READ_FRAM"),
									responsePacket.getContent()[1],
									responsePacket.getContent()[2],
									numberOfResponses);
							break;
						case 65535:
							errorDescription = Languages
									.getTranslation("ERR_FRAM_DEVICE_NO");
							break;
						default:
							errorDescription = String.format(Languages
									.getTranslation("ERR_FRAM_READ_REC"),
									numberOfResponses);
							break;
						}
						panelFram.updateStatusBar(errorDescription, false, 0);
						message = errorDescription;
					}
				}
				// Wait for the new packet to arrive via notify
				synchronized (this) {
					try {
						wait(50);
					} catch (InterruptedException ex) {
						logger.logFramReader(ex.toString());
					}

				}
			}
		}

		if (continueReading) {
			readingOK = true;
		} else {
			readingOK = false;
		}
	}
}
