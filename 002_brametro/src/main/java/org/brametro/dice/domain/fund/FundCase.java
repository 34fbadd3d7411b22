/*
 * Mutable, serializable holder for one case: its id, label, experiment year range, comment, target
 * material, detectors, source and the two nea update fields. Plain accessors set and read every
 * field with no validation, and each setter stores the reference it is passed.
 */
package org.brametro.dice.domain.fund;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.TargetMaterial;

public class FundCase
        implements Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    private FundCaseId id;

    private String label;

    /**
     * This is a boxed Integer, so it can be null, unlike neaUpdatedBy, which defaults to 0.
     */
    private Integer expYearsBegin;

    private Integer expYearsEnd;

    private String comment;

    private TargetMaterial targetMaterial;

    /**
     * The list starts empty, so getDetectors does not return null before setDetectors is called;
     * the getter hands out this live list, so adding to it changes the case directly.
     */
    private List<Detector> detectors = new ArrayList<Detector>();

    /**
     * Likewise starts as a fresh Source rather than null.
     */
    private Source source = new Source();

    private Date neaUpdate;

    private int neaUpdatedBy;

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public Integer getExpYearsBegin()
    {
        return expYearsBegin;
    }

    public void setExpYearsBegin(Integer expYearsBegin)
    {
        this.expYearsBegin = expYearsBegin;
    }

    public Integer getExpYearsEnd()
    {
        return expYearsEnd;
    }

    public void setExpYearsEnd(Integer expYearsEnd)
    {
        this.expYearsEnd = expYearsEnd;
    }

    public FundCaseId getId()
    {
        return id;
    }

    public void setId(FundCaseId id)
    {
        this.id = id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Date getNeaUpdate()
    {
        return neaUpdate;
    }

    public void setNeaUpdate(Date neaUpdate)
    {
        this.neaUpdate = neaUpdate;
    }

    public int getNeaUpdatedBy()
    {
        return neaUpdatedBy;
    }

    public void setNeaUpdatedBy(int neaUpdatedBy)
    {
        this.neaUpdatedBy = neaUpdatedBy;
    }

    public List<Detector> getDetectors()
    {
        return detectors;
    }

    public void setDetectors(List<Detector> detectors)
    {
        this.detectors = detectors;
    }

    public Source getSource()
    {
        return source;
    }

    public void setSource(Source source)
    {
        this.source = source;
    }

    public TargetMaterial getTargetMaterial()
    {
        return targetMaterial;
    }

    public void setTargetMaterial(TargetMaterial targetMaterial)
    {
        this.targetMaterial = targetMaterial;
    }

}
