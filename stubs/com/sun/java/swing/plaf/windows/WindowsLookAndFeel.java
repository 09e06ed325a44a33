/*
 * Stand-in for com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which ships only in Windows JDKs.
 * It is the Metal look and feel that every JDK has, so that Main compiles and runs unchanged here.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
