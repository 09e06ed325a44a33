package nordara.framWriter;

import java.util.List;
import java.util.Vector;

import nordara.packets.PacketReqWriteFRAM;

/**
 * Trieda reprezentuje zasobník, do ktorého sa ukladajú prijaté pakety 
 * potvrdzujúce zapísanie dát.
 */
public class FramWritePacketStack
{
	/**
	 * Premenná indikuje či je platný paket v zasobníku.
	 */
	private boolean validFramPacket;
	/**
	 * Správa alebo chybová správa.
	 */
	private String message;
	/**
	 * Zasobník pre uchovanie paketov.
	 */
	private List<PacketReqWriteFRAM> framPackets;
	/**
	 * Zapisovač, ktorý sa má upozorniť na doručenie paketu.
	 */
	private FramWriter writerToNotify;
	
	/**
	 * Konštruktor.
	 */
	public FramWritePacketStack()
	{
		this.validFramPacket = false;
		this.message = "";
		this.framPackets = new Vector<PacketReqWriteFRAM>();
	}
	
	/**
	 * Nastaví zapisovač, ktorý sa má notifikovať, ak príde paket.
	 * @param writerToNotify Zapisovač, ktorý sa má notifikovať.
	 */
	public void setWriterToNotify(FramWriter writerToNotify)
	{
		this.writerToNotify = writerToNotify;
	}
	
	/**
	 * Pridanie paketu do zasobnika.
	 * @param framPacket Pridavany paket.
	 */
	public synchronized void storeFramPacket(PacketReqWriteFRAM framPacket)
	{
		// The packet is queued before the flag is set and the writer is notified, so a woken
		// writer always finds it. Despite the class name, retrieval takes the oldest packet first.
		this.framPackets.add(framPacket);
		this.validFramPacket = true;
		
		// setWriterToNotify must have been called first; synchronizing on a null writer throws
		// NullPointerException.
		synchronized (this.writerToNotify)
		{
			this.writerToNotify.notify();
		}
	}
	
	/**
	 * Vyberanie paketu zo zasobnika.
	 * @return Vybrany paket.
	 */
	public synchronized PacketReqWriteFRAM retrieveFramPacket()
	{
		//Vyber prveho elementu
		PacketReqWriteFRAM packet = this.framPackets.get(0);
		//Odstranenie vybraneho prvku
		this.framPackets.remove(0);
		//Kontrola, ci je v zasobniku este nejaky prvok
		if (this.framPackets.size() > 0)
		{
			// The flag stays true while packets remain, so the writer's inner loop drains the
			// whole queue before it sleeps.
			this.validFramPacket = true;
		}
		else
		{
			this.validFramPacket = false;
		}
		
		return packet;
	}
	
	/**
	 * Urcuje, ci je v zasobniku platny paket.
	 * @return true, ak je v zasobniku platny paket, false v opacnom pripade.
	 */
	public boolean isValidFramPacket()
	{
		return this.validFramPacket;
	}
	
	/**
	 * Nastavi platnost zasobniku.
	 * @param valid Ak je parameter true, nastavi platnost na true, v opacnom pripade nastavi platnost na false.
	 */
	public void setValidFramPacket(boolean valid)
	{
		this.validFramPacket = valid;
	}
	
	/**
	 * Vrati chybovu spravu.
	 * @return Chybova sprava.
	 */
	public String getMessage()
	{
		return this.message;	
	}
	
	/**
	 * Nastavi chybovu spravu.
	 * @param message Chybova sprava.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}
}
