/*
 * Holds one evaluation's editable data under a fixed FundEvalId, with its cases in a TreeMap keyed
 * by case number so they iterate in ascending order. addCase, removeCase and changeCaseId check
 * the map before changing it, and they keep each key equal to the number inside the case's
 * FundCaseId. getXRefsEvalIds and isTrueXRefsGroup read the evaluation ids those cases carry. The
 * list fields start empty, but their setters accept any list, and getCasesMap hands out the live
 * map, whose direct edits skip these checks.
 */
package org.brametro.dice.domain.fund;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.dice.domain.Evaluator;

public class FundEvaluation implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private final FundEvalId id;

	private Boolean acceptable;
	private Boolean complete;
	private String title;
	private FundPurpose purpose;
	private Date dateApproved;
	private Date dateRevised;
	private Integer revisionNo;
	private Integer casesNumber;

	private List<Evaluator> evaluators;

	private List<Evaluator> internalReviewers;
	private List<Evaluator> independentReviewers;

	private List<String> references;
	private List<String> keywords;

	/**
	 * Final reference, but the map itself is mutable and shared through getCasesMap.
	 */
	private final SortedMap<Integer, FundCase> casesMap;

	private Date neaUpdate;
	/**
	 * Stays 0 until setNeaUpdatedBy is called.
	 */
	private int neaUpdatedBy;

	public FundEvaluation(FundEvalId evalId) {
		this.id = evalId;
		this.evaluators = new ArrayList<Evaluator>();
		this.internalReviewers = new ArrayList<Evaluator>();
		this.independentReviewers = new ArrayList<Evaluator>();
		this.references = new ArrayList<String>();
		this.keywords = new ArrayList<String>();
		this.casesMap = new TreeMap<Integer, FundCase>();
	}

	public FundEvalId getId() {
		return id;
	}

	/**
	 * The case's evaluation id comes from the caller and may differ from this evaluation's id,
	 * which is how cross references reach getXRefsEvalIds. A duplicate number throws before
	 * anything is added.
	 */
	public void addCase(FundEvalId evalId, int caseNumericId) {
		if (casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException(
					"Case " + caseNumericId + " already present");
		}
		FundCaseId newCaseId = FundCaseId.create(evalId, caseNumericId);
		FundCase newCase = new FundCase();
		newCase.setId(newCaseId);
		casesMap.put(caseNumericId, newCase);
	}

	/**
	 * A TreeMap with natural ordering throws NullPointerException on a null key, so a null number
	 * fails already in containsKey.
	 */
	public void removeCase(Integer caseNumericId) {
		if (!casesMap.containsKey(caseNumericId)) {
			throw new IllegalArgumentException(
					"Case " + caseNumericId + " not present");
		}
		casesMap.remove(caseNumericId);
	}

	/**
	 * Moves a case to a new numeric id, keeping its evaluation id.
	 */
	public void changeCaseId(int fromNumericId, int toNumericId) {
		// Both checks run before the map changes, so a failure leaves it intact, and equal from
		// and to numbers fail the second check. Moving 2 to 5 removes the case under 2, rebuilds
		// its id with the same evaluation id and 5, and stores it under 5.
		if (!casesMap.containsKey(fromNumericId)) {
			throw new IllegalArgumentException(
					"Case " + fromNumericId + " not present");
		}
		if (casesMap.containsKey(toNumericId)) {
			throw new IllegalArgumentException(
					"Case " + toNumericId + " already present");
		}
		FundCase c = casesMap.remove(fromNumericId);
		c.setId(FundCaseId.create(c.getId().getEvalId(), toNumericId));
		casesMap.put(toNumericId, c);
	}

	/**
	 * Evaluation ids of all cases, plus this evaluation's own id.
	 */
	public Set<FundEvalId> getXRefsEvalIds() {
		// The HashSet collapses repeated evaluation ids through FundEvalId equality. The own id is
		// added even with no cases, so the set is never empty.
		Set<FundEvalId> r = new HashSet<FundEvalId>();
		for (FundCase c : casesMap.values()) {
			r.add(c.getId().getEvalId());
		}
		r.add(id);
		return r;
	}

	/**
	 * @return If true, multiple X-Refs, so mark them.
	 */
	public boolean isTrueXRefsGroup() {
		Set<FundEvalId> xrefsIds = getXRefsEvalIds();
		// A size above one means some case carries an evaluation id other than this one. With no
		// cases, or only own-id cases, the size is 1 and the result is false.
		return xrefsIds.size() > 1;
	}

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

	public SortedMap<Integer, FundCase> getCasesMap() {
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

	public FundPurpose getPurpose() {
		return purpose;
	}

	public void setPurpose(FundPurpose purpose) {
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

}
