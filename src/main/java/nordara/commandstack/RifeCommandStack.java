package nordara.commandstack;

import java.util.List;
import java.util.Vector;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;

/**
 * Zásobník příkazů na odeslání s realizací frontu
 */
public class RifeCommandStack {
    private List<RifeInputEvent> commands;                            //příkazy na odeslání nebo čekající na odeslání
    /**
     * This flag is kept beside the list rather than read from its size, so every method that
     * changes the list must also set it.
     */
    private boolean stackEmpty = true;                                //je zásobník příkazů prázdný?

    public RifeCommandStack() {
        commands = new Vector<RifeInputEvent>();
    }

    /**
     * Vyprázdnit zásobník
     */
    public void clear() {
        stackEmpty = true;
        commands.clear();
    }

    /**
     * Je zásobník prázdný?
     * @return true/false
     */
    public boolean isOutputQueueEmpty() {
        return stackEmpty;
    }

    /**
     * Vyzvednout první příkaz ze zásobníku
     * @return první příkaz ze zásobníku nebo chybný
     */
    public RifeInputEvent getCommand() {
        // On an empty queue the caller gets a new command event with an empty payload instead of
        // null, so isOutputQueueEmpty should be checked first.
        RifeInputEvent input = new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, new byte[0]);
        if (commands != null && commands.size() > 0) {
            input = commands.get(0);
            commands.remove(0);
            // Becomes true only when the last queued command is taken.
            stackEmpty = (commands.size() == 0) ? true : false;
        }
        return input;
    }

    /**
     * Umístit příkaz na konec zásobníku
     * @param command příkaz ke vložení
     */
    public void putCommand(RifeInputEvent command) {
        // Commands are appended at the end and taken from index 0, so they leave in the order they
        // were put.
        commands.add(command);
        stackEmpty = false;
    }
}
