/*
 * Builds a frame around an ImagePanel holding the picture, sizes it from the picture and the
 * screen, then centers it.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.brametro.dice.app.gui.theme.crit.ImagePanel;
import org.brametro.handbook.VersionsImpl;
import org.brametro.tools.WindowToolbox;

/**
 * Window showing one picture, scaled down to fit the window (and up when the window is enlarged).
 * The window carries the application icon and name.
 */
public class HandbookPicViewer extends JFrame {

	private static final long serialVersionUID = 1L;

	/** Room left around the picture for the window decorations */
	private static final int MARGIN = 40;

	private final ImagePanel imagePanel;

	/**
	 * @param title the picture title
	 * @param image the picture
	 * @param versions the application versions, for its name and icon
	 */
	public HandbookPicViewer(String title, BufferedImage image, VersionsImpl versions) {
		super(title + " - " + versions.getAppName());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// A missing icon resource leaves the default frame icon instead of failing.
		URL iconUrl = HandbookPicViewer.class.getResource(versions.getIconResourcePath());
		if (iconUrl != null) {
			setIconImage(new ImageIcon(iconUrl).getImage());
		}

		imagePanel = new ImagePanel(true);
		imagePanel.setImage(image);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(imagePanel, BorderLayout.CENTER);

		// The picture at its natural size, unless the screen is smaller.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Worked sizes on a 1920x1040 work area: an 800x600 picture gives 840x640, so the panel
		// asks for 800x600. A 3000x2000 picture is capped to 1920x1040, so the panel asks for
		// 1880x1000, leaving MARGIN for the decorations.
		int width = Math.min(image.getWidth() + MARGIN, screen.width);
		int height = Math.min(image.getHeight() + MARGIN, screen.height);
		imagePanel.setPreferredSize(new Dimension(width - MARGIN, height - MARGIN));
		pack();
		// Centered after pack, once the window size is final.
		WindowToolbox.centerWindowOnScreen(this);
	}

}
