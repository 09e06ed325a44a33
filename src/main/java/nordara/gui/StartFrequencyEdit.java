package nordara.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.db.proc.PrimitiveTypes;
import nordara.db.proc.StartFrequency;
import nordara.languages.Languages;
import nordara.packets.PacketCmdRunCure;

/**
 * Modal editor of one start ("init") frequency: the range of cure frequencies it is meant for
 * (whole numbers, each bound in Hz or kHz) and the frequency run before them, kept in a
 * PacketCmdRunCure in thousandths like every packet sent to the device. OK checks the frequency
 * through FrequencyFormCheck and then the range with the StartFrequency's own checkFor and
 * checkIntersect (which show their own messages); only then is a new StartFrequency returned.
 */
public class StartFrequencyEdit extends JDialog {

    /** Regime 0 = Hz, 1 = kHz, the index in the unit boxes */
    private static final String[] REGIMES = {"Hz", "kHz"};
    /** Packet values = shown values * 1000 */
    private static final int MULTIPLY_FACTOR = 1000;

    private StartFrequency startFrequency;
    private List<StartFrequency> otherFrequencies;
    private boolean wasOK;

    private JTextField txtForFrom;
    private JComboBox<String> cbForRegimeFrom;
    private JTextField txtForTo;
    private JComboBox<String> cbForRegimeTo;
    private JCheckBox cbConstant;
    private JTextField txtConstant;
    private JTextField txtFrom;
    private JTextField txtTo;
    private JTextField txtShift;
    private JComboBox<String> cbRegime;
    private JTextField txtHours;
    private JTextField txtMinutes;
    private JTextField txtSeconds;
    private JTextArea taMessages;
    private JButton btnOK;
    private JButton btnCancel;
    private JLabel lblForRange;
    private JLabel lblConstant;
    private JLabel lblFrom;
    private JLabel lblTo;
    private JLabel lblShift;
    private JLabel lblUnit;
    private JLabel lblHours;
    private JLabel lblMinutes;
    private JLabel lblSeconds;

    /**
     * @param parent Swing owner (StartFrequencies passes null)
     * @param modal modality
     * @param frequency the start frequency shown
     * @param otherFrequencies the others, which the range must not overlap
     */
    public StartFrequencyEdit(Frame parent, boolean modal, StartFrequency frequency,
            List<StartFrequency> otherFrequencies) {
        super(parent, modal);
        this.startFrequency = frequency;
        this.otherFrequencies = otherFrequencies;
        wasOK = false;
        initComponents();
        fillForm(frequency);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        lblForRange = new JLabel(Languages.getTranslation("COL_FOR_RANGE"));
        txtForFrom = new JTextField(8);
        cbForRegimeFrom = new JComboBox<String>(REGIMES);
        txtForTo = new JTextField(8);
        cbForRegimeTo = new JComboBox<String>(REGIMES);
        cbConstant = new JCheckBox(Languages.getTranslation("CONST_FREQ"));
        lblConstant = new JLabel(Languages.getTranslation("COL_CONSTFREQ"));
        txtConstant = new JTextField(12);
        lblFrom = new JLabel(Languages.getTranslation("COL_FREQFROM"));
        txtFrom = new JTextField(12);
        lblTo = new JLabel(Languages.getTranslation("COL_FREQTO"));
        txtTo = new JTextField(12);
        lblShift = new JLabel(Languages.getTranslation("COL_SHIFTSPEED"));
        txtShift = new JTextField(12);
        lblUnit = new JLabel(Languages.getTranslation("COL_UNIT"));
        cbRegime = new JComboBox<String>(REGIMES);
        lblHours = new JLabel(Languages.getTranslation("COL_HOURS"));
        txtHours = new JTextField(4);
        lblMinutes = new JLabel(Languages.getTranslation("COL_MINUTES"));
        txtMinutes = new JTextField(4);
        lblSeconds = new JLabel(Languages.getTranslation("COL_SECONDS"));
        txtSeconds = new JTextField(4);
        taMessages = new JTextArea(3, 30);
        btnOK = new JButton(Languages.getTranslation("btnOK"));
        btnCancel = new JButton(Languages.getTranslation("btnCancel"));

        cbConstant.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableFrequencyFields();
            }
        });
        btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                wasOK = false;
                setVisible(false);
            }
        });

        JPanel panelRange = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelRange.add(lblForRange);
        panelRange.add(txtForFrom);
        panelRange.add(cbForRegimeFrom);
        panelRange.add(new JLabel("-"));
        panelRange.add(txtForTo);
        panelRange.add(cbForRegimeTo);

        JPanel panelFrequency = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panelFrequency.add(cbConstant, c);
        FrequencyEdit.addRow(panelFrequency, 1, lblConstant, txtConstant);
        FrequencyEdit.addRow(panelFrequency, 2, lblFrom, txtFrom);
        FrequencyEdit.addRow(panelFrequency, 3, lblTo, txtTo);
        FrequencyEdit.addRow(panelFrequency, 4, lblShift, txtShift);
        FrequencyEdit.addRow(panelFrequency, 5, lblUnit, cbRegime);

        JPanel panelTime = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelTime.add(lblHours);
        panelTime.add(txtHours);
        panelTime.add(lblMinutes);
        panelTime.add(txtMinutes);
        panelTime.add(lblSeconds);
        panelTime.add(txtSeconds);

        taMessages.setEditable(false);
        taMessages.setLineWrap(true);
        taMessages.setWrapStyleWord(true);
        taMessages.setForeground(Color.red);
        taMessages.setBackground(getBackground());
        taMessages.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel panelFields = new JPanel();
        panelFields.setLayout(new BoxLayout(panelFields, BoxLayout.Y_AXIS));
        panelFields.add(panelRange);
        panelFields.add(panelFrequency);
        panelFields.add(panelTime);
        panelFields.add(taMessages);

        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelButtons.add(btnOK);
        panelButtons.add(btnCancel);

        getContentPane().add(panelFields, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOK);
        pack();
    }

    private void fillForm(StartFrequency frequency) {
        txtForFrom.setText(String.valueOf(frequency.getForFreqFrom()));
        cbForRegimeFrom.setSelectedIndex(frequency.getForFreqRegimeFrom() == 1 ? 1 : 0);
        txtForTo.setText(String.valueOf(frequency.getForFreqTo()));
        cbForRegimeTo.setSelectedIndex(frequency.getForFreqRegimeTo() == 1 ? 1 : 0);
        PacketCmdRunCure packet = frequency.getFrequency();
        cbConstant.setSelected(FrequencyEdit.isConstant(packet));
        txtConstant.setText(FrequencyEdit.toText(FrequencyEdit.constantValue(packet), MULTIPLY_FACTOR));
        txtFrom.setText(FrequencyEdit.toText(packet.getLowerBound(), MULTIPLY_FACTOR));
        txtTo.setText(FrequencyEdit.toText(packet.getUpperBound(), MULTIPLY_FACTOR));
        txtShift.setText(FrequencyEdit.toText(packet.getShiftSpeed(), MULTIPLY_FACTOR));
        cbRegime.setSelectedIndex(packet.getFrequencyRegime() == 1 ? 1 : 0);
        txtHours.setText(FrequencyEdit.toText(packet.getCureLengthHours(), 1));
        txtMinutes.setText(FrequencyEdit.toText(packet.getCureLengthMinutes(), 1));
        txtSeconds.setText(FrequencyEdit.toText(packet.getCureLengthSeconds(), 1));
        enableFrequencyFields();
    }

    private void enableFrequencyFields() {
        boolean constant = cbConstant.isSelected();
        txtConstant.setEnabled(constant);
        txtFrom.setEnabled(!constant);
        txtTo.setEnabled(!constant);
        txtShift.setEnabled(!constant);
    }

    private void btnOKActionPerformed(ActionEvent evt) {
        boolean constant = cbConstant.isSelected();
        boolean hz = cbRegime.getSelectedIndex() == 0;
        String cureName = PrimitiveTypes.nTS(startFrequency.getFrequency().getCureName());
        long forFrom, forTo;
        Double constantValue = null, from = null, to = null, shift = null;
        Integer hours, minutes, seconds;
        try {
            forFrom = parseWhole(txtForFrom, lblForRange);
            forTo = parseWhole(txtForTo, lblForRange);
            if (constant) {
                constantValue = FrequencyEdit.parseNumber(txtConstant, lblConstant);
            } else {
                from = FrequencyEdit.parseNumber(txtFrom, lblFrom);
                to = FrequencyEdit.parseNumber(txtTo, lblTo);
                shift = FrequencyEdit.parseNumber(txtShift, lblShift);
            }
            hours = FrequencyEdit.parseTime(txtHours, lblHours);
            minutes = FrequencyEdit.parseTime(txtMinutes, lblMinutes);
            seconds = FrequencyEdit.parseTime(txtSeconds, lblSeconds);
        } catch (NumberFormatException ex) {
            taMessages.setText(ex.getMessage());
            return;
        }
        // The name is the fixed internal one, so only the frequency and the length are judged.
        FrequencyCheckResults results;
        if (constant) {
            results = FrequencyFormCheck.checkConstant(cureName, constantValue, hz, hours, minutes, seconds);
        } else {
            results = FrequencyFormCheck.checkInterval(cureName, from, to, shift, hz, hours, minutes, seconds, true);
        }
        if (!(results.frequencyFromOK && results.frequencyToOK && results.shiftSpeedOK && results.cureLengthOK)) {
            taMessages.setText(results.getAllMessagesButNotCure().replace("%n", "\n"));
            return;
        }
        taMessages.setText("");
        byte regime = (byte) (hz ? 0 : 1);
        PacketCmdRunCure packet;
        if (constant) {
            long value = FrequencyEdit.toStored(constantValue, MULTIPLY_FACTOR);
            packet = new PacketCmdRunCure(cureName, (int) value, (int) value, regime, 0, hours, minutes, seconds);
            packet.setConstantFrequency(true);
            packet.setConstantFrequencyValue(value);
        } else {
            packet = new PacketCmdRunCure(cureName, (int) FrequencyEdit.toStored(from, MULTIPLY_FACTOR),
                    (int) FrequencyEdit.toStored(to, MULTIPLY_FACTOR), regime,
                    (int) FrequencyEdit.toStored(shift, MULTIPLY_FACTOR), hours, minutes, seconds);
        }
        StartFrequency edited = new StartFrequency(forFrom, (byte) cbForRegimeFrom.getSelectedIndex(), forTo,
                (byte) cbForRegimeTo.getSelectedIndex(), packet);
        // Both show their own message when they refuse.
        if (edited.checkFor() && edited.checkIntersect(otherFrequencies)) {
            startFrequency = edited;
            wasOK = true;
            setVisible(false);
        }
    }

    private static long parseWhole(JTextField field, JLabel label) {
        try {
            return Long.parseLong(field.getText().trim());
        } catch (NumberFormatException ex) {
            throw new NumberFormatException(String.format(Languages.getTranslation("MSG_NOT_A_NUMBER"),
                    label.getText()));
        }
    }

    public boolean getWasOK() {
        return wasOK;
    }

    /**
     * The start frequency accepted by OK, or the one given when the dialog was cancelled.
     */
    public StartFrequency getStartFrequency() {
        return startFrequency;
    }
}
