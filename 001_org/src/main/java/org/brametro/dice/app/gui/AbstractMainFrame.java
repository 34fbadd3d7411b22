/*
 * Abstract JFrame base for the main window, adding pass-through constructors and the shared action
 * key used for save-as shortcuts.
 */
package org.brametro.dice.app.gui;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JFrame;

public abstract class AbstractMainFrame extends JFrame {

    public static final String ACTION_SAVE_AS = "save_as";

    public AbstractMainFrame() throws HeadlessException {
    }

    public AbstractMainFrame(GraphicsConfiguration gc)
            throws HeadlessException {
        super(gc);
    }


}
