package nordara.cureRunner;

import nordara.packets.APacket;

/**
 * Rozhraní mezi vstupním vláknem a vláknem celkového řízení spuštění kúry
 */
public class RifeCurePacketStack {
    /**
     * Set only through setValidPacket by the input side; the store methods leave it unchanged, so
     * it keeps its last value.
     */
    private boolean validPacket = false;    //bylo dekódování OK?
    private String message = "";            //popis problému při dekódování
    /**
     * A single slot: each store overwrites the previous packet, and retrievePacket sees only the
     * latest.
     */
    private APacket packet = null;          //vrácený paket
    private CureRunner runnerToNotify;      //vlákno, které má být probuzeno
    /**
     * When false, frequency packets are dropped and the runner is not woken.
     */
    private boolean acceptFrequency = true; //akceptovat paket s hodnotou frekvence?

    /**
     * Nastavit, jestli mají být akceptovány pakety s frekvencí
     * @param acceptFrequency true/false
     */
    public void setAcceptFrequency(boolean acceptFrequency) {
        this.acceptFrequency = acceptFrequency;
    }

    /**
     * Nastavení vlákna kúry, které se má probouzet po příchodu paketu
     * @param runnerToNotify vlákno kúry čekající na příchozí data
     */
    public void setReaderToNotify(CureRunner runnerToNotify) {
        this.runnerToNotify = runnerToNotify;
    }

    /**
     * Uložení paketu na startu kúry od vstupního objektu
     * @param cureRunnerPacket paket ke spuštění kúry
     */
    public void storeReqCurePacket(APacket cureRunnerPacket) {
        // runnerToNotify must be set before this call and before storeReqFrequencyPacket; only
        // storeReqStopPacket checks for null.
        packet = cureRunnerPacket;
        // The lock is taken on the runner because it waits on itself. A notify with no thread
        // waiting has no effect.
        synchronized(this.runnerToNotify) {
            this.runnerToNotify.notify();
        }
    }

    /**
     * Uložení paketu po zastavení kúry od vstupního objektu
     * @param stopCurePacket paket po zastavení kúry
     */
    public void storeReqStopPacket(APacket stopCurePacket) {
        packet = stopCurePacket;
        // The stop packet is stored even when no runner is set.
        if (runnerToNotify != null) synchronized(this.runnerToNotify) {
            this.runnerToNotify.notify();
        }
    }

    /**
     * Uložení paketu s okamžitou frekvencí kúry
     * @param frequencyPacket paket s okamžitou frekvencí kúry
     */
    public void storeReqFrequencyPacket(APacket frequencyPacket) {
        if (acceptFrequency) {
            packet = frequencyPacket;
            synchronized(this.runnerToNotify) {
                this.runnerToNotify.notify();
            }
        }
    }

    /**
     * Vyzvednout z této vrstvy přijatý paket
     * @return přijatý paket
     */
    public APacket retrievePacket() {
        return packet;
    }

    /**
     * Vrací, jestli proběhlo zpracování přijatého paketu v pořádku
     * @return Příznak správnosti zpracování paketu
     */
    public boolean isValidPacket() {
        return validPacket;
    }

    /**
     * Nastavit, jestli proběhlo zpracování správně nebo ne
     * @param valid Proběhlo zpracování správně?
     */
    public void setValidPacket(boolean valid) {
        validPacket = valid;
    }

    /**
     * Vrátit popis chyby
     * @return Popis chyby
     */
    public String getMessage() {
        return message;
    }

    /**
     * Nastavit dodatečný popis chyby
     * @param message Zpráva s popisem chyby
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
