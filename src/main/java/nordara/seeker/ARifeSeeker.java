package nordara.seeker;

import java.awt.Cursor;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jd2xx.JD2XX;

import nordara.controler.ERifeControlerStates;
import nordara.gui.IRifeDeviceViewer;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;

/**
 * Polls findDevices on its own thread and keeps a growing list of instruments keyed by serial
 * number.
 */
public abstract class ARifeSeeker implements Runnable {

    // default seek time
    private long delayBetweenSeeks = 2000;

        
    /**
     * Set true by run and false by stop; the loop in runSeekCycle checks it once per cycle.
     */
    private boolean process;

    // The seek thread adds while the GUI thread walks the list, so each walk sees a settled copy.
    private List<RifeInstrument> rifeInstruments = new CopyOnWriteArrayList<RifeInstrument>();
    private List<RifeInstrument> lastFoundInstruments;

    private IRifeDeviceViewer deviceViewer;
    
    // driver zarizeni
    protected JD2XX driver = new JD2XX();
    
    // logger na zaznamenani udalosti
    protected IRifeLogger logger;
    
    // trida na el. preklady
    protected Languages languages;
    
    // spojeni s databazi
    protected Connection dbConnection;
    
    public ARifeSeeker(IRifeDeviceViewer deviceViewer, IRifeLogger logger, Languages languages, Connection dbConnection) {
        super();
        this.deviceViewer = deviceViewer;
        this.logger = logger;
        this.languages = languages;
        this.dbConnection = dbConnection;
    }
    
    public void run() {
        
        // Set before the loop starts, so a stop that comes earlier is overridden.
        process = true;
        runSeekCycle();
    	
    }
    
    // nastaveni cekani tak dlouho, aby se podminka v seek cyklu uz nesplnila a tak se nehledalo
    public void pause() {
        // Only lengthens the wait; after 100000 ms checkDevices still runs once more unless start
        // shortens it first.
        delayBetweenSeeks = 100000;
    }
    
    public void start() {
        System.out.println("Arifeseeker.start");
        delayBetweenSeeks = 2000;
        
        synchronized (this) {
            // Wakes the wait in runSeekCycle so the 2000 ms delay takes effect now, not after the
            // pending long wait.
            notify();
        }        
    }
    
    /**
     * The seek loop ends only after its current wait finishes.
     */
    public void stop() {
    	// ukonceni cyklu hledacu zarizeni
    	process = false;
    	
    	// zastaveni cyklu v jednotlirvych zarizenich
    	for (int i = 0; i < rifeInstruments.size(); i++) {
    		rifeInstruments.get(i).stopAutomaton();
    	}
    }
    
    // prirazeni nove db conenction a predani vsem zarizenim
    public void setNewDbConnection(Connection dbConnection) {
    	this.dbConnection = dbConnection;
    	
    	for (int i = 0; i < rifeInstruments.size(); i++) {
    		rifeInstruments.get(i).setDbConnection(dbConnection);
    	}
    }
    
    // nastaveni kurzoru na okna vsech zarizeni
    public void setCursor(Cursor cursor) {
    	for (int i = 0; i < rifeInstruments.size(); i++) {
    		rifeInstruments.get(i).setCursor(cursor);
    	}
    }
    	    
    // meni batchchoose v jednotive instrumentech
    public void setBatchChooseEnabled(boolean enabled) {
        for (int i = 0; i < rifeInstruments.size(); i++) {
            rifeInstruments.get(i).setBatchChooseEnabled(enabled);
    	}
    }

 
    
    // nastaveni casu cekani mezi jednotlivymu hledanimi
    public void setDelayBetweenSeeks(long milliseconds) {
        delayBetweenSeeks = milliseconds;
    }
    
    private void runSeekCycle() {
        // An interrupt is only logged, and the loop goes on until stop clears process.
        while (process) {
            checkDevices();
            synchronized (this) {
                try {
                    wait(delayBetweenSeeks);
                } catch (InterruptedException ex) {
                    logger.logAutomaton(ERifeControlerStates.RCS_START, null, ex.toString());
                }
            }            
        }
    }
    
    private void checkDevices() {
        boolean found = false;
        
    
        // zisti dostupne zariadenia
        lastFoundInstruments = findDevices();
        if(lastFoundInstruments != null) {
        	// First pass: an instrument whose serial is not yet known is started, stored and shown
        	// once. Later copies with the same serial are dropped.
        	for (RifeInstrument rifeInstrument : lastFoundInstruments) {
        		
        		found = false;
        		if (rifeInstruments != null) {
        			for (int i = 0; i < rifeInstruments.size() && !found; i++) {
        				// TODO: nahradit findDevices nejakou lepsi, spolehlivejsi kontrolou
        				//       - napr. typ zarizeni, nazov vyrabcu, kod vyrabcu, nazov modelu, nazov produktu ...
        				if (rifeInstruments.get(i).getDeviceInfo().serial.equals(rifeInstrument.getDeviceInfo().serial)) {
        					found = true;
        				}
        			}
        		}
        		
        		if (!found) {
        			rifeInstrument.setConnected(true);
        			rifeInstrument.startAutomaton();
        			rifeInstruments.add(rifeInstrument);
        	   		deviceViewer.addDevice(rifeInstrument);
        		}
        	}
        }
        // Second pass: instruments are never removed. Each one is marked connected only if its
        // serial is in the latest result. A null serial in that result never matches.
        if (rifeInstruments != null) {
        	for (RifeInstrument rifeInstrument : rifeInstruments) {
        		found = false;
        		if (lastFoundInstruments != null) {
        			for (int i = 0; i < lastFoundInstruments.size() && !found; i++) {
        				if (lastFoundInstruments.get(i).getDeviceInfo().serial != null && lastFoundInstruments.get(i).getDeviceInfo().serial.equals(rifeInstrument.getDeviceInfo().serial)) {
        					found = true;
        				}
        			}
        		}
        		rifeInstrument.setConnected(found);
        	}
        }
        
        deviceViewer.repaint();
    }
   
    // vytvori z devinformace jeji popis pro zobrazeni
    protected String createGUIDescription(JD2XX.DeviceInfo deviceInfo) {
        // For example, description "A" and serial "B" give "A B".
        return String.format("%s %s", deviceInfo.description, deviceInfo.serial);
    }
    
    // hledani dostupnych zarizeni
    protected abstract List<RifeInstrument> findDevices();
    
    // volany pri zmene jazyka
    public void languageChanged() {
        for (int i = 0; i < rifeInstruments.size(); i++) {
            rifeInstruments.get(i).languageChanged();
    	}
    }
    
    // volany pri zmene typoveho pisma
    public void fontSizeChanged(float scale) {
        for (int i = 0; i < rifeInstruments.size(); i++) {
            rifeInstruments.get(i).fontSizeChanged(scale);
    	}
    }
}
