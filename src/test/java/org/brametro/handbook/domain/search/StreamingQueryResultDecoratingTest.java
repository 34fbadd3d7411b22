/*
 * Tests two parts of StreamingQueryResultDecorating. The first is the static addAfter, which puts
 * a column after an anchor column in a list, or appends it when no anchor is present. The second
 * is random access over a source whose iterator may run only once. There the decorated rows must
 * be kept after the first read and served from then on.
 */
package org.brametro.handbook.domain.search;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.junit.Test;

public class StreamingQueryResultDecoratingTest {

	private final Column num = new Column("NUM", "int", Integer.class);
	private final Column code = new Column("CODENAME", "int", Integer.class);
	private final Column lib = new Column("LIBRARY", "int", Integer.class);
	private final Column link = new Column("LINK", "link", String.class);

	@Test
	public void addAfterGoesAfterTheLastAnchorOrAtTheEnd() {
		// Both anchors are present and code ends the list, so link is expected at the very end.
		List<Column> columns = new ArrayList<Column>(Arrays.asList(lib, num, code));
		StreamingQueryResultDecorating.addAfter(columns, link, lib, code);
		assertEquals(Arrays.asList(lib, num, code, link), columns);

		// Here code, an anchor, sits before num, so link must land between them at index 2 and not
		// simply be appended.
		columns = new ArrayList<Column>(Arrays.asList(lib, code, num));
		StreamingQueryResultDecorating.addAfter(columns, link, lib, code);
		assertEquals(Arrays.asList(lib, code, link, num), columns);

		// Neither anchor is present, so link is appended after num.
		columns = new ArrayList<Column>(Arrays.asList(num));
		StreamingQueryResultDecorating.addAfter(columns, link, code);
		assertEquals(Arrays.asList(num, link), columns);
	}

	/**
	 * A streamed source can be read only once: random access reads it once and keeps the
	 * decorated rows.
	 */
	@Test
	public void randomAccessReadsAStreamedSourceOnce() {
		DiceQueryResult source = new DiceQueryResult() {
			private static final long serialVersionUID = 1L;
			// Set by the first call to iterator; any second read of the source then throws and
			// fails the test.
			private boolean read = false;

			@Override
			public List<Column> getColumns() {
				return Collections.singletonList(num);
			}

			@Override
			public Iterator<QueryResultRow> iterator() {
				if (read) {
					throw new IllegalStateException("read twice");
				}
				read = true;
				List<QueryResultRow> rows = new ArrayList<QueryResultRow>();
				for (int i = 1; i <= 2; i++) {
					QueryResultRow row = new QueryResultRow();
					row.put(num, i);
					rows.add(row);
				}
				return rows.iterator();
			}
		};
		StreamingQueryResultDecorating result = new StreamingQueryResultDecorating(source) {
			private static final long serialVersionUID = 1L;

			@Override
			protected QueryResultRow decorateRow(QueryResultRow rawRow) {
				QueryResultRow row = new QueryResultRow();
				row.put(num, 10 * (Integer) rawRow.get(num));
				return row;
			}
		};
		// getNbRows, rowAt and getRows must all be served from that single read. Each row is
		// decorated to ten times its raw NUM, so row 1 (raw 2) gives 20 and row 0 (raw 1) gives
		// 10.
		assertEquals(2, result.getNbRows());
		assertEquals(20, result.rowAt(1).get(num));
		assertEquals(10, result.getRows().get(0).get(num));
	}
}
