/*
 * Feeds the base seek cycle a fixed list of one instrument, built from a default device info,
 * which findDevices returns on every check in place of a driver listing.
 */
package nordara.seeker;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import jd2xx.JD2XX;

import nordara.gui.IRifeDeviceViewer;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

public class TestRifeSeeker extends ARifeSeeker {

        private List<RifeInstrument> devices = new Vector<RifeInstrument>();
    
    public TestRifeSeeker(IRifeDeviceViewer deviceViewer, IRifeLogger logger, Languages languages, Connection dbConnection) {
        super(deviceViewer, logger, languages, dbConnection);
        // Built once here with scale 1, so each seek cycle sees this same instance.
        devices.add(new RifeInstrument(new JD2XX.DeviceInfo(), this.logger, this.languages, this.dbConnection, 1));
    }
    
    @Override
    protected List<RifeInstrument> findDevices() {
        // Hands back the field itself rather than a copy.
        return devices;
    }	
}
