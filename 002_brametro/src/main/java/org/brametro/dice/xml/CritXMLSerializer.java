/*
 * Builds a DOM Document from a CritEvaluation with all of its cases or one chosen case, nesting
 * case, subcase, model, calculation and composition nodes under the evaluation node. asXml starts
 * the tree with initXML and makes the evaluation node current. appendCase and appendSubcase then
 * each make their own node current before writing name-only fields. Several helpers build children
 * through an explicit parent and then make that parent current again, so the caller's remaining
 * name-only fields follow the right node. Moderator descriptions are reduced to a summary label
 * through moderatorTransformationMap.
 */
package org.brametro.dice.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.brametro.dice.domain.crit.BenchmarkModel;
import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CompositionIsotope;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritSubcase;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSolubleAndConc;
import org.brametro.dice.domain.crit.ReflectorMaterialAndThickness;
import org.brametro.dice.domain.crit.SeparatorMaterialAndThickness;
import org.brametro.dice.domain.crit.ThreeGroupsData;
import org.brametro.dice.domain.Isotope;
import org.brametro.tools.StringToolbox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CritXMLSerializer extends XMLSerializer {

    public static final String XSLT_EVAL = "summary_crit_eval.xslt";
    public static final String XSLT_CASE = "summary_crit_case.xslt";

    /**
     * Maps a moderator description to its short label for mod_sum_label, and several materials
     * share one label. Cellulose Acetate Plastic maps to an empty string, and descriptions absent
     * from the map, such as None, give null; appendSubcase skips both.
     */
    private static HashMap<String, String> moderatorTransformationMap = new HashMap<>();

    static {
        moderatorTransformationMap.put("Alcohol", "C+H");
        moderatorTransformationMap.put("Beryllium", "Be");
        moderatorTransformationMap.put("Beryllium Oxide", "Be");
        moderatorTransformationMap.put("Cellulose Acetate Plastic", "");
        moderatorTransformationMap.put("Graphite", "C");
        moderatorTransformationMap.put("Lithium", "Li");
        moderatorTransformationMap.put("Lucite", "C+H");
        moderatorTransformationMap.put("Mercury", "Hg");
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

    public static Document asXml(CritEvaluation eval) {
        Node evalNode = initXML();
        setCurrentNode(evalNode);
        appendEvaluation(evalNode, eval);

        // ...and cases
        for (CritCase critCase : eval.getCasesMap().values()) {
            // One case node is added per map value, in the map's iteration order.
            appendCase(evalNode, critCase);
        }

        return getDocumentElement();
    }

    /**
     * caseId.getNumber() must be a key of the case map; otherwise appendCase receives null and
     * throws a NullPointerException on getId.
     */
    public static Document asXml(CritEvaluation eval, CritCaseId caseId) {
        Node evalNode = initXML();
        setCurrentNode(evalNode);

        // append evaluation node...
        appendEvaluation(evalNode, eval);

        // ...and case
        appendCase(evalNode, eval.getCasesMap().get(caseId.getNumber()));

        return getDocumentElement();
    }

    /**
     * Runs right after setCurrentNode(evalNode), so the name-only fields follow the evaluation
     * node.
     */
    private static void appendEvaluation(Node evalNode, CritEvaluation eval) {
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
        appendDicEntryCollection("purpose", eval.getPurposes());
        appendDicEntryCollection("main_diff", eval.getMainDiffs());
        appendDicEntryNode("facility", eval.getCountryLabFacility());
        appendDicEntryNode("core_geometry", eval.getCoreGeometry());
        appendTextNode("desc_core", eval.getCoreDescription());

        appendTextNodeCollection("reference", eval.getReferences());

        // rest of eval: correlated references
        for (CritEvalCorrelation corr : eval.getCorrelatedEvals()) {
            // Each correlated evaluation becomes a correlation node filled through the
            // explicit-parent helpers with its id and level2 flag, and is attached straight to
            // evalNode.
            Node correlationNode = createNode("correlation");

            appendTextNode(correlationNode, "id", corr.getEvalId().toString());
            appendBooleanNode(correlationNode, "level2", corr.isLevel2Available());
            evalNode.appendChild(correlationNode);
        }
    }

    /**
     * Writes the case fields, separators, three-group data and benchmark models, then the common
     * pitch and cladding values, then every subcase. The case node is attached to evalNode only
     * once it is complete.
     */
    private static void appendCase(Node evalNode, CritCase critCase) {
        Node caseNode = createNode("case");
        setCurrentNode(caseNode);

        // Uses the short form of the evaluation id, whereas alarm and fund case nodes carry the
        // full toString form.
        appendTextNode("short_eval_id", critCase.getId().getEvalId().toShortString());
        appendIntegerNode("key", critCase.getId().getNumber());

        appendTextNode("label", critCase.getLabel());
        appendIntegerNode("exp_years", critCase.getExpYearsBegin());
        appendIntegerNode("exp_years_end", critCase.getExpYearsEnd());
        appendBigDecimalNode("model_temperature", critCase.getModelTemperature());
        appendTextNode("comment", critCase.getComment());

        // The separator and model helpers end by making caseNode current again, so the name-only
        // appends after them still follow the case node.
        appendSeparatorsAndThicks(caseNode, critCase.getSeparatorMaterialsAndThicks());
        appendIntegerNode("fissile_units", critCase.getAssembliesUnitsCount());
        appendBigDecimalNode("edge_dist", critCase.getEdgeToEdgeDistance());

        appendBigDecimalNode("ealf", critCase.getEalf());
        appendBigDecimalNode("afge", critCase.getAfge());
        appendBigDecimalNode("neutron_gas_temperature", critCase.getNeutronGasTemperature());

        appendThreeGroupsData(critCase.getThreeGroupsData());
        appendBigDecimalNode("prod_abs_ratio", critCase.getProductionsAbsorptionsRatio());

        appendBenchmarkModels(caseNode, critCase.getModelsMap());

        // subcases + common fuel elements (the common subcase is keyed by '@')
        Map<Character, CritSubcase> critSubcases = critCase.getSubcasesMap();

        // The subcase keyed '@' must exist, because its getters are called directly; without it a
        // NullPointerException is thrown here. Its pitch and cladding values are copied to case
        // level. The loop below walks every value, so '@' is also written as a subcase with key @.
        CritSubcase commonCritSubcase = critSubcases.get('@');
        appendTextNode("pitch", commonCritSubcase.getPitchType() != null ? commonCritSubcase.getPitchType().getDescr() : null);
        appendBigDecimalNode("fuel_radius", commonCritSubcase.getFuelPinRadius());
        appendBigDecimalNode("clad_radius", commonCritSubcase.getCladRadiusIn());
        appendBigDecimalNode("clad_radius_out", commonCritSubcase.getCladRadiusOut());
        appendBigDecimalNode("pitch_size", commonCritSubcase.getPitchSize());
        appendBigDecimalNode("fuel_thick", commonCritSubcase.getFuelThickness());
        appendBigDecimalNode("clad_thick", commonCritSubcase.getCladdingThickness());

        for (CritSubcase critSubcase : critSubcases.values()) {
            appendSubcase(caseNode, critSubcase);
        }

        evalNode.appendChild(caseNode);
    }

    /**
     * fuel_form is read from the evaluation id's physical form, so every subcase of one evaluation
     * gets the same value.
     */
    private static void appendSubcase(Node caseNode, CritSubcase critSubcase) {
        Node subcaseNode = createNode("subcase");
        setCurrentNode(subcaseNode);

        appendTextNode("key", String.valueOf(critSubcase.getId().getLetter()));

        appendTextNode("fuel_form", critSubcase.getId().getCaseId().getEvalId().getPhysicalForm().getDescr());
        appendDicEntryCollection("fiss_mat", critSubcase.getFissileMaterials());

        appendBigDecimalNode("fuel_pin_radius", critSubcase.getFuelPinRadius());
        appendBigDecimalNode("fuel_thick", critSubcase.getFuelThickness());
        appendBigDecimalNode("fiss_conc", critSubcase.getFuelFissileConcentration());

        appendDicEntryNode("fuel_unit_geometry", critSubcase.getFuelUnitGeometry());
        appendTextNode("pitch", critSubcase.getPitchType() != null ? critSubcase.getPitchType().getDescr() : null);
        appendBigDecimalNode("pitch_size", critSubcase.getPitchSize());

        appendDicEntryCollection("cladding", critSubcase.getCladdingMaterials());
        appendBigDecimalNode("clad_radius", critSubcase.getCladRadiusIn());
        appendBigDecimalNode("clad_radius_out", critSubcase.getCladRadiusOut());
        appendBigDecimalNode("clad_thick", critSubcase.getCladdingThickness());

        appendDicEntryCollection("moderator", critSubcase.getModeratorMaterials());
        appendDicEntryNode("mod_rat_type", critSubcase.getModeratingRatioType());
        appendBigDecimalNode("mod_rat", critSubcase.getModeratingRatio());

        // data related to composition isotopes
        Map<Isotope, CompositionIsotope> compositionIsotopes = critSubcase.getCompositionIsotopesMap();
        // These two labels list the ids of fuel isotopes and of fissile isotopes, in map iteration
        // order. Fuel isotopes A and B give (A,B), and an isotope that is both appears in both
        // labels. When nothing matches, the label element is omitted.
        StringBuilder fuelSumLabel = new StringBuilder();
        StringBuilder fissileSumLabel = new StringBuilder();

        appendCompositionIsotopes(subcaseNode, compositionIsotopes);
        for (CompositionIsotope compositionIsotope : compositionIsotopes.values()) {
            Isotope isotope = compositionIsotope.getIsotope();

            if (isotope.isFuel()) {
                fuelSumLabel.append(fuelSumLabel.length() == 0 ? '(' : ',');
                fuelSumLabel.append(isotope.getId());
            }
            if (isotope.isFissile()) {
                fissileSumLabel.append(fissileSumLabel.length() == 0 ? '(' : ',');
                fissileSumLabel.append(isotope.getId());
            }
        }

        if (fuelSumLabel.length() > 0) {
            fuelSumLabel.append(')');
            appendTextNode("fuel_sum_label", fuelSumLabel.toString());
        }
        if (fissileSumLabel.length() > 0) {
            fissileSumLabel.append(')');
            appendTextNode("fissile_sum_label", fissileSumLabel.toString());
        }

        // mod fuel ratios - common for all compositions
        Set<ModeratorMaterial> moderators = critSubcase.getModeratorMaterials();
        // The ratio block is written only when the set is non-empty and is not a lone None. For
        // example, {Graphite, Beryllium, Beryllium Oxide} maps to C, Be and Be; the HashSet keeps
        // C and Be, giving (C,Be) or (Be,C), since HashSet order is unspecified.
        if (!moderators.isEmpty() && !(moderators.size() == 1 && "None".equals(moderators.iterator().next().getDescr()))) {
            Set<String> moderatorLabels = new HashSet<>();
            for (ModeratorMaterial moderatorMaterial : moderators) {
                String moderatorLabel = moderatorTransformationMap.get(moderatorMaterial.getDescr());
                if (moderatorLabel != null && moderatorLabel.length() > 0) {
                    moderatorLabels.add(moderatorLabel);
                }
            }
            StringBuilder mod_sum_label = new StringBuilder();
            mod_sum_label.append('(');
            mod_sum_label.append(StringToolbox.join(",", moderatorLabels));
            mod_sum_label.append(')');

            appendTextNode("mod_sum_label", mod_sum_label.toString());
            // Both ratios are written only in this branch, so subcases that fail the test above
            // carry neither.
            appendBigDecimalNode("mod_fuel_ratio", critSubcase.getModFuelRatio());
            appendBigDecimalNode("mod_fissile_ratio", critSubcase.getModFissileRatio());
        }

        appendPoisons(subcaseNode, critSubcase.getNabsSolids(), critSubcase.getNabsSolubleAndConcs());

        appendReflectorsAndThicks(subcaseNode, critSubcase.getReflectorMaterialsAndThicks());

        caseNode.appendChild(subcaseNode);
    }

    /**
     * appendDicEntryNode must return an Element for the cast, and a thickness attribute is added
     * only when the thickness is non-null. DOM appendChild detaches a node from any earlier
     * parent, so each separator ends up under parentNode only. The current-node reset runs only
     * when the set is non-empty.
     */
    private static void appendSeparatorsAndThicks(Node parentNode, Set<SeparatorMaterialAndThickness> smats) {
        if (smats.isEmpty()) {
            return;
        }

        for (SeparatorMaterialAndThickness smat : smats) {
            Element separatorNode = (Element) appendDicEntryNode("separator", smat.getSeparatorMaterial());
            if (smat.getThickness() != null) {
                separatorNode.setAttribute("thickness", String.valueOf(smat.getThickness()));
            }

            parentNode.appendChild(separatorNode);
        }

        setCurrentNode(parentNode);
    }

    /**
     * Each map entry becomes a model node holding its id, keff and delta_keff, followed by its
     * calculation nodes. With no empty check, the reset to parentNode also runs for an empty map.
     */
    private static void appendBenchmarkModels(Node parentNode, Map<BenchmarkModel, Map<CalculationId, Calculation>> models) {
        Iterator<Entry<BenchmarkModel, Map<CalculationId, Calculation>>> iter = models.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<BenchmarkModel, Map<CalculationId, Calculation>> entry = iter.next();
            BenchmarkModel modelKeff = entry.getKey();

            Node modelNode = createNode("model");

            appendTextNode(modelNode, "id", modelKeff.getId());
            appendBigDecimalNode(modelNode, "keff", modelKeff.getKeff());
            appendBigDecimalNode(modelNode, "delta_keff", modelKeff.getDeltaKeff());

            appendCalculations(modelNode, entry.getValue());

            parentNode.appendChild(modelNode);
        }

        setCurrentNode(parentNode);
    }

    /**
     * Each calculation node takes its code name, data library and free text from the
     * CalculationId, and its keff values from the Calculation. An empty map returns before the
     * current-node reset.
     */
    private static void appendCalculations(Node parentNode, Map<CalculationId, Calculation> calculations) {
        if (calculations.isEmpty()) {
            return;
        }

        for (Calculation calculation : calculations.values()) {
            CalculationId calculationId = calculation.getCalculationId();
            Node calcNode = createNode("calculation");

            appendDicEntryNode(calcNode, "codename", calculationId.getCodeName());
            appendDicEntryNode(calcNode, "library", calculationId.getDataLibrary());
            appendTextNode(calcNode, "free_text", calculationId.getFreeText());
            appendBigDecimalNode(calcNode, "keff", calculation.getCodeKeff());
            appendBigDecimalNode(calcNode, "delta_keff", calculation.getCodeDeltaKeff());

            parentNode.appendChild(calcNode);
        }

        setCurrentNode(parentNode);
    }

    /**
     * The isotope element gets z and a attributes, and appendChild moves it under compositionNode,
     * detaching it from any parent appendTextNode gave it. Its four figures are added through the
     * explicit-parent helper.
     */
    private static void appendCompositionIsotopes(Node parentNode, Map<Isotope, CompositionIsotope> compositionIsotopes) {
        if (compositionIsotopes.isEmpty()) {
            return;
        }

        for (CompositionIsotope compositionIsotope : compositionIsotopes.values()) {
            Node compositionNode = createNode("composition");

            Isotope isotope = compositionIsotope.getIsotope();
            Element isotopeNode = (Element) appendTextNode("isotope", isotope.getId());
            isotopeNode.setAttribute("z", String.valueOf(isotope.getZ()));
            isotopeNode.setAttribute("a", String.valueOf(isotope.getA()));
            compositionNode.appendChild(isotopeNode);

            appendBigDecimalNode(compositionNode, "captures", compositionIsotope.getCaptures());
            appendBigDecimalNode(compositionNode, "fissions", compositionIsotope.getFissions());
            appendBigDecimalNode(compositionNode, "percentWeight", compositionIsotope.getWeightpc());
            appendBigDecimalNode(compositionNode, "atomicDensity", compositionIsotope.getPercent());

            parentNode.appendChild(compositionNode);
        }

        setCurrentNode(parentNode);
    }

    /**
     * g3 must be non-null; this writes flux, fission and capture values for each of the three
     * groups, nine elements in all, under the current node.
     */
    private static void appendThreeGroupsData(ThreeGroupsData g3) {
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
     * Follows the same steps as appendSeparatorsAndThicks: an optional thickness attribute, a move
     * under parentNode, and a reset only for a non-empty set.
     */
    private static void appendReflectorsAndThicks(Node parentNode, Set<ReflectorMaterialAndThickness> rmats) {
        if (rmats.isEmpty()) {
            return;
        }

        for (ReflectorMaterialAndThickness rmat : rmats) {
            Element reflectorNode = (Element) appendDicEntryNode("reflector", rmat.getReflectorMaterial());
            if (rmat.getThickness() != null) {
                reflectorNode.setAttribute("thickness", String.valueOf(rmat.getThickness()));
            }

            parentNode.appendChild(reflectorNode);
        }

        setCurrentNode(parentNode);
    }

    /**
     * Solid poisons go through appendDicEntryCollection tagged form=solid. Soluble ones are built
     * one by one with form=soluble and, when the concentration is non-null, a conc attribute. With
     * no soluble poisons the method returns before resetting the current node.
     */
    private static void appendPoisons(Node parentNode, Set<NabsSolid> nAbsSolid, Set<NabsSolubleAndConc> nAbsSolubleAndConcs) {
        appendDicEntryCollection("poison", "form", "solid", nAbsSolid);

        if (nAbsSolubleAndConcs.isEmpty()) {
            return;
        }

        for (NabsSolubleAndConc nAbsSolubleAndConc : nAbsSolubleAndConcs) {
            Element poisonNode = (Element) appendDicEntryNode("poison", nAbsSolubleAndConc.getNabsSoluble());
            poisonNode.setAttribute("form", "soluble");
            if (nAbsSolubleAndConc.getConcentration() != null) {
                poisonNode.setAttribute("conc", String.valueOf(nAbsSolubleAndConc.getConcentration()));
            }

            parentNode.appendChild(poisonNode);
        }

        setCurrentNode(parentNode);
    }
}
