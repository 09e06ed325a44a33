/*
 * Writes log lines to standard output, but only after enableOutput(true) has been called. The flag
 * starts false, and every log method checks it first, so nothing is printed by default. Most
 * methods print the description as it is or behind a fixed prefix. logAutomaton prints more: the
 * state, then the event and description when present, and from the event its type description and
 * the id of the packet type found in its content.
 */
package nordara.loggers;

import nordara.RifeInputEvent;
import nordara.controler.ERifeControlerStates;
import nordara.packets.RifePackets;

public class RifeLogger implements IRifeLogger {

	private boolean enableOutput = false;
	
	public void logAutomaton(ERifeControlerStates state,
			RifeInputEvent event, String descr) {
		// When output is on, state must not be null, because toString is called on it directly;
		// event and descr may be null and are then skipped.
		if (enableOutput) {
			System.out.println("log automaton");
			System.out.println(String.format("state: %s", state.toString()));
			if (event != null) {
				System.out.println(String.format("event: %s", event.toString()));
			}
			if (descr != null) {
				System.out.println(String.format("descr: %s", descr.toString()));
			}
			if (event != null) {
				System.out.println(String.format("event type: %s", event
						.getType().getDescription()));
				// The packet type is worked out from the raw event content and not stored on the
				// event, so this line repeats the lookup only to print its id.
				System.out.println(String.format("Packet type: %s",
						RifePackets.getPacketType(event.getContent()).getId()));
			}
		}
	}
	public void logFramReader(String log) {
		if (enableOutput) {
			System.out.println(log);
		}
	}
	
	@Override
	public void logFramWriter(String log) {
		if (enableOutput) {
			System.out.println(log);
		}
	}
	
	/**
	 * Static helper that does not use the output flag; it turns the bytes into a String with the
	 * platform default charset.
	 */
	public static String translateHWError(byte[] err) {
		return new String(err);
	}

	@Override
	public void logDevice(String className, int deviceNum, String descr) {
		if (enableOutput) {
			// This is the only method that stamps its line with the current epoch milliseconds.
			System.out.println("time: " + System.currentTimeMillis()
				+ " logger: class: " + className + " device: "
				+ deviceNum + ": " + descr);
		}
	}

	@Override
	public void logGUI(String className, String descr) {
		if (enableOutput) {
			System.out.println("GUI: class: " + className + " description: " + descr);
		}
	}
	@Override
	public void enableOutput(boolean enable) {
		enableOutput = enable;
	}
	@Override
	public void logFile(String className, String descr) {
		if (enableOutput) {
			System.out.println("File I/O: class: " + className + " description: " + descr);
		}
	}
	@Override
	public void logDB(String className, String descr) {
		if (enableOutput) {
			System.out.println("DB: class: " + className + " description: " + descr);
		}
	}
	@Override
	public void logCureRunner(String descr) {
		if (enableOutput) {
			System.out.println(descr);
		}		
	}
	@Override
	public void logEncDec(String descr) {
		if (enableOutput) {
			System.out.println(descr);
		}
	}

}
