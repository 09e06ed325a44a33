/*
 * Describes one row of the start-frequency table: a trigger range whose two ends each carry their
 * own unit, paired with the cure packet used for frequencies in that range. Both ends are
 * converted to Hz before any comparison. This lets ranges given in mixed units be validated,
 * tested for overlap with other rows, checked for containment of a single value and sorted by
 * their lower end. The two validation methods show an error dialog themselves when they fail.
 */
package nordara.db.proc;

import java.util.List;

import javax.swing.JOptionPane;

import nordara.languages.Languages;
import nordara.packets.PacketCmdRunCure;

/**
 * Třída pro row v tabulce počátečních frekvencí k nastavení před léčbou.
 */
public class StartFrequency implements Comparable {
    /**
     * Stored in the unit named by the matching regime byte, not necessarily in Hz.
     */
    private Long forFreqFrom;
    private Long forFreqTo;
    /**
     * 1 means kHz; any other value is treated as Hz.
     */
    private byte forFreqRegimeFrom;
    private byte forFreqRegimeTo;
    private PacketCmdRunCure frequency;

    public StartFrequency(long forFreqFrom, byte forFreqRegimeFrom, long forFreqTo, byte forFreqRegimeTo, PacketCmdRunCure frequency) {
        this.forFreqFrom = forFreqFrom;
        this.forFreqRegimeFrom = forFreqRegimeFrom;
        this.forFreqTo = forFreqTo;
        this.forFreqRegimeTo = forFreqRegimeTo;
        this.frequency = frequency;
    }

    // režim 1 znamená kHz
    private long countFreqFromHz() {
        long freqFrom = forFreqFrom;
        if (forFreqRegimeFrom == 1)
            freqFrom = freqFrom * 1000;
        return freqFrom;
    }

    private long countFreqToHz() {
        long freqTo = forFreqTo;
        if (forFreqRegimeTo == 1)
            freqTo = freqTo * 1000;
        return freqTo;
    }

    /**
     * Kontrola správnosti rozmezí for_freq.
     */
    public boolean checkFor() {
        boolean valid = true;

        long freqFrom = countFreqFromHz();
        long freqTo = countFreqToHz();

        // Equal ends are accepted, so 5 kHz to 5000 Hz passes because both convert to 5000 Hz.
        if (freqFrom > freqTo) {
            JOptionPane.showMessageDialog(null, Languages.getTranslation("START_FREQ_ERR1"),
                    Languages.getTranslation("START_FREQ"), JOptionPane.ERROR_MESSAGE);
            valid = false;
        }

        return valid;
    }

    /**
     * Kontrola zda frekvence zasahuje do ostatních rozmezí v tabulce. Pokud
     * zasahuje false, jinak true.
     */
    public boolean checkIntersect(List<StartFrequency> otherFrequencies) {
        boolean doNotIntersect = true;
        long thisMinimum = forFreqFrom;
        long thisMaximum = forFreqTo;

        if (forFreqRegimeFrom == 1)
            thisMinimum = thisMinimum * 1000l;
        if (forFreqRegimeTo == 1)
            thisMaximum = thisMaximum * 1000l;

        for (int i = 0; i < otherFrequencies.size() && doNotIntersect; i++) {
            long otherMinimum = otherFrequencies.get(i).forFreqFrom;
            if (otherFrequencies.get(i).forFreqRegimeFrom == 1)
                otherMinimum = otherMinimum * 1000l;

            long otherMaximum = otherFrequencies.get(i).forFreqTo;
            if (otherFrequencies.get(i).forFreqRegimeTo == 1)
                otherMaximum = otherMaximum * 1000l;

            // Two ranges overlap only when the larger of the lower ends is strictly below the
            // smaller of the upper ends. Rows that merely touch, such as 100 to 200 Hz and 200 to
            // 300 Hz, are therefore accepted, because 200 < 200 fails. The loop stops at the first
            // overlap.
            long maxLower = Math.max(thisMinimum, otherMinimum);
            long minUpper = Math.min(thisMaximum, otherMaximum);
            if (maxLower < minUpper)
                doNotIntersect = false;
        }

        if (!doNotIntersect)
            JOptionPane.showMessageDialog(null, Languages.getTranslation("START_FREQ_ERR2"),
                    Languages.getTranslation("START_FREQ"), JOptionPane.ERROR_MESSAGE);

        return doNotIntersect;
    }

    /**
     * Kontrola zda frekvence přímo spadá do rozmezí. Pokud ano, vrací true.
     */
    public boolean includesFrequency(long value, boolean hzKhz) {
        boolean includes = false;
        long checkedValue = value;
        // hzKhz true means value is already in Hz; false means it is in kHz, so 3 becomes 3000
        // before the inclusive bound check.
        if (!hzKhz)
            checkedValue = checkedValue * 1000l;

        if (countFreqFromHz() <= checkedValue && countFreqToHz() >= checkedValue)
            includes = true;

        return includes;
    }

    /**
     * Returns the raw lower end in the unit given by getForFreqRegimeFrom, not converted to Hz.
     */
    public long getForFreqFrom() {
        return forFreqFrom;
    }

    public void setForFreqFrom(long forFreqFrom) {
        this.forFreqFrom = forFreqFrom;
    }

    public byte getForFreqRegimeFrom() {
        return forFreqRegimeFrom;
    }

    public void setForFreqRegimeFrom(byte forFreqRegimeFrom) {
        this.forFreqRegimeFrom = forFreqRegimeFrom;
    }

    public long getForFreqTo() {
        return forFreqTo;
    }

    public void setForFreqTo(long forFreqTo) {
        this.forFreqTo = forFreqTo;
    }

    public byte getForFreqRegimeTo() {
        return forFreqRegimeTo;
    }

    public void setForFreqRegimeTo(byte forFreqRegimeTo) {
        this.forFreqRegimeTo = forFreqRegimeTo;
    }

    public PacketCmdRunCure getFrequency() {
        return frequency;
    }

    public String getFreqRegimeText(byte regime) {
        String text = "Hz";
        if (regime == 1)
            text = "kHz";

        return text;
    }

    /**
     * Shows each end in its stored unit without conversion, e.g. "2 kHz - 5000 Hz".
     */
    public String getForFrequencyText() {
        return String.format("%d %s - %d %s", forFreqFrom, getFreqRegimeText(forFreqRegimeFrom),
                forFreqTo, getFreqRegimeText(forFreqRegimeTo));
    }

    /**
     * Třídění. Aby bylo možné seřadit seznam podle forFreqFrom.
     */
    @Override
    public int compareTo(Object o) {
        // Compares lower ends in Hz, so 1 kHz sorts after 999 Hz; the upper ends play no part in
        // the order.
        Long thisValue = forFreqFrom;
        if (forFreqRegimeFrom == 1)
            thisValue = thisValue * 1000l;
        Long oValue = ((StartFrequency) o).forFreqFrom;
        if (((StartFrequency) o).forFreqRegimeFrom == 1)
            oValue = oValue * 1000l;
        return thisValue.compareTo(oValue);
    }
}
