/*
 * Paints one image in a Swing panel, centred and scaled to fit while keeping its aspect ratio.
 * setImage swaps the image and requests a repaint, and paintComponent redraws whatever image is
 * current at that moment.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {


    private BufferedImage image;

    /**
     * When false, an image smaller than the panel stays at its natural size instead of being
     * enlarged.
     */
    private final boolean allowZooming;

    public ImagePanel(boolean allowZooming) {
        this.allowZooming = allowZooming;
        setPreferredSize(new Dimension(200,200));
    }

    public void setImage(BufferedImage image) {
        if (this.image != null) {
            // The previous image is flushed before it is replaced, so a caller should not keep
            // drawing the old one.
            this.image.flush();
        }
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Dimension dim = getSize();
        int panelW = dim.width;
        int panelH = dim.height;

        g2d.setColor(getBackground());
        g2d.fillRect(0,0,panelW,panelH);

        if(image != null) {
            int imgW = image.getWidth();
            int imgH = image.getHeight();

            // Now scale the image up/down so we either fill the width or height
            float sw = (float)imgW / panelW;
            float sh = (float)imgH / panelH;
            // For example, a 400x100 image in a 200x200 panel gives sw=2, sh=0.5 and s=2, so it is
            // drawn at 200x50 with yOff=75.
            float s = Math.max(sw,sh);

            if (!allowZooming) {
                s = Math.max(1, s); // Never enlarge the image beyond its natural size
            }

            int scaledW = Math.round(imgW / s);
            int scaledH = Math.round(imgH / s);

            int xOff = (panelW - scaledW) / 2;
            int yOff = (panelH - scaledH) / 2;

            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            // Transparent pixels are drawn in the panel's background colour.
            g2d.drawImage(image, xOff, yOff, scaledW, scaledH, getBackground(), null);
        }

    }
}
