/*
 * Sends a prepared list of EPROM write commands on its own thread, in batches of 20. After each
 * batch it waits until as many responses as commands have been accepted from the
 * EpromWritePacketStack. Codes 0, 6156 and 2060 count as success and advance the progress bar. Any
 * other code ends writing and shows a translated error in the status bar. run then reports the
 * outcome and message to the EPROM panel.
 */
package nordara.epromWriter;

import java.util.List;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.EPromContent;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdWriteEprom;
import nordara.packets.PacketReqWriteEprom;

public class EpromWriter implements Runnable {

	/**
	 * Commands are sent in list order, and the list size fixes both the number of writes and the
	 * progress denominator.
	 */
	private List<PacketCmdWriteEprom> packetsToWrite;
	private EpromWritePacketStack packetStack;
	private RifeCommandStack commandStack;
	private EPromContent panelEprom;
	private RifeLogger logger;
	private boolean writingOK;
	private String message;

	public EpromWriter(List<PacketCmdWriteEprom> packetsToWrite,
			EpromWritePacketStack packetStack, RifeCommandStack commandStack,
			EPromContent panelEprom, RifeLogger logger) {
		super();
		this.packetsToWrite = packetsToWrite;
		this.packetStack = packetStack;
		this.commandStack = commandStack;
		this.panelEprom = panelEprom;
		this.logger = logger;
		writingOK = false;
		message = "";
	}

	@Override
	public void run() {
		startWriting();
		panelEprom.epromWriteFinished(writingOK, message);
	}

	private void startWriting() {
		boolean continueWriting = true;
		// This is a double so that the progress division below is not an integer division.
		double numberOfWrites = packetsToWrite.size();
		final int batchSize = 20;
		int commandsInBatch;
		int sentCommands = 0;
		int receivedResponses = 0;
		int commandsToSend = packetsToWrite.size();
		int numberOfResponses;
		PacketReqWriteEprom responsePacket;
		String errorDescription;
		int progress;
		// One batch is sent per pass and fully answered before the next, so 45 commands go out as
		// 20, 20 and 5.
		while (sentCommands < commandsToSend && continueWriting) {
			// Send a batch of write commands to the command stack.
			for (commandsInBatch = 0; commandsInBatch < batchSize
					&& sentCommands < commandsToSend; commandsInBatch++, sentCommands++) {
				commandStack.putCommand(new RifeInputEvent(
						EInputEventTypes.TYPE_COMMAND, packetsToWrite.get(
								sentCommands).getContent()));
			}
			// Retrieve responses of the block written.
			numberOfResponses = 0;
			// commandsInBatch holds the number queued in the batch just sent.
			while (numberOfResponses < commandsInBatch && continueWriting) {
				// Immediately respond to an invalid packet
				while (packetStack.isValidEpromPacket()
						&& continueWriting) {
					responsePacket = packetStack.retrieveEpromPacket();
					if (responsePacket.getErrorCode() == 0
							|| responsePacket.getErrorCode() == 6156
							|| responsePacket.getErrorCode() == 2060) {
						// All OK
						numberOfResponses++;
						receivedResponses++;
						// With 40 writes and 10 accepted responses, this gives (10 / 40.0) * 100 =
						// 25.
						progress = (int) (((double) receivedResponses / numberOfWrites) * 100);
						panelEprom.updateStatusBar(String.format(Languages
								.getTranslation("EPROM_WRITING"), progress),
								true, progress);
					} else {
						// There is something wrong
						continueWriting = false;
						// Code 4 uses bytes 1 and 2 of the response content. The default message
						// includes the error code itself. Both report receivedResponses, the total
						// across all batches.
						switch (responsePacket.getErrorCode()) {
						case 4:
							errorDescription = String
									.format(Languages
											.getTranslation("ERR_WRITE_EPROM"),
											responsePacket.getContent()[1],
											responsePacket.getContent()[2],
											receivedResponses);
							break;
						case 65535:
							errorDescription = Languages
									.getTranslation("ERR_EPROM_DEVICE_NO_W");
							break;
						default:
							errorDescription = String
									.format(Languages
											.getTranslation("ERR_EPROM_WRITE_REC"),
											responsePacket.getErrorCode(),
											receivedResponses);
							break;
						}
						panelEprom.updateStatusBar(errorDescription, false, 0);
					}
				}
				// Wait for the new packet to arrive via notify
				synchronized (this) {
					try {
						wait(50);
					} catch (InterruptedException ex) {
						logger.logFramWriter(ex.toString());
					}
				}
			}
		}

		// writingOK is false only after an error response.
		if (continueWriting) {
			writingOK = true;
		} else {
			writingOK = false;
		}
	}

}
