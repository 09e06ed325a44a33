/*
 * Declares an empty public class in the print package, with no members.
 */
package nordara.print;

public class PrintDoc {
}
