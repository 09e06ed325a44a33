package nordara.db.gui;

/**
 * Enumeration describing state of form - 
 * when a patient is selected or when the record is edited
 * 
 */
public enum EShowControls {
	// The patient is unknown, buttons Edit and Delete are disabled
	SHOW_CONTROLS_INIT(0),
	// A patient is selected, buttons New record, edit and delete are enabled, 
	// Save and Cancle buttons are disabled
	SHOW_CONTROLS_RECORD_SELECTED(1),
	// Actual record is edited, Save and Cancel buttons are enabled, 
	// all other buttons are disabled
	SHOW_CONTROLS_EDIT(2); 
	
	private int showControlState;

    /**
     * Each constant passes its own code here, 0 to 2 in declaration order, stored apart from
     * ordinal().
     */
    private EShowControls(int showControlState) {
        this.showControlState = showControlState;
    }	
}
