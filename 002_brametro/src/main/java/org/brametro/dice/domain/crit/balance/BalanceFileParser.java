/*
 * Reads a BALANCE text report and builds a BalanceFile from its zone, core and overall-reactor
 * tables. parse skips every line until the "BALANCE TABLE" marker. It then scans line by line, and
 * when a line starts a table it rewinds to that line and hands the reader to the matching table
 * parser. Each table parser reads the title and a fixed header line, then fixed-width isotope
 * rows, and stops after the TOTAL row. Isotope codes are resolved through the translation map and
 * then the lookups service, and the finished result is checked for the tables it must contain.
 */
package org.brametro.dice.domain.crit.balance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.Isotope;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;
import org.springframework.dao.DataAccessException;

/** Parser for BALANCE files */
public class BalanceFileParser {

	/** Charset used to read BALANCE files */
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	/**
	 * The zone header line must split into exactly these 11 tokens in this order, or parsing
	 * fails; matching zone isotope rows are 103 characters wide.
	 */
	private static final String[] HEADERS_ZONE_TABLE = { "ISOTOP", "CONC", "MASS", "CAPTURE", "FISSION", "(n,2n)",
			"PRODUCT", "Sig-C", "Sig-F", "Sig-2N", "NU" };
	/**
	 * Same columns as the zone table without the cross-section and NU columns, so core isotope
	 * rows end after PRODUCT at 65 characters.
	 */
	private static final String[] HEADERS_CORE_TABLE = { "ISOTOP", "CONC", "MASS", "CAPTURE", "FISSION", "(n,2n)",
			"PRODUCT" };
	/**
	 * Like the core headers but without CONC, which shifts every reactor column left; reactor rows
	 * are 52 characters wide.
	 */
	private static final String[] HEADERS_REACTOR_TABLE = { "ISOTOP", "MASS", "CAPTURE", "FISSION", "(n,2n)",
			"PRODUCT" };

	/**
	 * Maps a trimmed BALANCE isotope code (row columns 1 to 9) to the name given to the lookups
	 * service. A code with no key is passed on unchanged. Keys match the whole code and are
	 * case-sensitive, so "PU39:PU" and "PU39" both give "Pu239", while "pu39" falls through as is.
	 */
	private static final Map<String, String> balanceIsoTranslationMap = new HashMap<>();
	static {
		// Plutonium isotopes
		balanceIsoTranslationMap.put("PU38:PU", "Pu238");
		balanceIsoTranslationMap.put("PU39:PU", "Pu239");
		balanceIsoTranslationMap.put("PU40:PU", "Pu240");
		balanceIsoTranslationMap.put("PU41:PU", "Pu241");
		balanceIsoTranslationMap.put("PU42:PU", "Pu242");

		// Special....
		balanceIsoTranslationMap.put("PU38", "Pu238");
		balanceIsoTranslationMap.put("PU39", "Pu239");
		balanceIsoTranslationMap.put("PU40", "Pu240");
		balanceIsoTranslationMap.put("PU41", "Pu241");
		balanceIsoTranslationMap.put("PU42", "Pu242");
		balanceIsoTranslationMap.put("AM41", "Am241");
		balanceIsoTranslationMap.put("TH32", "Th232");
		balanceIsoTranslationMap.put("NP37", "Np237");
		balanceIsoTranslationMap.put("CM44", "Cm244");

		// Moderators / Reflectors
		balanceIsoTranslationMap.put("H+H(BEN", "H1");
		balanceIsoTranslationMap.put("H+H(CH2", "H1");
		balanceIsoTranslationMap.put("H+H(FRE", "H1");
		balanceIsoTranslationMap.put("H+H(H2O", "H1");
		balanceIsoTranslationMap.put("H+H(ZRH", "H1");
		balanceIsoTranslationMap.put("D+D(D2O", "H2");
		balanceIsoTranslationMap.put("D+D(FRE", "H2");
		// Only the exact code "D" matches here; "D-SC" is intercepted in decodeIsotope before any
		// map lookup.
		balanceIsoTranslationMap.put("D", "H2");
		balanceIsoTranslationMap.put("BE+BE(B", "Be0");
		balanceIsoTranslationMap.put("BE+BE(F", "Be0");
		balanceIsoTranslationMap.put("BE+BEO(", "Be0");
		balanceIsoTranslationMap.put("C+C(GRA", "C0");
		balanceIsoTranslationMap.put("C+C(FRE", "C0");
		balanceIsoTranslationMap.put("O+O(FRE", "O0");

		// Tungsten isotopes
		balanceIsoTranslationMap.put("W182:SP", "W182");
		balanceIsoTranslationMap.put("W183:SP", "W183");
		balanceIsoTranslationMap.put("W184:SP", "W184");
		balanceIsoTranslationMap.put("W186:SP", "W186");

		// Other elements
		balanceIsoTranslationMap.put("ZR+ZR(F", "Zr0");
		balanceIsoTranslationMap.put("ZR+ZR(Z", "Zr0");
		balanceIsoTranslationMap.put("CU:CU", "Cu0");
		balanceIsoTranslationMap.put("SI+SI(F", "Si0");
		balanceIsoTranslationMap.put("O", "O0");

		balanceIsoTranslationMap.put("ZR", "Zr0");
		balanceIsoTranslationMap.put("FE", "Fe0");
		balanceIsoTranslationMap.put("SN", "Sn0");
		balanceIsoTranslationMap.put("NI", "Ni0");
		balanceIsoTranslationMap.put("CR", "Cr0");
		balanceIsoTranslationMap.put("AL", "Al0");
		balanceIsoTranslationMap.put("SI", "Si0");
		balanceIsoTranslationMap.put("CU", "Cu0");
		balanceIsoTranslationMap.put("MN", "Mn0");
		balanceIsoTranslationMap.put("MG", "Mg0");
		balanceIsoTranslationMap.put("ZN", "Zn0");
		balanceIsoTranslationMap.put("TI", "Ti0");
		balanceIsoTranslationMap.put("GD", "Gd0");
		balanceIsoTranslationMap.put("CD", "Cd0");
		balanceIsoTranslationMap.put("CO", "Co0");
		balanceIsoTranslationMap.put("N", "N0");
		balanceIsoTranslationMap.put("NA", "Na0");
		balanceIsoTranslationMap.put("CA", "Ca0");
		balanceIsoTranslationMap.put("GA", "Ga0");
		balanceIsoTranslationMap.put("MO", "Mo0");
		balanceIsoTranslationMap.put("F", "F0");
		balanceIsoTranslationMap.put("W", "W0");
		balanceIsoTranslationMap.put("S", "S0");

		// Lithium / Boron isotopes
		balanceIsoTranslationMap.put("B-10", "B10");
		balanceIsoTranslationMap.put("B-11", "B11");
		balanceIsoTranslationMap.put("LI-6", "Li6");
		balanceIsoTranslationMap.put("LI-7", "Li7");

		// The rest
		balanceIsoTranslationMap.put("H", "H1");
		balanceIsoTranslationMap.put("BE", "Be0");
		balanceIsoTranslationMap.put("BE0", "Be0");
		balanceIsoTranslationMap.put("NB", "Nb0");
		balanceIsoTranslationMap.put("HF", "Hf0");
		balanceIsoTranslationMap.put("C", "C0");
		balanceIsoTranslationMap.put("P", "P0");
		balanceIsoTranslationMap.put("K", "K0");
		balanceIsoTranslationMap.put("V", "V0");
		balanceIsoTranslationMap.put("CL", "Cl0");
		balanceIsoTranslationMap.put("SM", "Sm0");
		balanceIsoTranslationMap.put("AU", "Au0");
		balanceIsoTranslationMap.put("AG", "Ag0");
		// Unlike the other bare element codes, which map to a name ending in 0, TA maps to a
		// specific isotope name.
		balanceIsoTranslationMap.put("TA", "Ta181");
		balanceIsoTranslationMap.put("PB", "Pb0");
		balanceIsoTranslationMap.put("BA", "Ba0");
		balanceIsoTranslationMap.put("SR", "Sr0");
		balanceIsoTranslationMap.put("AR", "Ar0");
		balanceIsoTranslationMap.put("EU", "Eu0");

		// Samarium isotopes
		balanceIsoTranslationMap.put("SM49", "Sm149");
		balanceIsoTranslationMap.put("SM52", "Sm152");

		balanceIsoTranslationMap.put("AR", "Ar0");
		balanceIsoTranslationMap.put("BR", "Br0");
		balanceIsoTranslationMap.put("BI", "Bi0");
		balanceIsoTranslationMap.put("RH", "Rh0");
		balanceIsoTranslationMap.put("IN", "In0");
		balanceIsoTranslationMap.put("DY", "Dy0");
		balanceIsoTranslationMap.put("CS", "Cs0");
		balanceIsoTranslationMap.put("RE", "Re0");
		balanceIsoTranslationMap.put("SB", "Sb0");
		balanceIsoTranslationMap.put("SC", "Sc0");
	}

	/**
	 * Resolves translated names to domain Isotope objects; its DataAccessException is turned into
	 * a BalanceFormatException by decodeIsotope.
	 */
	private final DICELookupsService lookupsService;

	/**
	 * Default constructor
	 * @param lookupsService Service used to look up isotopes
	 */
	public BalanceFileParser(DICELookupsService lookupsService) {
		super();
		this.lookupsService = lookupsService;
	}

	/**
	 * Parse a BALANCE file, and return BALANCE data as an object.
	 * 
	 * @param f File to parse
	 * @return A BalanceFile object, if the file was parsed without any error
	 * @throws IOException Problem reading file
	 * @throws BalanceFormatException Syntax error in BALANCE data file
	 */
	public BalanceFile parse(File f) throws IOException, BalanceFormatException {
		// The stream from FileToolbox.open is closed by try-with-resources when parsing returns or
		// throws.
		try (final InputStream is = FileToolbox.open(f)) {
			return parse(is);
		}
	}

	/**
	 * Parse a BALANCE file, and return BALANCE data as an object.
	 * 
	 * @param is InputStream of the file to parse
	 * @return A BalanceFile object, if the file was parsed without any error
	 * @throws IOException Problem reading file
	 * @throws BalanceFormatException if the file does not match the format
	 */
	public BalanceFile parse(InputStream is) throws IOException, BalanceFormatException {
		final BalanceFile result = new BalanceFile();
		// The reader wrapping the caller's stream is not closed here, so the caller keeps
		// ownership of the stream. LineNumberReader supplies the line numbers in error messages
		// and the mark/reset used to rewind to table titles.
		final LineNumberReader r = new LineNumberReader(new InputStreamReader(is, CHARSET));
		boolean inDataPart = false;
		// -1 means no zone-count line was seen; since -1 never exceeds the zone map size, the
		// count check after the loop then never fails.
		int nbZonesInCore = -1;
		for (;;) {
			// Marks the start of each line so a table parser can reset and reread the title line
			// itself. The mark is only guaranteed while 255 characters or fewer have been read
			// since, so a longer title line may make reset throw an IOException.
			r.mark(255);
			String l = r.readLine();
			if (l == null)
				break;
			// The trimmed copy is used only to recognise lines; table parsers reread the untrimmed
			// line because their fields sit at fixed columns.
			l = l.trim();
			// Lines before this marker are ignored, including any table that appears earlier in
			// the file.
			if ("BALANCE TABLE".equals(l)) {
				inDataPart = true;
				continue;
			}
			if (!inDataPart)
				continue;

			// Parse data
			if (l.startsWith("NUMBER OF ZONES IN THE CORE:")) {
				// A non-numeric count throws an unchecked NumberFormatException rather than a
				// BalanceFormatException.
				nbZonesInCore = Integer.parseInt(l.substring("NUMBER OF ZONES IN THE CORE:".length()).trim());
			}
			// The prefix contains two spaces between CORE and CONSISTS and must match exactly.
			// Each whitespace-separated token is added as an Integer, duplicates included; a
			// non-numeric token throws NumberFormatException.
			if (l.startsWith("THE CORE  CONSISTS OF ZONES:")) {
				final String str = l.substring("THE CORE  CONSISTS OF ZONES:".length()).trim();
				final StringTokenizer st = new StringTokenizer(str);
				while (st.hasMoreTokens())
					result.getZonesInCore().add(Integer.valueOf(st.nextToken()));
			}
			// These checks are separate ifs, not else-ifs. After a table parser returns, the
			// reader is already past that table's TOTAL row and the scan resumes there. Zones are
			// keyed by index, so a second table with the same index replaces the first.
			if (l.startsWith("ZONE ")) {
				r.reset();
				final ZoneTable zone = parseZoneTable(r);
				result.getZones().put(zone.getZoneIndex(), zone);
			}
			if (l.startsWith("CORE ")) {
				r.reset();
				// A second CORE table replaces the first one.
				result.setCore(parseCoreTable(r));
			}
			// Matching uses the trimmed line, but parseReactorTable requires the raw title to
			// begin with a space.
			if (l.startsWith("OVER ALL REACTOR ")) {
				r.reset();
				result.setReactor(parseReactorTable(r));
			}
		}

		// Check the consistency of the result
		if (result.getZones().isEmpty())
			throw new BalanceFormatException("No ZONE table found");
		// Only more declared zones than zone tables is rejected: a count of 3 with 2 tables
		// throws, while a count of 2 with 3 tables passes. The zonesInCore list is not compared
		// against the tables.
		if (nbZonesInCore > result.getZones().size()) {
			throw new BalanceFormatException(
					"Zones number mismatch : " + result.getZones().size() + " zones found, " + nbZonesInCore + " in core ??");
		}
		if (result.getCore() == null)
			throw new BalanceFormatException("No CORE table found");
		if (result.getReactor() == null)
			throw new BalanceFormatException("No REACTOR table found");
		return result;
	}

	/**
	 * Decode an isotope from its BALANCE module code.
	 * 
	 * @param isotopeCode The isotope string code
	 * @return The associated Isotope of the domain, or null for the D-SC code
	 * @throws BalanceFormatException no isotope could be found associated to the provided code
	 */
	private Isotope decodeIsotope(String isotopeCode) throws BalanceFormatException {
		// The check ignores case. Returning null makes every table parser drop that row without
		// storing it or testing it for duplicates.
		if ("D-SC".equalsIgnoreCase(isotopeCode))
			return null;

		// An unmapped code is looked up under its own text, so a code that already matches a
		// domain name needs no map entry.
		String isotopeStr = balanceIsoTranslationMap.get(isotopeCode);
		if (isotopeStr == null)
			isotopeStr = isotopeCode;
		try {
			// Only DataAccessException is wrapped; any other runtime exception from the service
			// propagates unchanged.
			return lookupsService.getIsotope(isotopeStr);
		} catch (DataAccessException e) {
			throw new BalanceFormatException("Unknown isotope [" + isotopeStr + "]", e);
		}
	}

	/**
	 * Extract a BigDecimal from underlying string start column.
	 * And parse it. When allowEmpty is set, a blank field gives zero and an
	 * overflow field (asterisks) gives null.
	 * 
	 * @param line Line to read from
	 * @param fromColumn Start column of the field
	 * @param length Width of the field
	 * @param allowEmpty Whether blank or overflow fields are accepted
	 * @return The parsed number
	 * @throws BalanceFormatException if the field cannot be parsed
	 */
	private BigDecimal parseBigDecimal(String line, int fromColumn, int length, boolean allowEmpty)
			throws BalanceFormatException {
		// The field is [fromColumn, fromColumn + length); for example, zone CONC is substring(9,
		// 20). The line must reach the field's end or substring throws. Isotope rows are
		// length-checked first, but TOTAL rows are not, so a TOTAL row must be at least 65
		// characters (52 for the reactor table).
		final String str = line.substring(fromColumn, fromColumn + length).trim();
		if (str.length() <= 0) {
			if (allowEmpty)
				return BigDecimal.ZERO;
			throw new BalanceFormatException("Cannot parse number at column " + fromColumn);
		}
		// Matches only a field that is exactly ten asterisks after trimming. Any other run of
		// asterisks reaches the BigDecimal constructor and fails.
		if ("**********".compareTo(str) == 0) {
			if (allowEmpty)
				return null;
			throw new BalanceFormatException("Cannot parse number at column " + fromColumn);
		}
		try {
			// BigDecimal accepts exponent notation such as "1.234E-05" and keeps its exact scale.
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			throw new BalanceFormatException(e);
		}
	}

	/**
	 * Table parsers use this so that a file ending inside a table raises an IOException. The
	 * top-level loop calls readLine directly because end of file is its normal stop.
	 */
	private String readNextLine(LineNumberReader r) throws IOException {
		final String l = r.readLine();
		if (l == null)
			throw new IOException("Unexpected end of file");
		return l;
	}

	private ZoneTable parseZoneTable(LineNumberReader r) throws BalanceFormatException, IOException {
		final ZoneTable result = new ZoneTable();

		// ZONE nn ...
		String l = readNextLine(r);
		// Accepted title form is "ZONE n", optionally followed by VOLUME=, FLUX= and "(integral)"
		// in that order. For example, "ZONE 3 VOLUME=12.5 FLUX=1.0E+14 (integral)" gives index 3
		// and leaves iTitle at 5, which equals the token count.
		final String titleTokens[] = StringToolbox.split(l, ' ', false);
		if (titleTokens.length < 2)
			throw new BalanceFormatException(
					"ZONE title (line " + r.getLineNumber() + ") : only " + titleTokens.length + " tokens");
		if (!"ZONE".equals(titleTokens[0]))
			throw new BalanceFormatException(
					"ZONE title (line " + r.getLineNumber() + ") : first token is not TITLE [" + titleTokens[0] + "]");
		// A non-numeric index, or a malformed VOLUME or FLUX value below, throws an unchecked
		// NumberFormatException.
		result.setZoneIndex(Integer.parseInt(titleTokens[1]));
		int iTitle = 2;
		if (titleTokens.length > iTitle && titleTokens[iTitle].startsWith("VOLUME=")) {
			result.setZoneVolume(new BigDecimal(titleTokens[iTitle].substring("VOLUME=".length())));
			++iTitle;
		}
		if (titleTokens.length > iTitle && titleTokens[iTitle].startsWith("FLUX=")) {
			result.setZoneFlux(new BigDecimal(titleTokens[iTitle].substring("FLUX=".length())));
			++iTitle;
		}
		// (integral)
		if (titleTokens.length > iTitle && "(integral)".equals(titleTokens[iTitle]))
			++iTitle;
		// Optional tokens out of order, such as FLUX before VOLUME, leave iTitle short of the
		// token count and are rejected here.
		if (iTitle != titleTokens.length)
			throw new BalanceFormatException(
					"ZONE title (line " + r.getLineNumber() + ") : too many tokens : " + titleTokens.length);

		// Headers line, see HEADERS_ZONE_TABLE
		l = readNextLine(r);
		final String headersTokens[] = StringToolbox.split(l, ' ', false);
		if (headersTokens.length != HEADERS_ZONE_TABLE.length)
			throw new BalanceFormatException("ZONE headers (line " + r.getLineNumber() + ") : unexpected tokens count");
		for (int i = 0; i < HEADERS_ZONE_TABLE.length; i++)
			if (!HEADERS_ZONE_TABLE[i].equals(headersTokens[i]))
				throw new BalanceFormatException(
						"ZONE headers (line " + r.getLineNumber() + ") : unexpected token #" + (i + 1) + " ["
								+ headersTokens[i] + "]");

		// The loop ends only at the TOTAL row; reaching end of file first throws from
		// readNextLine.
		boolean more = true;
		while (more) {
			l = readNextLine(r);

			// Blank line
			if (l.length() <= 0) {
				// Nothing to do
				continue;
			}

			// Sum line
			if (l.startsWith(" TOTAL")) {
				// The TOTAL row has no CONC or cross-section fields. Only MASS may be blank (read
				// as zero) or asterisks (read as null); the other fields must be numbers.
				result.getTotalLine().setMass(parseBigDecimal(l, 20, 11, true));
				result.getTotalLine().setCapture(parseBigDecimal(l, 33, 8, false));
				result.getTotalLine().setFission(parseBigDecimal(l, 41, 8, false));
				result.getTotalLine().setN2n(parseBigDecimal(l, 49, 8, false));
				result.getTotalLine().setProduct(parseBigDecimal(l, 57, 8, false));
				more = false;
				continue;
			}

			// Isotope line
			if (l.length() != 103)
				throw new BalanceFormatException("Invalid isotope line in zone table [" + l + "]");
			final String isotopeCode = l.substring(1, 9).trim();
			// An unknown code aborts the whole parse; a D-SC row is skipped only after passing the
			// width check.
			final Isotope isotope = decodeIsotope(isotopeCode);
			if (isotope == null)
				continue;
			final ZoneIsotopeLine isotopeLine = new ZoneIsotopeLine(isotope);
			// CONC and MASS may come out as zero (blank) or null (asterisks), so consumers of
			// these values must allow null.
			isotopeLine.setConc(parseBigDecimal(l, 9, 11, true));
			isotopeLine.setMass(parseBigDecimal(l, 20, 11, true));
			isotopeLine.setCapture(parseBigDecimal(l, 33, 8, false));
			isotopeLine.setFission(parseBigDecimal(l, 41, 8, false));
			isotopeLine.setN2n(parseBigDecimal(l, 49, 8, false));
			isotopeLine.setProduct(parseBigDecimal(l, 57, 8, false));
			isotopeLine.setSigC(parseBigDecimal(l, 67, 9, false));
			isotopeLine.setSigF(parseBigDecimal(l, 76, 9, false));
			isotopeLine.setSig2N(parseBigDecimal(l, 85, 9, false));
			isotopeLine.setNu(parseBigDecimal(l, 94, 9, false));
			// Duplicates are detected after translation, so two codes that map to the same
			// isotope, such as "PU39" and "PU39:PU", collide and throw.
			if (result.getIsotopesLines().containsKey(isotope))
				throw new BalanceFormatException(
						"Isotope [" + isotopeLine.getIsotope() + "] already present in ZONE " + result.getZoneIndex()
								+ " table");
			result.isotopesLines.put(isotopeLine.getIsotope(), isotopeLine);
		}

		return result;
	}

	/**
	 * Works like parseZoneTable, but the title carries no index, only optional VOLUME=, FLUX= and
	 * "(integral)" after CORE, and rows stop at the PRODUCT column.
	 */
	private CoreTable parseCoreTable(LineNumberReader r) throws BalanceFormatException, IOException {
		final CoreTable result = new CoreTable();

		// CORE ...
		String l = readNextLine(r);
		final String titleTokens[] = StringToolbox.split(l, ' ', false);
		if (titleTokens.length < 1)
			throw new BalanceFormatException(
					"CORE title (line " + r.getLineNumber() + ") : only " + titleTokens.length + " tokens");
		if (!"CORE".equals(titleTokens[0]))
			throw new BalanceFormatException(
					"CORE title (line " + r.getLineNumber() + ") : first token is not CORE [" + titleTokens[0] + "]");
		int iTitle = 1;
		if (titleTokens.length > iTitle && titleTokens[iTitle].startsWith("VOLUME=")) {
			result.setCoreVolume(new BigDecimal(titleTokens[iTitle].substring("VOLUME=".length())));
			++iTitle;
		}
		if (titleTokens.length > iTitle && titleTokens[iTitle].startsWith("FLUX=")) {
			result.setCoreFlux(new BigDecimal(titleTokens[iTitle].substring("FLUX=".length())));
			++iTitle;
		}
		// (integral)
		if (titleTokens.length > iTitle && "(integral)".equals(titleTokens[iTitle]))
			++iTitle;
		// Extra or reordered title tokens leave iTitle below the token count and are rejected.
		if (iTitle != titleTokens.length)
			throw new BalanceFormatException(
					"CORE title (line " + r.getLineNumber() + ") : too many tokens : " + titleTokens.length);

		// Headers line, see HEADERS_CORE_TABLE
		l = readNextLine(r);
		final String headersTokens[] = StringToolbox.split(l, ' ', false);
		if (headersTokens.length != HEADERS_CORE_TABLE.length)
			throw new BalanceFormatException("CORE headers (line " + r.getLineNumber() + ") : unexpected tokens count");
		for (int i = 0; i < HEADERS_CORE_TABLE.length; i++)
			if (!HEADERS_CORE_TABLE[i].equals(headersTokens[i]))
				throw new BalanceFormatException(
						"CORE headers (line " + r.getLineNumber() + ") : unexpected token #" + (i + 1) + " ["
								+ headersTokens[i] + "]");

		boolean more = true;
		while (more) {
			l = readNextLine(r);

			// Blank line
			if (l.length() <= 0) {
				// Nothing to do
				continue;
			}

			// Sum line
			if (l.startsWith(" TOTAL")) {
				result.getTotalLine().setMass(parseBigDecimal(l, 20, 11, true));
				result.getTotalLine().setCapture(parseBigDecimal(l, 33, 8, false));
				result.getTotalLine().setFission(parseBigDecimal(l, 41, 8, false));
				result.getTotalLine().setN2n(parseBigDecimal(l, 49, 8, false));
				result.getTotalLine().setProduct(parseBigDecimal(l, 57, 8, false));
				more = false;
				continue;
			}

			// Isotope line
			if (l.length() != 65)
				throw new BalanceFormatException("Invalid isotope line in core table [" + l + "]");
			final String isotopeCode = l.substring(1, 9).trim();
			final Isotope isotope = decodeIsotope(isotopeCode);
			if (isotope == null)
				continue;
			final CoreIsotopeLine isotopeLine = new CoreIsotopeLine(isotope);
			isotopeLine.setConc(parseBigDecimal(l, 9, 11, true));
			isotopeLine.setMass(parseBigDecimal(l, 20, 11, true));
			isotopeLine.setCapture(parseBigDecimal(l, 33, 8, false));
			isotopeLine.setFission(parseBigDecimal(l, 41, 8, false));
			isotopeLine.setN2n(parseBigDecimal(l, 49, 8, false));
			isotopeLine.setProduct(parseBigDecimal(l, 57, 8, false));
			if (result.getIsotopesLines().containsKey(isotope))
				throw new BalanceFormatException(
						"Isotope [" + isotopeLine.getIsotope() + "] already present in CORE table");
			result.isotopesLines.put(isotopeLine.getIsotope(), isotopeLine);
		}

		return result;
	}

	/**
	 * Reads the overall-reactor table. Its title has no parsed values, and its columns start right
	 * after the isotope code because there is no CONC field.
	 */
	private ReactorTable parseReactorTable(LineNumberReader r) throws BalanceFormatException, IOException {
		final ReactorTable result = new ReactorTable();

		// OVER ALL REACTOR
		String l = readNextLine(r);
		// Compares the raw line, so the title must begin with exactly one space before OVER.
		if (!l.startsWith(" OVER ALL REACTOR"))
			throw new BalanceFormatException("REACTOR title (line " + r.getLineNumber() + ")");

		// Headers line, see HEADERS_REACTOR_TABLE
		l = readNextLine(r);
		final String headersTokens[] = StringToolbox.split(l, ' ', false);
		if (headersTokens.length != HEADERS_REACTOR_TABLE.length)
			throw new BalanceFormatException(
					"REACTOR headers (line " + r.getLineNumber() + ") : unexpected tokens count");
		for (int i = 0; i < HEADERS_REACTOR_TABLE.length; i++)
			if (!HEADERS_REACTOR_TABLE[i].equals(headersTokens[i]))
				throw new BalanceFormatException(
						"REACTOR headers (line " + r.getLineNumber() + ") : unexpected token #" + (i + 1) + " ["
								+ headersTokens[i] + "]");

		boolean more = true;
		while (more) {
			l = readNextLine(r);

			// Blank line
			if (l.length() <= 0) {
				// Nothing to do
				continue;
			}

			// Sum line
			if (l.startsWith(" TOTAL")) {
				// Reactor fields run back to back: MASS 9-20, CAPTURE 20-28, FISSION 28-36, (n,2n)
				// 36-44, PRODUCT 44-52, with no unread gap after MASS as in the zone and core
				// tables.
				result.getTotalLine().setMass(parseBigDecimal(l, 9, 11, true));
				result.getTotalLine().setCapture(parseBigDecimal(l, 20, 8, false));
				result.getTotalLine().setFission(parseBigDecimal(l, 28, 8, false));
				result.getTotalLine().setN2n(parseBigDecimal(l, 36, 8, false));
				result.getTotalLine().setProduct(parseBigDecimal(l, 44, 8, false));
				more = false;
				continue;
			}

			// Isotope line
			if (l.length() != 52)
				throw new BalanceFormatException("Invalid isotope line in reactor table [" + l + "]");
			final String isotopeCode = l.substring(1, 9).trim();
			final Isotope isotope = decodeIsotope(isotopeCode);
			if (isotope == null)
				continue;
			final ReactorIsotopeLine isotopeLine = new ReactorIsotopeLine(isotope);
			isotopeLine.setMass(parseBigDecimal(l, 9, 11, true));
			isotopeLine.setCapture(parseBigDecimal(l, 20, 8, false));
			isotopeLine.setFission(parseBigDecimal(l, 28, 8, false));
			isotopeLine.setN2n(parseBigDecimal(l, 36, 8, false));
			isotopeLine.setProduct(parseBigDecimal(l, 44, 8, false));
			// As in the other tables, different codes that translate to the same isotope are
			// rejected as duplicates.
			if (result.getIsotopesLines().containsKey(isotope))
				throw new BalanceFormatException(
						"Isotope [" + isotopeLine.getIsotope() + "] already present in REACTOR table");
			result.isotopesLines.put(isotopeLine.getIsotope(), isotopeLine);
		}

		return result;
	}

}
