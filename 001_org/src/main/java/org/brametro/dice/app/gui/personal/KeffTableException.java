/*
 * Checked exception whose message explains why a Keff table or row was rejected.
 */
package org.brametro.dice.app.gui.personal;

public class KeffTableException extends Exception {

    public static final long serialVersionUID = 4920538032656433989L;

    public KeffTableException(String message) {
        super(message);
    }

}
