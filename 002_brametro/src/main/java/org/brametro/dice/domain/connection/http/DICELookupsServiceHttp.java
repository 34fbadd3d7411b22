/*
 * Serves DICELookupsService by turning every lookup into a call on the inherited call method. The
 * first argument is a text descriptor built from the interface name, the method name and the
 * parameter types, and the rest are the method's own arguments. Lookups come in three shapes:
 * single entries fetched by an int dicKey, whole catalogues returned as a SortedSet, and
 * hierarchical catalogues returned as a DicNode tree. Nothing is cached or checked here, so every
 * lookup goes through call, and its result is typed only by the generic return.
 */
package org.brametro.dice.domain.connection.http;

import java.io.Serializable;
import java.net.URL;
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
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;

public class DICELookupsServiceHttp extends RemoteHttpClient implements DICELookupsService
{
	/**
	 * Only hands the root URL and context path to RemoteHttpClient. A DBConnectionException from
	 * that setup propagates to the caller, and no instance is created in that case.
	 */
	public DICELookupsServiceHttp(URL servletRootUrl, String servletContextPath) throws DBConnectionException
	{
		super(servletRootUrl, servletContextPath);
	}
	
	@Override
	public CritLookups getCritLookups()
	{
		// new Serializable[0] is an explicit empty varargs list, so call receives the descriptor
		// and no arguments. getAlarmLookups and getFundLookups follow the same pattern.
		return this.call("DICELookupsService.getCritLookups()", new Serializable[0]);
	}
	
	@Override
	public AlarmLookups getAlarmLookups()
	{
		return this.call("DICELookupsService.getAlarmLookups()", new Serializable[0]);
	}
	
	@Override
	public FundLookups getFundLookups()
	{
		return this.call("DICELookupsService.getFundLookups()", new Serializable[0]);
	}
	
	@Override
	public boolean existsDicEntry(int dicKey)
	{
		// The type witness Boolean fixes call's generic result, which is then auto-unboxed to
		// boolean. A null result would therefore throw NullPointerException here rather than reach
		// the caller as false. dicKey is autoboxed to Integer, which is Serializable.
		return this.<Boolean>call("DICELookupsService.existsDicEntry(int)", dicKey);
	}
	
	@Override
	public boolean existsIsotope(String symbol)
	{
		// Same unboxing rule as existsDicEntry. symbol is sent as a single argument element, even
		// when it is null.
		return this.<Boolean>call("DICELookupsService.existsIsotope(String)", symbol);
	}
	
	@Override
	public boolean existsIsotope(int z, int a, int state)
	{
		// z, a and state are boxed and sent in that order, matching the int,int,int order written
		// in the descriptor. Reordering the arguments without changing the descriptor would
		// mismatch them.
		return this.<Boolean>call("DICELookupsService.existsIsotope(int,int,int)", z, a, state);
	}
	
	@Override
	public SortedSet<Evaluator> getAlarmEvaluators()
	{
		// The Alarm, Crit and Fund evaluator and reviewer getters differ only in their descriptor
		// text. Each returns the set exactly as call produces it, so its order comes from whatever
		// comparator that SortedSet carries.
		return this.call("DICELookupsService.getAlarmEvaluators()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getAlarmIndependentReviewers()
	{
		return this.call("DICELookupsService.getAlarmIndependentReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getAlarmInternalReviewers()
	{
		return this.call("DICELookupsService.getAlarmInternalReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<HandbookKeyword> getAlarmKeywords()
	{
		return this.call("DICELookupsService.getAlarmKeywords()", new Serializable[0]);
	}
	
	@Override
	public AlarmMainDiff getAlarmMainDiff(int dicKey)
	{
		// Keyed lookups like this one pass dicKey as the only argument. No check is made here for
		// an unknown key, so the caller receives whatever call returns for it.
		return this.call("DICELookupsService.getAlarmMainDiff(int)", dicKey);
	}
	
	@Override
	public SortedSet<AlarmMainDiff> getAlarmMainDiffs()
	{
		return this.call("DICELookupsService.getAlarmMainDiffs()", new Serializable[0]);
	}
	
	@Override
	public AlarmPurpose getAlarmPurpose(int dicKey)
	{
		return this.call("DICELookupsService.getAlarmPurpose(int)", dicKey);
	}
	
	@Override
	public SortedSet<AlarmPurpose> getAlarmPurposes()
	{
		return this.call("DICELookupsService.getAlarmPurposes()", new Serializable[0]);
	}
	
	@Override
	public CladdingMaterial getCladdingMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getCladdingMaterial(int)", dicKey);
	}
	
	@Override
	public SortedSet<CladdingMaterial> getCladdingMaterials()
	{
		return this.call("DICELookupsService.getCladdingMaterials()", new Serializable[0]);
	}
	
	@Override
	public CodeName getCodeName(int dicKey)
	{
		// CodeName has both a keyed getter and getCodeNamesTree. The tree form returns a DicNode
		// root instead of a flat set.
		return this.call("DICELookupsService.getCodeName(int)", dicKey);
	}
	
	@Override
	public DicNode<CodeName> getCodeNamesTree()
	{
		return this.call("DICELookupsService.getCodeNamesTree()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getCritEvaluators()
	{
		return this.call("DICELookupsService.getCritEvaluators()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getCritIndependentReviewers()
	{
		return this.call("DICELookupsService.getCritIndependentReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getCritInternalReviewers()
	{
		return this.call("DICELookupsService.getCritInternalReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<HandbookKeyword> getCritKeywords()
	{
		return this.call("DICELookupsService.getCritKeywords()", new Serializable[0]);
	}
	
	@Override
	public CritMainDiff getCritMainDiff(int dicKey)
	{
		return this.call("DICELookupsService.getCritMainDiff(int)", dicKey);
	}
	
	@Override
	public SortedSet<CritMainDiff> getCritMainDiffs()
	{
		return this.call("DICELookupsService.getCritMainDiffs()", new Serializable[0]);
	}
	
	@Override
	public CritPurpose getCritPurpose(int dicKey)
	{
		return this.call("DICELookupsService.getCritPurpose(int)", dicKey);
	}
	
	@Override
	public SortedSet<CritPurpose> getCritPurposes()
	{
		return this.call("DICELookupsService.getCritPurposes()", new Serializable[0]);
	}
	
	@Override
	public DicNode<DataLibrary> getDataLibrariesTree()
	{
		return this.call("DICELookupsService.getDataLibrariesTree()", new Serializable[0]);
	}
	
	@Override
	public DataLibrary getDataLibrary(int dicKey)
	{
		return this.call("DICELookupsService.getDataLibrary(int)", dicKey);
	}
	
	@Override
	public DetectorType getDetectorType(int dicKey)
	{
		return this.call("DICELookupsService.getDetectorType(int)", dicKey);
	}
	
	@Override
	public SortedSet<DetectorType> getDetectorTypes()
	{
		return this.call("DICELookupsService.getDetectorTypes()", new Serializable[0]);
	}
	
	@Override
	public Evaluator getEvaluator(int dicKey)
	{
		// getEvaluator, getIndependentReviewer and getInternalReviewer all return Evaluator. Only
		// the descriptor text decides which of the three roles is looked up.
		return this.call("DICELookupsService.getEvaluator(int)", dicKey);
	}
	
	@Override
	public SortedSet<Evaluator> getEvaluators()
	{
		return this.call("DICELookupsService.getEvaluators()", new Serializable[0]);
	}
	
	@Override
	public FuelUnitGeometry getFuelUnitGeometry(int dicKey)
	{
		return this.call("DICELookupsService.getFuelUnitGeometry(int)", dicKey);
	}
	
	@Override
	public SortedSet<Evaluator> getFundEvaluators()
	{
		return this.call("DICELookupsService.getFundEvaluators()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getFundIndependentReviewers()
	{
		return this.call("DICELookupsService.getFundIndependentReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Evaluator> getFundInternalReviewers()
	{
		return this.call("DICELookupsService.getFundInternalReviewers()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<HandbookKeyword> getFundKeywords()
	{
		return this.call("DICELookupsService.getFundKeywords()", new Serializable[0]);
	}
	
	@Override
	public FundPurpose getFundPurpose(int dicKey)
	{
		return this.call("DICELookupsService.getFundPurpose(int)", dicKey);
	}
	
	@Override
	public SortedSet<FundPurpose> getFundPurposes()
	{
		return this.call("DICELookupsService.getFundPurposes()", new Serializable[0]);
	}
	
	@Override
	public Evaluator getIndependentReviewer(int dicKey)
	{
		return this.call("DICELookupsService.getIndependentReviewer(int)", dicKey);
	}
	
	@Override
	public Evaluator getInternalReviewer(int dicKey)
	{
		return this.call("DICELookupsService.getInternalReviewer(int)", dicKey);
	}
	
	@Override
	public Isotope getIsotope(String symbol)
	{
		// Overloaded like existsIsotope. The parameter list in the descriptor, String versus
		// int,int,int, is what tells the two overloads apart in the call text.
		return this.call("DICELookupsService.getIsotope(String)", symbol);
	}
	
	@Override
	public Isotope getIsotope(int z, int a, int state)
	{
		return this.call("DICELookupsService.getIsotope(int,int,int)", z, a, state);
	}
	
	@Override
	public SortedSet<Isotope> getIsotopes()
	{
		return this.call("DICELookupsService.getIsotopes()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Isotope> getIsotopesFuelRegion()
	{
		// The fuel region, captures, fissions and sensitivities subsets are separate no-argument
		// calls, each returning its own SortedSet. This code does no filtering of getIsotopes.
		return this.call("DICELookupsService.getIsotopesFuelRegion()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Isotope> getIsotopesCaptures()
	{
		return this.call("DICELookupsService.getIsotopesCaptures()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Isotope> getIsotopesFissions()
	{
		return this.call("DICELookupsService.getIsotopesFissions()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials)
	{
		// The set is converted to an Object[] before sending, because Set itself need not be
		// Serializable while arrays always are. The array order follows the set's iteration order.
		// The cast to Serializable makes the array, or null, a single argument element instead of
		// being taken as the varargs array itself, so a null set is sent as one null argument. The
		// descriptor names the parameter ModeratorMaterials, not Set.
		return this.call("DICELookupsService.getIsotopesOfModeratorMaterials(ModeratorMaterials)", (Serializable) (moderatorMaterials == null ? null : moderatorMaterials.toArray()));
	}
	
	@Override
	public SortedSet<Isotope> getIsotopesSensitivities()
	{
		return this.call("DICELookupsService.getIsotopesSensitivities()", new Serializable[0]);
	}
	
	@Override
	public ModeratingRatioType getModeratingRatioType(int dicKey)
	{
		return this.call("DICELookupsService.getModeratingRatioType(int)", dicKey);
	}
	
	@Override
	public SortedSet<ModeratingRatioType> getModeratingRatioTypes()
	{
		return this.call("DICELookupsService.getModeratingRatioTypes()", new Serializable[0]);
	}
	
	@Override
	public ModeratorMaterial getModeratorMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getModeratorMaterial(int)", dicKey);
	}
	
	@Override
	public SortedSet<ModeratorMaterial> getModeratorMaterials()
	{
		return this.call("DICELookupsService.getModeratorMaterials()", new Serializable[0]);
	}
	
	@Override
	public NabsSolid getNabsSolid(int dicKey)
	{
		// Each keyed getter that has a Tree counterpart returns one entry, while the Tree method
		// returns the whole DicNode hierarchy in one call. No lookup here walks a tree to find an
		// entry.
		return this.call("DICELookupsService.getNabsSolid(int)", dicKey);
	}
	
	@Override
	public DicNode<NabsSolid> getNabsSolidsTree()
	{
		return this.call("DICELookupsService.getNabsSolidsTree()", new Serializable[0]);
	}
	
	@Override
	public NabsSoluble getNabsSoluble(int dicKey)
	{
		return this.call("DICELookupsService.getNabsSoluble(int)", dicKey);
	}
	
	@Override
	public DicNode<NabsSoluble> getNabsSolublesTree()
	{
		return this.call("DICELookupsService.getNabsSolublesTree()", new Serializable[0]);
	}
	
	@Override
	public ReflectorMaterial getReflectorMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getReflectorMaterial(int)", dicKey);
	}
	
	@Override
	public DicNode<ReflectorMaterial> getReflectorMaterialsTree()
	{
		return this.call("DICELookupsService.getReflectorMaterialsTree()", new Serializable[0]);
	}
	
	@Override
	public SeparatorMaterial getSeparatorMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getSeparatorMaterial(int)", dicKey);
	}
	
	@Override
	public DicNode<SeparatorMaterial> getSeparatorMaterialsTree()
	{
		return this.call("DICELookupsService.getSeparatorMaterialsTree()", new Serializable[0]);
	}
	
	@Override
	public SortedSet<SourceGeometry> getSourceGeometries()
	{
		// Source geometries, particles, time dependences and types, and target materials, come
		// back as flat SortedSets rather than trees.
		return this.call("DICELookupsService.getSourceGeometries()", new Serializable[0]);
	}
	
	@Override
	public SourceGeometry getSourceGeometry(int dicKey)
	{
		return this.call("DICELookupsService.getSourceGeometry(int)", dicKey);
	}
	
	@Override
	public SourceParticle getSourceParticle(int dicKey)
	{
		return this.call("DICELookupsService.getSourceParticle(int)", dicKey);
	}
	
	@Override
	public SortedSet<SourceParticle> getSourceParticles()
	{
		return this.call("DICELookupsService.getSourceParticles()", new Serializable[0]);
	}
	
	@Override
	public SourceTimeDep getSourceTimeDep(int dicKey)
	{
		return this.call("DICELookupsService.getSourceTimeDep(int)", dicKey);
	}
	
	@Override
	public SortedSet<SourceTimeDep> getSourceTimeDeps()
	{
		return this.call("DICELookupsService.getSourceTimeDeps()", new Serializable[0]);
	}
	
	@Override
	public SourceType getSourceType(int dicKey)
	{
		return this.call("DICELookupsService.getSourceType(int)", dicKey);
	}
	
	@Override
	public SortedSet<SourceType> getSourceTypes()
	{
		return this.call("DICELookupsService.getSourceTypes()", new Serializable[0]);
	}
	
	@Override
	public TargetMaterial getTargetMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getTargetMaterial(int)", dicKey);
	}
	
	@Override
	public SortedSet<TargetMaterial> getTargetMaterials()
	{
		return this.call("DICELookupsService.getTargetMaterials()", new Serializable[0]);
	}
	
	@Override
	public SensReaction getSensReaction(int dicKey)
	{
		return this.call("DICELookupsService.getSensReaction(int)", dicKey);
	}
	
	@Override
	public SortedSet<SensReaction> getSensReactions()
	{
		return this.call("DICELookupsService.getSensReactions()", new Serializable[0]);
	}
	
	@Override
	public <DE extends DicEntry> DE loadDicEntry(int dicKey)
	{
		// DE is fixed by the caller's assignment target and is not checked here. Because generics
		// are erased, a result of another DicEntry subtype fails with ClassCastException where the
		// caller uses it, not inside this method.
		return this.call("DICELookupsService.loadDicEntry(int)", dicKey);
	}
	
	@Override
	public CoreGeometry getCoreGeometry(int dicKey)
	{
		// getCoreGeometry, getFacility and getFissileMaterial each fetch one entry by dicKey.
		// Their matching Tree methods at the end of the class load the full hierarchy instead.
		return this.call("DICELookupsService.getCoreGeometry(int)", dicKey);
	}
	
	@Override
	public Facility getFacility(int dicKey)
	{
		return this.call("DICELookupsService.getFacility(int)", dicKey);
	}
	
	@Override
	public FissileMaterial getFissileMaterial(int dicKey)
	{
		return this.call("DICELookupsService.getFissileMaterial(int)", dicKey);
	}
	
	@Override
	public DicNode<Facility> getFacilitiesTree()
	{
		return this.call("DICELookupsService.getFacilitiesTree()", new Serializable[0]);
	}
	
	@Override
	public DicNode<FissileMaterial> getFissileMaterialsTree()
	{
		return this.call("DICELookupsService.getFissileMaterialsTree()", new Serializable[0]);
	}
	
	@Override
	public DicNode<CoreGeometry> getCoreGeometriesTree()
	{
		return this.call("DICELookupsService.getCoreGeometriesTree()", new Serializable[0]);
	}
	
	@Override
	public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree()
	{
		// Returns the whole FuelUnitGeometry hierarchy as one DicNode. It is the tree counterpart
		// of the keyed getFuelUnitGeometry.
		return this.call("DICELookupsService.getFuelUnitGeometriesTree()", new Serializable[0]);
	}
}
