/*
 * Wraps a streaming query result so that alarm evaluation and case ids come back as typed objects
 * instead of raw database values. The constructor swaps the raw evaluation and case id columns for
 * new typed columns and keeps the column order. decorateRow makes the same swap in each row: it
 * parses the evaluation id string and combines it with the case number.
 */
package org.brametro.dice.domain.alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.handbook.domain.search.StreamingQueryResultDecorating;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;

public class AlarmQueryResult extends StreamingQueryResultDecorating {

	private final Column evalIdColumn;
	private final Column caseIdColumn;
	private final Column newEvalIdColumn;
	private final Column newCaseIdColumn;
	private final List<Column> columns;

	public AlarmQueryResult(Schema schema, DiceQueryResult sqr) {
		super(sqr);
		this.evalIdColumn = schema.getColumn("ICBEVALS_ALARM.EVAL_ID");
		this.caseIdColumn = schema.getColumn("ICBCASES_ALARM.CASE_ID");
		// Keeps the source column's table so the typed column is still attributed to the same
		// table.
		this.newEvalIdColumn =
			new Column("EVAL_ID", "AlarmEvalId", AlarmEvalId.class, evalIdColumn.getTable());
		this.newCaseIdColumn =
			new Column("CASE_ID", "AlarmCaseId", AlarmCaseId.class, caseIdColumn.getTable());
		List<Column> rawColumns = sqr.getColumns();
		this.columns = new ArrayList<Column>();
		// Replaces the two id columns in place, so column positions match the wrapped result's.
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
	 * A row that holds the case id column must also hold the evaluation id column, because the
	 * case id is built from both values.
	 */
	protected QueryResultRow decorateRow(QueryResultRow rawRow) {
		QueryResultRow row = new QueryResultRow();
		for (Map.Entry<Column, Comparable<?>> entry : rawRow.entrySet()) {
			Column rawColumn = entry.getKey();
			Comparable<?> rawValue = entry.getValue();
			if (rawColumn.equals(evalIdColumn)) {
				String evalIdStr = (String) rawValue;
				AlarmEvalId alarmEvalId = AlarmEvalId.valueOf(evalIdStr);
				row.put(newEvalIdColumn, alarmEvalId);
			} else if (rawColumn.equals(caseIdColumn)) {
				// Reads the evaluation id from the raw row rather than the new one, so the result
				// does not depend on which entry is visited first.
				String evalIdStr = (String) rawRow.get(evalIdColumn);
				AlarmEvalId alarmEvalId = AlarmEvalId.valueOf(evalIdStr);
				// The raw case id value must be an Integer for this cast and unboxing to succeed.
				int caseNumber = (Integer) rawValue;
				AlarmCaseId alarmCaseId = AlarmCaseId.create(alarmEvalId, caseNumber);
				row.put(newCaseIdColumn, alarmCaseId);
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
