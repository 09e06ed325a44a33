/*
 * Holds the result of checking a cure's settings: an OK flag and a message for each setting, plus
 * up to three suggested substitute values for each frequency bound and for a constant frequency.
 * Callers fill the public fields directly. The append methods turn each flag into either a
 * translated OK text or an error text formatted with that setting's message, and the get methods
 * run them on a fresh StringBuilder. In the suggestion arrays -1 means "no offer", and the count
 * and getValidOffers methods filter on that marker.
 */
package nordara;

import nordara.languages.Languages;

/*
 * trida pro uchovani vysledku kontroly nastaveni vlastnosti kury
 */
public class FrequencyCheckResults{

    public boolean cureNameOK = true;
    public String cureNameCheckMessage = "";
    public boolean frequencyFromOK = true;
    public boolean frequencyToOK = true;
    public String frequencyCheckMessage = "";
    public boolean shiftSpeedOK = true;
    public String shiftSpeedCheckMessage = "";
    /**
     * Unlike the other flags, these start as false and null. A caller must set them before
     * appendAllMessagesButNotCure will report the regime as OK. isAllOK does not read this flag.
     */
    public boolean frequencyRegimeOK;
    public String frequencyRegimeCheckMessage;
    public boolean cureLengthOK = true;
    public String cureLengthCheckMessage = "";
    public boolean voltageOK = true;
    public String voltageCheckMessage = "";
    public Integer cureLengthInSeconds = null;
    /**
     * Each array has three slots, with -1 marking an empty one. Any value above -1, including 0,
     * counts as an offer.
     */
    public Long[] frequencyFromSub = new Long[]{-1L, -1L, -1L};
    public Long[] frequencyToSub = new Long[]{-1L, -1L, -1L};
    public Long[] frequencyConstSub = new Long[]{-1L, -1L, -1L};
    public boolean makeOfferFrom;
    public boolean makeOfferTo;
    public boolean makeOfferConst;

    /*
     * vraci true, pokud jsou vsechny nastaveni v poradku
     */
    public boolean isAllOK(){
        // Only these six flags decide the result; frequencyRegimeOK and the makeOffer flags play
        // no part.
        return (cureNameOK && frequencyFromOK && frequencyToOK && shiftSpeedOK && cureLengthOK && voltageOK);
    }

    /*
     * vraci true, pokud jsou rozsahy frekvence v poradku
     */
    public boolean isFrequencyOK(){
        return (frequencyFromOK && frequencyToOK);
    }

    public void appendCureMessage(StringBuilder allMessages){
        if(cureNameOK)
            allMessages.append(Languages.getTranslation("CURE_NAME_OK"));
        else
            allMessages.append(String.format(Languages.getTranslation("CURE_NAME_ERR"), cureNameCheckMessage));
    }

    /**
     * Texts are appended in a fixed order: frequency, shift speed, regime, cure length, and last
     * the voltage, which is added only on failure.
     */
    public void appendAllMessagesButNotCure(StringBuilder allMessages){
        if(frequencyFromOK && frequencyToOK)
            allMessages.append(Languages.getTranslation("FREQ_OK"));
        else
            allMessages.append(String.format(Languages.getTranslation("FREQ_ERR"), frequencyCheckMessage));

        if(shiftSpeedOK)
            allMessages.append(Languages.getTranslation("SHIFT_SPEED_OK"));
        else
            allMessages.append(String.format(Languages.getTranslation("SHIFT_SPEED_ERR"), shiftSpeedCheckMessage));

        if(frequencyRegimeOK)
            allMessages.append(Languages.getTranslation("FR_REG_OK"));
        else
            allMessages.append(String.format(Languages.getTranslation("FR_REG_ERR"), frequencyRegimeCheckMessage));

        if(cureLengthOK)
            allMessages.append(Languages.getTranslation("CURE_LEN_OK"));
        else
            allMessages.append(String.format(Languages.getTranslation("CURE_LEN_ERR"), cureLengthCheckMessage));

        // Only the zapper's memory checks the voltage, so only its refusal is told.
        if(!voltageOK)
            allMessages.append(String.format(Languages.getTranslation("VOLTAGE_ERR"), voltageCheckMessage));
    }

    /*
     * vraci vsechny chybove hlasky k nastaveni
     */
    public String getAllMessages(){
        // The cure-name text always comes first, followed by the remaining setting texts.
        StringBuilder allMessages = new StringBuilder();
        appendCureMessage(allMessages);
        appendAllMessagesButNotCure(allMessages);
        return allMessages.toString();
    }

    /*
     * vraci chybove hlasky k nastaveni kury, pokud je chybny
     */
    public String getCureMessage(){
        StringBuilder allMessages = new StringBuilder();
        appendCureMessage(allMessages);
        return allMessages.toString();
    }

    /*
     * vraci zbyvajici hlasky nastaveni
     */
    public String getAllMessagesButNotCure(){
        StringBuilder allMessages = new StringBuilder();
        appendAllMessagesButNotCure(allMessages);
        return allMessages.toString();
    }

    /**
     * Counts the slots holding a value above -1; for example, {5000, -1, 7000} gives 2.
     */
    public int offersForIntervalFrom(){
        int offers = 0;
        for(int i = 0; i < frequencyFromSub.length; i++)
            if(frequencyFromSub[i] > -1L)
                offers++;

        return offers;
    }

    public int offersForIntervalTo(){
        int offers = 0;
        for(int i = 0; i < frequencyToSub.length; i++)
            if(frequencyToSub[i] > -1L)
                offers++;

        return offers;
    }

    public int offersForConstant(){
        int offers = 0;
        for(int i = 0; i < frequencyConstSub.length; i++)
            if(frequencyConstSub[i] > -1L)
                offers++;

        return offers;
    }

    /**
     * The array is sized from the matching count, so j stops at its last index. Kept values stay
     * in slot order, so {5000, -1, 7000} becomes {5000, 7000}. If all three slots hold -1, an
     * empty array is returned.
     */
    public Long[] getValidOffersForIntervalFrom(){
        Long[] offer = new Long[offersForIntervalFrom()];
        int j = 0;
        for(int i = 0; i < frequencyFromSub.length; i++)
            if(frequencyFromSub[i] > -1L)
                offer[j++] = frequencyFromSub[i];

        return offer;
    }

    public Long[] getValidOffersForIntervalTo(){
        Long[] offer = new Long[offersForIntervalTo()];
        int j = 0;
        for(int i = 0; i < frequencyToSub.length; i++)
            if(frequencyToSub[i] > -1L)
                offer[j++] = frequencyToSub[i];

        return offer;
    }

    public Long[] getValidOffersForConstant(){
        Long[] offer = new Long[offersForConstant()];
        int j = 0;
        for(int i = 0; i < frequencyConstSub.length; i++)
            if(frequencyConstSub[i] > -1L)
                offer[j++] = frequencyConstSub[i];

        return offer;
    }
}
