/*
 * Identifies one picture of a critical evaluation by its evaluation id, picture index and file
 * format, and acts as a handbook file id whose file type is that format. Equality, hashing and
 * ordering all use these three fields, so ids that agree on them are interchangeable as map keys
 * or sort entries.
 */
package org.brametro.dice.domain.crit.pics;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.handbook.domain.files.HandbookFileId;

/**
 * красивый уникальный идентификатор картинки,
 * содержащий в себе идентификатор критического случая
 */

public class CritEvalPicId extends HandbookFileId<EvalPicFormat> {
    public static final long serialVersionUID = 4920538032656433989L;

    /** идентификатор критического случая */
    private final CritEvalId evalId;

    /** индекс картинки */
    private final int picIndex;

    /** формат файла */
    private final EvalPicFormat format;

    /**
     * Neither evalId nor format is checked here, but equals, hashCode, compareTo and the string
     * methods dereference them, so both must be non-null.
     */
    public CritEvalPicId(CritEvalId evalId, int picIndex, EvalPicFormat format) {
        this.evalId = evalId;
        this.picIndex = picIndex;
        this.format = format;
    }

    @Override
    public boolean equals(Object objP) {
        if (objP == this)
            return true;
        
        if (!(objP instanceof CritEvalPicId))
            return false;
        
        CritEvalPicId o = (CritEvalPicId)objP;
        
        return picIndex == o.picIndex
        && format.equals(o.format)
        && evalId.equals(o.evalId);
    }

    @Override
    public int hashCode() {
        return evalId.hashCode() + 7*picIndex + 37*format.hashCode();
    }

    @Override
    public int compareTo(HandbookFileId<EvalPicFormat> objP) {
        // Only another CritEvalPicId can be compared; any other HandbookFileId subtype gets
        // IllegalArgumentException rather than a ClassCastException.
        if (!(objP instanceof CritEvalPicId))
            throw new IllegalArgumentException
                ("Unexpected type : " + objP.getClass());
        CritEvalPicId o = (CritEvalPicId)objP;
        
        // Orders by evaluation first, then by ascending picIndex, then by format, so all pictures
        // of one evaluation sort together.
        int r = evalId.compareTo(o.evalId);
        if (r != 0)
            return r;
        
        if (picIndex < o.picIndex)
            return -1;
        if (picIndex > o.picIndex)
            return 1;
        
        return format.compareTo(o.format);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The debug form uses the short evaluation string and the raw zero-based index.
        sb.append("CritEvalPicId[").append(evalId.toShortString());
        sb.append(',').append(picIndex).append(',').append(format);
        sb.append(']');
        return sb.toString();
    }

    /**
     * возвращает строку вида
     * evalId picture #(picIndex+1) (format) 
     */ 
    public String toGUIString() {
        StringBuilder sb = new StringBuilder();
        sb.append(evalId);
        // Users see a one-based number: picIndex 2 prints as "picture #3".
        sb.append(" picture #").append(picIndex+1);
        sb.append(" (").append(format).append(')');
        return sb.toString();
    }
    
    /**
     * то же, что {@link #toGUIString()}
     */
    public String getJSPString() {
        return toGUIString();
    }

    @Override
    public EvalPicFormat getFileType() {
        return format;
    }

    public CritEvalId getEvalId() {
        return evalId;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public EvalPicFormat getFormat() {
        return format;
    }

}
