package nordara.gui;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nordara.db.proc.StartFrequency;
import nordara.languages.Languages;
import nordara.packets.PacketCmdRunCure;

/**
 * Modal editor of one start ("init") frequency: the frequency run before the cure frequencies,
 * edited as in FrequencyEdit (in thousandths, without the cure name, which stays the fixed
 * internal one), and in place of the name the range of cure frequencies it is meant for (whole
 * numbers, each bound in Hz or kHz). A frequency that passes FrequencyFormCheck is taken only
 * when its range passes the StartFrequency's own checkFor and checkIntersect (which show their
 * own messages); only then is a new StartFrequency returned.
 */
public class StartFrequencyEdit extends FrequencyEdit {

    private StartFrequency startFrequency;
    private List<StartFrequency> otherFrequencies;

    private JLabel lblForRange;
    private JTextField txtForFrom;
    private JComboBox<String> cbForRegimeFrom;
    private JTextField txtForTo;
    private JComboBox<String> cbForRegimeTo;

    /**
     * @param parent Swing owner (StartFrequencies passes null)
     * @param modal modality
     * @param frequency the start frequency shown
     * @param otherFrequencies the others, which the range must not overlap
     */
    public StartFrequencyEdit(Frame parent, boolean modal, StartFrequency frequency,
            List<StartFrequency> otherFrequencies) {
        super(parent, null, modal, frequency.getFrequency());
        this.startFrequency = frequency;
        this.otherFrequencies = otherFrequencies;

        lblForRange = new JLabel(Languages.getTranslation("COL_FOR_RANGE"));
        txtForFrom = new JTextField(String.valueOf(frequency.getForFreqFrom()), 8);
        cbForRegimeFrom = new JComboBox<String>(REGIMES);
        cbForRegimeFrom.setSelectedIndex(frequency.getForFreqRegimeFrom() == 1 ? 1 : 0);
        txtForTo = new JTextField(String.valueOf(frequency.getForFreqTo()), 8);
        cbForRegimeTo = new JComboBox<String>(REGIMES);
        cbForRegimeTo.setSelectedIndex(frequency.getForFreqRegimeTo() == 1 ? 1 : 0);

        JPanel panelRange = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelRange.add(lblForRange);
        panelRange.add(txtForFrom);
        panelRange.add(cbForRegimeFrom);
        panelRange.add(new JLabel("-"));
        panelRange.add(txtForTo);
        panelRange.add(cbForRegimeTo);
        replaceCureNameRow(panelRange);
    }

    @Override
    protected boolean accept(PacketCmdRunCure packet) {
        StartFrequency edited = new StartFrequency(parseWhole(txtForFrom), (byte) cbForRegimeFrom.getSelectedIndex(),
                parseWhole(txtForTo), (byte) cbForRegimeTo.getSelectedIndex(), packet);
        // Both show their own message when they refuse.
        if (!(edited.checkFor() && edited.checkIntersect(otherFrequencies))) {
            return false;
        }
        startFrequency = edited;
        return true;
    }

    private long parseWhole(JTextField field) {
        try {
            return Long.parseLong(field.getText().trim());
        } catch (NumberFormatException ex) {
            throw new NumberFormatException(String.format(Languages.getTranslation("MSG_NOT_A_NUMBER"),
                    lblForRange.getText()));
        }
    }

    public boolean getWasOK() {
        return wasPressedOK();
    }

    /**
     * The start frequency accepted by OK, or the one given when the dialog was cancelled.
     */
    public StartFrequency getStartFrequency() {
        return startFrequency;
    }
}
