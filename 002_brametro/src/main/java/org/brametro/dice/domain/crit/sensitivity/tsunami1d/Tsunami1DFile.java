/*
 * Holds the parsed content of a Tsunami1D file: title, keff, the energy group bounds and one
 * Profile per ProfileId, kept in a HashMap keyed by that id. The parser fills it through the
 * setters and addProfile. The query methods copy all profiles into a TreeSet ordered by one of the
 * nested comparators, then filter by isotope. Because every comparator ends with the full
 * alphabetical order on (isotope, sensitivity, zone or material), distinct profiles never collapse
 * in that set.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami1d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.crit.sensitivity.ESensitivitiesSortOrder;

/**
 * Represents a parsed Tsunami1D File.
 */
public class Tsunami1DFile{

	/**
	 * The unique identifier of a profile found in this file.
	 * There is at most one profile for a given (isotope,sensitivity,zone or material) triple.
	 *
	 */
	public static class ProfileId{

		/**
		 * Isotope and sensitivity names must be non-null for sorting, since the alphabetical
		 * comparator calls compareTo on them; equals and hashCode do accept null.
		 */
		private String 	isotopeName;
    	private String 	sensitivityName;
    	// zones or materials count from 1
    	// materials are negative numbers
    	private int   	zoneOrMaterialNumber;

    	public ProfileId(String isotopeName, String sensitivityName, int zoneOrMaterialNumber){
    		this.isotopeName = isotopeName;
    		this.sensitivityName = sensitivityName;
    		this.zoneOrMaterialNumber = zoneOrMaterialNumber;
    	}

    	public String getIsotopeName() { return isotopeName; }
    	public String getSensitivityName() { return sensitivityName; }
    	/**
    	 * @return a strictly positive zone number, the opposite of a
    	 * strictly positive material number, or 0
    	 */
    	public int getInternalZoneOrMaterialNumber(){ return zoneOrMaterialNumber; }
    	/**
    	 * Zero or a material number gives null here, e.g. -3 yields zone null and material 3,
    	 * while 0 yields null from both getters.
    	 */
    	public Integer getZoneNumber(){ return zoneOrMaterialNumber>0?zoneOrMaterialNumber:null; }
    	public Integer getMaterialNumber(){ return zoneOrMaterialNumber<0?-zoneOrMaterialNumber:null; }

    	/**
    	 * Combines the same three fields as equals with the usual multiplier 31, so equal ids hash
    	 * alike and can serve as HashMap keys.
    	 */
    	@Override public int hashCode(){
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((isotopeName == null) ? 0 : isotopeName.hashCode());
			result = prime
					* result
					+ ((sensitivityName == null) ? 0 : sensitivityName
							.hashCode());
			result = prime * result + zoneOrMaterialNumber;
			return result;
		}

		@Override public boolean equals(Object obj){
			if(this == obj) return true;
			if(obj == null) return false;
			if(getClass() != obj.getClass()) return false;
			final ProfileId other = (ProfileId)obj;
			if(isotopeName == null){
				if(other.isotopeName != null) return false;
			}else if(!isotopeName.equals(other.isotopeName)) return false;
			if(sensitivityName == null){
				if(other.sensitivityName != null) return false;
			}else if(!sensitivityName.equals(other.sensitivityName)) return false;
			if(zoneOrMaterialNumber != other.zoneOrMaterialNumber) return false;
			return true;
		}

		/**
		 * Uses the same order as the ProfileIdAlphabeticalOrder comparator, which also agrees with
		 * equals: it returns 0 only when all three fields match.
		 */
		public int compareTo(ProfileId o){
			return ProfileIdAlphabeticalOrder.INSTANCE.compare(this, o);
		}

    }

    /**
     * The container for deterministic sensitivities for one profile id
     */
    public static class Profile{

    	private ProfileId profileId;
    	/**
    	 * Nuclide id and MT number are copied from the profile header line by the parser and take
    	 * no part in identity or ordering.
    	 */
    	private int 		nuclideId;
    	private int			mt;
    	private double 		energyIntegratedSensCoeff;
    	/**
    	 * This sum is the key for both absolute-value orders.
    	 */
    	private double 		sumAbsValueGroupwiseSens;
    	private double[]	sensitivities;

    	public Profile(ProfileId profileId){
    		this.profileId = profileId;
    	}

    	public ProfileId getProfileId(){ return profileId; }
    	public String getIsotopeName(){ return profileId.getIsotopeName(); }
    	public String getSensitivityName(){ return profileId.getSensitivityName(); }

    	public int 	getNuclideId(){ return nuclideId; }
    	public void setNuclideId(int nuclideId){this.nuclideId = nuclideId;}

    	public int 	getMt(){ return mt; }
    	public void setMt(int mt){this.mt = mt;}

    	public double getEnergyIntegratedSensCoeff(){ return energyIntegratedSensCoeff; }
    	public void setEnergyIntegratedSensCoeff(double energyIntegratedSensCoeff){
    		this.energyIntegratedSensCoeff = energyIntegratedSensCoeff;
    	}

    	public double getSumAbsValueGroupwiseSens(){ return sumAbsValueGroupwiseSens; }
    	public void setSumAbsValueGroupwiseSens(double sumOfAbsoluteValueOfGroupwiseSensitivity){
    		this.sumAbsValueGroupwiseSens = sumOfAbsoluteValueOfGroupwiseSensitivity;
    	}

    	/**
    	 * Keeps the caller's array as given, so the caller must not change it afterwards;
    	 * getSensitivities, in contrast, hands out a copy.
    	 */
    	public void setSensitivities(double[] sensitivities){ this.sensitivities = sensitivities; }
    	public double[] getSensitivities(){ // copy
    		double []r = new double[sensitivities.length];
    		System.arraycopy(sensitivities, 0, r, 0, sensitivities.length);
    		return r;
    	}

		/**
		 * True when every group value is exactly 0.0, and also for a zero-length array; it needs
		 * setSensitivities to have been called first.
		 */
		public boolean isEmpty() {
			for(int i=0;i<sensitivities.length;i++)
				if( sensitivities[i]!=0.0 ) return false;
			return true;
		}


    }

    /**
     * Classifies profile in alphabetical order
     */
    public static class ProfileAlphabeticalOrder implements Comparator<Profile>{
    	public static final ProfileAlphabeticalOrder INSTANCE = new ProfileAlphabeticalOrder();
    	private ProfileAlphabeticalOrder(){ /* singleton */ }
    	@Override public int compare(Profile p1, Profile p2){
    		return ProfileIdAlphabeticalOrder.INSTANCE.compare(p1.getProfileId(), p2.getProfileId());
    	}
    }

    /**
     * Classifies profile unique ID in alphabetical order
     */
    public static class ProfileIdAlphabeticalOrder implements Comparator<ProfileId>{
    	public static final ProfileIdAlphabeticalOrder INSTANCE = new ProfileIdAlphabeticalOrder();
    	private ProfileIdAlphabeticalOrder(){ /* singleton */}
    	/**
    	 * Orders by isotope, then sensitivity name, then the energy-integrated entry (number 0)
    	 * first, then by signed number. Materials, being negative, come before zones; e.g. 0, -2,
    	 * -1, 1, 3 sort in that order, so material 2 precedes material 1.
    	 */
    	@Override public int compare(ProfileId pid1, ProfileId pid2){
    		int r;
    		r=pid1.getIsotopeName().compareTo(pid2.getIsotopeName());
    		if(r!=0) return r;
    		r=pid1.getSensitivityName().compareTo(pid2.getSensitivityName());
    		if(r!=0) return r;
    		// integrated first
    		if( pid1.getInternalZoneOrMaterialNumber()==0 && pid2.getInternalZoneOrMaterialNumber()!=0 ) return -1;
    		if( pid1.getInternalZoneOrMaterialNumber()!=0 && pid2.getInternalZoneOrMaterialNumber()==0 ) return 1;
    		if( pid1.getInternalZoneOrMaterialNumber()<pid2.getInternalZoneOrMaterialNumber() ) return -1;
    		if( pid1.getInternalZoneOrMaterialNumber()>pid2.getInternalZoneOrMaterialNumber() ) return 1;
    		return 0;
    	}
    }

    /**
     * Classifies profile in increasing
     * integrated absolute value of sensitivity order
     */
    public static class ProfileAbsValueOrder implements Comparator<Profile>{
    	public static final ProfileAbsValueOrder INSTANCE = new ProfileAbsValueOrder();
    	private ProfileAbsValueOrder(){ /* singleton */ }
    	@Override public int compare(Profile p1, Profile p2){
    		// Equal sums fall through to the alphabetical order, which keeps the order total so a
    		// TreeSet does not drop profiles whose sums tie.
    		if( p1.getSumAbsValueGroupwiseSens()<p2.getSumAbsValueGroupwiseSens() ) return -1;
    		if( p1.getSumAbsValueGroupwiseSens()>p2.getSumAbsValueGroupwiseSens() ) return 1;
    		return ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
    	}
    }

    /**
     * Classifies profile in decreasing
     * integrated absolute value of sensitivity order
     */
    public static class ProfileReverseAbsValueOrder implements Comparator<Profile>{
    	public static final ProfileReverseAbsValueOrder INSTANCE = new ProfileReverseAbsValueOrder();
    	private ProfileReverseAbsValueOrder(){ /* singleton */ }
    	@Override public int compare(Profile p1, Profile p2){
    		// This is the increasing order with the first two results swapped. Ties are still
    		// broken alphabetically in ascending order rather than reversed.
    		if( p1.getSumAbsValueGroupwiseSens()<p2.getSumAbsValueGroupwiseSens() ) return 1;
    		if( p1.getSumAbsValueGroupwiseSens()>p2.getSumAbsValueGroupwiseSens() ) return -1;
    		return ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
    	}
    }


	private String title;
	private double keff;
	private double[] eValues;
	/**
	 * There is one entry per ProfileId, and it is filled only through addProfile.
	 */
	private Map<ProfileId,Profile> profilesMap = new HashMap<ProfileId,Profile>();


	public String getTitle(){ return title; }
	public void setTitle( String title ){ this.title = title; }

	public double getKeff(){ return keff; }
	public void setKeff(double keff){ this.keff = keff; }

	/**
	 * Returns the stored array itself, not a copy. It holds one more entry than there are groups,
	 * in strictly decreasing energy as the parser checks.
	 */
	public double[] getEValues(){ return eValues; }
	public void setEValues(double[] values){ eValues = values; }

    /**
     * A duplicate id throws and leaves the existing profile in place, which also makes the parser
     * fail on a file that repeats a profile.
     */
    public void addProfile( Profile profile ){
    	if( profilesMap.containsKey(profile.getProfileId()) ){
    		throw new IllegalArgumentException("Profile ["+profile.getProfileId()+"] already present");
    	}
    	profilesMap.put(profile.getProfileId(),profile);
    }

    /**
     * Throws instead of returning null, so callers must ask only for ids obtained from getProfiles
     * or known to exist.
     */
    public Profile getProfile(ProfileId profileId){
    	if( ! profilesMap.containsKey(profileId) ){
    		throw new NoSuchElementException("No such Profile ["+profileId+"]");
    	}
    	return profilesMap.get(profileId);
    }

    /**
     * Each enum value shown maps to a singleton comparator; a null sortOrder fails at the switch
     * with a NullPointerException.
     */
    private Comparator<Profile> getComparator(ESensitivitiesSortOrder sortOrder){
    	switch(sortOrder){
    		case ALPHABETICAL : return ProfileAlphabeticalOrder.INSTANCE;
    		case DECREASING_ABS : return ProfileReverseAbsValueOrder.INSTANCE;
    		case INCREASING_ABS : return ProfileAbsValueOrder.INSTANCE;
    		default : throw new IllegalArgumentException("Unexpected sortOrder : "+sortOrder);
    	}
    }

    /**
     * Sorts every profile, not just those of the isotope, then filters. A sensitivity name appears
     * once per zone or material it has, so the list can hold repeats, e.g. the same name for
     * number 0 and for zone 1.
     */
    public List<String> getSensitivityNames( String isotopeName, ESensitivitiesSortOrder sortOrder ){
    	final Comparator<Profile> comp = getComparator(sortOrder);
    	SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
    	sortedProfiles.addAll(profilesMap.values());
    	List<String> result = new ArrayList<String>();
    	for(Profile profile:sortedProfiles){
    		if( profile.getIsotopeName().equals(isotopeName) ) result.add(profile.getSensitivityName());
    	}
    	return result;
    }

	/**
	 * Returns distinct isotope names in natural String order, whatever their order in the file.
	 */
	public SortedSet<String> getIsotopeNames() {
		SortedSet<String> result = new TreeSet<String>();
		for(Profile profile:profilesMap.values()){
			ProfileId profileId = profile.getProfileId();
			String isotopeName = profileId.getIsotopeName();
			result.add(isotopeName);
		}
		return result;
	}

    /**
     * Sorts and filters like getSensitivityNames, but returns the ids, so different zones of the
     * same sensitivity stay distinguishable for getProfile.
     */
    public List<ProfileId> getProfiles(String isotopeName, ESensitivitiesSortOrder sortOrder){
    	final Comparator<Profile> comp = getComparator(sortOrder);
    	SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
    	sortedProfiles.addAll(profilesMap.values());
    	List<ProfileId> result = new ArrayList<ProfileId>();
    	for(Profile profile:sortedProfiles){
    		ProfileId profileId = profile.getProfileId();
    		if( isotopeName.equals(profileId.getIsotopeName()) ) {
    			result.add(profileId);
    		}
    	}
		return result;
    }

	/**
	 * Throws NoSuchElementException for an unknown id, through getProfile.
	 */
	public boolean isEmpty(ProfileId profileId){
		Profile profile = getProfile(profileId);
		return profile.isEmpty();
	}

}
