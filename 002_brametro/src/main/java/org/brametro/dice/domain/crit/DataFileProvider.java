package org.brametro.dice.domain.crit;

/**
 * Allows to ask if a given case has one or several data files (without reading those files)
 */
public interface DataFileProvider {

	/**
	 * Tells if there are data files available for this eval/case.
	 * @param critCaseId
	 */
	boolean exists(CritCaseId critCaseId);
}
