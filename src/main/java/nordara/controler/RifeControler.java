/*
 * Runs the serial link to a zapper device as a state machine on its own thread: run opens the
 * device and then loops in startAutomaton until stopAutomaton clears process. Each pass handles
 * one state. Commands come from the shared RifeCommandStack and device replies from
 * ARifeDevice.readPacket. Replies to FRAM, EPROM and cure operations go to packet stacks set
 * beforehand; when a stack is null its replies are dropped. A timeout or unexpected packet leads
 * to COMM_ERR, which clears queued commands and reconnects through START (sync byte, then HALOO
 * handshake), while other threads read the state only through getActualState and
 * canStartReadWriteFRAM.
 */
package nordara.controler;

import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;

import nordara.EInputEventTypes;
import nordara.RifeCommands;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.cureRunner.RifeCurePacketStack;
import nordara.devices.ARifeDevice;
import nordara.epromReader.EpromReadPacketStack;
import nordara.epromWriter.EpromWritePacketStack;
import nordara.framReader.FramReadPacketStack;
import nordara.framWriter.FramWritePacketStack;
import nordara.gui.Main;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.loggers.RifeLogger;
import nordara.packets.APacket;
import nordara.packets.PacketAnsHalooToRIFE;
import nordara.packets.PacketAskHalooFromPC;
import nordara.packets.PacketCmdBeep;
import nordara.packets.PacketCmdFrequency;
import nordara.packets.PacketCmdPrint;
import nordara.packets.PacketCmdRunCure;
import nordara.packets.PacketCmdWriteFRAM;
import nordara.packets.PacketReqFrequency;
import nordara.packets.PacketReqPrint;
import nordara.packets.PacketReqReadEprom;
import nordara.packets.PacketReqReadZapperMemory;
import nordara.packets.PacketReqRunCure;
import nordara.packets.PacketReqStopCure;
import nordara.packets.PacketReqWriteEprom;
import nordara.packets.PacketReqWriteFRAM;
import nordara.packets.RifePackets;

/**
 * Callers set the stacks and the main window before starting the thread, and then only queue
 * commands through the command stack.
 */
public class RifeControler implements Runnable, JD2XXEventListener{
	
	/**
	 * Volatile because getActualState and canStartReadWriteFRAM read it from other threads while
	 * the automaton thread writes it.
	 */
	private volatile ERifeControlerStates 	state;
	/**
	 * Checked once per state step, so a stop takes effect only after the current step returns,
	 * which can include a blocking read of up to millisecondsWaitNext.
	 */
	private boolean 						process;
	private RifeCommandStack 				commandStack;
	private ARifeDevice 					rifeDevice;
	private IRifeLogger 					logger;
	private Languages 						languages;
	private FramReadPacketStack 			framReadPacketStack;
	private FramWritePacketStack 			framWritePacketStack;
	private EpromReadPacketStack 			epromReadPacketStack;
	private EpromWritePacketStack 			epromWritePacketStack;
	private RifeCurePacketStack 			curePacketStack;
	/**
	 * The last print, beep and run-cure commands are kept so that the device's echoing reply can
	 * be compared with what was sent.
	 */
	private PacketCmdWriteFRAM 				lastCmdPacketWriteFRAM;
	private PacketReqWriteFRAM 				lastReqPacketWriteFRAM;
	private PacketCmdPrint 					lastCmdPacketPrint;
	private PacketReqPrint 					lastReqPacketPrint;
	private PacketCmdBeep 					lastCmdPacketBeep;
	private PacketCmdRunCure 				lastCmdPacketRunCure;
	private PacketReqRunCure 				lastReqPacketRunCure;
	private PacketCmdFrequency 				packetCmdFrequency;
	/**
	 * Timeout passed to every writePacket call.
	 */
	private long							millisecondsWaitFirst;
	/**
	 * Timeout for blocking reads of a reply and of the sync byte.
	 */
	private long							millisecondsWaitNext;
	/**
	 * Short read timeout used by checkPacket before a print or beep goes out.
	 */
	private long							millisecondsWaitCheck;
	/**
	 * Idle wait in COMM_READY when neither a command nor a packet was found.
	 */
	private long							millisecondsWithoutCommunication;
	/**
	 * Time of the most recent blocking read, or -1 until the first one.
	 */
	private long							lastCommunication;
	/**
	 * Batch counters: sent is the first command plus every queued command flushed with it, and the
	 * batch states read replies until responses reaches sent.
	 */
	private int								numberOfSentCommands;
	private int								numberOfResponses;
	private PacketCmdPrint					packetCmdPrintClearDisplay;
	private float							fontScale;
	private Main							mainWindow;
	
	/**
	 * Returned by canStartReadWriteFRAM when nothing blocks a FRAM operation; callers compare the
	 * result against this value.
	 */
	public final static String							READ_FRAM_CAN_START		= "READ_FRAM_CAN_START";
	
	/**
	 * The device is not opened here; that happens in initAutomaton on the controller's thread. All
	 * reply stacks start out null.
	 */
	public RifeControler(RifeCommandStack commandStack, ARifeDevice rifeDevice, IRifeLogger logger, Languages languages){
		this.commandStack 						= commandStack;
		this.rifeDevice 						= rifeDevice;
		this.logger								= logger;
		this.languages							= languages;
		this.framReadPacketStack				= null;
		this.framWritePacketStack				= null;
		// Default timeouts in milliseconds.
		this.millisecondsWaitFirst				= 450;
		this.millisecondsWaitNext				= 8000;
		this.millisecondsWaitCheck				= 250;
		this.millisecondsWithoutCommunication	= 500;
		this.lastCommunication					= -1;
		this.packetCmdFrequency					= new PacketCmdFrequency();
		this.fontScale							= 0;
	}
	
	public void setFontScale(float newScale){
		this.fontScale				= newScale;
	}
	
	public float getFontScale() {
		return fontScale;
	}
	
	public void setMainWindow(Main mainWindow){
		this.mainWindow				= mainWindow;
	}
	
	public Main getMainWindow() {
		return mainWindow;
	}
	
	/**
	 * Thread entry: opens the device and then blocks in the state loop until stopAutomaton is
	 * called.
	 */
	public void run() {
		initAutomaton();
		startAutomaton();
	}
	
	/**
	 * Only requests the stop; the loop closes the device once it sees the flag.
	 */
	public void stopAutomaton(){
		this.process = false;
	}
	
	/**
	 * Changes only the write timeout; read timeouts keep their values.
	 */
	public void setMillisecondsToWaitForPacket(long milliseconds){
		this.millisecondsWaitFirst		= milliseconds;
	}
	
	/**
	 * A stack set here receives every matching reply that arrives after the call; a null stack
	 * makes the automaton drop those replies.
	 */
	public void setFramReadPacketStack(FramReadPacketStack framReadPacketStack){
		this.framReadPacketStack		= framReadPacketStack;
	}
	
	public void setFramWritePacketStack(FramWritePacketStack framWritePacketStack){
		this.framWritePacketStack		= framWritePacketStack;
	}
	
	public void setEpromReadPacketStack(EpromReadPacketStack epromReadPacketStack){
		this.epromReadPacketStack		= epromReadPacketStack;
	}
	
	public void setEpromWritePacketStack(EpromWritePacketStack epromWritePacketStack){
		this.epromWritePacketStack		= epromWritePacketStack;
	}
	
	public void setCurePacketStack(RifeCurePacketStack curePacketStack){
		this.curePacketStack			= curePacketStack;
	}
	
	/**
	 * Resets to START and opens the device; the START step then closes and reopens it before
	 * syncing.
	 */
	public void initAutomaton(){
		state						= ERifeControlerStates.RCS_START;
		process 					= true;
		rifeDevice.openDevice();
		rifeDevice.setupDevice();
	}
	
	/**
	 * Looks again every 10 ms until the automaton is in one of the resting states START, COMM_READY
	 * or CURE_RUNNING, and returns that state. Callers therefore never see a transient state, but
	 * they block for as long as a batch or reply wait lasts.
	 */
	public ERifeControlerStates getActualState() {
		ERifeControlerStates actualState = state;
		while(!actualState.equals(ERifeControlerStates.RCS_START) && !actualState.equals(ERifeControlerStates.RCS_COMM_READY) && !actualState.equals(ERifeControlerStates.RCS_CURE_RUNNING)){
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				// An interrupt is only logged, and the loop keeps polling.
				logger.logAutomaton(actualState, null, ex.toString());
			}
			actualState = state;
		}
		return actualState;
	}
	
	/**
	 * Main loop; each iteration runs one step for the current state and sets the next state.
	 */
	public void startAutomaton(){
		RifeInputEvent inputEvent		= null;
		
		// Created once and reused, since their content is fixed.
		PacketAskHalooFromPC packetAskHalooFromPC 	= new PacketAskHalooFromPC();
		PacketAnsHalooToRIFE packetAnsHalooToRIFE 	= new PacketAnsHalooToRIFE();
		
		String hardwareError;
		String packetCompareDescription;
		
		while(process){
			switch(state){
				case RCS_START:
					//Reopens the device and writes the synch byte to zapper device
					rifeDevice.removeEventListener();
					// Listener removal and queue purge come before the close, so nothing from the
					// old session is left over.
					rifeDevice.purgeQueues();
					rifeDevice.closeDevice();
					rifeDevice.openDevice();
					rifeDevice.setupDevice();
					// Purged again after reopening so that stale bytes cannot be taken for the
					// sync reply.
					rifeDevice.purgeQueues();
					rifeDevice.sendSynchronization();	
					// One more step reads the sync byte back.
					state = ERifeControlerStates.RCS_SYNC_SENT;
					break;
				case RCS_SYNC_SENT:
					//Reads the synch byte from zapper device
					if(readSynchronization()){
						//Writes PacketAskHalooFromPC
						rifeDevice.writePacket(packetAskHalooFromPC.getContent(), millisecondsWaitFirst);
						// A PacketAskHalooFromPC is sent only after the sync byte has come back.
						state = ERifeControlerStates.RCS_HALOO_SENT;
						break;
					}else{
						System.out.println("Error read synchronization");
						logger.logAutomaton(state, inputEvent, null);
						state = ERifeControlerStates.RCS_COMM_ERR;
						break;
					}
				// One blocking read per pass; an async HALOO (05) is answered and the state stays,
				// so the next pass reads again until the HALOO reply (07) arrives.
				case RCS_HALOO_SENT:
					inputEvent = readPacket();
					
					// Event types other than the two timeouts and a packet leave the state
					// unchanged, so the read is repeated.
					switch(inputEvent.getType()){
						case 	TYPE_TIME_OUT_1: 
								logger.logAutomaton(state, inputEvent, null);
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
						case 	TYPE_TIME_OUT_2: 
								logger.logAutomaton(state, inputEvent, null);
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
						case 	TYPE_PACKET: 
								switch(RifePackets.getPacketType(inputEvent.getContent())){
									case PACKET_05: //Async HALOO 
										rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
										break;
									case PACKET_5B: //Error packet
										hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
										logger.logAutomaton(state, inputEvent, hardwareError);
										state = ERifeControlerStates.RCS_HW_ERR;
										break;
									case PACKET_07: //HALOO
										state = ERifeControlerStates.RCS_COMM_READY;
										break;
									default: 
										logger.logAutomaton(state, inputEvent, null);
										state = ERifeControlerStates.RCS_COMM_ERR;
										break;	
								}
						default: break;
					}
					break;
				// The ready flag is pushed to the window on every idle pass, not only on entry.
				case RCS_COMM_READY:
					//zapper is ready now
					if(mainWindow != null){
						mainWindow.zapperReady(true);
					}
					// readInput takes a queued command first and otherwise polls the device with a
					// zero timeout, so a waiting command always goes before incoming packets.
					inputEvent = readInput();
					// With nothing to do, the thread waits on this object's monitor for up to
					// millisecondsWithoutCommunication; a notify on this controller ends the wait
					// early.
					if(inputEvent.getType().equals(EInputEventTypes.TYPE_NO_INPUT)){
						try {
							synchronized (this) {
								wait(millisecondsWithoutCommunication);
							}
						} catch (InterruptedException ex) {
							logger.logAutomaton(state, null, ex.toString());
						}
					}	
					
					// A no-input event matches no case here and leaves the state as it is.
					switch(inputEvent.getType()){
						case	TYPE_PACKET: 
								// While idle, only async HALOO and error packets are expected; any
								// other packet forces a reconnect.
								switch(RifePackets.getPacketType(inputEvent.getContent())){
									case PACKET_05: //Async HALOO 
											rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
											break;
									case PACKET_5B: //Error packet
											hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
											logger.logAutomaton(state, inputEvent, hardwareError);
											state = ERifeControlerStates.RCS_HW_ERR;
											break;
									default: 
											logger.logAutomaton(state, inputEvent, null);
											state = ERifeControlerStates.RCS_COMM_ERR;
											break;	
								}
								break;
						case 	TYPE_COMMAND: 
								switch(RifeCommands.getCommandType(inputEvent.getContent())){
									// Unknown commands are logged and dropped without leaving the
									// idle state.
									case COMMAND_UNKNOWN: 
											logger.logAutomaton(state, inputEvent, languages.getInvalidCommandMessage());
											break;
									// Batch start: the FRAM read command goes out first, then
									// every other command still queued, back to back. Example: P1
									// with three more queued gives numberOfSentCommands 4, and
									// READ_FRAM then waits for four 0B replies.
									case COMMAND_P1: //Read FRAM
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											numberOfSentCommands = 1;
											while(!commandStack.isOutputQueueEmpty()){
												rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
												numberOfSentCommands++;
											}
											state = ERifeControlerStates.RCS_READ_FRAM;
											numberOfResponses = 0;
											break;
									// Same batch scheme as the FRAM read, with 13 replies awaited
									// in WRITE_FRAM.
									case COMMAND_P2: //Write FRAM
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											numberOfSentCommands = 1;
											while(!commandStack.isOutputQueueEmpty()){
												rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
												numberOfSentCommands++;
											}
											state = ERifeControlerStates.RCS_WRITE_FRAM;
											numberOfResponses = 0;
											break;	
									case COMMAND_P3: //Write display
											lastCmdPacketPrint = new PacketCmdPrint(inputEvent.getContent());
											// Takes any packet already pending, with the short
											// check timeout, before the print command goes out.
											// Nothing pending is no fault.
											inputEvent = checkPacket();
											if(!inputEvent.getType().equals(EInputEventTypes.TYPE_NO_INPUT))
											switch(RifePackets.getPacketType(inputEvent.getContent())){
												case PACKET_05: //Async HALOO 
														rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
														state = ERifeControlerStates.RCS_COMM_READY;
														break;
												case PACKET_07: //HALOO
														logger.logAutomaton(state, inputEvent, null);
														state = ERifeControlerStates.RCS_COMM_READY;
														break;
												case PACKET_5B: //Error packet
														hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
														logger.logAutomaton(state, inputEvent, hardwareError);
														state = ERifeControlerStates.RCS_HW_ERR;
														break;
												default: 
														logger.logAutomaton(state, inputEvent, null);
														state = ERifeControlerStates.RCS_COMM_ERR;
														break;
											}
											// An error or unexpected packet keeps its state, so
											// the link is reset and the print is not sent.
											if(state.equals(ERifeControlerStates.RCS_COMM_READY)){
												rifeDevice.writePacket(lastCmdPacketPrint.getContent(), millisecondsWaitFirst);
												state = ERifeControlerStates.RCS_WRITE_DISPLAY;
											}
											break;
									// A copy of the command is kept so that START_CURE can compare
									// the device's echo with it.
									case COMMAND_P4: //Start cure
											lastCmdPacketRunCure = new PacketCmdRunCure(inputEvent.getContent());
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_START_CURE;
											break;	
									// A stop with no cure running is only logged, never sent.
									case COMMAND_P5: //Stop cure
											logger.logAutomaton(state, inputEvent, languages.getCanNotStopCureNotRunningMessage());
											break;
									// Single request and single reply: each of P6, P7 and P8 sends
									// its command and moves to a state that reads one reply.
									case COMMAND_P6: //Get actual frequency
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_ACTUAL_FREQ;
											break;
									case COMMAND_P7: //Get firmware version
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_FIRMWARE_VER;
											break;
									case COMMAND_P8: //Control HALOO
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_CONTROL_HALOO;
											break;
									// EPROM batches count like the FRAM batches, with 4B or 53
									// replies.
									case COMMAND_P9: //Read eprom
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											numberOfSentCommands = 1;
											while(!commandStack.isOutputQueueEmpty()){
												rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
												numberOfSentCommands++;
											}
											state = ERifeControlerStates.RCS_READ_EPROM;
											numberOfResponses = 0;
											break;
									case COMMAND_P10: //Write eprom
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											numberOfSentCommands = 1;
											while(!commandStack.isOutputQueueEmpty()){
												rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
												numberOfSentCommands++;
											}
											state = ERifeControlerStates.RCS_WRITE_EPROM;
											numberOfResponses = 0;
											break;
									// Same pre-check as the display command. No reply is awaited
									// for the beep, so the automaton stays idle unless the check
									// found a fault.
									case COMMAND_P11: //Beep
											lastCmdPacketBeep = new PacketCmdBeep(inputEvent.getContent());
											inputEvent = checkPacket();
											if(!inputEvent.getType().equals(EInputEventTypes.TYPE_NO_INPUT))
											switch(RifePackets.getPacketType(inputEvent.getContent())){
												case PACKET_05: //Async HALOO 
														rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
														state = ERifeControlerStates.RCS_COMM_READY;
														break;
												case PACKET_07: //HALOO
														logger.logAutomaton(state, inputEvent, null);
														state = ERifeControlerStates.RCS_COMM_READY;
														break;
												case PACKET_5B: //Error packet
														hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
														logger.logAutomaton(state, inputEvent, hardwareError);
														state = ERifeControlerStates.RCS_HW_ERR;
														break;
												default: 
														logger.logAutomaton(state, inputEvent, null);
														state = ERifeControlerStates.RCS_COMM_ERR;
														break;
											}
											if(state.equals(ERifeControlerStates.RCS_COMM_READY)){
												rifeDevice.writePacket(lastCmdPacketBeep.getContent(), millisecondsWaitFirst);
											}
											break;
									default:
											break;
								}
								break;
						// A read failure while polling the device resets the link.
						case	TYPE_ERROR_READ:
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
						default:
								break;
					}
					break;
				// A hardware error packet leads to a full reconnect; unlike COMM_ERR, queued
				// commands are kept.
				case RCS_HW_ERR:
					state = ERifeControlerStates.RCS_START;
					break;
				// Reads replies until the batch is complete or a step changes the state. An async
				// HALOO does not count as a reply, and a 5B error leaves the loop without storing
				// anything.
				case RCS_READ_FRAM:
					while(numberOfResponses < numberOfSentCommands && state.equals(ERifeControlerStates.RCS_READ_FRAM)){
						inputEvent = readPacket();
						switch(RifePackets.getPacketType(inputEvent.getContent())){
							case PACKET_05: //Async HALOO 
								rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
								break;
							case PACKET_5B: //Error packet
								hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
								logger.logAutomaton(state, inputEvent, hardwareError);
								state = ERifeControlerStates.RCS_HW_ERR;
								break;
							case PACKET_0B:	
								if(framReadPacketStack != null){
									framReadPacketStack.storeFramPacket(new PacketReqReadZapperMemory(inputEvent.getContent()));
								}
								numberOfResponses++;
								break;
							// Any other packet puts an error-content packet on the stack, so the
							// stack's reader learns the batch failed, and then resets the link.
							default: 
								logger.logAutomaton(state, inputEvent, null);
								if(framReadPacketStack != null){
									framReadPacketStack.storeFramPacket(new PacketReqReadZapperMemory(PacketReqReadZapperMemory.ERROR_CONTENT));
								}
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;	
						}	
					}
					// Only a batch that completed returns to idle; an error state is left in place
					// for the next pass.
					if(state.equals(ERifeControlerStates.RCS_READ_FRAM)){
						state = ERifeControlerStates.RCS_COMM_READY;
					}
					break;
				// Same loop as READ_FRAM, counting 13 replies and storing error content on
				// failure.
				case RCS_WRITE_FRAM:
					while(numberOfResponses < numberOfSentCommands && state.equals(ERifeControlerStates.RCS_WRITE_FRAM)){
						inputEvent = readPacket();
						switch(RifePackets.getPacketType(inputEvent.getContent())){
							case PACKET_05: //Async HALOO 
									rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
									break;
							case PACKET_5B: //Error packet
									hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
									logger.logAutomaton(state, inputEvent, hardwareError);
									state = ERifeControlerStates.RCS_HW_ERR;
									break;
							case PACKET_13:	
									if(framWritePacketStack != null){
										framWritePacketStack.storeFramPacket(new PacketReqWriteFRAM(inputEvent.getContent()));
									}
											numberOfResponses++;
										break;
									default: 
											logger.logAutomaton(state, inputEvent, null);
											if(framWritePacketStack != null){
												framWritePacketStack.storeFramPacket(new PacketReqWriteFRAM(PacketReqWriteFRAM.ERROR_CONTENT));
											}
											state = ERifeControlerStates.RCS_COMM_ERR;
											break;	
							}
						}											
						if(state.equals(ERifeControlerStates.RCS_WRITE_FRAM)){
							state = ERifeControlerStates.RCS_COMM_READY;
						}
				        break;
				// Waits for the print echo (23). A mismatch with the sent print is only logged and
				// still returns to idle; an async HALOO keeps this state for another read.
				case RCS_WRITE_DISPLAY:
						inputEvent = readPacket();
						switch(RifePackets.getPacketType(inputEvent.getContent())){
							case PACKET_05: //Async HALOO 
										rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
										break;
							case PACKET_5B: //Error packet
										hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
										logger.logAutomaton(state, inputEvent, hardwareError);
										state = ERifeControlerStates.RCS_HW_ERR;
										break;
							case PACKET_23:	
										lastReqPacketPrint = new PacketReqPrint(inputEvent.getContent());
										packetCompareDescription = lastCmdPacketPrint.contentsEqual(lastReqPacketPrint) ? 
												languages.getPacketsCompareOK() : languages.getPacketsCompareFail();
											    logger.logAutomaton(state, inputEvent, packetCompareDescription);
								            	state = ERifeControlerStates.RCS_COMM_READY;
								            	break;
								    default: logger.logAutomaton(state, inputEvent, null);
								            state = ERifeControlerStates.RCS_COMM_ERR;
								            break;	
						}
					break;
				// The cure echo (43) is compared from APacket.DATA_POSITION onward, and that
				// result is only logged. An error code of 0 moves to CURE_RUNNING and any other
				// code back to idle.
				case RCS_START_CURE:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
										rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
										break;
							case PACKET_5B: //Error packet
										hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
										logger.logAutomaton(state, inputEvent, hardwareError);
										state = ERifeControlerStates.RCS_HW_ERR;
										break;
							case PACKET_43:	
										lastReqPacketRunCure = new PacketReqRunCure(inputEvent.getContent());
										packetCompareDescription = lastCmdPacketRunCure.contentsEqual(lastReqPacketRunCure, APacket.DATA_POSITION) ? 
												languages.getPacketsCompareOK() : languages.getPacketsCompareFail();
										logger.logAutomaton(state, inputEvent, packetCompareDescription);
					            
										if(lastReqPacketRunCure.getErrorCode() == 0){
											state = ERifeControlerStates.RCS_CURE_RUNNING;
										}else{
											state			= ERifeControlerStates.RCS_COMM_READY;
										}
										// The reply is marked valid before it is stored, and it
										// goes to the cure stack whatever its error code is.
										if(curePacketStack != null){
											this.curePacketStack.setValidPacket(true);
											curePacketStack.storeReqCurePacket(lastReqPacketRunCure);
										}
										break;
								    default: 
								    		logger.logAutomaton(state, inputEvent, null);
								            state = ERifeControlerStates.RCS_COMM_ERR;
								            break;	
					}
					break;
				// The frequency (3B) and firmware (9B) replies are only logged; neither goes to a
				// stack.
				case RCS_ACTUAL_FREQ:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
							rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
							break;
						case PACKET_5B: //Error packet
							hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
							logger.logAutomaton(state, inputEvent, hardwareError);
							state = ERifeControlerStates.RCS_HW_ERR;
							break;
						case PACKET_3B: //Actual frequency
							logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_READY;
							break;
						default: logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_ERR;
							break;
					}
					break;
				case RCS_FIRMWARE_VER:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
							rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
							break;
						case PACKET_5B: //Error packet
							hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
							logger.logAutomaton(state, inputEvent, hardwareError);
							state = ERifeControlerStates.RCS_HW_ERR;
							break;
						case PACKET_9B: //Firmware version
							logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_READY;
							break;
						default: logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_ERR;
							break;
					}
					break;
				// Async HALOOs are answered while this state waits for the HALOO reply (07) that
				// completes the control check.
				case RCS_CONTROL_HALOO:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
							rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
							state = ERifeControlerStates.RCS_CONTROL_HALOO;
							break;
						case PACKET_07: //HALOO
							logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_READY;
							break;
						case PACKET_5B: //Error packet
							hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
							logger.logAutomaton(state, inputEvent, hardwareError);
							state = ERifeControlerStates.RCS_HW_ERR;
							break;
						default: logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_ERR;
							break;
					}
					break;
				// Like COMM_READY but with no idle wait, so each pass goes straight to the next
				// poll.
				case RCS_CURE_RUNNING:
					inputEvent = readInput();
					
					switch(inputEvent.getType()){
						case	TYPE_PACKET: 
								switch(RifePackets.getPacketType(inputEvent.getContent())){
									case PACKET_05: //Async HALOO 
										rifeDevice.writePacket((new PacketAnsHalooToRIFE()).getContent(), millisecondsWaitFirst);
										break;
									case PACKET_5B: //Error packet
										hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
										logger.logAutomaton(state, inputEvent, hardwareError);
										state = ERifeControlerStates.RCS_HW_ERR;
										break;
									default: 
										logger.logAutomaton(state, inputEvent, null);
										state = ERifeControlerStates.RCS_COMM_ERR;
										break;	
								}
								break;
						case 	TYPE_COMMAND: 
								// P1, P2, P4 and P7 are refused while a cure runs. P8 to P11 match
								// no case, so they are taken from the stack and dropped without a
								// log.
								switch(RifeCommands.getCommandType(inputEvent.getContent())){
									case COMMAND_UNKNOWN: 
											logger.logAutomaton(state, inputEvent, languages.getInvalidCommandMessage());
											//We are still running cure - don't change the state
											break;
									case COMMAND_P1: //Read FRAM
											logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
											//We are still running cure - don't change the state
											break;
									case COMMAND_P2: //Write FRAM
											logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
											//We are still running cure - don't change the state
											break;
									// The print is sent without the short pre-check that the idle
									// state performs.
									case COMMAND_P3: //Write display
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_CURE_WRITE_DISPLAY;
											break;
									case COMMAND_P4: //Start cure
											logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
											//We are still running cure - don't change the state
											break;
									case COMMAND_P5: //Stop cure
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_CURE_STOPPING;
											break;
									case COMMAND_P6: //Get actual frequency
											rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
											state = ERifeControlerStates.RCS_CURE_ACTUAL_FREQ;
											break;
									case COMMAND_P7: //Get firmware version
											logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
											//We are still running cure - don't change the state
											break;
								}
						default:
								break;
					}	
					break;
				// A frequency reply with a nonzero error code leads to a full reconnect rather
				// than back to the running cure; the reply is stored either way.
				case RCS_CURE_ACTUAL_FREQ:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
							rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
							break;
						case PACKET_5B: //Error packet
							hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
							logger.logAutomaton(state, inputEvent, hardwareError);
							state = ERifeControlerStates.RCS_HW_ERR;
							break;
					    case PACKET_3B: //Actual frequency
					    	logger.logAutomaton(state, inputEvent, null);
							PacketReqFrequency actualFrequency = new PacketReqFrequency(inputEvent.getContent());
							if(actualFrequency.getErrorCode() == 0){
								state = ERifeControlerStates.RCS_CURE_RUNNING;
							}else{
								state = ERifeControlerStates.RCS_HW_ERR;
							}
							if(curePacketStack != null){
								this.curePacketStack.setValidPacket(true);
								curePacketStack.storeReqFrequencyPacket(actualFrequency);
							}
							break;
						default: logger.logAutomaton(state, inputEvent, null);
							state = ERifeControlerStates.RCS_COMM_ERR;
							break;
					}
					break;
				// The print echo returns to CURE_RUNNING and goes to the cure stack through
				// storeReqFrequencyPacket.
				case RCS_CURE_WRITE_DISPLAY:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
								rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
								break;
						case PACKET_5B: //Error packet
								hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
								logger.logAutomaton(state, inputEvent, hardwareError);
								state = ERifeControlerStates.RCS_HW_ERR;
								break;
						case PACKET_23:	//Write display
	                			logger.logAutomaton(state, inputEvent, null);
	                			state = ERifeControlerStates.RCS_CURE_RUNNING;
								PacketReqPrint print = new PacketReqPrint(inputEvent.getContent());
								if(curePacketStack != null){
									this.curePacketStack.setValidPacket(true);
									curePacketStack.storeReqFrequencyPacket(print);
								}
								break;
						default: logger.logAutomaton(state, inputEvent, null);
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
					}
					break;
				// The stop reply (83) returns to idle and is stored in the cure stack as a
				// PacketReqStopCure.
				case RCS_CURE_STOPPING:
					inputEvent = readPacket();
					switch(RifePackets.getPacketType(inputEvent.getContent())){
						case PACKET_05: //Async HALOO 
							rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
							break;
						case PACKET_5B: //Error packet
							hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
							logger.logAutomaton(state, inputEvent, hardwareError);
							state = ERifeControlerStates.RCS_HW_ERR;
							break;
						case PACKET_83: //Cure stopped
			            		logger.logAutomaton(state, inputEvent, null);
			            		state = ERifeControlerStates.RCS_COMM_READY;
			            		if(curePacketStack != null){
									this.curePacketStack.setValidPacket(true);
									curePacketStack.storeReqCurePacket(new PacketReqStopCure(inputEvent.getContent()));
								}
								break;
						default: logger.logAutomaton(state, inputEvent, null);
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
					}
					break;
				// Logs the event that caused the error, then drops every queued command so none is
				// sent after the reconnect.
				case RCS_COMM_ERR:
					System.out.println("RCS_COMM_ERR");
					logger.logAutomaton(state, inputEvent, null);
					commandStack.clear();
					state	= 	ERifeControlerStates.RCS_START;
					break;
				// Same loop as READ_FRAM, counting 4B replies and storing error content on
				// failure.
				case RCS_READ_EPROM: //Read eprom
					while(numberOfResponses < numberOfSentCommands && state.equals(ERifeControlerStates.RCS_READ_EPROM)){
						inputEvent = readPacket();
						switch(RifePackets.getPacketType(inputEvent.getContent())){
							case PACKET_05: //Async HALOO 
								rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
								break;
							case PACKET_5B: //Error packet
								hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
								logger.logAutomaton(state, inputEvent, hardwareError);
								state = ERifeControlerStates.RCS_HW_ERR;
								break;
							case PACKET_4B:	
								if(epromReadPacketStack != null){
									epromReadPacketStack.storeEpromPacket(new PacketReqReadEprom(inputEvent.getContent()));
								}
								numberOfResponses++;
								break;
							default: 
								logger.logAutomaton(state, inputEvent, null);
								if(epromReadPacketStack != null){
									epromReadPacketStack.storeEpromPacket(new PacketReqReadEprom(PacketReqReadEprom.ERROR_CONTENT));
								}
								state = ERifeControlerStates.RCS_COMM_ERR;
								break;
						}	
					}
					if(state.equals(ERifeControlerStates.RCS_READ_EPROM)){
						state = ERifeControlerStates.RCS_COMM_READY;
					}
					break;
				// Same loop as WRITE_FRAM, counting 53 replies.
				case RCS_WRITE_EPROM: //Write eprom
					while(numberOfResponses < numberOfSentCommands && state.equals(ERifeControlerStates.RCS_WRITE_EPROM)){
						inputEvent = readPacket();
						switch(RifePackets.getPacketType(inputEvent.getContent())){
							case PACKET_05: //Async HALOO 
									rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
									break;
							case PACKET_5B: //Error packet
									hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
									logger.logAutomaton(state, inputEvent, hardwareError);
									state = ERifeControlerStates.RCS_HW_ERR;
									break;
							case PACKET_53:	
									if(epromWritePacketStack != null){
										epromWritePacketStack.storeEpromPacket(new PacketReqWriteEprom(inputEvent.getContent()));
									}
									numberOfResponses++;
									break;
							default:
									logger.logAutomaton(state, inputEvent, null);
									if(epromWritePacketStack != null){
										epromWritePacketStack.storeEpromPacket(new PacketReqWriteEprom(PacketReqWriteEprom.ERROR_CONTENT));
									}
									state = ERifeControlerStates.RCS_COMM_ERR;
									break;	
						}
					}											
					if(state.equals(ERifeControlerStates.RCS_WRITE_EPROM)){
						state = ERifeControlerStates.RCS_COMM_READY;
					}
					break;
				default:
						break;
			}
		}
		// Runs once process is false and the current step has returned.
		rifeDevice.removeEventListener();
		rifeDevice.closeDevice();
	}
	
	/**
	 * Blocks up to millisecondsWaitNext and returns whatever the device gives, including timeout
	 * events; the time is recorded afterwards.
	 */
	private RifeInputEvent readPacket(){
		RifeInputEvent input = new RifeInputEvent(EInputEventTypes.TYPE_TIME_OUT_2, new byte[0]);
		input = rifeDevice.readPacket(millisecondsWaitNext);
		lastCommunication = System.currentTimeMillis();
		return input;
	}
	
	/**
	 * Same as readPacket but with the short millisecondsWaitCheck timeout.
	 */
	private RifeInputEvent checkPacket(){
		RifeInputEvent input = new RifeInputEvent(EInputEventTypes.TYPE_TIME_OUT_2, new byte[0]);
		input = rifeDevice.readPacket(millisecondsWaitCheck);
		lastCommunication = System.currentTimeMillis();
		return input;
	}
	
	private boolean readSynchronization(){
		return rifeDevice.readSynchronization(millisecondsWaitNext);
	}
	
	/**
	 * Returns the next queued command, or a TYPE_NO_INPUT event with empty content; it never
	 * returns null.
	 */
	private RifeInputEvent readCommand(){
		RifeInputEvent input = new RifeInputEvent(EInputEventTypes.TYPE_NO_INPUT, new byte[0]);
		if(!commandStack.isOutputQueueEmpty()){
			input = commandStack.getCommand();
		}
		return input;
	}
	
	/**
	 * Commands before packets. The device read uses a zero timeout, and a null result becomes
	 * TYPE_NO_INPUT, so callers can always call getType.
	 */
	private RifeInputEvent readInput(){
		RifeInputEvent input = null;
		if(!commandStack.isOutputQueueEmpty()){
			input = commandStack.getCommand();
		}else{
			input = rifeDevice.readPacket(0);
		}
		if(input == null){
			input = new RifeInputEvent(EInputEventTypes.TYPE_NO_INPUT, new byte[0]);
		}
		return input;
	}
	
	public void languageChanged(){
		
	}
	
	/**
	 * Gives translated text for START and CURE_RUNNING, and an empty string for every other state.
	 */
	public String getNotReadyReason(ERifeControlerStates state) {
		String notReadyReason	= "";
		switch(state){
			case RCS_START:
				notReadyReason		= Languages.getTranslation("START_COMM");
				break;
			case RCS_CURE_RUNNING:
				notReadyReason		= Languages.getTranslation("BATCH_RUNNING");
				break;
			default:
				break;
		}
		return notReadyReason;
	}
	
	/**
	 * Blocks until the automaton rests (see getActualState). It returns READ_FRAM_CAN_START only
	 * when the state is COMM_READY with an empty queue, or a resting state with no case here; for
	 * example, idle with one queued command gives the COMM_EX text.
	 */
	public String canStartReadWriteFRAM() {
		String reason				= READ_FRAM_CAN_START;
		
		ERifeControlerStates actualState = getActualState();
		
		switch(actualState){
			case RCS_START:
				reason		= Languages.getTranslation("SYNCH_RUN");
				break;
			case RCS_COMM_READY:
				if(!commandStack.isOutputQueueEmpty()){
					reason		= Languages.getTranslation("COMM_EX");
				}
				break;
			case RCS_CURE_RUNNING:
				reason		= Languages.getTranslation("CURE_RUNNING");
				break;
			default:
				break;
		}
		
		return reason;
	}

	public void jd2xxEvent(JD2XXEvent event) {
		
	}
	
}
