package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Reflector material together with its thickness
 */
public class ReflectorMaterialAndThickness implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/** reflector material */
	private ReflectorMaterial reflectorMaterial;
	
	/** thickness */
	private BigDecimal thickness;

	/**
	 * @param reflectorMaterial reflector material
	 */
	public ReflectorMaterialAndThickness(ReflectorMaterial reflectorMaterial) {
		super();
		// Thickness stays null until setThickness; toString then prints only the material. No
		// equals override, so sets compare these by identity.
		this.reflectorMaterial = reflectorMaterial;
	}

	

	/**
	 * @return the reflectorMaterial
	 */
	public ReflectorMaterial getReflectorMaterial() {
		return reflectorMaterial;
	}


	
	/**
	 * @param reflectorMaterial the reflectorMaterial to set
	 */
	public void setReflectorMaterial(ReflectorMaterial reflectorMaterial) {
		this.reflectorMaterial = reflectorMaterial;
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
		return reflectorMaterial.toDebugString()
				+ (thickness != null ? " thick=" + thickness : "");
	}
		

}
