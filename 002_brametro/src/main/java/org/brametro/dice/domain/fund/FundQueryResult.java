/*
 * Wraps a DiceQueryResult so that rows carry typed ids: the raw ICBEVALS_FUND.EVAL_ID string
 * becomes a FundEvalId, and the raw ICBCASES_FUND.CASE_ID number becomes a FundCaseId, each under
 * a new column. The constructor builds the replacement column list once, keeping the raw order.
 * decorateRow applies the same swap to each row, and other columns pass through.
 */
package org.brametro.dice.domain.fund;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.handbook.domain.search.StreamingQueryResultDecorating;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;

public class FundQueryResult extends StreamingQueryResultDecorating {

	private final Column evalIdColumn;
	private final Column caseIdColumn;
	private final Column newEvalIdColumn;
	private final Column newCaseIdColumn;
	private final List<Column> columns;

	public FundQueryResult(Schema schema, DiceQueryResult sqr) {
		super(sqr);
		evalIdColumn = schema.getColumn("ICBEVALS_FUND.EVAL_ID");
		caseIdColumn = schema.getColumn("ICBCASES_FUND.CASE_ID");
		newEvalIdColumn = new Column("EVAL_ID", "FundEvalId",
				FundEvalId.class, evalIdColumn.getTable());
		newCaseIdColumn = new Column("CASE_ID", "FundCaseId",
				FundCaseId.class, caseIdColumn.getTable());
		List<Column> rawColumns = sqr.getColumns();
		columns = new ArrayList<Column>();
		for (Column rawColumn : rawColumns) {
			if (rawColumn.equals(evalIdColumn)) {
				columns.add(newEvalIdColumn);
			} else if (rawColumn.equals(caseIdColumn)) {
				columns.add(newCaseIdColumn);
			} else {
				columns.add(rawColumn);
			}
		}

	}

	/**
	 * Copies into a new row rather than editing the raw one, so the raw-column lookups below still
	 * see the original values.
	 */
	protected QueryResultRow decorateRow(QueryResultRow rawRow) {
		QueryResultRow row = new QueryResultRow();
		for (Map.Entry<Column, Comparable<?>> entry : rawRow.entrySet()) {
			Column rawColumn = entry.getKey();
			Comparable<?> rawValue = entry.getValue();
			if (rawColumn.equals(evalIdColumn)) {
				String evalIdStr = (String) rawValue;
				FundEvalId fundEvalId = FundEvalId.valueOf(evalIdStr);
				row.put(newEvalIdColumn, fundEvalId);
			} else if (rawColumn.equals(caseIdColumn)) {
				// A case id alone is only a number, so the evaluation id is read from the same raw
				// row. A null case number fails unboxing with NullPointerException.
				String evalIdStr = (String) rawRow.get(evalIdColumn);
				FundEvalId fundEvalId = FundEvalId.valueOf(evalIdStr);
				int caseNumber = (Integer) rawValue;
				FundCaseId fundCaseId = FundCaseId.create(fundEvalId,
						caseNumber);
				row.put(newCaseIdColumn, fundCaseId);
			} else {
				row.put(rawColumn, rawValue);
			}
		}
		return row;
	}

	@Override
	public List<Column> getColumns() {
		return columns;
	}

}
