/*
 * Builds a DOM Document from a FundEvaluation plus either all of its cases or one chosen case.
 * serializeEvaluation starts the tree through initXML and fills the evaluation node, including its
 * keywords. serializeCase builds a case node with its target material, source and detectors, and
 * each asXml appends that node to the evaluation node before returning getDocumentElement. The
 * static XMLSerializer helpers are driven through setCurrentNode before each run of name-only
 * append calls, so the evaluation must be serialized before any case.
 */
package org.brametro.dice.xml;

import java.util.Collection;

import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FundXMLSerializer extends XMLSerializer {

    public static final String XSLT_EVAL = "summary_fund_eval.xslt";
    public static final String XSLT_CASE = "summary_fund_case.xslt";

    public static Document asXml(FundEvaluation eval) {
        Node evalNode = serializeEvaluation(eval);
        // ...cases
        for (FundCase fundCase : eval.getCasesMap().values()) {
            // One case node is added per map value, in the map's iteration order; with no cases,
            // only the evaluation node is produced.
            evalNode.appendChild(serializeCase(fundCase));
        }

        return getDocumentElement();
    }

    /**
     * caseId.getNumber() must be a key of the case map; a missing key passes null to
     * serializeCase, which then throws a NullPointerException on getId.
     */
    public static Document asXml(FundEvaluation eval, FundCaseId caseId) {

        Node evalNode = serializeEvaluation(eval);

        // find the case
        evalNode.appendChild(serializeCase(eval.getCasesMap().get(caseId.getNumber())));

        return getDocumentElement();
    }

    /**
     * Both asXml overloads share this method, so the evaluation part is the same whether one case
     * or all are written.
     */
    private static Node serializeEvaluation(FundEvaluation eval) {
        Node evalNode = initXML();
        setCurrentNode(evalNode);

        // evaluation node content
        appendTextNode("id", eval.getId().toString());
        appendBooleanNode("acceptable", eval.getAcceptable());
        appendIntegerNode("number_cases", eval.getCasesNumber());

        appendDicEntryCollection("evaluator", (Collection) eval.getEvaluators());
        appendDicEntryCollection("reviewer", "type", "internal", (Collection) eval.getInternalReviewers());
        appendDicEntryCollection("reviewer", "type", "independent", (Collection) eval.getIndependentReviewers());

        appendTextNodeCollection("keyword", eval.getKeywords());

        appendDateNode("date_approved", eval.getDateApproved());
        appendDateNode("date_revised", eval.getDateRevised());
        appendIntegerNode("rev_no", eval.getRevisionNo());

        appendTextNode("title", eval.getTitle());
        appendDicEntryNode("purpose", eval.getPurpose());

        appendTextNodeCollection("reference", eval.getReferences());

        return evalNode;
    }

    /**
     * Creates the case node and makes it current before its fields are written; the caller
     * attaches it to the evaluation node.
     */
    private static Node serializeCase(FundCase fundCase) {
        Node caseNode = createNode("case");
        setCurrentNode(caseNode);

        appendTextNode("eval_id", fundCase.getId().getEvalId().toString());
        appendIntegerNode("key", fundCase.getId().getNumber());
        appendTextNode("label", fundCase.getLabel());
        appendIntegerNode("exp_years", fundCase.getExpYearsBegin());
        appendIntegerNode("exp_years_end", fundCase.getExpYearsEnd());
        appendTextNode("comment", fundCase.getComment());

        appendDicEntryNode("target", fundCase.getTargetMaterial());

        appendSource(fundCase.getSource());
        appendDetectors(fundCase.getDetectors());

        return caseNode;
    }
}
