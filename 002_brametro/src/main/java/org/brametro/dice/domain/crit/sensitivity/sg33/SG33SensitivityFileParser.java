/*
 * Reads a fixed-width text file of tables into an SG33SensitivityFile. parse is a three-state
 * machine. TABLE_HEADER waits for a "# Data:" line that names the table, COLUMNS_HEADERS collects
 * header lines until a "#-I2--" marker or a numeric row, and TABLE collects rows until a "#" line.
 * At that point column widths are inferred from the blank positions of the data rows, headers and
 * rows are cut at those widths, and the transposed data becomes a Table. main, recursiveTest and
 * test walk a folder and report per file whether parsing succeeded.
 */
package org.brametro.dice.domain.crit.sensitivity.sg33;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.tools.StringToolbox;

public class SG33SensitivityFileParser {
	public static void main(String[] args) {
		try{
			File f = new File("W:\\html\\science\\wpec\\sg33\\benchmark\\");
			recursiveTest(f);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private static void recursiveTest(File folder){
		File[] f = folder.listFiles();
		for (int i=0; i<f.length; i++){
			if (f[i].isDirectory()){
				recursiveTest(f[i]);
			}else{
				// Only files whose lower-cased names contain "sens" or "nuclear_data" are parsed.
				if ((f[i].getName().toLowerCase()).contains("sens") || (f[i].getName().toLowerCase()).contains("nuclear_data")) {
					test(f[i]);
				}
			}
		}
	}
	/**
	 * Every throwable is caught per file, so one bad file does not stop the folder walk.
	 */
	private static void test(File f) {
		try{
			parse(f);
			System.out.println(f.toString()+" -> Parsed");
		}catch(Throwable t){
			System.err.println(f.toString()+" -> "+t.toString());
		}
	}
	
	private enum ExpectedPart {
		TABLE_HEADER,
		COLUMNS_HEADERS,
		TABLE
	}
	/**
	 * Throws SensitivityFormatException when a non-comment line comes where a header is expected,
	 * or when no table was added. A table whose rows fail to split or parse as numbers is reported
	 * on stderr and skipped.
	 */
	public static SG33SensitivityFile parse(File f) throws IOException, SensitivityFormatException {
		SG33SensitivityFile result = new SG33SensitivityFile();
		LineNumberReader r = new LineNumberReader(new BufferedReader(new FileReader(f)));
		ExpectedPart expected = ExpectedPart.TABLE_HEADER;
		try{
			Pattern patHeaderSens = Pattern.compile("# *Data: *Sensitivity *of *I=(.*) to p=(.*)");
			// This pattern also matches sensitivity headers, so it is tested only after
			// patHeaderSens fails.
			Pattern patHeaderNucData = Pattern.compile("# *Data:(.*)");
			// Once a nuclear-data header is seen, this flag stays set for every later table in the
			// same file.
			boolean isNuclearData = false;
			// These widths are replaced by guessColumnsWidths before any split uses them.
			int[] columnsWidths = new int[]{5, 15, 12};
			SG33SensitivityFile.TableId tableId = null;
			List<String> columnsHeadersLines = null;
			List<String> dataTableLines = null;
			String line;
			double[][] dataTableSplit;
			String[] dataHeaders;
	    	while ((line = r.readLine()) != null) {
	    		// A lone "#" is skipped everywhere in sensitivity mode. In nuclear-data mode it is
	    		// kept while in TABLE, where it ends the table.
	    		if (isNuclearData) {
	    			if (expected != ExpectedPart.TABLE && line.trim().equals("#")) {
	    				continue;
	    			}
	    		} else {
	    			if (line.trim().equals("#")) {
	    				continue;
	    			}
	    		}
				line = StringToolbox.trimRight(line);
				switch(expected) {
				case COLUMNS_HEADERS:
					// The line that triggers the switch is a "#-I2--" marker, which is not stored,
					// or a purely numeric line, which is stored as the first data row.
					if (line.startsWith("#-I2--") || line.matches("[0-9.Ee+\\- ]+")) {
						expected = ExpectedPart.TABLE;
						dataTableLines = new ArrayList<String>();
						if (!line.startsWith("#-I2--")) {
							dataTableLines.add(line);
						}
					} else {
						// Headers may span several lines. Each line is kept so that its cells can
						// be joined column by column later.
						columnsHeadersLines.add(line);
					}
					break;
				case TABLE:
					if (line.startsWith("#")) {
						if (!isNuclearData) {
							// In sensitivity mode the line after the terminator is read and
							// discarded. Reaching the end of the file there is an error.
							line = r.readLine();
							if (line == null) {
								throw new EOFException("EOF while skiping 'Sum over energy' line at line "+r.getLineNumber());
							}
						}
						try{
							// Widths come from the data rows only and are then applied to the
							// header lines as well.
							columnsWidths = guessColumnsWidths(dataTableLines);
							
							String[][] columnsHeadersSplit = new String[columnsHeadersLines.size()][];
							int maxNbHeaderColumns = 0;
							// splitColumns returns one cell per width, so every header row has
							// columnsWidths.length cells.
							for (int i=0; i<columnsHeadersSplit.length; i++) {
								columnsHeadersSplit[i] = splitColumns(columnsHeadersLines.get(i), columnsWidths);
								maxNbHeaderColumns = Math.max(maxNbHeaderColumns, columnsHeadersSplit[i].length);
							}
							String[] headers = new String[maxNbHeaderColumns];
							// Header i joins cell i of each header line with spaces, for example
							// "Upper" and "Energy" give "Upper Energy". In nuclear-data mode the
							// first header line is left out.
							for (int i=0; i<headers.length; i++) {
								StringBuilder sb = new StringBuilder();
								int jBegin = isNuclearData ? 1 : 0;
								for (int j=jBegin; j<columnsHeadersSplit.length; j++) {
									if (j > jBegin) {
										sb.append(' ');
									}
									if (i < columnsHeadersSplit[j].length) {
										sb.append(columnsHeadersSplit[j][i]);
									}
								}
								headers[i] = sb.toString();
								// Column 2 always gets a fixed name, whatever its header cells
								// held.
								if (i == 2) {
									if (isNuclearData) {
										headers[i] = "MF3/MT1 (barn)";
									} else {
										headers[i] = "Sum over data";
									}
								}
								headers[i] = headers[i].replace(" (no-dim)", "");
							}
							if (isNuclearData) {
								// Nuclear-data columns from index 2 alternate value and
								// uncertainty, so every other header is a name. For example, 8
								// headers give (8-2)/2 = 3 names, taken from indices 2, 4 and 6.
								dataHeaders = new String[(headers.length-2)/2];
								for (int i=0; i<dataHeaders.length; i++) {
									dataHeaders[i] = headers[2+i*2];
								}
							} else {
								dataHeaders = new String[headers.length-2];
								System.arraycopy(headers, 2, dataHeaders, 0, dataHeaders.length);
							}
							
							dataTableSplit = new double[dataTableLines.size()][];
							for (int i=0; i<dataTableSplit.length; i++) {
								String[] cells = splitColumns(dataTableLines.get(i), columnsWidths);
								dataTableSplit[i] = new double[cells.length];
								for (int j=0; j<cells.length; j++) {
									// Blank cells become 0.0. Unparsable text throws
									// NumberFormatException, which is caught below.
									if (cells[j].length() > 0) {
										dataTableSplit[i][j] = Double.parseDouble(cells[j]);
									} else {
										dataTableSplit[i][j] = 0.0;
									}
								}
							}
							
							int nbGroups = dataTableSplit.length;
							// Column 1 of each row supplies one group value, and 1e-5 is appended
							// as a final entry. For example, 33 rows give 34 entries.
							double[] groups = new double[nbGroups+1];
							for (int i=0; i<nbGroups; i++) {
								groups[i] = dataTableSplit[i][1];
							}
							groups[nbGroups] = 1e-5;
							
							//transpose!
							double[][] values = new double[dataHeaders.length][nbGroups];
							double[][] relativeUncertainties = new double[dataHeaders.length][nbGroups];
							for (int iCol=0; iCol<values.length; iCol++) {
								values[iCol] = new double[nbGroups];
								relativeUncertainties[iCol] = new double[nbGroups];
							}
							// In nuclear-data mode, name k reads its value from cell 2+2k and its
							// uncertainty from cell 2+2k+1, so k=1 uses cells 4 and 5. Sensitivity
							// tables take cell 2+k and have no uncertainty, hence NaN.
							for (int iGrp=0; iGrp<nbGroups; iGrp++) {
								for (int iCol=0; iCol<dataHeaders.length; iCol++) {
									if (isNuclearData) {
										values[iCol][iGrp] = dataTableSplit[iGrp][2+iCol*2];
										relativeUncertainties[iCol][iGrp] = dataTableSplit[iGrp][2+iCol*2+1];
									}else {
										values[iCol][iGrp] = dataTableSplit[iGrp][2+iCol];
										relativeUncertainties[iCol][iGrp] = Double.NaN;
									}
								}
							}
							
							SG33SensitivityFile.Table table = new SG33SensitivityFile.Table(tableId, dataHeaders, groups, values, relativeUncertainties);
							// A duplicate id raises IllegalArgumentException, which neither catch
							// below handles, so it leaves parse after the reader is closed.
							result.addTable(table);
						}catch(IndexOutOfBoundsException e){
							// The table is dropped but parsing goes on, and the state still
							// returns to TABLE_HEADER.
							System.err.println(tableId.toString()+" (line "+r.getLineNumber()+") not parsed : "+e.toString());
						}catch(NumberFormatException e){
							System.err.println(tableId.toString()+" (line "+r.getLineNumber()+") not parsed : "+e.toString());
						}

						expected = ExpectedPart.TABLE_HEADER;
					} else {
						dataTableLines.add(line);
					}
					break;
				case TABLE_HEADER:
					Matcher matHeaderSens = patHeaderSens.matcher(line);
					Matcher matHeaderNucData = patHeaderNucData.matcher(line);
					if (matHeaderSens.matches()) {
						String id1 = matHeaderSens.group(1).trim();
						String id2 = matHeaderSens.group(2).trim();
						tableId = new SG33SensitivityFile.TableId(id1, id2);
						expected = ExpectedPart.COLUMNS_HEADERS;
						columnsHeadersLines = new ArrayList<String>();
					} else if (matHeaderNucData.matches()){
						String id = matHeaderNucData.group(1).trim();
						// Nuclear-data tables share the fixed parameter "NuclearData", and the
						// header text serves as the isotope.
						tableId = new SG33SensitivityFile.TableId("NuclearData", id);
						isNuclearData = true;
						expected = ExpectedPart.COLUMNS_HEADERS;
						columnsHeadersLines = new ArrayList<String>();
					}else if (line.startsWith("#")) {
						// other comment lines before a header are skipped
					} else {
						throw new SensitivityFormatException("Header not found (before line "+r.getLineNumber()+")");
					}
					break;
				default:
					throw new IllegalStateException("Unexpected expectedPart : "+expected);
				}
			}
		}finally {
			if (r != null) {
				r.close();
			}
		}
		// A file whose every table was skipped also ends here.
		if (result.getParameters().isEmpty()) {
			throw new SensitivityFormatException("Nothing parsed");
		}
		return result;
	}
	
	/**
	 * Cuts a line at fixed widths and always returns cols.length trimmed cells. With line "  1
	 * 2.5" and widths {3,5}, it gives "1" and "2.5". A cell starting exactly at the end of the
	 * line is empty. A cell starting past the end throws StringIndexOutOfBoundsException, which
	 * parse catches as IndexOutOfBoundsException.
	 */
	private static String[] splitColumns(String line, int[] cols){
        String[] result = new String[cols.length];
        int iBegin = 0;
        for (int i=0; i<cols.length; i++) {
            int iEnd = Math.min(line.length(), iBegin+cols[i]);
            result[i] = line.substring(iBegin, iEnd).trim();
            iBegin += cols[i];
        }
        return result;
	}
	
	@Deprecated
	private static String[] splitColumnsRepeat(String line, int[] cols){
        List<String> list = new ArrayList<String>();
        int iBegin = 0;
        int i = 0;
        do {
            int idxCols = (i >= cols.length) ? cols.length - 1 : i;
            int iEnd = Math.min(line.length(), iBegin+cols[idxCols]);
            list.add(line.substring(iBegin, iEnd).trim());
            iBegin += cols[idxCols];
            i++;
        } while (iBegin <= line.length());
        return list.toArray(new String[0]);
	}
	
    /**
     * A position that holds a space in every line separates columns. Each width runs from the
     * previous boundary to the next all-space position that follows a non-space, so leading spaces
     * belong to the column after them. Lines " 1  22" and " 3  44" give {2,4}. With no lines,
     * maxLength is 0 and indexing position 0 throws ArrayIndexOutOfBoundsException, which parse
     * catches.
     */
    private static int[] guessColumnsWidths(List<String> lines) {
        int maxLength = 0;
        for (String line : lines) {
            maxLength = Math.max(maxLength, line.length());
        }
        boolean[] columnFullOfSpaces = new boolean[maxLength];
        Arrays.fill(columnFullOfSpaces, true);
        // Only ' ' counts as blank, so a tab marks its position as occupied. Positions past the
        // end of a shorter line stay blank.
        for (String line : lines) {
        	char[] chs = line.toCharArray();
            for (int c=0; c<chs.length; c++) {
            	if (chs[c] != ' ') {
            		columnFullOfSpaces[c] = false;
            	}
            }
        }
        List<Integer> widths = new ArrayList<Integer>();
        boolean inColumn = !columnFullOfSpaces[0];
        int iBegin = 0;
        for (int c=1; c<columnFullOfSpaces.length; c++) {
        	if (columnFullOfSpaces[c]) {
        		if (inColumn) {
        			widths.add(c-iBegin);
        			iBegin = c;
        			inColumn = false;
        		}
			} else {
				if (!inColumn) {
					inColumn = true;
				}
			}
        }
        // The last column always extends to the longest line's length.
        widths.add(maxLength-iBegin);
        int[] result = new int[widths.size()];
        for (int i=0; i<result.length; i++) {
            result[i] = widths.get(i).intValue();
        }
        return result;
    }
}
