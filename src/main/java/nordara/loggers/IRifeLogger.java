/*
 * Declares a logging contract with one switch for output and a separate entry point for each part
 * of the program: the automaton, with its state and an optional input event, plus devices, GUI,
 * file, database, Fram reader and writer, cure runner and EncDec.
 */
package nordara.loggers;

import nordara.RifeInputEvent;
import nordara.controler.ERifeControlerStates;

public interface IRifeLogger {
	
	public void enableOutput(boolean enable);

	public void logAutomaton(ERifeControlerStates state,
			RifeInputEvent event, String descr);

	public void logDevice(String className, int deviceNum, String descr);

	public void logGUI(String className, String descr);
	
	public void logFile(String className, String descr);
	
	public void logDB(String className, String descr);

	public void logFramReader(String descr);
	
	public void logFramWriter(String descr);

	public void logCureRunner(String descr);
	
	public void logEncDec(String descr);
	
	
	
}
