/*
 * Maps an empty string to a null value and a null value back to an empty string; any other text is
 * passed as is to LookupsService.getIsotope, and whatever that returns becomes the value.
 */
package org.brametro.dice.domain;

import java.beans.PropertyEditorSupport;

import org.brametro.dice.service.LookupsService;

/**
 *
 * Convert an isotope id to an Isotope object and vice versa.
 */
public class IsotopeEditor extends PropertyEditorSupport {
	private LookupsService lookupsService;
 
    public IsotopeEditor(LookupsService lookupsService) {
	   this.lookupsService = lookupsService;	         
    }
    		
	@Override
	public String getAsText() {
		Isotope nuclide = (Isotope)getValue();
		if ( nuclide == null ) return "";
		return nuclide.getId();
	}
	
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if ("".equals(text)) {
			setValue(null);
		} else {
			setValue(lookupsService.getIsotope(text));
		}
	}
}
