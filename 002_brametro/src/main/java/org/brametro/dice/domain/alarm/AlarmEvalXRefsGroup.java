/*
 * Binds the generic cross-reference group to alarm evaluation ids by passing the main id and the
 * case-number-to-evaluation map straight to the superclass.
 */
package org.brametro.dice.domain.alarm;

import java.util.Map;

import org.brametro.dice.domain.EvalXRefsGroup;

public class AlarmEvalXRefsGroup extends EvalXRefsGroup<AlarmEvalId> {
	
	public static final long serialVersionUID = 4920538032656433989L;
	
	// Constructors and related methods

	public AlarmEvalXRefsGroup(AlarmEvalId mainEvalId, Map<Integer, AlarmEvalId> xrefsCasesMap) {
		super(mainEvalId, xrefsCasesMap);
	}

}
