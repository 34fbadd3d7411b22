/*
 * Finds and parses ABBN sensitivity files for criticality cases. getFile turns a CritCaseId into
 * the expected path under the sensitivity folder. exists checks that path against the listing
 * cached by DataFileProviderImpl, limited to depth 1. parse passes the same path straight to
 * AbbnSensitivityFileParser without consulting the cache, so for a missing file exists returns
 * false, while parse reports it only through whatever the parser throws.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataFileProviderImpl;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.tools.StringToolbox;

/**
 * Handles ABBN sensitivity files.<br/>
 * Files are expected to be stored in one sub folder per fissile material, with a strict naming
 * convention: {@code <fissileMaterial>/<fileId>.<caseNumber>}, like: [PU/PMF001.010]
 */
public class AbbnSensitivityFiles extends DataFileProviderImpl
{
    private static final Logger logger = Logger.getLogger(AbbnSensitivityFiles.class);

    /**
     * Same folder as the base class root, kept here because that field is private and getFile
     * needs it.
     */
    private File sensitivityFolder;

    public AbbnSensitivityFiles(File sensitivityFolder)
    {
        super(sensitivityFolder, 1);
        this.sensitivityFolder = sensitivityFolder;
    }

    /**
     * Builds <material>/<letters><eval>.<case>. For a PU, MET, FAST evaluation numbered 1 and case
     * 10, the name part becomes P + M + F + 001 + . + 010 = PMF001.010, matching the class
     * comment.
     */
    private File getFile(CritCaseId critCaseId)
    {
        CritEvalId critEvalId = critCaseId.getEvalId();
        StringBuilder sbFilePath = new StringBuilder();
        // The folder part uses the material's string form, while the file name below uses a
        // single-letter code.
        sbFilePath.append(critCaseId.getEvalId().getFissileMaterial());
        sbFilePath.append(File.separator);

        switch (critEvalId.getFissileMaterial())
        {
            case PU:
                sbFilePath.append('P');
                break;
            case HEU:
                sbFilePath.append('H');
                break;
            case IEU:
                sbFilePath.append('I');
                break;
            case LEU:
                sbFilePath.append('L');
                break;
            case U233:
                sbFilePath.append('U');
                break;
            case MIX:
                sbFilePath.append('M');
                break;
            case SPEC:
                sbFilePath.append('S');
                break;
            // Any material not listed above fails here instead of producing a path that can never
            // match.
            default:
                throw new RuntimeException("Unexpected Fissile Material [" + critEvalId.getFissileMaterial() + "]");
        }
        switch (critEvalId.getPhysicalForm())
        {
            case MET:
                sbFilePath.append('M');
                break;
            case COMP:
                sbFilePath.append('C');
                break;
            case SOL:
                sbFilePath.append('S');
                break;
            case MISC:
                // MISC adds two letters, so names are not fixed width: a PU, MISC, FAST case
                // starts PMCF.
                sbFilePath.append("MC");
                break;
            default:
                throw new RuntimeException("Unexpected Physical Form [" + critEvalId.getPhysicalForm() + "]");
        }
        switch (critEvalId.getSpectrum())
        {
            case FAST:
                sbFilePath.append('F');
                break;
            case INTER:
                sbFilePath.append('I');
                break;
            case THERM:
                sbFilePath.append('T');
                break;
            case MIXED:
                sbFilePath.append('M');
                break;
            default:
                throw new RuntimeException("Unexpected Spectrum [" + critEvalId.getSpectrum() + "]");
        }
        // Padded to three digits with leading zeros, as 1 becomes 001 in the class comment's
        // example.
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critEvalId.getNumericId()), 3, '0'));
        sbFilePath.append(".");
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critCaseId.getNumber()), 3, '0'));
        return new File(this.sensitivityFolder, sbFilePath.toString());
    }

    @Override
    public boolean exists(CritCaseId critCaseId)
    {
        File f = getFile(critCaseId);
        return fileExist(f);
    }

    public AbbnSensitivityFile parse(CritCaseId critCaseId) throws IOException, SensitivityFormatException
    {
        File sensitivityFile = getFile(critCaseId);
        return AbbnSensitivityFileParser.parse(sensitivityFile);
    }
}
