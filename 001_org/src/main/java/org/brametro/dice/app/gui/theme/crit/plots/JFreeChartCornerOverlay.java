package org.brametro.dice.app.gui.theme.crit.plots;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.panel.AbstractOverlay;
import org.jfree.chart.panel.Overlay;

/**
 * Surcouche de graphique JFreeChart permettant d'afficher des informations dans le quart supérieur gauche du graphique.
 */
public class JFreeChartCornerOverlay extends AbstractOverlay implements Overlay {

	private List<String> lines;
	
	public JFreeChartCornerOverlay() {
		super();
		lines = new ArrayList<String>();
	}

	/**
	 * Vide la liste des informations à afficher.
	 */
	public void clearLines() {
		lines.clear();
	}

	/**
	 * Ajoute une ligne d'information à la fin de toutes les autres existantes déjà à afficher.
	 * @param line Ligne à ajouter ; une chaine vide est ignorée. Peut être <code>null</code>, auaquel cas l'ajout n'a pas lieu.
	 */
	public void addLine(String line) {
		if(line == null) {
			return;
		}
		// Blank or whitespace-only lines are dropped, so each stored line draws visible text.
		if(line.trim().length() <= 0) {
			return;
		}
		lines.add(line);
	}
	
	@Override
	public void paintOverlay(Graphics2D g2, ChartPanel chartPanel) {
		
		// The Graphics2D is shared with the rest of the chart painting, so its colour is restored
		// at the end. The font is never changed.
		Color savedColor = g2.getColor();
		Rectangle2D dataArea = chartPanel.getScreenDataArea();
		
		Font font = g2.getFont();
		FontMetrics fm = g2.getFontMetrics(font);
		int fontAscent = fm.getAscent();
		int fontHeight = fm.getHeight();
		
		g2.setColor(Color.black);
		
		float margin = 10f;
		// The first baseline sits one ascent below the top. The top of the text then lands at the
		// margin. With ascent 12 and margin 10, it is minY + 22.
		float y = (float)dataArea.getMinY() +  fontAscent + margin;
		for(String line : lines) {
			g2.drawString(line, (float)dataArea.getMinX() + margin, y);
			y += fontHeight;
		}		

		g2.setColor(savedColor);
	}

}
