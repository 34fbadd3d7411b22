/*
 * Static helper that changes a button's font style, font size and foreground in place; each flag
 * is applied on its own, so any combination works.
 */
package org.brametro.dice.app.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

/**
 * Makes a button stand out among the others, e.g. the "Search !" button of the query panel.
 */
public final class HighlightButton {

	/** Foreground of a colored button */
	private static final Color HIGHLIGHT_COLOR = new Color(0, 0, 160);

	/** Points added to the font size of an enlarged button */
	private static final float ENLARGE_POINTS = 2f;

	private HighlightButton() {
	}

	/**
	 * @param button the button
	 * @param bold true to write the label in bold
	 * @param enlarged true to write the label in a larger font
	 * @param colored true to write the label in blue
	 */
	public static void highlight(JButton button, boolean bold, boolean enlarged, boolean colored) {
		Font font = button.getFont();
		// A button with no font yet keeps it as is; the color can still be applied.
		if (font != null) {
			if (bold) {
				// The OR keeps any existing style, so an italic label becomes bold italic.
				font = font.deriveFont(font.getStyle() | Font.BOLD);
			}
			if (enlarged) {
				// deriveFont(float) changes only the size, e.g. 12 pt becomes 14 pt; it starts
				// from the font of the bold step, so both changes are kept.
				font = font.deriveFont(font.getSize2D() + ENLARGE_POINTS);
			}
			button.setFont(font);
		}
		if (colored) {
			button.setForeground(HIGHLIGHT_COLOR);
		}
	}

}
