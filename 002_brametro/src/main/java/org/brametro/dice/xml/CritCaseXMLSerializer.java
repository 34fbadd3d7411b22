/*
 * Builds the XML summary document for one criticality case of an evaluation, using the static
 * document `dom` and the append helpers inherited from CaseXMLSerializer. `asXml` is the entry
 * point: it calls `initXML` and writes the evaluation header. It then looks up the requested case
 * and writes its scalar data, separators, three-group data and calculations. From the subcase map
 * it writes the geometry and reflectors of the '@' subcase. Each subcase then goes through
 * `appendCommonData`, either into the evaluation element or wrapped in a "subcase" element under
 * "subcases". Every private helper writes into `dom`, so it only works after `initXML` has created
 * the document.
 */
package org.brametro.dice.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CompositionIsotope;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritSubcase;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSolubleAndConc;
import org.brametro.dice.domain.crit.NewAssemblyType;
import org.brametro.dice.domain.crit.NewCoreType;
import org.brametro.dice.domain.crit.PitchType;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.crit.ThreeGroupsData;
import org.brametro.tools.StringToolbox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CritCaseXMLSerializer extends CaseXMLSerializer {

  public static final String XSLT = "org\\nea\\dice\\xml\\summary_crit.xslt";

  /**
   * Map between moderator description and the label as it appears on the report. Moderators that
   * are not present in this table, or that map to an empty label, are ignored in the report.
   */
  private static HashMap<String, String> moderatorTransformationMap = new HashMap<>();

  static {
    // Several descriptions share one label, such as Alcohol, Lucite, Oil and Paraffin all giving
    // "C+H". Because labels are collected into a set, each shared label appears once in a
    // subcase's moderator summary.
    moderatorTransformationMap.put("Alcohol", "C+H");
    moderatorTransformationMap.put("Beryllium", "Be");
    moderatorTransformationMap.put("Beryllium Oxide", "Be");
    moderatorTransformationMap.put("Cellulose Acetate Plastic", "");
    moderatorTransformationMap.put("Graphite", "C");
    moderatorTransformationMap.put("Lithium", "Li");
    moderatorTransformationMap.put("Lucite", "C+H");
    moderatorTransformationMap.put("Mercury", "Hg");
    moderatorTransformationMap.put("None", "");
    moderatorTransformationMap.put("Oil", "C+H");
    moderatorTransformationMap.put("Paraffin", "C+H");
    moderatorTransformationMap.put("Plexiglas", "H");
    moderatorTransformationMap.put("Polyethylene", "H+C");
    moderatorTransformationMap.put("Polystyrene", "H+C");
    moderatorTransformationMap.put("Sodium", "Na");
    moderatorTransformationMap.put("Teflon", "C");
    moderatorTransformationMap.put("Uranium Hydride", "H");
    moderatorTransformationMap.put("Water (Heavy Water)", "H2");
    moderatorTransformationMap.put("Water (Light Water)", "H1");
    moderatorTransformationMap.put("Zirconium Hydride", "H");
  }

  /**
   * Writes the material, geometry, composition and absorber data of one subcase under `rootNode`.
   * Nodes are appended in the order of the calls below, so reordering them changes the element
   * order in the output.
   */
  private static void appendCommonData(Element rootNode, CritCase critCase, CritSubcase critSubcase) {
    // The subcase returns its fissile materials as a set, but `appendFissileMaterials` takes a
    // list, so the entries are copied in the set's iteration order.
    List<DicNode> fissileMaterials = new ArrayList<>();
    Set<DicNode> fuelFormAndFissileMaterials = critSubcase.getFissileMaterials();
    for (DicNode fuelFormAndFissileMaterial : fuelFormAndFissileMaterials) {
      fissileMaterials.add(fuelFormAndFissileMaterial);
    }
    appendFissileMaterials(fissileMaterials);
    appendDicEntryNode(rootNode, "geometry", critCase.getFuelUnitGeometry());
    appendBigDecimalNode(rootNode, "fiss_conc", critSubcase.getFuelFissileConcentration());
    appendCladdings(rootNode, critSubcase.getCladdingMaterials());
    appendModerators(rootNode, critSubcase.getModeratorMaterials());
    appendBigDecimalNode(rootNode, "pu_u_ratio", critSubcase.getPuURatio());
    appendBigDecimalNode(rootNode, "mod_rat", critSubcase.getModeratingRatio());
    appendDicEntryNode(rootNode, "mod_rat_type", critSubcase.getModeratingRatioType());
    PitchType pitchType = critSubcase.getPitchType();
    // A subcase without a pitch type gets no "pitch" element at all, rather than an empty one.
    if (pitchType != null) {
      appendTextNode(rootNode, "pitch", pitchType.getDescr());
    }
    appendBigDecimalNode(rootNode, "fuel_radius", critSubcase.getFuelPinRadius());
    appendBigDecimalNode(rootNode, "clad_radius", critSubcase.getCladRadiusIn());
    appendBigDecimalNode(rootNode, "clad_radius_out", critSubcase.getCladRadiusOut());
    appendBigDecimalNode(rootNode, "pitch_size", critSubcase.getPitchSize());
    appendBigDecimalNode(rootNode, "fuel_thick", critSubcase.getFuelThickness());
    appendBigDecimalNode(rootNode, "clad_thick", critSubcase.getCladdingThickness());
    // -------------- COMPOSITION --------------------------
    Map<Isotope, CompositionIsotope> compositionIsotopes = critSubcase.getCompositionIsotopesMap();
    // Builds labels such as "(U235,U238)". For fuel isotopes U235 then U238, the first pass
    // appends '(' and "U235", the second appends ',' and "U238", and ')' is added after the loop.
    // The order follows the map's iteration order. Isotopes with a null percent, which the
    // composition list skips, still count here.
    StringBuilder fuel_sum_label = new StringBuilder();
    StringBuilder fiss_sum_label = new StringBuilder();
    appendCompositionIsotopes(rootNode, compositionIsotopes);
    for (CompositionIsotope compositionIsotope : compositionIsotopes.values()) {
      Isotope isotope = compositionIsotope.getIsotope();
      if (isotope.isFuel()) {
        fuel_sum_label.append(fuel_sum_label.length() == 0 ? '(' : ',');
        fuel_sum_label.append(isotope.getId());
      }
      if (isotope.isFissile()) {
        fiss_sum_label.append(fiss_sum_label.length() == 0 ? '(' : ',');
        fiss_sum_label.append(isotope.getId());
      }
    }
    // When no isotope is fuel the builder stays empty, so the label element is left out rather
    // than written as "()".
    if (fuel_sum_label.length() > 0) {
      fuel_sum_label.append(')');
      appendTextNode(rootNode, "fuel_sum_label", fuel_sum_label.toString());
    }
    if (fiss_sum_label.length() > 0) {
      fiss_sum_label.append(')');
      appendTextNode(rootNode, "fiss_sum_label", fiss_sum_label.toString());
    }
    Set<ModeratorMaterial> moderators = critSubcase.getModeratorMaterials();
    // Moderator labels and the two moderator ratios are written only when the subcase has at least
    // one moderator.
    if (!moderators.isEmpty()) {
      Set<String> moderatorLabels = new HashSet<>();
      for (ModeratorMaterial moderatorMaterial : moderators) {
        // Descriptions missing from the map or mapped to "" add nothing. For moderators "Paraffin"
        // and "Oil" the set holds only "C+H", giving "(C+H)". If every moderator is unknown or
        // unlabelled, the result is "()".
        String moderatorLabel = moderatorTransformationMap.get(moderatorMaterial.getDescr());
        if (moderatorLabel != null && moderatorLabel.length() > 0) {
          moderatorLabels.add(moderatorLabel);
        }
      }
      StringBuilder mod_sum_label = new StringBuilder();
      mod_sum_label.append('(');
      // The labels come from a HashSet, so their order in the joined text is not fixed.
      mod_sum_label.append(StringToolbox.join(",", moderatorLabels));
      mod_sum_label.append(')');
      appendTextNode(rootNode, "mod_sum_label", mod_sum_label.toString());
      appendBigDecimalNode(rootNode, "mod_fuel_ratio", critSubcase.getModFuelRatio());
      appendBigDecimalNode(rootNode, "mod_fissile_ratio", critSubcase.getModFissileRatio());
    }
    Set<NabsSolubleAndConc> nabsSolubleAndConcs = critSubcase.getNabsSolubleAndConcs();
    // The soluble absorber collection is written only when non-empty, while the solid absorber
    // collection on the next call is always appended, even when empty.
    if (!nabsSolubleAndConcs.isEmpty()) {
      appendNabsSolubleAndConcs(rootNode, nabsSolubleAndConcs);
    }
    appendNabsSolids(rootNode, critSubcase.getNabsSolids());

  }

  /**
   * Fills the new "subcase" element completely before attaching it to the `subcases` container.
   */
  private static void appendCriticalitySubcase(Element subcases, CritCase critCase, CritSubcase critSubcase) {
    Element subcaseNode = dom.createElement("subcase");
    appendCommonData(subcaseNode, critCase, critSubcase);

    subcases.appendChild(subcaseNode);
  }

  /**
   * Returns the shared document. If the case number is absent from the evaluation's case map, the
   * document holds only the evaluation header. If the case has no '@' subcase, it stops after the
   * case data and calculations.
   */
  public static Document asXml(CritEvaluation critEval, Integer critCaseNumber) {
    Element evalNode = initXML();

    appendTextNode("id", critEval.getId().toString());
    // Pads the case number to three characters with '0', so case 7 is written as "007".
    appendTextNode("case_number", StringToolbox.rightJustisfy(String.valueOf(critCaseNumber), 3, '0'));
    appendIntegerNode("number_cases", critEval.getCasesNumber());
    appendEvaluators(critEval.getEvaluators());
    appendInternalReviewers(critEval.getInternalReviewers());
    appendIndependentReviewers(critEval.getIndependentReviewers());

    appendDateNode("date_approved", critEval.getDateApproved());
    appendDateNode("date_revised", critEval.getDateRevised());
    appendTextNode("title", critEval.getTitle());
    appendDicEntryNode("purpose", critEval.getPurpose());
    appendMaindiffs(critEval.getMainDiffs());
    appendDicNodeNode("countryLabFacility", critEval.getCountryLabFacility());
    NewCoreType newCoreType = critEval.getNewCoreType();
    if (newCoreType != null) {
      appendTextNode("core_type", newCoreType.getDescr());
    }
    appendTextNode("desc_core", critEval.getCoreDescription());
    NewAssemblyType newAssemblyType = critEval.getNewAssemblyType();
    if (newAssemblyType != null) {
      appendTextNode("assm_type", newAssemblyType.getDescr());
    }
    appendTextNode("desc_assm", critEval.getAssemblyDescription());
    appendReferences(critEval.getReferences());
    // The looked-up case is cast to CritCase, so every entry in a criticality evaluation's case
    // map must be a CritCase.
    CritCase criticalityCase = (CritCase) critEval.getCasesMap().get(critCaseNumber);
    if (criticalityCase == null) {
      return dom;
    }
    appendTextNode("case_label", criticalityCase.getLabel());
    appendIntegerNode("exp_years", criticalityCase.getExpYearsBegin());
    appendIntegerNode("exp_years_end", criticalityCase.getExpYearsEnd());
    appendTextNode("commt", criticalityCase.getComment());
    appendSeparators(criticalityCase.getSeparatorMaterials());
    appendIntegerNode("fissile_units", criticalityCase.getAssembliesUnitsCount());
    appendBigDecimalNode("edge_dist", criticalityCase.getEdgeToEdgeDistance());
    appendBigDecimalNode("ealf", criticalityCase.getEalf());
    appendBigDecimalNode("afge", criticalityCase.getAfge());
    appendBigDecimalNode("temperature", criticalityCase.getTemperature());
    appendG3(criticalityCase.getThreeGroupsData());
    appendBigDecimalNode("prod_abs_ratio", criticalityCase.getProductionsAbsorptionsRatio());
    appendBigDecimalNode("keff", criticalityCase.getBenchmarkKeff());
    appendBigDecimalNode("uncertainty", criticalityCase.getBenchmarkUncertainty());
    appendBooleanNode("confidence", criticalityCase.getConfidenceIntervalKnown());

    appendCalculations(criticalityCase.getCalculationsMap());

    Map<Character, CritSubcase> critSubcases = criticalityCase.getSubcasesMap();
    // The subcase under key '@' supplies the pitch, radii, thicknesses and reflectors written at
    // document level. It is also visited again by the loop below like every other subcase.
    CritSubcase commonCritSubcase = critSubcases.get('@');
    if (commonCritSubcase == null) {
      return dom;
    }
    PitchType pitchType = commonCritSubcase.getPitchType();
    if (pitchType != null) {
      appendTextNode("pitch", pitchType.getDescr());
    }
    appendBigDecimalNode("fuel_radius", commonCritSubcase.getFuelPinRadius());
    appendBigDecimalNode("clad_radius", commonCritSubcase.getCladRadiusIn());
    appendBigDecimalNode("clad_radius_out", commonCritSubcase.getCladRadiusOut());
    appendBigDecimalNode("pitch_size", commonCritSubcase.getPitchSize());
    appendBigDecimalNode("fuel_thick", commonCritSubcase.getFuelThickness());
    appendBigDecimalNode("clad_thick", commonCritSubcase.getCladdingThickness());
    appendReflectors(commonCritSubcase.getReflectorMaterials());
    // The container is created detached and attached only if at least one subcase was written into
    // it, so a case with no lettered subcases has no empty "subcases" element.
    Element subcases = dom.createElement("subcases");
    for (CritSubcase critSubcase : critSubcases.values()) {
      // A subcase whose letter equals NO_SUBCASE has its data written straight into the evaluation
      // element. Every other subcase becomes a child "subcase" element.
      if (CritSubcaseId.NO_SUBCASE.equals(critSubcase.getId().getLetter())) {
        appendCommonData(evalNode, criticalityCase, critSubcase);
      } else {
        appendCriticalitySubcase(subcases, criticalityCase, critSubcase);
      }

    }

    if (subcases.hasChildNodes()) {
      dom.getDocumentElement().appendChild(subcases);
    }
    return dom;
  }

  /**
   * Always appends a "fiss_mats" element to the document element, empty when the list is empty.
   * Each "fiss_mat" child holds the material description as text.
   */
  protected static void appendFissileMaterials(final List<DicNode> fissMats) {
    String collectionName = "fiss_mat";
    Element collection = dom.createElement(collectionName + "s");
    for (DicNode fissMat : fissMats) {
      Element item = dom.createElement(collectionName);
      item.appendChild(dom.createTextNode(fissMat.getDescr()));
      collection.appendChild(item);
    }
    dom.getDocumentElement().appendChild(collection);
  }

  /**
   * Writes the separator materials as "separator" entries inside a "separators" element on the
   * document element. The container is added even for an empty set.
   */
  private static void appendSeparators(Set<SeparatorMaterial> separators) {
    String collectionName = "separator";
    Element collection = dom.createElement(collectionName + "s");
    for (SeparatorMaterial separator : separators) {
      appendDicEntryNode(collection, collectionName, separator);
    }
    dom.getDocumentElement().appendChild(collection);
  }

  /**
   * Writes one "calculation" element per map value. Each holds the code name, data library and
   * free-text label from its CalculationId, followed by the code keff and its delta. The order
   * follows the map's value order.
   */
  private static void appendCalculations(Map<CalculationId, Calculation> calculations) {
    String collectionName = "calculation";
    Element collection = dom.createElement(collectionName + "s");
    for (Calculation calculation : calculations.values()) {
      CalculationId calculationId = calculation.getCalculationId();
      Element item = dom.createElement(collectionName);
      appendDicEntryNode(item, "codename", calculationId.getCodeName());
      appendDicEntryNode(item, "library", calculationId.getDataLibrary());
      appendTextNode(item, "label", calculationId.getFreeText());
      appendBigDecimalNode(item, "keff", calculation.getCodeKeff());
      appendBigDecimalNode(item, "delta_keff", calculation.getCodeDeltaKeff());
      collection.appendChild(item);
    }
    dom.getDocumentElement().appendChild(collection);
  }

  /**
   * Wraps each moderator in a "moderator" entry inside a "moderators" element. The element is
   * attached to the given root, so each subcase gets its own list.
   */
  private static void appendModerators(Element root, Set<ModeratorMaterial> moderatorMaterials) {
    String collectionName = "moderator";
    Element collection = dom.createElement(collectionName + "s");
    for (ModeratorMaterial moderatorMaterial : moderatorMaterials) {
      appendDicEntryNode(collection, collectionName, moderatorMaterial);
    }
    root.appendChild(collection);
  }

  /**
   * Composition entries whose percent is null are skipped entirely. For the rest, the percent is
   * written as "atomicDensity" and the weight percent as "percentWeight". The isotope id is the
   * text of an "isotope" element carrying its z and a numbers as attributes.
   */
  private static void appendCompositionIsotopes(Element root, Map<Isotope, CompositionIsotope> compositionIsotopes) {
    String collectionName = "composition";
    Element collection = dom.createElement(collectionName + "s");
    for (CompositionIsotope compositionIsotope : compositionIsotopes.values()) {
      Isotope isotope = compositionIsotope.getIsotope();
      if (compositionIsotope.getPercent() == null) {
        continue;
      }
      Element item = dom.createElement(collectionName);
      Element isotopeItem = dom.createElement("isotope");
      isotopeItem.setAttribute("z", String.valueOf(isotope.getZ()));
      isotopeItem.setAttribute("a", String.valueOf(isotope.getA()));
      isotopeItem.appendChild(dom.createTextNode(isotope.getId()));
      item.appendChild(isotopeItem);
      appendBigDecimalNode(item, "captures", compositionIsotope.getCaptures());
      appendBigDecimalNode(item, "fissions", compositionIsotope.getFissions());
      appendBigDecimalNode(item, "percentWeight", compositionIsotope.getWeightpc());
      appendBigDecimalNode(item, "atomicDensity", compositionIsotope.getPercent());
      collection.appendChild(item);
    }
    root.appendChild(collection);
  }

  /**
   * Writes the cladding materials as "cladding" entries inside a "claddings" element under the
   * given root, which is added even when empty.
   */
  private static void appendCladdings(Element root, Set<CladdingMaterial> claddingMaterials) {
    String collectionName = "cladding";
    Element claddings = dom.createElement(collectionName + "s");
    for (CladdingMaterial claddingMaterial : claddingMaterials) {
      appendDicEntryNode(claddings, collectionName, claddingMaterial);
    }
    root.appendChild(claddings);
  }

  /**
   * Writes nine values: flux, fission and capture for each of the three groups. The case's
   * ThreeGroupsData is dereferenced directly, so it must not be null.
   */
  private static void appendG3(ThreeGroupsData g3) {
    appendBigDecimalNode("flux_g31", g3.getFluxG31());
    appendBigDecimalNode("flux_g32", g3.getFluxG32());
    appendBigDecimalNode("flux_g33", g3.getFluxG33());
    appendBigDecimalNode("fission_g31", g3.getFissionG31());
    appendBigDecimalNode("fission_g32", g3.getFissionG32());
    appendBigDecimalNode("fission_g33", g3.getFissionG33());
    appendBigDecimalNode("capture_g31", g3.getCaptureG31());
    appendBigDecimalNode("capture_g32", g3.getCaptureG32());
    appendBigDecimalNode("capture_g33", g3.getCaptureG33());
  }

  /**
   * Writes the reflector materials as "reflector" entries inside a "reflectors" element on the
   * document element, added even for an empty set.
   */
  private static void appendReflectors(Set<ReflectorMaterial> reflectors) {
    String collectionName = "reflector";
    Element collection = dom.createElement(collectionName + "s");
    for (ReflectorMaterial reflector : reflectors) {
      appendDicEntryNode(collection, collectionName, reflector);
    }
    dom.getDocumentElement().appendChild(collection);
  }

  /**
   * Writes each solid absorber as a "nabs_sol" entry inside a "nabs_sols" element under the given
   * root.
   */
  private static void appendNabsSolids(Element root, Set<NabsSolid> nAbsSolids) {
    String collectionName = "nabs_sol";
    Element collection = dom.createElement(collectionName + "s");
    for (NabsSolid nAbsSolid : nAbsSolids) {
      appendDicEntryNode(collection, collectionName, nAbsSolid);
    }
    root.appendChild(collection);
  }

  /**
   * Each soluble absorber becomes a "nabs_liq_and_conc" element pairing its "nabs_liq" entry with
   * its "conc" concentration.
   */
  private static void appendNabsSolubleAndConcs(Element root, Set<NabsSolubleAndConc> nAbsSolubleAndConcs) {
    String collectionName = "nabs_liq_and_conc";
    Element collection = dom.createElement(collectionName + "s");
    for (NabsSolubleAndConc nAbsSolubleAndConc : nAbsSolubleAndConcs) {
      Element nabsSolubleAndConcNode = dom.createElement(collectionName);
      appendDicEntryNode(nabsSolubleAndConcNode, "nabs_liq", nAbsSolubleAndConc.getNabsSoluble());
      appendBigDecimalNode(nabsSolubleAndConcNode, "conc", nAbsSolubleAndConc.getConcentration());
      collection.appendChild(nabsSolubleAndConcNode);
    }
    root.appendChild(collection);
  }

}
