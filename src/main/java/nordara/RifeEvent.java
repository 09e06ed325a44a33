/*
 * Wraps an AWT Event whose arg must be a RifeStateInfo, because the constructor casts it.
 */
package nordara;

import java.awt.Event;

public class RifeEvent extends Event {
	RifeStateInfo stateInfo;

	public RifeEvent(Object target, int id, Object arg) {
		super(target, id, arg);
		stateInfo = (RifeStateInfo) arg;
	}

	public RifeStateInfo getStateInfo() {
		return stateInfo;
	}
}
