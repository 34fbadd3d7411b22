/*
 * Holds one alarm evaluation's descriptive fields and its cases, which are keyed by case number in
 * a sorted map. addCase, removeCase and changeCaseId keep the map's keys unique and matched to
 * each case's own id, and they throw IllegalArgumentException on a missing or duplicate number.
 * getXRefsEvalIds collects the evaluation id of every case plus this evaluation's own id.
 * isTrueXRefsGroup reports whether more than one distinct id results, meaning some case belongs to
 * another evaluation. The lists start empty and can be replaced through setters, and the getters
 * return the stored collections themselves.
 */
package org.brametro.dice.domain.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Evaluator;

public class AlarmEvaluation implements Serializable {
	
	public static final long serialVersionUID = 4920538032656433989L;
	
	/* Properties */

	private final AlarmEvalId id;
	private Boolean acceptable;
	private Boolean complete;
	private Facility countryLabFacility;
	private String title;
	private AlarmPurpose purpose;
	private Date dateApproved;
	private Date dateRevised;
	private Integer revisionNo;
	/**
	 * Stored separately from casesMap; nothing in this class ties it to the number of entries in
	 * the map.
	 */
	private Integer casesNumber;
	private List<Evaluator> evaluators;
	private List<Evaluator> internalReviewers;
	private List<Evaluator> independentReviewers;
	private List<AlarmMainDiff> mainDiffs;
	private List<String> references;
	private List<String> keywords;
	/**
	 * Because it is a TreeMap, iteration runs in ascending case number. The field is final, so it
	 * is never replaced, and callers change it through getCasesMap.
	 */
	private final SortedMap<Integer, AlarmCase> casesMap;
	private Date neaUpdate;
	private int neaUpdatedBy;

	// Constructors and related methods

	public AlarmEvaluation(AlarmEvalId evalId) {
		this.id = evalId;
		this.evaluators = new ArrayList<Evaluator>();
		this.internalReviewers = new ArrayList<Evaluator>();
		this.independentReviewers = new ArrayList<Evaluator>();
		this.mainDiffs = new ArrayList<AlarmMainDiff>();
		this.references = new ArrayList<String>();
		this.keywords = new ArrayList<String>();
		this.casesMap = new TreeMap<Integer, AlarmCase>();
	}

	// Read-only properties
	
	public AlarmEvalId getId() {
		return id;
	}
	
	// Methods

	public void addCase(AlarmEvalId evalId, int caseNumericId) {
		// The key is the numeric id alone, so a case with the same number still counts as a
		// duplicate even when it comes from another evaluation.
		if (casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException("Case " + caseNumericId + " already present");
		}
		
		// evalId can differ from this evaluation's id, which is how a case points at another
		// evaluation (see getXRefsEvalIds).
		AlarmCaseId newCaseId = AlarmCaseId.create(evalId, caseNumericId);
		AlarmCase newCase = new AlarmCase();
		newCase.setId(newCaseId);
		casesMap.put(caseNumericId, newCase);
	}

	public void removeCase(Integer caseNumericId) {
		if (!casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException("Case " + caseNumericId + " not present");
		}
		
		casesMap.remove(caseNumericId);
	}
	
	/**
	 * Renumbers a case but keeps its evaluation id. Both checks run before anything changes, so a
	 * failure leaves the map untouched. For example, moving 3 to 5 removes key 3, rebuilds the id
	 * with number 5 and stores the case under 5.
	 */
	public void changeCaseId(int fromNumericId, int toNumericId) {
		if (!casesMap.containsKey(fromNumericId)) {
			throw new IllegalArgumentException("Case " + fromNumericId + " not present");
		}
		if (casesMap.containsKey(toNumericId)) {
			throw new IllegalArgumentException("Case " + toNumericId + " already present");
		}
		
		AlarmCase alarmCase = casesMap.remove(fromNumericId);
		alarmCase.setId(AlarmCaseId.create(alarmCase.getId().getEvalId(), toNumericId));
		casesMap.put(toNumericId, alarmCase);
	}

	public Set<AlarmEvalId> getXRefsEvalIds() {
		Set<AlarmEvalId> evalIds = new HashSet<AlarmEvalId>();
		for (AlarmCase alarmCase: casesMap.values()) {
			evalIds.add(alarmCase.getId().getEvalId());
		}
		// Adding this.id guarantees the set is never empty, even when there are no cases.
		evalIds.add(this.id);
		return evalIds;
	}

	public boolean isTrueXRefsGroup() {
		Set<AlarmEvalId> xrefsIds = getXRefsEvalIds();
		// If every case comes from this evaluation, the set is {id}, its size is 1 and the result
		// is false. If one case comes from another evaluation, the size is 2 and the result is
		// true.
		return xrefsIds.size() > 1;
	}

	/* Properties */

	public Date getNeaUpdate() {
		return neaUpdate;
	}

	public void setNeaUpdate(Date neaUpdate) {
		this.neaUpdate = neaUpdate;
	}

	public int getNeaUpdatedBy() {
		return neaUpdatedBy;
	}

	public void setNeaUpdatedBy(int neaUpdatedBy) {
		this.neaUpdatedBy = neaUpdatedBy;
	}

	public Boolean getAcceptable() {
		return acceptable;
	}

	public void setAcceptable(Boolean acceptable) {
		this.acceptable = acceptable;
	}

	/**
	 * Returns the map itself, so edits made through it skip the duplicate and presence checks in
	 * the methods above.
	 */
	public SortedMap<Integer, AlarmCase> getCasesMap() {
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

	public void setEvaluators(List<Evaluator> evaluators) {
		this.evaluators = evaluators;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<AlarmMainDiff> getMainDiffs() {
		return mainDiffs;
	}

	public void setMainDiffs(List<AlarmMainDiff> mainDiffs) {
		this.mainDiffs = mainDiffs;
	}

	public AlarmPurpose getPurpose() {
		return purpose;
	}

	public void setPurpose(AlarmPurpose purpose) {
		this.purpose = purpose;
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

}
