/*
 * Clamps a dialog's or frame's height to the usable screen area from the local graphics
 * environment, leaving its width unchanged; the two overloads do the same work for JDialog and
 * JFrame.
 */
package nordara.db.gui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Resizing {

	public static void ResizeByScreen(JDialog windowToResize) {
        Rectangle activeRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Only a window taller than that area is shrunk; a shorter one keeps its size.
        if (windowToResize.getHeight() > activeRect.height) {
        	windowToResize.setSize(new Dimension(windowToResize.getWidth(), activeRect.height));
        }
	}
	
	public static void ResizeByScreen(JFrame windowToResize) {
        Rectangle activeRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Same rule as the JDialog overload: only a frame taller than the usable area is cut down
        // to its height.
        if (windowToResize.getHeight() > activeRect.height) {
        	windowToResize.setSize(new Dimension(windowToResize.getWidth(), activeRect.height));
        }
	}
}
