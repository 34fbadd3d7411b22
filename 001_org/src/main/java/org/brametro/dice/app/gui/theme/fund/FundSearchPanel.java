/*
 * Builds the fund-evaluation search form and keeps its editors in step with the user's choices.
 * getCriteriaPanels creates four groups of criteria editors (general items, target, source,
 * detector). Each editor is bound to a database column through a column accessor. Editors that are
 * filled or toggled later are kept in fields. fillLookups fills the list and combo editors from
 * the connection's lookup and fund services, so it needs getCriteriaPanels to have run first, or
 * those fields are still null. criteriaDependencies narrows the identification combo from the four
 * ID component selections, and enables or disables the strength and frequency editors from the
 * chosen source particle and time dependency.
 */
package org.brametro.dice.app.gui.theme.fund;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.RenderableRenderer;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.app.gui.search.CriteriaEditorComboBox;
import org.brametro.dice.app.gui.search.CriteriaEditorDouble;
import org.brametro.dice.app.gui.search.CriteriaEditorList;
import org.brametro.dice.app.gui.search.CriteriaEditorRange;
import org.brametro.dice.app.gui.search.CriteriaEditorRangeDateYear;
import org.brametro.dice.app.gui.search.CriteriaEditorTextField;
import org.brametro.dice.app.gui.search.CriteriaPanel;
import org.brametro.dice.app.gui.search.CriteriaPanelVerticalBag;
import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.ContainsColumnAccessor;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.DICELookupsService;

public class FundSearchPanel
    extends AbstractThemeSearchPanel<DiceConnection>
{
    private static final Logger logger = Logger.getLogger(FundSearchPanel.class);

    /**
     * Combo of complete evaluation IDs. Its choices are narrowed in criteriaDependencies by the
     * four component lists that follow.
     */
    private CriteriaEditorComboBox<FundEvalId> idEditor;
    /**
     * These four component lists all search the same ICBEVALS_FUND.EVAL_ID column as idEditor.
     * Each one matches by containment of the selected component rather than by equality.
     */
    private CriteriaEditorList<FundEvalId.Facility> idFacilityEditor;
    private CriteriaEditorList<FundEvalId.Source> idSourceTypeEditor;
    private CriteriaEditorList<FundEvalId.TargetMaterial> idTargetMaterialEditor;
    private CriteriaEditorList<FundEvalId.ExperimentType> idExperimentTypeEditor;
    /**
     * The evaluator and the two reviewer lists share the Evaluator type, but each reads its own
     * table and gets its own lookup list.
     */
    private CriteriaEditorList<Evaluator> evaluatorEditor;
    private CriteriaEditorList<Evaluator> internalReviewerEditor;
    private CriteriaEditorList<Evaluator> independentReviewerEditor;
    private CriteriaEditorList<FundPurpose> mainPurposeEditor;
    private CriteriaEditorList<TargetMaterial> targetMaterialEditor;
    private CriteriaEditorList<SourceParticle> sourceParticleEditor;
    /**
     * The two strength editors and the frequency editor are fields only because
     * criteriaDependencies switches them on and off.
     */
    private CriteriaEditorDouble sourceStrengthNeutronsEditor;
    private CriteriaEditorDouble sourceStrengthGammasEditor;
    private CriteriaEditorList<SourceTimeDep> sourceTimeDepEditor;
    private CriteriaEditorDouble sourceFrequencyEditor;
    private CriteriaEditorList<SourceGeometry> sourceGeometryEditor;
    private CriteriaEditorList<DetectorType> detectorTypeEditor;

    /**
     * Name handed to the base class, which identifies this panel there.
     */
    private final static String PANEL_NAME = "FundSearchPanel";

    public FundSearchPanel(FundPanel parentPanel)
    {
        // The shared DiceConnectionManager instance is what ties this panel to DiceConnection, the
        // type that fillLookups and criteriaDependencies receive.
        super(parentPanel, PANEL_NAME, DiceConnectionManager.INSTANCE);
    }

    @Override
    protected List<CriteriaPanel> getCriteriaPanels()
    {
        List<CriteriaPanel> result = new ArrayList<CriteriaPanel>();
        // codeAndDescrRenderer is used only by the four ID component lists, and descrRenderer by
        // the dictionary-backed lists. The two differ only in the extra constructor flag.
        RenderableRenderer codeAndDescrRenderer = new RenderableRenderer(false, true);
        RenderableRenderer descrRenderer = new RenderableRenderer(false);

        // One mapping instance is shared by every MapperColumnAccessor built below.
        MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;

        // Now add the criteria panels to the panel in order
        // General items
        CriteriaPanel groupGeneralItems = new CriteriaPanel("General items");

        // Identification
        CriteriaPanel identification = new CriteriaPanel("Identification", new GridBagLayout());
        // Row 0 holds the ID combo, stretched across four columns so that it lines up above the
        // four component lists in row 1, at gridx 0 to 3.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 4;
        gbc.weightx = 1.0;
        ColumnAccessor fundEvalIdColumnAccessor = new MapperColumnAccessor("ICBEVALS_FUND.EVAL_ID", dicMapping);
        idEditor = new CriteriaEditorComboBox<FundEvalId>(this, "id", "Identification code",
                fundEvalIdColumnAccessor);
        identification.addEditor(idEditor, gbc);

        // A fresh constraints object resets gridwidth to its default of 1. Reusing the previous
        // one would make this list span all four columns as well.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // The accessor pairs the ID column with the Facility type's contains criteria, so rows
        // qualify when their ID contains the chosen facility code.
        ColumnAccessor facilityColumnAccessor = new ContainsColumnAccessor("ICBEVALS_FUND.EVAL_ID",
                FundEvalId.Facility.getContainsCriteria());
        idFacilityEditor =
            new CriteriaEditorList<FundEvalId.Facility>(this, "id_facility", "Facility",
                    facilityColumnAccessor, codeAndDescrRenderer, false);
        identification.addEditor(idFacilityEditor, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        ColumnAccessor sourceColumnAccessor = new ContainsColumnAccessor("ICBEVALS_FUND.EVAL_ID",
                FundEvalId.Source.getContainsCriteria());
        idSourceTypeEditor = new CriteriaEditorList<FundEvalId.Source>(this, "id_src", "Source type",
                sourceColumnAccessor, codeAndDescrRenderer, false);
        identification.addEditor(idSourceTypeEditor, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        ColumnAccessor targetMaterialColumnAccessor =
            new ContainsColumnAccessor("ICBEVALS_FUND.EVAL_ID", FundEvalId.TargetMaterial.getContainsCriteria());
        idTargetMaterialEditor =
            new CriteriaEditorList<FundEvalId.TargetMaterial>(this, "id_trgt", "Target material",
                    targetMaterialColumnAccessor, codeAndDescrRenderer, false);
        identification.addEditor(idTargetMaterialEditor, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        ColumnAccessor experimentTypeColumnAccessor =
            new ContainsColumnAccessor("ICBEVALS_FUND.EVAL_ID", FundEvalId.ExperimentType.getContainsCriteria());
        idExperimentTypeEditor =
            new CriteriaEditorList<FundEvalId.ExperimentType>(this, "id_exptype", "Experiment type",
                    experimentTypeColumnAccessor, codeAndDescrRenderer, false);
        identification.addEditor(idExperimentTypeEditor, gbc);

        // The identification panel is attached to the group only after all five of its editors
        // have been placed.
        groupGeneralItems.addChild(identification);

        // Evaluator
        CriteriaPanel evaluator = new CriteriaPanel("Evaluator", new BorderLayout());
        // Only the evaluator and the two reviewer lists pass a second true flag. The other
        // dictionary lists pass a single true, and the ID component lists pass false.
        evaluatorEditor =
            new CriteriaEditorList<Evaluator>(this, "evaluator", "Evaluator", new MapperColumnAccessor(
                    "ICBEVALUATORS.EVALUATOR", dicMapping), descrRenderer, true, true);
        evaluator.addEditor(evaluatorEditor, BorderLayout.CENTER);
        groupGeneralItems.addChild(evaluator);

        // Internal reviewer
        CriteriaPanel internalReviewer = new CriteriaPanel("Internal reviewer", new BorderLayout());
        internalReviewerEditor =
            new CriteriaEditorList<Evaluator>(this, "intern_reviewer", "Internal reviewer",
                    new MapperColumnAccessor("ICBINTERNAL_REVIEWERS.REVIEWER", dicMapping), descrRenderer, true, true);
        internalReviewer.addEditor(internalReviewerEditor, BorderLayout.CENTER);
        groupGeneralItems.addChild(internalReviewer);

        // Independent reviewer
        CriteriaPanel independentReviewer = new CriteriaPanel("Independent reviewer", new BorderLayout());
        independentReviewerEditor =
            new CriteriaEditorList<Evaluator>(this, "indep_reviewer", "Independent reviewer",
                    new MapperColumnAccessor("ICBINDEPENDENT_REVIEWERS.REVIEWER", dicMapping), descrRenderer, true,
                    true);
        independentReviewer.addEditor(independentReviewerEditor, BorderLayout.CENTER);
        groupGeneralItems.addChild(independentReviewer);

        // Main purpose
        CriteriaPanel mainPurpose = new CriteriaPanel("Main purpose", new BorderLayout());
        mainPurposeEditor =
            new CriteriaEditorList<FundPurpose>(this, "main_purpose", "Main purpose", new MapperColumnAccessor(
                    "ICBEVALS_FUND.MEASUREMENTS_PURPOSE", dicMapping), descrRenderer, true);
        mainPurpose.addEditor(mainPurposeEditor, BorderLayout.CENTER);
        groupGeneralItems.addChild(mainPurpose);

        // Title
        CriteriaPanel title = new CriteriaPanel("Title", new BorderLayout());
        // Free-text editors are added directly and not kept in fields, since nothing later fills
        // or toggles them.
        title.addEditor(new CriteriaEditorTextField(this, "title", "Title", new SimpleColumnAccessor(
                "ICBEVALS_FUND.TITLE")), BorderLayout.CENTER);
        groupGeneralItems.addChild(title);

        // Keywords
        CriteriaPanel keywords = new CriteriaPanel("Keywords", new BorderLayout());
        keywords.addEditor(new CriteriaEditorTextField(this, "keywords", "Keywords", new SimpleColumnAccessor(
                "ICBKEYWORDS.KEYWORD")), BorderLayout.CENTER);
        groupGeneralItems.addChild(keywords);

        // Evaluation date and experiment date
        CriteriaPanelVerticalBag years = new CriteriaPanelVerticalBag("Dates (evaluation and experiment)");
        // Both date editors map one column through PairColumnAccessor, which takes one or two
        // column names, so that a single year range applies to that column.
        years.addEditor(new CriteriaEditorRangeDateYear(this, "dateApproved", "Years evaluation approved",
                new PairColumnAccessor("ICBEVALS_FUND.DATE_APPROVED")));
        years.addEditor(new CriteriaEditorRangeDateYear(this, "dateRevised", "Years evaluation revised",
                new PairColumnAccessor("ICBEVALS_FUND.DATE_REVISED")));
        // The experiment-years range, by contrast, uses two columns (start and end) and takes the
        // formatYearsExpPerformed formatter, which the date editors above do not.
        years.addEditor(new CriteriaEditorRange(this, "exp_years", "Years experiment performed",
                new PairColumnAccessor("ICBCASES_FUND.EXP_YEARS", "ICBCASES_FUND.EXP_YEARS_END"),
                formatYearsExpPerformed));
        // The vertical bag stacks its editors top to bottom, and addFilling is called after the
        // last editor.
        years.addFilling();
        groupGeneralItems.addChild(years);

        // Add references
        CriteriaPanel references = new CriteriaPanel("References", new BorderLayout());
        references.addEditor(new CriteriaEditorTextField(this, "refs", "References", new SimpleColumnAccessor(
                "ICBREFERENCES.REFERENCE")), BorderLayout.CENTER);
        groupGeneralItems.addChild(references);

        // The order of the result.add calls sets the order of the four top-level groups: general,
        // target, source, detector.
        result.add(groupGeneralItems);

        // Target
        CriteriaPanel groupTargetMaterial = new CriteriaPanel("Target");
        // Target material
        CriteriaPanel targetMaterial = new CriteriaPanel("Target", new BorderLayout());
        targetMaterialEditor =
            new CriteriaEditorList<TargetMaterial>(this, "trgt_mat", "Material", new MapperColumnAccessor(
                    "ICBTRGTMAT.TARGET", dicMapping), descrRenderer, true);
        targetMaterial.addEditor(targetMaterialEditor, BorderLayout.CENTER);
        groupTargetMaterial.addChild(targetMaterial);
        result.add(groupTargetMaterial);

        // Source
        CriteriaPanel groupSource = new CriteriaPanel("Source");
        // Source particle and strength
        CriteriaPanelVerticalBag srcParticleAndStrength = new CriteriaPanelVerticalBag("Particle & strength");
        sourceParticleEditor =
            new CriteriaEditorList<SourceParticle>(this, "src_part", "Particle", new MapperColumnAccessor(
                    "ICBSOURCES.SRC_PARTICLE", dicMapping), descrRenderer, true);
        srcParticleAndStrength.addEditor(sourceParticleEditor);

        // The neutron and gamma strengths are numeric criteria on separate columns. Which of them
        // stays usable depends on the particle selection (see criteriaDependencies).
        sourceStrengthNeutronsEditor =
            new CriteriaEditorDouble(this, "src_neutrons", "Neutrons strength (n/s)", new PairColumnAccessor(
                    "ICBSOURCES.SRC_STRENGTH_N"));
        srcParticleAndStrength.addEditor(sourceStrengthNeutronsEditor);

        sourceStrengthGammasEditor =
            new CriteriaEditorDouble(this, "src_gammas", "Gammas strength (g/s)", new PairColumnAccessor(
                    "ICBSOURCES.SRC_STRENGTH_G"));
        srcParticleAndStrength.addEditor(sourceStrengthGammasEditor);
        groupSource.addChild(srcParticleAndStrength);

        // Time dependency
        CriteriaPanelVerticalBag sourceTimeDep = new CriteriaPanelVerticalBag("Time dependency");
        sourceTimeDepEditor =
            new CriteriaEditorList<SourceTimeDep>(this, "src_time_dep", "Time dependency", new MapperColumnAccessor(
                    "ICBSOURCES.SRC_TIME_DEP", dicMapping), descrRenderer, true);
        sourceTimeDep.addEditor(sourceTimeDepEditor);

        // The frequency criterion sits in the same bag as the time-dependency list that controls
        // whether it is enabled.
        sourceFrequencyEditor =
            new CriteriaEditorDouble(this, "src_freq", "Frequency (Hz)", new PairColumnAccessor(
                    "ICBSOURCES.SRC_FREQUENCY"));
        sourceTimeDep.addEditor(sourceFrequencyEditor);
        groupSource.addChild(sourceTimeDep);

        // Geometry
        CriteriaPanel sourceGeometry = new CriteriaPanel("Geometry", new BorderLayout());
        sourceGeometryEditor =
            new CriteriaEditorList<SourceGeometry>(this, "src_geometry", "Geometry", new MapperColumnAccessor(
                    "ICBSOURCES.SRC_GEOMETRY", dicMapping), descrRenderer, true);
        sourceGeometry.addEditor(sourceGeometryEditor, BorderLayout.CENTER);
        groupSource.addChild(sourceGeometry);
        result.add(groupSource);

        // Detector
        CriteriaPanel groupDetector = new CriteriaPanel("Detector");
        // Type
        CriteriaPanel detectorType = new CriteriaPanel("Type", new BorderLayout());
        detectorTypeEditor =
            new CriteriaEditorList<DetectorType>(this, "det_type", "Type", new MapperColumnAccessor(
                    "ICBDETECTORS.DET_TYPE", dicMapping), descrRenderer, true);
        detectorType.addEditor(detectorTypeEditor, BorderLayout.CENTER);
        groupDetector.addChild(detectorType);

        // Efficiency
        CriteriaPanelVerticalBag detectorEfficiency = new CriteriaPanelVerticalBag("Efficiency");
        // The efficiency editor is not stored, because no dependency rule touches it.
        detectorEfficiency.addEditor(new CriteriaEditorDouble(this, "det_eff", "Efficiency", new PairColumnAccessor(
                "ICBDETECTORS.DET_EFFICIENCY")));
        detectorEfficiency.addFilling();
        groupDetector.addChild(detectorEfficiency);
        result.add(groupDetector);

        // Only the four group panels are returned, and their nested panels travel inside them.
        return result;

    }

    @Override
    protected void fillLookups(DiceConnection dbConnection)
    {
        // Both services come from the same connection, so every lookup in one call reflects one
        // database.
        DICELookupsService lookupsService = dbConnection.getLookupsService();
        FundService fundService = dbConnection.getFundService();
        // Fund eval IDs from the actual data in the database
        SortedSet<FundEvalId> fundEvalIds = new TreeSet<FundEvalId>(FundEvalId.AlphabeticalOrder.INSTANCE);
        fundEvalIds.addAll(fundService.listEvaluations());
        // setLookups receives the sorted set, so the combo shows IDs in that alphabetical order.
        idEditor.setLookups(fundEvalIds);
        // The other id-related fund items
        idFacilityEditor.setLookups(FundEvalId.Facility.values());
        idSourceTypeEditor.setLookups(FundEvalId.Source.values());
        idTargetMaterialEditor.setLookups(FundEvalId.TargetMaterial.values());
        idExperimentTypeEditor.setLookups(FundEvalId.ExperimentType.values());
        // The remaining general items
        evaluatorEditor.setLookups(lookupsService.getFundEvaluators());
        internalReviewerEditor.setLookups(lookupsService.getFundInternalReviewers());
        independentReviewerEditor.setLookups(lookupsService.getFundIndependentReviewers());
        mainPurposeEditor.setLookups(lookupsService.getFundPurposes());
        // Target materials
        targetMaterialEditor.setLookups(lookupsService.getTargetMaterials());
        // Sources
        sourceParticleEditor.setLookups(lookupsService.getSourceParticles());
        sourceTimeDepEditor.setLookups(lookupsService.getSourceTimeDeps());
        sourceGeometryEditor.setLookups(lookupsService.getSourceGeometries());
        // Detectors
        detectorTypeEditor.setLookups(lookupsService.getDetectorTypes());
    }

    @Override
    protected void criteriaDependencies(DiceConnection dbConnection)
    {
        // Fill the criteria editor with IDs that satisfy the conditions
        Set<FundEvalId.Facility> selectedIdFacility = idFacilityEditor.getSelectedEntries();
        Set<FundEvalId.Source> selectedIdSource = idSourceTypeEditor.getSelectedEntries();
        Set<FundEvalId.TargetMaterial> selectedIdTargetMaterial = idTargetMaterialEditor.getSelectedEntries();
        Set<FundEvalId.ExperimentType> selectedIdExperimentType = idExperimentTypeEditor.getSelectedEntries();
        idEditor.setFilter(new FundEvalIdEditorFilter(
                selectedIdFacility,
                selectedIdSource,
                selectedIdTargetMaterial,
                selectedIdExperimentType));

        // Base source choice of the particle
        Set<SourceParticle> selectedSrcParticles = sourceParticleEditor.getSelectedEntries();
        // With no particle selected, both strength editors stay enabled, so an unconstrained
        // search can still use either value.
        if (selectedSrcParticles.isEmpty()) {
            sourceStrengthNeutronsEditor.setEnabled(true);
            sourceStrengthGammasEditor.setEnabled(true);
        } else {
            // Enable neutrons/gammas editor only on certain choices in source particle
            boolean n = false;
            boolean g = false;
            // Flags are only ever set to true inside the loop, so the selection order does not
            // matter and any one qualifying entry is enough.
            for (SourceParticle srcPart : selectedSrcParticles) {
                if ("Neutrons".equalsIgnoreCase(srcPart.getDescr())) {
                    n = true;
                }
                if ("Gammas".equalsIgnoreCase(srcPart.getDescr())) {
                    g = true;
                }
                if ("Neutrons and gammas".equalsIgnoreCase(srcPart.getDescr())) {
                    g = true;
                    n = true;
                }
            }
            // Both editors are set on every call, so a previously disabled editor is re-enabled
            // once the selection allows it again.
            sourceStrengthNeutronsEditor.setEnabled(n);
            sourceStrengthGammasEditor.setEnabled(g);
        }
        // Base source choice of the time dependency
        Set<SourceTimeDep> selectedSrcTimeDep = sourceTimeDepEditor.getSelectedEntries();
        // As with particles, an empty time-dependency selection leaves the frequency editor
        // usable.
        if (selectedSrcTimeDep.isEmpty()) {
            sourceFrequencyEditor.setEnabled(true);
        } else {
            // Enable frequency only for pulsed source
            boolean b = false;
            for (SourceTimeDep srcTimeDep : selectedSrcTimeDep) {
                // toLowerCase uses the default locale, and the prefix test is the only check, so
                // any description beginning with that word counts as pulsed.
                if (srcTimeDep.getDescr().toLowerCase().startsWith("pulsed")) {
                    b = true;
                }
            }
            // The frequency editor is set on every call as well, so its state always follows the
            // current selection.
            sourceFrequencyEditor.setEnabled(b);
        }
    }
}
