/*
 * Builds the XML summary of one alarm evaluation and one of its cases, writing through the shared
 * static document that the parent class sets up. Evaluation-wide nodes are written first, then the
 * chosen case's nodes, so the order of calls fixes the order of elements under the root.
 */
package org.brametro.dice.xml;

import java.util.List;

import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.tools.StringToolbox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings( {"UnusedDeclaration"})
public class AlarmCaseXMLSerializer extends CaseXMLSerializer {

	public static final String XSLT = "org\\nea\\dice\\xml\\summary_alarm.xslt";

	public static Document asXml(AlarmEvaluation alarmEval, Integer alarmCaseNumber)  {
		initXML();

		appendTextNode("id", alarmEval.getId().toString());
		// The case number is passed to rightJustisfy with width 3 and fill character '0' before
		// being written as text.
		appendTextNode("case_number", StringToolbox.rightJustisfy(String.valueOf(alarmCaseNumber), 3, '0'));
		appendIntegerNode("number_cases", alarmEval.getCasesNumber());

		appendEvaluators(alarmEval.getEvaluators());
		appendInternalReviewers(alarmEval.getInternalReviewers());
		appendIndependentReviewers(alarmEval.getIndependentReviewers());

		appendDateNode("date_approved", alarmEval.getDateApproved());
		appendDateNode("date_revised", alarmEval.getDateRevised());

		appendTextNode("title", alarmEval.getTitle());
		appendDicEntryNode("purpose", alarmEval.getPurpose());

		appendAlarmMaindiffs(alarmEval.getMainDiffs());

		appendDicNodeNode("countryLabFacility", alarmEval.getCountryLabFacility());

		appendReferences(alarmEval.getReferences());

		// The cases map is keyed by case number and its values are cast to AlarmCase; an unknown
		// number yields a document holding only the evaluation-wide nodes.
		AlarmCase alarmCase = (AlarmCase) alarmEval.getCasesMap().get(alarmCaseNumber);
		if (alarmCase == null) {
			return dom;
		}

		appendTextNode("case_label", alarmCase.getLabel());
		appendIntegerNode("exp_years", alarmCase.getExpYearsBegin());
		appendIntegerNode("exp_years_end", alarmCase.getExpYearsEnd());
		appendTextNode("commt", alarmCase.getComment());
		appendSource(alarmCase.getSource());
		appendDetectors(alarmCase.getDetectors());
		return dom;
	}

	// Works like appendMaindiffs but for alarm differences; an empty list still yields an empty
	// main_diffs element under the root.
	private static void appendAlarmMaindiffs(List<AlarmMainDiff> mainDiffs) {
		String collectionName = "main_diff";
		Element collection = dom.createElement(collectionName+"s");
		for (AlarmMainDiff mainDiff : mainDiffs) {
			Element item = dom.createElement(collectionName);
			item.appendChild(dom.createTextNode(mainDiff.getDescr()));
			collection.appendChild(item);
		}
		dom.getDocumentElement().appendChild(collection);
	}


}
