package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.Isotope;

/**
 * CritSubcase domain object.
 * 
 */
public class CritSubcase implements Serializable {

	/**
	 * Changing this value makes previously serialized CritSubcase instances unreadable
	 * (InvalidClassException). All collections start empty, so their getters return null only
	 * after a setter is given null.
	 */
	public static final long serialVersionUID = 4920538032656433989L;
	
	/** case/subcase ID */
	private CritSubcaseId id;

	/** pitch type */
	private PitchType pitchType;
	
	/** pitch size */
	private BigDecimal pitchSize;
	
	/** clad radius in */
	private BigDecimal cladRadiusIn;
	
	/** clad radius out */
	private BigDecimal cladRadiusOut;
	
	/** fuel pin radius */
	private BigDecimal fuelPinRadius;
	
	/** fuel thickness */
	private BigDecimal fuelThickness;
	
	/** cladding thickness */
	private BigDecimal claddingThickness;
	
	/** moderating ratio type */
	private ModeratingRatioType moderatingRatioType;

	/** moderating ratio */
	private BigDecimal moderatingRatio;

	/** fuel unit geometry */
	private FuelUnitGeometry fuelUnitGeometry;

	/** fissile materials */
	private Set<FissileMaterial> fissileMaterials = new HashSet<FissileMaterial>();

	/** fuel fissile concentration */
	private BigDecimal fuelFissileConcentration;

	/** cladding materials */
	private Set<CladdingMaterial> claddingMaterials = new HashSet<CladdingMaterial>();

	/** moderator materials */
	private Set<ModeratorMaterial> moderatorMaterials = new HashSet<ModeratorMaterial>();

	/** nab solids */
	private Set<NabsSolid> nabsSolids = new HashSet<NabsSolid>();

	/** nab solubles and concs */
	private Set<NabsSolubleAndConc> nabsSolubleAndConcs = new HashSet<NabsSolubleAndConc>();

	/** reflector materials and thicknesses */
	private Set<ReflectorMaterialAndThickness> reflectorMaterialsAndThicks = new HashSet<ReflectorMaterialAndThickness>();
	
	/** compositions */
	private Map<Isotope, CompositionIsotope> compositionIsotopesMap = 
			new HashMap<Isotope, CompositionIsotope>();

	/** pu/u ratio */
	private BigDecimal puURatio;

	/** mod/fuel ratio */
	private BigDecimal modFuelRatio;

	/** mod/fiss ratio */
	private BigDecimal modFissileRatio;

	/**
	 * @param id case/subcase ID
	 */
	public void setId(CritSubcaseId id) {
		this.id = id;
	}

	
	/**
	 * @return case/subcase ID
	 */
	public CritSubcaseId getId() {
		// Null until setId is called; nothing here assigns an ID.
		return id;
	}

	
	/**
	 * @return the claddingMaterials
	 */
	public Set<CladdingMaterial> getCladdingMaterials() {
		// Returns the live set, not a copy, so adding or removing through it changes this subcase.
		return claddingMaterials;
	}


	
	/**
	 * @param claddingMaterials the claddingMaterials to set
	 */
	public void setCladdingMaterials(Set<CladdingMaterial> claddingMaterials) {
		// Stores the given set itself; later changes to the caller's set show here, and null is
		// stored as is.
		this.claddingMaterials = claddingMaterials;
	}


	
	/**
	 * @return the claddingThickness
	 */
	public BigDecimal getCladdingThickness() {
		return claddingThickness;
	}


	
	/**
	 * @param claddingThickness the claddingThickness to set
	 */
	public void setCladdingThickness(BigDecimal claddingThickness) {
		this.claddingThickness = claddingThickness;
	}


	
	/**
	 * @return the cladRadiusIn
	 */
	public BigDecimal getCladRadiusIn() {
		return cladRadiusIn;
	}


	
	/**
	 * @param cladRadiusIn the cladRadiusIn to set
	 */
	public void setCladRadiusIn(BigDecimal cladRadiusIn) {
		this.cladRadiusIn = cladRadiusIn;
	}


	
	/**
	 * @return the cladRadiusOut
	 */
	public BigDecimal getCladRadiusOut() {
		return cladRadiusOut;
	}


	
	/**
	 * @param cladRadiusOut the cladRadiusOut to set
	 */
	public void setCladRadiusOut(BigDecimal cladRadiusOut) {
		this.cladRadiusOut = cladRadiusOut;
	}


	
	/**
	 * @return the compositionIsotopesMap
	 */
	public Map<Isotope, CompositionIsotope> getCompositionIsotopesMap() {
		// Keyed by isotope, so a subcase holds at most one composition per isotope; putting the
		// same isotope again replaces the earlier entry.
		return compositionIsotopesMap;
	}


	
	/**
	 * @param compositionIsotopesMap the compositionIsotopesMap to set
	 */
	public void setCompositionIsotopesMap(
			Map<Isotope, CompositionIsotope> compositionIsotopesMap) {
		// The map is kept by reference, like the set setters.
		this.compositionIsotopesMap = compositionIsotopesMap;
	}


	
	/**
	 * @return the fissileMaterials
	 */
	public Set<FissileMaterial> getFissileMaterials() {
		return fissileMaterials;
	}


	
	/**
	 * @param fissileMaterials the fissileMaterials to set
	 */
	public void setFissileMaterials(Set<FissileMaterial> fissileMaterials) {
		this.fissileMaterials = fissileMaterials;
	}


	
	/**
	 * @return the fuelFissileConcentration
	 */
	public BigDecimal getFuelFissileConcentration() {
		return fuelFissileConcentration;
	}


	
	/**
	 * @param fuelFissileConcentration the fuelFissileConcentration to set
	 */
	public void setFuelFissileConcentration(BigDecimal fuelFissileConcentration) {
		this.fuelFissileConcentration = fuelFissileConcentration;
	}


	
	/**
	 * @return the fuelPinRadius
	 */
	public BigDecimal getFuelPinRadius() {
		return fuelPinRadius;
	}


	
	/**
	 * @param fuelPinRadius the fuelPinRadius to set
	 */
	public void setFuelPinRadius(BigDecimal fuelPinRadius) {
		this.fuelPinRadius = fuelPinRadius;
	}


	
	/**
	 * @return the fuelThickness
	 */
	public BigDecimal getFuelThickness() {
		return fuelThickness;
	}


	
	/**
	 * @param fuelThickness the fuelThickness to set
	 */
	public void setFuelThickness(BigDecimal fuelThickness) {
		this.fuelThickness = fuelThickness;
	}


	
	/**
	 * @return the fuelUnitGeometry
	 */
	public FuelUnitGeometry getFuelUnitGeometry() {
		return fuelUnitGeometry;
	}


	
	/**
	 * @param fuelUnitGeometry the fuelUnitGeometry to set
	 */
	public void setFuelUnitGeometry(FuelUnitGeometry fuelUnitGeometry) {
		this.fuelUnitGeometry = fuelUnitGeometry;
	}


	
	/**
	 * @return the moderatingRatio
	 */
	public BigDecimal getModeratingRatio() {
		return moderatingRatio;
	}


	
	/**
	 * @param moderatingRatio the moderatingRatio to set
	 */
	public void setModeratingRatio(BigDecimal moderatingRatio) {
		this.moderatingRatio = moderatingRatio;
	}


	
	/**
	 * @return the moderatingRatioType
	 */
	public ModeratingRatioType getModeratingRatioType() {
		return moderatingRatioType;
	}


	
	/**
	 * @param moderatingRatioType the moderatingRatioType to set
	 */
	public void setModeratingRatioType(ModeratingRatioType moderatingRatioType) {
		this.moderatingRatioType = moderatingRatioType;
	}


	
	/**
	 * @return the moderatorMaterials
	 */
	public Set<ModeratorMaterial> getModeratorMaterials() {
		return moderatorMaterials;
	}


	
	/**
	 * @param moderatorMaterials the moderatorMaterials to set
	 */
	public void setModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials) {
		this.moderatorMaterials = moderatorMaterials;
	}


	
	/**
	 * @return the nabsSolids
	 */
	public Set<NabsSolid> getNabsSolids() {
		return nabsSolids;
	}


	
	/**
	 * @param nabsSolids the nabsSolids to set
	 */
	public void setNabsSolids(Set<NabsSolid> nabsSolids) {
		this.nabsSolids = nabsSolids;
	}


	
	/**
	 * @return the nabsSolubleAndConcs
	 */
	public Set<NabsSolubleAndConc> getNabsSolubleAndConcs() {
		// NabsSolubleAndConc does not override equals or hashCode, so this HashSet compares by
		// identity and keeps two entries for the same soluble.
		return nabsSolubleAndConcs;
	}


	
	/**
	 * @param nabsSolubleAndConcs the nabsSolubleAndConcs to set
	 */
	public void setNabsSolubleAndConcs(
			Set<NabsSolubleAndConc> nabsSolubleAndConcs) {
		this.nabsSolubleAndConcs = nabsSolubleAndConcs;
	}


	
	/**
	 * @return the pitchSize
	 */
	public BigDecimal getPitchSize() {
		return pitchSize;
	}


	
	/**
	 * @param pitchSize the pitchSize to set
	 */
	public void setPitchSize(BigDecimal pitchSize) {
		this.pitchSize = pitchSize;
	}


	
	/**
	 * @return the pitchType
	 */
	public PitchType getPitchType() {
		return pitchType;
	}


	
	/**
	 * @param pitchType the pitchType to set
	 */
	public void setPitchType(PitchType pitchType) {
		this.pitchType = pitchType;
	}


	
	/**
	 * @return the reflectorMaterialsAndThicks
	 */
	public Set<ReflectorMaterialAndThickness> getReflectorMaterialsAndThicks() {
		// ReflectorMaterialAndThickness does not override equals or hashCode, so the same material
		// can appear twice with different thicknesses.
		return reflectorMaterialsAndThicks;
	}


	
	/**
	 * @param reflectorMaterialsAndThick the reflectorMaterialsAndThick to set
	 */
	public void setReflectorMaterialsAndThicks(
			Set<ReflectorMaterialAndThickness> reflectorMaterialsAndThick) {
		this.reflectorMaterialsAndThicks = reflectorMaterialsAndThick;
	}


	
	/**
	 * @return the puURatio
	 */
	public BigDecimal getPuURatio() {
		// The ratios are plain stored values; nothing here derives them from the materials or
		// geometry, and null means not set.
		return puURatio;
	}


	
	/**
	 * @param puURatio the puURatio to set
	 */
	public void setPuURatio(BigDecimal puURatio) {
		this.puURatio = puURatio;
	}


	
	/**
	 * @return the modFissileRatio
	 */
	public BigDecimal getModFissileRatio() {
		return modFissileRatio;
	}


	
	/**
	 * @param modFissileRatio the modFissileRatio to set
	 */
	public void setModFissileRatio(BigDecimal modFissileRatio) {
		this.modFissileRatio = modFissileRatio;
	}


	
	/**
	 * @return the modFuelRatio
	 */
	public BigDecimal getModFuelRatio() {
		return modFuelRatio;
	}


	
	/**
	 * @param modFuelRatio the modFuelRatio to set
	 */
	public void setModFuelRatio(BigDecimal modFuelRatio) {
		this.modFuelRatio = modFuelRatio;
	}




}
