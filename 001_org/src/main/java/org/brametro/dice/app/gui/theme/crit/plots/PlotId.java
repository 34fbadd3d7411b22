package org.brametro.dice.app.gui.theme.crit.plots;

/**
 * Identifiant propre à un plot : gère le travail autour de la sérialisation, du nommage d'un plot.
 */
public abstract class PlotId {

	/**
	 * Comme {@link Object#toString()}, mais pour pouvoir sérialiser l'objet en valeur de configuration.
	 */
	public abstract String toMultiLineString();

}
