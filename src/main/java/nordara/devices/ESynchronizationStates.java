package nordara.devices;

/**
 * Controler states for synchronization of RIFE communication
 */
public enum ESynchronizationStates {
    /**
     * Only SS_COMM_READY and SS_UNABLE_START_COM end the loop in ARifeDevice.readSynchronization.
     * Every other state leads to another pass.
     */
    SS_START("0", "Start"), //Starting states
    SS_READ_FF("1", "Čtení FF"), //Reading first of 0xFF's
    SS_WAIT_FOR_00("2", "Čekání na 00"), //Waiting for 0x00 state
    SS_COMM_READY("3", "Komunikace připravena"), //Communication is ready
    SS_UNABLE_START_COM("4", "Komunikaci nelze navázat"); //Unable to start communication

    //Id of state, not used right now
    private String id;
    //Description of state, not used right now
    private String description;
    
    /**
     * Constructor from string
     * @param id
     * @param description 
     */
    private ESynchronizationStates(String id, String description) {
        this.id = id;
        this.description = description;
    }
}
