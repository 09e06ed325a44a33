package nordara.cureRunner;

import java.util.List;

import nordara.EInputEventTypes;
import nordara.RavoRifeUtils;
import nordara.RifeInputEvent;
import nordara.commandstack.RifeCommandStack;
import nordara.gui.FrequencyToRun;
import nordara.gui.PanelOnline;
import nordara.languages.Languages;
import nordara.loggers.IRifeLogger;
import nordara.packets.EPacketTypes;
import nordara.packets.PacketCmdFrequency;
import nordara.packets.PacketCmdPrint;
import nordara.packets.PacketCmdRunCure;
import nordara.packets.PacketCmdStopCure;
import nordara.packets.PacketReqFrequency;
import nordara.packets.PacketReqPrint;
import nordara.packets.PacketReqRunCure;

/**
 * Vystupní vlákno realizující spouštění kúry
 */
public class CureRunner implements Runnable {
    private List<FrequencyToRun> frequenciesToRun;                  //seznam frekvencí, které mají být spuštěny
    private RifeCurePacketStack packetStack;                        //zásobník příchozích paketů pro řízení kúry
    private RifeCommandStack commandStack;                          //zásobník příkazů na výstup
    private PanelOnline panelOnline;                                //panel komunikace zobrazující stav kúry
    private IRifeLogger logger;                                     //objekt pro logování
    private Languages languages;                                    //objekt knihovny textů
    /**
     * stopCure sets stopped, goOn and runOK together; the loops in startCure read goOn at each
     * frequency and at each progress poll.
     */
    private volatile boolean stopped;                               //je kůra zastavena?
    /**
     * One stop packet is built once and sent after every frequency.
     */
    private final PacketCmdStopCure packetStopCure = new PacketCmdStopCure(0); //paket zastavení kůry
    private volatile boolean runOK;                                 //byla kůra úspěšně spuštěná?
    private String message;                                         //popis chyby
    private volatile boolean goOn;                                  //pokračovat ve spouštění?
    private EShowDisplayInfo displayInfo;                           //co se zobrazuje na přístroji?
    /**
     * Startup frequencies are not rows of the table, so the row is i - startupCount + tableOffset;
     * e.g. with offset 2 and one startup frequency before it, index 3 selects row 4.
     */
    private int tableOffset;                                        //kolik přednastavených řádků je před začátkem kúry v tabulce frekvencí

    public CureRunner(List<FrequencyToRun> frequenciesToRun, int tableOffset, RifeCurePacketStack packetStack,
                      RifeCommandStack commandStack, PanelOnline panelOnline,
                      IRifeLogger logger, Languages languages) {
        this.frequenciesToRun = frequenciesToRun;
        this.tableOffset = tableOffset;
        this.packetStack = packetStack;
        this.commandStack = commandStack;
        this.panelOnline = panelOnline;
        this.logger = logger;
        this.languages = languages;
        // Remaining time is shown on the device until setDisplayInfo changes it.
        this.displayInfo = EShowDisplayInfo.DISPLAY_INFO_TIME_TO_END;
    }

    /**
     * Hlavní výkonná metoda vlákna
     */
    @Override
    public void run() {
        // Reset on each run so a stop from an earlier run on this instance does not end the new
        // one.
        stopped = false;
        String endCureInfoDisplay, endCureInfoPC;
        startCure();                                                            //spustit kůru
        // Three outcomes: finished, paused by stopCure, or failed. runOK stays true after
        // stopCure, so a stop is reported as a pause.
        if (runOK) {                                                            //kůra byla v pořádku
            if (!stopped) {                                                     //kůra proběhla do konce
                endCureInfoDisplay = Languages.getTranslation("CURE_FINISHED_R");
                endCureInfoPC = Languages.getTranslation("CURE_FINISHED_P");
            }
            else {
                endCureInfoDisplay = Languages.getTranslation("CURE_PAUSED_R");
                endCureInfoPC = Languages.getTranslation("CURE_PAUSED_P");
            }

        }
        else {
            endCureInfoDisplay = Languages.getTranslation("CURE_ERROR_R");
            endCureInfoPC = Languages.getTranslation("CURE_ERROR_P");
        }
        //na přístroji zobrazit nějakou informaci
        commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                new PacketCmdPrint((byte)0, false,
                        RavoRifeUtils.extendTo16(endCureInfoDisplay)).getContent()));
        // message is set only on a device error, when runOK is false.
        panelOnline.cureFinished(runOK, endCureInfoPC, message);    //aktualizovat panel online
    }

    /**
     * Zastavit kůru
     */
    public void stopCure() {
        // Setting runOK here makes run report a pause rather than an error.
        stopped = true;
        // goOn only ends the loops at their next check; a thread blocked in wait keeps waiting
        // until the next stored packet wakes it.
        goOn = false;
        runOK = true;
    }

    /**
     * Zpracování kůry
     */
    private void startCure() {
        // Each frequency follows one handshake: print, run packet, wait for PACKET_43, poll the
        // frequency until its length elapses, then send stop and wait for PACKET_83.
        PacketCmdRunCure packet;                                                  //paket s kúrou
        // The same query event object is queued again on every poll.
        PacketCmdFrequency packetGetFrequency = new PacketCmdFrequency();         //paket ke zjištění nynější frekvence kúry
        RifeInputEvent commandGetFrequency = new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                packetGetFrequency.getContent());                                 //vstup ke zjištění nynější frekvence kúry
        FrequencyToRun frequencyToRun;                                            //struktura s parametry dané kúry
        long cureLengthInMillis;                                                  //délka daného kúry v milisekundách
        long startCureInMillis;                                                   //startovací čas dané kúry
        long startTime;                                                           //startovací čas dané frekvence kúry
        long actualProgress;                                                      //aktuální pokrok kúry
        int startupCount = 0;                                                     //počet úvodních (startup) frekvencí
        long totalCureLength = 0;                                                 //zbývající délka kúry od aktuální frekvence
        long remainingCureLength = 0;                                             //zbývající délka zbývajícího celku kúry
        long batchLength = 0;                                                     //celková délka celku
        String displayText = "";                                                  //text na displej

        runOK = true;
        //spočítat celkovou délku celku v milisekundách
        for (int i=0; i<frequenciesToRun.size(); i++) remainingCureLength += frequenciesToRun.get(i).getLengthInSeconds();
        // Seconds are summed first, then scaled; e.g. 120 s and 180 s give 300000 ms.
        remainingCureLength *= 1000;
        // batchLength keeps the whole total as the 100 % base, while remainingCureLength falls by
        // one frequency's length after each one.
        batchLength = remainingCureLength;
        goOn = true;
        for (int i=0; i < frequenciesToRun.size() && goOn; i++) {
            frequencyToRun = frequenciesToRun.get(i);
            // A PACKET_80 already stored before the next frequency makes the panel perform a stop.
            if (packetStack.isValidPacket() && packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_80)) {
                panelOnline.performStopCure();      //vyprázdnit zásobník příkazů
            }
            //spočítat zbývající délku celé kúry v milisekundách
            totalCureLength = 0;
            // Covers frequency i and all after it; e.g. lengths 60, 90 and 30 s with i = 1 give
            // 120000 ms. Used for the time-to-end text.
            for (int j=i; j<frequenciesToRun.size(); j++) totalCureLength += frequenciesToRun.get(j).getLengthInSeconds();
            totalCureLength *= 1000;
            startCureInMillis = System.currentTimeMillis();                       //odstartovat čas dané kúry
            packet = frequencyToRun.getPacket();                                  //vyzvednout paket aktuální kúry
            //jde o kúru v databázi?
            if (!frequencyToRun.getIsStartup())
                //ano - provést aktualizaci v tabulce kúr
                panelOnline.setActualRow(i - startupCount + tableOffset);
            else startupCount++;
            //podle nastavení připravit text na displej
            switch (displayInfo) {
                // Both enum values are handled, so displayText is always set before it is printed.
                case DISPLAY_INFO_PATOGEN_NAME:
                    displayText = RavoRifeUtils.extendTo16(packet.getCureName());
                    break;
                case DISPLAY_INFO_TIME_TO_END:
                    displayText = RavoRifeUtils.extendTo16(RavoRifeUtils.getTimeStringFromSecondsZeros(totalCureLength / 1000));
                    break;
            }
            //nastavit na přístroji příslušný nápis a odeslat paket na přístroj
            commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                    new PacketCmdPrint((byte)0, false, displayText).getContent()));
            // The print is queued ahead of the run packet, so the device receives them in that
            // order.
            commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, packet.getContent()));
            // Every wait is woken by RifeCurePacketStack notifying this same object after a packet
            // is stored. An interrupt is only logged, and processing goes on with whatever packet
            // is stored.
            synchronized(this) {                    //čekat, dokud nepřijde potvrzení spuštění kúry
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                    logger.logCureRunner(ex.toString());
                }
            }
            // PACKET_43 confirms the start, PACKET_80 is handled as a stop, any other reply skips
            // straight to the bookkeeping below.
            if (packetStack.isValidPacket()) {
                if (packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_43)) {
                    //kúra byla spuštěna
                    PacketReqRunCure packetAnswer;
                    packetAnswer = (PacketReqRunCure)packetStack.retrievePacket();
                    //skončilo spouštění s chybou?
                    if (packetAnswer.getErrorCode() == 0) {
                        //spouštění proběhlo OK, první text je nastaven už dříve
                        startTime = System.currentTimeMillis();       //start milisekund provádění frekvence kúry
                        // The length comes from the packet's hour, minute and second fields, e.g.
                        // 0 h 2 min 30 s gives 150000 ms. The L suffixes keep the products in
                        // long.
                        actualProgress = 0;
                        //přepočítat délku daného kúry na milisekundy
                        cureLengthInMillis = packet.getCureLengthSeconds() * 1000L + packet.getCureLengthMinutes() * 60000L +
                                packet.getCureLengthHours() * 3600000L;
                        //čekat na konec běhu dané frekvence kúry
                        while (actualProgress < cureLengthInMillis && goOn) {
                            // Progress is wall-clock time since the start was confirmed, not a
                            // value reported by the device.
                            commandStack.putCommand(commandGetFrequency);
                            synchronized(this) {
                                try {
                                    this.wait();
                                } catch (InterruptedException ex) {
                                    logger.logCureRunner(ex.toString());
                                }
                            }
                            if (packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_80)) {
                                panelOnline.performStopCure();      //vyprázdnit zásobník příkazů
                            }
                            actualProgress = System.currentTimeMillis() - startTime;
                            // goOn is checked again after the wait, so a stop that came in during
                            // it skips the display update.
                            if (packetStack.isValidPacket() && goOn) {
                                // Status bar percent is actualProgress * 100 / cureLengthInMillis.
                                // Overall percent: with batch 300000 ms, remaining 300000 and
                                // progress 60000, it is 100 - 240000 * 100 / 300000 = 20.
                                PacketReqFrequency actualFrequency = (PacketReqFrequency)packetStack.retrievePacket();
                                //kúra doposud běžela v pořádku?
                                if (actualFrequency.getErrorCode() == 0) {
                                    //zobrazit text a procento v stavovém řádku okna komunikace s přístrojem
                                    panelOnline.updateStatusBar(String.format("%s: %s", packet.getCureName(), actualFrequency.getFrequencyText()),
                                            true, (int)((actualProgress * 100) / cureLengthInMillis));
                                    //zobrazit délku zbývajícího kúry
                                    panelOnline.updateRemaining((int)(100 - ((remainingCureLength - actualProgress) * 100) / batchLength),
                                            RavoRifeUtils.getTimeStringFromSecondsZeros((remainingCureLength - actualProgress) / 1000));
                                    //aktualizace display na přístroji
                                    switch (displayInfo) {
                                        case DISPLAY_INFO_PATOGEN_NAME:
                                            displayText = RavoRifeUtils.extendTo16(packet.getCureName());
                                            break;
                                        case DISPLAY_INFO_TIME_TO_END:
                                            // Counts from startCureInMillis, so it includes the
                                            // time spent waiting for the start confirmation,
                                            // unlike actualProgress.
                                            displayText = RavoRifeUtils.extendTo16(RavoRifeUtils.getTimeStringFromSecondsZeros(
                                                    (totalCureLength - (System.currentTimeMillis() - startCureInMillis)) / 1000));
                                            break;
                                    }
                                    //nastavit na přístroji příslušnou informaci
                                    commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                                            new PacketCmdPrint((byte)0, false, displayText).getContent()));
                                    synchronized(this) {                    //čekat, dokud nepřijde potvrzení nastavení displeje
                                        try {
                                            this.wait();
                                        } catch (InterruptedException ex) {
                                            logger.logCureRunner(ex.toString());
                                        }
                                    }
                                    if (packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_80)) {
                                        panelOnline.performStopCure();      //vyprázdnit zásobník příkazů
                                    }
                                    // A print error is only shown in the status bar; the cure goes
                                    // on.
                                    if (packetStack.isValidPacket() && goOn) {
                                        PacketReqPrint printResult;
                                        printResult = (PacketReqPrint)packetStack.retrievePacket();
                                        if (printResult.getErrorCode() != 0) {
                                            panelOnline.updateStatusBar(String.format("%s", languages.getErrorMessage(printResult.getErrorCode())),
                                                    true, (int)((actualProgress * 100) / cureLengthInMillis));
                                        }
                                    }
                                }
                                else {
                                    // A frequency error ends the whole cure, not just this
                                    // frequency.
                                    goOn = false;
                                    //označit chybu kúry
                                    runOK = false;
                                    message = languages.getErrorMessage(actualFrequency.getErrorCode());
                                }
                            }
                        }
                        //konec kúry daného patogenu - zastavit kúru
                        commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                                packetStopCure.getContent()));
                        // Sent even after stopCure. The loop waits again on any reply other than
                        // PACKET_83.
                        boolean stopOK = false;
                        while (!stopOK) {
                            synchronized(this) {                    //čekat, dokud nepřijde potvrzení zastavení kúry
                                try {
                                    this.wait();
                                } catch (InterruptedException ex) {
                                    logger.logCureRunner(ex.toString());
                                }
                            }
                            if (packetStack.isValidPacket() &&
                                    packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_83))
                                stopOK = true;
                        }
                    }
                    else {
                        // A start error ends the whole cure with the device's error text.
                        goOn = false;
                        //označit chybu kúry
                        runOK = false;
                        message = languages.getErrorMessage(packetAnswer.getErrorCode());
                    }
                }
                else if (packetStack.retrievePacket().getPacketType().equals(EPacketTypes.PACKET_80)) {
                    panelOnline.performStopCure();      //vyprázdnit zásobník příkazů
                }
            }
            // Skipped once stopped, so the remaining length and the blank line are only updated
            // for frequencies that were not stopped.
            if (!stopped) {
                remainingCureLength -= frequenciesToRun.get(i).getLengthInSeconds() * 1000L;
                //vypsat další prázdný řádek
                switch (displayInfo) {
                    case DISPLAY_INFO_PATOGEN_NAME:
                        // In name mode an empty print with the flag true is sent between
                        // frequencies.
                        commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                                new PacketCmdPrint((byte)0, true, "").getContent()));
                        break;
                }
            }
        }
        // Row -1 is set only after an unstopped run; after a stop the last row stays selected.
        if (!stopped) panelOnline.setActualRow(-1);
    }

    /**
     * It may be changed while a cure runs; the next display update uses the new mode.
     */
    public void setDisplayInfo(EShowDisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }
}
