/*
 * Extends an evaluation ID with case-related details: the main ID it belongs to, an acceptability
 * flag, a case count, approval and revision dates, a facility and a title. The ID parts are copied
 * from an existing CritEvalId through the protected constructor, so construction bypasses the
 * intern pool. equals and hashCode stay those of CritEvalId and ignore every added field.
 */
package org.brametro.dice.domain.crit;

import java.util.Date;

import org.brametro.dice.domain.Facility;

/**
 * CritEvalId + Cases information
 */
public class CritEvalIdInfo extends CritEvalId {

    public static final long serialVersionUID = 4920538032656433989L;

    private CritEvalId mainEvalId;
    private boolean    acceptable;
    /**
     * The count is an Integer rather than an int, so it may be null.
     */
    private Integer        nbCases;
    private Date       dateApproved;
    private Date       dateRevised;
    private Facility   facility;

    private String     title;

    public CritEvalIdInfo(CritEvalId evalId) {
        super(evalId.isSubCritical(), evalId.getFissileMaterial(), evalId.getPhysicalForm(), evalId.getSpectrum(), evalId.getNumericId());
    }

    /**
     * Two infos with the same ID parts are equal even when their titles, dates or counts differ.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public CritEvalId getMainEvalId() {
        return mainEvalId;
    }

    public void setMainEvalId(CritEvalId mainEvalId) {
        this.mainEvalId = mainEvalId;
    }

    public boolean isAcceptable() {
        return acceptable;
    }

    public void setAcceptable(boolean approved) {
        this.acceptable = approved;
    }

    public Integer getNbCases() {
        return nbCases;
    }

    public void setNbCases(Integer nbCases) {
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

    public Facility getFacility() {
		return facility;
	}

	public void setFacility(Facility facility) {
		this.facility = facility;
	}

	public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
