package nordara.gui;

import static nordara.SwingSteps.button;
import static nordara.SwingSteps.child;
import static nordara.SwingSteps.onEdt;
import static nordara.SwingSteps.onEdtGet;
import static nordara.SwingSteps.waitForWindow;
import static nordara.SwingSteps.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jd2xx.JD2XX;
import nordara.instrument.RifeInstrument;
import nordara.languages.Languages;
import nordara.loggers.RifeLogger;

/**
 * The main window with its menus, language switch and font dialog, and the views every found
 * instrument builds. Needs a display (xvfb-run) and LANGUAGES.csv in the working directory.
 */
public class MainWindowTest {

	private static final File LANGUAGE_FILE = new File("LANGUAGES.csv");
	private static final File INI_FILE = new File("RavoRife.ini");

	private Main main;
	private byte[] iniBackup;
	private Thread.UncaughtExceptionHandler previousHandler;
	private final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void setUp() throws Exception {
		// Without the file Main ends the JVM with System.exit.
		assertTrue("LANGUAGES.csv must be in the working directory", LANGUAGE_FILE.exists());
		// Main reads and writes RavoRife.ini in the working directory; start from none.
		iniBackup = INI_FILE.exists() ? Files.readAllBytes(INI_FILE.toPath()) : null;
		Files.deleteIfExists(INI_FILE.toPath());
		System.clearProperty("FontScale");
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> uncaught.add(ex));
	}

	@After
	public void tearDown() throws Exception {
		if (main != null) {
			// Closing runs formWindowClosing, which stops the seeker; dispose instead of the
			// window's EXIT_ON_CLOSE keeps the JVM alive.
			onEdt(() -> {
				main.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
			});
		}
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		Files.deleteIfExists(INI_FILE.toPath());
		if (iniBackup != null) {
			Files.write(INI_FILE.toPath(), iniBackup);
		}
		System.clearProperty("FontScale");
		assertTrue("uncaught: " + uncaught, uncaught.isEmpty());
	}

	@Test
	public void mainWindowShowsTranslatedMenusAndSwitchesLanguage() throws Exception {
		openMainWindow();
		assertTrue(onEdtGet(() -> main.isShowing()));
		assertMenusIn("ENGLISH");

		chooseLanguage("CZECH");
		assertEquals("CZECH", Languages.actualLanguage);
		assertEquals("CZECH", System.getProperty("Lang"));
		assertMenusIn("CZECH");

		chooseLanguage("ENGLISH");
		assertMenusIn("ENGLISH");
	}

	@Test
	public void startGoesOnWhenTheIniFileCannotBeRead() throws Exception {
		// A folder of the ini file's name cannot be read as a file.
		Files.createDirectory(INI_FILE.toPath());
		openMainWindow();
		assertTrue(onEdtGet(() -> main.isShowing()));
	}

	@Test
	public void fontSettingsOkAppliesChosenScaleAlsoToFoundDeviceAndCancelKeepsIt() throws Exception {
		openMainWindow();
		// The seeker finds the simulated device and builds its instrument; once the device is
		// ready the memory window opens. The font change then reaches the instrument's views too.
		waitForWindow(MemoryContent.class);
		float menuFontSize = onEdtGet(() -> settingsMenu().getFont().getSize2D());

		FontSettings dialog = openFontSettings();
		onEdt(() -> {
			child(dialog, JSpinner.class).setValue(1.3);
			button(dialog, Languages.getTranslation("btnOK")).doClick();
		});
		waitClosed(dialog);
		assertEquals("1.3", System.getProperty("FontScale"));
		assertEquals(menuFontSize * 1.3f, onEdtGet(() -> settingsMenu().getFont().getSize2D()), 0.05f);

		FontSettings cancelled = openFontSettings();
		onEdt(() -> {
			child(cancelled, JSpinner.class).setValue(2.0);
			button(cancelled, Languages.getTranslation("btnCancel")).doClick();
		});
		waitClosed(cancelled);
		assertEquals("1.3", System.getProperty("FontScale"));
		assertEquals(menuFontSize * 1.3f, onEdtGet(() -> settingsMenu().getFont().getSize2D()), 0.05f);
	}

	@Test
	public void instrumentBuildsItsThreeViewsSwitchesThemAndRescales() throws Exception {
		// Built off the event thread, as the seeker does, at a scale other than 1.0 so the panels
		// are rescaled while being built.
		RifeInstrument instrument = newInstrument();
		JPanel shownIn = new JPanel(new BorderLayout());
		onEdt(() -> {
			instrument.setGUIInParent(shownIn);
			ARifeGUI online = (ARifeGUI) shownIn.getComponent(0);
			assertTrue(online instanceof OnlineGUI);
			assertNotNull(child(online, PanelOnline.class));

			toolbarButton(online, 1).doClick();
			ARifeGUI fram = (ARifeGUI) shownIn.getComponent(0);
			assertTrue(fram instanceof FramGUI);
			assertEquals(RifeInstrument.ACTIVE_GUI_FRAM, instrument.getActiveGUI());
			assertTrue(toolbarButton(fram, 1).isSelected());

			toolbarButton(fram, 2).doClick();
			assertEquals(1, shownIn.getComponentCount());
			assertTrue(shownIn.getComponent(0) instanceof ServiceGUI);

			float buttonFontSize = toolbarButton(online, 0).getFont().getSize2D();
			instrument.fontSizeChanged(1.2f);
			assertEquals(buttonFontSize * 1.2f, toolbarButton(online, 0).getFont().getSize2D(), 0.05f);
		});
	}

	private RifeInstrument newInstrument() {
		Languages languages = new Languages(LANGUAGE_FILE, "ENGLISH");
		JD2XX.DeviceInfo info = new JD2XX.DeviceInfo();
		info.description = "Super Ravo Zapper";
		return new RifeInstrument(info, new RifeLogger(), languages, null, 1.5f);
	}

	private void openMainWindow() throws Exception {
		// Any free port serves as the single-instance lock.
		onEdt(() -> {
			main = new Main(new ServerSocket(0));
			main.setVisible(true);
		});
	}

	private void assertMenusIn(String language) throws Exception {
		Map<String, String> texts = Languages.translations.get(language);
		List<String> shown = onEdtGet(() -> {
			List<String> list = new ArrayList<String>();
			JMenuBar menuBar = main.getJMenuBar();
			for (int i = 0; i < menuBar.getMenuCount(); i++) {
				if (menuBar.getMenu(i).isVisible()) {
					list.add(menuBar.getMenu(i).getText());
				}
			}
			for (Component item : settingsMenu().getMenuComponents()) {
				if (item.isVisible()) {
					list.add(((JMenuItem) item).getText());
				}
			}
			return list;
		});
		assertEquals(Arrays.asList(texts.get("mnuMemoryContent"), texts.get("mnuTexts"), texts.get("mnuSettings"),
				texts.get("mnuLanguages"), texts.get("mnuFont")), shown);
	}

	// The language items are labelled in the current language.
	private void chooseLanguage(String language) throws Exception {
		onEdt(() -> menuItem(languagesMenu(), Languages.getTranslation(language)).doClick(0));
	}

	private FontSettings openFontSettings() throws Exception {
		JMenuItem mnuFont = onEdtGet(() -> menuItem(settingsMenu(), Languages.getTranslation("mnuFont")));
		// The dialog is modal, so the click does not return until it closes.
		SwingUtilities.invokeLater(() -> mnuFont.doClick(0));
		return waitForWindow(FontSettings.class);
	}

	private void waitClosed(FontSettings dialog) throws Exception {
		waitUntil(() -> !dialog.isShowing());
		// The menu action goes on after the modal dialog returns; let it finish.
		onEdt(() -> { });
	}

	private JMenu settingsMenu() {
		JMenuBar menuBar = main.getJMenuBar();
		return menuBar.getMenu(menuBar.getMenuCount() - 1);
	}

	private JMenu languagesMenu() {
		return (JMenu) menuItem(settingsMenu(), Languages.getTranslation("mnuLanguages"));
	}

	private static JMenuItem menuItem(JMenu menu, String text) {
		for (Component item : menu.getMenuComponents()) {
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
				return (JMenuItem) item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	// Button i of the tool bar that is the first child of the GUI's toolbar
	private static AbstractButton toolbarButton(Container gui, int index) {
		return (AbstractButton) ((Container) child(gui, GuiToolbar.class).getComponent(0)).getComponent(index);
	}
}
