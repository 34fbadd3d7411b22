/*
 * Lists participating countries with an ISO 3166 code, a country name, a label for dictionary
 * lists and a membership year that may be null. The three-argument constructor reuses the name as
 * the label. getLink derives a link slug from the label, and findByLink searches for the country
 * with a given slug.
 */
package org.brametro.dice.domain;

/**
 * Participating countries.
 */
public enum ParticipatingCountry {
	ARGENTINA("ar", "Argentina", 2008),
	BRAZIL("br", "Brazil", 2004),
	CANADA("ca", "Canada", 2005),
	CHINA("cn", "China", 2006),
	CZECH_REPUBLIC("cz", "Czech Republic", 2004),
	FRANCE("fr", "France", 1994),
	GERMANY("de", "Germany", null),
	HUNGARY("hu", "Hungary", 1994),
	INDIA("in", "India", 2005),
	/**
	 * The four-argument constructor with a null label makes getLink return null, so findByLink can
	 * never find this country.
	 */
	ISRAEL("il", "Israel", null, 2000),
	JAPAN("jp", "Japan", 1994),
	KAZAKHSTAN("kz", "Kazakhstan", 1999),
	POLAND("pl", "Poland", 2005),
	REPUBLIC_OF_KOREA("kr", "Republic of Korea", null, 1996),
	RUSSIA("ru", "Russia", 1994),
	SERBIA("rs", "Serbia", 1999),
	SLOVENIA("si", "Slovenia", 1998),
	SPAIN("es", "Spain", 2000),
	SWEDEN("se", "Sweden", 2007),
	UNITED_KINGDOM("gb", "United Kingdom", "UK", 1994),
	UNITED_STATES("us", "United States", "USA", 1992),
	;

	/**
	 * Based on ISO_3166-1
	 */
	private final String iso3166;
	private final String countryName;
	/**
	 * Label displayed in list of dictionary entries.
	 */
	private final String dicEntryLabel;
	private final Integer membershipYear;

	/**
	 * Delegates with the country name as the label, so "Czech Republic" gets the link
	 * "czech-republic".
	 */
	ParticipatingCountry(String iso3166, String countryName, Integer membershipYear) {
		this(iso3166, countryName, countryName, membershipYear);
	}

	ParticipatingCountry(String iso3166, String countryName, String dicEntryLabel, Integer membershipYear) {
		this.iso3166 = iso3166;
		this.countryName = countryName;
		this.dicEntryLabel = dicEntryLabel;
		this.membershipYear = membershipYear;
	}

	/**
	 *
	 * @param link
	 * @return ParticipatingCountry with corresponding link, null otherwise
	 */
	public static ParticipatingCountry findByLink(String link) {
		if (link == null) {
			return null;
		}

		// Exact match against each constant's derived slug, for example "uk" finds UNITED_KINGDOM
		// because its label is "UK". An unknown link also returns null.
		for (ParticipatingCountry c: values()) {
			if (link.equals(c.getLink())) {
				return c;
			}
		}
		return null;
	}

	public String getIso3166() {
		return iso3166;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getDicEntryLabel() {
		return dicEntryLabel;
	}

	/**
	 *
	 * @return link defined by dictionary label
	 */
	public String getLink() {
		// Lowercases and then replaces only spaces with hyphens, so "Republic of Korea" would
		// become "republic-of-korea".
		return dicEntryLabel == null ? null : dicEntryLabel.toLowerCase().replace(' ', '-');
	}

	public Integer getMembershipYear() {
		return membershipYear;
	}

}
