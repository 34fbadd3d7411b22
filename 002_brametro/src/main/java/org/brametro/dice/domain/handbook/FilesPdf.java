package org.brametro.dice.domain.handbook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Static helpers that find an evaluation PDF by building candidate paths under the handbook's
 * volume folders and keeping the ones that exist on disk.
 */
public class FilesPdf
{
    /** LOGGER. */
    private static final Logger logger = Logger.getLogger(FilesPdf.class);

    /** The suffixes for folders containing eval. */
    private static final String[] SUBFOLDER_SUFFIXES = new String[]{"", " X-REF", " REJECTED", " TBP"};

    /**
     * Only static members, so there are no instances.
     */
    private FilesPdf()
    {
    }

    /**
     * @param handbookPath The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param evalId       A criticality evaluation identifier.
     * @return The associated evaluation file.
     */
    public static File getEvaluationFile(File handbookPath, CritEvalId evalId)
    {
        return getEvaluationFile(handbookPath, evalId, false);
    }

    /**
     * @param handbookPath The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param evalId       A criticality evaluation identifier.
     * @return The associated spectra file.
     */
    public static File getSpectraFile(File handbookPath, CritEvalId evalId)
    {
        return getEvaluationFile(handbookPath, evalId, true);
    }


    /**
     * @param handbookPath The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param evalId       A criticality evaluation identifier.
     * @param spectraPDF   Whether to search the spectra PDF (file name prefixed with 'S') instead of the evaluation PDF.
     * @return The associated evaluation file, or {@code null} if none is found.
     */
    private static File getEvaluationFile(File handbookPath, CritEvalId evalId, boolean spectraPDF)
    {
        // Example of PDF path
        // VOLUME I\<short id>\<Short id>.pdf
        StringBuilder sbFilePath = new StringBuilder();
        // The volume path always ends with a separator, so later pieces are appended without a
        // leading one.
        sbFilePath.append(handbookPath);
        sbFilePath.append(File.separator);
        sbFilePath.append("VOLUME ");
        // This volume numbering must stay in step with getCritVolume, which the spectra-input
        // check uses.
        switch (evalId.getFissileMaterial())
        {
            case PU:
                sbFilePath.append('I');
                break;

            case HEU:
                sbFilePath.append("II");
                break;

            case IEU:
                sbFilePath.append("III");
                break;

            case LEU:
                sbFilePath.append("IV");
                break;

            case U233:
                sbFilePath.append('V');
                break;

            case MIX:
                sbFilePath.append("VI");
                break;

            case SPEC:
                sbFilePath.append("VII");
                break;

            default:
                // An unmapped material gives a "VOLUME ?" path that never matches, so the lookup
                // logs a warning and returns null. getCritVolume throws instead.
                sbFilePath.append('?');
                break;
        }
        sbFilePath.append(File.separator);
        String volumePath = sbFilePath.toString();

        String subfolderShort = evalId.toShortString();
        String subfolder = evalId.toString();

        String pdfFileName = evalId.toShortString();
        // Lower-casing happens before the spectra prefix, so 'S' stays upper case. For short id
        // "AB-01", the evaluation file is "Ab-01.pdf" and the spectra file is "Sab-01.pdf".
        StringBuilder sbPdfFileName = new StringBuilder(pdfFileName.toLowerCase());
        if (spectraPDF)
        {
            sbPdfFileName.insert(0, 'S');
        }
        // An empty short id makes charAt(0) throw, since there is no first character.
        sbPdfFileName.setCharAt(0, Character.toUpperCase(sbPdfFileName.charAt(0)));
        sbPdfFileName.append(".pdf");
        pdfFileName = sbPdfFileName.toString();

        List<File> pdfsFound = new ArrayList<>();
        // Test 1 : VOLUME I\<Short id>.pdf
        File result = new File(volumePath + File.separator + pdfFileName);
        // Test 2 : VOLUME I\<short id>\<Short id>.pdf
        File result1 = new File(volumePath + subfolderShort + File.separator + pdfFileName);
        // Candidates are added in a fixed order: volume root, short-id folder, then full-id
        // folders in SUBFOLDER_SUFFIXES order. That order decides which file wins below.
        if (result.exists())
        {
            pdfsFound.add(result);
        }
        if (result1.exists())
        {
            pdfsFound.add(result1);
        }
        for (String suffix : SUBFOLDER_SUFFIXES)
        {
            // Test 3 : VOLUME I\<full id><suffix>\<Short id>.pdf
            File result2 = new File(volumePath + subfolder + suffix + File.separator + pdfFileName);
            if (result2.exists())
            {
                pdfsFound.add(result2);
            }
        }
        // Zero matches gives null. Several matches gives the first in search order, with a warning
        // that names the chosen file.
        switch (pdfsFound.size())
        {
            case 0:
                logger.warn("No PDF file found for [" + evalId + "]");
                return null;

            case 1:
                return pdfsFound.get(0);

            default:
                File firstResult = pdfsFound.get(0);
                logger.warn(pdfsFound.size() + " PDF files found for [" + evalId + "], return " + firstResult);
                return firstResult;
        }
    }

    /**
     * @param handbookFolder Handbook folder
     * @param evalId         Evaluation identifier
     * @return The volume folder of the given criticality evaluation
     */
    private static File getCritVolume(File handbookFolder, CritEvalId evalId)
    {
        // Get the correct volume
        File volume;
        // Unlike getEvaluationFile, an unmapped material here is an error rather than a missing
        // file.
        switch (evalId.getFissileMaterial())
        {
            case PU:
                volume = new File(handbookFolder, "VOLUME I");
                break;

            case HEU:
                volume = new File(handbookFolder, "VOLUME II");
                break;

            case IEU:
                volume = new File(handbookFolder, "VOLUME III");
                break;

            case LEU:
                volume = new File(handbookFolder, "VOLUME IV");
                break;

            case U233:
                volume = new File(handbookFolder, "VOLUME V");
                break;

            case MIX:
                volume = new File(handbookFolder, "VOLUME VI");
                break;

            case SPEC:
                volume = new File(handbookFolder, "VOLUME VII");
                break;

            default:
                throw new IllegalStateException("Unexpected fissile material : " + evalId.getFissileMaterial());
        }
        return volume;
    }

    /**
     * @param handbookFolder The handbook folder
     * @param evalId         The id for the evaluation
     * @return {@code true} if the given eval has a non-empty Inputs/Spectra folder
     */
    public static boolean hasSpectraInputs(File handbookFolder, CritEvalId evalId)
    {
        File volume = getCritVolume(handbookFolder, evalId);

        // Get the Eval
        File eval = new File(volume, evalId.toString());
        // Get the inputs
        File inputs = new File(eval, "Inputs");
        // Get the File Spectra
        File spectra = new File(inputs, "Spectra");
        // A Spectra entry that is a plain file, or a folder tree with no regular file in it,
        // counts as having no spectra inputs.
        return spectra.exists() && spectra.isDirectory() && !isEmpty(spectra);
    }

    /**
     * @param folder Folder to check
     * @return {@code true} if the given folder does not have any file
     */
    private static boolean isEmpty(File folder)
    {
        // A folder is empty when no regular file exists anywhere below it. A tree made only of
        // empty subfolders is therefore still empty.
        File[] files = FileToolbox.safeListFiles(folder);
        if (files.length <= 0)
        {
            return true;
        }
        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];
            if (!f.isDirectory())
            {
                return false;
            }
            // Recursion goes as deep as the folders are nested. The first regular file found ends
            // the search.
            if (!isEmpty(f))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * @param handbookPath The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param evalId       An alarm evaluation identifier.
     * @return The associated evaluation file, or {@code null} if none is found.
     */
    public static File getEvaluationFile(File handbookPath, AlarmEvalId evalId)
    {
        // Example of PDF path
        // VOLUME VIII/<code>/<Code>.pdf
        StringBuilder sbFilePath = new StringBuilder();
        sbFilePath.append(handbookPath);
        sbFilePath.append(File.separator).append("VOLUME VIII").append(File.separator);
        String volumePath = sbFilePath.toString();

        // The short folder name and the PDF base name are both built from the same code, e.g.
        // "CRPBSH01" gives the folder "CRPBSH01" and the file "Crpbsh01.pdf".
        String subfolderShort = codeAlarmEvalId(evalId);
        String subfolder = evalId.toString();

        String pdfFileName = codeAlarmEvalId(evalId);
        StringBuilder sbPdfFileName = new StringBuilder(pdfFileName.toLowerCase());
        // Alarm evaluations have no spectra variant, so no 'S' prefix is added here.
        sbPdfFileName.setCharAt(0, Character.toUpperCase(sbPdfFileName.charAt(0)));
        sbPdfFileName.append(".pdf");
        pdfFileName = sbPdfFileName.toString();

        List<File> pdfsFound = new ArrayList<>();
        // Test 1 : VOLUME VIII/<Code>.pdf
        File result = new File(volumePath + File.separator + pdfFileName);
        // Test 2 : VOLUME VIII/<code>/<Code>.pdf
        File result1 = new File(volumePath + subfolderShort + File.separator + pdfFileName);
        // Test 3 : VOLUME VIII/<full id><suffix>/<Code>.pdf
        if (result.exists())
        {
            pdfsFound.add(result);
        }
        if (result1.exists())
        {
            pdfsFound.add(result1);
        }
        for (String suffix : SUBFOLDER_SUFFIXES)
        {
            File result2 = new File(volumePath + subfolder + suffix + File.separator + pdfFileName);
            if (result2.exists())
            {
                pdfsFound.add(result2);
            }
        }
        switch (pdfsFound.size())
        {
            case 0:
                logger.warn("No PDF file found for [" + evalId + "]");
                return null;

            case 1:
                return pdfsFound.get(0);

            default:
                File firstResult = pdfsFound.get(0);
                logger.warn(pdfsFound.size() + " PDF files found for [" + evalId + "], return " + firstResult);
                return firstResult;
        }
    }

    /**
     * The Map defining the alarm source.
     */
    static HashMap<AlarmEvalId.Source, String> alarmsSourceMap;

    /**
     * Filled once at class initialization. codeAlarmEvalId reads this map to build the first two
     * letters of the alarm code.
     */
    static
    {
        alarmsSourceMap = new HashMap<>();
        alarmsSourceMap.put(AlarmEvalId.Source.CRIT, "CR");
        alarmsSourceMap.put(AlarmEvalId.Source.TRAN, "TR");
        alarmsSourceMap.put(AlarmEvalId.Source.REAC, "RE");
        alarmsSourceMap.put(AlarmEvalId.Source.ACC, "AC");
        alarmsSourceMap.put(AlarmEvalId.Source.CONV, "CV");
        alarmsSourceMap.put(AlarmEvalId.Source.FP, "FP");
        alarmsSourceMap.put(AlarmEvalId.Source.CF, "CF");
        alarmsSourceMap.put(AlarmEvalId.Source.CFD2O, "D2");
        alarmsSourceMap.put(AlarmEvalId.Source.POBE, "PO");
        alarmsSourceMap.put(AlarmEvalId.Source.PUBE, "BE");
        alarmsSourceMap.put(AlarmEvalId.Source.PUB, "PB");
        alarmsSourceMap.put(AlarmEvalId.Source.AMBE, "AM");
        alarmsSourceMap.put(AlarmEvalId.Source.AMLI, "LI");
        alarmsSourceMap.put(AlarmEvalId.Source.CO, "CO");
        alarmsSourceMap.put(AlarmEvalId.Source.CS, "CS");
        alarmsSourceMap.put(AlarmEvalId.Source.AU, "AU");
        alarmsSourceMap.put(AlarmEvalId.Source.NABEO, "NA");
    }

    /**
     * The Map defining the alarm Shield Material.
     */
    static HashMap<AlarmEvalId.ShieldMaterial, String> alarmsShieldMaterialMap;

    /**
     * Gives the two letters that follow the source letters in the alarm code.
     */
    static
    {
        alarmsShieldMaterialMap = new HashMap<>();
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.AIR, "AR");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.PB, "PB");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.CONC, "CC");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.FE, "FE");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.SST, "SS");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.CH2, "CH");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.BCH2, "BC");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.H2O, "H2");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.LDGLS, "LD");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.DU, "DU");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.SAND, "SD");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.SOIL, "SO");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.GRAPH, "GR");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.WOOD, "WD");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.COMP, "CP");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.CU, "CU");
        alarmsShieldMaterialMap.put(AlarmEvalId.ShieldMaterial.NI, "NI");
    }

    /**
     * The Map defining the alarm Experiment type.
     */
    static HashMap<AlarmEvalId.ExperimentType, String> alarmsExperimentTypeMap;

    /**
     * Gives the two letters that follow the shield letters in the alarm code.
     */
    static
    {
        alarmsExperimentTypeMap = new HashMap<>();
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.SHIELD, "SH");
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.STREAM, "ST");
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.LAB, "LB");
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.SKY, "SK");
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.BI, "BI");
        alarmsExperimentTypeMap.put(AlarmEvalId.ExperimentType.ALBD, "AL");
    }

    /**
     * @param evalId The alarm eval id
     * @return The canonical name of this evaluation PDF file.
     *         <p>The format is [Source][Shield][Exptype][num] like CRPBSH01
     */
    private static String codeAlarmEvalId(AlarmEvalId evalId)
    {
        StringBuilder sbFileName = new StringBuilder();
        // A value missing from a map gives null from HashMap.get, and StringBuilder appends that
        // as the text "null". The code then matches no file, and the lookup returns null.
        sbFileName.append(alarmsSourceMap.get(evalId.getSource()));
        sbFileName.append(alarmsShieldMaterialMap.get(evalId.getShieldMaterial()));
        sbFileName.append(alarmsExperimentTypeMap.get(evalId.getExperimentType()));
        // Width 2 and fill '0' give the two-digit number of the format above. For example, CRIT,
        // PB, SHIELD and 1 give CRPBSH01.
        sbFileName.append(StringToolbox.rightJustisfy(evalId.getNumericId(), 2, '0'));
        return sbFileName.toString();
    }

    /**
     * @param handbookPath The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param evalId       A fund evaluation identifier.
     * @return The associated evaluation file, or {@code null} if none is found.
     */
    public static File getEvaluationFile(File handbookPath, FundEvalId evalId)
    {
        // Example of PDF path
        //     VOLUME IX\<code>\<Code>.pdf

        StringBuilder sbFilePath = new StringBuilder();
        sbFilePath.append(handbookPath);
        sbFilePath.append(File.separator).append("VOLUME IX").append(File.separator);
        String volumePath = sbFilePath.toString();

        String subfolderShort = codeFundEvalId(evalId);
        String subfolder = evalId.toString();
        // The full id for this source contains "1/E", and File would read the slash as a folder
        // separator. The rewrite turns FUND-NIST-1/E-HE3-MULT-001 into FUND-NIST-IE-HE3-MULT-001.
        // Only the full-id folder name changes; the short code does not use this text.
        if (evalId.getSource() == FundEvalId.Source.E_INVERSE)
        {
            // FundEvalId.Facility.NIST    + FundEvalId.Source.E_INVERSE   + FundEvalId.TargetMaterial.HE3   + FundEvalId.ExperimentType.MULT  + 1
            // ==> FUND-NIST-1/E-HE3-MULT-001
            subfolder = subfolder.replaceAll("1/E", "IE");
        }

        String pdfFileName = codeFundEvalId(evalId);
        StringBuilder sbPdfFileName = new StringBuilder(pdfFileName.toLowerCase());
        // Fund evaluations have no spectra variant, so no 'S' prefix is added here.
        sbPdfFileName.setCharAt(0, Character.toUpperCase(sbPdfFileName.charAt(0)));
        sbPdfFileName.append(".pdf");
        pdfFileName = sbPdfFileName.toString();

        List<File> pdfsFound = new ArrayList<>();
        // Test 1 : VOLUME IX/<Code>.pdf
        File result = new File(volumePath + File.separator + pdfFileName);
        // Test 2 : VOLUME IX/<code>/<Code>.pdf
        File result1 = new File(volumePath + subfolderShort + File.separator + pdfFileName);
        // Test 3 : VOLUME IX/<full id><suffix>/<Code>.pdf
        if (result.exists())
        {
            pdfsFound.add(result);
        }
        if (result1.exists())
        {
            pdfsFound.add(result1);
        }
        for (String suffix : SUBFOLDER_SUFFIXES)
        {
            File result2 = new File(volumePath + subfolder + suffix + File.separator + pdfFileName);
            if (result2.exists())
            {
                pdfsFound.add(result2);
            }
        }
        switch (pdfsFound.size())
        {
            case 0:
                logger.warn("No PDF file found for [" + evalId + "]");
                return null;

            case 1:
                return pdfsFound.get(0);

            default:
                File firstResult = pdfsFound.get(0);
                logger.warn(pdfsFound.size() + " PDF files found for [" + evalId + "], return " + firstResult);
                return firstResult;
        }
    }

    /**
     * One letter code per facility pair (two letters). This is the first part of the fund code,
     * e.g. NIST gives "NI".
     */
    static EnumMap<FundEvalId.Facility, String> fundsFacilityMap;

    static
    {
        fundsFacilityMap = new EnumMap<>(FundEvalId.Facility.class);
        fundsFacilityMap.put(FundEvalId.Facility.NIST, "NI");
        fundsFacilityMap.put(FundEvalId.Facility.LLNL, "LL");
        fundsFacilityMap.put(FundEvalId.Facility.OU, "OU");
        fundsFacilityMap.put(FundEvalId.Facility.VNIITF, "VN");
        fundsFacilityMap.put(FundEvalId.Facility.IPPE, "IP");
        fundsFacilityMap.put(FundEvalId.Facility.ORELA, "OR");
        fundsFacilityMap.put(FundEvalId.Facility.JINR, "JI");
        fundsFacilityMap.put(FundEvalId.Facility.NCERC, "NC");
    }

    /**
     * A single letter follows the facility letters in the fund code, e.g. E_INVERSE gives "A".
     */
    static EnumMap<FundEvalId.Source, String> fundsSourceMap;

    static
    {
        fundsSourceMap = new EnumMap<>(FundEvalId.Source.class);
        fundsSourceMap.put(FundEvalId.Source.E_INVERSE, "A");
        fundsSourceMap.put(FundEvalId.Source.DT, "B");
        fundsSourceMap.put(FundEvalId.Source.ALPHAN, "C");
        fundsSourceMap.put(FundEvalId.Source.PU, "E");
        fundsSourceMap.put(FundEvalId.Source.CF, "Z");
        fundsSourceMap.put(FundEvalId.Source.AM, "Y");
        fundsSourceMap.put(FundEvalId.Source.FR, "X");
        fundsSourceMap.put(FundEvalId.Source.VDG, "D");
        fundsSourceMap.put(FundEvalId.Source.ACC, "A");
    }

    /**
     * A single letter follows the source letter in the fund code, e.g. HE3 gives "Y".
     */
    static EnumMap<FundEvalId.TargetMaterial, String> fundsTargetMaterialMap;

    static
    {
        fundsTargetMaterialMap = new EnumMap<>(FundEvalId.TargetMaterial.class);
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.U235, "A");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.U238, "B");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.NP237, "C");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.PU239, "D");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.BE, "E");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.PB, "F");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.MG, "G");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.MGO, "H");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.HE3, "Y");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.MULT, "Z");
        fundsTargetMaterialMap.put(FundEvalId.TargetMaterial.GRAPH, "G");
    }

    /**
     * A single letter follows the target letter in the fund code, e.g. MULT gives "Z".
     */
    static EnumMap<FundEvalId.ExperimentType, String> fundsExperimentTypeMap;

    static
    {
        fundsExperimentTypeMap = new EnumMap<>(FundEvalId.ExperimentType.class);
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.FISS, "A");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.CAPT, "B");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.NTOF, "C");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.TRANS, "D");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.RRR, "E");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.MULT, "Z");
        fundsExperimentTypeMap.put(FundEvalId.ExperimentType.PNSDT, "P");
    }

    /**
     * @param evalId The fund eval id
     * @return The canonical name of this evaluation PDF file.
     *         <p>The format is [Fac][Source][Target][Exptype][num] like NIAYZ01
     *         <p>Or is
     *         <p>-- manual exception --
     *         case : FUND-LLNL-ALPHAN-HE3-MULT-001 ==> LLCIF01
     */
    private static String codeFundEvalId(FundEvalId evalId)
    {
        // -- manual exception --
        if ("FUND-LLNL-ALPHAN-HE3-MULT-001".equals(evalId.toString()))
        {
            return "LLCIF01";
        }

        // Example
        // FundEvalId.Facility.NIST    + FundEvalId.Source.E_INVERSE   + FundEvalId.TargetMaterial.HE3   + FundEvalId.ExperimentType.MULT      + 01
        // NIST                        + 1/E                           + HE3                             + MULT                              + 01
        // FUND-NIST-1/E-HE3-MULT-001
        StringBuilder sbFileName = new StringBuilder();
        // NI
        sbFileName.append(fundsFacilityMap.get(evalId.getFacility()));
        // A
        sbFileName.append(fundsSourceMap.get(evalId.getSource()));
        // Y
        sbFileName.append(fundsTargetMaterialMap.get(evalId.getTargetMaterial()));
        // Z
        sbFileName.append(fundsExperimentTypeMap.get(evalId.getExperimentType()));
        // 01
        sbFileName.append(StringToolbox.rightJustisfy(evalId.getNumericId(), 2, '0'));

        // Worked example: NIST, E_INVERSE, HE3, MULT and 1 give NI + A + Y + Z + 01, which is
        // NIAYZ01. The file name is then "Niayz01.pdf".
        return sbFileName.toString();
    }

    /**
     * @param handbookPath  The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param critEvalIds   A collection of criticality ID.
     *
     * @return A report of missing PDFs.
     */
    public static String checkCritPdfs(File handbookPath, Collection<? extends CritEvalId> critEvalIds)
    {
        // The lambda's parameter type selects the CritEvalId overload, so this checks evaluation
        // PDFs only, never spectra PDFs.
        return checkPdfs("Criticality", critEvalIds, id -> getEvaluationFile(handbookPath, id));
    }

    /**
     * @param handbookPath  The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param alarmEvalIds   A collection of alarm ID.
     *
     * @return A report of missing PDFs.
     */
    public static String checkAlarmPdfs(File handbookPath, Collection<? extends AlarmEvalId> alarmEvalIds)
    {
        return checkPdfs("Alarm", alarmEvalIds, id -> getEvaluationFile(handbookPath, id));
    }

    /**
     * @param handbookPath  The path to the documentation collection (for example the path to the HTML export of the handbook).
     * @param fundEvalIds   A collection of physics measurement ID.
     *
     * @return A report of missing PDFs.
     */
    public static String checkFundPdfs(File handbookPath, Collection<? extends FundEvalId> fundEvalIds)
    {
        return checkPdfs("Physics Measurement", fundEvalIds, id -> getEvaluationFile(handbookPath, id));
    }

    /**
     * @param label         A label describing the eval types (for displaying).
     * @param evalIds       A collection of evaluation ID.
     * @param fn            A function retrieving the evaluation file from its ID.
     * @param <EVALID>      A type of evaluation ID.
     *
     * @return A report of missing PDFs.
     */
    private static <EVALID> String checkPdfs(String label, Collection<EVALID> evalIds, Function<EVALID, File> fn)
    {
        // The report is a header line, then one line per missing id, then the totals.
        StringBuilder sb = new StringBuilder("-- ").append(label).append(" --\n");
        int nbMissing = 0;
        File pdfFile;
        for (EVALID evalId : evalIds)
        {
            // Each id costs up to six existence checks. Each missing or ambiguous id also writes a
            // warning to the log.
            pdfFile = fn.apply(evalId);
            if ((pdfFile == null) || !pdfFile.exists())
            {
                // When the lookup returns null, the line reads "<id> : null".
                sb.append(evalId).append(" : ").append(pdfFile).append('\n');
                nbMissing++;
            }
        }

        // The total is the collection size, so duplicate ids are counted, and checked, once per
        // occurrence.
        sb.append(evalIds.size()).append(" evaluations\n");
        // Zero missing prints "No missing PDFs" rather than "0 missing PDFs".
        sb.append((nbMissing > 0) ? String.valueOf(nbMissing) : "No").append(" missing PDFs\n");
        return sb.toString();
    }

}
