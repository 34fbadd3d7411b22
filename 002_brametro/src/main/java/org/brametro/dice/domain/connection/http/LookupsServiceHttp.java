/*
 * Implements the lookups service as a remote proxy: each method forwards a signature string and
 * its arguments through call and casts the returned object to the declared type. The signature
 * string is sent first and is the only thing that tells the server which lookup to run; each
 * argument follows as its own serialized parameter, in order. Failures, including a Throwable sent
 * back by the server, surface as the unchecked DBConnectionUnckeckedException, so no method here
 * declares an exception. Generic casts check only the erased type, so a wrongly typed element
 * shows up only where it is read.
 */
package org.brametro.dice.domain.connection.http;

import java.io.Serializable;
import java.net.URL;
import java.util.Set;
import java.util.SortedSet;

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
import org.brametro.handbook.domain.connection.DBConnectionException;

/**
 * See the description of {@link LookupsService} for details.
 */
public class LookupsServiceHttp extends RemoteHttpClient implements LookupsService {

    /**
     * Resolves the servlet URL against the server root; a malformed result is reported as
     * DBConnectionException by the superclass.
     */
    public LookupsServiceHttp( URL servletRootUrl ) throws DBConnectionException {
        super(servletRootUrl );
    }


    @Override
    public boolean existsDicEntry( int dicKey ) {
        // The int key is boxed to Integer to fit the Serializable varargs; the Boolean reply is
        // then unboxed, so a null reply fails here with NullPointerException instead of giving
        // false.
        return (Boolean)call("LookupsService.existsDicEntry(int)", dicKey );
    }


    @Override
    public boolean existsIsotope( String symbol ) {
        // The symbol is sent as it is, and a null symbol travels as a null parameter.
        return (Boolean)call("LookupsService.existsIsotope(String)", symbol );
    }


    @Override
    public boolean existsIsotope( int z, int a ) {
        // z and a go as two parameters in this order, so swapping them asks for a different
        // isotope; the signature text, including the space after the comma, is sent verbatim.
        return (Boolean)call("LookupsService.existsIsotope(int, int)", z, a );
    }


    @Override
    public SortedSet<Evaluator> getAlarmEvaluators() {
        // The unchecked cast verifies only that the reply is a SortedSet, not that its elements
        // are Evaluator; a wrong element fails with ClassCastException where it is used.
        return (SortedSet<Evaluator>)call("LookupsService.getAlarmEvaluators()" );
    }


    @Override
    public SortedSet<Evaluator> getAlarmIndependentReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getAlarmIndependentReviewers()" );
    }


    @Override
    public SortedSet<Evaluator> getAlarmInternalReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getAlarmInternalReviewers()" );
    }


    @Override
    public AlarmMainDiff getAlarmMainDiff( int dicKey ) {
        // If the server replies null this returns null; if it replies with a Throwable, call
        // rethrows it wrapped in DBConnectionUnckeckedException.
        return (AlarmMainDiff)call("LookupsService.getAlarmMainDiff(int)", dicKey );
    }


    @Override
    public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
        return (SortedSet<AlarmMainDiff>)call("LookupsService.getAlarmMainDiffs()" );
    }


    @Override
    public AlarmPurpose getAlarmPurpose( int dicKey ) {
        // Every lookup is one round trip, and nothing is cached here, so repeated calls with the
        // same key repeat the request.
        return (AlarmPurpose)call("LookupsService.getAlarmPurpose(int)", dicKey );
    }


    @Override
    public SortedSet<AlarmPurpose> getAlarmPurposes() {
        return (SortedSet<AlarmPurpose>)call("LookupsService.getAlarmPurposes()" );
    }


    @Override
    public CladdingMaterial getCladdingMaterial( int dicKey ) {
        // Single-item lookups by key all follow this shape: the signature names the parameter
        // type, and the key is the only parameter.
        return (CladdingMaterial)call("LookupsService.getCladdingMaterial(int)", dicKey );
    }


    @Override
    public SortedSet<CladdingMaterial> getCladdingMaterials() {
        // List lookups take no arguments, so call writes a parameter count of zero right after the
        // signature.
        return (SortedSet<CladdingMaterial>)call("LookupsService.getCladdingMaterials()" );
    }


    @Override
    public CodeName getCodeName( int dicKey ) {
        return (CodeName)call("LookupsService.getCodeName(int)", dicKey );
    }


    @Override
    public SortedSet<CodeName> getCodeNames() {
        return (SortedSet<CodeName>)call("LookupsService.getCodeNames()" );
    }


    @Override
    public SortedSet<Evaluator> getCritEvaluators() {
        // Evaluator and reviewer lists come in separate crit, alarm and fund variants that differ
        // only in the signature string; when copying a method, both the string and the cast must
        // be changed together.
        return (SortedSet<Evaluator>)call("LookupsService.getCritEvaluators()" );
    }


    @Override
    public SortedSet<Evaluator> getCritIndependentReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getCritIndependentReviewers()" );
    }


    @Override
    public SortedSet<Evaluator> getCritInternalReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getCritInternalReviewers()" );
    }


    @Override
    public CritMainDiff getCritMainDiff( int dicKey ) {
        return (CritMainDiff)call("LookupsService.getCritMainDiff(int)", dicKey );
    }


    @Override
    public SortedSet<CritMainDiff> getCritMainDiffs() {
        return (SortedSet<CritMainDiff>)call("LookupsService.getCritMainDiffs()" );
    }


    @Override
    public CritPurpose getCritPurpose( int dicKey ) {
        return (CritPurpose)call("LookupsService.getCritPurpose(int)", dicKey );
    }


    @Override
    public SortedSet<CritPurpose> getCritPurposes() {
        return (SortedSet<CritPurpose>)call("LookupsService.getCritPurposes()" );
    }


    @Override
    public SortedSet<DataLibrary> getDataLibraries() {
        return (SortedSet<DataLibrary>)call("LookupsService.getDataLibraries()" );
    }


    @Override
    public DataLibrary getDataLibrary( int dicKey ) {
        return (DataLibrary)call("LookupsService.getDataLibrary(int)", dicKey );
    }


    @Override
    public DetectorType getDetectorType( int dicKey ) {
        return (DetectorType)call("LookupsService.getDetectorType(int)", dicKey );
    }


    @Override
    public SortedSet<DetectorType> getDetectorTypes() {
        return (SortedSet<DetectorType>)call("LookupsService.getDetectorTypes()" );
    }


    @Override
    public Evaluator getEvaluator( int dicKey ) {
        // Single evaluator by key, with no domain in the signature; the two reviewer getters below
        // return the same Evaluator type under their own signatures.
        return (Evaluator)call("LookupsService.getEvaluator(int)", dicKey );
    }


    @Override
    public SortedSet<Evaluator> getEvaluators() {
        return (SortedSet<Evaluator>)call("LookupsService.getEvaluators()" );
    }


    @Override
    public FuelUnitGeometry getFuelUnitGeometry( int dicKey ) {
        // Only the single-item form and the tree form exist for fuel unit geometries; there is no
        // flat set lookup.
        return (FuelUnitGeometry)call("LookupsService.getFuelUnitGeometry(int)", dicKey );
    }


    @Override
    public SortedSet<Evaluator> getFundEvaluators() {
        return (SortedSet<Evaluator>)call("LookupsService.getFundEvaluators()" );
    }


    @Override
    public SortedSet<Evaluator> getFundIndependentReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getFundIndependentReviewers()" );
    }


    @Override
    public SortedSet<Evaluator> getFundInternalReviewers() {
        return (SortedSet<Evaluator>)call("LookupsService.getFundInternalReviewers()" );
    }


    @Override
    public FundPurpose getFundPurpose( int dicKey ) {
        return (FundPurpose)call("LookupsService.getFundPurpose(int)", dicKey );
    }


    @Override
    public SortedSet<FundPurpose> getFundPurposes() {
        return (SortedSet<FundPurpose>)call("LookupsService.getFundPurposes()" );
    }


    @Override
    public Evaluator getIndependentReviewer( int dicKey ) {
        return (Evaluator)call("LookupsService.getIndependentReviewer(int)", dicKey );
    }


    @Override
    public Evaluator getInternalReviewer( int dicKey ) {
        return (Evaluator)call("LookupsService.getInternalReviewer(int)", dicKey );
    }


    @Override
    public Isotope getIsotope( String symbol ) {
        // The two getIsotope overloads are told apart on the server only by their signature
        // strings, not by Java overloading.
        return (Isotope)call("LookupsService.getIsotope(String)", symbol );
    }


    @Override
    public Isotope getIsotope( int z, int a ) {
        return (Isotope)call("LookupsService.getIsotope(int, int)", z, a );
    }


    @Override
    public SortedSet<Isotope> getIsotopes() {
        return (SortedSet<Isotope>)call("LookupsService.getIsotopes()" );
    }


    @Override
    public SortedSet<Isotope> getIsotopesCaptures() {
        return (SortedSet<Isotope>)call("LookupsService.getIsotopesCaptures()" );
    }


    @Override
    public SortedSet<Isotope> getIsotopesFissions() {
        // Capture and fission isotope lists are separate remote calls from getIsotopes, each with
        // its own signature.
        return (SortedSet<Isotope>)call("LookupsService.getIsotopesFissions()" );
    }


    @Override
    public SortedSet<Isotope> getIsotopesOfModeratorMaterials( Set<ModeratorMaterial> moderatorMaterials ) {
        // A Set is not statically Serializable, so it is turned into an Object array, which is;
        // the server therefore receives an array in the set's iteration order, or null when the
        // set is null. The signature names the parameter ModeratorMaterials, and that exact text
        // is what is sent.
        return
                (SortedSet<Isotope>)call("LookupsService.getIsotopesOfModeratorMaterials(ModeratorMaterials)",
                (Serializable)(moderatorMaterials==null?null:moderatorMaterials.toArray()));
    }


    @Override
    public ModeratingRatioType getModeratingRatioType( int dicKey ) {
        return (ModeratingRatioType)call("LookupsService.getModeratingRatioType(int)", dicKey );
    }


    @Override
    public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
        return (SortedSet<ModeratingRatioType>)call("LookupsService.getModeratingRatioTypes()" );
    }


    @Override
    public ModeratorMaterial getModeratorMaterial( int dicKey ) {
        return (ModeratorMaterial)call("LookupsService.getModeratorMaterial(int)", dicKey );
    }


    @Override
    public SortedSet<ModeratorMaterial> getModeratorMaterials() {
        return (SortedSet<ModeratorMaterial>)call("LookupsService.getModeratorMaterials()" );
    }


    @Override
    public NabsSolid getNabsSolid( int dicKey ) {
        return (NabsSolid)call("LookupsService.getNabsSolid(int)", dicKey );
    }


    @Override
    public DicNode<NabsSolid> getNabsSolidsTree() {
        // Tree lookups return a DicNode deserialized from a single reply; the cast does not check
        // the generic element type.
        return (DicNode<NabsSolid>)call("LookupsService.getNabsSolidsTree()" );
    }


    @Override
    public NabsSoluble getNabsSoluble( int dicKey ) {
        return (NabsSoluble)call("LookupsService.getNabsSoluble(int)", dicKey );
    }


    @Override
    public DicNode<NabsSoluble> getNabsSolublesTree() {
        return (DicNode<NabsSoluble>)call("LookupsService.getNabsSolublesTree()" );
    }


    @Override
    public ReflectorMaterial getReflectorMaterial( int dicKey ) {
        return (ReflectorMaterial)call("LookupsService.getReflectorMaterial(int)", dicKey );
    }


    @Override
    public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
        // Like the other tree getters, the whole reply is read in one call before anything is
        // returned.
        return (DicNode<ReflectorMaterial>)call("LookupsService.getReflectorMaterialsTree()" );
    }


    @Override
    public SeparatorMaterial getSeparatorMaterial( int dicKey ) {
        return (SeparatorMaterial)call("LookupsService.getSeparatorMaterial(int)", dicKey );
    }


    @Override
    public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
        return (DicNode<SeparatorMaterial>)call("LookupsService.getSeparatorMaterialsTree()" );
    }


    @Override
    public SortedSet<SourceGeometry> getSourceGeometries() {
        return (SortedSet<SourceGeometry>)call("LookupsService.getSourceGeometries()" );
    }


    @Override
    public SourceGeometry getSourceGeometry( int dicKey ) {
        return (SourceGeometry)call("LookupsService.getSourceGeometry(int)", dicKey );
    }


    @Override
    public SourceParticle getSourceParticle( int dicKey ) {
        return (SourceParticle)call("LookupsService.getSourceParticle(int)", dicKey );
    }


    @Override
    public SortedSet<SourceParticle> getSourceParticles() {
        return (SortedSet<SourceParticle>)call("LookupsService.getSourceParticles()" );
    }


    @Override
    public SourceTimeDep getSourceTimeDep( int dicKey ) {
        return (SourceTimeDep)call("LookupsService.getSourceTimeDep(int)", dicKey );
    }


    @Override
    public SortedSet<SourceTimeDep> getSourceTimeDeps() {
        return (SortedSet<SourceTimeDep>)call("LookupsService.getSourceTimeDeps()" );
    }


    @Override
    public SourceType getSourceType( int dicKey ) {
        return (SourceType)call("LookupsService.getSourceType(int)", dicKey );
    }


    @Override
    public SortedSet<SourceType> getSourceTypes() {
        return (SortedSet<SourceType>)call("LookupsService.getSourceTypes()" );
    }


    @Override
    public TargetMaterial getTargetMaterial( int dicKey ) {
        return (TargetMaterial)call("LookupsService.getTargetMaterial(int)", dicKey );
    }


    @Override
    public SortedSet<TargetMaterial> getTargetMaterials() {
        return (SortedSet<TargetMaterial>)call("LookupsService.getTargetMaterials()" );
    }


    @Override
    public DicEntry loadDicEntry( int dicKey ) {
        // Returns the general DicEntry; the cast fails only if the reply is not a DicEntry at all.
        return (DicEntry)call("LookupsService.loadDicEntry(int)", dicKey );
    }


    @Override
    public CoreGeometry getCoreGeometry(int dicKey){
        // These later methods have the same single-call shape as those above; only their signature
        // strings tie them to the server.
        return (CoreGeometry)call("LookupsService.getCoreGeometry(int)", dicKey);
    }

    @Override
    public Facility getFacility(int dicKey){
        return (Facility)call("LookupsService.getFacility(int)", dicKey);
    }

    @Override
    public FissileMaterial getFissileMaterial(int dicKey){
        return (FissileMaterial)call("LookupsService.getFissileMaterial(int)", dicKey);
    }

    @Override
    public DicNode<Facility> getFacilitiesTree(){
        // The generic type here is only asserted by the cast; nodes of another type fail where
        // they are read.
        return (DicNode<Facility>)call("LookupsService.getFacilitiesTree()");
    }

    @Override
    public DicNode<FissileMaterial> getFissileMaterialsTree(){
        return (DicNode<FissileMaterial>)call("LookupsService.getFissileMaterialsTree()");
    }

    @Override
    public DicNode<CoreGeometry> getCoreGeometriesTree(){
        return (DicNode<CoreGeometry>)call("LookupsService.getCoreGeometriesTree()");
    }

    @Override
    public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree(){
        return (DicNode<FuelUnitGeometry>)call("LookupsService.getFuelUnitGeometriesTree()");
    }
    
    @Override
    public DicNode getTree(String dicTreeName){
        // The tree is chosen by name at run time and returned as a raw DicNode, so the caller must
        // know which node type goes with each name; whatever the server replies for an unknown
        // name is returned as it is, or rethrown by call if it is a Throwable.
        return (DicNode)call("LookupsService.getTree(String)", dicTreeName);
    }
}
