package nordara.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.RavoRifeUtils;
import nordara.languages.Languages;
import nordara.memory.ZapperMemoryRecord;

/**
 * Modal editor of one Zapper memory record. Header mode edits the group name; frequency mode
 * edits from, to, shift speed, Hz/kHz, minutes, seconds and voltage; the several-rows mode
 * (setShowTimeVoltageOnly) edits time and voltage, or the voltage only. The dialog works on a
 * copy of the record given to it, and getRecord returns that copy; the given record is never
 * changed. With "check rules" selected, OK refuses values that FrequencyFormCheck rejects and
 * shows its messages.
 */
public class ZapperMemoryEdit extends javax.swing.JDialog {

    private static final String HZ = "Hz";
    private static final String KHZ = "kHz";

    private ZapperMemoryRecord record;
    private boolean pressedOK;
    private boolean frequencyMode;
    private boolean timeVoltageOnly;
    private boolean showSeconds;
    private boolean showVoltage;

    private JPanel panelEdit;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblFrom;
    private JTextField txtFrom;
    private JLabel lblTo;
    private JTextField txtTo;
    private JLabel lblShift;
    private JTextField txtShift;
    private JLabel lblUnit;
    private JComboBox<String> cbUnit;
    private JLabel lblMinutes;
    private JTextField txtMinutes;
    private JLabel lblSeconds;
    private JTextField txtSeconds;
    private JLabel lblVoltage;
    private JTextField txtVoltage;
    private JCheckBox chkVoltageOnly;
    private JCheckBox chkCheckRules;
    private JLabel lblMessage;
    private JButton btnOK;
    private JButton btnCancel;

    /**
     * @param parent frame parent, used when no owner dialog is given
     * @param owner the dialog the editor belongs to (the always-on-top memory window)
     * @param modal whether setVisible(true) blocks until the dialog is closed
     * @param record the record to edit; the dialog edits a copy of it
     * @param showVoltage whether the voltage field is offered
     */
    public ZapperMemoryEdit(Frame parent, Dialog owner, boolean modal, ZapperMemoryRecord record, boolean showVoltage) {
        super(owner != null ? (Window) owner : parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.record = new ZapperMemoryRecord(record);
        this.pressedOK = false;
        this.frequencyMode = !record.isHeader();
        this.timeVoltageOnly = false;
        this.showSeconds = true;
        this.showVoltage = showVoltage;
        initComponents();
        loadFields();
        updateLayout();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                pressedOK = false;
            }
        });

        panelEdit = new JPanel(new GridBagLayout());
        lblName = new JLabel(Languages.getTranslation("GROUP_NAME"));
        txtName = new JTextField(16);
        lblFrom = new JLabel(Languages.getTranslation("COL_FREQFROM"));
        txtFrom = new JTextField(12);
        lblTo = new JLabel(Languages.getTranslation("COL_FREQTO"));
        txtTo = new JTextField(12);
        lblShift = new JLabel(Languages.getTranslation("COL_SHIFTSPEED"));
        txtShift = new JTextField(12);
        lblUnit = new JLabel(Languages.getTranslation("COL_UNIT"));
        cbUnit = new JComboBox<String>(new String[] {HZ, KHZ});
        lblMinutes = new JLabel(Languages.getTranslation("COL_MINUTES"));
        txtMinutes = new JTextField(5);
        lblSeconds = new JLabel(Languages.getTranslation("COL_SECONDS"));
        txtSeconds = new JTextField(5);
        lblVoltage = new JLabel(Languages.getTranslation("COL_VOLTAGE"));
        txtVoltage = new JTextField(5);
        chkVoltageOnly = new JCheckBox(Languages.getTranslation("ZME_VOLTAGE_ONLY"));
        chkVoltageOnly.addActionListener(e -> updateLayout());
        chkCheckRules = new JCheckBox(Languages.getTranslation("ZME_CHECK_RULES"));
        lblMessage = new JLabel();
        lblMessage.setForeground(Color.RED);
        btnOK = new JButton(Languages.getTranslation("btnOK"));
        btnOK.addActionListener(e -> okPressed());
        btnCancel = new JButton(Languages.getTranslation("btnCancel"));
        btnCancel.addActionListener(e -> cancelPressed());

        int row = 0;
        FrequencyEdit.addRow(panelEdit, row++, lblName, txtName);
        FrequencyEdit.addRow(panelEdit, row++, lblFrom, txtFrom);
        FrequencyEdit.addRow(panelEdit, row++, lblTo, txtTo);
        FrequencyEdit.addRow(panelEdit, row++, lblShift, txtShift);
        FrequencyEdit.addRow(panelEdit, row++, lblUnit, cbUnit);
        FrequencyEdit.addRow(panelEdit, row++, lblMinutes, txtMinutes);
        FrequencyEdit.addRow(panelEdit, row++, lblSeconds, txtSeconds);
        FrequencyEdit.addRow(panelEdit, row++, lblVoltage, txtVoltage);
        addWide(chkVoltageOnly, row++);
        addWide(chkCheckRules, row++);
        addWide(lblMessage, row++);
        JPanel panelButtons = new JPanel();
        panelButtons.add(btnOK);
        panelButtons.add(btnCancel);
        addWide(panelButtons, row++);
        getContentPane().add(panelEdit);

        getRootPane().setDefaultButton(btnOK);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelPressed();
            }
        });
    }

    private void addWide(JComponent component, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panelEdit.add(component, c);
    }

    private static String formatThousandths(long value) {
        return String.format("%3.3f", value / 1000.0);
    }

    private void loadFields() {
        txtName.setText(record.getCureName());
        txtFrom.setText(formatThousandths(record.getFrequencyFrom()));
        txtTo.setText(formatThousandths(record.getFrequencyTo()));
        txtShift.setText(formatThousandths(record.getShiftSpeed()));
        cbUnit.setSelectedItem(record.isFrequencyHz() ? HZ : KHZ);
        txtMinutes.setText(String.valueOf(record.getLengthMinutes()));
        txtSeconds.setText(String.valueOf(record.getLengthSeconds()));
        txtVoltage.setText(String.valueOf(record.getVoltage()));
    }

    /**
     * Shows the fields of the current mode. In the several-rows mode with "voltage only" chosen
     * the time fields stay visible but disabled.
     */
    private void updateLayout() {
        boolean intervalShown = frequencyMode && !timeVoltageOnly;
        lblName.setVisible(!frequencyMode);
        txtName.setVisible(!frequencyMode);
        lblFrom.setVisible(intervalShown);
        txtFrom.setVisible(intervalShown);
        lblTo.setVisible(intervalShown);
        txtTo.setVisible(intervalShown);
        lblShift.setVisible(intervalShown);
        txtShift.setVisible(intervalShown);
        lblUnit.setVisible(intervalShown);
        cbUnit.setVisible(intervalShown);
        lblMinutes.setVisible(frequencyMode);
        txtMinutes.setVisible(frequencyMode);
        lblSeconds.setVisible(frequencyMode && showSeconds);
        txtSeconds.setVisible(frequencyMode && showSeconds);
        lblVoltage.setVisible(frequencyMode && showVoltage);
        txtVoltage.setVisible(frequencyMode && showVoltage);
        chkVoltageOnly.setVisible(timeVoltageOnly);
        boolean timeEditable = !(timeVoltageOnly && chkVoltageOnly.isSelected());
        txtMinutes.setEnabled(timeEditable);
        txtSeconds.setEnabled(timeEditable);
        setTitle(Languages.getTranslation(frequencyMode ? "titleFrequencyEdit" : "GROUP_NAME"));
        pack();
    }

    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
        updateLayout();
    }

    /**
     * Whether substitute frequencies may be offered. The Zapper memory editor never offers them
     * (MemoryContent always passes false), so there is nothing to set.
     */
    public void setShowSubFrequencyOffer(boolean showSubFrequencyOffer) {
    }

    /**
     * Multiplies the fonts of all components by the scale (1.0 leaves them).
     */
    public void reScale(float scale) {
        if (scale != 1.0F) {
            reScaleContainer(panelEdit, scale);
            pack();
        }
    }

    private void reScaleContainer(Container container, float scale) {
        for (Component component : container.getComponents()) {
            RavoRifeUtils.changeFontInComponent(component, scale);
            if (component instanceof Container) {
                reScaleContainer((Container) component, scale);
            }
        }
    }

    /**
     * @param frequencyMode true edits a frequency record, false the name of a header
     */
    public void selectEditMode(boolean frequencyMode) {
        this.frequencyMode = frequencyMode;
        updateLayout();
    }

    /**
     * Several-rows mode: only minutes, seconds and voltage are edited.
     */
    public void setShowTimeVoltageOnly() {
        this.frequencyMode = true;
        this.timeVoltageOnly = true;
        updateLayout();
    }

    public void setCheckRules(boolean checkRules) {
        chkCheckRules.setSelected(checkRules);
    }

    public boolean getCheckRulesSelected() {
        return chkCheckRules.isSelected();
    }

    public void enableCheckRules(boolean enable) {
        chkCheckRules.setEnabled(enable);
    }

    public void enableVoltageOnly(boolean enable) {
        chkVoltageOnly.setEnabled(enable);
    }

    public boolean getVoltageOnly() {
        return timeVoltageOnly && chkVoltageOnly.isSelected();
    }

    public boolean wasPressedOK() {
        return pressedOK;
    }

    /**
     * The edited copy. The record given to the constructor is never changed.
     */
    public ZapperMemoryRecord getRecord() {
        return record;
    }

    /**
     * Checks the values in the fields now.
     * @param showResult whether the messages are shown in the dialog
     * @return true when the values are numbers and pass the rules
     */
    public boolean checkValuesInterval(boolean showResult) {
        ZapperMemoryRecord candidate = new ZapperMemoryRecord(record);
        String message = readFields(candidate);
        if (message.length() == 0) {
            message = checkRules(candidate);
        }
        if (showResult) {
            showMessage(message);
        }
        return message.length() == 0;
    }

    private void showMessage(String message) {
        if (message.length() == 0) {
            lblMessage.setText("");
        } else {
            lblMessage.setText(String.format("<HTML>%s</HTML>", message.replace("%n", "<br>").replace("\n", "<br>")));
        }
        pack();
    }

    /**
     * Copies the fields of the current mode into the record.
     * @return "" or the message naming the field that holds no number
     */
    private String readFields(ZapperMemoryRecord target) {
        JTextField current = null;
        JLabel currentLabel = null;
        try {
            if (!frequencyMode) {
                target.setCureName(txtName.getText());
                return "";
            }
            if (!timeVoltageOnly) {
                current = txtFrom;
                currentLabel = lblFrom;
                target.setFrequencyFrom(parseThousandths(txtFrom.getText()));
                current = txtTo;
                currentLabel = lblTo;
                target.setFrequencyTo(parseThousandths(txtTo.getText()));
                current = txtShift;
                currentLabel = lblShift;
                target.setShiftSpeed(parseThousandths(txtShift.getText()));
                target.setIsFrequencyHz(HZ.equals(cbUnit.getSelectedItem()));
            }
            if (!getVoltageOnly()) {
                current = txtMinutes;
                currentLabel = lblMinutes;
                target.setLengthMinutes(Long.parseLong(txtMinutes.getText().trim()));
                if (showSeconds) {
                    current = txtSeconds;
                    currentLabel = lblSeconds;
                    target.setLengthSeconds(Long.parseLong(txtSeconds.getText().trim()));
                }
            }
            if (showVoltage) {
                current = txtVoltage;
                currentLabel = lblVoltage;
                target.setVoltage(Integer.parseInt(txtVoltage.getText().trim()));
            }
        } catch (NumberFormatException ex) {
            current.requestFocusInWindow();
            return String.format("%s %s", Languages.getTranslation("ZME_NOT_A_NUMBER"), currentLabel.getText());
        }
        return "";
    }

    /**
     * Frequencies are shown in real units and kept in thousandths, e.g. "1,5" or "1.5" gives
     * 1500.
     */
    private static long parseThousandths(String text) {
        return Math.round(Double.parseDouble(text.trim().replace(',', '.')) * 1000.0);
    }

    /**
     * Runs the checks ZapperMemoryRecord.checkRecord runs, on the values of this mode.
     * @return "" or the messages of the failed checks
     */
    private String checkRules(ZapperMemoryRecord candidate) {
        FrequencyCheckResults results = new FrequencyCheckResults();
        if (!frequencyMode) {
            FrequencyFormCheck.checkCureName(candidate.getCureName(), results);
            return results.cureNameOK ? "" : results.getCureMessage();
        }
        results = FrequencyFormCheck.checkIntervalAndVoltage("NO",
                candidate.getFrequencyFrom() / 1000.0,
                candidate.getFrequencyTo() / 1000.0,
                candidate.getShiftSpeed() / 1000.0,
                candidate.isFrequencyHz(),
                0,
                (int) candidate.getLengthMinutes(),
                (int) candidate.getLengthSeconds(),
                false,
                candidate.getVoltage());
        if (!timeVoltageOnly) {
            return results.isAllOK() ? "" : results.getAllMessagesButNotCure();
        }
        StringBuilder message = new StringBuilder();
        if (!getVoltageOnly() && !results.cureLengthOK) {
            message.append(String.format(Languages.getTranslation("CURE_LEN_ERR"), results.cureLengthCheckMessage));
        }
        if (!results.voltageOK) {
            message.append(String.format(Languages.getTranslation("VOLTAGE_ERR"), results.voltageCheckMessage));
        }
        return message.toString();
    }

    /**
     * Takes the values only when they are numbers and, with "check rules" selected, pass the
     * rules; otherwise the dialog stays open with the messages.
     */
    private void okPressed() {
        ZapperMemoryRecord candidate = new ZapperMemoryRecord(record);
        String message = readFields(candidate);
        if (message.length() == 0 && chkCheckRules.isSelected()) {
            message = checkRules(candidate);
        }
        if (message.length() > 0) {
            showMessage(message);
            return;
        }
        record = candidate;
        pressedOK = true;
        setVisible(false);
        dispose();
    }

    private void cancelPressed() {
        pressedOK = false;
        setVisible(false);
        dispose();
    }
}
