package org.brametro.sens.domain;

import java.io.Serializable;

/**
 * Identifies the data of one plotted curve. Paths of different kinds are sorted together, so
 * implementations order themselves against other classes too.
 */
public interface PlotPath extends Comparable<PlotPath>, Serializable {

	/**
	 * Same content as toString, spread over several lines for display.
	 */
	String toMultiLineString();
}
