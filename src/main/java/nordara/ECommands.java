/*
 * Lists commands P1 to P7 with the same ids and descriptions as the first seven constants of
 * ECommandTypes, but with no unknown-command constant. Its fields are fixed in the private
 * constructor and only read by getters.
 */
package nordara;

public enum ECommands{
    
    COMMAND_P1("P1", "Přečti záznam z FRAM"),
    COMMAND_P2("P2", "Zapiš záznam do FRAM"),
    COMMAND_P3("P3", "Tiskni na display"),
    COMMAND_P4("P4", "Spusť kůru"),
    COMMAND_P5("P5", "Zastav kůru"),
    COMMAND_P6("P6", "Vrať okamžitou frekvenci"),
    COMMAND_P7("P7", "Vrať verzi firmware"),
    ;
    
    
    private String id;
    private String description;
    
    private ECommands(String id, String description) {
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
