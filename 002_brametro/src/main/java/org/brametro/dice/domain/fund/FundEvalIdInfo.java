/*
 * Extends a FundEvalId with mutable listing details. Equality and hashing stay those of
 * FundEvalId, so two instances with the same id but different titles, dates or counts are equal
 * and collide in sets and maps.
 */
package org.brametro.dice.domain.fund;

import java.util.Date;

/**
 * 
 * Adds 'acceptable', 'number of cases', dates and title to base class
 * FundEvalId.
 * 
 */
public class FundEvalIdInfo extends FundEvalId {

	public static final long serialVersionUID = 4920538032656433989L;

	private FundEvalId mainEvalId;
	private boolean acceptable;
	private int nbCases;
	private Date dateApproved;
	private Date dateRevised;
	private String title;

	/**
	 * Only the five id parts are copied. mainEvalId starts null, acceptable false and nbCases 0
	 * until they are set, and a null evalId throws NullPointerException.
	 */
	public FundEvalIdInfo(FundEvalId evalId) {
		super(evalId.getFacility(), evalId.getSource(),
				evalId.getTargetMaterial(), evalId.getExperimentType(),
				evalId.getNumericId());
	}

	/**
	 * Equality is that of the base evaluation id; the extra info is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public FundEvalId getMainEvalId() {
		return mainEvalId;
	}

	public void setMainEvalId(FundEvalId mainEvalId) {
		this.mainEvalId = mainEvalId;
	}

	public boolean isAcceptable() {
		return acceptable;
	}

	public void setAcceptable(boolean approved) {
		this.acceptable = approved;
	}

	public int getNbCases() {
		return nbCases;
	}

	public void setNbCases(int nbCases) {
		this.nbCases = nbCases;
	}

	public Date getDateApproved() {
		return dateApproved;
	}

	public void setDateApproved(Date approvedDate) {
		this.dateApproved = approvedDate;
	}

	public Date getDateRevised() {
		return dateRevised;
	}

	public void setDateRevised(Date revisedDate) {
		this.dateRevised = revisedDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
