package nordara;

import java.util.EventListener;

/**
 * interface pro rife eventy
 */
public interface IRifeEventListener extends EventListener{
    /**
     * Implement to receive RifeEvent state notifications through this method.
     */
    public void rifeStateAction(RifeEvent evt);
}
