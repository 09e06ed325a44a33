/*
 * Pairs an input event type with its raw byte content; the array is stored and returned as given.
 */
package nordara;

public class RifeInputEvent {
	private EInputEventTypes type;
	private byte[] content;
	
	public RifeInputEvent(EInputEventTypes aType, byte[] aContent) {
		type = aType;
		content = aContent;
	}
	
	public EInputEventTypes getType() {
		return type;
	}
	
	public byte[] getContent() {
		return content;
	}
}
