/*
 * A checked exception carrying a message, thrown when pasted text cannot be read into lines.
 */
package org.brametro.dice.app.gui.personal;

public class TextTableException extends Exception {
    public static final long serialVersionUID = 4920538032656433989L;

    public TextTableException(final String message) {
        super(message);
    }
}
