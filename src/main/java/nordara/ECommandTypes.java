/*
 * Enumerates device commands, each pairing a short code from P1 to P11 with a Czech description.
 * COMMAND_UNKNOWN, with id UNKNOWN, stands for any code outside that set. Both values are fixed by
 * the private constructor and only read through the getters.
 */
package nordara;

public enum ECommandTypes {

    COMMAND_P1("P1", "Přečti záznam z FRAM"),
    COMMAND_P2("P2", "Zapiš záznam do FRAM"),
    COMMAND_P3("P3", "Tiskni na display"),
    COMMAND_P4("P4", "Spusť kůru"),
    COMMAND_P5("P5", "Zastav kůru"),
    COMMAND_P6("P6", "Vrať okamžitou frekvenci"),
    COMMAND_P7("P7", "Vrať verzi firmware"),
    COMMAND_P8("P8", "Kontrolní haloo"),
    COMMAND_P9("P9", "Přečti záznam z EPROM"),
    COMMAND_P10("P10", "Zapiš záznam do EPROM"),
    COMMAND_P11("P11", "Spuštění pípáku"),
    COMMAND_UNKNOWN("UNKNOWN", "Neznámý příkaz"),
    ;
    
    
    private String id;
    private String description;
    
    private ECommandTypes(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
