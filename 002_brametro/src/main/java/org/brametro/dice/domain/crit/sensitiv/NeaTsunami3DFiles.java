/*
 * Finds and parses 3D sensitivity files named <material>-<form>-<spectrum>-<eval>-<case>.sdf.gz,
 * kept in one subfolder per fissile material under the given folder. getFile builds that path from
 * a CritCaseId, and exists checks it against the listing cached by DataFileProviderImpl. parse
 * hands the path to Tsunami3DFileParser without checking the cache. The nested Filter goes the
 * other way, from a file name back to a CritCaseId.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataFileProviderImpl;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.tools.StringToolbox;

public class NeaTsunami3DFiles extends DataFileProviderImpl
{
    private static final Logger logger = Logger.getLogger(NeaTsunami3DFiles.class);

    private File tsunami3DFolder;

    /**
     * Match files in form {@code <PU-M-F>-<idFile>-<idCase>.sdf.gz}:
     * <ul>
     * <li>{@code PU-M-F-001-001.sdf.gz}</li>
     * <li>{@code U233-M-F-001-001.sdf.gz}</li>
     * </ul>
     */
    public static class Filter implements FilenameFilter
    {
        /**
         * Accepts a name only when everything from its first dot on equals .sdf.gz, ignoring case,
         * and the part before that dot passes isValidCaseId; dir is ignored. A name with an extra
         * dot, such as a.b.sdf.gz, is rejected because its suffix becomes .b.sdf.gz.
         */
        @Override
        public boolean accept(File dir, String name)
        {
            // :TODO: some more eager check?
            int iFirstDot = name.indexOf('.');
            // The bounds reject names that start or end with a dot or have no dot. For
            // PU-M-F-001-001.sdf.gz the first dot is at index 14, giving case id PU-M-F-001-001
            // and suffix .sdf.gz.
            if (iFirstDot > 0 && iFirstDot < (name.length() - 1))
            {
                String exts = name.substring(iFirstDot);
                if (!".sdf.gz".equalsIgnoreCase(exts))
                {
                    return false;
                }
                String caseIdStr = name.substring(0, iFirstDot);
                return CritCaseId.isValidCaseId(caseIdStr, false);
            }
            else
            {
                return false;
            }
        }

        /**
         * Applies the same checks as accept but throws IllegalArgumentException naming the failed
         * check instead of returning false.
         */
        public static CritCaseId extractCaseIdFromFilename(String name)
        {
            int iFirstDot = name.indexOf('.');
            if (iFirstDot > 0 && iFirstDot < (name.length() - 1))
            {
                String exts = name.substring(iFirstDot);
                if (!".sdf.gz".equalsIgnoreCase(exts))
                {
                    throw new IllegalArgumentException("Cannot extract CaseID from [" + name + "], not a '.sdf.gz' file");
                }
                String caseIdStr = name.substring(0, iFirstDot);
                if (CritCaseId.isValidCaseId(caseIdStr, false))
                {
                    return CritCaseId.valueOf(caseIdStr, false);
                }
                else
                {
                    throw new IllegalArgumentException("Cannot extract CaseID from [" + name + "]");
                }
            }
            else
            {
                throw new IllegalArgumentException("Cannot extract CaseID from [" + name + "], no extension?");
            }
        }

    }

    public NeaTsunami3DFiles(File tsunami3DFolder)
    {
        super(tsunami3DFolder, 1);
        this.tsunami3DFolder = tsunami3DFolder;
    }

    private File getFile(CritCaseId critCaseId)
    {
        CritEvalId critEvalId = critCaseId.getEvalId();
        StringBuilder sbFilePath = new StringBuilder();

        // Uses each enum's string form joined by dashes, unlike the single letters of the ABBN
        // names, with three-digit zero-padded evaluation and case numbers.
        sbFilePath.append(critEvalId.getFissileMaterial());
        sbFilePath.append('-');
        sbFilePath.append(critEvalId.getPhysicalForm());
        sbFilePath.append('-');
        sbFilePath.append(critEvalId.getSpectrum());
        sbFilePath.append('-');
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critEvalId.getNumericId()), 3, '0'));
        sbFilePath.append('-');
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critCaseId.getNumber()), 3, '0'));
        sbFilePath.append(".sdf");
        sbFilePath.append(".gz");

        // The material's string form also names the subfolder, so the file sits one level below
        // the root.
        return new File(new File(this.tsunami3DFolder, critEvalId.getFissileMaterial().toString()), sbFilePath.toString());
    }

    @Override
    public boolean exists(CritCaseId critCaseId)
    {
        File f = getFile(critCaseId);
        return fileExist(f);
    }

    public Tsunami3DFile parse(CritCaseId critCaseId) throws IOException, SensitivityFormatException
    {
        File f = getFile(critCaseId);
        return Tsunami3DFileParser.parse(f);
    }
}
