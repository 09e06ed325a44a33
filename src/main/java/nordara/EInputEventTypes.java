package nordara;

/**
 * typ jakékoliv události, která vyvůlá vytvoření nové status zprávy. Buď je
 * vstuším nějaký packet, nebo se vstupuje z průběhu běhu programu
 */
public enum EInputEventTypes {
    /**
     * TYPE_NO_INPUT and TYPE_PACKET both carry id 0, so the id alone cannot tell them apart;
     * compare the constants instead.
     */
    TYPE_NO_INPUT(0, "Není příchozí packet, ani příkaz z programu"),
    TYPE_PACKET(0, "Packet z fronty RIFE"),
    TYPE_TIME_OUT_1(1, "To1 - ve frontě je nekompletní packet"),
    TYPE_TIME_OUT_2(2, "To2 - vyžadován packet, ve frontě nejsou data"),
    TYPE_TIME_OUT_3(3, "To3 - uplynula doba bez komunikace"),
    TYPE_COMMAND(4, "Příkaz z programu"),
    TYPE_ERROR_READ(5, "Chyba při čtení packetu"),
    TYPE_ERROR_WRITE(6, "Chyba při zápisu packetu"),
    ;
    
    private int id;
    private String description;
    
    private EInputEventTypes(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
