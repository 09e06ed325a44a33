/*
 * Declares an empty package-private class with no fields or methods.
 */
package nordara.gui;

class ARifeDevice {
}
