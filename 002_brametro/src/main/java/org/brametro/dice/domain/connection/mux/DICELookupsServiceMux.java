/*
 * Combines two DICELookupsService instances into one view of the dictionary lookups. Keyed getters
 * first test existsDicEntry, or existsIsotope for isotopes, on the first service. They read from
 * it when that test is true and otherwise read from the second. Collection getters union both
 * results into a new TreeSet. The three lookup bundles come from two-argument constructors fed
 * both services' bundles, while the tree getters return only the first service's tree. The first
 * service therefore wins whenever both hold an entry, and only the two final delegate references
 * are kept.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.Facility;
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
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.dice.domain.Isotope;

public class DICELookupsServiceMux implements DICELookupsService {
	
	private final DICELookupsService svc1;
	private final DICELookupsService svc2;
	
	public DICELookupsServiceMux(DICELookupsService svc1, DICELookupsService svc2) {
		this.svc1 = svc1;
		this.svc2 = svc2;
	}
	
	/**
	 * The new TreeSet uses natural ordering rather than either input's comparator, so elements
	 * must be mutually Comparable. Elements that compare equal collapse to one, and the copy from
	 * set1 stays because TreeSet.add leaves an existing equal element in place: {1,3} and {2,3}
	 * give {1,2,3}. A null argument makes addAll throw NullPointerException.
	 */
	public static <T> SortedSet<T> mergeSortedSets(SortedSet<T> set1, SortedSet<T> set2) {
		SortedSet<T> result = new TreeSet<T>();
		result.addAll(set1);
		result.addAll(set2);
		return result;
	}

	@Override
	public org.brametro.dice.domain.crit.CritLookups getCritLookups() {
		// Both delegates are always queried. How the two bundles combine is decided by the
		// CritLookups two-argument constructor, which receives svc1's bundle first.
		CritLookups lookups1 = svc1.getCritLookups();
		CritLookups lookups2 = svc2.getCritLookups();
		return new CritLookups(lookups1, lookups2);
	}

	@Override
	public AlarmLookups getAlarmLookups() {
		// Same shape as getCritLookups: both bundles go to AlarmLookups' two-argument constructor,
		// svc1's first.
		AlarmLookups lookups1 = svc1.getAlarmLookups();
		AlarmLookups lookups2 = svc2.getAlarmLookups();
		return new AlarmLookups(lookups1, lookups2);
	}

	@Override
	public FundLookups getFundLookups() {
		// Same shape again, using FundLookups' two-argument constructor.
		FundLookups lookups1 = svc1.getFundLookups();
		FundLookups lookups2 = svc2.getFundLookups();
		return new FundLookups(lookups1, lookups2);
	}

	@Override
	public boolean existsIsotope(String symbol) {
		// Short-circuits: svc2 is only asked when svc1 does not know the symbol.
		return svc1.existsIsotope(symbol) || svc2.existsIsotope(symbol);
	}

	@Override
	public boolean existsIsotope(int z, int a, int state) {
		// Same short-circuit, matched on the z, a and state triple instead of a symbol.
		return svc1.existsIsotope(z, a, state) || svc2.existsIsotope(z, a, state);
	}

	@Override
	public SortedSet<Evaluator> getAlarmEvaluators() {
		// Union of both evaluator sets; evaluators that compare equal under natural ordering
		// appear once, as svc1's instance.
		return mergeSortedSets(
				svc1.getAlarmEvaluators(), svc2.getAlarmEvaluators());
	}

	@Override
	public SortedSet<Evaluator> getAlarmIndependentReviewers() {
		return mergeSortedSets(
				svc1.getAlarmIndependentReviewers(), svc2.getAlarmIndependentReviewers());
	}

	@Override
	public SortedSet<Evaluator> getAlarmInternalReviewers() {
		return mergeSortedSets(
				svc1.getAlarmInternalReviewers(), svc2.getAlarmInternalReviewers());
	}

	@Override
	public SortedSet<HandbookKeyword> getAlarmKeywords() {
		return mergeSortedSets(
				svc1.getAlarmKeywords(), svc2.getAlarmKeywords());
	}

	@Override
	public AlarmMainDiff getAlarmMainDiff(int dicKey) {
		// Keyed pattern shared by every single-entry getter taking a dicKey. svc1's existsDicEntry
		// decides the route, so svc1 is called twice on a hit. On a miss, svc2's answer is
		// returned unchecked, even for keys neither service holds.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getAlarmMainDiff(dicKey) : svc2.getAlarmMainDiff(dicKey);
	}

	@Override
	public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
		// The union depends on AlarmMainDiff's natural ordering; two entries from different
		// services that compare equal keep only svc1's.
		return mergeSortedSets(
				svc1.getAlarmMainDiffs(), svc2.getAlarmMainDiffs());
	}

	@Override
	public AlarmPurpose getAlarmPurpose(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getAlarmPurpose(dicKey) : svc2.getAlarmPurpose(dicKey);
	}

	@Override
	public SortedSet<AlarmPurpose> getAlarmPurposes() {
		return mergeSortedSets(
				svc1.getAlarmPurposes(), svc2.getAlarmPurposes());
	}

	@Override
	public CladdingMaterial getCladdingMaterial(int dicKey) {
		// Routed by the general dictionary key test, not a material-specific one, so any entry
		// svc1 holds under that key sends the call to svc1.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getCladdingMaterial(dicKey) : svc2.getCladdingMaterial(dicKey);
	}

	@Override
	public SortedSet<CladdingMaterial> getCladdingMaterials() {
		return mergeSortedSets(
				svc1.getCladdingMaterials(), svc2.getCladdingMaterials());
	}

	@Override
	public CodeName getCodeName(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getCodeName(dicKey) : svc2.getCodeName(dicKey);
	}

	@Override
	public DicNode<CodeName> getCodeNamesTree() {
		// Only svc1's tree is returned. Entries held only by svc2 are absent here, even though
		// getCodeName(dicKey) can return them through the fallback.
		return svc1.getCodeNamesTree();
	}

	@Override
	public DicNode<CoreGeometry> getCoreGeometriesTree() {
		// As with the code-name tree, svc2 contributes nothing to this tree.
		return svc1.getCoreGeometriesTree();
	}

	@Override
	public CoreGeometry getCoreGeometry(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getCoreGeometry(dicKey) : svc2.getCoreGeometry(dicKey);
	}

	@Override
	public SortedSet<Evaluator> getCritEvaluators() {
		return mergeSortedSets(
				svc1.getCritEvaluators(), svc2.getCritEvaluators());
	}

	@Override
	public SortedSet<Evaluator> getCritIndependentReviewers() {
		return mergeSortedSets(
				svc1.getCritIndependentReviewers(), svc2.getCritIndependentReviewers());
	}

	@Override
	public SortedSet<Evaluator> getCritInternalReviewers() {
		return mergeSortedSets(
				svc1.getCritInternalReviewers(), svc2.getCritInternalReviewers());
	}

	@Override
	public SortedSet<HandbookKeyword> getCritKeywords() {
		return mergeSortedSets(
				svc1.getCritKeywords(), svc2.getCritKeywords());
	}

	@Override
	public CritMainDiff getCritMainDiff(int dicKey) {
		// Follows the keyed pattern; a crit main diff held only by svc2 is reached through the
		// fallback branch.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getCritMainDiff(dicKey) : svc2.getCritMainDiff(dicKey);
	}

	@Override
	public SortedSet<CritMainDiff> getCritMainDiffs() {
		return mergeSortedSets(
				svc1.getCritMainDiffs(), svc2.getCritMainDiffs());
	}

	@Override
	public CritPurpose getCritPurpose(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getCritPurpose(dicKey) : svc2.getCritPurpose(dicKey);
	}

	@Override
	public SortedSet<CritPurpose> getCritPurposes() {
		return mergeSortedSets(
				svc1.getCritPurposes(), svc2.getCritPurposes());
	}

	@Override
	public DicNode<DataLibrary> getDataLibrariesTree() {
		// Data library tree comes from svc1 alone, while getDataLibrary below can still answer
		// from svc2.
		return svc1.getDataLibrariesTree();
	}

	@Override
	public DataLibrary getDataLibrary(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getDataLibrary(dicKey) : svc2.getDataLibrary(dicKey);
	}

	@Override
	public org.brametro.dice.domain.DetectorType getDetectorType(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getDetectorType(dicKey) : svc2.getDetectorType(dicKey);
	}

	@Override
	public SortedSet<org.brametro.dice.domain.DetectorType> getDetectorTypes() {
		// Detector types from both services merged by natural ordering.
		return mergeSortedSets(
				svc1.getDetectorTypes(), svc2.getDetectorTypes());
	}

	@Override
	public Evaluator getEvaluator(int dicKey) {
		// The evaluator, independent reviewer and internal reviewer getters all route on the same
		// existsDicEntry test. A key svc1 holds therefore sends all three calls to svc1.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getEvaluator(dicKey) : svc2.getEvaluator(dicKey);
	}

	@Override
	public SortedSet<Evaluator> getEvaluators() {
		return mergeSortedSets(
				svc1.getEvaluators(), svc2.getEvaluators());
	}

	@Override
	public DicNode<Facility> getFacilitiesTree() {
		// Facilities tree from svc1 only; getFacility still falls back to svc2.
		return svc1.getFacilitiesTree();
	}

	@Override
	public Facility getFacility(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getFacility(dicKey) : svc2.getFacility(dicKey);
	}

	@Override
	public FissileMaterial getFissileMaterial(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getFissileMaterial(dicKey) : svc2.getFissileMaterial(dicKey);
	}

	@Override
	public DicNode<FissileMaterial> getFissileMaterialsTree() {
		// Fissile material tree from svc1 only.
		return svc1.getFissileMaterialsTree();
	}

	@Override
	public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
		// Fuel unit geometry tree from svc1 only.
		return svc1.getFuelUnitGeometriesTree();
	}

	@Override
	public FuelUnitGeometry getFuelUnitGeometry(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getFuelUnitGeometry(dicKey) : svc2.getFuelUnitGeometry(dicKey);
	}

	@Override
	public SortedSet<Evaluator> getFundEvaluators() {
		// Fund evaluators from both services, unioned and sorted.
		return mergeSortedSets(
				svc1.getFundEvaluators(), svc2.getFundEvaluators());
	}

	@Override
	public SortedSet<Evaluator> getFundIndependentReviewers() {
		return mergeSortedSets(
				svc1.getFundIndependentReviewers(), svc2.getFundIndependentReviewers());
	}

	@Override
	public SortedSet<Evaluator> getFundInternalReviewers() {
		return mergeSortedSets(
				svc1.getFundInternalReviewers(), svc2.getFundInternalReviewers());
	}

	@Override
	public SortedSet<HandbookKeyword> getFundKeywords() {
		return mergeSortedSets(
				svc1.getFundKeywords(), svc2.getFundKeywords());
	}

	@Override
	public FundPurpose getFundPurpose(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getFundPurpose(dicKey) : svc2.getFundPurpose(dicKey);
	}

	@Override
	public SortedSet<FundPurpose> getFundPurposes() {
		return mergeSortedSets(
				svc1.getFundPurposes(), svc2.getFundPurposes());
	}

	@Override
	public Evaluator getIndependentReviewer(int dicKey) {
		// Uses the general dictionary key test, so the route does not depend on whether the entry
		// is a reviewer.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getIndependentReviewer(dicKey) : svc2.getIndependentReviewer(dicKey);
	}

	@Override
	public Evaluator getInternalReviewer(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getInternalReviewer(dicKey) : svc2.getInternalReviewer(dicKey);
	}

	@Override
	public Isotope getIsotope(String symbol) {
		// Isotopes route on existsIsotope(symbol) rather than existsDicEntry, so a symbol svc1
		// does not know goes to svc2.
		return svc1.existsIsotope(symbol) ? 
			   svc1.getIsotope(symbol) : svc2.getIsotope(symbol);
	}

	@Override
	public Isotope getIsotope(int z, int a, int state) {
		// Same routing keyed on the numeric triple; svc1 is consulted twice when it holds the
		// isotope.
		return svc1.existsIsotope(z, a, state) ? 
			   svc1.getIsotope(z, a, state) : svc2.getIsotope(z, a, state);
	}

	@Override
	public SortedSet<Isotope> getIsotopes() {
		// Isotopes that compare equal keep svc1's instance in the union.
		return mergeSortedSets(
				svc1.getIsotopes(), svc2.getIsotopes());
	}

	@Override
	public SortedSet<Isotope> getIsotopesFuelRegion() {
		return mergeSortedSets(
				svc1.getIsotopesFuelRegion(), svc2.getIsotopesFuelRegion());
	}

	@Override
	public SortedSet<Isotope> getIsotopesCaptures() {
		return mergeSortedSets(
				svc1.getIsotopesCaptures(), svc2.getIsotopesCaptures());
	}

	@Override
	public SortedSet<Isotope> getIsotopesFissions() {
		return mergeSortedSets(
				svc1.getIsotopesFissions(), svc2.getIsotopesFissions());
	}

	@Override
	public SortedSet<Isotope> getIsotopesOfModeratorMaterials(
			Set<ModeratorMaterial> moderatorMaterials) {
		// The same moderator material set is passed unchanged to both services, and their isotope
		// sets are unioned.
		return mergeSortedSets(
				svc1.getIsotopesOfModeratorMaterials(moderatorMaterials),
				svc2.getIsotopesOfModeratorMaterials(moderatorMaterials));
	}

	@Override
	public SortedSet<Isotope> getIsotopesSensitivities() {
		return mergeSortedSets(
				svc1.getIsotopesSensitivities(), svc2.getIsotopesSensitivities());
	}

	@Override
	public ModeratingRatioType getModeratingRatioType(int dicKey) {
		// Keyed pattern on the general dictionary key.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getModeratingRatioType(dicKey) : svc2.getModeratingRatioType(dicKey);
	}

	@Override
	public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
		return mergeSortedSets(
				svc1.getModeratingRatioTypes(), svc2.getModeratingRatioTypes());
	}

	@Override
	public ModeratorMaterial getModeratorMaterial(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getModeratorMaterial(dicKey) : svc2.getModeratorMaterial(dicKey);
	}

	@Override
	public SortedSet<ModeratorMaterial> getModeratorMaterials() {
		// Union of moderator materials under their natural ordering.
		return mergeSortedSets(
				svc1.getModeratorMaterials(), svc2.getModeratorMaterials());
	}

	@Override
	public NabsSolid getNabsSolid(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getNabsSolid(dicKey) : svc2.getNabsSolid(dicKey);
	}

	@Override
	public DicNode<NabsSolid> getNabsSolidsTree() {
		// Solid absorber tree from svc1 only.
		return svc1.getNabsSolidsTree();
	}

	@Override
	public NabsSoluble getNabsSoluble(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getNabsSoluble(dicKey) : svc2.getNabsSoluble(dicKey);
	}

	@Override
	public DicNode<NabsSoluble> getNabsSolublesTree() {
		// Soluble absorber tree from svc1 only.
		return svc1.getNabsSolublesTree();
	}

	@Override
	public ReflectorMaterial getReflectorMaterial(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getReflectorMaterial(dicKey) : svc2.getReflectorMaterial(dicKey);
	}

	@Override
	public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
		// Reflector material tree from svc1 only.
		return svc1.getReflectorMaterialsTree();
	}

	@Override
	public SeparatorMaterial getSeparatorMaterial(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSeparatorMaterial(dicKey) : svc2.getSeparatorMaterial(dicKey);
	}

	@Override
	public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
		// Separator material tree from svc1 only.
		return svc1.getSeparatorMaterialsTree();
	}

	@Override
	public SortedSet<org.brametro.dice.domain.SourceGeometry> getSourceGeometries() {
		// Source geometries merged from both services.
		return mergeSortedSets(
				svc1.getSourceGeometries(), svc2.getSourceGeometries());
	}

	@Override
	public org.brametro.dice.domain.SourceGeometry getSourceGeometry(int dicKey) {
		// Source getters follow the keyed pattern, so svc1 answers every key it holds.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSourceGeometry(dicKey) : svc2.getSourceGeometry(dicKey);
	}

	@Override
	public org.brametro.dice.domain.SourceParticle getSourceParticle(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSourceParticle(dicKey) : svc2.getSourceParticle(dicKey);
	}

	@Override
	public SortedSet<org.brametro.dice.domain.SourceParticle> getSourceParticles() {
		return mergeSortedSets(
				svc1.getSourceParticles(), svc2.getSourceParticles());
	}

	@Override
	public org.brametro.dice.domain.SourceTimeDep getSourceTimeDep(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSourceTimeDep(dicKey) : svc2.getSourceTimeDep(dicKey);
	}

	@Override
	public SortedSet<org.brametro.dice.domain.SourceTimeDep> getSourceTimeDeps() {
		return mergeSortedSets(
				svc1.getSourceTimeDeps(), svc2.getSourceTimeDeps());
	}

	@Override
	public org.brametro.dice.domain.SourceType getSourceType(int dicKey) {
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSourceType(dicKey) : svc2.getSourceType(dicKey);
	}

	@Override
	public SortedSet<org.brametro.dice.domain.SourceType> getSourceTypes() {
		return mergeSortedSets(
				svc1.getSourceTypes(), svc2.getSourceTypes());
	}

	@Override
	public org.brametro.dice.domain.TargetMaterial getTargetMaterial(int dicKey) {
		// Keyed pattern; svc2 answers keys svc1 lacks, including keys neither holds.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getTargetMaterial(dicKey) : svc2.getTargetMaterial(dicKey);
	}

	@Override
	public SortedSet<org.brametro.dice.domain.TargetMaterial> getTargetMaterials() {
		return mergeSortedSets(
				svc1.getTargetMaterials(), svc2.getTargetMaterials());
	}

	@Override
	public SensReaction getSensReaction(int dicKey) {
		// Keyed pattern for sensitivity reactions.
		return svc1.existsDicEntry(dicKey) ? 
			   svc1.getSensReaction(dicKey) : svc2.getSensReaction(dicKey);
	}

	@Override
	public SortedSet<SensReaction> getSensReactions() {
		// Sensitivity reactions unioned; equal ones keep svc1's instance.
		return mergeSortedSets(
				svc1.getSensReactions(), svc2.getSensReactions());
	}

	@Override
	public boolean existsDicEntry(int dicKey) {
		// True when either service holds the key; svc2 is skipped when svc1 already has it.
		return svc1.existsDicEntry(dicKey) || svc2.existsDicEntry(dicKey);
	}

	@Override
	public <DE extends DicEntry> DE loadDicEntry(int dicKey) {
		// The caller's target type fixes DE and nothing here checks it, so a mismatched entry
		// fails with ClassCastException at the call site. The same svc1-first routing as the typed
		// getters applies.
		if (svc1.existsDicEntry(dicKey)) {
			return svc1.loadDicEntry(dicKey);
		} else {
			return svc2.loadDicEntry(dicKey);
		}
	}

}
