/*
 * A mutable pairing of an int index with its text, with no behavior.
 */
package app.menu;

public final class IndexedText {
    public int index;
    public String text;
}
