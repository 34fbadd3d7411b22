/*
 * Decorates another query result lazily. iterator pulls raw rows from the wrapped result and
 * passes each through decorateRow as it is reached. The random-access methods getRows, getNbRows
 * and rowAt first drain a full iterator into a cached list and then reuse it, so decorateRow runs
 * once per row for them, but each new iterator decorates again. close is forwarded to the wrapped
 * result.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;

/**
 * Wraps a search result and rewrites its rows one by one with {@link #decorateRow}, e.g. to turn
 * raw id columns into typed ids and links. Subclasses that change the columns override
 * {@link #getColumns()}.
 */
public abstract class StreamingQueryResultDecorating implements DiceQueryResult {
	public static final long serialVersionUID = 3048450144849904170L;

	private final DiceQueryResult decorated;

	/** Decorated rows, built on the first random access. */
	private List<QueryResultRow> rows = null;

	protected StreamingQueryResultDecorating(DiceQueryResult decorated) {
		this.decorated = decorated;
	}

	/**
	 * @param rawRow a row of the decorated result
	 * @return the row to give instead
	 */
	protected abstract QueryResultRow decorateRow(QueryResultRow rawRow);

	/**
	 * Inserts a column right after the anchor found last in the list, e.g. a link column after the
	 * code and library columns it is built from. With no anchor in the list, the column goes at
	 * the end.
	 */
	protected static void addAfter(List<Column> columns, Column newColumn, Column... anchors) {
		int index = -1;
		for (Column anchor : anchors) {
			// indexOf gives -1 for an absent anchor, so max keeps the rightmost position among the
			// anchors found. Anchors at 2 and 5 put the new column at 6.
			index = Math.max(index, columns.indexOf(anchor));
		}
		if (index < 0) {
			columns.add(newColumn);
		} else {
			// index + 1 is at most the list size, so the insert never goes past the end.
			columns.add(index + 1, newColumn);
		}
	}

	@Override
	public List<Column> getColumns() {
		return decorated.getColumns();
	}

	/**
	 * Streams the decorated rows: each raw row is decorated when it is reached.
	 */
	public Iterator<QueryResultRow> iterator() {
		final Iterator<QueryResultRow> rawIterator = decorated.iterator();
		return new Iterator<QueryResultRow>() {
			@Override
			public boolean hasNext() {
				return rawIterator.hasNext();
			}

			@Override
			public QueryResultRow next() {
				return decorateRow(rawIterator.next());
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public void close() {
		decorated.close();
	}

	/**
	 * The rows are decorated once, on the first call, and kept.
	 */
	private List<QueryResultRow> getDecoratedRows() {
		if (rows == null) {
			List<QueryResultRow> result = new ArrayList<QueryResultRow>();
			// The cached rows come from the same decorating iterator that streaming uses, so both
			// paths give the same rows.
			Iterator<QueryResultRow> it = iterator();
			while (it.hasNext()) {
				result.add(it.next());
			}
			rows = result;
		}
		return rows;
	}

	/**
	 * A QueryResultRow is a map from column to value, so the decorated rows are given as such.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Map<Column, Comparable>> getRows() {
		// The raw cast is unchecked; it holds because every element is a QueryResultRow, a HashMap
		// of Column to Comparable.
		return (List) getDecoratedRows();
	}

	@Override
	public int getNbRows() {
		return getDecoratedRows().size();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<Column, Comparable> rowAt(int index) {
		// An index outside 0 to getNbRows()-1 throws IndexOutOfBoundsException from the list.
		return (Map) getDecoratedRows().get(index);
	}
}
