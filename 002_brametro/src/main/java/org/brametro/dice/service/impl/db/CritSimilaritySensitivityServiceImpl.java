/*
 * Scores how closely a given binary sensitivity matches each stored criticality calculation's
 * binary sensitivity file, using cosine similarity over flat vectors of per-group values for every
 * isotope/reaction profile. computeSimilarities fetches all SENSITIVITY_BINARY files from
 * critCalcFilesService and scores each on a thread pool through
 * CritSimilaritySensitivityServiceImplCallable. It then collects the results keyed by case,
 * calculation and the SENSITIVITY axis, optionally adding null entries for cases in icbcases that
 * have no file. computeSimilarityDetails reads one file and breaks its score down per isotope and
 * reaction. Both setters must run before use, as they are marked @Required.
 */
package org.brametro.dice.service.impl.db;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritCalcFilesServiceRL;
import org.brametro.dice.service.CritSimilaritySensitivityService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityDetailsType;
import org.brametro.handbook.service.impl.db.SimilarityServiceBase;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Profile;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityCollapse;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.tools.ArraysToolbox;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.TimeToolbox;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.RowCallbackHandler;

public class CritSimilaritySensitivityServiceImpl extends SimilarityServiceBase<CritCaseId>
		implements CritSimilaritySensitivityService {

	private final static Logger logger = Logger.getLogger(CritSimilaritySensitivityServiceImpl.class);
	/**
	 * Size of the fixed pool; each call to computeSimilarities creates its own pool and shuts it
	 * down once all tasks are submitted.
	 */
	private final static int NB_THREADS = 3;

	protected DICELookupsService lookupsService;

	protected CritCalcFilesServiceRL critCalcFilesService;

	@Required
	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	@Required
	public void setCritCalcFilesService(CritCalcFilesServiceRL critCalcFilesService) {
		this.critCalcFilesService = critCalcFilesService;
	}

	@Override
	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria similarityCriteria) {
		// The cast throws ClassCastException unless the criteria's parameter is a
		// BinarySensitivity; includeNoData is false here, so only calculations with a file reach
		// filteringImpl.
		BinarySensitivity param = (BinarySensitivity) similarityCriteria.getParameter();
		Map<CritSimilarityValueKey, Float> similarities = computeSimilarities(param, false);
		return filteringImpl(similarities, similarityCriteria);
	}

	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(BinarySensitivity paramBinary, boolean includeNoData) {
		// Filled only from the calling thread, both while reading futures and in the row callback,
		// so a plain HashMap is enough.
		final Map<CritSimilarityValueKey, Float> result = new HashMap<>();
		// A case lands here as soon as it has a file, even if reading that file later fails; it
		// then never gets a no-data placeholder.
		final Set<CritCaseId> casesWithData = new HashSet<>();

		long t0 = System.currentTimeMillis();

		Map<CritCalcFileId, File> files = critCalcFilesService.getAllFiles(CalcFileType.SENSITIVITY_BINARY);
		long t1 = System.currentTimeMillis();

		ExecutorService executorService = Executors.newFixedThreadPool(NB_THREADS);
		List<Future<CritSimilaritySensitivityServiceImplResult>> futures = new ArrayList<>(files.size());
		for (Entry<CritCalcFileId, File> entry : files.entrySet()) {
			CritCalcFileId calcFileId = entry.getKey();
			CritCaseId caseId = calcFileId.getCaseId();
			CalculationId calcId = calcFileId.getCalcId();

			File binarySensPath = entry.getValue();

			casesWithData.add(caseId);

			// The same param instance is handed to every task and read by up to NB_THREADS of them
			// at once.
			futures.add(executorService.submit(new CritSimilaritySensitivityServiceImplCallable(caseId, calcId, paramBinary, binarySensPath)));
		}
		// shutdown only refuses new tasks; queued ones still run, and future.get below waits for
		// each.
		executorService.shutdown();

		long t2 = System.currentTimeMillis();
		// Results are read in submission order, each get blocking until that task ends. A task
		// that throws is logged and skipped, so its calculation gets no entry, whereas an
		// IOException inside the task yields an entry with a null similarity.
		for (Future<CritSimilaritySensitivityServiceImplResult> future : futures) {
			try {
				CritSimilaritySensitivityServiceImplResult r = future.get();
				CritSimilarityValueKey vk = new CritSimilarityValueKey(r.getCaseId(), r.getCalcId(), CritSimilarityAxis.SENSITIVITY);
				result.put(vk, r.getSimilarity());
			} catch (InterruptedException e) {
				logger.error("InterruptedException", e);
			} catch (ExecutionException e) {
				// Logs the task's own exception when there is one, rather than the wrapper.
				logger.error("ExecutionException", e.getCause() != null ? e.getCause() : e);
			}
		}
		long t3 = System.currentTimeMillis();
		// now, the cases without data;
		if (includeNoData) {
			// Every row is scanned; a case seen in several rows maps to the same key, so the
			// HashMap keeps a single placeholder.
			final String sql = "SELECT eval_id, case_id FROM icbcases";
			// everything
			jdbcTemplate.query(sql, new RowCallbackHandler() {

				@Override
				public void processRow(ResultSet rs) throws SQLException {
					int c = 1;
					// Columns are read by position: 1 is eval_id as a string, 2 is case_id as an
					// int.
					CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
					CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(c++));

					if (!casesWithData.contains(caseId)) {
						// Placeholder with a null calculation id and a null similarity, marking a
						// case that has no sensitivity file.
						CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, null, CritSimilarityAxis.SENSITIVITY);
						result.put(vk, null);
					}
				}
			});
		}
		long t4 = System.currentTimeMillis();

		// t0..t4 split the run into file listing, task submission, waiting on futures and the
		// optional no-data query.
		if (logger.isDebugEnabled()) {
			logger.debug("     getAllFiles : " + TimeToolbox.formatTime(t1 - t0));
			logger.debug(" executorService : " + TimeToolbox.formatTime(t2 - t1));
			logger.debug("      Future.get : " + TimeToolbox.formatTime(t3 - t2));
			if (includeNoData) {
				logger.debug("          noData : " + TimeToolbox.formatTime(t4 - t3));
			}
		}
		return result;
	}

	/**
	 * Returns null without logging when the file is not registered, and null with an error log
	 * when reading fails.
	 */
	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(BinarySensitivity paramBinary, CritCaseId caseId,
			CalculationId calcId) {
		BinarySensitivity otherBinary;
		try {
			CritCalcFileId calcFileId = new CritCalcFileId(caseId, CalcFileType.SENSITIVITY_BINARY, calcId);
			File f = critCalcFilesService.getFile(calcFileId);
			otherBinary = BinarySensitivityIO.read(f, false);
		} catch (HandbookFileNotFoundException e) {
			return null;
		} catch (IOException e) {
			logger.error("computeSimilarityDetails(," + caseId + "," + calcId + ")", e);
			return null;
		}
		CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, calcId, CritSimilarityAxis.SENSITIVITY);

		return computeSimilarityDetails_aGrid(vk, paramBinary, otherBinary);
	}

	/**
	 * Builds a common grid from both inputs' energy boundaries, collapses both onto it, and
	 * returns the cosine similarity of the flattened vectors. Unlike computeSimilarity_aGrid,
	 * neither input's grid is favoured.
	 */
	public static float computeSimilarity_UnionGrid(BinarySensitivity a, BinarySensitivity b) {
		double[] aEnergies = a.getEValues();
		double[] bEnergies = b.getEValues();

		// energies are in decreasing order, merging needs them increasing
		aEnergies = ArraysToolbox.reverseArray(aEnergies);
		bEnergies = ArraysToolbox.reverseArray(bEnergies);

		double[] cEnergies = ArraysToolbox.mergeSortedArrays(aEnergies, bEnergies);

		// merged in increasing order
		ArraysToolbox.reverseArrayInPlace(cEnergies);

		// cEnergies is back in decreasing order, the same order getEValues returned.
		EnergyGroups cEnergyGroups = new EnergyGroups("common", cEnergies);

		// assure some minimal coherence between parameters and param

		BinarySensitivity aCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(a, true, true);
		BinarySensitivity bCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(b, true, true);

		aCollapsed = BinarySensitivityCollapse.collapseToGroups(aCollapsed, cEnergyGroups);
		bCollapsed = BinarySensitivityCollapse.collapseToGroups(bCollapsed, cEnergyGroups);

		Set<ProfileId> aProfileIds = aCollapsed.getProfilesIds();
		Set<ProfileId> bProfileIds = bCollapsed.getProfilesIds();

		Set<ProfileId> cProfileIdsSet = new TreeSet<>(aProfileIds);
		cProfileIdsSet.addAll(bProfileIds);

		// The TreeSet sorts the union of profile ids, so both vectors lay out profiles in the same
		// order.
		ProfileId[] cProfileIds = cProfileIdsSet.toArray(new ProfileId[0]);

		double[] aVect = getVector(cProfileIds, cEnergies, aCollapsed);
		double[] bVect = getVector(cProfileIds, cEnergies, bCollapsed);
		return (float) cosineSimilarity(aVect, bVect);
	}

	/**
	 * Uses a's own energy boundaries as the grid and collapses b onto it, so swapping the
	 * arguments can change the result. A profile present in only one input becomes an all-zero
	 * block in the other's vector.
	 */
	public static float computeSimilarity_aGrid(BinarySensitivity a, BinarySensitivity b) {
		double[] aEnergies = a.getEValues();

		EnergyGroups aEnergyGroups = new EnergyGroups("a grid", aEnergies);

		// assure some minimal coherence between parameters and param

		BinarySensitivity aCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(a, true, true);
		BinarySensitivity bCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(b, true, true);

		aCollapsed = BinarySensitivityCollapse.collapseToGroups(aCollapsed, aEnergyGroups);
		bCollapsed = BinarySensitivityCollapse.collapseToGroups(bCollapsed, aEnergyGroups);

		Set<ProfileId> aProfileIds = aCollapsed.getProfilesIds();
		Set<ProfileId> bProfileIds = bCollapsed.getProfilesIds();

		Set<ProfileId> cProfileIdsSet = new TreeSet<>(aProfileIds);
		cProfileIdsSet.addAll(bProfileIds);

		ProfileId[] cProfileIds = cProfileIdsSet.toArray(new ProfileId[cProfileIdsSet.size()]);

		double[] aVect = getVector(cProfileIds, aEnergies, aCollapsed);
		double[] bVect = getVector(cProfileIds, aEnergies, bCollapsed);

		return (float) cosineSimilarity(aVect, bVect);
	}

	/**
	 * Computes s exactly as computeSimilarity_aGrid does, plus a table with isotopes as rows and
	 * reactions as columns. Each cell is s minus the similarity obtained after zeroing that
	 * profile's block in a's vector. For example, s = 0.9 and 0.6 with the profile muted give 0.3,
	 * so that profile adds 0.3 to the score; a negative cell means the profile lowers it. A cell
	 * is null when no profile has that isotope/reaction pair.
	 */
	public static SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails_aGrid(CritSimilarityValueKey vk,
			BinarySensitivity param, BinarySensitivity other) {

		BinarySensitivity a = param;
		BinarySensitivity b = other;
		double[] aEnergies = a.getEValues();

		EnergyGroups aEnergyGroups = new EnergyGroups("a grid", aEnergies);

		// assure some minimal coherence between parameters and param

		BinarySensitivity aCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(a, true, true);
		BinarySensitivity bCollapsed = BinarySensitivityCollapse.canonicalIsotopesReactions(b, true, true);

		aCollapsed = BinarySensitivityCollapse.collapseToGroups(aCollapsed, aEnergyGroups);
		bCollapsed = BinarySensitivityCollapse.collapseToGroups(bCollapsed, aEnergyGroups);

		Set<ProfileId> aProfileIds = aCollapsed.getProfilesIds();
		Set<ProfileId> bProfileIds = bCollapsed.getProfilesIds();

		Set<ProfileId> cProfileIdsSet = new TreeSet<>(aProfileIds);
		cProfileIdsSet.addAll(bProfileIds);

		ProfileId[] cProfileIds = cProfileIdsSet.toArray(new ProfileId[cProfileIdsSet.size()]);

		double[] aVect = getVector(cProfileIds, aEnergies, aCollapsed);
		double[] bVect = getVector(cProfileIds, aEnergies, bCollapsed);

		double s = cosineSimilarity(aVect, bVect);

		// Sorted sets give rows and columns a stable alphabetical order and drop duplicates.
		SortedSet<String> isotopesIdsSet = new TreeSet<String>();
		SortedSet<String> reactionsIdsSet = new TreeSet<String>();
		for (ProfileId prfId : cProfileIds) {
			isotopesIdsSet.add(prfId.getIsotopeIdStr());
			reactionsIdsSet.add(prfId.getReactionIdStr());
		}

		String[] isotopesIds = isotopesIdsSet.toArray(new String[isotopesIdsSet.size()]);

		String[] reactionsIds = reactionsIdsSet.toArray(new String[reactionsIdsSet.size()]);

		String[] colHeaders = reactionsIds;
		SimilarityDetailsType[] colTypes = new SimilarityDetailsType[reactionsIds.length];
		Arrays.fill(colTypes, SimilarityDetailsType.SIMILARITY_LOG);
		String[] rowHeaders = isotopesIds;

		Object[][] values = new Object[isotopesIds.length][reactionsIds.length];

		// Profile i occupies aVect[i*nbGroups, (i+1)*nbGroups), following the same order getVector
		// used.
		Map<ProfileId, Integer> cProfileIdsToIdx = new HashMap<>();
		for (int iPrf = 0; iPrf < cProfileIds.length; iPrf++) {
			cProfileIdsToIdx.put(cProfileIds[iPrf], iPrf);
		}
		// n boundaries bound n-1 groups; with 4 boundaries there are 3 groups, and profile index 2
		// covers aVect[6..8].
		int nbGroups = aEnergies.length - 1;
		double[] tmp = new double[nbGroups];

		for (int iIso = 0; iIso < isotopesIds.length; iIso++) {
			for (int iReac = 0; iReac < reactionsIds.length; iReac++) {
				// Not every isotope/reaction pair from the two sorted lists exists as a profile,
				// hence the null lookup.
				ProfileId prfId = new ProfileId(isotopesIds[iIso], reactionsIds[iReac]);
				Integer idx = cProfileIdsToIdx.get(prfId);
				if (idx == null) {
					values[iIso][iReac] = null;
				} else {
					int ix = idx.intValue();
					// mute this iso;
					System.arraycopy(aVect, ix * nbGroups, tmp, 0, nbGroups);
					// tmp holds the block so it can be copied back after scoring. Without that
					// restore, later cells would be measured against a vector with earlier
					// profiles still zeroed.
					Arrays.fill(aVect, ix * nbGroups, (ix + 1) * nbGroups, 0d);
					double ps = cosineSimilarity(aVect, bVect);
					values[iIso][iReac] = (s - ps);
					// restore
					System.arraycopy(tmp, 0, aVect, ix * nbGroups, nbGroups);
				}
			}
		}

		StringBuilder sbGroups = new StringBuilder();
		// The note gives b's original group count and, when a's grid has a different number of
		// boundaries, the count it was collapsed to.
		sbGroups.append(StringToolbox.plural(b.getEValues().length - 1, "group", "s"));
		if (aEnergies.length != b.getEValues().length) {
			sbGroups.append(", collapsed to ").append(StringToolbox.plural(aEnergies.length - 1, "group", "s"));
		}

		return new SimilarityDetails<CritCaseId, CritSimilarityAxis>(vk, rowHeaders, colHeaders, colTypes, values,
				new String[] { sbGroups.toString() });
	}

	/**
	 * Flattens the profiles in the given order, writing nbGroups values per profile and zeros
	 * where binarySens lacks that profile. Each present profile's sens array must hold at least
	 * nbGroups values, or arraycopy throws.
	 */
	private static double[] getVector(ProfileId[] profileIds, double[] energyBounds, BinarySensitivity binarySens) {
		int nbGroups = energyBounds.length - 1;
		double[] r = new double[profileIds.length * nbGroups];
		int iR = 0;
		for (ProfileId prfId : profileIds) {
			Profile prf = binarySens.getProfileUnchecked(prfId);
			if (prf != null) {
				double[] sens = prf.getSens();
				System.arraycopy(sens, 0, r, iR, nbGroups);
			} else {
				Arrays.fill(r, iR, iR + nbGroups, 0d);
			}
			iR += nbGroups;
		}
		return r;
	}

	@Override
	public Coverage computeCoverage() {
		// Counts distinct (eval_id, case_id) pairs in icbcases and in icbsens, so coverage comes
		// from the database tables, not from the files that computeSimilarities reads.
		int total = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbcases)", Integer.class);
		int withData = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbsens)", Integer.class);
		return new Coverage(total, withData);
	}
}
