package org.brametro.dice.service;

import java.util.Set;
import java.util.SortedSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmLookups;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritLookups;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.fund.FundLookups;
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.service.HandbookLookupsService;

/**
 * Lookups of the DICE dictionaries.
 */
public interface DICELookupsService
	extends HandbookLookupsService {

	/**
	 * @return lookups
	 */
	CritLookups getCritLookups();

	/**
	 * @return lookups
	 */
	AlarmLookups getAlarmLookups();

	/**
	 * @return lookups
	 */
	FundLookups getFundLookups();

	/**
	 * @return crit cladding material
	 */
	CladdingMaterial getCladdingMaterial(int id);

	/**
	 * @return all possible crit cladding materials
	 */
	SortedSet<CladdingMaterial> getCladdingMaterials();

	/**
	 * @return the crit main difference justification
	 */
	CritMainDiff getCritMainDiff(int id);

	/**
	 * @return all possible crit main difference justifications
	 */
	SortedSet<CritMainDiff> getCritMainDiffs();

	/**
	 * @return the alarm main difference justification
	 */
	AlarmMainDiff getAlarmMainDiff(int id);

	/**
	 * @return all possible alarm main difference justifications
	 */
	SortedSet<AlarmMainDiff> getAlarmMainDiffs();

	/**
	 * @return the crit purpose
	 */
	CritPurpose getCritPurpose(int id);

	/**
	 * @return all possible crit purposes
	 */
	SortedSet<CritPurpose> getCritPurposes();

	/**
	 * @return the alarm purpose
	 */
	AlarmPurpose getAlarmPurpose(int id);

	/**
	 * @return all possible alarm purposes
	 */
	SortedSet<AlarmPurpose> getAlarmPurposes();

	/**
	 * @return the fundamentals purpose
	 */
	FundPurpose getFundPurpose(int id);

	/**
	 * @return all possible fundamentals purposes
	 */
	SortedSet<FundPurpose> getFundPurposes();

	/**
	 * @return single alarm detector type
	 */
	DetectorType getDetectorType(int id);

	/**
	 * @return all possible alarm detector types
	 */
	SortedSet<DetectorType> getDetectorTypes();

	/**
	 * @return single evaluator
	 */
	Evaluator getEvaluator(int id);

	/**
	 * @return all defined evaluators
	 */
	SortedSet<Evaluator> getEvaluators();

	/**
	 * @return all defined crit evaluators
	 */
	SortedSet<Evaluator> getCritEvaluators();

	/**
	 * @return all defined alarm evaluators
	 */
	SortedSet<Evaluator> getAlarmEvaluators();

	/**
	 * @return all defined fundamentals evaluators
	 */
	SortedSet<Evaluator> getFundEvaluators();

	/**
	 * @return single independent reviewer
	 */
	Evaluator getIndependentReviewer(int id);

	/**
	 * @return all defined crit independent reviewers
	 */
	SortedSet<Evaluator> getCritIndependentReviewers();

	/**
	 * @return all defined alarm independent reviewers
	 */
	SortedSet<Evaluator> getAlarmIndependentReviewers();

	/**
	 * @return all defined fundamentals independent reviewers
	 */
	SortedSet<Evaluator> getFundIndependentReviewers();

	/**
	 * @return single internal reviewer
	 */
	Evaluator getInternalReviewer(int id);

	/**
	 * @return all defined crit internal reviewers
	 */
	SortedSet<Evaluator> getCritInternalReviewers();

	/**
	 * @return all defined alarm internal reviewers
	 */
	SortedSet<Evaluator> getAlarmInternalReviewers();

	/**
	 * @return all defined fundamentals internal reviewers
	 */
	SortedSet<Evaluator> getFundInternalReviewers();

	/**
	 * @return the global moderating ratio type
	 */
	ModeratingRatioType getModeratingRatioType(int id);

	/**
	 * @return all possible global moderating ratio types
	 */
	SortedSet<ModeratingRatioType> getModeratingRatioTypes();

	/**
	 * @return the moderator material
	 */
	ModeratorMaterial getModeratorMaterial(int id);

	/**
	 * @return all existing moderator materials, sorted
	 */
	SortedSet<ModeratorMaterial> getModeratorMaterials();

	/**
	 * @return single node
	 */
	NabsSoluble getNabsSoluble(int id);

	/**
	 * @return all existing neutron absorbers, sorted
	 */
	DicNode<NabsSoluble> getNabsSolublesTree();

	/**
	 * @return single node
	 */
	NabsSolid getNabsSolid(int id);

	/**
	 * @return all existing neutron absorbers, sorted
	 */
	DicNode<NabsSolid> getNabsSolidsTree();

	/**
	 * @return single reflector material
	 */
	ReflectorMaterial getReflectorMaterial(int id);

	/**
	 * @return all existing reflector materials, sorted
	 */
	DicNode<ReflectorMaterial> getReflectorMaterialsTree();

	/**
	 * @return single separator material
	 */
	SeparatorMaterial getSeparatorMaterial(int id);

	/**
	 * @return all existing separator materials, sorted
	 */
	DicNode<SeparatorMaterial> getSeparatorMaterialsTree();

	/**
	 * @return source interaction geometry
	 */
	SourceGeometry getSourceGeometry(int id);

	/**
	 * @return all possible source interaction geometries
	 */
	SortedSet<SourceGeometry> getSourceGeometries();

	/**
	 * Looks up one source particle by its dictionary id. Throughout this interface, each
	 * dictionary has a getter for one entry by int id and a getter for all entries. Flat
	 * dictionaries return a sorted set, and dictionaries with nested entries, such as materials,
	 * code names and data libraries, return a DicNode tree.
	 */
	SourceParticle getSourceParticle(int id);

	/**
	 * @return all possible source particles
	 */
	SortedSet<SourceParticle> getSourceParticles();

	/**
	 * Looks up one source time dependency type by its dictionary id; getSourceTimeDeps returns all
	 * of them as a sorted set.
	 */
	SourceTimeDep getSourceTimeDep(int id);

	/**
	 * @return all possible source time dependency types
	 */
	SortedSet<SourceTimeDep> getSourceTimeDeps();

	/**
	 * Looks up one source type by its dictionary id; getSourceTypes returns the whole dictionary
	 * as a sorted set.
	 */
	SourceType getSourceType(int id);

	/**
	 * @return all possible source types
	 */
	SortedSet<SourceType> getSourceTypes();

	/**
	 * Looks up one target material by its dictionary id. Reflector and separator materials come as
	 * trees, but target materials are a flat sorted set.
	 */
	TargetMaterial getTargetMaterial(int id);

	/**
	 * @return all possible target materials
	 */
	SortedSet<TargetMaterial> getTargetMaterials();

	/**
	 * Looks up one sensitivity reaction by its dictionary id; getSensReactions lists every defined
	 * reaction, sorted.
	 */
	SensReaction getSensReaction(int id);

	/**
	 * @return all defined sensitivity reactions
	 */
	SortedSet<SensReaction> getSensReactions();
	
	/**
	 * @return keywords of criticality
	 */
	SortedSet<HandbookKeyword> getCritKeywords();

	/**
	 * @return keywords of alarm
	 */
	SortedSet<HandbookKeyword> getAlarmKeywords();
	/**
	 * @return keywords of fundamentals
	 */
	SortedSet<HandbookKeyword> getFundKeywords();

	/**
	 * @return all isotopes of the fuel region
	 */
	SortedSet<Isotope> getIsotopesFuelRegion();

	/**
	 * @return all isotopes of sensitivities
	 */
	SortedSet<Isotope> getIsotopesSensitivities();

	/**
	 * @return all isotopes of captures
	 */
	SortedSet<Isotope> getIsotopesCaptures();

	/**
	 * @return all isotopes of fissions
	 */
	SortedSet<Isotope> getIsotopesFissions();

	/**
	 * @return all existing isotopes of given moderator materials
	 */
	SortedSet<Isotope> getIsotopesOfModeratorMaterials(
		Set<ModeratorMaterial> moderatorMaterials);

	/**
	 * @return single calculation code name
	 */
	CodeName getCodeName(int id);

	/**
	 * @return tree of all defined calculation code names
	 */
	DicNode<CodeName> getCodeNamesTree();

	/**
	 * @return single data library
	 */
	DataLibrary getDataLibrary(int id);

	/**
	 * @return tree of all defined data libraries
	 */
	DicNode<DataLibrary> getDataLibrariesTree();

	/**
	 * @return single facility
	 */
	Facility getFacility(int id);

	/**
	 * @return tree of all defined facilities
	 */
	DicNode<Facility> getFacilitiesTree();

	/**
	 * @return single fissile material
	 */
	FissileMaterial getFissileMaterial(int id);

	/**
	 * @return tree of all defined fissile materials
	 */
	DicNode<FissileMaterial> getFissileMaterialsTree();

	/**
	 * @return the fuel core geometry
	 */
	CoreGeometry getCoreGeometry(int id);

	/**
	 * @return tree of all defined fuel core geometries
	 */
	DicNode<CoreGeometry> getCoreGeometriesTree();

	/**
	 * @return the fuel unit geometry
	 */
	FuelUnitGeometry getFuelUnitGeometry(int id);

	/**
	 * @return tree of all defined fuel unit geometries
	 */
	DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree();

}
