package nordara.cureRunner;

/**
 * Co zobrazovat na display přístroje
 */
public enum EShowDisplayInfo {
    DISPLAY_INFO_PATOGEN_NAME(1),       //zobrazovat název patogenu
    DISPLAY_INFO_TIME_TO_END(2);        //zobrazovat zbývající čas kúry

    /**
     * The id is stored but has no getter here; the code switches on the constants.
     */
    private int id;                     //identifikátor výčtové konstanty

    EShowDisplayInfo(int id) {
        this.id = id;
    }
}
