/*
 * Converts a dictionary entry to its id as text and back, with the empty string standing for no
 * entry in both directions.
 */
package org.brametro.dice.domain;

import java.beans.PropertyEditorSupport;

import org.brametro.dice.service.LookupsService;

public class DicEntryEditor extends PropertyEditorSupport {
	private LookupsService lookupsService;
 
    public DicEntryEditor(LookupsService lookupsService) {
	   this.lookupsService = lookupsService;	         
    }
    		
	@Override
	public String getAsText() {
		DicEntry entry = (DicEntry)getValue();
		if ( entry == null ) return "";
		return String.valueOf(entry.getId());
	}
	
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if ("".equals(text)) {
			setValue(null);
		} else {
			// Non-numeric text such as "x1" throws NumberFormatException, which is a subclass of
			// IllegalArgumentException.
			setValue(lookupsService.loadDicEntry(Integer.parseInt(text)));
		}
	}

}
