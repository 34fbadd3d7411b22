/*
 * Bundles the selection lists an alarm evaluation needs: evaluators, both kinds of reviewers, main
 * differences, purposes, keywords, source and detector categories, and a facilities tree. One
 * constructor loads each list from a DICELookupsService. The other combines two existing bundles
 * by merging each pair of sorted sets through DICELookupsServiceMux.mergeSortedSets, except the
 * facilities tree, which is taken from the first bundle only. Every field is final, so an
 * instance's references are fixed at construction and are only read through the getters.
 */
package org.brametro.dice.domain.alarm;

import java.io.Serializable;
import java.util.SortedSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.connection.mux.DICELookupsServiceMux;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;

public class AlarmLookups implements Serializable {
	
	public static final long serialVersionUID = 4920538032656433989L;

	/* Properties */
	
	private final SortedSet<Evaluator> alarmEvaluators;
	private final SortedSet<Evaluator> alarmIndependentReviewers;
	private final SortedSet<Evaluator> alarmInternalReviewers;
	private final SortedSet<AlarmMainDiff> alarmMainDiffs;
	private final SortedSet<AlarmPurpose> alarmPurposes;
	/**
	 * A single tree rather than a sorted set, which is why the merging constructor copies it
	 * instead of merging it.
	 */
	private final DicNode<Facility> facilitiesTree;
	private final SortedSet<HandbookKeyword> alarmKeywords;
	private final SortedSet<SourceParticle> sourceParticles;
	private final SortedSet<SourceTimeDep> sourceTimeDeps;
	private final SortedSet<SourceGeometry> sourceGeometries;
	private final SortedSet<DetectorType> detectorTypes;
	
	// Constructors and related methods
	
	public AlarmLookups(DICELookupsService lookupsService) {
		this.alarmEvaluators = lookupsService.getAlarmEvaluators();
		this.alarmIndependentReviewers = lookupsService.getAlarmIndependentReviewers();
		this.alarmInternalReviewers = lookupsService.getAlarmInternalReviewers();
		this.alarmMainDiffs = lookupsService.getAlarmMainDiffs();
		this.alarmPurposes = lookupsService.getAlarmPurposes();
		this.facilitiesTree = lookupsService.getFacilitiesTree();
		this.alarmKeywords = lookupsService.getAlarmKeywords();
		this.sourceParticles = lookupsService.getSourceParticles();
		this.sourceTimeDeps = lookupsService.getSourceTimeDeps();
		this.sourceGeometries = lookupsService.getSourceGeometries();
		this.detectorTypes = lookupsService.getDetectorTypes();
	}

	/**
	 * Combines lookups from two sources. Argument order only matters for the facilities tree,
	 * which comes from x. Neither argument may be null, because fields of both are read directly.
	 */
	public AlarmLookups(AlarmLookups x, AlarmLookups y) {

		this.alarmEvaluators =
			DICELookupsServiceMux.mergeSortedSets(x.alarmEvaluators, y.alarmEvaluators);
		this.alarmIndependentReviewers =
			DICELookupsServiceMux.mergeSortedSets(x.alarmIndependentReviewers, y.alarmIndependentReviewers);
		this.alarmInternalReviewers =
			DICELookupsServiceMux.mergeSortedSets(x.alarmInternalReviewers, y.alarmInternalReviewers);
		this.alarmMainDiffs =
			DICELookupsServiceMux.mergeSortedSets(x.alarmMainDiffs, y.alarmMainDiffs);
		this.alarmPurposes =
			DICELookupsServiceMux.mergeSortedSets(x.alarmPurposes, y.alarmPurposes);
		// The trees are not merged and y's facilities tree is ignored, so the bundle whose tree
		// should be kept must be passed first.
		this.facilitiesTree =
			x.facilitiesTree;
		this.alarmKeywords =
			DICELookupsServiceMux.mergeSortedSets(x.alarmKeywords, y.alarmKeywords);
		this.sourceParticles =
			DICELookupsServiceMux.mergeSortedSets(x.sourceParticles, y.sourceParticles);
		this.sourceTimeDeps =
			DICELookupsServiceMux.mergeSortedSets(x.sourceTimeDeps, y.sourceTimeDeps);
		this.sourceGeometries =
			DICELookupsServiceMux.mergeSortedSets(x.sourceGeometries, y.sourceGeometries);
		this.detectorTypes =
			DICELookupsServiceMux.mergeSortedSets(x.detectorTypes, y.detectorTypes);
		
	}
	
	/* Properties */
	
	public SortedSet<Evaluator> getAlarmEvaluators() {
		// Returns the stored set itself, as do all the getters below, rather than a copy.
		return alarmEvaluators;
	}

	public SortedSet<Evaluator> getAlarmIndependentReviewers() {
		return alarmIndependentReviewers;
	}

	public SortedSet<Evaluator> getAlarmInternalReviewers() {
		return alarmInternalReviewers;
	}

	public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
		return alarmMainDiffs;
	}

	public SortedSet<AlarmPurpose> getAlarmPurposes() {
		return alarmPurposes;
	}

	public DicNode<Facility> getFacilitiesTree() {
		return facilitiesTree;
	}

	public SortedSet<HandbookKeyword> getAlarmKeywords() {
		return alarmKeywords;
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
