package nordara.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import nordara.languages.Languages;

/**
 * Dialog for choosing the font scale of the program, in steps of 0.1. The scale is relative to the
 * look-and-feel fonts, so 1.0 is the normal size.
 */
@SuppressWarnings("serial")
public class FontSettings extends javax.swing.JDialog {

	private static final double MIN_SCALE = 0.5;
	private static final double MAX_SCALE = 3.0;
	private static final double SCALE_STEP = 0.1;
	
	private boolean okPressed;
	private float valueSize;
	
	/**
	 * The current scale is rounded to one decimal, as Main stores it, and kept within the offered
	 * range.
	 */
	public FontSettings(java.awt.Frame parent, boolean modal, float currentScale) {
		super(parent, modal);
		okPressed = false;
		valueSize = roundScale(Math.min(Math.max(currentScale, MIN_SCALE), MAX_SCALE));
		initComponents();
		translateComponents();
		pack();
		setLocationRelativeTo(parent);
	}
	
	private void initComponents() {
		spinnerScale = new JSpinner(new SpinnerNumberModel(valueSize, MIN_SCALE, MAX_SCALE, SCALE_STEP));
		spinnerScale.setEditor(new JSpinner.NumberEditor(spinnerScale, "0.0"));
		btnOK = new JButton();
		btnCancel = new JButton();
		
		// Closing the window is the same as Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		
		JPanel panelScale = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		panelScale.add(spinnerScale);
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(btnOK);
		panelButtons.add(btnCancel);
		getContentPane().add(panelScale, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOK);
	}
	
	private void translateComponents() {
		setTitle(Languages.getTranslation("mnuFont"));
		btnOK.setText(Languages.getTranslation("btnOK"));
		btnCancel.setText(Languages.getTranslation("btnCancel"));
	}
	
	private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
		// A typed value counts only when it is valid; otherwise the spinner's last value is taken.
		try {
			spinnerScale.commitEdit();
		} catch (ParseException ex) {
		}
		valueSize = roundScale(((Number) spinnerScale.getValue()).doubleValue());
		okPressed = true;
		dispose();
	}
	
	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}
	
	// Spinner steps add up in double, e.g. 1.1 + 0.1 gives 1.2000000000000002
	private static float roundScale(double scale) {
		return (float) (Math.round(scale * 10) / 10.0);
	}
	
	public boolean wasOKPressed() {
		return okPressed;
	}
	
	/**
	 * The chosen scale after OK; otherwise the scale the dialog started with.
	 */
	public float getValueSize() {
		return valueSize;
	}
	
	private JSpinner spinnerScale;
	private JButton btnOK;
	private JButton btnCancel;
}
