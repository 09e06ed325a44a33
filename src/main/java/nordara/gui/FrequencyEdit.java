package nordara.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.db.proc.PrimitiveTypes;
import nordara.languages.Languages;
import nordara.packets.APacket;
import nordara.packets.PacketCmdRunCure;

/**
 * Modal editor of one cure frequency held in a PacketCmdRunCure (Batch and Patogens).
 *
 * The packet keeps its values multiplied by the multiply factor (1000 by default, the scale of
 * the database and the device), the fields show them divided by it. A constant frequency comes
 * either flagged (setConstantFrequency plus the value) or as lower = upper with shift 0; both are
 * shown as a constant. On OK the values go through FrequencyFormCheck and the dialog closes only
 * when they pass; getPacket then returns a new packet, a constant one flagged and with
 * lower = upper = the value and shift 0. Cancel or closing the window leaves the packet given.
 */
public class FrequencyEdit extends JDialog {

    /** Regime 0 = Hz, 1 = kHz, the index in the unit boxes */
    static final String[] REGIMES = {"Hz", "kHz"};

    /** Edited packet; replaced by the new one on OK */
    private PacketCmdRunCure packet;
    private boolean pressedOK;
    /** Packet values = shown values * multiplyFactor */
    private int multiplyFactor = 1000;
    /** Patogens never sets it, so the length is checked against the sweep unless told otherwise */
    private boolean checkCureLength = true;
    private boolean cureNameEditable = true;
    private boolean timeOnly;
    /** Packed size, the base of reScale */
    private Dimension firstSize;
    /** Font of the components before any reScale, so repeated calls do not compound */
    private Font baseFont;
    private List<JComponent> scaledComponents;

    private JTextField txtCureName;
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
    private JPanel panelFrequency;
    private JPanel panelFields;
    private JLabel lblCureName;
    private JLabel lblConstant;
    private JLabel lblFrom;
    private JLabel lblTo;
    private JLabel lblShift;
    private JLabel lblUnit;
    private JLabel lblHours;
    private JLabel lblMinutes;
    private JLabel lblSeconds;

    /**
     * Dialog without a packet yet; setPacket fills it before it is shown.
     *
     * @param parent Swing owner (the callers pass null)
     * @param owner window the dialog is placed over
     * @param modal modality
     */
    public FrequencyEdit(Frame parent, Component owner, boolean modal) {
        this(parent, owner, modal, new PacketCmdRunCure(0, 0, (byte) 0, 0, 0, 0, 0));
    }

    public FrequencyEdit(Frame parent, Component owner, boolean modal, PacketCmdRunCure packet) {
        super(parent, modal);
        initComponents();
        translateComponents();
        setPacket(packet);
        firstSize = getSize();
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        scaledComponents = new ArrayList<JComponent>();

        lblCureName = new JLabel();
        txtCureName = new JTextField(16);
        cbConstant = new JCheckBox();
        lblConstant = new JLabel();
        txtConstant = new JTextField(12);
        lblFrom = new JLabel();
        txtFrom = new JTextField(12);
        lblTo = new JLabel();
        txtTo = new JTextField(12);
        lblShift = new JLabel();
        txtShift = new JTextField(12);
        lblUnit = new JLabel();
        cbRegime = new JComboBox<String>(REGIMES);
        lblHours = new JLabel();
        txtHours = new JTextField(4);
        lblMinutes = new JLabel();
        txtMinutes = new JTextField(4);
        lblSeconds = new JLabel();
        txtSeconds = new JTextField(4);
        taMessages = new JTextArea(4, 30);
        btnOK = new JButton();
        btnCancel = new JButton();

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
                btnCancelActionPerformed(evt);
            }
        });

        JPanel panelName = new JPanel(new GridBagLayout());
        addRow(panelName, 0, lblCureName, txtCureName);

        panelFrequency = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panelFrequency.add(cbConstant, c);
        addRow(panelFrequency, 1, lblConstant, txtConstant);
        addRow(panelFrequency, 2, lblFrom, txtFrom);
        addRow(panelFrequency, 3, lblTo, txtTo);
        addRow(panelFrequency, 4, lblShift, txtShift);
        addRow(panelFrequency, 5, lblUnit, cbRegime);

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

        panelFields = new JPanel();
        panelFields.setLayout(new javax.swing.BoxLayout(panelFields, javax.swing.BoxLayout.Y_AXIS));
        panelFields.add(panelName);
        panelFields.add(panelFrequency);
        panelFields.add(panelTime);
        panelFields.add(taMessages);

        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelButtons.add(btnOK);
        panelButtons.add(btnCancel);

        getContentPane().add(panelFields, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOK);

        JComponent[] all = {lblCureName, txtCureName, cbConstant, lblConstant, txtConstant, lblFrom, txtFrom,
            lblTo, txtTo, lblShift, txtShift, lblUnit, cbRegime, lblHours, txtHours, lblMinutes, txtMinutes,
            lblSeconds, txtSeconds, taMessages, btnOK, btnCancel};
        for (JComponent component : all) {
            scaledComponents.add(component);
        }
        baseFont = txtFrom.getFont();
        pack();
    }

    /** One label and its field in a two-column grid */
    static void addRow(JPanel panel, int row, JComponent label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(label, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
    }

    private void translateComponents() {
        lblCureName.setText(Languages.getTranslation("COL_CURENAME"));
        cbConstant.setText(Languages.getTranslation("CONST_FREQ"));
        lblConstant.setText(Languages.getTranslation("COL_CONSTFREQ"));
        lblFrom.setText(Languages.getTranslation("COL_FREQFROM"));
        lblTo.setText(Languages.getTranslation("COL_FREQTO"));
        lblShift.setText(Languages.getTranslation("COL_SHIFTSPEED"));
        lblUnit.setText(Languages.getTranslation("COL_UNIT"));
        lblHours.setText(Languages.getTranslation("COL_HOURS"));
        lblMinutes.setText(Languages.getTranslation("COL_MINUTES"));
        lblSeconds.setText(Languages.getTranslation("COL_SECONDS"));
        btnOK.setText(Languages.getTranslation("btnOK"));
        btnCancel.setText(Languages.getTranslation("btnCancel"));
    }

    /**
     * Fills the fields from the packet and clears the OK flag and the messages, so one dialog can
     * serve edit after edit (Batch). Settings such as setCheckCureLength stay.
     */
    public void setPacket(PacketCmdRunCure packet) {
        this.packet = packet;
        pressedOK = false;
        taMessages.setText("");
        txtCureName.setText(PrimitiveTypes.nullToEmpty(packet.getCureName()));
        cbConstant.setSelected(isConstant(packet));
        txtConstant.setText(toText(constantValue(packet), multiplyFactor));
        txtFrom.setText(toText(packet.getLowerBound(), multiplyFactor));
        txtTo.setText(toText(packet.getUpperBound(), multiplyFactor));
        txtShift.setText(toText(packet.getShiftSpeed(), multiplyFactor));
        cbRegime.setSelectedIndex(packet.getFrequencyRegime() == 1 ? 1 : 0);
        txtHours.setText(toText(packet.getCureLengthHours(), 1));
        txtMinutes.setText(toText(packet.getCureLengthMinutes(), 1));
        txtSeconds.setText(toText(packet.getCureLengthSeconds(), 1));
        enableFrequencyFields();
    }

    /**
     * The packet accepted by OK, or the one given when the dialog was cancelled.
     */
    public APacket getPacket() {
        return packet;
    }

    public boolean wasPressedOK() {
        return pressedOK;
    }

    /**
     * Only the time fields are offered. The frequency of the packet stays, and the length is still
     * checked against it.
     */
    public void showTimeOnly() {
        timeOnly = true;
        panelFrequency.setVisible(false);
        pack();
        firstSize = getSize();
    }

    /**
     * Sets the scale between the packet values and the shown values and shows the packet again in
     * it.
     */
    public void setMultiplyFactor(int multiplyFactor) {
        this.multiplyFactor = multiplyFactor;
        boolean wasOK = pressedOK;
        setPacket(packet);
        pressedOK = wasOK;
    }

    public void setCheckCureLength(boolean checkCureLength) {
        this.checkCureLength = checkCureLength;
    }

    /**
     * A name that cannot be edited is not the user's to mend, so its check does not stop OK.
     */
    public void enableCureNameEdit(boolean enable) {
        cureNameEditable = enable;
        txtCureName.setEnabled(enable);
    }

    /**
     * FrequencyFormCheck proposes no substitute values (the code names no bound to fit), so there
     * is nothing to offer.
     */
    public void setShowSubFrequencyOffer(boolean show) {
    }

    /**
     * Sizes the dialog and its fonts by the scale, always from the packed size and the original
     * font.
     */
    public void reScale(float scale) {
        Font font = baseFont.deriveFont(baseFont.getSize2D() * scale);
        for (JComponent component : scaledComponents) {
            component.setFont(font);
        }
        pack();
        Dimension packed = getSize();
        setSize((int) Math.max(packed.getWidth(), firstSize.getWidth() * scale),
                (int) Math.max(packed.getHeight(), firstSize.getHeight() * scale));
    }

    /**
     * Shows the panel in place of the cure name row; the name then stays the packet's and is not
     * judged (StartFrequencyEdit puts its range there).
     */
    protected void replaceCureNameRow(JComponent panel) {
        enableCureNameEdit(false);
        panelFields.remove(0);
        panelFields.add(panel, 0);
        pack();
    }

    /**
     * The last say over values that passed the checks, with the packet OK would return; false
     * keeps the dialog open. A field it cannot read throws NumberFormatException with the message.
     */
    protected boolean accept(PacketCmdRunCure newPacket) {
        return true;
    }

    private void enableFrequencyFields() {
        boolean constant = cbConstant.isSelected();
        txtConstant.setEnabled(constant);
        txtFrom.setEnabled(!constant);
        txtTo.setEnabled(!constant);
        txtShift.setEnabled(!constant);
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        pressedOK = false;
        setVisible(false);
    }

    private void btnOKActionPerformed(ActionEvent evt) {
        boolean constant = cbConstant.isSelected();
        boolean hz = cbRegime.getSelectedIndex() == 0;
        String cureName = txtCureName.getText().trim();
        Double constantValue = null, from = null, to = null, shift = null;
        Integer hours, minutes, seconds;
        try {
            if (constant) {
                constantValue = parseNumber(txtConstant, lblConstant);
            } else {
                from = parseNumber(txtFrom, lblFrom);
                to = parseNumber(txtTo, lblTo);
                shift = parseNumber(txtShift, lblShift);
            }
            hours = parseTime(txtHours, lblHours);
            minutes = parseTime(txtMinutes, lblMinutes);
            seconds = parseTime(txtSeconds, lblSeconds);
        } catch (NumberFormatException ex) {
            showMessages(ex.getMessage());
            return;
        }
        FrequencyCheckResults results;
        if (constant) {
            results = FrequencyFormCheck.checkConstant(cureName, constantValue, hz, hours, minutes, seconds);
        } else {
            results = FrequencyFormCheck.checkInterval(cureName, from, to, shift, hz, hours, minutes, seconds,
                    checkCureLength);
        }
        boolean nameOK = results.cureNameOK || !cureNameEditable;
        if (!(nameOK && results.frequencyFromOK && results.frequencyToOK && results.shiftSpeedOK
                && results.cureLengthOK && results.voltageOK)) {
            String messages = cureNameEditable ? results.getAllMessages() : results.getAllMessagesButNotCure();
            showMessages(messages.replace("%n", "\n"));
            return;
        }
        byte regime = (byte) (hz ? 0 : 1);
        PacketCmdRunCure newPacket;
        if (constant) {
            long value = toStored(constantValue, multiplyFactor);
            newPacket = new PacketCmdRunCure(cureName, (int) value, (int) value, regime, 0,
                    hours, minutes, seconds);
            newPacket.setConstantFrequency(true);
            newPacket.setConstantFrequencyValue(value);
        } else {
            newPacket = new PacketCmdRunCure(cureName, (int) toStored(from, multiplyFactor),
                    (int) toStored(to, multiplyFactor), regime, (int) toStored(shift, multiplyFactor),
                    hours, minutes, seconds);
            newPacket.setConstantFrequency(false);
        }
        taMessages.setText("");
        try {
            if (!accept(newPacket)) {
                return;
            }
        } catch (NumberFormatException ex) {
            showMessages(ex.getMessage());
            return;
        }
        packet = newPacket;
        pressedOK = true;
        setVisible(false);
    }

    /**
     * Shows why OK was refused; the dialog grows where the size its caller gave it leaves the
     * messages no room.
     */
    private void showMessages(String messages) {
        taMessages.setText(messages);
        Dimension needed = getPreferredSize();
        setSize(Math.max(getWidth(), needed.width), Math.max(getHeight(), needed.height));
    }

    /** A constant is flagged, or has equal bounds and no shift */
    static boolean isConstant(PacketCmdRunCure packet) {
        return packet.isConstantFrequency()
                || (Objects.equals(packet.getLowerBound(), packet.getUpperBound())
                        && (packet.getShiftSpeed() == null || packet.getShiftSpeed() == 0L));
    }

    /** The flagged constant value, else the upper bound (where the database keeps a constant) */
    static Long constantValue(PacketCmdRunCure packet) {
        Long value = null;
        if (packet.isConstantFrequency()) {
            value = packet.getConstantFrequencyValue();
        }
        if (value == null) {
            value = packet.getUpperBound();
        }
        return value;
    }

    /** A stored value shown in the field scale, e.g. 150500 with factor 1000 gives "150.5" */
    static String toText(Long stored, int factor) {
        if (stored == null) {
            return "";
        }
        return new BigDecimal(stored).divide(new BigDecimal(factor), MathContext.DECIMAL64)
                .stripTrailingZeros().toPlainString();
    }

    /** A shown value in the packet scale, e.g. 150.5 with factor 1000 gives 150500 */
    static long toStored(double value, int factor) {
        return Math.round(value * factor);
    }

    /** A number typed with a decimal point or comma; anything else throws with the message */
    static Double parseNumber(JTextField field, JLabel label) {
        try {
            return Double.valueOf(field.getText().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            throw new NumberFormatException(String.format(Languages.getTranslation("MSG_NOT_A_NUMBER"),
                    label.getText()));
        }
    }

    /** A whole number; an empty time field counts as 0 */
    static Integer parseTime(JTextField field, JLabel label) {
        String text = field.getText().trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException ex) {
            throw new NumberFormatException(String.format(Languages.getTranslation("MSG_NOT_A_NUMBER"),
                    label.getText()));
        }
    }
}
