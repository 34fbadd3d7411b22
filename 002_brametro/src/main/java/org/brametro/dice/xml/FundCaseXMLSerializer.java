/*
 * Builds the XML summary document for one case of a fundamental evaluation, using the static
 * document and helpers inherited from CaseXMLSerializer. `asXml` creates the document, writes the
 * evaluation header, then the case's label, years, comment, target material, source and detectors.
 */
package org.brametro.dice.xml;

import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.tools.StringToolbox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FundCaseXMLSerializer extends CaseXMLSerializer {

  public static final String XSLT = "org\\nea\\dice\\xml\\summary_fund.xslt";

  public static Document asXml(FundEvaluation eval, Integer fundCaseNumber) {
    initXML();

    appendTextNode("id", eval.getId().toString());
    // Pads the case number to three characters with '0', so case 7 becomes "007".
    appendTextNode("case_number", StringToolbox.rightJustisfy(String.valueOf(fundCaseNumber), 3, '0'));
    appendIntegerNode("number_cases", eval.getCasesNumber());
    appendEvaluators(eval.getEvaluators());
    appendInternalReviewers(eval.getInternalReviewers());
    appendIndependentReviewers(eval.getIndependentReviewers());
    appendDateNode("date_approved", eval.getDateApproved());
    appendDateNode("date_revised", eval.getDateRevised());
    appendTextNode("title", eval.getTitle());
    appendDicEntryNode("purpose", eval.getPurpose());
    appendReferences(eval.getReferences());
    // The looked-up case is cast to FundCase. If the number is absent, the returned document holds
    // only the evaluation header.
    FundCase fundCase = (FundCase) eval.getCasesMap().get(fundCaseNumber);
    if (fundCase == null) {
      return dom;
    }
    appendTextNode("case_label", fundCase.getLabel());
    appendIntegerNode("exp_years", fundCase.getExpYearsBegin());
    appendIntegerNode("exp_years_end", fundCase.getExpYearsEnd());
    appendTextNode("commt", fundCase.getComment());
    appendTargetMaterial(fundCase.getTargetMaterial());

    appendSource(fundCase.getSource());

    appendDetectors(fundCase.getDetectors());
    return dom;
  }

  /**
   * Always writes exactly one "target" item inside a "targets" element, with the material written
   * as a nested "target" entry.
   */
  protected static void appendTargetMaterial(TargetMaterial targetMaterial) {
    String collectionName = "target";
    Element collection = dom.createElement(collectionName + "s");

    Element item = dom.createElement(collectionName);
    appendDicEntryNode(item, "target", targetMaterial);
    collection.appendChild(item);

    dom.getDocumentElement().appendChild(collection);
  }

}
