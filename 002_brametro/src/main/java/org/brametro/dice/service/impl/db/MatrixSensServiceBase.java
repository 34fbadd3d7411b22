package org.brametro.dice.service.impl.db;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.BinaryMatrixCases;
import org.brametro.dice.domain.matrix.BinaryMatrixEvals;
import org.brametro.dice.domain.matrix.DenseSymMatrixFloat;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.matrix.SymMatrix;
import org.brametro.dice.service.MatrixSensService;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.springframework.beans.factory.annotation.Required;

/**
 * Sensitivity matrix service. Level I: correlations between the evaluations. Level II: correlations
 * between the cases of the evaluations. 
 * <p>
 * The level I matrix is a dense symmetrical correlation matrix between the evaluations, each referenced by a
 * {@link CritEvalId} instance. The level II matrix is a dense symmetrical correlation matrix between the cases,
 * each referenced by a {@link CritCaseId} instance. Both are read from binary files below the store root folder.
 */
public abstract class MatrixSensServiceBase extends ServiceBase implements MatrixSensService{
    
    /**
     * Both file names are resolved inside the matrices_sens subfolder of storeRootFolder by
     * getMatrixFile.
     */
    private static final String MATRIX_EVALS_FILENAME = "matrixEvals.bin";
    private static final String MATRIX_CASES_FILENAME = "matrixCases.bin";
    
    /**
     * Marked required on its setter; if it is still null when a matrix is requested, getMatrixFile
     * throws.
     */
    private File storeRootFolder; // set from caller 
    
    public MatrixSensServiceBase() {
	super();
    }
    
    @Required
    public void setStoreRootFolder(File storeRootFolder) {
	this.storeRootFolder = storeRootFolder;
    }

    /**
     * Emits the LIKE clause with its one placeholder only when the eval id filter is non-empty, so
     * the query caller must pass exactly one argument under the same emptiness test to keep
     * placeholders and arguments in step.
     */
    protected String filterEvalIdWhereClause(MatrixFilterLvl1 filter) {
	if(!filter.getEvalIdFilter().isEmpty()) {
	    // the filter string itself is passed by the caller as a query parameter
	    return "  AND eval_id LIKE ? \n";
	}else {
	    return "";
	}
    }
    
    /**
     * Joins the facility ids into an IN list, e.g. facilities with ids 3 and 7 give "AND
     * edges.from_id IN (3,7)". The clause names the alias edges, so the query must join that table
     * whenever this returns text. An empty facility list adds no restriction.
     */
    protected String filterFacilityWhereClause(MatrixFilterLvl1 filter) {
	if(!filter.getCountryLabFacilities().isEmpty()) {
	    StringBuilder sb = new StringBuilder();
	    boolean first = true;
	    for(Facility clf : filter.getCountryLabFacilities()) {
		if(!first) {
		    sb.append(',');
		}
		sb.append(clf.getId());
		first = false;
	    }
	    return "  AND edges.from_id IN (" + sb + ") \n";
	}else {
	    return "";
	}
    }

    protected abstract Set<CritEvalId> getMatchingEvalIdsLvl1(MatrixFilterLvl1 filter);


    private Set<CritEvalId> getMatchingEvalIdsLvl2Rows(MatrixFilterLvl2 filter) {
	Set<CritEvalId> matchingLvl1 = getMatchingEvalIdsLvl1(filter);
	Set<CritEvalId> result = new HashSet<>();
	for (CritEvalId id : matchingLvl1) {
	    if(filter.getCutRowEvalIds().contains(id)) {
		result.add(id);
	    }
	}
	return result;
    }
    
    /**
     * Same as the row variant but intersects with the cut's column set.
     */
    private Set<CritEvalId> getMatchingEvalIdsLvl2Cols(MatrixFilterLvl2 filter) {
	Set<CritEvalId> matchingLvl1 = getMatchingEvalIdsLvl1(filter);
	Set<CritEvalId> result = new HashSet<>();
	for (CritEvalId id : matchingLvl1) {
	    if(filter.getCutColEvalIds().contains(id)) {
		result.add(id);
	    }
	}
	return result;
    }

    /**
     * Resolves storeRootFolder/matrices_sens/<name> and fails with a RuntimeException if the root
     * was never set or the file is absent, so no reader is opened on a missing path.
     */
    private File getMatrixFile(String matrixFilename) {
	if(storeRootFolder == null) {
	    throw new RuntimeException("storeRootFolder not set");
	}
	File matricesSubfolder = new File(storeRootFolder, "matrices_sens");
	File matrixFile = new File(matricesSubfolder, matrixFilename);
	if(!matrixFile.exists()) {
	    throw new RuntimeException("File [" + matrixFile + "] not found");
	}
	return matrixFile;
    }
    
    @Override
    public Matrix<CritEvalId, Float> getMatrixLvl1(MatrixFilterLvl1 filter, final MatrixOrder order) throws IOException {
	File matrixFile = getMatrixFile(MATRIX_EVALS_FILENAME);
	try(BinaryMatrixEvals matrix = new BinaryMatrixEvals(matrixFile)){
	    CritEvalId[] idsMatrix = matrix.getIds().toArray(new CritEvalId[0]);
	    Set<CritEvalId> matchingEvalIds = getMatchingEvalIdsLvl1(filter);
	    CritEvalId[] idsTmp = new CritEvalId[idsMatrix.length];
	    int[] idxConvTmp = new int[idsMatrix.length];
	    int iTmp = 0;
	    // Example: file ids [A,B,C,D] with matches {B,D} give ids [B,D] and idxConv [1,3]; the
	    // temporary arrays are sized for the whole file and trimmed to iTmp below.
	    for (int i = 0; i < idsMatrix.length; i++) {
		if(matchingEvalIds.contains(idsMatrix[i])) {
		    idsTmp[iTmp] = idsMatrix[i];
		    idxConvTmp[iTmp] = i;
		    iTmp++;
		}
	    }
	    CritEvalId[] ids = new CritEvalId[iTmp];
	    System.arraycopy(idsTmp, 0, ids, 0, iTmp);
	    int[] idxConv = new int[iTmp];
	    System.arraycopy(idxConvTmp, 0, idxConv, 0, iTmp);
	    int dim = ids.length;
	    float[][] vals = new float[dim][];
	    // Only the lower triangle is stored, so row r holds r+1 values. In the example, row 1
	    // reads file row 3 and keeps its entries at file columns 1 and 3. Values are narrowed from
	    // double to float and copied before the file is closed.
	    for (int r = 0; r < dim; r++) {
		double[] row = matrix.readRow(idxConv[r]);
		vals[r] = new float[r + 1];
		for (int c = 0; c <= r; c++) {
		    vals[r][c] = (float)row[idxConv[c]];
		}
	    }
	    DenseSymMatrixFloat<CritEvalId> mx = new DenseSymMatrixFloat<>(ids, vals);
	    switch(order) {
	    case IDS_ALPHABETICAL:
		return mx.reorderByIds(CritEvalId.AlphabeticalOrder.INSTANCE);
	    
	    case IDS_HANDBOOK:
		return mx.reorderByIds(CritEvalId.HandbookOrder.INSTANCE);
	    
	    case CLUSTERS:
		// correlation value turned into a distance for clustering
		SymMatrix<CritEvalId, Float> matrixClustered = mx.reorderByClusters(new Function<Float, Double>() {
		    @Override
		    public Double apply(Float value) {
			// Maps correlation 1 to distance 0, 0 to 1 and -1 to about 1.414, so more strongly
			// positively correlated evaluations end up closer together.
			double v = value;
			return Math.sqrt(1 - v);
		    }
		});
		return matrixClustered;
	    
	    default:
		throw new IllegalStateException("Unexpected order : " + order);
	    }
	}
    }

    /**
     * Reads only the id list, never a row; each returned entry is flagged as having level II data.
     */
    @Override
    public Set<CritEvalCorrelation> getCorrelationsLvl1(CritEvalId evalId) throws IOException {
	Set<CritEvalCorrelation> result = new HashSet<>();
	File matrixFile = getMatrixFile(MATRIX_EVALS_FILENAME);
	try(BinaryMatrixEvals matrix = new BinaryMatrixEvals(matrixFile)){
	    // An id not found in the file gives an empty set. Every id in the file is returned, and no
	    // values are set.
	    int r = matrix.getIds().indexOf(evalId);
	    if(r >= 0) {
		for(int c = 0; c < matrix.getIds().size(); c++) {
		    CritEvalCorrelation cec = new CritEvalCorrelation(matrix.getIds().get(c));
		    cec.setLevel2Available(true);
		    result.add(cec);
		}
	    }
	    return result;
	}
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Matrix<CritCaseId, Float> getMatrixLvl2(MatrixFilterLvl2 filter, final MatrixOrder order) throws IOException {
	File matrixFile = getMatrixFile(MATRIX_CASES_FILENAME);
	try(BinaryMatrixCases matrix = new BinaryMatrixCases(matrixFile)){
	    CritCaseId[] idsMatrix = matrix.getIds().toArray(new CritCaseId[0]);
	    Set<CritEvalId> matchingEvalIds;
	    // With a cut, the union of row and column evaluations is kept, so one square matrix holds
	    // every case either side needs; the cut at the end then narrows rows and columns
	    // separately.
	    if(filter.isCut()) {
		matchingEvalIds = new HashSet<>();
		matchingEvalIds.addAll(getMatchingEvalIdsLvl2Rows(filter));
		matchingEvalIds.addAll(getMatchingEvalIdsLvl2Cols(filter));
	    }else {
		matchingEvalIds = getMatchingEvalIdsLvl1(filter);
	    }

	    CritCaseId[] ids = new CritCaseId[idsMatrix.length];
	    int[] idxConv = new int[idsMatrix.length];
	    int iTmp = 0;
	    for (int i = 0; i < idsMatrix.length; i++) {
		// A case is kept when its owning evaluation matches, so all cases of a matching evaluation
		// are kept or dropped together.
		if(matchingEvalIds.contains(idsMatrix[i].getEvalId())) {
		    ids[iTmp] = idsMatrix[i];
		    idxConv[iTmp] = i;
		    iTmp++;
		}
	    }
	    
	    ids = Arrays.copyOf(ids, iTmp);
	    idxConv = Arrays.copyOf(idxConv, iTmp);
	    
	    int dim = ids.length;
	    float[][] vals = new float[dim][];
	    // Same lower-triangle copy as level I, indexed through idxConv into the case file.
	    for (int r = 0; r < dim; r++) {
		double[] row = matrix.readRow(idxConv[r]);
		vals[r] = new float[r + 1];
		for (int c = 0; c <= r; c++) {
		    vals[r][c] = (float)row[idxConv[c]];
		}
	    }
	    
	    SymMatrix<CritCaseId, Float> mx = new DenseSymMatrixFloat<>(ids, vals);
	    switch(order) {
	    
	    case IDS_ALPHABETICAL:
		mx = mx.reorderByIds(CritCaseId.AlphabeticalOrder.INSTANCE);
		break;
	    
	    case IDS_HANDBOOK:
		mx =  mx.reorderByIds(CritCaseId.HandbookOrder.INSTANCE);
		break;
	    
	    case CLUSTERS:
		// correlation value turned into a distance for clustering
		mx = mx.reorderByClusters(new Function<Float, Double>() {
		    @Override
		    public Double apply(Float value) {
			double v = value;
			return Math.sqrt(1 - v);
		    }
		});
		break;
	    
	    default:
		throw new IllegalStateException("Unexpected order : " + order);
	    }

	    if(filter.isCut()) {
		Set<CritEvalId> matchingEvalIdsRows = getMatchingEvalIdsLvl2Rows(filter);
		Set<CritEvalId> matchingEvalIdsCols = getMatchingEvalIdsLvl2Cols(filter);
		return mx.cut(rowId -> matchingEvalIdsRows.contains(rowId.getEvalId()), colId -> matchingEvalIdsCols.contains(colId.getEvalId()));
	    }
	    
	    return mx;
	}
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Set<CritCaseCorrelation<?>> getCorrelationsLvl2(CritCaseId caseId) throws IOException {
	Set<CritCaseCorrelation<?>> result = new HashSet<>();
	File matrixFile = getMatrixFile(MATRIX_CASES_FILENAME);
	try(BinaryMatrixCases matrix = new BinaryMatrixCases(matrixFile)){
	    List<CritCaseId> ids = matrix.getIds();
	    int r = ids.indexOf(caseId);
	    if(r >= 0) {
		double[] values = matrix.readRow(r);
		int nb = values.length;
		for(int i=0; i<nb; i++) {
		    Double v = values[i];
		    CritCaseCorrelation<Double> ccc = new CritCaseCorrelation<>(ids.get(i));
		    ccc.setValue(v);
		    result.add(ccc);
		}
	    }
	    return result;
	}
    }
    
    
}
