/*
 * Builds a DOM Document from an alarm evaluation plus either all of its cases or one chosen case.
 * serializeEvaluation starts the tree through initXML and fills the evaluation node. serializeCase
 * builds one case node, and each asXml appends that node to the evaluation node before returning
 * getDocumentElement. All building goes through static helpers inherited from XMLSerializer, and
 * setCurrentNode is called before each run of name-only append calls, so the evaluation must be
 * serialized before any case.
 */
package org.brametro.dice.xml;

import java.util.Collection;

import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AlarmXMLSerializer extends XMLSerializer {

    public static final String XSLT_EVAL = "summary_alarm_eval.xslt";
    public static final String XSLT_CASE = "summary_alarm_case.xslt";

    public static Document asXml(AlarmEvaluation eval) {
        Node evalNode = serializeEvaluation(eval);
        // ...cases
        for (AlarmCase alarmCase : eval.getCasesMap().values()) {
            // One case node is added per map value, in the map's iteration order; an evaluation
            // with no cases yields the evaluation node alone.
            evalNode.appendChild(serializeCase(alarmCase));
        }

        return getDocumentElement();
    }

    /**
     * Only the case keyed by caseId.getNumber() is written. That number must be a key of the case
     * map: a missing key passes null to serializeCase, which then throws a NullPointerException on
     * getId.
     */
    public static Document asXml(AlarmEvaluation eval, AlarmCaseId caseId) {

        Node evalNode = serializeEvaluation(eval);

        // find the case
        evalNode.appendChild(serializeCase(eval.getCasesMap().get(caseId.getNumber())));

        return getDocumentElement();
    }

    /**
     * Both asXml overloads share this method, so the evaluation part is identical whether one case
     * or all are written.
     */
    private static Node serializeEvaluation(AlarmEvaluation eval) {
        Node evalNode = initXML();
        setCurrentNode(evalNode);

        // evaluation node content
        appendTextNode("id", eval.getId().toString());
        appendBooleanNode("acceptable", eval.getAcceptable());
        appendIntegerNode("number_cases", eval.getCasesNumber());

        appendDicEntryCollection("evaluator", (Collection) eval.getEvaluators());
        appendDicEntryCollection("reviewer", "type", "internal", (Collection) eval.getInternalReviewers());
        appendDicEntryCollection("reviewer", "type", "independent", (Collection) eval.getIndependentReviewers());

        appendDateNode("date_approved", eval.getDateApproved());
        appendDateNode("date_revised", eval.getDateRevised());
        appendIntegerNode("rev_no", eval.getRevisionNo());

        appendTextNode("title", eval.getTitle());
        appendDicEntryNode("purpose", eval.getPurpose());
        appendDicEntryCollection("main_diff", eval.getMainDiffs());
        appendDicEntryNode("facility", eval.getCountryLabFacility());

        appendTextNodeCollection("reference", eval.getReferences());

        return evalNode;
    }

    /**
     * Creates the case node and makes it current before the case fields are written; the caller
     * attaches the finished node to the evaluation.
     */
    private static Node serializeCase(AlarmCase alarmCase) {
        Node caseNode = createNode("case");
        setCurrentNode(caseNode);

        appendTextNode("eval_id", alarmCase.getId().getEvalId().toString());
        appendIntegerNode("key", alarmCase.getId().getNumber());
        appendTextNode("label", alarmCase.getLabel());
        appendIntegerNode("exp_years", alarmCase.getExpYearsBegin());
        appendIntegerNode("exp_years_end", alarmCase.getExpYearsEnd());
        appendTextNode("comment", alarmCase.getComment());

        appendSource(alarmCase.getSource());
        appendDetectors(alarmCase.getDetectors());

        return caseNode;
    }
}
