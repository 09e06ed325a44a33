/*
 * Wraps one JD2XX device handle, found by the serial number in the JD2XX.DeviceInfo it is given,
 * as the RIFE input device. The handle is created unopened in the constructor, so openDevice has
 * to come before setupDevice, the purges, the event calls and any read or write. Packet reads fill
 * the single inputPacket buffer that this object keeps and hand that buffer to the returned event.
 * When no full packet arrives in time, the synchronization frame is returned in its place. Device
 * failures are logged through the logger with translated text and are never thrown to the caller,
 * so callers judge success by return values only.
 */
package nordara.devices;

import java.io.IOException;
import java.util.TooManyListenersException;

import jd2xx.JD2XX;
import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.controler.RifeControler;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.APacket;

public class RifeDevice extends ARifeDevice implements JD2XXEventListener {
    private JD2XX device;
    private IRifeLogger logger;   
    private Languages languages;
    
    private RifeControler objectToNotify;
    
    private JD2XX.DeviceInfo deviceInfo;
    
    /**
     * Reused by every readPacket call; each call starts filling it again from offset 0, so bytes
     * left from an earlier partial read are overwritten.
     */
    private byte[] inputPacket = new byte[APacket.PACKET_LENGTH];
    /**
     * 53 bytes of 0xFF followed by one 0x00, 54 bytes in all, which matches COUNT_OF_FF in the
     * base class. readSynchronization there reads 52 FF bytes, accepts further FF bytes, and then
     * succeeds on the 00. The same array is also returned as the payload of TYPE_NO_INPUT events.
     */
    private byte[] synchronization= {   (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
                                        (byte)0x00};
    
    /**
     * Only stores its arguments and creates the JD2XX object; nothing is opened or configured
     * here.
     */
    public RifeDevice(JD2XX.DeviceInfo deviceInfo, IRifeLogger logger, Languages languages){
        this.device = new JD2XX();
        this.deviceInfo = deviceInfo;
        this.logger = logger;
        this.languages = languages;
    }
    
    public String getSerialNumber(){
        return deviceInfo.serial;
    }
    
    /**
     * Returns only after an open succeeds, so the result is always true. If the device never
     * opens, the loop keeps retrying with no pause and logs one message for each failed attempt.
     */
    public boolean openDevice(){
        //Open of devices - retry until it succeeds
        boolean openOK = false;
        while (!openOK){
            try {
                device.openBySerialNumber(deviceInfo.serial);
                //open successful
                deviceInfo = device.getDeviceInfo();
                openOK = true;
            } catch (IOException ex) {
                logger.logDevice(getClass().getName(), deviceInfo.handle,
                        deviceInfo.serial + " - " + languages.getTranslation("TEXT_DEV_ERR_OPEN"));
            }
        }
        return openOK;
    }
    
    public void closeDevice(){
        try {
            device.close();
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_CLOSING_DEV"));
        }
    }
    
    public JD2XX.DeviceInfo getDeviceInfo(){
        return deviceInfo;
    }
    
    public void purgeRXQueue(){
        //Purge of input queue
        try {
            // Purge mask 1 clears the receive queue, 2 the transmit queue, and 3 both, as in the
            // two methods below.
            device.purge(1);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle, 
                    languages.getTranslation("ERR_PURGE") + ex.toString());
        }
    }
    
    public void purgeTXQueue(){
        //Purge of output queue
        try {
            device.purge(2);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle, 
                    languages.getTranslation("ERR_PURGE") + ex.toString());
        }
    }
    
    public void purgeQueues(){
        //Purge of queues - input and output
        try {
            device.purge(3);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle, 
                    languages.getTranslation("ERR_PURGE") + ex.toString());
        }
    }
    
    @Override
    public RifeInputEvent readPacket(long millisecondsToWait) {
        boolean packetRead = false;
        RifeInputEvent inputEvent = null;
        // Granularity in milliseconds of the retry loop below, and also the divisor that turns
        // millisecondsToWait into a cycle count.
        int timeToWait = 10;
        // A read may end at the driver's timeout with part of the packet; the retries read the rest.
        int bytesRead = 0;
        
        try{

            // Only an IOException from this first read reaches the outer catch and yields
            // TYPE_ERROR_READ. Failures in the later reads are only logged, and the result falls
            // back to TYPE_NO_INPUT.
            bytesRead = device.read(inputPacket, 0, APacket.PACKET_LENGTH);
            packetRead = bytesRead == APacket.PACKET_LENGTH;
            //If not read from first attend
            if (!packetRead){
                if (millisecondsToWait > 0){
                    // Integer division: 55 ms gives 5 cycles of about 10 ms each, and anything
                    // below 10 ms gives 0 cycles, which leaves only the final read below.
                    int numberOfCycles = (int)(millisecondsToWait / timeToWait);
                    while ((numberOfCycles > 0) && !packetRead){
                        //Minimalni cekani na data
                        try {
                            synchronized(this){
                                // An interrupt is swallowed here and the loop carries on with its
                                // next read, so an interrupt does not end the wait early.
                                this.wait(timeToWait); //Cekani na event, aby nezapojoval procesor
                            }
                        } catch (InterruptedException ex) {}
                        try{
                            // Each read asks only for the bytes still missing, starting at the
                            // current offset. For example, if 3 bytes arrived first, the next read
                            // fills inputPacket from index 3.
                            bytesRead += device.read(inputPacket, bytesRead, APacket.PACKET_LENGTH - bytesRead);
                            packetRead = bytesRead == APacket.PACKET_LENGTH;
                        }catch (IOException ex){
                            logger.logDevice(getClass().getName(), deviceInfo.handle,
                                languages.getTranslation("ERR_READING_QUEUE") + ex.toString());
                        }
                        numberOfCycles--;
                    }
                }
                //If not read within timeout
                if (!packetRead){
                    try{
                        // One more attempt after the wait cycles, which also covers a zero or
                        // negative millisecondsToWait, where the loop above is skipped.
                        bytesRead += device.read(inputPacket, bytesRead, APacket.PACKET_LENGTH - bytesRead);
                        packetRead = bytesRead == APacket.PACKET_LENGTH;
                    }catch (IOException ex){
                        logger.logDevice(getClass().getName(), deviceInfo.handle,
                            languages.getTranslation("ERR_READING_QUEUE") + ex.toString());
                    }
                }
            }
            //Vytvorim event so spravou
            if (packetRead)
                inputEvent = new RifeInputEvent(EInputEventTypes.TYPE_PACKET, inputPacket);
            else
                //Creating no input packet - returning synchronization packet
                inputEvent = new RifeInputEvent(EInputEventTypes.TYPE_NO_INPUT, synchronization);
                    
        }catch (IOException ex){
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_READING_QUEUE") + ex.toString());
            
            inputEvent = new RifeInputEvent(EInputEventTypes.TYPE_ERROR_READ, null);
        }

        return inputEvent;
    }
    
    @Override
    public Byte readByte(long millisecondsToWait) {
        // Set only when the read returned exactly one byte, which ends the loop.
        boolean byteRead = false;
        byte[] inputByteArray = new byte[1];
        Byte inputByte = null;
        
        long startTime;
        try{
            startTime = System.currentTimeMillis();
            // Failed or empty reads are retried immediately, each failure logging once, until
            // millisecondsToWait elapses. Returns null on timeout, and returns null at once when
            // millisecondsToWait is zero or negative.
            while (!byteRead && ((System.currentTimeMillis() - startTime) < millisecondsToWait)){
                try{

                    byteRead = device.read(inputByteArray, 0, 1) == 1;
                    if (byteRead)
                        inputByte =  new Byte(inputByteArray[0]);
                }catch (IOException ex){
                    logger.logDevice(getClass().getName(), deviceInfo.handle,
                        languages.getTranslation("ERR_READING_QUEUE") + ex.toString());
                }
            }
        }catch(Exception ex){
            // The outer catch only sees exceptions thrown outside the inner IOException handler.
            // The value already read, or null, is still returned.
            System.out.println("chyba: " + ex);
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_READ_QUEUE_BYTE") + ex.toString());
        }

        return inputByte;
    }

    @Override
    public Byte[] readBytes(int numberOfBytes, long millisecondsToWait) {
        boolean byteRead = false;
        // A negative numberOfBytes throws NegativeArraySizeException here, outside the try. Each
        // call returns a new array, or null if the reads did not bring all the bytes in time.
        byte[] inputByteArray = new byte[numberOfBytes];
        Byte[] inputBytes = null;
        int bytesRead = 0;
        
        //Setting beginning of time for computing time out
        long startTime = System.currentTimeMillis();
        // The loop retries without pausing until all bytes arrive or the time runs out. A zero or
        // negative millisecondsToWait skips it and returns null. When the base class asks for 52
        // bytes, reads of 20 and then 32 complete the array.
        while (!byteRead && ((System.currentTimeMillis() - startTime) < millisecondsToWait)){
            try{
                bytesRead += device.read(inputByteArray, bytesRead, numberOfBytes - bytesRead);
                if (bytesRead == numberOfBytes){
                    // The boxed copy is built only once every requested byte has arrived, so
                    // callers never receive a partly filled array.
                    inputBytes = new Byte[inputByteArray.length];
                    for (int i = 0; i< inputByteArray.length; i++)
                        inputBytes[i] = new Byte(inputByteArray[i]);
                    byteRead = true;
                }
            }catch (Exception ex){
                System.out.println("chyba v read: " + ex);
                logger.logDevice(getClass().getName(), deviceInfo.handle,
                        languages.getTranslation("ERR_READ_QUEUE_BYTE") + ex.toString());
            }
        }
        return inputBytes;
    }
    
    @Override
    public void writePacket(byte[] packetContent, long millisecondsToWait) {
        //Pred zapisom sa skontroluje stav zariadenia, pripadne sa pocka
        try {
            int[] statusArray = device.getStatus();
            // If status element 2 is non-zero, the method waits the whole millisecondsToWait once
            // without checking again, and then writes whatever the status is. An interrupt ends
            // that wait early.
            if (statusArray[2] != 0 && millisecondsToWait > 0)
                //Write cache is not ready, waiting to ready
                try {
                    synchronized(this){
                        this.wait(millisecondsToWait);
                    }
                } catch (InterruptedException ex) {} //Wait completed
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_STOPINTASK") + ex.toString());
        }
        // Runs even when the status query above failed, so a failed status check does not stop the
        // write.
        try {
            //Poslem data do zariadenia
            device.write(packetContent);
            
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_WRITE_QUEUE") + ex.toString());
        }
    }
    
    @Override
    public boolean isOutputQueueEmpty(long millisecondsToWait){
        // Gives true for any argument without querying the device.
        boolean isEmpty = true;

        return isEmpty;
    }
    
    @Override
    public void setupDevice(){
        try {
            // Line settings applied to the opened handle: 750000 baud, followed by the data
            // characteristics and flow control below. This needs openDevice to have succeeded
            // first.
            device.setBaudRate(750000);
            device.setDataCharacteristics(8, 0, 1);
            //RTS/CTS flow control
            device.setFlowControl(256, 11, 13);
            
        } catch (IOException ex) {
           logger.logDevice(getClass().getName(), deviceInfo.handle,
                   languages.getTranslation("ERR_SETUP_DEVICE")+ ex.toString());
        }
    }
    
    @Override
    public void sendSynchronization(){
        try {
            // Writes all 54 bytes of the frame at once; a failed write is only logged, and the
            // caller is not told.
            device.write(synchronization);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_WRITE_SYNC") + ex.toString());
        }
    }
    
    @Override
    public void reset(){
        try {
            device.resetDevice();
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_RESET") + ex.toString());
        }
    }
    
    @Override
    public void addEventListener(JD2XXEventListener listener){
        try {
            // If the device rejects another listener, the TooManyListenersException is logged and
            // the listener that was already registered stays in place.
            device.addEventListener(listener);
        } catch (TooManyListenersException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_EVENT_LISTENER") + ex.toString());
        }
    }
    
    @Override
    public void setupEvent(){
        try { 
            //Notification on input char and modem status events
            device.notifyOnEvent(3, true);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_SETUP_EVENT") + ex.toString());
        }
    }
    
    @Override
    public void removeEventListener(){
        try {

        //Notification on input event - queue changed
            device.notifyOnEvent(1, false);
        } catch (IOException ex) {
            logger.logDevice(getClass().getName(), deviceInfo.handle,
                    languages.getTranslation("ERR_REMOVE_EVTLST") + ex.toString());

        }
        //Removing listener from device
        device.removeEventListener();
    }
    
    /**
     * Events for which this device registered itself in addObjectToNotify end here and are not
     * acted upon.
     */
    @Override
    public void jd2xxEvent(JD2XXEvent event) {
        //Nothing to do here
    }    

    /**
     * Order matters: this object is registered as the listener before setupEvent turns
     * notifications on, so no event arrives while no listener is registered. A second call tries
     * to register this object as listener again, and an exception from that attempt is logged by
     * addEventListener.
     */
    @Override
    /**
     * Stores object to notify and registers this device as its own event listener
     */
    public void addObjectToNotify(RifeControler objectToNotify) {
        this.objectToNotify = objectToNotify;
        addEventListener(this);
        setupEvent();
    }    
}
