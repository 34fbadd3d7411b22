/*
 * Holds the data of one alarm case as a mutable, serializable bean: its AlarmCaseId, a label, the
 * expYearsBegin/expYearsEnd pair, a free comment, the attached detectors, a source and the
 * neaUpdate/neaUpdatedBy pair. Every field is read and written only through a plain getter and
 * setter, so no value is checked or derived here.
 */
package org.brametro.dice.domain.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Source;

public class AlarmCase implements Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    private AlarmCaseId id;
    private String label;

    /**
     * Both bounds are nullable boxed Integers, and the setters accept any pair, including begin
     * after end.
     */
    private Integer expYearsBegin;
    private Integer expYearsEnd;

    private String comment;

    /**
     * Starts as an empty list rather than null. getDetectors returns this same list, so callers
     * adding to it change the case, and setDetectors swaps in the given reference, null included.
     */
    private List<Detector> detectors = new ArrayList<>();
    /**
     * This is org.brametro.dice.domain.Source, not the AlarmEvalId.Source enum. It starts as a
     * fresh instance, so getSource returns null only after setSource(null).
     */
    private Source source = new Source();

    private Date neaUpdate;
    private int neaUpdatedBy;

    public String getComment()
    {
        return comment;
    }

    public void setComment(final String comment)
    {
        this.comment = comment;
    }

    public Integer getExpYearsBegin()
    {
        return expYearsBegin;
    }

    public void setExpYearsBegin(final Integer expYearsBegin)
    {
        this.expYearsBegin = expYearsBegin;
    }

    public Integer getExpYearsEnd()
    {
        return expYearsEnd;
    }

    public void setExpYearsEnd(final Integer expYearsEnd)
    {
        this.expYearsEnd = expYearsEnd;
    }

    public AlarmCaseId getId()
    {
        return id;
    }

    public void setId(final AlarmCaseId id)
    {
        this.id = id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(final String label)
    {
        this.label = label;
    }

    public Date getNeaUpdate()
    {
        return neaUpdate;
    }

    public void setNeaUpdate(final Date neaUpdate)
    {
        this.neaUpdate = neaUpdate;
    }

    public int getNeaUpdatedBy()
    {
        return neaUpdatedBy;
    }

    public void setNeaUpdatedBy(final int neaUpdatedBy)
    {
        this.neaUpdatedBy = neaUpdatedBy;
    }

    public List<Detector> getDetectors()
    {
        return detectors;
    }

    public void setDetectors(final List<Detector> detectors)
    {
        this.detectors = detectors;
    }

    public Source getSource()
    {
        return source;
    }

    public void setSource(final Source source)
    {
        this.source = source;
    }
}
