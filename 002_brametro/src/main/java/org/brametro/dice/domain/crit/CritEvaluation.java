/*
 * Mutable, serializable record of one criticality evaluation, with plain properties and a case map
 * keyed by numeric case id that addCase, removeCase and changeCaseId keep consistent. Cases may
 * carry another evaluation's id; getXRefsEvalIds and isTrueXRefsGroup read those ids to tell
 * whether the evaluation groups cases from several evaluations. The case map and the correlation
 * and picture lists are final, so callers change their content, never the instance. The other list
 * properties start empty, but their setters may replace them, even with null.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.handbook.domain.files.HandbookFile;

/**
 * Criticality evaluation: its own data, its cases, the evaluations it is correlated with and its
 * pictures.
 */
public class CritEvaluation implements Serializable {

	/**
	 * Fixed, so serialized evaluations stay readable as long as the fields remain compatible.
	 */
	public static final long serialVersionUID = 4920538032656433989L;

	/* Properties */

	private final CritEvalId id;
	private Boolean acceptable;
	private Boolean complete;
	private Facility countryLabFacility;
	private String title;
	private List<CritPurpose> purposes;
	private Date dateApproved;
	private Date dateRevised;
	private Integer revisionNo;
	/**
	 * Set on its own; adding or removing cases never changes this value.
	 */
	private Integer casesNumber;
	private List<Evaluator> evaluators;
	private List<Evaluator> internalReviewers;
	private List<Evaluator> independentReviewers;
	private List<CritMainDiff> mainDiffs;
	private List<String> references;
	private List<String> keywords;
	private CoreGeometry coreGeometry;
	private String coreDescription;
	/**
	 * Sorted by numeric case id. Each key must equal the numeric part of that case's id, which
	 * addCase and changeCaseId keep in step.
	 */
	private final SortedMap<Integer, CritCase> casesMap;
	/**
	 * Filled and sorted by the services after loading; handed out as is by getCorrelatedEvals.
	 */
	private final List<CritEvalCorrelation> correlatedEvals;
	/**
	 * Filled by the services after loading; handed out as is by getPictures.
	 */
	private final List<HandbookFile<CritEvalPicId>> pictures;
	private Date neaUpdate;
	/**
	 * A primitive int, so it reads 0 until set, unlike the Boolean and Integer properties, which
	 * start null.
	 */
	private int neaUpdatedBy;

	// Constructors and related methods

	public CritEvaluation(CritEvalId evalId) {
		// Every collection starts empty rather than null, so callers can add to it through the
		// getters right away.
		this.id = evalId;
		this.purposes = new ArrayList<CritPurpose>();
		this.evaluators = new ArrayList<Evaluator>();
		this.internalReviewers = new ArrayList<Evaluator>();
		this.independentReviewers = new ArrayList<Evaluator>();
		this.mainDiffs = new ArrayList<CritMainDiff>();
		this.references = new ArrayList<String>();
		this.keywords = new ArrayList<String>();
		this.casesMap = new TreeMap<Integer, CritCase>();
		this.correlatedEvals = new ArrayList<CritEvalCorrelation>();
		this.pictures = new ArrayList<HandbookFile<CritEvalPicId>>();
	}

	// Read-only properties

	public CritEvalId getId() {
		return id;
	}

	// Methods

	public void addCase(CritEvalId evalId, int caseNumericId) {
		// Rejects duplicates so an existing case is never silently replaced.
		if (casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException("Case " + caseNumericId + " already present");
		}

		// The case id uses the evalId passed in, which may differ from this evaluation's id. Cases
		// from other evaluations enter this way and are counted by getXRefsEvalIds.
		CritCaseId newCaseId = CritCaseId.create(evalId, caseNumericId);
		// The new case carries nothing but its id.
		CritCase newCase = new CritCase();
		newCase.setId(newCaseId);
		casesMap.put(caseNumericId, newCase);
	}

	/**
	 * A missing id throws instead of being silently ignored, which is what Map.remove alone would
	 * do.
	 */
	public void removeCase(Integer caseNumericId) {
		if (!casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException("Case " + caseNumericId + " not present");
		}

		casesMap.remove(caseNumericId);
	}

	/**
	 * Example: changeCaseId(3, 7) moves the case from key 3 to key 7 and changes its id's numeric
	 * part from 3 to 7. Both checks run before anything changes, so a rejected call leaves the map
	 * as it was.
	 */
	public void changeCaseId(int fromNumericId, int toNumericId) {
		if (!casesMap.containsKey(fromNumericId)) {
			throw new IllegalArgumentException("Case " + fromNumericId + " not present");
		}
		if (casesMap.containsKey(toNumericId)) {
			throw new IllegalArgumentException("Case " + toNumericId + " already present");
		}

		// Keeps the case's own evaluation id and changes only its numeric part. CritCase.setId
		// renames its subcases too.
		CritCase critCase = casesMap.remove(fromNumericId);
		critCase.setId(CritCaseId.create(critCase.getId().getEvalId(), toNumericId));
		// Reinserted under the new key, so the sorted order follows the new number.
		casesMap.put(toNumericId, critCase);
	}

	/**
	 * Always contains this evaluation's own id, so the size is at least 1 even with no cases.
	 */
	public Set<CritEvalId> getXRefsEvalIds() {
		// A set, so several cases from the same evaluation count once: cases of evaluations A, A
		// and B inside evaluation A give {A, B}, size 2.
		Set<CritEvalId> evalIds = new HashSet<CritEvalId>();
		for (CritCase critCase : casesMap.values()) {
			evalIds.add(critCase.getId().getEvalId());
		}
		evalIds.add(this.id);
		return evalIds;
	}

	/**
	 * Rebuilds the whole id set on each call, so its cost grows with the number of cases.
	 */
	public boolean isTrueXRefsGroup() {
		// True only when at least one case belongs to a different evaluation.
		return getXRefsEvalIds().size() > 1;
	}

	/* Properties */

	public Date getNeaUpdate() {
		return neaUpdate;
	}

	/**
	 * The Date is stored as given, so this object and the caller share the same mutable instance.
	 */
	public void setNeaUpdate(Date neaUpdate) {
		this.neaUpdate = neaUpdate;
	}

	public int getNeaUpdatedBy() {
		return neaUpdatedBy;
	}

	public void setNeaUpdatedBy(int neaUpdatedBy) {
		this.neaUpdatedBy = neaUpdatedBy;
	}

	/**
	 * A Boolean, so null is a third state beside true and false, and it is the value until a
	 * setter is called.
	 */
	public Boolean getAcceptable() {
		return acceptable;
	}

	public void setAcceptable(Boolean acceptable) {
		this.acceptable = acceptable;
	}

	/**
	 * This is the live map, so puts made through it skip the duplicate checks and the key/id
	 * pairing.
	 */
	public SortedMap<Integer, CritCase> getCasesMap() {
		return casesMap;
	}

	public Boolean getComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public Date getDateApproved() {
		return dateApproved;
	}

	public void setDateApproved(Date dateApproved) {
		this.dateApproved = dateApproved;
	}

	public Date getDateRevised() {
		return dateRevised;
	}

	public void setDateRevised(Date dateRevised) {
		this.dateRevised = dateRevised;
	}

	public List<Evaluator> getEvaluators() {
		return evaluators;
	}

	/**
	 * Stores the given list itself, so later changes to that list show here; null is accepted and
	 * then returned by getEvaluators.
	 */
	public void setEvaluators(List<Evaluator> evaluators) {
		this.evaluators = evaluators;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<CritMainDiff> getMainDiffs() {
		return mainDiffs;
	}

	public void setMainDiffs(List<CritMainDiff> mainDiffs) {
		this.mainDiffs = mainDiffs;
	}

	public List<CritPurpose> getPurposes() {
		return purposes;
	}

	public void setPurposes(List<CritPurpose> purposes) {
		this.purposes = purposes;
	}

	public List<String> getReferences() {
		return references;
	}

	public void setReferences(List<String> references) {
		this.references = references;
	}

	public Integer getRevisionNo() {
		return revisionNo;
	}

	public void setRevisionNo(Integer revisionNo) {
		this.revisionNo = revisionNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored count, not casesMap.size(): after three addCase calls it is still null
	 * unless setCasesNumber was called.
	 */
	public Integer getCasesNumber() {
		return casesNumber;
	}

	public void setCasesNumber(Integer casesNumber) {
		this.casesNumber = casesNumber;
	}

	public List<Evaluator> getInternalReviewers() {
		return internalReviewers;
	}

	public void setInternalReviewers(List<Evaluator> internalReviewers) {
		this.internalReviewers = internalReviewers;
	}

	public List<Evaluator> getIndependentReviewers() {
		return independentReviewers;
	}

	public void setIndependentReviewers(List<Evaluator> independentReviewers) {
		this.independentReviewers = independentReviewers;
	}

	public Facility getCountryLabFacility() {
		return countryLabFacility;
	}

	public void setCountryLabFacility(Facility countryLabFacility) {
		this.countryLabFacility = countryLabFacility;
	}

	public CoreGeometry getCoreGeometry() {
		return coreGeometry;
	}

	public void setCoreGeometry(CoreGeometry coreGeometry) {
		this.coreGeometry = coreGeometry;
	}

	public String getCoreDescription() {
		return coreDescription;
	}

	public void setCoreDescription(String coreDescription) {
		this.coreDescription = coreDescription;
	}

	/**
	 * The live list: the services add the loaded correlations to it and sort it in place.
	 */
	public List<CritEvalCorrelation> getCorrelatedEvals() {
		return correlatedEvals;
	}

	/**
	 * The live list: the services add the loaded pictures to it.
	 */
	public List<HandbookFile<CritEvalPicId>> getPictures() {
		return pictures;
	}

}
