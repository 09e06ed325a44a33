package nordara;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import nordara.languages.Languages;

/**
 * The steps the Swing tests share: the program's language file, the screens' own fields, work on
 * the event thread, buttons whose handlers open modal windows, and the option panes and file
 * choosers those windows show. Modal windows are answered from the test thread while the handler
 * that opened them waits on the event thread.
 */
public final class SwingSteps {

	private static final long WAIT_MILLIS = 20000;

	public interface EdtAction {
		void run() throws Exception;
	}

	private SwingSteps() {
	}

	/** The program's LANGUAGES.csv (in the working directory), in English. */
	public static Languages languages() {
		return new Languages(new File("LANGUAGES.csv"), "ENGLISH");
	}

	/** A field of the screen or of one of its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static void onEdt(EdtAction action) throws Exception {
		onEdtGet(() -> {
			action.run();
			return null;
		});
	}

	/** Runs on the event thread (at once when already on it); its exception reaches the caller. */
	public static <T> T onEdtGet(Callable<T> action) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return action.call();
		}
		Object[] result = new Object[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = action.call();
				} catch (RuntimeException | Error ex) {
					throw ex;
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof IllegalStateException && cause.getCause() instanceof Exception) {
				cause = cause.getCause();
			}
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Clicks the button held in the given field and waits for its handler. */
	public static void click(Object owner, String button) throws Exception {
		onEdt(() -> SwingSteps.<AbstractButton>field(owner, button).doClick());
	}

	/** Puts the text into the text component held in the given field. */
	public static void type(Object owner, String textField, String text) throws Exception {
		onEdt(() -> SwingSteps.<JTextComponent>field(owner, textField).setText(text));
	}

	/**
	 * Clicks the button held in the given field without waiting, as its handler may open a modal
	 * window; the latch opens when the handler has returned.
	 */
	public static CountDownLatch clickLater(Object owner, String button) {
		return clickLater(SwingSteps.<AbstractButton>field(owner, button));
	}

	public static CountDownLatch clickLater(AbstractButton button) {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				button.doClick();
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	/**
	 * Clicks the component with the mouse without waiting, for a menu used as a button whose mouse
	 * listener may open a modal window; the latch opens when the listeners have returned.
	 */
	public static CountDownLatch mouseClickLater(Component component) {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	public static void await(CountDownLatch latch) throws Exception {
		if (!latch.await(WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
			throw new AssertionError("the event thread did not finish the action");
		}
	}

	/** Waits until the condition, read on the event thread, holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!onEdtGet(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The showing window of the type, waited for. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					found[0] = window;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** The first matching component, searched depth first, or null. */
	public static <T> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static <T> T child(Container container, Class<T> type) {
		T found = find(container, type, component -> true);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found;
	}

	public static AbstractButton button(Container container, String text) {
		AbstractButton found = find(container, AbstractButton.class, button -> text.equals(button.getText()));
		if (found == null) {
			throw new AssertionError("no button " + text);
		}
		return found;
	}

	/** The component of the type in a showing dialog, or null. */
	private static <T> T inDialog(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				T component = find(((JDialog) window).getContentPane(), type, c -> true);
				if (component != null) {
					return component;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for a message box or question, answers it with its first choice (OK, or Yes of the
	 * program's own options) and returns its message.
	 */
	public static String closeOptionPane() throws Exception {
		waitUntil(() -> inDialog(JOptionPane.class) != null);
		return onEdtGet(() -> {
			JOptionPane pane = inDialog(JOptionPane.class);
			pane.setValue(pane.getOptions() == null ? (Object) JOptionPane.OK_OPTION : pane.getOptions()[0]);
			return String.valueOf(pane.getMessage());
		});
	}

	/** Waits for a file chooser and approves the file. */
	public static void choose(File file) throws Exception {
		waitUntil(() -> inDialog(JFileChooser.class) != null);
		onEdt(() -> {
			JFileChooser chooser = inDialog(JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
