package nordara.db.proc;

/**
 * pomocné metody pro primitivní typy.
 */
public class PrimitiveTypes {

    /**
     * Vrátí NULL hodnotu jako prázdný řetězec.
     */
    public static String nullToEmpty(String value) {
        String newValue = "";
        if (value != null) {
            newValue = value;
        }

        return newValue;
    }

    /**
     * Vrátí NULL hodnotu jako nulové číslo.
     */
    public static Integer nullToZero(Integer value) {
        // A non-null argument, including 0, is returned unchanged.
        Integer newValue = 0;
        if (value != null) {
            newValue = value;
        }

        return newValue;
    }

}
