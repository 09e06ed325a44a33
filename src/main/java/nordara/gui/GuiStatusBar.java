package nordara.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status bar of an instrument GUI: a message and a progress bar (0..100) shown only on request.
 */
@SuppressWarnings("serial")
public class GuiStatusBar extends JPanel {

	public GuiStatusBar() {
		super();
		initComponents();
	}
	
	private void initComponents() {
		lblStatus = new JLabel(" ");
		pbStatus = new JProgressBar(0, 100);
		pbStatus.setStringPainted(true);
		pbStatus.setVisible(false);
		
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(5, 0));
		add(lblStatus, BorderLayout.CENTER);
		add(pbStatus, BorderLayout.EAST);
	}
	
	/**
	 * Messages come already translated. A null message is shown as a blank. Every message gets a
	 * leading space.
	 */
	public void updateStatusBar(String message, boolean showProgress, int progress) {
		String shownText = message;
		if (shownText == null) {
			shownText = " ";
		}
		lblStatus.setText(" ".concat(shownText));
		pbStatus.setVisible(showProgress);
		pbStatus.setValue(progress);
	}
	
	private JLabel lblStatus;
	private JProgressBar pbStatus;
}
