package nordara.gui;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nordara.languages.Languages;

/**
 * Shared steps of MemoryEditorTest and TextsEditorTest: the language table the windows need,
 * access to their components, and driving modal windows from the test thread.
 */
final class EditorsTestSupport {

    private EditorsTestSupport() {
    }

    /**
     * The program's LANGUAGES.csv (in the working directory).
     */
    static Languages languages() throws Exception {
        return new Languages(new File("LANGUAGES.csv"), System.getProperty("Lang", "ENGLISH"));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * Clicks the button on the event thread without waiting, because the click may open a modal
     * window. The latch opens when the click handler has returned.
     */
    static CountDownLatch clickLater(AbstractButton button) {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            done.countDown();
        });
        return done;
    }

    static void await(CountDownLatch latch) throws Exception {
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not finish the action");
        }
    }

    static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getSimpleName() + " appeared");
    }
}
