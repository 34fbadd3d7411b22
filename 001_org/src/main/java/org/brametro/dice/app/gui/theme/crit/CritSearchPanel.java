/*
 * Builds the critical and subcritical search form as eight groups of criteria panels: general
 * items, fuel, moderator, absorbers, other materials, geometry, benchmark values and calculations.
 * Each editor is tied to a database column by a column accessor. getCriteriaPanels creates the
 * editors and keeps in fields those that fillLookups fills or criteriaDependencies reads or
 * enables, so both of those methods rely on it having run first. fillLookups loads lists and trees
 * from a DiceConnection. criteriaDependencies narrows the id combo and enables the isotope weight,
 * the moderating ratio and the soluble absorber concentration only when their companion selection
 * allows it.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.IsotopeRenderer;
import org.brametro.dice.app.gui.RenderableRenderer;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.app.gui.search.CriteriaEditorComboBox;
import org.brametro.dice.app.gui.search.CriteriaEditorDouble;
import org.brametro.dice.app.gui.search.CriteriaEditorList;
import org.brametro.dice.app.gui.search.CriteriaEditorRadioButtons;
import org.brametro.dice.app.gui.search.CriteriaEditorRange;
import org.brametro.dice.app.gui.search.CriteriaEditorRangeDateYear;
import org.brametro.dice.app.gui.search.CriteriaEditorTextField;
import org.brametro.dice.app.gui.search.CriteriaEditorTree;
import org.brametro.dice.app.gui.search.CriteriaPanel;
import org.brametro.dice.app.gui.search.CriteriaPanelVerticalBag;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritLookups;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.search.ContainsColumnAccessor;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.PercentColumnAccessor;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TaggedColumnAccessor;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.domain.search.crit.AcceptableCriteria;
import org.brametro.dice.domain.search.crit.SubcriticalCriteria;
import org.brametro.dice.service.CritService;

/**
 * Search panel for critical and subcritical evaluations. It lays out the criteria editors, fills
 * their lookup lists from the crit lookups of a DiceConnection, and restricts or disables
 * dependent editors according to the current selections.
 */
public class CritSearchPanel extends AbstractThemeSearchPanel<DiceConnection> {

	private static final Logger logger = Logger.getLogger(CritSearchPanel.class);

	/**
	 * Name handed to the base class constructor along with the connection manager.
	 */
	private final static String PANEL_NAME = "CritSearchPanel";

	/**
	 * Tag of the fuel composition criteria: the isotope and its weight percent are looked up in
	 * the same composition row.
	 */
	private static final String TAG_FUEL_COMPOSITION = "fc";

	/**
	 * These fields stay null until getCriteriaPanels assigns them. Each is either filled by
	 * fillLookups or read or enabled by criteriaDependencies.
	 */
	private CriteriaEditorComboBox<CritEvalId> idEditor;
	private CriteriaEditorList<CritEvalId.FissileMaterial> idFissileMaterialEditor;
	private CriteriaEditorList<CritEvalId.PhysicalForm> idPhysicalFormEditor;
	private CriteriaEditorList<CritEvalId.Spectrum> idSpectrumEditor;
	private CriteriaEditorList<Evaluator> evaluatorEditor;
	private CriteriaEditorList<Evaluator> internalReviewerEditor;
	private CriteriaEditorList<Evaluator> independentReviewerEditor;
	private CriteriaEditorTree<Facility> facilityEditor;
	private CriteriaEditorList<CritPurpose> purposeEditor;
	private CriteriaEditorList<CritMainDiff> mainDiffEditor;
	private CriteriaEditorTree<FissileMaterial> fissileMaterialEditor;
	private CriteriaEditorList<Isotope> fuelIsotopeEditor;
	private CriteriaEditorDouble fuelIsotopeWeightEditor;
	private CriteriaEditorList<ModeratorMaterial> moderatorEditor;
	private CriteriaEditorList<ModeratingRatioType> moderatingRatioTypeEditor;
	private CriteriaEditorDouble moderatingRatioEditor;
	private CriteriaEditorTree<NabsSolid> nabsSolidEditor;
	private CriteriaEditorTree<NabsSoluble> nabsSolubleEditor;
	private CriteriaEditorDouble nabsSolubleConcentrationEditor;
	private CriteriaEditorList<CladdingMaterial> claddingEditor;
	private CriteriaEditorTree<ReflectorMaterial> reflectorEditor;
	private CriteriaEditorTree<SeparatorMaterial> separatorEditor;
	private CriteriaEditorTree<CoreGeometry> coreGeometryEditor;
	private CriteriaEditorTree<FuelUnitGeometry> fuelUnitGeometryEditor;
	private CriteriaEditorTree<CodeName> codeNameEditor;
	private CriteriaEditorTree<DataLibrary> dataLibraryEditor;

	/**
	 * Passes the parent panel, this panel's name and the shared DiceConnectionManager instance to
	 * the base class.
	 */
	public CritSearchPanel(CritPanel parentPanel) {
		super(parentPanel, PANEL_NAME, DiceConnectionManager.INSTANCE);
	}

	/**
	 * Builds a fresh list and fresh editors on every call, reassigning the fields. The groups
	 * appear in the order they are added to the result.
	 */
	@Override
	protected List<CriteriaPanel> getCriteriaPanels() {
		List<CriteriaPanel> result = new ArrayList<CriteriaPanel>();
		// One renderer serves the three id-part lists and another the other description lists. The
		// isotope list gets its own IsotopeRenderer.
		RenderableRenderer codeAndDescrRenderer = new RenderableRenderer(false, true);
		RenderableRenderer descrRenderer = new RenderableRenderer(false);
		// The same mapping instance serves every MapperColumnAccessor below that has no explicit
		// value arrays.
		MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;

		// General items
		CriteriaPanel groupGeneralItems = new CriteriaPanel("General items");

		// Identification: the id combo on the first row, spanning the three parts of the id below
		CriteriaPanel identification = new CriteriaPanel("Identification", new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 0 with gridwidth 3 makes the combo span the three id-part columns of row 1.
		// HORIZONTAL fill without vertical weight keeps it one line high.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		// The combo's choices are the evaluation ids loaded in fillLookups, narrowed by the filter
		// that criteriaDependencies sets.
		idEditor = new CriteriaEditorComboBox<CritEvalId>(this, "id", "Identification code",
				new MapperColumnAccessor("ICBEVALS.EVAL_ID", dicMapping));
		identification.addEditor(idEditor, gbc);

		// The three parts narrow the id: each matches a part of EVAL_ID.
		idFissileMaterialEditor = new CriteriaEditorList<CritEvalId.FissileMaterial>(this, "id_fiss_mat",
				"Fissile material", new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
						CritEvalId.FissileMaterial.getContainsCriteria()), codeAndDescrRenderer, false);
		// The id parts fill columns 0, 1 and 2 of row 1, in this order: fissile material, physical
		// form, spectrum.
		identification.addEditor(idFissileMaterialEditor, idPartConstraints(0));
		idPhysicalFormEditor = new CriteriaEditorList<CritEvalId.PhysicalForm>(this, "id_phys_form",
				"Physical form", new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
						CritEvalId.PhysicalForm.getContainsCriteria()), codeAndDescrRenderer, false);
		identification.addEditor(idPhysicalFormEditor, idPartConstraints(1));
		idSpectrumEditor = new CriteriaEditorList<CritEvalId.Spectrum>(this, "id_spectrum", "Spectrum",
				new ContainsColumnAccessor("ICBEVALS.EVAL_ID", CritEvalId.Spectrum.getContainsCriteria()),
				codeAndDescrRenderer, false);
		identification.addEditor(idSpectrumEditor, idPartConstraints(2));
		groupGeneralItems.addChild(identification);

		// Critical or subcritical, acceptable or not
		CriteriaPanelVerticalBag status = new CriteriaPanelVerticalBag("Status");
		// Critical or subcritical is matched against EVAL_ID with the contains criteria of
		// SubcriticalCriteria. The editor stays local since nothing depends on it.
		CriteriaEditorRadioButtons<SubcriticalCriteria> subcriticalEditor = new CriteriaEditorRadioButtons<SubcriticalCriteria>(
				this, "subcritical", "Critical / subcritical", new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
						SubcriticalCriteria.getContainsCriteria()));
		// The null value labelled All is the default button; the other two buttons carry their
		// enum value and its description.
		subcriticalEditor.addDefaultRadioButton(null, "All");
		subcriticalEditor.addRadioButton(SubcriticalCriteria.ONLY_CRITICAL, SubcriticalCriteria.ONLY_CRITICAL.getDescr());
		subcriticalEditor.addRadioButton(SubcriticalCriteria.ONLY_SUBCRITICAL,
				SubcriticalCriteria.ONLY_SUBCRITICAL.getDescr());
		status.addEditor(subcriticalEditor);
		// ACCEPTABLE is stored as 1 or 0.
		CriteriaEditorRadioButtons<AcceptableCriteria> acceptableEditor = new CriteriaEditorRadioButtons<AcceptableCriteria>(
				this, "acceptable", "Acceptable", new MapperColumnAccessor("ICBEVALS.ACCEPTABLE", new Object[] {
						AcceptableCriteria.ONLY_ACCEPTABLE, AcceptableCriteria.ONLY_UNACCEPTABLE }, new Object[] {
						Integer.valueOf(1), Integer.valueOf(0) }));
		// The two arrays of the accessor pair up by position, so ONLY_ACCEPTABLE maps to 1 and
		// ONLY_UNACCEPTABLE to 0. Reordering only one array would swap what the buttons select.
		acceptableEditor.addDefaultRadioButton(null, "All");
		acceptableEditor.addRadioButton(AcceptableCriteria.ONLY_ACCEPTABLE, AcceptableCriteria.ONLY_ACCEPTABLE.getDescr());
		acceptableEditor.addRadioButton(AcceptableCriteria.ONLY_UNACCEPTABLE,
				AcceptableCriteria.ONLY_UNACCEPTABLE.getDescr());
		status.addEditor(acceptableEditor);
		// addFilling follows the last editor of each vertical bag.
		status.addFilling();
		groupGeneralItems.addChild(status);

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
				"ICBEVALS.FACILITY"), true);
		facilityEditor.setExpandAllNodes(true);
		facility.addEditor(facilityEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(facility);

		// Purpose and main differences between the cases
		CriteriaPanel purpose = new CriteriaPanel("Purpose", new BorderLayout());
		purposeEditor = new CriteriaEditorList<CritPurpose>(this, "purpose", "Purpose", new MapperColumnAccessor(
				"ICBPURPOSES.PURPOSE", dicMapping), descrRenderer, true);
		purpose.addEditor(purposeEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(purpose);

		CriteriaPanel mainDiff = new CriteriaPanel("Main differences", new BorderLayout());
		mainDiffEditor = new CriteriaEditorList<CritMainDiff>(this, "main_diff", "Main differences between cases",
				new MapperColumnAccessor("ICBMAIN_DIFF.MAIN_DIFF", dicMapping), descrRenderer, true);
		mainDiff.addEditor(mainDiffEditor, BorderLayout.CENTER);
		groupGeneralItems.addChild(mainDiff);

		// Title, keywords, references: text only, no lookups
		CriteriaPanel title = new CriteriaPanel("Title", new BorderLayout());
		// The free-text editors are created inline and not kept, since nothing fills or reads them
		// later.
		title.addEditor(new CriteriaEditorTextField(this, "title", "Title", new SimpleColumnAccessor("ICBEVALS.TITLE")),
				BorderLayout.CENTER);
		groupGeneralItems.addChild(title);

		CriteriaPanel keywords = new CriteriaPanel("Keywords", new BorderLayout());
		keywords.addEditor(new CriteriaEditorTextField(this, "keywords", "Keywords", new SimpleColumnAccessor(
				"ICBKEYWORDS.KEYWORD")), BorderLayout.CENTER);
		groupGeneralItems.addChild(keywords);

		CriteriaPanelVerticalBag years = new CriteriaPanelVerticalBag("Dates (evaluation and experiment)");
		// The approval and revision dates each use a one-column PairColumnAccessor, unlike the
		// two-column experiment years below.
		years.addEditor(new CriteriaEditorRangeDateYear(this, "dateApproved", "Years evaluation approved",
				new PairColumnAccessor("ICBEVALS.DATE_APPROVED")));
		years.addEditor(new CriteriaEditorRangeDateYear(this, "dateRevised", "Years evaluation revised",
				new PairColumnAccessor("ICBEVALS.DATE_REVISED")));
		// The experiment years span two columns, a start year and an end year.
		years.addEditor(new CriteriaEditorRange(this, "exp_years", "Years experiment performed",
				new PairColumnAccessor("ICBCASES.EXP_YEARS", "ICBCASES.EXP_YEARS_END"), formatYearsExpPerformed));
		// formatYearsExpPerformed is not declared in this class and comes from the base class.
		years.addFilling();
		groupGeneralItems.addChild(years);

		CriteriaPanel references = new CriteriaPanel("References", new BorderLayout());
		references.addEditor(new CriteriaEditorTextField(this, "refs", "References", new SimpleColumnAccessor(
				"ICBREFERENCES.REFERENCE")), BorderLayout.CENTER);
		groupGeneralItems.addChild(references);

		// General items is the first group; the fuel group and the others follow in the order they
		// are added.
		result.add(groupGeneralItems);

		// Fuel
		CriteriaPanel groupFuel = new CriteriaPanel("Fuel");
		CriteriaPanel fissileMaterial = new CriteriaPanel("Fissile material", new BorderLayout());
		// Fissile materials are chosen from a tree read from ICBFISS_MAT, with every node set to
		// be expanded.
		fissileMaterialEditor = new CriteriaEditorTree<FissileMaterial>(this, "fiss_mat", "Fissile material",
				new TreeColumnAccessor("ICBFISS_MAT.FISS_MAT"), true);
		fissileMaterialEditor.setExpandAllNodes(true);
		fissileMaterial.addEditor(fissileMaterialEditor, BorderLayout.CENTER);
		groupFuel.addChild(fissileMaterial);

		CriteriaPanelVerticalBag fuelConcentrations = new CriteriaPanelVerticalBag("Concentrations");
		// The concentration editors have no lookup or dependency, so they are not kept in fields.
		fuelConcentrations.addEditor(new CriteriaEditorDouble(this, "fiss_conc", "Fissile concentration (g/l)",
				new PairColumnAccessor("ICBSUBCASES.FISS_CONC")));
		fuelConcentrations.addEditor(new CriteriaEditorDouble(this, "pu_u_ratio", "Pu/(U+Pu) ratio",
				new PairColumnAccessor("ICBSUBCASES.PU_U_RATIO")));
		fuelConcentrations.addFilling();
		groupFuel.addChild(fuelConcentrations);

		// The isotope and its weight percent are tagged alike, so both apply to one composition row.
		CriteriaPanelVerticalBag fuelComposition = new CriteriaPanelVerticalBag("Composition");
		// The isotope list wraps its mapper in a TaggedColumnAccessor with TAG_FUEL_COMPOSITION
		// and uses IsotopeRenderer instead of the description renderer.
		fuelIsotopeEditor = new CriteriaEditorList<Isotope>(this, "fuel_isotope", "Isotope", new TaggedColumnAccessor(
				new MapperColumnAccessor("ICBCOMPS.ISOTOPE", dicMapping), TAG_FUEL_COMPOSITION), new IsotopeRenderer(
				false), false, true);
		fuelComposition.addEditor(fuelIsotopeEditor);
		// The weight percent reads WEIGHTPC through a PercentColumnAccessor under the same tag.
		// criteriaDependencies enables it only when exactly one isotope is chosen, so a weight
		// always goes with one selected isotope.
		fuelIsotopeWeightEditor = new CriteriaEditorDouble(this, "fuel_isotope_weight", "Isotope weight (%)",
				new TaggedColumnAccessor(new PercentColumnAccessor("ICBCOMPS.WEIGHTPC"), TAG_FUEL_COMPOSITION));
		fuelComposition.addEditor(fuelIsotopeWeightEditor);
		groupFuel.addChild(fuelComposition);
		result.add(groupFuel);

		// Moderator
		CriteriaPanel groupModerator = new CriteriaPanel("Moderator/coolant");
		CriteriaPanel moderator = new CriteriaPanel("Moderator", new BorderLayout());
		// Moderator materials form a flat list filled from getModeratorMaterials.
		moderatorEditor = new CriteriaEditorList<ModeratorMaterial>(this, "moderator", "Moderator",
				new MapperColumnAccessor("ICBMODMAT.MODERATOR", dicMapping), descrRenderer, true);
		moderator.addEditor(moderatorEditor, BorderLayout.CENTER);
		groupModerator.addChild(moderator);

		CriteriaPanelVerticalBag moderatingRatio = new CriteriaPanelVerticalBag("Moderating ratio");
		// The ratio type and the ratio value go together: criteriaDependencies enables the ratio
		// only when exactly one type is selected.
		moderatingRatioTypeEditor = new CriteriaEditorList<ModeratingRatioType>(this, "mod_rat_type", "Ratio type",
				new MapperColumnAccessor("ICBSUBCASES.MOD_RAT_TYPE", dicMapping), descrRenderer, false);
		moderatingRatio.addEditor(moderatingRatioTypeEditor);
		moderatingRatioEditor = new CriteriaEditorDouble(this, "mod_rat", "Ratio", new PairColumnAccessor(
				"ICBSUBCASES.MOD_RAT"));
		moderatingRatio.addEditor(moderatingRatioEditor);
		groupModerator.addChild(moderatingRatio);
		result.add(groupModerator);

		// Neutron absorbers
		CriteriaPanel groupNabs = new CriteriaPanel("Neutron absorbing mat.");
		CriteriaPanel nabsSolid = new CriteriaPanel("Solid absorbers", new BorderLayout());
		// Solid absorbers are a tree with every node set to be expanded. There is no concentration
		// editor for them.
		nabsSolidEditor = new CriteriaEditorTree<NabsSolid>(this, "nabs_sol", "Solid absorbers", new TreeColumnAccessor(
				"ICBNABS_SOL.NABS_SOL"), true);
		nabsSolidEditor.setExpandAllNodes(true);
		nabsSolid.addEditor(nabsSolidEditor, BorderLayout.CENTER);
		groupNabs.addChild(nabsSolid);

		CriteriaPanelVerticalBag nabsSoluble = new CriteriaPanelVerticalBag("Soluble absorbers");
		// Soluble absorbers share a bag with their concentration, which criteriaDependencies
		// enables as soon as any soluble absorber is selected.
		nabsSolubleEditor = new CriteriaEditorTree<NabsSoluble>(this, "nabs_liq", "Soluble absorbers",
				new TreeColumnAccessor("ICBNABS_LIQ.NABS_LIQ"), true);
		nabsSolubleEditor.setExpandAllNodes(true);
		nabsSoluble.addEditor(nabsSolubleEditor);
		nabsSolubleConcentrationEditor = new CriteriaEditorDouble(this, "nabs_liq_conc", "Concentration",
				new PairColumnAccessor("ICBNABS_LIQ.NABS_LIQ_CONC"));
		nabsSoluble.addEditor(nabsSolubleConcentrationEditor);
		groupNabs.addChild(nabsSoluble);
		result.add(groupNabs);

		// Other materials
		CriteriaPanel groupMaterials = new CriteriaPanel("Other materials");
		CriteriaPanel cladding = new CriteriaPanel("Cladding", new BorderLayout());
		// Cladding is a flat list, while reflector and separator below are trees.
		claddingEditor = new CriteriaEditorList<CladdingMaterial>(this, "cladding", "Cladding", new MapperColumnAccessor(
				"ICBCLADMAT.CLADDING", dicMapping), descrRenderer, true);
		cladding.addEditor(claddingEditor, BorderLayout.CENTER);
		groupMaterials.addChild(cladding);

		CriteriaPanel reflector = new CriteriaPanel("Reflector", new BorderLayout());
		// Reflector and separator trees follow the same pattern: a TreeColumnAccessor on their own
		// column, with every node set to be expanded.
		reflectorEditor = new CriteriaEditorTree<ReflectorMaterial>(this, "reflector", "Reflector",
				new TreeColumnAccessor("ICBREFMAT.REFLECTOR"), true);
		reflectorEditor.setExpandAllNodes(true);
		reflector.addEditor(reflectorEditor, BorderLayout.CENTER);
		groupMaterials.addChild(reflector);

		CriteriaPanel separator = new CriteriaPanel("Separator", new BorderLayout());
		separatorEditor = new CriteriaEditorTree<SeparatorMaterial>(this, "separator", "Separator",
				new TreeColumnAccessor("ICBSEPMAT.SEPARATOR"), true);
		separatorEditor.setExpandAllNodes(true);
		separator.addEditor(separatorEditor, BorderLayout.CENTER);
		groupMaterials.addChild(separator);
		result.add(groupMaterials);

		// Geometry
		CriteriaPanel groupGeometry = new CriteriaPanel("Geometry");
		CriteriaPanel coreGeometry = new CriteriaPanel("Core geometry", new BorderLayout());
		// The core geometry, code and data library trees pass false as the last constructor
		// argument, while the other trees pass true. The flag is passed as it stands.
		coreGeometryEditor = new CriteriaEditorTree<CoreGeometry>(this, "core_geometry", "Core geometry",
				new TreeColumnAccessor("ICBEVALS.CORE_GEOMETRY"), false);
		coreGeometryEditor.setExpandAllNodes(true);
		coreGeometry.addEditor(coreGeometryEditor, BorderLayout.CENTER);
		groupGeometry.addChild(coreGeometry);

		CriteriaPanel fuelUnitGeometry = new CriteriaPanel("Fuel unit geometry", new BorderLayout());
		// Fuel unit geometry reads ICBSUBCASES, while core geometry reads ICBEVALS.
		fuelUnitGeometryEditor = new CriteriaEditorTree<FuelUnitGeometry>(this, "fuel_unit_geometry",
				"Fuel unit geometry", new TreeColumnAccessor("ICBSUBCASES.FUEL_UNIT_GEOMETRY"), true);
		fuelUnitGeometryEditor.setExpandAllNodes(true);
		fuelUnitGeometry.addEditor(fuelUnitGeometryEditor, BorderLayout.CENTER);
		groupGeometry.addChild(fuelUnitGeometry);

		CriteriaPanelVerticalBag dimensions = new CriteriaPanelVerticalBag("Dimensions");
		// The number of fissile units uses a double editor like the pitch, even though it is a
		// count.
		dimensions.addEditor(new CriteriaEditorDouble(this, "fissile_units", "Number of fissile units",
				new PairColumnAccessor("ICBCASES.FISSILE_UNITS")));
		dimensions.addEditor(new CriteriaEditorDouble(this, "pitch_size", "Pitch (cm)", new PairColumnAccessor(
				"ICBSUBCASES.PITCH_SIZE")));
		dimensions.addFilling();
		groupGeometry.addChild(dimensions);
		result.add(groupGeometry);

		// Benchmark keff and spectrum indices
		CriteriaPanel groupKeff = new CriteriaPanel("Benchmark");
		CriteriaPanelVerticalBag keff = new CriteriaPanelVerticalBag("Keff and uncertainty");
		// The benchmark keff and its uncertainty each take a one-column PairColumnAccessor on
		// ICBCASES.
		keff.addEditor(new CriteriaEditorDouble(this, "keff", "Benchmark keff", new PairColumnAccessor("ICBCASES.KEFF")));
		keff.addEditor(new CriteriaEditorDouble(this, "uncertainty", "Benchmark keff uncertainty",
				new PairColumnAccessor("ICBCASES.UNCERTAINTY")));
		keff.addFilling();
		groupKeff.addChild(keff);

		CriteriaPanelVerticalBag spectrum = new CriteriaPanelVerticalBag("Energy");
		// The two energy editors read separate ICBCASES columns, both in eV as their labels state.
		spectrum.addEditor(new CriteriaEditorDouble(this, "ealf", "Energy of average lethargy of fission (eV)",
				new PairColumnAccessor("ICBCASES.EALF")));
		spectrum.addEditor(new CriteriaEditorDouble(this, "afge", "Average fission group energy (eV)",
				new PairColumnAccessor("ICBCASES.AFGE")));
		spectrum.addFilling();
		groupKeff.addChild(spectrum);
		result.add(groupKeff);

		// Calculations
		CriteriaPanel groupCalcs = new CriteriaPanel("Calculations");
		CriteriaPanel codeName = new CriteriaPanel("Code", new BorderLayout());
		// The code and data library trees both read ICBCALCS and are filled from tree lookups in
		// fillLookups.
		codeNameEditor = new CriteriaEditorTree<CodeName>(this, "codename", "Code", new TreeColumnAccessor(
				"ICBCALCS.CODENAME"), false);
		codeNameEditor.setExpandAllNodes(true);
		codeName.addEditor(codeNameEditor, BorderLayout.CENTER);
		groupCalcs.addChild(codeName);

		CriteriaPanel dataLibrary = new CriteriaPanel("Data library", new BorderLayout());
		dataLibraryEditor = new CriteriaEditorTree<DataLibrary>(this, "library", "Data library",
				new TreeColumnAccessor("ICBCALCS.LIBRARY"), false);
		dataLibraryEditor.setExpandAllNodes(true);
		dataLibrary.addEditor(dataLibraryEditor, BorderLayout.CENTER);
		groupCalcs.addChild(dataLibrary);

		CriteriaPanelVerticalBag cOverE = new CriteriaPanelVerticalBag("Calculated keff");
		// The calculated keff and C/E editors read ICBCALCS and, having no dependency, are not
		// kept in fields.
		cOverE.addEditor(new CriteriaEditorDouble(this, "code_keff", "Calculated keff", new PairColumnAccessor(
				"ICBCALCS.CODE_KEFF")));
		cOverE.addEditor(new CriteriaEditorDouble(this, "c_over_e", "C/E", new PairColumnAccessor(
				"ICBCALCS.C_OVER_E")));
		cOverE.addFilling();
		groupCalcs.addChild(cOverE);
		result.add(groupCalcs);

		// The returned list holds the eight groups in the order they were added.
		return result;
	}

	/**
	 * Constraints of the lists of the id parts, on the second row of the identification panel.
	 */
	private static GridBagConstraints idPartConstraints(int column) {
		// Returns a new object per call. Fill BOTH with both weights at 1.0 lets the three id-part
		// lists split the width evenly and take the extra height.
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
		CritService critService = dbConnection.getCritService();
		CritLookups lookups = dbConnection.getLookupsService().getCritLookups();

		// The id combo offers the ids of the evaluations in the database.
		SortedSet<CritEvalId> critEvalIds = new TreeSet<CritEvalId>(CritEvalId.AlphabeticalOrder.INSTANCE);
		// The TreeSet sorts the ids with CritEvalId.AlphabeticalOrder and keeps only one of any
		// ids the comparator treats as equal.
		critEvalIds.addAll(critService.listEvaluationsIds());
		idEditor.setLookups(critEvalIds);
		// The id-part lists get the values() of their types rather than database data, so they are
		// the same for every connection.
		idFissileMaterialEditor.setLookups(CritEvalId.FissileMaterial.values());
		idPhysicalFormEditor.setLookups(CritEvalId.PhysicalForm.values());
		idSpectrumEditor.setLookups(CritEvalId.Spectrum.values());

		// The other lists and trees come from the CritLookups of the connection's lookups service.
		evaluatorEditor.setLookups(lookups.getCritEvaluators());
		internalReviewerEditor.setLookups(lookups.getCritInternalReviewers());
		independentReviewerEditor.setLookups(lookups.getCritIndependentReviewers());
		facilityEditor.setLookups(lookups.getFacilitiesTree());
		purposeEditor.setLookups(lookups.getCritPurposes());
		mainDiffEditor.setLookups(lookups.getCritMainDiffs());

		// Every tree editor built in getCriteriaPanels receives a tree getter here, and every flat
		// list a list getter.
		fissileMaterialEditor.setLookups(lookups.getFissileMaterialsTree());
		fuelIsotopeEditor.setLookups(lookups.getIsotopesFuelRegion());
		moderatorEditor.setLookups(lookups.getModeratorMaterials());
		moderatingRatioTypeEditor.setLookups(lookups.getModeratingRatioTypes());
		nabsSolidEditor.setLookups(lookups.getNabsSolidsTree());
		nabsSolubleEditor.setLookups(lookups.getNabsSolublesTree());
		claddingEditor.setLookups(lookups.getCladdingMaterials());
		reflectorEditor.setLookups(lookups.getReflectorMaterialsTree());
		separatorEditor.setLookups(lookups.getSeparatorMaterialsTree());
		coreGeometryEditor.setLookups(lookups.getCoreGeometriesTree());
		fuelUnitGeometryEditor.setLookups(lookups.getFuelUnitGeometriesTree());
		codeNameEditor.setLookups(lookups.getCodeNamesTree());
		dataLibraryEditor.setLookups(lookups.getDataLibrariesTree());
	}

	/**
	 * Restricts the id combo to the ids matching the selected id parts, and enables the editors
	 * that need another selection: the isotope weight needs one isotope, the moderating ratio one
	 * ratio type, the absorber concentration a soluble absorber.
	 */
	@Override
	protected void criteriaDependencies(DiceConnection dbConnection) {
		// A new filter is built on every call from the current selections of the three id parts,
		// replacing the previous filter.
		idEditor.setFilter(new CritEvalIdEditorFilter(idFissileMaterialEditor.getSelectedEntries(),
				idPhysicalFormEditor.getSelectedEntries(), idSpectrumEditor.getSelectedEntries()));

		Set<Isotope> selectedIsotopes = fuelIsotopeEditor.getSelectedEntries();
		// The weight is enabled only when exactly one isotope is selected. One isotope enables it,
		// while none or two disable it. Unlike the alarm panel, an empty selection disables the
		// dependent editor.
		fuelIsotopeWeightEditor.setEnabled(selectedIsotopes.size() == 1);

		Set<ModeratingRatioType> selectedRatioTypes = moderatingRatioTypeEditor.getSelectedEntries();
		// The same exactly-one rule applies: no ratio type, or two or more, disables the ratio
		// editor.
		moderatingRatioEditor.setEnabled(selectedRatioTypes.size() == 1);

		// Any non-empty soluble absorber selection enables the concentration, whatever the number
		// of absorbers selected.
		nabsSolubleConcentrationEditor.setEnabled(!nabsSolubleEditor.getSelectedEntries().isEmpty());
	}
}
