package nordara.db.gui;

import nordara.gui.PanelOnline;

/**
 * The class makes passing of information from modal ListDlogs easy
 *
 */
public interface IModalSupport {
	// This function is used to pass information about closed dialogs
	public void modalWindowClosed(PanelOnline.BATCH_MODES batchMode);
}
