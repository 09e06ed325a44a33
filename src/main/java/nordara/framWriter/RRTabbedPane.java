package nordara.framWriter;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the main window: one tab per instrument, each tab a panel holding the
 * instrument's GUI. Only tabs are added, so component i is tab i.
 */
@SuppressWarnings("serial")
public class RRTabbedPane extends JTabbedPane {

}
