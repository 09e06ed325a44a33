/*
 * Lists the states of the communication protocol controller, each pairing a short id string with a
 * Czech description. Only the description can be read from outside, through its getter.
 */
package nordara.controler;

/**
 * Možné stavy řízení komunikačního protokolu
 */
public enum ERifeControlerStates {
    RCS_START				("0", "Start"),
    RCS_SYNC_SENT			("1", "Odeslána synchronizace"),
    RCS_HALOO_SENT			("2", "Odesláno haloo"),
    RCS_COMM_READY			("3", "Komunikace připravena"),
    RCS_HW_ERR              ("4", "Chyba hardware"),
    RCS_READ_FRAM			("5", "Čtení z FRAM"),
    RCS_WRITE_FRAM			("6", "Zápis do FRAM"),
    RCS_WRITE_DISPLAY		("7", "Zápis na display"),
    RCS_START_CURE			("8", "Spusť kúru"),
    RCS_ACTUAL_FREQ			("9", "Vrácení okamžité frekvence"),
    RCS_FIRMWARE_VER        ("10", "Vrácení verze firmware"),
    RCS_CONTROL_HALOO       ("11", "Kontrolní haloo"),
    RCS_READ_EPROM          ("12", "Čtení z EPROM"),
    RCS_WRITE_EPROM         ("13", "Zápis do EPROM"),
    /**
     * The ids "8a" to "8d" extend RCS_START_CURE's "8" and cover the phases while a cure runs,
     * down to stopping it.
     */
    RCS_CURE_RUNNING		("8a", "Probíhá kúra"),
    RCS_CURE_ACTUAL_FREQ	("8b", "Kúra - vrácení okamžité frekvence"),
    RCS_CURE_WRITE_DISPLAY	("8c", "Kúra - zápis na display"),
    RCS_CURE_STOPPING		("8d", "Zastavení kúry"),
    /**
     * The error state takes the non-numeric id "X" instead of the next number.
     */
    RCS_COMM_ERR			("X", "Chyba komunikace");

    private String id;                              //identifikátor stavu
    private String description;                     //popis stavu

    ERifeControlerStates(String id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns the human-readable Czech text given as the second constructor argument.
     */
    public String getDescription() {
        return description;
    }
}
