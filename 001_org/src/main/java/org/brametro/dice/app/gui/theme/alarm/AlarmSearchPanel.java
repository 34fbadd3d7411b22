/*
 * Builds the alarm search form as three groups of criteria panels: general items, source and
 * detector. Each editor is tied to a database column through a column accessor. getCriteriaPanels
 * creates the editors and keeps in fields those needed later. fillLookups then loads their choice
 * lists from a DiceConnection, and criteriaDependencies narrows the id combo and enables or
 * disables editors from the current selections. Both of these later methods read the fields, so
 * they rely on getCriteriaPanels having run first.
 */
package org.brametro.dice.app.gui.theme.alarm;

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
import org.brametro.dice.app.gui.search.CriteriaEditorTree;
import org.brametro.dice.app.gui.search.CriteriaPanel;
import org.brametro.dice.app.gui.search.CriteriaPanelVerticalBag;
import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmLookups;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.search.ContainsColumnAccessor;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.service.AlarmService;

/**
 * Search panel for alarm and shielding evaluations. It lays out the criteria editors, fills their
 * lookup lists from the alarm lookups of a DiceConnection, and restricts or disables dependent
 * editors according to the current selections.
 */
public class AlarmSearchPanel extends AbstractThemeSearchPanel<DiceConnection> {

	private static final Logger logger = Logger.getLogger(AlarmSearchPanel.class);

	/**
	 * Name handed to the base class constructor along with the connection manager.
	 */
	private final static String PANEL_NAME = "AlarmSearchPanel";

	/**
	 * The editors kept as fields are exactly those that fillLookups fills or that
	 * criteriaDependencies reads or enables. All of them stay null until getCriteriaPanels runs.
	 */
	private CriteriaEditorComboBox<AlarmEvalId> idEditor;
	private CriteriaEditorList<AlarmEvalId.Source> idSourceEditor;
	private CriteriaEditorList<AlarmEvalId.ShieldMaterial> idShieldMaterialEditor;
	private CriteriaEditorList<AlarmEvalId.ExperimentType> idExperimentTypeEditor;
	private CriteriaEditorList<Evaluator> evaluatorEditor;
	private CriteriaEditorList<Evaluator> internalReviewerEditor;
	private CriteriaEditorList<Evaluator> independentReviewerEditor;
	private CriteriaEditorTree<Facility> facilityEditor;
	private CriteriaEditorList<AlarmPurpose> purposeEditor;
	private CriteriaEditorList<AlarmMainDiff> mainDiffEditor;
	private CriteriaEditorList<SourceParticle> sourceParticleEditor;
	private CriteriaEditorDouble sourceStrengthNeutronsEditor;
	private CriteriaEditorDouble sourceStrengthGammasEditor;
	private CriteriaEditorList<SourceTimeDep> sourceTimeDepEditor;
	private CriteriaEditorDouble sourceFrequencyEditor;
	private CriteriaEditorList<SourceGeometry> sourceGeometryEditor;
	private CriteriaEditorList<DetectorType> detectorTypeEditor;

	/**
	 * Passes the parent panel, this panel's name and the shared DiceConnectionManager instance to
	 * the base class.
	 */
	public AlarmSearchPanel(AlarmPanel parentPanel) {
		super(parentPanel, PANEL_NAME, DiceConnectionManager.INSTANCE);
	}

	/**
	 * Builds a fresh list and fresh editors on every call and reassigns the fields, so after a
	 * second call the fields point only at the newest editors.
	 */
	@Override
	protected List<CriteriaPanel> getCriteriaPanels() {
		List<CriteriaPanel> result = new ArrayList<CriteriaPanel>();
		// One renderer is shared by the three id-part lists and another by all the other lookup
		// lists; the constructor flags are passed as they stand.
		RenderableRenderer codeAndDescrRenderer = new RenderableRenderer(false, true);
		RenderableRenderer descrRenderer = new RenderableRenderer(false);
		// The same mapping instance serves every MapperColumnAccessor built below.
		MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;

		// General items
		CriteriaPanel groupGeneralItems = new CriteriaPanel("General items");

		// Identification: the id combo on the first row, spanning the three parts of the id below
		CriteriaPanel identification = new CriteriaPanel("Identification", new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 0 with gridwidth 3 makes the combo span the three id-part columns of row 1.
		// HORIZONTAL fill with no vertical weight keeps it one line high.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		// The id combo gets its choices from the evaluation ids loaded in fillLookups, and the
		// filter set in criteriaDependencies narrows them.
		idEditor = new CriteriaEditorComboBox<AlarmEvalId>(this, "id", "Identification code", new MapperColumnAccessor(
				"ICBEVALS_ALARM.EVAL_ID", dicMapping));
		identification.addEditor(idEditor, gbc);

		// The three parts narrow the id: each matches a part of EVAL_ID.
		idSourceEditor = new CriteriaEditorList<AlarmEvalId.Source>(this, "id_src", "Source", new ContainsColumnAccessor(
				"ICBEVALS_ALARM.EVAL_ID", AlarmEvalId.Source.getContainsCriteria()), codeAndDescrRenderer, false);
		// The id parts sit in columns 0, 1 and 2 of row 1, in this order: source, shield material,
		// experiment type.
		identification.addEditor(idSourceEditor, idPartConstraints(0));
		idShieldMaterialEditor = new CriteriaEditorList<AlarmEvalId.ShieldMaterial>(this, "id_shield", "Shield material",
				new ContainsColumnAccessor("ICBEVALS_ALARM.EVAL_ID", AlarmEvalId.ShieldMaterial.getContainsCriteria()),
				codeAndDescrRenderer, false);
		identification.addEditor(idShieldMaterialEditor, idPartConstraints(1));
		idExperimentTypeEditor = new CriteriaEditorList<AlarmEvalId.ExperimentType>(this, "id_exptype",
				"Experiment type", new ContainsColumnAccessor("ICBEVALS_ALARM.EVAL_ID",
						AlarmEvalId.ExperimentType.getContainsCriteria()), codeAndDescrRenderer, false);
		identification.addEditor(idExperimentTypeEditor, idPartConstraints(2));
		groupGeneralItems.addChild(identification);

		// Evaluator and reviewers
		CriteriaPanel evaluator = new CriteriaPanel("Evaluator", new BorderLayout());
		// The evaluator list and both reviewer lists follow one pattern. Each reads its own table
		// column and takes one more flag than the other lookup lists.
		evaluatorEditor = new CriteriaEditorList<Evaluator>(this, "evaluator", "Evaluator", new MapperColumnAccessor(
				"ICBEVALUATORS.EVALUATOR", dicMapping), descrRenderer, true, true);
		evaluator.addEditor(evaluatorEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(evaluator);

		CriteriaPanel internalReviewer = new CriteriaPanel("Internal reviewer", new BorderLayout());
		internalReviewerEditor = new CriteriaEditorList<Evaluator>(this, "intern_reviewer", "Internal reviewer",
				new MapperColumnAccessor("ICBINTERNAL_REVIEWERS.REVIEWER", dicMapping), descrRenderer, true, true);
		internalReviewer.addEditor(internalReviewerEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(internalReviewer);

		CriteriaPanel independentReviewer = new CriteriaPanel("Independent reviewer", new BorderLayout());
		independentReviewerEditor = new CriteriaEditorList<Evaluator>(this, "indep_reviewer", "Independent reviewer",
				new MapperColumnAccessor("ICBINDEPENDENT_REVIEWERS.REVIEWER", dicMapping), descrRenderer, true, true);
		independentReviewer.addEditor(independentReviewerEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(independentReviewer);

		// Facility
		CriteriaPanel facility = new CriteriaPanel("Facility", new BorderLayout());
		// Facility choices form a tree, and every node of it is set to be expanded.
		facilityEditor = new CriteriaEditorTree<Facility>(this, "facility", "Facility", new TreeColumnAccessor(
				"ICBEVALS_ALARM.FACILITY"), true);
		facilityEditor.setExpandAllNodes(true);
		facility.addEditor(facilityEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(facility);

		// Purpose and main differences between the cases
		CriteriaPanel purpose = new CriteriaPanel("Purpose", new BorderLayout());
		purposeEditor = new CriteriaEditorList<AlarmPurpose>(this, "purpose", "Purpose", new MapperColumnAccessor(
				"ICBEVALS_ALARM.ALARMS_PURPOSE", dicMapping), descrRenderer, true);
		purpose.addEditor(purposeEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(purpose);

		CriteriaPanel mainDiff = new CriteriaPanel("Main differences", new BorderLayout());
		mainDiffEditor = new CriteriaEditorList<AlarmMainDiff>(this, "main_diff", "Main differences between cases",
				new MapperColumnAccessor("ICBMAIN_DIFF.MAIN_DIFF", dicMapping), descrRenderer, true);
		mainDiff.addEditor(mainDiffEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(mainDiff);

		// Title, keywords, dates, references: no lookups
		CriteriaPanel title = new CriteriaPanel("Title", new BorderLayout());
		// The free-text editors are created inline and not kept, since no lookups or dependencies
		// touch them.
		title.addEditor(new CriteriaEditorTextField(this, "title", "Title", new SimpleColumnAccessor(
				"ICBEVALS_ALARM.TITLE")), BorderLayout.CENTER);
		groupGeneralItems.addChild(title);

		CriteriaPanel keywords = new CriteriaPanel("Keywords", new BorderLayout());
		keywords.addEditor(new CriteriaEditorTextField(this, "keywords", "Keywords", new SimpleColumnAccessor(
				"ICBKEYWORDS.KEYWORD")), BorderLayout.CENTER);
		groupGeneralItems.addChild(keywords);

		CriteriaPanelVerticalBag years = new CriteriaPanelVerticalBag("Dates (evaluation and experiment)");
		// The approval and revision dates each take a one-column PairColumnAccessor, unlike the
		// two-column experiment years below.
		years.addEditor(new CriteriaEditorRangeDateYear(this, "dateApproved", "Years evaluation approved",
				new PairColumnAccessor("ICBEVALS_ALARM.DATE_APPROVED")));
		years.addEditor(new CriteriaEditorRangeDateYear(this, "dateRevised", "Years evaluation revised",
				new PairColumnAccessor("ICBEVALS_ALARM.DATE_REVISED")));
		// The experiment years span two columns, a start year and an end year.
		years.addEditor(new CriteriaEditorRange(this, "exp_years", "Years experiment performed",
				new PairColumnAccessor("ICBCASES_ALARM.EXP_YEARS", "ICBCASES_ALARM.EXP_YEARS_END"),
				formatYearsExpPerformed));
		// formatYearsExpPerformed, used above, is not declared in this class and comes from the
		// base class. addFilling follows the last editor of each vertical bag.
		years.addFilling();
		groupGeneralItems.addChild(years);

		CriteriaPanel references = new CriteriaPanel("References", new BorderLayout());
		references.addEditor(new CriteriaEditorTextField(this, "refs", "References", new SimpleColumnAccessor(
				"ICBREFERENCES.REFERENCE")), BorderLayout.CENTER);
		groupGeneralItems.addChild(references);

		// Groups appear in the order they are added: general items, source, detector.
		result.add(groupGeneralItems);

		// Source
		CriteriaPanel groupSource = new CriteriaPanel("Source");
		// The particle list and both strength editors share one bag, because criteriaDependencies
		// enables each strength from the particle selection.
		CriteriaPanelVerticalBag srcParticleAndStrength = new CriteriaPanelVerticalBag("Particle & strength");
		sourceParticleEditor = new CriteriaEditorList<SourceParticle>(this, "src_part", "Particle",
				new MapperColumnAccessor("ICBSOURCES.SRC_PARTICLE", dicMapping), descrRenderer, true);
		srcParticleAndStrength.addEditor(sourceParticleEditor);
		// Kept as a field only so criteriaDependencies can enable or disable it; the gammas editor
		// below is kept for the same reason.
		sourceStrengthNeutronsEditor = new CriteriaEditorDouble(this, "src_neutrons", "Neutrons strength (n/s)",
				new PairColumnAccessor("ICBSOURCES.SRC_STRENGTH_N"));
		srcParticleAndStrength.addEditor(sourceStrengthNeutronsEditor);
		sourceStrengthGammasEditor = new CriteriaEditorDouble(this, "src_gammas", "Gammas strength (g/s)",
				new PairColumnAccessor("ICBSOURCES.SRC_STRENGTH_G"));
		srcParticleAndStrength.addEditor(sourceStrengthGammasEditor);
		groupSource.addChild(srcParticleAndStrength);

		// The frequency editor shares the time-dependency bag because it is enabled only for
		// pulsed sources.
		CriteriaPanelVerticalBag sourceTimeDep = new CriteriaPanelVerticalBag("Time dependency");
		sourceTimeDepEditor = new CriteriaEditorList<SourceTimeDep>(this, "src_time_dep", "Time dependency",
				new MapperColumnAccessor("ICBSOURCES.SRC_TIME_DEP", dicMapping), descrRenderer, true);
		sourceTimeDep.addEditor(sourceTimeDepEditor);
		sourceFrequencyEditor = new CriteriaEditorDouble(this, "src_freq", "Frequency (Hz)", new PairColumnAccessor(
				"ICBSOURCES.SRC_FREQUENCY"));
		sourceTimeDep.addEditor(sourceFrequencyEditor);
		groupSource.addChild(sourceTimeDep);

		CriteriaPanel sourceGeometry = new CriteriaPanel("Geometry", new BorderLayout());
		sourceGeometryEditor = new CriteriaEditorList<SourceGeometry>(this, "src_geometry", "Geometry",
				new MapperColumnAccessor("ICBSOURCES.SRC_GEOMETRY", dicMapping), descrRenderer, true);
		sourceGeometry.addEditor(sourceGeometryEditor, BorderLayout.CENTER);
		groupSource.addChild(sourceGeometry);
		result.add(groupSource);

		// Detector
		CriteriaPanel groupDetector = new CriteriaPanel("Detector");
		CriteriaPanel detectorType = new CriteriaPanel("Type", new BorderLayout());
		// Detector type is the only detector lookup, filled from getDetectorTypes.
		detectorTypeEditor = new CriteriaEditorList<DetectorType>(this, "det_type", "Type", new MapperColumnAccessor(
				"ICBDETECTORS.DET_TYPE", dicMapping), descrRenderer, true);
		detectorType.addEditor(detectorTypeEditor, BorderLayout.CENTER);
		groupDetector.addChild(detectorType);

		CriteriaPanelVerticalBag detectorEfficiency = new CriteriaPanelVerticalBag("Efficiency");
		// Efficiency has no lookup or dependency, so it is not kept in a field.
		detectorEfficiency.addEditor(new CriteriaEditorDouble(this, "det_eff", "Efficiency", new PairColumnAccessor(
				"ICBDETECTORS.DET_EFFICIENCY")));
		detectorEfficiency.addFilling();
		groupDetector.addChild(detectorEfficiency);
		result.add(groupDetector);

		return result;
	}

	/**
	 * Constraints of the lists of the id parts, on the second row of the identification panel.
	 */
	private static GridBagConstraints idPartConstraints(int column) {
		// Returns a new object per call. Fill BOTH with both weights at 1.0 lets the three lists
		// split the width evenly and take the extra height.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = column;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		return gbc;
	}

	/**
	 * Fills every editor that takes lookups; nothing is filled without a connection.
	 */
	@Override
	protected void fillLookups(DiceConnection dbConnection) {
		// Without a connection, the editors keep whatever lookups they already had.
		if (dbConnection == null) {
			return;
		}
		AlarmService alarmService = dbConnection.getAlarmService();
		AlarmLookups lookups = dbConnection.getLookupsService().getAlarmLookups();

		// The id combo offers the ids of the evaluations in the database.
		SortedSet<AlarmEvalId> alarmEvalIds = new TreeSet<AlarmEvalId>(AlarmEvalId.AlphabeticalOrder.INSTANCE);
		// The TreeSet sorts the ids with AlarmEvalId.AlphabeticalOrder and keeps only one of any
		// ids the comparator treats as equal, so duplicates from the service appear once.
		alarmEvalIds.addAll(alarmService.listEvaluations());
		idEditor.setLookups(alarmEvalIds);
		// The id-part lists get the values() of their types rather than database data, so they are
		// the same for every connection.
		idSourceEditor.setLookups(AlarmEvalId.Source.values());
		idShieldMaterialEditor.setLookups(AlarmEvalId.ShieldMaterial.values());
		idExperimentTypeEditor.setLookups(AlarmEvalId.ExperimentType.values());

		// The remaining lists come from the AlarmLookups of the connection's lookups service.
		evaluatorEditor.setLookups(lookups.getAlarmEvaluators());
		internalReviewerEditor.setLookups(lookups.getAlarmInternalReviewers());
		independentReviewerEditor.setLookups(lookups.getAlarmIndependentReviewers());
		facilityEditor.setLookups(lookups.getFacilitiesTree());
		purposeEditor.setLookups(lookups.getAlarmPurposes());
		mainDiffEditor.setLookups(lookups.getAlarmMainDiffs());

		// Source and detector lists use the general lookup getters, not alarm-specific ones.
		sourceParticleEditor.setLookups(lookups.getSourceParticles());
		sourceTimeDepEditor.setLookups(lookups.getSourceTimeDeps());
		sourceGeometryEditor.setLookups(lookups.getSourceGeometries());
		detectorTypeEditor.setLookups(lookups.getDetectorTypes());
	}

	/**
	 * Restricts the id combo to the ids matching the selected id parts; enables the strength
	 * editors of the selected particles and the frequency editor for pulsed sources.
	 */
	@Override
	protected void criteriaDependencies(DiceConnection dbConnection) {
		// A new filter is built on every call from the current selections of the three id parts,
		// replacing the previous filter.
		idEditor.setFilter(new AlarmEvalIdEditorFilter(idSourceEditor.getSelectedEntries(), idShieldMaterialEditor
				.getSelectedEntries(), idExperimentTypeEditor.getSelectedEntries()));

		// Particles are matched by their description, as in the fund search panel.
		Set<SourceParticle> selectedSrcParticles = sourceParticleEditor.getSelectedEntries();
		// With no particle selected, both strengths are enabled. Otherwise each strength is
		// enabled only if some selected description names it, compared ignoring case. For example,
		// {Gammas} enables only the gammas strength, and {Neutrons, Gammas} or {Neutrons and
		// gammas} enables both. A selection whose descriptions match none of the three disables
		// both.
		if (selectedSrcParticles.isEmpty()) {
			sourceStrengthNeutronsEditor.setEnabled(true);
			sourceStrengthGammasEditor.setEnabled(true);
		} else {
			boolean n = false;
			boolean g = false;
			for (SourceParticle srcPart : selectedSrcParticles) {
				if ("Neutrons".equalsIgnoreCase(srcPart.getDescr())) {
					n = true;
				}
				if ("Gammas".equalsIgnoreCase(srcPart.getDescr())) {
					g = true;
				}
				if ("Neutrons and gammas".equalsIgnoreCase(srcPart.getDescr())) {
					n = true;
					g = true;
				}
			}
			sourceStrengthNeutronsEditor.setEnabled(n);
			sourceStrengthGammasEditor.setEnabled(g);
		}

		Set<SourceTimeDep> selectedSrcTimeDep = sourceTimeDepEditor.getSelectedEntries();
		// Frequency follows the same rule. It is enabled when no time dependency is selected, or
		// when any selected description starts with pulsed in any case, as in Pulsed source;
		// otherwise it is disabled.
		if (selectedSrcTimeDep.isEmpty()) {
			sourceFrequencyEditor.setEnabled(true);
		} else {
			boolean pulsed = false;
			for (SourceTimeDep srcTimeDep : selectedSrcTimeDep) {
				if (srcTimeDep.getDescr().toLowerCase().startsWith("pulsed")) {
					pulsed = true;
				}
			}
			sourceFrequencyEditor.setEnabled(pulsed);
		}
	}
}
