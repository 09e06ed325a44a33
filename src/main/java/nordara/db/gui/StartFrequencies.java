/*
 * Dialog that shows the start frequencies in a table and lets the user add, edit and delete them
 * before writing them to the database. The frequencies are loaded once in the constructor through
 * DBCreator and wrapped in a StartFrequenciesDataModel, which becomes the table's model. Each
 * button works only on that in-memory model, opening a modal StartFrequencyEdit for add and edit.
 * Only Save passes the list back to DBCreator and then hides the dialog. Closing the window
 * instead disposes it without saving.
 */
package nordara.db.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import nordara.RavoRifeUtils;
import nordara.db.proc.DBCreator;
import nordara.db.proc.StartFrequenciesDataModel;
import nordara.db.proc.StartFrequency;
import nordara.gui.StartFrequencyEdit;
import nordara.loggers.IRifeLogger;
import nordara.packets.PacketCmdRunCure;

/**
 * Obsluha rozhraní pro nastavení startovacích frekvencí.
 *  
 * Lze přidávat nové frekvence, změnit stávající nebo odstranit nepotřebné, a na závěr
 * vše uložit do databáze.
 */
public class StartFrequencies extends JDialog {
	/** Model dat vzhledem k frekvencím pro tabulku, adaptace a uložení dat do databáze */
	private StartFrequenciesDataModel freqDataModel;
	/** Databázové spojení */
	private Connection dbConnection;
	/** Logovací zařízení */
	private IRifeLogger logger;

    /**
     * The Add, Edit, Delete and Save buttons are created in initComponents and wired there to the
     * matching handler methods.
     */
    private JButton btnAdd;
    private JButton btnDelete;
    private JButton btnEdit;
    private JButton btnSave;
    private JPanel panelButtons;
    private JScrollPane spTableFreq;
    private JTable tableFreq;
    
	/**
	 * Konstruktor - odkaz na rodiče, modálita, databáze, logovací zařízení
	 * 
	 * @param parent
	 * @param modal
	 * @param dbConnection
	 * @param logger
	 */
    public StartFrequencies(Frame parent, boolean modal, Connection dbConnection, IRifeLogger logger) {
        super(parent, modal);
        // initComponents must run before the model is set, because it creates tableFreq.
        initComponents();
        this.dbConnection = dbConnection;
        this.logger = logger;
        // All later edits change only this model's list until Save writes it back through the same
        // connection and logger.
        freqDataModel = new StartFrequenciesDataModel(DBCreator.loadStartFrequencies(this.dbConnection, this.logger));
        // Replaces the 4x4 model with Title headers that initComponents gave the table, so the
        // loaded frequencies are shown.
        tableFreq.setModel(freqDataModel);
    }

    // inicializace komponent
    @SuppressWarnings("serial")
	private void initComponents() {
        panelButtons = new JPanel();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnDelete = new JButton();
        btnSave = new JButton();
        spTableFreq = new JScrollPane();
        tableFreq = new JTable();

        // Closing through the window frame disposes the dialog without saving anything.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nastavení startovacích frekvencí");

        btnAdd.setText("Přidat");
        btnAdd.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        btnEdit.setText("Upravit");
        btnEdit.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });

        btnDelete.setText("Odstranit");
        btnDelete.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        btnSave.setText("Uložit");
        btnSave.setActionCommand("Uložit");
        btnSave.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        GroupLayout panelButtonsLayout = new GroupLayout(panelButtons);
        panelButtons.setLayout(panelButtonsLayout);
        // Each button has a preferred width of 88; the gap of at least 18 before Save can stretch,
        // so Save moves to the right edge while Add, Edit and Delete stay on the left.
        panelButtonsLayout.setHorizontalGroup(
            panelButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEdit, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The top gap can stretch, so the baseline-aligned buttons sit at the bottom of the panel.
        panelButtonsLayout.setVerticalGroup(
            panelButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelButtonsLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(panelButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAdd)
                    .addComponent(btnEdit)
                    .addComponent(btnDelete)
                    .addComponent(btnSave))
                .addContainerGap())
        );

        getContentPane().add(panelButtons, BorderLayout.SOUTH);

        // This model is replaced in the constructor once the frequencies are loaded.
        tableFreq.setModel(new DefaultTableModel(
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
        spTableFreq.setViewportView(tableFreq);

        getContentPane().add(spTableFreq, BorderLayout.CENTER);

        pack();
    }

    /** Nová frekvence - dialogu se předají všechny stávající frekvence */
    private void btnAddActionPerformed(ActionEvent evt) {
    	
    	// A new frequency starts from a StartFrequency whose numbers are all zero, and the dialog
    	// receives every existing frequency.
    	StartFrequencyEdit startFrequencyEdit = new StartFrequencyEdit(
    			null, 
    			true, 
    			new StartFrequency(0L, (byte)0, 0L, (byte)0, (new PacketCmdRunCure(0, 0, (byte)0, 0, 0, 0, 0))),
    			freqDataModel.getFrequencies());
    	startFrequencyEdit.setTitle("Nová zaváděcí frekvence");
    	startFrequencyEdit.pack();
    	// setSize after pack overrides the packed size with a fixed 670 by 250.
    	startFrequencyEdit.setSize(670, 250);
    	startFrequencyEdit.setLocationRelativeTo(this);
    	// The edit dialog is modal, so setVisible blocks here until it closes; only then is
    	// getWasOK read.
    	startFrequencyEdit.setVisible(true);
    	if (startFrequencyEdit.getWasOK()) {
        	// přidat do datového modelu 
        	freqDataModel.addFrequency(startFrequencyEdit.getStartFrequency());
        	refreshTable();
    	}
    }                                

    /**
     * Save writes the whole list, not only changed rows, then hides the dialog rather than
     * disposing it.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {                                        
       	// uložit do databáze 
       	DBCreator.saveStartFrequencies(freqDataModel.getFrequencies(), dbConnection, logger);
       	setVisible(false);
    }                                         

    /**
     * vlastní editační okno pro zaváděcí frekvenci
     */
    private void btnEditActionPerformed(ActionEvent evt) {                                        
    	// With no row selected, getSelectedRow returns -1 and Edit does nothing.
    	if (tableFreq.getSelectedRow() < 0) {
    		return;
    	}
    	// připravit dialog pro úpravu frekvence 
    	// upravovanou frekvenci do seznamu ostatních nedáváme
    	StartFrequency frequency = freqDataModel.getFrequencyAtRow(tableFreq.getSelectedRow());
    	// Working on a copy keeps the model's own list intact; remove drops the first element
    	// equal to the edited frequency.
    	List<StartFrequency> otherFrequencies = new Vector<>();
    	otherFrequencies.addAll(freqDataModel.getFrequencies());
    	otherFrequencies.remove(frequency);
    	StartFrequencyEdit startFrequencyEdit = new StartFrequencyEdit(
    			null, 
    			true, 
    			frequency,
    			otherFrequencies);
    	startFrequencyEdit.setTitle("Úprava zaváděcí frekvence");
    	startFrequencyEdit.pack();
    	startFrequencyEdit.setSize(670, 250);
    	startFrequencyEdit.setLocationRelativeTo(this);
    	startFrequencyEdit.setVisible(true);
    	if (startFrequencyEdit.getWasOK()) {
        	// odstranit původní, vložit novou a obnovit tabulku
        	freqDataModel.removeFrequencyAtRow(tableFreq.getSelectedRow());
        	freqDataModel.addFrequency(startFrequencyEdit.getStartFrequency());
        	refreshTable();
    	}
    }                                        

    /** Odstranění označené frekvence */
    private void btnDeleteActionPerformed(ActionEvent evt) {                                        
    	// With no selection (-1) Delete does nothing.
    	if (tableFreq.getSelectedRow() > -1) {
    		// přece jen dáme šanci si to ještě rozmyslet
            int answer = JOptionPane.showOptionDialog(
            		this, 
            		"Opravdu smazat označenou zaváděcí frekvenci?",
    				"Smazání zaváděcí frekvence", 
    				JOptionPane.YES_NO_OPTION, 
    				JOptionPane.QUESTION_MESSAGE,
    				null, 
    				RavoRifeUtils.localizedOptions, 
    				RavoRifeUtils.localizedOptions[1]);
    		// With custom options showOptionDialog returns the chosen index, so YES_OPTION (0)
    		// means the first of localizedOptions; the second is preselected, and closing the
    		// dialog deletes nothing.
    		if(answer == JOptionPane.YES_OPTION) {
    			// vlastní mazání z datového modelu a obnova tabulky
    			freqDataModel.removeFrequencyAtRow(tableFreq.getSelectedRow());
    			refreshTable();
    		}
    	}
    }                                        

	/** Převalidovat a překreslit tabulku */
	private void refreshTable() {
		// revalidate and repaint make the table re-read its row count and values after the model's
		// list changed.
		tableFreq.revalidate();
		tableFreq.repaint();
	}
}
