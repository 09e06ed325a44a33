/*
 * Shows a caller-supplied table model in a modal dialog, with a centred heading above the table
 * and three buttons below it, and reports which button closed the dialog. The constructor builds
 * every component with placeholder content first, then applies the real window title, heading and
 * model. Each button records its index (0, 1 or 2) and only hides the dialog, so after a blocking
 * setVisible(true) returns the caller can still read getButtonPressed. All three captions start as
 * "OK" and are changed through the matching setters.
 */
package nordara.db.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ListDialog extends javax.swing.JDialog {

	/**
	 * Index of the button that closed the dialog. It starts at 0, so closing through the window
	 * frame reports the same value as the first button.
	 */
	private int buttonPressed;
	
	/**
	 * initComponents has to run first because it creates the label and table that the next lines
	 * fill. It also sets an empty title, which setTitle then replaces.
	 */
	public ListDialog(java.awt.Frame parent, boolean modal, String windowTitle, String tableTitle, TableModel tableModel) {
		super(parent, modal);
		initComponents();
		setTitle(windowTitle);
		lblListTitle.setText(tableTitle);
		table.setModel(tableModel);
	}

	private void initComponents() {
		lblListTitle = new JLabel();
		panelOK = new JPanel();
		btnOK = new JButton();
		btnOK1 = new JButton();
		btnOK2 = new JButton();
		spTable = new JScrollPane();
		table = new JTable();

		// Only closing through the frame disposes the dialog; the three buttons merely hide it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("");
		setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

		lblListTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblListTitle.setText(" ");
		getContentPane().add(lblListTitle, BorderLayout.PAGE_START);

		panelOK.setMaximumSize(new Dimension(32767, 40));
		panelOK.setMinimumSize(new Dimension(100, 40));
		panelOK.setPreferredSize(new Dimension(650, 40));

		btnOK.setText("OK");
		btnOK.setMaximumSize(new Dimension(100, 23));
		btnOK.setMinimumSize(new Dimension(100, 23));
		btnOK.setPreferredSize(new Dimension(200, 23));
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});

		panelOK.add(btnOK);

		btnOK1.setText("OK");
		btnOK1.setMaximumSize(new Dimension(100, 23));
		btnOK1.setMinimumSize(new Dimension(100, 23));
		btnOK1.setPreferredSize(new Dimension(200, 23));
		btnOK1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOK1ActionPerformed(evt);
			}
		});

		panelOK.add(btnOK1);

		btnOK2.setText("OK");
		btnOK2.setMaximumSize(new Dimension(100, 23));
		btnOK2.setMinimumSize(new Dimension(100, 23));
		btnOK2.setPreferredSize(new Dimension(200, 23));
		btnOK2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOK2ActionPerformed(evt);
			}
		});

		panelOK.add(btnOK2);

		getContentPane().add(panelOK, BorderLayout.PAGE_END);

		spTable.setPreferredSize(new Dimension(650, 200));

		// Placeholder four-column model, replaced by the model passed to the constructor.
		table.setModel(new DefaultTableModel(
				new Object [][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
		spTable.setViewportView(table);

		getContentPane().add(spTable, BorderLayout.CENTER);

		// Sizes the dialog from the preferred sizes above: a 650 by 200 table area plus a
		// 40-pixel-high button row and the heading.
		pack();
	}

	public void setButtonOK0Text(String text){
		btnOK.setText(text);
	}

	public void setButtonOK1Text(String text){
		btnOK1.setText(text);
	}

	public void setButtonOK2Text(String text){
		btnOK2.setText(text);
	}

	private void btnOKActionPerformed(ActionEvent evt) {
		buttonPressed = 0;
		setVisible(false);
	}

	private void btnOK1ActionPerformed(ActionEvent evt) {
		buttonPressed = 1;
		setVisible(false);
	}

	private void btnOK2ActionPerformed(ActionEvent evt) {
		buttonPressed = 2;
		setVisible(false);
	}

	/**
	 * Meaningful only after the dialog has been closed; before that it returns the initial 0.
	 */
	public int getButtonPressed(){
		return buttonPressed;
	}
	
	private JButton btnOK;
	private JButton btnOK1;
	private JButton btnOK2;
	private JLabel lblListTitle;
	private JPanel panelOK;
	private JScrollPane spTable;
	private JTable table;

}
