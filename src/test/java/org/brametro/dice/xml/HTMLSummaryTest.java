/*
 * Builds HTML summaries of a one-case evaluation with HTMLSummary and checks their content. It
 * also checks that checkCritSummaries reports each summary it cannot build. The evaluation is made
 * in memory: one case with a label, the '@' subcase and one model. It can optionally have a second
 * case that has none of these.
 */
package org.brametro.dice.xml;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.brametro.dice.domain.crit.BenchmarkModel;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTMLSummaryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final CritEvalId EVAL_ID = CritEvalId.valueOf("HEU-MET-FAST-001");

	/** Evaluation with one case, and optionally a second lacking the common subcase every case needs. */
	private static CritEvaluation evaluation(boolean withBrokenCase) {
		CritEvaluation eval = new CritEvaluation(EVAL_ID);
		eval.setTitle("Bare Highly Enriched Uranium Sphere");
		eval.addCase(EVAL_ID, 1);
		CritCase critCase = eval.getCasesMap().get(1);
		critCase.setLabel("Godiva");
		critCase.addSubcase('@');
		// The model carries 1.0000 and 0.0010, and the case summary is expected to show the first
		// as written; its map of values is empty.
		critCase.getModelsMap().put(new BenchmarkModel("simple", new BigDecimal("1.0000"), new BigDecimal("0.0010")),
				Collections.emptyMap());
		if (withBrokenCase) {
			eval.addCase(EVAL_ID, 2);
		}
		return eval;
	}

	private String html(CritCaseId caseId) throws Exception {
		File html = folder.newFile();
		// Each summary goes to a new temporary file and is read back as UTF-8. A null case id
		// gives the evaluation summary, and a case id gives that case alone.
		HTMLSummary.buildHtml(html, "file:/handbook/Heu-met-fast-001.pdf", evaluation(false), caseId);
		return new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void evaluationSummaryHoldsIdTitleAndCases() throws Exception {
		String html = html(null);
		assertTrue(html, html.contains("<h1>HEU-MET-FAST-001</h1>"));
		assertTrue(html, html.contains("Bare Highly Enriched Uranium Sphere"));
		assertTrue(html, html.contains("<td>Godiva</td>"));
		assertTrue(html, html.contains("href=\"file:/handbook/Heu-met-fast-001.pdf\""));
	}

	@Test
	public void caseSummaryHoldsTheCaseData() throws Exception {
		String html = html(CritCaseId.create(EVAL_ID, 1));
		assertTrue(html, html.contains("HEU-MET-FAST-001 case 1"));
		assertTrue(html, html.contains("Bare Highly Enriched Uranium Sphere"));
		assertTrue(html, html.contains("Godiva"));
		assertTrue(html, html.contains("1.0000"));
	}

	@Test
	public void checkReportsTheSummaryThatCannotBeBuilt() throws Exception {
		String report = HTMLSummary.checkCritSummaries(folder.getRoot(), Arrays.asList(evaluation(true)));
		// the summary of the whole evaluation fails too, as it holds the broken case
		assertTrue(report, report.contains("HEU-MET-FAST-001 : java.lang.NullPointerException"));
		assertTrue(report, report.contains("HEU-MET-FAST-001-002 : java.lang.NullPointerException"));
		// One evaluation gives three summaries, the whole one plus one per case, and two of them
		// fail. The report separates its lines with a bare newline.
		assertTrue(report, report.contains("1 evaluations, 3 summaries\n2 failed summaries"));
	}
}
