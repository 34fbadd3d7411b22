package org.brametro.dice.domain;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.DICESerialVersionUID;

/**
 * Group of cross-referenced EVALs.
 * @param <EVAL_ID>
 */
public class EvalXRefsGroup<EVAL_ID extends Comparable<EVAL_ID>> implements Serializable {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	private final EVAL_ID mainEvalId;
	private final Map<Integer, EVAL_ID> xrefsCasesMap;
	private final boolean hasXref;

	/**
	 *
	 * @param mainEvalId Main EVAL Id
	 * @param xrefsCasesMap Xrefs (case, evalId)
	 */
	public EvalXRefsGroup(EVAL_ID mainEvalId, Map<Integer, EVAL_ID> xrefsCasesMap) {
		super();
		this.mainEvalId = mainEvalId;
		this.xrefsCasesMap = xrefsCasesMap;
		// It is a true xref group only if some case maps to an EVAL other than the main one. An
		// empty map gives false. The map is kept by reference, but this flag is computed once
		// here.
		boolean hasXref = false;
		for (EVAL_ID evalId: xrefsCasesMap.values()) {
			if (!mainEvalId.equals(evalId)) {
				hasXref = true;
				break;
			}
		}
		this.hasXref = hasXref;
	}

	public EVAL_ID getMainEvalId() {
		return mainEvalId;
	}

	/**
	 * @return Map of (case, evalId)
	 */
	public Map<Integer, EVAL_ID> getXrefsCasesMap() {
		return xrefsCasesMap;
	}

	/**
	 * @see <b>Note that this XRef can be "true Xref" or just normal EVAL!</b>
	 * @return Indicates whether is a true XRef group
	 */
	public boolean isTrueXRefGroup() {
		return hasXref;
	}

	/**
	 * @return a sorted set of EVALs in XRef
	 */
	public SortedSet<EVAL_ID> getXRefsEvalIds() {
		// TreeSet drops duplicates, so the main EVAL appears once even when cases map to it.
		SortedSet<EVAL_ID> result = new TreeSet<EVAL_ID>();
		result.add(mainEvalId);
		result.addAll(xrefsCasesMap.values());
		return result;
	}

	/**
	 * @return a sorted set of cases in XRef
	 */
	public SortedSet<Integer> getXRefsCaseIds() {
		// Returns a sorted copy; changes to it do not touch the map.
		return new TreeSet<Integer>(xrefsCasesMap.keySet());
	}

}
