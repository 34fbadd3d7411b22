/*
 * Keeps a user's personal Keff calculation results in a local H2 database next to the public ones,
 * in the same table, marked by a personal flag. init checks that the connection is a writable H2
 * database. On first use it also converts icbcalcs into a table icbcalcs_rw plus a view that shows
 * the personal row in place of the public one. store writes personal rows in one transaction,
 * creating dictionary entries and tree edges for unknown code names and libraries. clear removes
 * personal rows and prunes dictionary entries no longer used, export writes personal rows to a
 * tab-separated file, and getValidationValues gathers reference data for checking input. The
 * queries on icbcalcs_rw need the table that init creates when converting a database that lacks
 * the personal column.
 */
package org.brametro.dice.domain.connection.personal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.schema.Table;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.tools.StringToolbox;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Uses the datasource, jdbcTemplate and transaction template inherited from ServiceBase, and the
 * injected lookups service to turn dictionary ids into descriptions and back.
 */
public class PersonalDBImpl extends ServiceBase implements PersonalDB {
    private static final Logger   logger               = Logger.getLogger( PersonalDBImpl.class );
    /**
     * Separates the eight columns of each exported line; no delimiter follows the last column.
     */
    private static final char     EXPORT_COLUMN_DELIMITER     = '\t';
    /**
     * Stored in model_id and free_text in place of a null or blank value, since both columns are
     * part of the primary key built in init; readers turn it back into null.
     */
    public static final String    NO_LABEL             = "-";
    /**
     * Must be injected before use; it provides the code name and data library trees and resolves
     * dictionary ids read from icbcalcs_rw.
     */
    private              DICELookupsService lookupsService;



// Construction
    @Required
    public void setLookupsService( DICELookupsService lookupsService ) {
        this.lookupsService = lookupsService;
    }

    /**
     * Returns a support status instead of throwing: product check, then write check, then one-time
     * conversion. The product check comes first because CALL READONLY() is an H2 function and is
     * only tried once the product is known to be H2.
     */
    public PersonalDBSupport init() {
    // Check if class is adapted to connected DB
        // Retrieve DB product name
            try {
                // Reads the product name through a metadata callback, which opens and releases a
                // connection from the datasource.
                String dbProductName = (String) JdbcUtils.extractDatabaseMetaData( datasource, new DatabaseMetaDataCallback() {
                    @Override
                    public Object processMetaData( DatabaseMetaData dbmd ) throws SQLException {
                        return dbmd.getDatabaseProductName();
                    }
                } );
                logger.debug( "dbProductName="+dbProductName );
                // Only the exact name "H2" passes; any other product, or a null name, gives
                // NOT_SUPPORTED.
                if( !"H2".equals( dbProductName ) )
                    return PersonalDBSupport.NOT_SUPPORTED;
            } catch( MetaDataAccessException e ) {
                logger.warn( "Cannot retrieve DatabaseProductName from DatabaseMetaData" );
                return PersonalDBSupport.NOT_SUPPORTED;
            }

        // Check database not read-only
            try {
                // A null answer is treated like read-only, so the conversion below only runs when
                // H2 reports the database as writable.
                Boolean readOnly = jdbcTemplate.queryForObject( "CALL READONLY()", Boolean.class );
                logger.debug( "readOnly="+readOnly );
                if( readOnly==null || readOnly )
                    return PersonalDBSupport.NOT_WRITABLE;
            } catch( DataAccessException e ) {
                logger.error( "Cannot check if H2 is readonly", e );
                return PersonalDBSupport.NOT_SUPPORTED;
            }

    // Convert database if needed
        try {

        // Check if database needs to be converted
            String sql = "SELECT * FROM icbcalcs WHERE eval_id=''";
            // The query is run only to read the column names from the result metadata; its rows
            // are never read, so how many rows match the condition does not matter.
            boolean hasPersonalColumn = jdbcTemplate.query( sql, new ResultSetExtractor<Boolean>() {
                @Override
                public Boolean extractData( ResultSet rs ) throws SQLException, DataAccessException {
                    boolean hasPersonalColumn = false;
                    // JDBC column indexes are 1-based, hence the loop from 1 to the column count
                    // inclusive.
                    int     nbCols            = rs.getMetaData().getColumnCount();
                    for( int c=1;  c<=nbCols;  c++ )
                        if( "PERSONAL".equalsIgnoreCase( rs.getMetaData().getColumnName( c ) ) ) {
                            hasPersonalColumn = true;
                            break;
                        }
                    return hasPersonalColumn;
                }
            } );
            // After conversion, icbcalcs is a view that exposes a personal column, so on later
            // calls this test finds it and the conversion is not repeated.
            if( !hasPersonalColumn ) {
        // Convert ICBCALCS
            // Rename original table
                jdbcTemplate.execute( "ALTER TABLE icbcalcs RENAME TO icbcalcs_rw" );

            // Drop PK on original table
                jdbcTemplate.execute( "ALTER TABLE icbcalcs_rw DROP CONSTRAINT pk_icbcalcs" );

            // Add 'personal' column
                jdbcTemplate.execute( "ALTER TABLE icbcalcs_rw ADD COLUMN personal NUMBER(1)" );
                // All rows that existed before conversion are public, so they get personal=0;
                // filling the column and committing comes before the NOT NULL change, which would
                // fail on null values.
                jdbcTemplate.execute( "UPDATE icbcalcs_rw SET personal=0" );
                jdbcTemplate.execute( "COMMIT" );
                // Once every row holds 0 the column can be made NOT NULL, which lets it join the
                // new primary key below.
                jdbcTemplate.execute( "ALTER TABLE icbcalcs_rw ALTER COLUMN personal SET NOT NULL" );

            // Add updated PK on original table
                jdbcTemplate.execute( "ALTER TABLE icbcalcs_rw ADD CONSTRAINT pk_icbcalcs_rw PRIMARY KEY (eval_id, case_id, model_id, codename, library, free_text, personal)" );

            // Create view for reading Keff values
                String sqlView = "CREATE VIEW icbcalcs AS \n" +
                                 "SELECT \n" +
                                 "  t.eval_id, t.case_id, t.model_id, t.codename, t.library, t.free_text, \n" +
                                 "  t.personal, \n" +
                                 "  t.code_keff, t.code_keff_scale, t.code_dkeff, t.code_dkeff_scale, \n" +
                                 "  t.c_over_e \n" +
                                 "FROM icbcalcs_rw t \n" +
                                 "WHERE t.personal=( \n" +
                                 "  SELECT MAX(t2.personal) \n" +
                                 "  FROM icbcalcs_rw t2 \n" +
                                 "  WHERE t2.eval_id=t.eval_id AND t2.case_id=t.case_id ANd t2.model_id=t.model_id AND t2.codename=t.codename AND t2.library=t.library AND t2.free_text=t.free_text \n" +
                                 ")";
                // For each calculation key without the personal flag, the view keeps only the row
                // with the largest flag. With a public row (0) and a personal row (1) for the same
                // key it shows only the personal one; with only a public row it shows that row.
                jdbcTemplate.execute( sqlView );
            }
            // Also reached when the database was already converted and nothing was changed.
            return PersonalDBSupport.SUPPORTED;
        } catch( DataAccessException e ) {
            logger.error( "Cannot convert H2 database table ICBCALCS", e );
            return PersonalDBSupport.NOT_SUPPORTED;
        }
    }

// implements PersonalDB
    @Override
    public PersonalDBValidationValues getValidationValues() throws PersonalDBException {
        // The two database lookups wrap their DataAccessException in PersonalDBException; the code
        // name and library entries come from the lookups service trees.
        return new PersonalDBValidationValues(
                getCasesIdsXRefs(),
                getCasesIdsModels(),
                lookupsService.getCodeNamesTree().getDescendantEntries(),
                lookupsService.getDataLibrariesTree().getDescendantEntries()
        );
    }

    /**
     * Maps each main evaluation case to the cross-referenced evaluation case with the same case
     * number; if two rows give the same main case, the later row replaces the earlier one.
     */
    private Map<CritCaseId, CritCaseId> getCasesIdsXRefs() throws PersonalDBException {
        try {
            final Map<CritCaseId, CritCaseId> result = new HashMap<>();
            String sql = "SELECT main_eval_id, case_id, xref_eval_id FROM icbxrefs";
            jdbcTemplate.query( sql, new Object[]{ }, new RowCallbackHandler() {
                @Override
                public void processRow( ResultSet rs ) throws SQLException {
                    String      mainEvalIdStr  = rs.getString( 1 );
                    int         caseNumericId  = rs.getInt( 2 );
                    String      xrefEvalIdStr  = rs.getString( 3 );
                    // Both ids are built from the same case number; only the evaluation id
                    // differs.
                    CritCaseId mainEvalCaseId = CritCaseId.create( CritEvalId.valueOf(mainEvalIdStr), caseNumericId );
                    CritCaseId xrefEvalCaseId = CritCaseId.create( CritEvalId.valueOf(xrefEvalIdStr), caseNumericId );
                    result.put( mainEvalCaseId, xrefEvalCaseId );
                }
            } );
            return result;
        } catch( DataAccessException e ) {
            throw new PersonalDBException( "Cannot retrieve list of Evaluations XRefs", e );
        }
    }

    /**
     * Maps each case to its benchmark model ids; a stored "-" becomes null, so a case without a
     * named model has a null entry in its set.
     */
    private Map<CritCaseId, Set<String>> getCasesIdsModels() throws PersonalDBException {
        try {
            final Map<CritCaseId, Set<String>> result = new HashMap<>();
            String sql = "SELECT eval_id, case_id, model_id FROM icbmodels";
            jdbcTemplate.query( sql, new Object[]{ }, new RowCallbackHandler() {
                @Override
                public void processRow( ResultSet rs ) throws SQLException {
                    String      evalIdStr     = rs.getString( 1 );
                    int         caseNumericId = rs.getInt( 2 );
                    String      modelId       = rs.getString( 3 );
                    if( NO_LABEL.equals( modelId ) )
                        modelId = null;
                    CritCaseId caseId        = CritCaseId.create(CritEvalId.valueOf(evalIdStr), caseNumericId);
                    Set<String> models        = result.get( caseId );
                    // The set is created the first time a case appears and filled by later rows of
                    // the same case.
                    if( models==null )
                        result.put( caseId, models=new HashSet<String>() );
                    models.add( modelId );
                }
            } );
            return result;
        } catch( DataAccessException e ) {
            throw new PersonalDBException( "Cannot retrieve list of Cases and Benchmark Models", e );
        }
    }

    @Override
    public int getNbCalcs() throws PersonalDBException {
        try {
            // Counts personal rows in the underlying table rather than in the view, binding the
            // flag value as a Boolean parameter; COUNT always returns one row, so the result is
            // never empty.
            return jdbcTemplate.queryForObject( "SELECT COUNT(1) FROM icbcalcs_rw WHERE personal=?", Integer.class, Boolean.TRUE );
        } catch( DataAccessException e ) {
            throw new PersonalDBException( "Cannot retrieve number of personal Keff values", e );
        }
    }

    @Override
    public void clear() throws PersonalDBException {
        try {
            // The three deletions run in one transaction. A TransactionException is reported with
            // its most specific cause, and any other runtime failure is wrapped as it is.
            getTransactionTemplate().execute( new TransactionCallbackWithoutResult() {
                @Override
                public void doInTransactionWithoutResult( TransactionStatus status ) {
                    // Personal rows are deleted first, so dictionary entries used only by them
                    // become unused and are removed by the two calls that follow.
                    clearCalcs();
                    clearUnusedDicEntries( "codename", "codename" );
                    clearUnusedDicEntries( "library", "library" );
                }
            } );
        } catch( TransactionException e ) {
            throw new PersonalDBException( "Clearing personal Keff values failed", e.getMostSpecificCause() );
        } catch( RuntimeException e ) {
            throw new PersonalDBException( "Clearing personal Keff values failed", e );
        }
    }

    private void clearCalcs() {
        // Deletes every row whose flag is not 0, leaving only the public rows.
        jdbcTemplate.execute( "DELETE FROM icbcalcs_rw WHERE personal <> 0" );
    }

    /**
     * typeName selects the schema columns whose values are keys of this dictionary; dicName
     * selects the dictionary rows and edges to prune.
     */
    private void clearUnusedDicEntries( String typeName, String dicName ) {
        // Disable referential integrity
            String sqlDisableConstraints = "SET REFERENTIAL_INTEGRITY FALSE";
            // Referential checks are switched off because entries and their edges are deleted in
            // separate statements, and between them the edges still point at removed entries.
            jdbcTemplate.execute( sqlDisableConstraints );

        // Delete unused dic entries
            String unionQuery     = buildSQLUsedDicEntries( typeName );
            // Keeps an entry that appears in any column of the given type, or that is the target
            // of no edge. Example: entry 121 referenced by no table column, with edges root->121
            // and 121->121, is deleted; an entry that no edge targets is kept.
            String sqlDeleteEntries = "DELETE FROM icbdics \n" +
                                      " WHERE dicname='"+dicName+"' \n" +
                                      " AND dickey NOT IN \n" +
                                      " ("+unionQuery+" UNION (SELECT dickey FROM icbdics WHERE dicname='"+dicName+"' MINUS SELECT to_id FROM icbdicedges))";
            jdbcTemplate.execute( sqlDeleteEntries );

        // Delete edges for unused dic entries
            String sqlDeleteEdgesUnusedTo = "DELETE FROM icbdicedges \n" +
                                            " WHERE (from_id IN \n" +
                                            " (SELECT dickey FROM icbdics WHERE dicname='"+dicName+"') AND to_id NOT IN (SELECT dickey FROM icbdics WHERE dicname='"+dicName+"'))";
            // Removes edges that start at an entry of this dictionary and point at a key no longer
            // in it, such as root->121 after entry 121 was deleted above.
            jdbcTemplate.execute( sqlDeleteEdgesUnusedTo );

        // Enable again referential integrity
            String sqlEnableConstraints = "SET REFERENTIAL_INTEGRITY TRUE";
            jdbcTemplate.execute( sqlEnableConstraints );

    }

    /**
     * Builds one SELECT DISTINCT per column of the given type, across the tables the schema
     * reports as using that type. The set drops duplicate selects, and the order of the UNION
     * branches does not change the combined result.
     */
    private String buildSQLUsedDicEntries( String typeName ) {
        Schema        critSchema  = CritSchema.getInstance();
        Set<String> typeSelects = new HashSet();
        for( Table table : critSchema.getTablesUsingType( typeName ) ) {
            for( Column col : table.getColumns() ) {
                if( typeName.equals( col.getType() ) ) {
                    typeSelects.add( "(SELECT DISTINCT "+col.getId()+" FROM "+table.getId()+") \n" );
                }
            }
        }
        return StringToolbox.join( " UNION \n", typeSelects );
    }

    /**
     * Lists the ids of stored personal calculations per case. Codes and libraries are turned into
     * descriptions and "-" into null, so the ids compare equal to the ids that store receives.
     */
    private Map<CritCaseId, Set<PersCalculationId>> listPersCalculationIds() {
        final Map<CritCaseId, Set<PersCalculationId>> result = new HashMap<>();
        jdbcTemplate.query(
                "SELECT eval_id, case_id, model_id, codename, library, free_text FROM icbcalcs_rw WHERE personal=1",
                new RowCallbackHandler() {
                    @Override
                    public void processRow( ResultSet rs ) throws SQLException {
                        // The counter reads columns in the order of the SELECT list, so reordering
                        // the selected columns requires no other change here, but adding one does.
                        int c=1;
                        CritEvalId    evalId         = CritEvalId.valueOf(rs.getString( c++ ));
                        int           caseNumId      = rs.getInt( c++ );
                        String        modelId        = rs.getString( c++ );
                        if( NO_LABEL.equals( modelId ) )
                            modelId = null;
                        String        codeNameStr    = lookupsService.getCodeName( rs.getInt( c++ ) ).getDescr();
                        String        dataLibraryStr = lookupsService.getDataLibrary( rs.getInt( c++ ) ).getDescr();
                        String        freeText       = rs.getString( c++ );
                        if( NO_LABEL.equals( freeText ) )
                            freeText = null;

                        CritCaseId   caseId = CritCaseId.create(evalId, caseNumId);
                        PersCalculationId calcId = new PersCalculationId( modelId, codeNameStr, dataLibraryStr, freeText );
                        Set<PersCalculationId> set = result.get( caseId );
                        if( set==null )
                            result.put( caseId, set=new HashSet<PersCalculationId>() );
                        set.add( calcId );
                    }
                } );

        return result;
    }

    /**
     * Like listPersCalculationIds but also reads Keff and delta Keff. The TreeMap sorts cases by
     * CritCaseId's ordering; within a case the list keeps the order in which the database returns
     * rows, since the query has no ORDER BY.
     */
    private SortedMap<CritCaseId, List<PersCalculation>> listPersCalculations() {
        final SortedMap<CritCaseId, List<PersCalculation>> result = new TreeMap<>();
        jdbcTemplate.query(
                " SELECT eval_id, case_id, model_id, codename, library, free_text, \n" +
                " code_keff, code_dkeff \n" +
                " FROM icbcalcs_rw \n" +
                " WHERE personal = 1 \n",    // Only get stored values, never public ones
                // Store result for each case
                new RowCallbackHandler() {
                    @Override
                    public void processRow( ResultSet rs ) throws SQLException {
                        int c=1;
                        CritEvalId    evalId         = CritEvalId.valueOf(rs.getString( c++ ));
                        int           caseNumId      = rs.getInt( c++ );
                        String        modelId        = rs.getString( c++ );
                        if( NO_LABEL.equals( modelId ) )
                            modelId = null;
                        String        codeNameStr    = lookupsService.getCodeName( rs.getInt( c++ ) ).getDescr();
                        String        dataLibraryStr = lookupsService.getDataLibrary( rs.getInt( c++ ) ).getDescr();
                        String        freeText       = rs.getString( c++ );
                        if( NO_LABEL.equals( freeText ) )
                            freeText = null;
                        BigDecimal    codKeff        = rs.getBigDecimal( c++ );
                        BigDecimal    codDeltaKeff   = rs.getBigDecimal( c++ );

                        CritCaseId     caseId = CritCaseId.create(evalId, caseNumId);
                        PersCalculationId calcId = new PersCalculationId( modelId, codeNameStr, dataLibraryStr, freeText );
                        PersCalculation   calc   = new PersCalculation( calcId, codKeff, codDeltaKeff );
                        List<PersCalculation> list = result.get( caseId );
                        if( list==null )
                            result.put( caseId, list=new ArrayList<PersCalculation>() );
                        list.add( calc );
                    }
                } );

        return result;
    }

    /**
     * Adds a new code name entry, links it from the root of the code names tree with a direct edge
     * and to itself with a non-direct edge, and returns it without changing the lookups service.
     */
    private CodeName createCodeName( String descr ) {
        int rootId = lookupsService.getCodeNamesTree().getItem().getId();
        int id     = createDicKey( CodeName.DIC.getDicName(), descr );
        getOrCreateEdge( rootId, id, true );
        getOrCreateEdge( id, id, false );
        return new CodeName( id, descr );
    }

    /**
     * Same steps as createCodeName, applied to the data libraries dictionary and its tree root.
     */
    private DataLibrary createDataLibrary( String descr ) {
        int rootId = lookupsService.getDataLibrariesTree().getItem().getId();
        int id     = createDicKey( DataLibrary.DIC.getDicName(), descr );
        getOrCreateEdge( rootId, id, true );
        getOrCreateEdge( id, id, false );
        return new DataLibrary( id, descr );
    }

    private int createDicKey( String dicName, String descr ) {
        if( dicName==null )
            throw new IllegalArgumentException( "dicName is null" );
        if( descr==null )
            throw new IllegalArgumentException( "descr is null" );
        // The new key is one more than the largest key across all dictionaries, not only this one,
        // so keys stay unique over the whole icbdics table; for example, a maximum of 120 gives
        // 121.
        int  newDicKey     = jdbcTemplate.queryForObject( "SELECT MAX(dickey)+1 FROM icbdics", Integer.class );
        String sql          = "INSERT INTO icbdics (dickey, dicname, descr) VALUES (?, ?, ?)";
        int    nbRowsUpdated = jdbcTemplate.update( sql, newDicKey, dicName, descr );
        // The insert must affect exactly one row, otherwise an exception is thrown, which rolls
        // back the enclosing store transaction.
        if( nbRowsUpdated != 1 )
            throw new JdbcUpdateAffectedIncorrectNumberOfRowsException( sql, 1, nbRowsUpdated );
        return newDicKey;
    }

    /**
     * Creates the edge, or sets its direct flag if it already exists; more than one existing edge
     * for the pair throws instead of choosing one.
     */
    private void getOrCreateEdge( int fromId, int toId, boolean direct ) {
        String sql = "SELECT COUNT(1) FROM icbdicedges WHERE from_id=? AND to_id=?";
        Integer found = jdbcTemplate.queryForObject( sql, Integer.class, fromId, toId );
        if( found!=0 && found!=1 )
            throw new IncorrectResultSizeDataAccessException( "Edge "+fromId+" -> "+toId+"("+direct+")", 1, found );
        if( found==0 ) {                    // Create edge
            String sqlInsert = "INSERT INTO icbdicedges(from_id, to_id, direct) VALUES (?, ?, ?)";
            int nbRowsInserted = jdbcTemplate.update(sqlInsert, fromId, toId, direct);
            if( nbRowsInserted != 1 )
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsInserted);
        } else if( found==1 ) {             // Update existing edge
            String sqlUpdate = "UPDATE icbdicedges SET direct=? WHERE from_id=? AND to_id=?";
            int nbRowsUpdated = jdbcTemplate.update( sqlUpdate, direct, fromId, toId );
            if( nbRowsUpdated != 1 )
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException( sql, 1, nbRowsUpdated );
        }
    }

    @Override
    public void store( final Map<CritCaseId, Map<PersCalculationId,PersCalculation>> newCalcs ) throws PersonalDBException {
        try {
            getTransactionTemplate().execute( new TransactionCallbackWithoutResult() {
                    @Override
                    public void doInTransactionWithoutResult( TransactionStatus status ) {
                        storeImpl( newCalcs );
                    }
            } );
        } catch( TransactionException e ) {
            throw new PersonalDBException( "Store personal Keff values failed", e.getMostSpecificCause() );
        } catch( RuntimeException e ) {
            throw new PersonalDBException( "Store personal Keff values failed", e );
        }
    }

    /**
     * Runs inside the transaction opened by store. Description-to-entry maps are built once and
     * extended with each new entry, so a new description used by several calculations creates only
     * one dictionary entry. Each calculation is then updated if already stored as personal,
     * otherwise inserted.
     */
    private void storeImpl( final Map<CritCaseId, Map<PersCalculationId,PersCalculation>> newCalcs ) {
    // Create maps of existing entries in dictionnaries
        Map<String, CodeName> strToCodeNameMap = new HashMap<>();
        for( CodeName cn : lookupsService.getCodeNamesTree().getDescendantEntries() )
            strToCodeNameMap.put( cn.getDescr(), cn );
        Map<String, DataLibrary> strToDataLibraryMap = new HashMap<>();
        for( DataLibrary dl : lookupsService.getDataLibrariesTree().getDescendantEntries() )
            strToDataLibraryMap.put( dl.getDescr(), dl );

    // List already existing personal calculations
        Map<CritCaseId, Set<PersCalculationId>> storedCalcs = listPersCalculationIds();

    // Insert/update each calc in personal DB
        for( Map.Entry<CritCaseId,Map<PersCalculationId,PersCalculation>> enCase : newCalcs.entrySet() ) {
            CritCaseId   caseId        = enCase.getKey();
            Set<PersCalculationId> storedCalcIds = storedCalcs.get( caseId );
            // A case with no stored personal rows gets an empty set, so all of its calculations
            // are inserted.
            if( storedCalcIds==null )
                storedCalcIds = Collections.emptySet();

            for( Map.Entry<PersCalculationId, PersCalculation> enCalc : enCase.getValue().entrySet() ) {
                PersCalculationId calcId    = enCalc.getKey();
                PersCalculation   calc      = enCalc.getValue();
                String         codeNameStr = calcId.getCodeName();
                String         dataLibraryStr = calcId.getDataLibrary();

            // Make sure we retrieve IDS
                CodeName codeName = strToCodeNameMap.get( codeNameStr );
                if( codeName==null ) {
                    codeName = createCodeName( codeNameStr );
                    strToCodeNameMap.put( codeNameStr, codeName );
                }
                DataLibrary dataLibrary = strToDataLibraryMap.get( dataLibraryStr );
                if( dataLibrary==null ) {
                    dataLibrary = createDataLibrary( dataLibraryStr );
                    strToDataLibraryMap.put( dataLibraryStr, dataLibrary );
                }

            // Prepare statement parameters
                String     dbEvalId = caseId.getEvalId().toString();
                int        dbCaseId = caseId.getNumber();
                // A null, empty or all-blank model id is stored as "-"; free text follows the same
                // rule two lines below.
                String     dbModelId = calcId.getBenchmarkModel() != null && calcId.getBenchmarkModel().trim().length()>0 ? calcId.getBenchmarkModel() : NO_LABEL;
                int        dbCode    = codeName.getId();
                int        dbLibrary = dataLibrary.getId();
                String     dbFreeText = calcId.getFreeText() != null && calcId.getFreeText().trim().length()>0 ? calcId.getFreeText() : NO_LABEL;
                BigDecimal dbCodeKeff = calc.getCodeKeff();
                // The scale of each value is written to its own column, for example 1.00050 has
                // scale 5; a null value gets a null scale.
                Integer    dbCodeKeffScale = calc.getCodeKeff()!=null ? calc.getCodeKeff().scale() : null;
                BigDecimal dbCodeDeltaKeff = calc.getCodeDeltaKeff();
                Integer    dbCodeDeltaKeffScale = calc.getCodeDeltaKeff()!=null ? calc.getCodeDeltaKeff().scale() : null;
            // Insert / update Keff/dKeff values for specific codename / library / free text criterias
                if( storedCalcIds.contains( calcId ) ) {        // Calc box already exists -> Update
                // UPDATE ICBCALCS_RW
                    String sqlUpdate = "UPDATE icbcalcs_rw SET code_keff=?, code_keff_scale=?, code_dkeff=?, code_dkeff_scale=?, \n" +
                                       "  c_over_e=? / (SELECT keff FROM icbmodels m WHERE m.eval_id=? AND m.case_id=? AND m.model_id=?) \n" +
                                       "WHERE eval_id=? AND case_id=? AND model_id=? AND codename=? AND library=? AND free_text=? AND personal=?";
                    // c_over_e is computed in SQL as code Keff divided by the benchmark Keff of
                    // the same evaluation, case and model in icbmodels, for example 1.002 / 1.000
                    // = 1.002. If no model row matches or code Keff is null, the result is NULL.
                    jdbcTemplate.update(sqlUpdate,
                            // Values to Write
                            dbCodeKeff, dbCodeKeffScale, dbCodeDeltaKeff, dbCodeDeltaKeffScale,
                            dbCodeKeff, dbEvalId, dbCaseId, dbModelId, // C/E
                            // Key
                            dbEvalId, dbCaseId, dbModelId, dbCode, dbLibrary, dbFreeText, Boolean.TRUE
                    );
                } else {                                         // Calc box does not exist -> Insert
                // INSERT INTO ICBCALCS_RW
                    String sqlInsert = "INSERT INTO icbcalcs_rw (" +
                            "eval_id, case_id, model_id, codename, library, free_text, personal, " +     // Calc Box
                            "code_keff, code_keff_scale, code_dkeff, code_dkeff_scale, c_over_e) " +                           // Values
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,? / (SELECT keff FROM icbmodels m WHERE m.eval_id=? AND m.case_id=? AND m.model_id=?))";
                    // The row is stored with personal set to true, so the icbcalcs view shows it
                    // instead of a public row with the same key; c_over_e is computed exactly as
                    // in the update.
                    jdbcTemplate.update( sqlInsert,
                            dbEvalId, dbCaseId, dbModelId, dbCode, dbLibrary, dbFreeText, Boolean.TRUE,
                            dbCodeKeff, dbCodeKeffScale, dbCodeDeltaKeff, dbCodeDeltaKeffScale,
                            dbCodeKeff, dbEvalId, dbCaseId, dbModelId
                    );
                }
            }
        }
    }

    @Override
    public void export( File exportFile ) throws PersonalDBException {
        try  {
            // The writer uses the platform default charset and is closed by try-with-resources
            // even when writing fails; an existing file is replaced.
            try (BufferedWriter bw = Files.newBufferedWriter( exportFile.toPath(), Charset.defaultCharset() ) ) {
                // Only personal rows are exported, grouped by case in sorted case order.
                SortedMap<CritCaseId, List<PersCalculation>> storedCalcs = listPersCalculations();

                for( Map.Entry<CritCaseId, List<PersCalculation>> entry : storedCalcs.entrySet() ) {
                    CritCaseId critCaseId = entry.getKey();
                    for( PersCalculation pc : entry.getValue() ) {
                        StringBuilder sb = new StringBuilder();
                        sb.append( critCaseId.getEvalId() ).append( EXPORT_COLUMN_DELIMITER );
                        sb.append( StringToolbox.rightJustisfy( critCaseId.getNumber(), 3, '0' ) ).append( EXPORT_COLUMN_DELIMITER );
                        // A null model id or free text is written as an empty column, keeping
                        // eight columns on every line.
                        sb.append( pc.getId().getBenchmarkModel() != null ? pc.getId().getBenchmarkModel() : "" ).append( EXPORT_COLUMN_DELIMITER );
                        sb.append( pc.getId().getCodeName() ).append( EXPORT_COLUMN_DELIMITER );
                        sb.append( pc.getId().getDataLibrary() ).append( EXPORT_COLUMN_DELIMITER );
                        sb.append( pc.getId().getFreeText() != null ? pc.getId().getFreeText() : "" ).append( EXPORT_COLUMN_DELIMITER );
                        sb.append( pc.getCodeKeff() ).append( EXPORT_COLUMN_DELIMITER );
                        // A null delta Keff is written as an empty last column.
                        sb.append( pc.getCodeDeltaKeff() != null ? pc.getCodeDeltaKeff().toString() : "" );

                        bw.write( sb.toString() );
                        bw.newLine();
                    }
                }
            }
        } catch( IOException e ) {
            // Only write errors are wrapped here; a DataAccessException thrown while reading the
            // rows is unchecked and leaves this method unchanged.
            throw new PersonalDBException( "Cannot write personal data to file", e );
        }
    }

}
