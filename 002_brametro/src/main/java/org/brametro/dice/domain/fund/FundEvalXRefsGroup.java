/*
 * Specializes EvalXRefsGroup to FundEvalId, handing the main id and the integer-keyed map of ids
 * straight to the base constructor.
 */
package org.brametro.dice.domain.fund;

import java.util.Map;

import org.brametro.dice.domain.EvalXRefsGroup;

public class FundEvalXRefsGroup extends EvalXRefsGroup<FundEvalId> {

	public static final long serialVersionUID = 4920538032656433989L;

	public FundEvalXRefsGroup(FundEvalId mainEvalId,
			Map<Integer, FundEvalId> xrefsCasesMap) {
		super(mainEvalId, xrefsCasesMap);
	}

}
