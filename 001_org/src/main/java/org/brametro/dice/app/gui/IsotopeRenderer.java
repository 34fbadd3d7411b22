/*
 * Supplies DiceRenderer with an isotope's getDescr text and, for isotopes with a positive Z, the
 * element name looked up from Z as the tooltip.
 */
package org.brametro.dice.app.gui;

import org.brametro.dice.domain.Isotope;

/**
 * Renders {@link Isotope}s by their symbol and mass number (e.g. "U235", "Fe (natural)"), with
 * the element name as tooltip. Other values are rendered by their toString(), null as an empty
 * text.
 */
public class IsotopeRenderer extends DiceRenderer {

	private static final long serialVersionUID = 1L;

	public IsotopeRenderer(boolean centered) {
		super(centered);
		setName("IsotopeRenderer");
	}

	@Override
	public String getValueText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Isotope) {
			return ((Isotope) value).getDescr();
		}
		return String.valueOf(value);
	}

	@Override
	public String getValueTooltip(Object value) {
		if (value instanceof Isotope) {
			Isotope isotope = (Isotope) value;
			// Isotopes whose Z is 0 or less get no tooltip, instead of a name lookup.
			if (isotope.getZ() > 0) {
				return Isotope.getNameFromZ(isotope.getZ());
			}
		}
		return null;
	}

}
