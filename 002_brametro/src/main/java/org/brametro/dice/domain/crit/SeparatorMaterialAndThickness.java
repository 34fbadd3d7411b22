package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Separator material together with its thickness
 */
public class SeparatorMaterialAndThickness implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/** separator material */
	private SeparatorMaterial separatorMaterial;
	
	/** thickness */
	private BigDecimal thickness;

	/**
	 * @param separatorMaterial separator material
	 */
	public SeparatorMaterialAndThickness(SeparatorMaterial separatorMaterial) {
		super();
		// Thickness stays null until setThickness; toString then prints only the material. No
		// equals override, so sets compare these by identity.
		this.separatorMaterial = separatorMaterial;
	}

	

	/**
	 * @return the separatorMaterial
	 */
	public SeparatorMaterial getSeparatorMaterial() {
		return separatorMaterial;
	}


	
	/**
	 * @param separatorMaterial the separatorMaterial to set
	 */
	public void setSeparatorMaterial(SeparatorMaterial separatorMaterial) {
		this.separatorMaterial = separatorMaterial;
	}


	
	/**
	 * @return the thickness
	 */
	public BigDecimal getThickness() {
		return thickness;
	}

	
	/**
	 * @param thickness the thickness to set
	 */
	public void setThickness(BigDecimal thickness) {
		this.thickness = thickness;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Throws NullPointerException if the material is null; with thickness 2.5 the text ends in
		// " thick=2.5".
		return separatorMaterial.toDebugString()
				+ (thickness != null ? " thick=" + thickness : "");
	}
		

}
