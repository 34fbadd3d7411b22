/*
 * Gathers the sorted reference sets offered when editing fund evaluations: evaluators, the two
 * kinds of reviewer, purposes, keywords, and source, target and detector options. One constructor
 * fills all ten from a DICELookupsService. The other combines two existing instances field by
 * field with DICELookupsServiceMux.mergeSortedSets. The fields are final, but the sets are stored
 * and returned as received, with no copy made here, so callers share them.
 */
package org.brametro.dice.domain.fund;

import java.io.Serializable;
import java.util.SortedSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.connection.mux.DICELookupsServiceMux;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;

public class FundLookups implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Evaluators, independent reviewers and internal reviewers are three separate Evaluator sets,
	 * each fetched by its own service call.
	 */
	private final SortedSet<Evaluator> fundEvaluators;

	private final SortedSet<Evaluator> fundIndependentReviewers;

	private final SortedSet<Evaluator> fundInternalReviewers;

	private final SortedSet<FundPurpose> fundPurposes;

	/**
	 * Keywords are HandbookKeyword entries here, while FundEvaluation keeps its keywords as plain
	 * strings.
	 */
	private final SortedSet<HandbookKeyword> fundKeywords;

	/**
	 * This and the next four sets use types from the general domain package rather than the fund
	 * one.
	 */
	private final SortedSet<TargetMaterial> targetMaterials;

	private final SortedSet<SourceParticle> sourceParticles;

	private final SortedSet<SourceTimeDep> sourceTimeDeps;

	private final SortedSet<SourceGeometry> sourceGeometries;

	private final SortedSet<DetectorType> detectorTypes;

	/**
	 * Makes one service call per field and stores each result directly. A failure in any call
	 * aborts construction.
	 */
	public FundLookups(DICELookupsService ls) {
		fundEvaluators = ls.getFundEvaluators();
		fundIndependentReviewers = ls.getFundIndependentReviewers();
		fundInternalReviewers = ls.getFundInternalReviewers();
		fundPurposes = ls.getFundPurposes();
		fundKeywords = ls.getFundKeywords();
		targetMaterials = ls.getTargetMaterials();
		sourceParticles = ls.getSourceParticles();
		sourceTimeDeps = ls.getSourceTimeDeps();
		sourceGeometries = ls.getSourceGeometries();
		detectorTypes = ls.getDetectorTypes();
	}

	/**
	 * Each field of l1 is merged only with the same field of l2, and the argument order reaches
	 * mergeSortedSets unchanged. A null l1 or l2 throws NullPointerException on the first field
	 * access.
	 */
	public FundLookups(FundLookups l1, FundLookups l2) {
		fundEvaluators = DICELookupsServiceMux.mergeSortedSets(l1.fundEvaluators, l2.fundEvaluators);
		fundIndependentReviewers = DICELookupsServiceMux.mergeSortedSets(l1.fundIndependentReviewers,
				l2.fundIndependentReviewers);
		fundInternalReviewers = DICELookupsServiceMux.mergeSortedSets(l1.fundInternalReviewers,
				l2.fundInternalReviewers);
		fundPurposes = DICELookupsServiceMux.mergeSortedSets(l1.fundPurposes, l2.fundPurposes);
		fundKeywords = DICELookupsServiceMux.mergeSortedSets(l1.fundKeywords, l2.fundKeywords);
		targetMaterials = DICELookupsServiceMux.mergeSortedSets(l1.targetMaterials, l2.targetMaterials);
		sourceParticles = DICELookupsServiceMux.mergeSortedSets(l1.sourceParticles, l2.sourceParticles);
		sourceTimeDeps = DICELookupsServiceMux.mergeSortedSets(l1.sourceTimeDeps, l2.sourceTimeDeps);
		sourceGeometries = DICELookupsServiceMux.mergeSortedSets(l1.sourceGeometries, l2.sourceGeometries);
		detectorTypes = DICELookupsServiceMux.mergeSortedSets(l1.detectorTypes, l2.detectorTypes);
	}

	public SortedSet<Evaluator> getFundEvaluators() {
		return fundEvaluators;
	}

	public SortedSet<Evaluator> getFundIndependentReviewers() {
		return fundIndependentReviewers;
	}

	public SortedSet<Evaluator> getFundInternalReviewers() {
		return fundInternalReviewers;
	}

	public SortedSet<FundPurpose> getFundPurposes() {
		return fundPurposes;
	}

	public SortedSet<HandbookKeyword> getFundKeywords() {
		return fundKeywords;
	}

	public SortedSet<TargetMaterial> getTargetMaterials() {
		return targetMaterials;
	}

	public SortedSet<SourceParticle> getSourceParticles() {
		return sourceParticles;
	}

	public SortedSet<SourceTimeDep> getSourceTimeDeps() {
		return sourceTimeDeps;
	}

	public SortedSet<SourceGeometry> getSourceGeometries() {
		return sourceGeometries;
	}

	public SortedSet<DetectorType> getDetectorTypes() {
		return detectorTypes;
	}

}
