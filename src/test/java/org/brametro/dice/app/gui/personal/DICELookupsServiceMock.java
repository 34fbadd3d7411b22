/*
 * Stands in for the lookup service in the personal-table tests with fixed in-memory data: only the
 * code-name and data-library trees answer, built from the two string arrays given to the
 * constructor. KeffTableColumnTypeDetectorTestCase builds one with three code names and two
 * libraries and passes it to columnPreselection. Every other method throws IllegalStateException
 * from the shared notImplemented() helper, so a test fails at once if the code under test reaches
 * for any other lookup.
 */
package org.brametro.dice.app.gui.personal;

import java.util.Set;
import java.util.SortedSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmLookups;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritLookups;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.fund.FundLookups;
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.HandbookKeyword;

/**
 * Mock of {@link DICELookupsService}. For now only {@link #getCodeNamesTree()} and {@link #getDataLibrariesTree()} are mocked.
 */
class DICELookupsServiceMock implements DICELookupsService {

    /**
     * Both trees are built once in the constructor. Every call returns the same instances, so a
     * test that edits a tree sees that change on later calls.
     */
    private final DicNode<CodeName> rootCodenames;
    private final DicNode<DataLibrary> rootLibraries;

    /**
     * Each tree gets a root "None selected" with key 0. The given names become its children with
     * keys 1..n in array order. For example, codenames {"A", "B"} give root 0 with children 1 and
     * 2. An empty array leaves only the root. Duplicate names still get distinct keys.
     */
    public DICELookupsServiceMock(String[] codenames, String[] libraries) {
        rootCodenames = new DicNode<CodeName>(new CodeName(0, "None selected"));
        // A null array fails here with NullPointerException, so the constructor throws instead of
        // returning a half-built mock.
        for (int i = 0; i < codenames.length; i++) {
            // i + 1 moves the array index past the root's key 0; with the detector test's names,
            // index 2 (SCALE6.0) gets key 3.
            DicNode<CodeName> node = new DicNode<CodeName>(new CodeName(i + 1, codenames[i]));
            // Each child is linked in both directions, parent to child and child to parent.
            node.addParent(rootCodenames);
            rootCodenames.addChild(node);
        }
        // The library tree follows the same numbering as the code names: root 0, then 1..n.
        rootLibraries = new DicNode<DataLibrary>(new DataLibrary(0, "None selected"));
        // An empty libraries array gives a library tree with only its root, whatever codenames
        // holds; the two loops do not depend on each other.
        for (int i = 0; i < libraries.length; i++) {
            // Keys are unique only within one tree: in the detector test JEFF-3.1 gets key 2, the
            // same key as the code name MCNP5.
            DicNode<DataLibrary> node = new DicNode<DataLibrary>(new DataLibrary(i + 1, libraries[i]));
            node.addParent(rootLibraries);
            rootLibraries.addChild(node);
        }
    }

    /**
     * Always the same root node built in the constructor. Its first child has key 1.
     */
    @Override
    public DicNode<CodeName> getCodeNamesTree() {
        return rootCodenames;
    }

    /**
     * Always the same root node built in the constructor, numbered like the code-name tree.
     */
    @Override
    public DicNode<DataLibrary> getDataLibrariesTree() {
        return rootLibraries;
    }

    /**
     * This returns the exception rather than throwing it, so callers write "throw
     * notImplemented()". The compiler then accepts methods with a return type without a dummy
     * return value.
     */
    private IllegalStateException notImplemented() {
        // The stack trace is filled in when the exception is created here, so its first frame is
        // this helper and the next one names the lookup that was called.
        return new IllegalStateException("Not implemented");
    }

    /**
     * Every lookup other than the two trees throws IllegalStateException. A test that reaches one
     * fails at once instead of continuing with a made-up value.
     */
    @Override
    public CritLookups getCritLookups() {
        throw notImplemented();
    }

    /**
     * The alarm and fund lookup bundles throw just like the crit one, so none of the three can
     * serve as a source of values.
     */
    @Override
    public AlarmLookups getAlarmLookups() {
        throw notImplemented();
    }

    @Override
    public FundLookups getFundLookups() {
        throw notImplemented();
    }


    /**
     * Existence checks throw as well. Code under test must not call them, or the test ends with
     * IllegalStateException.
     */
    public boolean existsDicEntry(int dicKey) {
        throw notImplemented();
    }

    /**
     * Both isotope checks, by numbers and by symbol, throw without reading their arguments; any
     * values give the same IllegalStateException.
     */
    public boolean existsIsotope(int z, int a, int state) {
        throw notImplemented();
    }

    @Override
    public boolean existsIsotope(String symbol) {
        throw notImplemented();
    }

    /**
     * Fetching an isotope by numbers or by symbol throws too, as does the full isotope set below:
     * no isotope data is available from this mock.
     */
    public Isotope getIsotope(int z, int a, int state) {
        throw notImplemented();
    }

    @Override
    public Isotope getIsotope(String symbol) {
        throw notImplemented();
    }

    public SortedSet<Isotope> getIsotopes() {
        throw notImplemented();
    }

    /**
     * loadDicEntry throws for every dicKey, including the keys 0..n that exist in the two trees.
     */
    public DicEntry loadDicEntry(int dicKey) {
        throw notImplemented();
    }

    /**
     * Every evaluator and reviewer set, for alarm, crit and fund alike, throws; no evaluator can
     * be obtained from this mock.
     */
    public SortedSet<Evaluator> getAlarmEvaluators() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getAlarmIndependentReviewers() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getAlarmInternalReviewers() {
        throw notImplemented();
    }

    /**
     * Single-key getters such as this one throw for every key, so keys found in the trees cannot
     * be resolved back through them.
     */
    public AlarmMainDiff getAlarmMainDiff(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
        throw notImplemented();
    }

    public AlarmPurpose getAlarmPurpose(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<AlarmPurpose> getAlarmPurposes() {
        throw notImplemented();
    }

    public CladdingMaterial getCladdingMaterial(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<CladdingMaterial> getCladdingMaterials() {
        throw notImplemented();
    }


    /**
     * The code name for a key is not served either, even though the tree holds keys 0..n; code
     * under test must read names from the getCodeNamesTree() nodes instead.
     */
    public CodeName getCodeName(int dicKey) {
        throw notImplemented();
    }

    /**
     * Only the code-name and library trees exist. Every other tree getter throws.
     */
    @Override
    public DicNode<CoreGeometry> getCoreGeometriesTree() {
        throw notImplemented();
    }

    /**
     * getCoreGeometry throws for every key, in line with its tree getter above.
     */
    public CoreGeometry getCoreGeometry(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getCritEvaluators() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getCritIndependentReviewers() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getCritInternalReviewers() {
        throw notImplemented();
    }

    public CritMainDiff getCritMainDiff(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<CritMainDiff> getCritMainDiffs() {
        throw notImplemented();
    }

    public CritPurpose getCritPurpose(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<CritPurpose> getCritPurposes() {
        throw notImplemented();
    }

    /**
     * The same holds for data libraries: getDataLibrary(2) throws although getDataLibrariesTree()
     * holds a node with key 2 whenever two or more libraries were given.
     */
    public DataLibrary getDataLibrary(int dicKey) {
        throw notImplemented();
    }

    public DetectorType getDetectorType(int dicKey) {
        throw notImplemented();
    }

    /**
     * getDetectorTypes throws; no detector type is returned, not even an empty set.
     */
    public SortedSet<DetectorType> getDetectorTypes() {
        throw notImplemented();
    }

    public Evaluator getEvaluator(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getEvaluators() {
        throw notImplemented();
    }

    /**
     * The facility, fissile-material and fuel-unit trees throw like the core-geometry tree; only
     * the two trees built in the constructor answer.
     */
    @Override
    public DicNode<Facility> getFacilitiesTree() {
        throw notImplemented();
    }

    public Facility getFacility(int dicKey) {
        throw notImplemented();
    }

    public FissileMaterial getFissileMaterial(int dicKey) {
        throw notImplemented();
    }

    @Override
    public DicNode<FissileMaterial> getFissileMaterialsTree() {
        throw notImplemented();
    }

    @Override
    public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
        throw notImplemented();
    }

    public FuelUnitGeometry getFuelUnitGeometry(int dicKey) {
        throw notImplemented();
    }

    /**
     * Fund evaluators and reviewers throw like the alarm and crit ones above.
     */
    public SortedSet<Evaluator> getFundEvaluators() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getFundIndependentReviewers() {
        throw notImplemented();
    }

    public SortedSet<Evaluator> getFundInternalReviewers() {
        throw notImplemented();
    }

    public FundPurpose getFundPurpose(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<FundPurpose> getFundPurposes() {
        throw notImplemented();
    }

    /**
     * Reviewer lookups by key throw for every key, including 0.
     */
    public Evaluator getIndependentReviewer(int dicKey) {
        throw notImplemented();
    }

    public Evaluator getInternalReviewer(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<Isotope> getIsotopesFuelRegion() {
        throw notImplemented();
    }


    @Override
    public SortedSet<Isotope> getIsotopesCaptures() {
        throw notImplemented();
    }

    @Override
    public SortedSet<Isotope> getIsotopesFissions() {
        throw notImplemented();
    }

    /**
     * Throws before its argument is touched, so a null or empty set gives the same
     * IllegalStateException.
     */
    public SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials) {
        throw notImplemented();
    }


    @Override
    public SortedSet<Isotope> getIsotopesSensitivities() {
        throw notImplemented();
    }


    /**
     * The handbook keyword sets for crit, alarm and fund all throw, so keyword lookups give no
     * values with this mock.
     */
    @Override
    public SortedSet<HandbookKeyword> getCritKeywords() {
        throw notImplemented();
    }

    @Override
    public SortedSet<HandbookKeyword> getAlarmKeywords() {
        throw notImplemented();
    }

    @Override
    public SortedSet<HandbookKeyword> getFundKeywords() {
        throw notImplemented();
    }

    /**
     * Moderating ratio types, singly or as a set, throw; so do the moderator materials below.
     */
    public ModeratingRatioType getModeratingRatioType(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
        throw notImplemented();
    }

    public ModeratorMaterial getModeratorMaterial(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<ModeratorMaterial> getModeratorMaterials() {
        throw notImplemented();
    }

    public NabsSolid getNabsSolid(int dicKey) {
        throw notImplemented();
    }

    /**
     * The NabsSolid and NabsSoluble trees throw, as do the reflector and separator material trees
     * below.
     */
    public DicNode<NabsSolid> getNabsSolidsTree() {
        throw notImplemented();
    }

    public NabsSoluble getNabsSoluble(int dicKey) {
        throw notImplemented();
    }

    public DicNode<NabsSoluble> getNabsSolublesTree() {
        throw notImplemented();
    }

    public ReflectorMaterial getReflectorMaterial(int dicKey) {
        throw notImplemented();
    }

    public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
        throw notImplemented();
    }

    public SensReaction getSensReaction(int dicKey) {
        throw notImplemented();
    }

    /**
     * getSensReactions throws like the other sets, so no SensReaction values come from this mock.
     */
    @Override
    public SortedSet<SensReaction> getSensReactions() {
        throw notImplemented();
    }

    public SeparatorMaterial getSeparatorMaterial(int dicKey) {
        throw notImplemented();
    }

    public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
        throw notImplemented();
    }

    /**
     * All source lookups from here on, as sets and by single key, throw.
     */
    public SortedSet<SourceGeometry> getSourceGeometries() {
        throw notImplemented();
    }

    public SourceGeometry getSourceGeometry(int dicKey) {
        throw notImplemented();
    }

    public SourceParticle getSourceParticle(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<SourceParticle> getSourceParticles() {
        throw notImplemented();
    }

    public SourceTimeDep getSourceTimeDep(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<SourceTimeDep> getSourceTimeDeps() {
        throw notImplemented();
    }

    public SourceType getSourceType(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<SourceType> getSourceTypes() {
        throw notImplemented();
    }

    /**
     * Target-material lookups, by key and as a set, are the last of the methods that throw.
     */
    public TargetMaterial getTargetMaterial(int dicKey) {
        throw notImplemented();
    }

    public SortedSet<TargetMaterial> getTargetMaterials() {
        throw notImplemented();
    }

}
