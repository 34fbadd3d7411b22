/*
 * Getters over the reference dictionaries, on top of the handbook lookups. Seventeen dictionaries
 * pair a by-id getter with a SortedSet of all their entries. Eight hierarchical ones (soluble and
 * solid nabs, reflector and separator materials, facilities, fissile materials, core and fuel unit
 * geometries) pair it with a DicNode tree root instead. The interface declares only getters and
 * existence checks, so changes go through LookupsServiceRW, which extends it.
 */
package org.brametro.dice.service;

import java.util.Set;
import java.util.SortedSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.fund.FundPurpose;

public interface LookupsService extends HandbookLookupsService {

	CladdingMaterial getCladdingMaterial(int id);

	SortedSet<CladdingMaterial> getCladdingMaterials();

	CodeName getCodeName(int id);

	SortedSet<CodeName> getCodeNames();

	CritMainDiff getCritMainDiff(int id);

	SortedSet<CritMainDiff> getCritMainDiffs();

	AlarmMainDiff getAlarmMainDiff(int id);

	SortedSet<AlarmMainDiff> getAlarmMainDiffs();

	CritPurpose getCritPurpose(int id);

	SortedSet<CritPurpose> getCritPurposes();

	AlarmPurpose getAlarmPurpose(int id);

	SortedSet<AlarmPurpose> getAlarmPurposes();

	FundPurpose getFundPurpose(int id);

	SortedSet<FundPurpose> getFundPurposes();

	DataLibrary getDataLibrary(int id);

	SortedSet<DataLibrary> getDataLibraries();

	DetectorType getDetectorType(int id);

	SortedSet<DetectorType> getDetectorTypes();

	Evaluator getEvaluator(int id);

	SortedSet<Evaluator> getEvaluators();

	/**
	 * Evaluators, independent reviewers and internal reviewers all use the Evaluator type. Each
	 * role has one by-id getter and one set per theme (crit, alarm and fund), while getEvaluators
	 * has no theme split.
	 */
	SortedSet<Evaluator> getCritEvaluators();

	SortedSet<Evaluator> getAlarmEvaluators();

	SortedSet<Evaluator> getFundEvaluators();

	Evaluator getIndependentReviewer(int id);

	SortedSet<Evaluator> getCritIndependentReviewers();

	SortedSet<Evaluator> getAlarmIndependentReviewers();

	SortedSet<Evaluator> getFundIndependentReviewers();

	Evaluator getInternalReviewer(int id);

	SortedSet<Evaluator> getCritInternalReviewers();

	SortedSet<Evaluator> getAlarmInternalReviewers();

	SortedSet<Evaluator> getFundInternalReviewers();

	ModeratingRatioType getModeratingRatioType(int id);

	SortedSet<ModeratingRatioType> getModeratingRatioTypes();

	ModeratorMaterial getModeratorMaterial(int id);

	SortedSet<ModeratorMaterial> getModeratorMaterials();

	NabsSoluble getNabsSoluble(int id);

	/**
	 * Tree dictionaries return the root DicNode typed by their entry class, while the by-id getter
	 * above still reaches a single entry.
	 */
	DicNode<NabsSoluble> getNabsSolublesTree();

	NabsSolid getNabsSolid(int id);

	DicNode<NabsSolid> getNabsSolidsTree();

	ReflectorMaterial getReflectorMaterial(int id);

	DicNode<ReflectorMaterial> getReflectorMaterialsTree();

	SeparatorMaterial getSeparatorMaterial(int id);

	DicNode<SeparatorMaterial> getSeparatorMaterialsTree();
	
	SourceGeometry getSourceGeometry(int id);

	SortedSet<SourceGeometry> getSourceGeometries();

	SourceParticle getSourceParticle(int id);

	SortedSet<SourceParticle> getSourceParticles();

	SourceTimeDep getSourceTimeDep(int id);

	SortedSet<SourceTimeDep> getSourceTimeDeps();

	SourceType getSourceType(int id);

	SortedSet<SourceType> getSourceTypes();

	TargetMaterial getTargetMaterial(int id);

	SortedSet<TargetMaterial> getTargetMaterials();

	/**
	 * Redeclares the inherited lookup by name. The z and a overloads sit beside the inherited ones
	 * that also take an excitation state, which these two leave out.
	 */
	boolean existsIsotope(String name);

	boolean existsIsotope(int z, int a);

	Isotope getIsotope(String name);

	Isotope getIsotope(int z, int a);

	SortedSet<Isotope> getIsotopes();
	
	SortedSet<Isotope> getIsotopesCaptures();

	SortedSet<Isotope> getIsotopesFissions();

	/**
	 * Takes a whole set of moderator materials and returns one sorted isotope set for the group.
	 */
	SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials);

	Facility getFacility(int id);

	DicNode<Facility> getFacilitiesTree();

	FissileMaterial getFissileMaterial(int id);

	DicNode<FissileMaterial> getFissileMaterialsTree();

	CoreGeometry getCoreGeometry(int id);

	DicNode<CoreGeometry> getCoreGeometriesTree();

	FuelUnitGeometry getFuelUnitGeometry(int id);

	DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree();
}
