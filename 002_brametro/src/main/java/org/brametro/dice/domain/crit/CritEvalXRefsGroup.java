/*
 * Binds the generic cross-reference group to CritEvalId, passing the main ID and the Integer-keyed
 * map straight to EvalXRefsGroup.
 */
package org.brametro.dice.domain.crit;

import java.util.Map;

import org.brametro.dice.domain.EvalXRefsGroup;

public class CritEvalXRefsGroup extends EvalXRefsGroup<CritEvalId> {

    public static final long serialVersionUID = 4920538032656433989L;

    public CritEvalXRefsGroup(CritEvalId mainEvalId, Map<Integer, CritEvalId> xrefsCasesMap) {
        super(mainEvalId, xrefsCasesMap);
    }

}
