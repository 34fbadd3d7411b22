/*
 * Turns an evaluation of one of three themes, or one of its cases, into an HTML file. The
 * serializer of the theme builds a DOM document, the style sheet named by that serializer
 * transforms it, and the PDF URL is passed to the sheet as a parameter. Compiled style sheets are
 * cached in a static map that is filled on first use. Every access to the map goes through the
 * synchronized buildHtml methods, which share the class lock. The check methods run the same
 * buildHtml calls over every evaluation and case, and collect failures into a text report instead
 * of stopping.
 */
package org.brametro.dice.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.w3c.dom.Document;

/**
 * HTML summary of an evaluation, or of one of its cases: the XML of the theme's serializer
 * turned into HTML by the XSLT the serializer names (a resource next to the serializers). The
 * serializers build one document at a time, so the summaries are built one at a time.
 */
public final class HTMLSummary {

	/** XSLT parameter holding the URL of the evaluation PDF, empty for none. */
	private static final String PARAM_PDF_URL = "pdf_url";

	/** Compiled style sheets, by resource name. */
	private static final Map<String, Templates> templates = new HashMap<>();

	/**
	 * One of the buildHtml methods, for the checks.
	 */
	private interface SummaryBuilder<E, C> {
		/**
		 * Its signature matches each buildHtml overload, so HTMLSummary::buildHtml resolves to the
		 * one that fits E and C.
		 */
		void build(File html, String pdfUrl, E eval, C caseId) throws Exception;
	}

	/**
	 * Not instantiable, because all members are static.
	 */
	private HTMLSummary() {
	}

	/**
	 * @param html the file written
	 * @param pdfUrl URL of the evaluation PDF, empty for a summary without PDF link
	 * @param eval the evaluation
	 * @param caseId the case to summarize, or null to summarize the whole evaluation
	 */
	public static synchronized void buildHtml(File html, String pdfUrl, CritEvaluation eval, CritCaseId caseId)
			throws IOException, TransformerException {
		// A null case id selects the whole-evaluation XML and style sheet; otherwise the case XML
		// and sheet are used.
		if (caseId == null) {
			transform(CritXMLSerializer.asXml(eval), CritXMLSerializer.XSLT_EVAL, pdfUrl, html);
		} else {
			transform(CritXMLSerializer.asXml(eval, caseId), CritXMLSerializer.XSLT_CASE, pdfUrl, html);
		}
	}

	/**
	 * As {@link #buildHtml(File, String, CritEvaluation, CritCaseId)}, for an alarm evaluation.
	 */
	public static synchronized void buildHtml(File html, String pdfUrl, AlarmEvaluation eval, AlarmCaseId caseId)
			throws IOException, TransformerException {
		if (caseId == null) {
			transform(AlarmXMLSerializer.asXml(eval), AlarmXMLSerializer.XSLT_EVAL, pdfUrl, html);
		} else {
			transform(AlarmXMLSerializer.asXml(eval, caseId), AlarmXMLSerializer.XSLT_CASE, pdfUrl, html);
		}
	}

	/**
	 * As {@link #buildHtml(File, String, CritEvaluation, CritCaseId)}, for a fund evaluation.
	 */
	public static synchronized void buildHtml(File html, String pdfUrl, FundEvaluation eval, FundCaseId caseId)
			throws IOException, TransformerException {
		if (caseId == null) {
			transform(FundXMLSerializer.asXml(eval), FundXMLSerializer.XSLT_EVAL, pdfUrl, html);
		} else {
			transform(FundXMLSerializer.asXml(eval, caseId), FundXMLSerializer.XSLT_CASE, pdfUrl, html);
		}
	}

	private static void transform(Document xml, String xsltName, String pdfUrl, File html)
			throws IOException, TransformerException {
		// Templates objects are shared through the cache, but a new Transformer is made on every
		// call because it holds the parameter and the state of each run.
		Transformer transformer = getTemplates(xsltName).newTransformer();
		transformer.setParameter(PARAM_PDF_URL, pdfUrl);
		// The file is overwritten. The stream is closed even when the transform throws, so a
		// failed transform may leave a partial file.
		try (OutputStream out = new FileOutputStream(html)) {
			transformer.transform(new DOMSource(xml), new StreamResult(out));
		}
	}

	private static Templates getTemplates(String xsltName) throws IOException, TransformerConfigurationException {
		// The HashMap is only reached through the synchronized buildHtml methods, which hold the
		// class lock.
		Templates result = templates.get(xsltName);
		if (result == null) {
			// The name is resolved relative to the package of XMLSerializer unless it starts with
			// a slash.
			URL url = XMLSerializer.class.getResource(xsltName);
			if (url == null) {
				throw new IOException("Style sheet [" + xsltName + "] not found");
			}
			// Compiling from the URL string gives the sheet a system id, so includes and imports
			// inside it resolve against its location.
			result = TransformerFactory.newInstance().newTemplates(new StreamSource(url.toString()));
			templates.put(xsltName, result);
		}
		return result;
	}

	/**
	 * Builds the summary of each evaluation and of each of its cases, as the result panels do.
	 * 
	 * @param handbookRoot the handbook folder, where the evaluation PDFs are looked for
	 * @param evals the evaluations
	 * @return a report of the summaries that could not be built
	 * @throws IOException if no temporary file can be made
	 */
	public static String checkCritSummaries(File handbookRoot, List<CritEvaluation> evals) throws IOException {
		// Each PDF is looked up under handbookRoot. The case ids come from the values of the
		// evaluation's case map.
		return checkSummaries("Criticality", evals, CritEvaluation::getId,
				eval -> FilesPdf.getEvaluationFile(handbookRoot, eval.getId()),
				eval -> eval.getCasesMap().values().stream().map(CritCase::getId).collect(Collectors.toList()),
				HTMLSummary::buildHtml);
	}

	/**
	 * As {@link #checkCritSummaries(File, List)}, for alarm evaluations.
	 */
	public static String checkAlarmSummaries(File handbookRoot, List<AlarmEvaluation> evals) throws IOException {
		return checkSummaries("Alarm", evals, AlarmEvaluation::getId,
				eval -> FilesPdf.getEvaluationFile(handbookRoot, eval.getId()),
				eval -> eval.getCasesMap().values().stream().map(AlarmCase::getId).collect(Collectors.toList()),
				HTMLSummary::buildHtml);
	}

	/**
	 * As {@link #checkCritSummaries(File, List)}, for fund evaluations.
	 */
	public static String checkFundSummaries(File handbookRoot, List<FundEvaluation> evals) throws IOException {
		return checkSummaries("Physics Measurement", evals, FundEvaluation::getId,
				eval -> FilesPdf.getEvaluationFile(handbookRoot, eval.getId()),
				eval -> eval.getCasesMap().values().stream().map(FundCase::getId).collect(Collectors.toList()),
				HTMLSummary::buildHtml);
	}

	/**
	 * The report is a header line, one line per summary that failed (the evaluation or case id and
	 * the error), then the totals. The summaries are written to one temporary file, deleted at the
	 * end.
	 */
	private static <E, C> String checkSummaries(String label, List<E> evals, Function<E, Object> evalIdFn,
			Function<E, File> pdfFileFn, Function<E, List<C>> caseIdsFn, SummaryBuilder<E, C> builder)
			throws IOException {
		// Example report: "-- Alarm --", then one "<id> : <exception>" line per failure, then "2
		// evaluations, 6 summaries" and "No failed summaries".
		StringBuilder sb = new StringBuilder("-- ").append(label).append(" --\n");
		int nbSummaries = 0;
		int nbFailed = 0;
		// One temporary file is reused for every summary. Each build overwrites it, because only
		// success or failure matters here.
		File html = File.createTempFile("DICESummaryCheck", ".html");
		try {
			for (E eval : evals) {
				File pdfFile = pdfFileFn.apply(eval);
				// A missing PDF becomes an empty URL, which buildHtml takes as a summary without a
				// PDF link.
				String pdfUrl = (pdfFile != null) ? pdfFile.toURI().toString() : "";
				// The whole evaluation first (null case id), then each case.
				List<C> caseIds = new ArrayList<>();
				// Example: an evaluation with 3 cases gives 4 summaries, the null entry first.
				caseIds.add(null);
				caseIds.addAll(caseIdsFn.apply(eval));
				for (C caseId : caseIds) {
					nbSummaries++;
					try {
						builder.build(html, pdfUrl, eval, caseId);
					} catch (Exception e) {
						nbFailed++;
						// The line names the case when one was summarized, otherwise the
						// evaluation, followed by the exception's toString.
						sb.append((caseId != null) ? caseId : evalIdFn.apply(eval)).append(" : ").append(e).append('\n');
					}
				}
			}
		} finally {
			// The delete sits in finally, so an exception thrown outside the per-summary catch,
			// such as from pdfFileFn or caseIdsFn, still removes the file.
			html.delete();
		}
		sb.append(evals.size()).append(" evaluations, ").append(nbSummaries).append(" summaries\n");
		// With zero failures the count is written as "No".
		sb.append((nbFailed > 0) ? String.valueOf(nbFailed) : "No").append(" failed summaries\n");
		return sb.toString();
	}
}
