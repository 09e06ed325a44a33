/*
 * Reads consecutive memory addresses on its own thread, one address per command, in batches of
 * 100. It collects the responses from a FramReadPacketStack. Error code 0 keeps the packet and
 * advances the progress bar. Any other code stops reading, clears the command stack and shows a
 * translated error on the PanelFram status bar. run only calls startReading, so the panel learns
 * of progress and errors only through status-bar calls.
 */
package nordara.framReader;

import java.util.List;
import java.util.Vector;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.PanelFram;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdReadFRAM;
import nordara.packets.PacketReqReadZapperMemory;

public class FramReader_old implements Runnable {

	private int addressFrom;
	private int addressTo;
	private FramReadPacketStack packetStack;
	private RifeCommandStack commandStack;
	private PanelFram panelFram;
	private RifeLogger logger;
	private boolean readingOK;
	private String message;
	/**
	 * A Vector holds responses in the order they were retrieved; it is replaced with a fresh one
	 * at the start of each read.
	 */
	private List<PacketReqReadZapperMemory> readPackets;

	public FramReader_old(int addressFrom, int addressTo,
			FramReadPacketStack packetStack, RifeCommandStack commandStack,
			PanelFram panelFram, RifeLogger logger) {
		super();
		this.addressFrom = addressFrom;
		this.addressTo = addressTo;
		this.packetStack = packetStack;
		this.commandStack = commandStack;
		this.panelFram = panelFram;
		this.logger = logger;
		readingOK = false;
		message = "";
		readPackets = new Vector<PacketReqReadZapperMemory>();
	}

	@Override
	public void run() {
		startReading();
	}

	private void startReading() {
		boolean continueReading = true;
		// Counts addressTo - addressFrom + 1 reads, so 0 to 9 gives 10 reads, at addresses 0 to
		// 9.
		double readsToSend = addressTo - addressFrom + 1;
		int sentReads = 0;
		final int batchSize = 100;
		int readsInBatch;
		int receivedResponses = 0;
		int numberOfResponses;
		int progress;
		readPackets = new Vector<PacketReqReadZapperMemory>();
		PacketReqReadZapperMemory responsePacket;
		PacketCmdReadFRAM packet;
		String errorDescription;

		// Each pass sends one batch and waits for all of its responses before sending the next, so
		// 250 reads go out as 100, 100 and 50.
		while (sentReads < readsToSend && continueReading) {

			// Send a batch of read commands to the command stack.
			for (readsInBatch = 0; readsInBatch < batchSize
					&& sentReads < readsToSend; readsInBatch++, sentReads++) {
				// The address advances by one per read, so the reads cover addressFrom to
				// addressTo exactly.
				packet = new PacketCmdReadFRAM(addressFrom + sentReads);
				commandStack.putCommand(new RifeInputEvent(
						EInputEventTypes.TYPE_COMMAND, packet.getContent()));
			}
			// Retrieve responses of the block read.
			numberOfResponses = 0;
			// readsInBatch holds the number of commands queued in the batch just sent, so the loop
			// waits for that many good responses.
			while (numberOfResponses < readsInBatch && continueReading) {
				// Immediately respond to an invalid packet
				while (packetStack.isValidFramPacket()
						&& continueReading) {
					responsePacket = packetStack.retrieveFramPacket();
					if (responsePacket.getErrorCode() == 0) {
						// All OK, add the packet to readPackets.
						readPackets.add(responsePacket);
						numberOfResponses++;
						receivedResponses++;
						// For 0 to 9 there are 10 reads, so 5 responses give 50.
						progress = (int) (((double) receivedResponses / readsToSend) * 100);
						panelFram.updateStatusBar(String.format(Languages
								.getTranslation("FRAM_READING"), progress),
								true, progress);
					} else {
						// There is something wrong
						continueReading = false;
						commandStack.clear();
						// Code 4 builds its message from bytes 1 and 2 of the response content and
						// the count of good responses in this batch.
						switch (responsePacket.getErrorCode()) {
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

		// readingOK is false only after an error response.
		if (continueReading) {
			readingOK = true;
		} else {
			readingOK = false;
		}
	}
}
