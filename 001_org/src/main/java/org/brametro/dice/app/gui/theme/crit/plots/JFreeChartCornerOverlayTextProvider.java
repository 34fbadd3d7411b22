package org.brametro.dice.app.gui.theme.crit.plots;

/**
 * Interface qui peut être implémentée pour avoir les propriétés nécessaires à la configuration d'un composant {@link JFreeChartCornerOverlay}.
 */
public interface JFreeChartCornerOverlayTextProvider {

	/**
	 * Retourne les informations à faire afficher par le composant.
	 * @return Texte à semer ; éventuellement multi-ligne ; si <code>null</code> ou ne contenant que des espaces, alors rien ne sera affiché.
	 */
	public String getOverlayText();
}
