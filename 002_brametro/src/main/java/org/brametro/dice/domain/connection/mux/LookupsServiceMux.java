/*
 * Answers dictionary lookups from two LookupsService sources as if they were one. Existence checks
 * succeed if either source has the item, and ask the second only when the first says no.
 * Single-entry getters ask the first source whether it holds the key and fetch from it if so;
 * otherwise they pass the call to the second, so the first wins on keys both hold. Set getters
 * merge both results through mergeSortedSets, and tree getters keep the first source's tree
 * through mergeTrees.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CoreGeometry;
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
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.service.LookupsService;

public class LookupsServiceMux implements LookupsService {
  /**
   * This is the primary source: it is consulted first and preferred wherever both sources hold the
   * same key or an equal set element.
   */
  private LookupsService svc1;
  private LookupsService svc2;

  public LookupsServiceMux(LookupsService svc1,
                           LookupsService svc2) {
    this.svc1=svc1;
    this.svc2=svc2;
  }

  /**
   * Builds a new TreeSet with natural ordering rather than the comparators of the input sets, so
   * elements must be Comparable. Adding set1 first means that when set2 holds an element comparing
   * equal to one already present, TreeSet keeps the set1 element: {A,B} and {B',C}, with B equal
   * to B', give {A,B,C}. A null input set makes addAll throw NullPointerException.
   */
  private static <T> SortedSet<T> mergeSortedSets(SortedSet<T> set1,
                                                  SortedSet<T> set2) {
    SortedSet<T> result = new TreeSet<>();
    result.addAll(set1);
    result.addAll(set2);
    return result;
  }

  /**
   * Callers evaluate both tree arguments before this call, so each tree getter still queries both
   * services.
   */
  private static <T extends DicEntry> DicNode<T> mergeTrees(DicNode<T> tree1,
                                                           DicNode<T> tree2) {
    return tree1;// trees are not merged: only the first one is returned
  }

  public boolean existsIsotope(String symbol) {
    // Short-circuit OR: svc2 is consulted only when svc1 reports the symbol absent.
    return svc1.existsIsotope(symbol) || svc2.existsIsotope(symbol);
  }

  public boolean existsIsotope(int z, int a) {
    return svc1.existsIsotope(z, a) || svc2.existsIsotope(z, a);
  }

  public SortedSet<Evaluator> getAlarmEvaluators() {
    // Evaluators listed by both sources appear once, as svc1's instance, when they compare equal.
    return mergeSortedSets(svc1.getAlarmEvaluators(), svc2.getAlarmEvaluators());
  }

  public SortedSet<Evaluator> getAlarmIndependentReviewers() {
    return mergeSortedSets(svc1.getAlarmIndependentReviewers(), svc2.getAlarmIndependentReviewers());
  }

  public SortedSet<Evaluator> getAlarmInternalReviewers() {
    return mergeSortedSets(svc1.getAlarmInternalReviewers(), svc2.getAlarmInternalReviewers());
  }

  public AlarmMainDiff getAlarmMainDiff(int dicKey) {
    // Routing asks only whether svc1 holds dicKey as any dictionary entry, not whether that entry
    // is an alarm main diff. If svc1 lacks the key, svc2's result is returned as is, whatever svc2
    // yields for a key it does not hold either.
    return svc1.existsDicEntry(dicKey) ? svc1.getAlarmMainDiff(dicKey) : svc2.getAlarmMainDiff(dicKey);
  }

  public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
    return mergeSortedSets(svc1.getAlarmMainDiffs(), svc2.getAlarmMainDiffs());
  }

  public AlarmPurpose getAlarmPurpose(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getAlarmPurpose(dicKey) : svc2.getAlarmPurpose(dicKey);
  }

  public SortedSet<AlarmPurpose> getAlarmPurposes() {
    return mergeSortedSets(svc1.getAlarmPurposes(), svc2.getAlarmPurposes());
  }

  public CladdingMaterial getCladdingMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getCladdingMaterial(dicKey) : svc2.getCladdingMaterial(dicKey);
  }

  public SortedSet<CladdingMaterial> getCladdingMaterials() {
    return mergeSortedSets(svc1.getCladdingMaterials(), svc2.getCladdingMaterials());
  }

  public CodeName getCodeName(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getCodeName(dicKey) : svc2.getCodeName(dicKey);
  }

  public SortedSet<CodeName> getCodeNames() {
    return mergeSortedSets(svc1.getCodeNames(), svc2.getCodeNames());
  }

  public DicNode<CoreGeometry> getCoreGeometriesTree() {
    // Both services build a core geometry tree here, but mergeTrees hands back svc1's.
    return mergeTrees(svc1.getCoreGeometriesTree(), svc2.getCoreGeometriesTree());
  }

  public CoreGeometry getCoreGeometry(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getCoreGeometry(dicKey) : svc2.getCoreGeometry(dicKey);
  }

  public SortedSet<Evaluator> getCritEvaluators() {
    return mergeSortedSets(svc1.getCritEvaluators(), svc2.getCritEvaluators());
  }

  public SortedSet<Evaluator> getCritIndependentReviewers() {
    return mergeSortedSets(svc1.getCritIndependentReviewers(), svc2.getCritIndependentReviewers());
  }

  public SortedSet<Evaluator> getCritInternalReviewers() {
    return mergeSortedSets(svc1.getCritInternalReviewers(), svc2.getCritInternalReviewers());
  }

  public CritMainDiff getCritMainDiff(int dicKey) {
    // The routing is the same as in the alarm getters: for a key present in both sources, say 42,
    // svc1's entry is returned and svc2 is never asked.
    return svc1.existsDicEntry(dicKey) ? svc1.getCritMainDiff(dicKey) : svc2.getCritMainDiff(dicKey);
  }

  public SortedSet<CritMainDiff> getCritMainDiffs() {
    return mergeSortedSets(svc1.getCritMainDiffs(), svc2.getCritMainDiffs());
  }

  public CritPurpose getCritPurpose(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getCritPurpose(dicKey) : svc2.getCritPurpose(dicKey);
  }

  public SortedSet<CritPurpose> getCritPurposes() {
    return mergeSortedSets(svc1.getCritPurposes(), svc2.getCritPurposes());
  }

  public SortedSet<DataLibrary> getDataLibraries() {
    // Each call returns a freshly built set, so a caller that changes it does not alter the sets
    // svc1 or svc2 returned.
    return mergeSortedSets(svc1.getDataLibraries(), svc2.getDataLibraries());
  }

  public DataLibrary getDataLibrary(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getDataLibrary(dicKey) : svc2.getDataLibrary(dicKey);
  }

  public DetectorType getDetectorType(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getDetectorType(dicKey) : svc2.getDetectorType(dicKey);
  }

  public SortedSet<DetectorType> getDetectorTypes() {
    return mergeSortedSets(svc1.getDetectorTypes(), svc2.getDetectorTypes());
  }

  public Evaluator getEvaluator(int dicKey) {
    // The evaluator lookup by key uses the same existsDicEntry test as the other dicKey getters,
    // so an evaluator key held by svc1 never reaches svc2.
    return svc1.existsDicEntry(dicKey) ? svc1.getEvaluator(dicKey) : svc2.getEvaluator(dicKey);
  }

  public SortedSet<Evaluator> getEvaluators() {
    return mergeSortedSets(svc1.getEvaluators(), svc2.getEvaluators());
  }

  public DicNode<Facility> getFacilitiesTree() {
    // The facility tree comes from svc1. Facilities held only by svc2 can still be reached through
    // getFacility, which falls through to svc2, but they are not part of this tree.
    return mergeTrees(svc1.getFacilitiesTree(), svc2.getFacilitiesTree());
  }

  public Facility getFacility(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getFacility(dicKey) : svc2.getFacility(dicKey);
  }

  public FissileMaterial getFissileMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getFissileMaterial(dicKey) : svc2.getFissileMaterial(dicKey);
  }

  public DicNode<FissileMaterial> getFissileMaterialsTree() {
    return mergeTrees(svc1.getFissileMaterialsTree(), svc2.getFissileMaterialsTree());
  }

  public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
    return mergeTrees(svc1.getFuelUnitGeometriesTree(), svc2.getFuelUnitGeometriesTree());
  }

  public FuelUnitGeometry getFuelUnitGeometry(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getFuelUnitGeometry(dicKey) : svc2.getFuelUnitGeometry(dicKey);
  }

  public SortedSet<Evaluator> getFundEvaluators() {
    return mergeSortedSets(svc1.getFundEvaluators(), svc2.getFundEvaluators());
  }

  public SortedSet<Evaluator> getFundIndependentReviewers() {
    return mergeSortedSets(svc1.getFundIndependentReviewers(), svc2.getFundIndependentReviewers());
  }

  public SortedSet<Evaluator> getFundInternalReviewers() {
    return mergeSortedSets(svc1.getFundInternalReviewers(), svc2.getFundInternalReviewers());
  }

  public FundPurpose getFundPurpose(int dicKey) {
    // A fund purpose held only by svc2, say key 7, is found because svc1.existsDicEntry(7) is
    // false and the call falls through to svc2.
    return svc1.existsDicEntry(dicKey) ? svc1.getFundPurpose(dicKey) : svc2.getFundPurpose(dicKey);
  }

  public SortedSet<FundPurpose> getFundPurposes() {
    return mergeSortedSets(svc1.getFundPurposes(), svc2.getFundPurposes());
  }

  public Evaluator getIndependentReviewer(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getIndependentReviewer(dicKey) : svc2.getIndependentReviewer(dicKey);
  }

  public Evaluator getInternalReviewer(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getInternalReviewer(dicKey) : svc2.getInternalReviewer(dicKey);
  }

  public Isotope getIsotope(String symbol) {
    // Isotopes are routed by existsIsotope on the symbol, not by existsDicEntry, so a symbol known
    // to both sources resolves to svc1's Isotope.
    return svc1.existsIsotope(symbol) ? svc1.getIsotope(symbol) : svc2.getIsotope(symbol);
  }

  public Isotope getIsotope(int z, int a) {
    // The same routing is keyed on the (z, a) pair; if neither source knows the pair, svc2's
    // answer is returned.
    return svc1.existsIsotope(z, a) ? svc1.getIsotope(z, a) : svc2.getIsotope(z, a);
  }

  public SortedSet<Isotope> getIsotopes() {
    // An isotope held by both sources appears once only when the two instances compare equal;
    // otherwise both are kept, in natural order.
    return mergeSortedSets(svc1.getIsotopes(), svc2.getIsotopes());
  }

  public SortedSet<Isotope> getIsotopesCaptures() {
    return mergeSortedSets(svc1.getIsotopesCaptures(), svc2.getIsotopesCaptures());
  }

  public SortedSet<Isotope> getIsotopesFissions() {
    return mergeSortedSets(svc1.getIsotopesFissions(), svc2.getIsotopesFissions());
  }

  public SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials) {
    // The same moderatorMaterials set goes unchanged to both sources, and their isotope sets are
    // then merged.
    return mergeSortedSets(svc1.getIsotopesOfModeratorMaterials(moderatorMaterials), svc2.getIsotopesOfModeratorMaterials(moderatorMaterials));
  }

  public ModeratingRatioType getModeratingRatioType(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getModeratingRatioType(dicKey) : svc2.getModeratingRatioType(dicKey);
  }

  public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
    return mergeSortedSets(svc1.getModeratingRatioTypes(), svc2.getModeratingRatioTypes());
  }

  public ModeratorMaterial getModeratorMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getModeratorMaterial(dicKey) : svc2.getModeratorMaterial(dicKey);
  }

  public SortedSet<ModeratorMaterial> getModeratorMaterials() {
    return mergeSortedSets(svc1.getModeratorMaterials(), svc2.getModeratorMaterials());
  }

  public NabsSolid getNabsSolid(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getNabsSolid(dicKey) : svc2.getNabsSolid(dicKey);
  }

  public DicNode<NabsSolid> getNabsSolidsTree() {
    return mergeTrees(svc1.getNabsSolidsTree(), svc2.getNabsSolidsTree());
  }

  public NabsSoluble getNabsSoluble(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getNabsSoluble(dicKey) : svc2.getNabsSoluble(dicKey);
  }

  public DicNode<NabsSoluble> getNabsSolublesTree() {
    // The soluble tree also comes from svc1, while getNabsSoluble still reaches entries held only
    // by svc2.
    return mergeTrees(svc1.getNabsSolublesTree(), svc2.getNabsSolublesTree());
  }

  public ReflectorMaterial getReflectorMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getReflectorMaterial(dicKey) : svc2.getReflectorMaterial(dicKey);
  }

  public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
    return mergeTrees(svc1.getReflectorMaterialsTree(), svc2.getReflectorMaterialsTree());
  }

  public SeparatorMaterial getSeparatorMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getSeparatorMaterial(dicKey) : svc2.getSeparatorMaterial(dicKey);
  }

  public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
    return mergeTrees(svc1.getSeparatorMaterialsTree(), svc2.getSeparatorMaterialsTree());
  }

  public SortedSet<SourceGeometry> getSourceGeometries() {
    // Source geometries merge like every other set, and the result is ordered by SourceGeometry's
    // natural ordering rather than by either source's own order.
    return mergeSortedSets(svc1.getSourceGeometries(), svc2.getSourceGeometries());
  }

  public SourceGeometry getSourceGeometry(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getSourceGeometry(dicKey) : svc2.getSourceGeometry(dicKey);
  }

  public SourceParticle getSourceParticle(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getSourceParticle(dicKey) : svc2.getSourceParticle(dicKey);
  }

  public SortedSet<SourceParticle> getSourceParticles() {
    return mergeSortedSets(svc1.getSourceParticles(), svc2.getSourceParticles());
  }

  public SourceTimeDep getSourceTimeDep(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getSourceTimeDep(dicKey) : svc2.getSourceTimeDep(dicKey);
  }

  public SortedSet<SourceTimeDep> getSourceTimeDeps() {
    return mergeSortedSets(svc1.getSourceTimeDeps(), svc2.getSourceTimeDeps());
  }

  public SourceType getSourceType(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getSourceType(dicKey) : svc2.getSourceType(dicKey);
  }

  public SortedSet<SourceType> getSourceTypes() {
    return mergeSortedSets(svc1.getSourceTypes(), svc2.getSourceTypes());
  }

  public TargetMaterial getTargetMaterial(int dicKey) {
    return svc1.existsDicEntry(dicKey) ? svc1.getTargetMaterial(dicKey) : svc2.getTargetMaterial(dicKey);
  }

  public SortedSet<TargetMaterial> getTargetMaterials() {
    return mergeSortedSets(svc1.getTargetMaterials(), svc2.getTargetMaterials());
  }

  public boolean existsDicEntry(int dicKey) {
    // This is the union view: it is true if either source holds the key. The keyed getters, by
    // contrast, test only svc1's own existsDicEntry before choosing a source.
    return svc1.existsDicEntry(dicKey) || svc2.existsDicEntry(dicKey);
  }

  public DicEntry loadDicEntry(int dicKey) {
    // The generic loader uses the same svc1-first routing, so for any key it loads from the same
    // source the typed getters would use.
    return svc1.existsDicEntry(dicKey) ? svc1.loadDicEntry(dicKey) : svc2.loadDicEntry(dicKey);
  }

}
