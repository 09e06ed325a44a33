/*
 * Reads an EPROM address range on its own thread in 24-byte steps. It queues read commands on the
 * command stack in batches of 20, then collects the matching responses from the
 * EpromReadPacketStack, waking on notify or every 50 ms. Responses with error code 0, 6156 or 2060
 * are kept and advance the progress bar. Any other code stops reading, clears the command stack
 * and records a translated error. When reading ends, run hands the outcome, message and collected
 * packets to the EPROM panel.
 */
package nordara.epromReader;

import java.util.ArrayList;
import java.util.List;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.EPromContent;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdReadEprom;
import nordara.packets.PacketReqReadEprom;

public class EpromReader implements Runnable {

	private int addressFrom;
	private int addressTo;
	private EpromReadPacketStack packetStack;
	private RifeCommandStack commandStack;
	private EPromContent panelEprom;
	private RifeLogger logger;
	private boolean readingOK;
	private String message;
	/**
	 * Holds accepted responses in the order they were retrieved. On failure it still holds the
	 * packets received before the error, and the panel gets them.
	 */
	private List<PacketReqReadEprom> readPackets;

	public EpromReader(int addressFrom, int addressTo,
			EpromReadPacketStack packetStack, RifeCommandStack commandStack,
			EPromContent panelEprom, RifeLogger logger) {
		super();
		this.addressFrom = addressFrom;
		this.addressTo = addressTo;
		this.packetStack = packetStack;
		this.commandStack = commandStack;
		this.panelEprom = panelEprom;
		this.logger = logger;
		readingOK = false;
		message = "";
		readPackets = new ArrayList<PacketReqReadEprom>();
	}

	@Override
	public void run() {
		// startReading blocks until every batch is answered or an error occurs, so the panel
		// callback sees the final state.
		startReading();
		panelEprom.epromReadFinished(readingOK, message, readPackets);
	}

	private void startReading() {
		boolean continueReading = true;
		// Both ends are addresses and each read covers 24 bytes, so 100 to 196 gives 5 reads, at 100,
		// 124, 148, 172 and 196. It is a double so the progress division is not an integer division.
		double readsToSend = (addressTo - addressFrom) / 24 + 1;
		int sentReads = 0;
		final int batchSize = 20;
		int readsInBatch;
		int receivedResponses = 0;
		int numberOfResponses;
		int progress;
		readPackets = new ArrayList<PacketReqReadEprom>();
		PacketReqReadEprom responsePacket;
		PacketCmdReadEprom packet;
		String errorDescription;

		// Each pass sends one batch and waits for all of its responses before sending the next, so
		// at most 20 reads are outstanding. For example, 45 reads go out as 20, 20 and 5.
		while (sentReads < readsToSend && continueReading) {
			// Send a batch of read commands to the command stack.
			for (readsInBatch = 0; readsInBatch < batchSize
					&& sentReads < readsToSend; readsInBatch++, sentReads++) {
				// Each read covers 24 bytes of the EPROM.
				packet = new PacketCmdReadEprom(addressFrom
						+ sentReads * 24);
				commandStack.putCommand(new RifeInputEvent(
						EInputEventTypes.TYPE_COMMAND, packet.getContent()));
			}
			// Retrieve responses of the block read.
			numberOfResponses = 0;
			// After the for loop, readsInBatch holds the number of commands actually queued in
			// this batch, which is 5 for the last batch in the 45-read example.
			while (numberOfResponses < readsInBatch && continueReading) {
				// Immediately respond to an invalid packet
				while (packetStack.isValidEpromPacket() && continueReading) {
					responsePacket = packetStack.retrieveEpromPacket();
					// Codes 6156 and 2060 are accepted as success alongside 0.
					if (responsePacket.getErrorCode() == 0
							|| responsePacket.getErrorCode() == 6156
							|| responsePacket.getErrorCode() == 2060) {
						// All OK, add the packet to readPackets.
						readPackets.add(responsePacket);
						numberOfResponses++;
						receivedResponses++;
						// With 5 reads and 2 responses, this gives (2 / 5.0) * 100 = 40.
						progress = (int) (((double) receivedResponses / readsToSend) * 100);
						panelEprom.updateStatusBar(String.format(Languages
								.getTranslation("EPROM_READING"), progress),
								true, progress);
					} else {
						// There is something wrong
						continueReading = false;
						// continueReading is now false, so all three loops exit after this packet.
						commandStack.clear();
						switch (responsePacket.getErrorCode()) {
						// Codes 4 and 192 produce the same message from bytes 1 and 2 of the
						// response content. numberOfResponses counts only this batch's good
						// responses, not the total.
						case 4:
							errorDescription = String.format(
									Languages.getTranslation("ERR_READ_EPROM"),
									responsePacket.getContent()[1],
									responsePacket.getContent()[2],
									numberOfResponses);
							break;
						case 192:
							errorDescription = String.format(
									Languages.getTranslation("ERR_READ_EPROM"),
									responsePacket.getContent()[1],
									responsePacket.getContent()[2],
									numberOfResponses);
							break;
						case 65535:
							errorDescription = Languages
									.getTranslation("ERR_EPROM_DEVICE_NO");
							break;
						default:
							errorDescription = String.format(Languages
									.getTranslation("ERR_EPROM_READ_REC"),
									numberOfResponses);
							break;
						}
						panelEprom.updateStatusBar(errorDescription, false,
								0);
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

		// readingOK is false only after an error response.
		if (continueReading) {
			readingOK = true;
		} else {
			readingOK = false;
		}
	}

}
