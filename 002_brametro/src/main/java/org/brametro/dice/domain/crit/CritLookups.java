/*
 * Gathers every lookup collection the criticality screens need into one serializable holder: six
 * sorted sets of evaluators, reviewers, differences, purposes and keywords, ten DicNode trees, and
 * eight sorted sets of materials, reactions and isotopes. The first constructor pulls each
 * collection from a DICELookupsService in one pass. The second builds a combined holder from two
 * existing ones through DICELookupsServiceMux.mergeSortedSets. No field is reassigned after
 * construction, so a holder is a snapshot of what its sources returned, and fresh data needs a new
 * instance.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.util.SortedSet;

import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.connection.mux.DICELookupsServiceMux;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.handbook.domain.HandbookKeyword;

/**
 * Holds the lookup sets and trees used for criticality data, all fixed when the object is built.
 */
public class CritLookups implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/* Properties */

	private final SortedSet<Evaluator> critEvaluators;
	/**
	 * Reviewers are kept in two sets apart from the evaluators, though all three hold Evaluator.
	 * The merge constructor keeps them apart by merging each set only with the same set of the
	 * other holder.
	 */
	private final SortedSet<Evaluator> critIndependentReviewers;
	private final SortedSet<Evaluator> critInternalReviewers;
	private final SortedSet<CritMainDiff> critMainDiffs;
	private final SortedSet<CritPurpose> critPurposes;
	private final SortedSet<HandbookKeyword> critKeywords;
	/**
	 * From here to dataLibrariesTree each field is a single DicNode rather than a SortedSet, so it
	 * cannot go through mergeSortedSets and is copied instead.
	 */
	private final DicNode<Facility> facilitiesTree;
	private final DicNode<FissileMaterial> fissileMaterialsTree;
	private final DicNode<CoreGeometry> coreGeometriesTree;
	private final DicNode<FuelUnitGeometry> fuelUnitGeometriesTree;
	private final DicNode<ReflectorMaterial> reflectorMaterialsTree;
	private final DicNode<SeparatorMaterial> separatorMaterialsTree;
	private final DicNode<NabsSolid> nabsSolidsTree;
	private final DicNode<NabsSoluble> nabsSolublesTree;
	private final DicNode<CodeName> codeNamesTree;
	private final DicNode<DataLibrary> dataLibrariesTree;
	private final SortedSet<ModeratorMaterial> moderatorMaterials;
	private final SortedSet<ModeratingRatioType> moderatingRatioTypes;
	private final SortedSet<CladdingMaterial> claddingMaterials;
	private final SortedSet<SensReaction> sensReactions;
	private final SortedSet<Isotope> isotopesFuelRegion;
	private final SortedSet<Isotope> isotopesSensitivities;
	private final SortedSet<Isotope> isotopesCaptures;
	private final SortedSet<Isotope> isotopesFissions;

	// Constructors and related methods

	public CritLookups(DICELookupsService lookupsService) {
		// Each service getter is called exactly once, in field order, and its result is stored as
		// is. Whatever the service returns, including null or an empty set, becomes the field
		// value without checks or copies.
		this.critEvaluators = lookupsService.getCritEvaluators();
		this.critIndependentReviewers = lookupsService.getCritIndependentReviewers();
		this.critInternalReviewers = lookupsService.getCritInternalReviewers();
		this.critMainDiffs = lookupsService.getCritMainDiffs();
		this.critPurposes = lookupsService.getCritPurposes();
		this.critKeywords = lookupsService.getCritKeywords();
		this.facilitiesTree = lookupsService.getFacilitiesTree();
		this.fissileMaterialsTree = lookupsService.getFissileMaterialsTree();
		this.coreGeometriesTree = lookupsService.getCoreGeometriesTree();
		this.fuelUnitGeometriesTree = lookupsService.getFuelUnitGeometriesTree();
		this.reflectorMaterialsTree = lookupsService.getReflectorMaterialsTree();
		this.separatorMaterialsTree = lookupsService.getSeparatorMaterialsTree();
		this.nabsSolidsTree = lookupsService.getNabsSolidsTree();
		this.nabsSolublesTree = lookupsService.getNabsSolublesTree();
		this.codeNamesTree = lookupsService.getCodeNamesTree();
		this.dataLibrariesTree = lookupsService.getDataLibrariesTree();
		this.moderatorMaterials = lookupsService.getModeratorMaterials();
		this.moderatingRatioTypes = lookupsService.getModeratingRatioTypes();
		this.claddingMaterials = lookupsService.getCladdingMaterials();
		this.sensReactions = lookupsService.getSensReactions();
		this.isotopesFuelRegion = lookupsService.getIsotopesFuelRegion();
		this.isotopesSensitivities = lookupsService.getIsotopesSensitivities();
		this.isotopesCaptures = lookupsService.getIsotopesCaptures();
		this.isotopesFissions = lookupsService.getIsotopesFissions();
	}

	/**
	 * Combines two lookup holders field by field, using mergeSortedSets for every set. The trees
	 * are not merged: only x's trees are kept and y's are ignored, so argument order matters.
	 */
	public CritLookups(CritLookups x, CritLookups y) {
		// Both x and y must be non-null, as their fields are read directly. For every set, x's
		// field is passed first and y's second, so any order the merge depends on is fixed here.
		this.critEvaluators =
			DICELookupsServiceMux.mergeSortedSets(x.critEvaluators, y.critEvaluators);
		this.critIndependentReviewers =
			DICELookupsServiceMux.mergeSortedSets(x.critIndependentReviewers, y.critIndependentReviewers);
		this.critInternalReviewers =
			DICELookupsServiceMux.mergeSortedSets(x.critInternalReviewers, y.critInternalReviewers);
		this.critMainDiffs =
			DICELookupsServiceMux.mergeSortedSets(x.critMainDiffs, y.critMainDiffs);
		this.critPurposes =
			DICELookupsServiceMux.mergeSortedSets(x.critPurposes, y.critPurposes);
		this.critKeywords =
			DICELookupsServiceMux.mergeSortedSets(x.critKeywords, y.critKeywords);
		// A tree that only y holds is dropped, and a null tree in x stays null in the result.
		this.facilitiesTree = x.facilitiesTree;
		this.fissileMaterialsTree = x.fissileMaterialsTree;
		this.coreGeometriesTree = x.coreGeometriesTree;
		this.fuelUnitGeometriesTree = x.fuelUnitGeometriesTree;
		this.reflectorMaterialsTree = x.reflectorMaterialsTree;
		this.separatorMaterialsTree = x.separatorMaterialsTree;
		this.nabsSolidsTree = x.nabsSolidsTree;
		this.nabsSolublesTree = x.nabsSolublesTree;
		this.codeNamesTree = x.codeNamesTree;
		this.dataLibrariesTree = x.dataLibrariesTree;
		this.moderatorMaterials =
			DICELookupsServiceMux.mergeSortedSets(x.moderatorMaterials, y.moderatorMaterials);
		this.moderatingRatioTypes =
			DICELookupsServiceMux.mergeSortedSets(x.moderatingRatioTypes, y.moderatingRatioTypes);
		this.claddingMaterials =
			DICELookupsServiceMux.mergeSortedSets(x.claddingMaterials, y.claddingMaterials);
		this.sensReactions =
			DICELookupsServiceMux.mergeSortedSets(x.sensReactions, y.sensReactions);
		this.isotopesFuelRegion =
			DICELookupsServiceMux.mergeSortedSets(x.isotopesFuelRegion, y.isotopesFuelRegion);
		this.isotopesSensitivities =
			DICELookupsServiceMux.mergeSortedSets(x.isotopesSensitivities, y.isotopesSensitivities);
		this.isotopesCaptures =
			DICELookupsServiceMux.mergeSortedSets(x.isotopesCaptures, y.isotopesCaptures);
		this.isotopesFissions =
			DICELookupsServiceMux.mergeSortedSets(x.isotopesFissions, y.isotopesFissions);
	}

	/* Properties */

	public SortedSet<Evaluator> getCritEvaluators() {
		// Each getter returns the stored object itself, so every caller shares it with this holder
		// and, for a holder built from a service, with whatever that service returned.
		return critEvaluators;
	}

	public SortedSet<Evaluator> getCritIndependentReviewers() {
		return critIndependentReviewers;
	}

	public SortedSet<Evaluator> getCritInternalReviewers() {
		return critInternalReviewers;
	}

	public SortedSet<CritMainDiff> getCritMainDiffs() {
		return critMainDiffs;
	}

	public SortedSet<CritPurpose> getCritPurposes() {
		return critPurposes;
	}

	public SortedSet<HandbookKeyword> getCritKeywords() {
		return critKeywords;
	}

	/**
	 * Returns the node received from the service or, for a merged holder, the node of its first
	 * argument.
	 */
	public DicNode<Facility> getFacilitiesTree() {
		return facilitiesTree;
	}

	public DicNode<FissileMaterial> getFissileMaterialsTree() {
		return fissileMaterialsTree;
	}

	public DicNode<CoreGeometry> getCoreGeometriesTree() {
		return coreGeometriesTree;
	}

	public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
		return fuelUnitGeometriesTree;
	}

	public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
		return reflectorMaterialsTree;
	}

	public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
		return separatorMaterialsTree;
	}

	public DicNode<NabsSolid> getNabsSolidsTree() {
		return nabsSolidsTree;
	}

	public DicNode<NabsSoluble> getNabsSolublesTree() {
		return nabsSolublesTree;
	}

	public DicNode<CodeName> getCodeNamesTree() {
		return codeNamesTree;
	}

	public DicNode<DataLibrary> getDataLibrariesTree() {
		return dataLibrariesTree;
	}

	public SortedSet<ModeratorMaterial> getModeratorMaterials() {
		return moderatorMaterials;
	}

	public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
		return moderatingRatioTypes;
	}

	public SortedSet<CladdingMaterial> getCladdingMaterials() {
		return claddingMaterials;
	}

	public SortedSet<SensReaction> getSensReactions() {
		return sensReactions;
	}

	/**
	 * The four isotope getters return separate sets; nothing here combines them, so a caller must
	 * pick the set that fits its use.
	 */
	public SortedSet<Isotope> getIsotopesFuelRegion() {
		return isotopesFuelRegion;
	}

	public SortedSet<Isotope> getIsotopesSensitivities() {
		return isotopesSensitivities;
	}

	public SortedSet<Isotope> getIsotopesCaptures() {
		return isotopesCaptures;
	}

	public SortedSet<Isotope> getIsotopesFissions() {
		return isotopesFissions;
	}

}
