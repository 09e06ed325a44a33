package nordara;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * utilita pro ukladani systemovych proprties a jejich ziskavani
 */
public class RavoRifeProperties {

    /**
     * Separates device names inside the USED_DEVICES value; StringTokenizer skips empty tokens, so
     * doubled delimiters yield no blank names.
     */
    private static final String DEVICES_DELIMITER = "|";
    public static final String USED_DEVICES = "RavoRife_Devices";
    public static final String CHECK_RULES = "Check_rules";
    public static final String DIRECTORY_PREFIX = "RavoRife_Dir_";
    public static final String DIRECTORY_LAST_DB = "DB_lastOpen";
    public static final String DIRECTORY_CONNECT_DB = "DB_connect";
    public static final String DIRECTORY_CREATE_DB = "DB_create";
    public static final String DIRECTORY_IMPORT_DB = "DB_import";
    public static final String DIRECTORY_EXPORT_DB = "DB_export";
    public static final String DIRECTORY_IMPORT_PATOGENS = "Patogens_import";
    public static final String DIRECTORY_EXPORT_PATOGENS = "Patogens_export";
    public static final String DIRECTORY_IMPORT_FRAM = "Fram_import";
    public static final String DIRECTORY_EXPORT_FRAM = "Fram_export";
    public static final String DIRECTORY_IMPORT_ZAPPER_FRAM = "Zapper_Fram_import";
    public static final String DIRECTORY_EXPORT_ZAPPER_FRAM = "Zapper_Fram_export";
    public static final String DIRECTORY_IMPORT_ZAPPER_EPROM = "Zapper_Eprom_import";
    public static final String DIRECTORY_EXPORT_ZAPPER_EPROM = "Zapper_Eprom_export";
    public static final String DIRECTORY_IMPORT_CACHE = "Cache_import";
    public static final String DIRECTORY_EXPORT_CACHE = "Cache_export";
    public static final String SELECTION_PREFIX = "RavoRife_Selection_";
    public static final String SELECTION_DISPLAY_TIME = "Display_time";
    public static final String SELECTION_DISPLAY_NAME = "Display_name";
    public static final String LANG = "Lang";
    public static final String FONT_SCALE = "FontScale";
    public static final String DEFAULT_VIEW = "DefaultView";

    /**
     * Full keys of all values kept in JVM system properties. Selection keys are stored with "_"
     * and a device name appended, so getSetProperties expands them per device.
     */
    public static final String[] allProperties = new String[]{
        USED_DEVICES,
        CHECK_RULES,
        DIRECTORY_PREFIX.concat(DIRECTORY_LAST_DB),
        DIRECTORY_PREFIX.concat(DIRECTORY_CONNECT_DB),
        DIRECTORY_PREFIX.concat(DIRECTORY_CREATE_DB),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_DB),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_DB),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_PATOGENS),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_PATOGENS),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_ZAPPER_FRAM),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_ZAPPER_FRAM),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_ZAPPER_EPROM),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_ZAPPER_EPROM),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_CACHE),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_CACHE),
        DIRECTORY_PREFIX.concat(DIRECTORY_IMPORT_FRAM),
        DIRECTORY_PREFIX.concat(DIRECTORY_EXPORT_FRAM),
        SELECTION_PREFIX.concat(SELECTION_DISPLAY_TIME),
        SELECTION_PREFIX.concat(SELECTION_DISPLAY_NAME),
        LANG,
        FONT_SCALE,
        DEFAULT_VIEW
    };

    /*
     * Vraci seznam vsech nastavenych proprties list
     */
    public static String getSetProperties() {
        StringBuilder propertiesList = new StringBuilder();
        List<String> devices = getDeviceList();
        for (int i = 0; i < allProperties.length; i++) {
            // One line per known device, e.g. RavoRife_Selection_Display_time_3; an unset value is
            // still listed and prints as "null".
            if (allProperties[i].startsWith(SELECTION_PREFIX)) { //zpracuji vsechny devici a prevedu je na configuraci
                for (String deviceName : devices) {
                    propertiesList.append(String.format("%s=%s\n", allProperties[i].concat("_").concat(deviceName), System.getProperty(allProperties[i].concat("_").concat(deviceName))));
                }
            } else { //all normal properties
                // Other keys appear only when set, one key=value per line.
                if (System.getProperty(allProperties[i]) != null) {
                    propertiesList.append(String.format("%s=%s\n", allProperties[i], System.getProperty(allProperties[i])));
                }
            }
        }

        return propertiesList.toString();
    }
    
    /*
     * vraci seznam vsech rozhrani, ktera se dota spolupracovala s aplikaci
     */
    private static List<String> getDeviceList(){
        // Stays empty when no device has been recorded yet.
        List<String> deviceList = new Vector<>(); 
        //projedu vsechna rozhrani ulozena v property a vratim je jako seznam
        String listOfUsedDevices = System.getProperty(USED_DEVICES);
        if(listOfUsedDevices != null){
            StringTokenizer tokenizer = new StringTokenizer(listOfUsedDevices, DEVICES_DELIMITER);
            while(tokenizer.hasMoreTokens()){
                deviceList.add(tokenizer.nextToken());
            }
        }
        return deviceList;
    }
    
    /*
     * prida nove pouzite rozhrani do seznamu. Pokud je jiz v seznamu, nepridava se znovu
     */
    private static void addUsedDevice(String rifeNumber) {
        String usedDevices = System.getProperty(USED_DEVICES);
        if(usedDevices != null){
            // The append is skipped when the list already holds rifeNumber as one of its names.
            if(!getDeviceList().contains(rifeNumber))
                System.setProperty(USED_DEVICES, usedDevices.concat(DEVICES_DELIMITER).concat(rifeNumber));
        }else{
            System.setProperty(USED_DEVICES, rifeNumber);
        }
    }

    /*
     * vraci true, pokud je dole jmenovana selection ulozena, jako pozadovana
     */
    public static boolean getSelection(String selectionName, String rifeNumber) {
        boolean selection = false;

        // Reading a selection also records the device, so its selections show up in
        // getSetProperties.
        addUsedDevice(rifeNumber);
        
        //vytahnu prislusnu property se selection
        String selectionFromProperty = System.getProperty(SELECTION_PREFIX.concat(selectionName).concat("_").concat(rifeNumber));
        if (selectionFromProperty != null) {
            // parseBoolean returns true only for "true", ignoring case; any other text reads as
            // false, as does a missing key.
            selection = Boolean.parseBoolean(selectionFromProperty);
        }

        return selection;
    }

    /*
     * nastavuje novou hodnotu vybraneho okna
     */
    public static void setSelection(String selectionName, String rifeNumber, boolean selectionValue) {
        // Key layout must match getSelection: prefix, selection name, "_", device number. This
        // does not record the device.
        System.setProperty(SELECTION_PREFIX.concat(selectionName).concat("_").concat(rifeNumber), Boolean.toString(selectionValue));
    }

    /*
     * pokud je dole jmenovan adresar ulozen, vrati existujici, jinak vrati akualni pracovni adresar
     */
    public static File getDirectory(String windowName) {
        String directory = "."; //vychozi aktualni pracovni adresar v podobe ./
        String directoryFromProperty = System.getProperty(DIRECTORY_PREFIX.concat(windowName));
        String directoryName = new File(directory).getAbsolutePath();

        if (directoryFromProperty != null) {
            directoryName = directoryFromProperty;
        } else { //odeberu posledni pismeno z adresare - tecku
            // The absolute path of "." ends with the dot, e.g. "C:\work\."; dropping one character
            // leaves "C:\work\", the working directory.
            directoryName = directoryName.substring(0, directoryName.length() - 1);
        }
        return new File(directoryName);
    }

    /*
     * pokud je dole jmenovan adresar ulozen, vrati existujici, jinak vrati podadresar RAVO_RIFE v pracovnim adresari
     */
    public static File getDirectoryForFirstDB(String windowName) {
        String directory = "."; //vychozi aktualni pracovni adresar v podobe ./
        String directoryFromProperty = System.getProperty(DIRECTORY_PREFIX.concat(windowName));
        String directoryName = new File(directory).getAbsolutePath();

        if (directoryFromProperty != null) {
            directoryName = directoryFromProperty;
        } else { //vratim adresar k RAVO_RIFE
            // The path keeps the ".\" segment, e.g. "C:\work\.\RAVO_RIFE".
            directoryName = new File(".\\RAVO_RIFE").getAbsolutePath();
        }
        return new File(directoryName);
    }

    /*
     * Ulozi adresar pro zadane okno
     */
    public static void setDirectory(String windowName, File directory) {
        //pro ten konkretni adresar ulozim jeho rodice
        if (directory.getParentFile() != null) {
            // Stores the parent of the chosen file, so the next dialog opens in the folder that
            // contained it.
            System.setProperty(DIRECTORY_PREFIX.concat(windowName), directory.getParentFile().getAbsolutePath());
        } else {
            // A root has no parent and is stored as itself.
            System.setProperty(DIRECTORY_PREFIX.concat(windowName), directory.getAbsolutePath());
        }
    }

    /*
     * vraci true, pokud jsou apikovana kontrolovaci pravidla
     */
    public static boolean getCheckRules() {
        // Rules apply by default; only a stored value other than "true" turns them off.
        boolean checkRules = true;
        if (System.getProperty(CHECK_RULES) != null) {
            checkRules = Boolean.parseBoolean(System.getProperty(CHECK_RULES));
        }
        return checkRules;
    }

    /*
     * ulozi pokyn ke kontrolovacim pravidlum
     */
    public static void setCheckRules(boolean check) {
        System.setProperty(CHECK_RULES, Boolean.toString(check));
    }

    /*
     * pokud je znamy adresar, ve kterem se naposledy otvirala databaze, vraci ho
     */
    public static String getLastDbDirectory() {
        // Null when no database directory has been stored.
        return System.getProperty(DIRECTORY_PREFIX.concat(DIRECTORY_LAST_DB));
    }

    /*
     * ulozi aktualni adresar, ve kterem se naposledy otvirala databaze
     */
    public static void setLastDbDirectory(String directory) {
        // System.setProperty throws NullPointerException for a null directory.
        System.setProperty(DIRECTORY_PREFIX.concat(DIRECTORY_LAST_DB), directory);
    }
}
