package nordara.devices;

import jd2xx.JD2XXEventListener;

import nordara.RifeInputEvent;
import nordara.controler.RifeControler;

/**
 * Abstract class of virtual input device called RIFE
 */
public abstract class ARifeDevice {
    /** Device description of input device (for serial number reading) */
    public static final String RAVO_RIFE_DESCRIPTION = "Super Ravo Zapper";
    /** Count of FF for synchronization */
    private final int COUNT_OF_FF = 53;
    
    /**
     * Returns device serial number string 
     * @return device serial number string 
     */
    public abstract String getSerialNumber(); 
    
    /**
     * Open device for reading 
     * @return returns true if open has been succesful
     */
    public abstract boolean openDevice();
    
    /**
     * Close device
     */
    public abstract void closeDevice();
    
    /**
     * Resets device
     */
    public abstract void reset();
    
    /**
     * First setup and device initialization
     */
    public abstract void setupDevice();
    
    /**
     * First event preparation and initialization
     */
    public abstract void setupEvent();
    
    /**
     * Adds event listener to input device
     * @param eventListener listener for device
     */
    public abstract void addEventListener(JD2XXEventListener eventListener);
    
    /**
     * Adds object which will be notified when event has been occured
     * @param objectToNotify object available after JD2XXEvent has been occured
     */
    public abstract void addObjectToNotify(RifeControler objectToNotify);
    
    /**
     * Removes device input queue listener
     */
    public abstract void removeEventListener();
    
    /**
     * Purge all device input/output queues
     */
    public abstract void purgeQueues();
    
    /**
     * Purge input device queue (RX)
     */
    public abstract void purgeRXQueue();
    
    /**
     * Purge output device queue (TX)
     */
    public abstract void purgeTXQueue(); 
    
    /**
     * Sends synchronization packet
     */
    public abstract void sendSynchronization();
    
    /**
     * Reads RIFE packet from queue
     * @param millisecondsToWait time to wait for input from queue
     * @return RifeInputEvent
     */
    public abstract RifeInputEvent readPacket(long millisecondsToWait);
    
    /**
     * Reads one byte from device
     * @param millisecondsToWait time to wait for input data from device
     * @return Byte
     */
    public abstract Byte readByte(long millisecondsToWait);
    
    /**
     * Reads specified count of bytes from device
     * @param numberOfBytes count of bytes
     * @param millisecondsToWait timeout for read
     * @return Byte array
     */
    public abstract Byte[] readBytes(int numberOfBytes, long millisecondsToWait);
    
    /**
     * Writes RIFE packet to device queue
     * @param packetContent RIFE packet
     * @param millisecondsToWait time to wait for write
     */
    public abstract void writePacket(byte[] packetContent, long millisecondsToWait);
    
    /**
     * Checks whether the output queue is empty
     * @param millisecondsToWait time to wait for output queue
     * @return true if output queue is empty
     */
    public abstract boolean isOutputQueueEmpty(long millisecondsToWait);
    
    /**
     * Reads synchronization for RIFE console
     * @param millisecondsToWait max time for synchronization
     * @return true if communication has been succesfuly synced otherwise false
     */
    public boolean readSynchronization(long millisecondsToWait){
        // Each pass through the loop handles one state and then pauses 100 ms, so even an
        // immediate failure returns only after one pause. The start-time limit is checked in
        // SS_START and on extra FF bytes, and each read inside may wait up to millisecondsToWait
        // again.
        boolean communicationReady = false; //result of sync
        //Flag for control whether proceed in while cycle
        boolean proceed = true;
        //Counter of readed 0xFF
        int ffCounter = 0;
        //Time of actual read starting
        long startTime = System.currentTimeMillis();
        long waitMillis = 20;
        
        //Used enum for state controlling in read synchronization method
        ESynchronizationStates state = ESynchronizationStates.SS_START;
        while (proceed){
            switch (state){
                case SS_START: //Starting state of communication FF -> 00
                    //Check timeout from start
                    if (!isTimeOut(startTime, millisecondsToWait)){
                        //Not in timeout, change state to SS_READ_FF for 
                        //proceeding to FF reading
                        ffCounter = 0;
                        state = ESynchronizationStates.SS_READ_FF;
                    }
                    else
                        state = ESynchronizationStates.SS_UNABLE_START_COM;
                    break;
                // Reads COUNT_OF_FF - 1 = 52 bytes in one call, and all must be 0xFF. That is one
                // fewer than the 53 FF bytes in RifeDevice's synchronization packet, so the last
                // FF is consumed in SS_WAIT_FOR_00.
                case SS_READ_FF: //Reading most of FF
                    //Reading count of packets from queue
                    Byte inputBytes[] = readBytes(COUNT_OF_FF - 1, millisecondsToWait);
                    //Checking if all of reads was got FF
                    boolean ffOk = true;
                    // A null result means no read succeeded within the timeout. It restarts from
                    // SS_START, just as a non-FF byte does.
                    if (inputBytes != null){
                        
                        // Stops at the first non-FF byte. Any mismatch discards the whole block
                        // and starts over.
                        for (int i = 0 ; (i < COUNT_OF_FF - 1) && ffOk; i++){
                            Byte inputByte = inputBytes[i];

                            if (inputByte.equals(new Byte((byte)0xFF))){
                            } 
                            else {
                                //Found non FF value
                                ffOk = false;
                            }
                        }
                    }
                    else
                        //Getting some wrong input
                        ffOk = false;
                    //Evaluate state of controler
                    if (ffOk)
                        state = ESynchronizationStates.SS_WAIT_FOR_00;
                    else
                        state = ESynchronizationStates.SS_START;
                    break;
                case SS_WAIT_FOR_00: //Posledny bajt komunikacnej sekvencie
                    //Cakam na 00 bajt indikujuci uspech vo vysielani
                    Byte inputByte = readByte(millisecondsToWait);
                    // Checked before the switch because switching on a null Byte unboxes it and
                    // throws NullPointerException.
                    if (inputByte == null)
                        //Nothing received within timeout
                        state = ESynchronizationStates.SS_START;
                    else
                    switch (inputByte) {
                        // The cast is needed because the int literal 0xFF (255) is outside the
                        // byte range of the switch. Extra FF bytes leave the state unchanged until
                        // the time from the start runs out.
                        case (byte)0xFF:
                            //Another FF, keep waiting for 00
                            if (isTimeOut(startTime, millisecondsToWait))
                                state = ESynchronizationStates.SS_UNABLE_START_COM;
                            break; 
                        case 0x00:
                            state = ESynchronizationStates.SS_COMM_READY;
                            break;
                        default:
                            //Getting some wrong value
                            state = ESynchronizationStates.SS_START;
                            break;
                        }
                    break;
                case SS_UNABLE_START_COM: //Nemozem navazat komunikaciu
                    proceed = false;
                    break;
                case SS_COMM_READY: //Komunikacia je pripravena
                    communicationReady = true;
                    proceed = false;
                    break;
            }
            //Pause between states
            synchronized (this){
                // wait requires holding this object's monitor. An interrupt is printed, the
                // interrupt flag is set again for the caller, and the synchronization ends.
                try {
                    this.wait(100);
                } catch (InterruptedException ex) {
                    System.err.println("Chyba pri cekani v ARifeDevice: " + ex);
                    Thread.currentThread().interrupt();
                    proceed = false;
                }
            }
        }
        return communicationReady;
    }
    
    /**
     * Checks if state is timeout
     * @param startTime start time of operation
     * @param millisecondsToWait time to wait
     * @return true if more than millisecondsToWait elapsed since startTime
     */
    public boolean isTimeOut(long startTime, long millisecondsToWait){
        // The comparison is strictly greater. With startTime 1000 and millisecondsToWait 500, time
        // 1500 is not a timeout but 1501 is.
        return ((System.currentTimeMillis() - startTime) > millisecondsToWait);
    }
}
