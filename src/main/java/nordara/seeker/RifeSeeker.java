package nordara.seeker;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import nordara.devices.ARifeDevice;
import nordara.gui.IRifeDeviceViewer;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

/**
 * Builds new instrument objects on every call and leaves it to the base class to drop serials it
 * already knows.
 */
public class RifeSeeker extends ARifeSeeker {

    private float scale;
    private List<RifeInstrument> previousfoundDevices = new ArrayList<RifeInstrument>();
	
    public RifeSeeker(IRifeDeviceViewer deviceViewer, IRifeLogger logger, Languages languages, Connection dbConnection, float scale) {
        super(deviceViewer, logger, languages, dbConnection);
        this.scale = scale;
    }
    
    // hldani zarizneo - nastaveni si zarisni budu chtit dat do databaze, takze novy objekt, kterty si hned pridam
    //                   v te forme, ve ktere chci, aby bylo v databazi data presla
    @Override
    protected List<RifeInstrument> findDevices() {
        List<RifeInstrument> foundDevices = new ArrayList<RifeInstrument>();
        
        // zda se mi, ze mam odchytavat wasListDevicesError a kdyz nastane, tak manualne reinicalizovat drivery
        boolean wasListDevicesError = false;		
        
        // jakesi zjisteni poctu zarizeni, protoze driver bud nevraci gnei kod chyby nebo je vraci naprosto chybne
        // proste maji ste policka, neco s indexy padalo/padi, je to jedno
        int numberOfDevices = 0;
        try {	
            // This length is only used to tell whether any device is present. The count used for
            // indexing comes from createDeviceInfoList.
            numberOfDevices = driver.listDevicesByLocation().length;
        } catch (IOException e) {
            System.out.println("chyba list devices: " + e);
            wasListDevicesError = true;
        }
        if (numberOfDevices > 0) {
            numberOfDevices = driver.createDeviceInfoList();
        }
        
        if (!wasListDevicesError) {        	
            // A listing that works replaces the snapshot, even when it finds no match.
            previousfoundDevices.clear();
            for(int i = 0; i < numberOfDevices; i++){		    	
                try {
                    // Only devices with exactly this description and a serial number, by which
                    // openDevice opens them, are returned. All others are skipped.
                    if (driver.getDeviceInfoDetail(i).description.equals(ARifeDevice.RAVO_RIFE_DESCRIPTION) && driver.getDeviceInfoDetail(i).serial != null) {
                        foundDevices.add(new RifeInstrument(driver.getDeviceInfoDetail(i), logger, languages, dbConnection, scale));
                        previousfoundDevices.clear();
                        previousfoundDevices.addAll(foundDevices);
                    }
                } catch (IOException ex) {
                    System.out.println("chyba: " + ex);
                    logger.logDevice(getClass().getName(), i, String.format("%s, %s", Languages.getTranslation("TEXT_DEV_ERR_GET_INFO"), ex));
                }
            }
        } else {
            
            // po toto nekdy dam zapisat jako chybu pri komunikaci zarizeni
            
            foundDevices.clear();
            // When listing fails, the last snapshot is returned, so the base class does not mark
            // those instruments as disconnected.
            foundDevices.addAll(previousfoundDevices);
        }	

        return foundDevices;
    }
}
