/*
 * Wraps a picture id as a handbook file link for display, labelled by its one-based number (index
 * 0 gives "Picture #1"), with the format's extension as tooltip.
 */
package org.brametro.dice.domain.crit.pics;

import org.brametro.handbook.domain.files.HandbookFileLink;

/**
 * ссылка на картинку для GUI
 */
public class CritEvalPicLink extends HandbookFileLink<CritEvalPicId> {
    public static final long serialVersionUID = 4920538032656433989L;

    public CritEvalPicLink(CritEvalPicId picId) {
        super(picId);
    }

    @Override
    public String toString() {
        return "Picture #" + (getValue().getPicIndex() + 1);
    }

    public String getTooltipString() {
        return getValue().getFormat().getExtension();
    }
}
