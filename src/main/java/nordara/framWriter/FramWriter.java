package nordara.framWriter;

import java.util.List;

import nordara.EInputEventTypes;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.MemoryContent;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;
import nordara.packets.PacketCmdWriteZapperMemory;
import nordara.packets.PacketReqWriteFRAM;

/**
 * Vlakno zabezpecujuce zapis dat do FRAM.
 */
public class FramWriter implements Runnable
{
	/**
	 * Packety pre zapis.
	 */
	private List<PacketCmdWriteZapperMemory> packetsToWrite;
	/**
	 * Zasobnik pre prijate pakety.
	 */
	private FramWritePacketStack packetStack;
	/**
	 * Zasobnik prikazov.
	 */
	private RifeCommandStack commandStack;
	/**
	 * Reprezentuje panel FRAM.
	 */
	private MemoryContent panelFram;
	/**
	 * Reprezentuje rife logger.
	 */
	private RifeLogger logger;
	/**
	 * Urcuje, ci bolo zapisanie uspesne.
	 */
	private boolean writingOK;
	/**
	 * Sprava navratovych chyb.
	 */
	private String message;
	
	/**
	 * Konstruktor.
	 * 
	 * @param packetsToWrite
	 *            Packety pre zapis.
	 * @param packetStack
	 *            Zasobnik pre prijate pakety.
	 * @param commandStack
	 *            Zasobnik prikazov.
	 * @param panelFram
	 *            Reprezentuje panel FRAM.
	 * @param logger
	 *            Reprezentuje rife logger.
	 */
	public FramWriter(List<PacketCmdWriteZapperMemory> packetsToWrite, FramWritePacketStack packetStack, RifeCommandStack commandStack, MemoryContent panelFram, RifeLogger logger)
	{
		//Pakety
		this.packetsToWrite = packetsToWrite;
		//Zasobnik prijatych paketov
		this.packetStack = packetStack;
		//Zasobnik prikazov
		this.commandStack = commandStack;
		//Panel FRAM
		this.panelFram = panelFram;
		//Logger
		this.logger = logger;
		//Default vysledok zapisu
		this.writingOK = false;
		//Default chybova sprava
		this.message = "";
	}

	@Override
	public void run()
	{
		// The panel is told the outcome after both success and failure.
		startWriting();
		
		//Oznamenie panelu o skonceni zapisu
		this.panelFram.framWriteFinished(this.writingOK, message);
	}
	
	/**
	 * Commands go out in batches of 100, and the next batch starts only after every command in the
	 * current one has an OK response. For example, 250 packets go out as 100, 100 and 50. Any
	 * non-zero error code ends the whole write.
	 */
	private void startWriting()
	{
		//Riadi cyklus zapisu
		boolean continueWriting = true;
		//Pocet zapisov
		double numberOfWrites = this.packetsToWrite.size();
		//Velkost davky prikazov
		int batchSize = 100;
		//Pocet odoslanych prikazov
		int sentCommands = 0;
		//Pocet prijatych odpovedi
		int receivedResponses = 0;
		//Pocet chystanych prikazov
		int commandsToSend = this.packetsToWrite.size();
		
		//Cyklus odosielania davok, kym nie su odoslane vsetky prikazy
		while (sentCommands < commandsToSend && continueWriting)
		{
			//Pocet odoslanych prikazov v danej iteracii
			int commandsInBatch = 0;
			
			//Vstup do cyklu naplnania davky prikazov
			for (; commandsInBatch < batchSize && sentCommands < commandsToSend; sentCommands++, commandsInBatch++)
			{
				//Vlozi paket do zasobnika prikazov
				this.commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, this.packetsToWrite.get(sentCommands).getContent()));
			}
			//Pocet prijatych odpovedi v danej iteracii
			int numberOfResponses = 0;
			
			//Cyklus platne, kym nemame toľko odpovedi, koľko sme
			//v danej iteracii vyslali prikazov.
			while (numberOfResponses < commandsInBatch && continueWriting)
			{
				// Consumes every response already queued before pausing. Error responses do not
				// count toward the batch.
				while (this.packetStack.isValidFramPacket() && continueWriting)
				{
					//Ziskanie packetu zo zasobnika paketov
					PacketReqWriteFRAM responsePacket = this.packetStack.retrieveFramPacket();
					String errorDescription;
					
					//Kontrola odpovedi packetu
					if (responsePacket.getErrorCode() != 0)
					{
						//Nastavi riadenie cyklu na false (skonci zapis)
						continueWriting = false;
						
						//Popis chyby podla kodu
						switch (responsePacket.getErrorCode())
						{
							// Code 4 reports bytes 1 and 2 of the response content.
							// receivedResponses is the number of writes confirmed before the
							// failure.
							case 4:
								//Chyba zapisu
								errorDescription = String.format(Languages.getTranslation("ERR_WRITE_FRAM"), responsePacket.getContent()[1], responsePacket.getContent()[2], receivedResponses);
								break;
							case 65535:
								errorDescription = Languages.getTranslation("ERR_FRAM_DEVICE_NO_W");
								break;
							default:
								//Ina chyba
								errorDescription = String.format(Languages.getTranslation("ERR_FRAM_WRITE_REC"), responsePacket.getErrorCode(), receivedResponses);
								break;
						}
						//Aktualizacia status baru o priebehu zapisu
						this.panelFram.updateStatusBar(errorDescription, false, 0);
					}
					else
					{
						//Pridanie do poctu prijatych odpovedi v davke
						numberOfResponses++;
						//Pridanie do celkoveho poctu prijatych odpovedi
						receivedResponses++;
						
						// Uses double division, then truncates; 37 of 250 gives 14. With no
						// packets the outer loop never runs, so there is no division by zero.
						int progress = (int) (((double) receivedResponses / numberOfWrites) * 100);
						this.panelFram.updateStatusBar(String.format(Languages.getTranslation("FRAM_WRITING"), progress), true, progress);
						//Prekreslenie okna
						this.panelFram.getParent().repaint();
					}
				}

				//Uspanie vlakna
				synchronized(this)
				{
					try
					{
						// storeFramPacket notifies this object, which cuts the wait short. A
						// notify that arrives while the writer is not waiting is covered because
						// the wait times out after 50 ms and the flag is polled again.
						this.wait(50);
					}
					catch (InterruptedException ex)
					{
						// An interrupt is only logged, and writing carries on.
						logger.logFramWriter(ex.toString());
					}
				}
			}
		}
		
		//Nastavenie navratovej hodnoty
		if(continueWriting)
			this.writingOK = true;
		else
			this.writingOK = false;
	}
}
