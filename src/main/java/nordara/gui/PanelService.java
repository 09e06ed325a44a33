package nordara.gui;

import javax.swing.JPanel;

/**
 * Content panel of the Service GUI. It has no controls yet: it is neither translated nor rescaled.
 */
@SuppressWarnings("serial")
public class PanelService extends JPanel {

}
