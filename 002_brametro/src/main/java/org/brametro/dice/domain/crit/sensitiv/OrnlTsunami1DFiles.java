/*
 * Finds and parses 1D sensitivity files named <material>-<form>-<spectrum>-<eval>-<case>.sdf.zip
 * directly in the given folder; a case may instead have a simplified-model variant with an S
 * before the extension. exists looks for the original name and then the simplified one in the
 * listing cached by DataFileProviderImpl. parse checks the disk directly for the original and
 * otherwise falls back to the simplified file. The nested Filter maps .sdf.zip names back to a
 * CritCaseId.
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
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.tools.StringToolbox;

public class OrnlTsunami1DFiles extends DataFileProviderImpl
{
    private static final Logger logger = Logger.getLogger(OrnlTsunami1DFiles.class);

    private File tsunami1DFolder;

    /**
     * Match files in form {@code <PU-M-F>-<idFile>-<idCase>.sdf.zip}:
     * <ul>
     * <li>{@code PU-M-F-001-001.sdf.zip}</li>
     * <li>{@code U233-M-F-001-001.sdf.zip}</li>
     * </ul>
     */
    public static class Filter implements FilenameFilter
    {
        /**
         * A name passes only if its suffix from the first dot equals .sdf.zip, ignoring case, and
         * the rest is a valid case id string; the directory argument plays no part.
         */
        @Override
        public boolean accept(File dir, String name)
        {
            // :TODO: some more eager check?
            int iFirstDot = name.indexOf('.');
            // Rejects names with no dot, a leading dot or a trailing dot; PU-M-F-001-001.sdf.zip
            // splits at index 14 into PU-M-F-001-001 and .sdf.zip.
            if (iFirstDot > 0 && iFirstDot < (name.length() - 1))
            {
                String exts = name.substring(iFirstDot);
                if (!".sdf.zip".equalsIgnoreCase(exts))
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
         * Mirrors accept but throws IllegalArgumentException, with a message giving the failed
         * check, where accept would return false.
         */
        public static CritCaseId extractCaseIdFromFilename(String name)
        {
            int iFirstDot = name.indexOf('.');
            if (iFirstDot > 0 && iFirstDot < (name.length() - 1))
            {
                String exts = name.substring(iFirstDot);
                if (!".sdf.zip".equalsIgnoreCase(exts))
                {
                    throw new IllegalArgumentException("Cannot extract CaseID from [" + name + "], not a '.sdf.zip' file");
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

    public OrnlTsunami1DFiles(File tsunami1DFolder)
    {
        super(tsunami1DFolder, 1);
        this.tsunami1DFolder = tsunami1DFolder;
    }

    /**
     * Recover file for a Case Id: either original or simplified model file.
     * 
     * @param simplifiedModel if {@code true} the simplified model [***S.sdf.zip] is searched<br>
     *            else the original is searched [***.sdf.zip]
     */
    private File getFile(CritCaseId critCaseId, boolean simplifiedModel)
    {
        CritEvalId critEvalId = critCaseId.getEvalId();
        StringBuilder sbFilePath = new StringBuilder();

        sbFilePath.append(critEvalId.getFissileMaterial());
        sbFilePath.append('-');
        sbFilePath.append(critEvalId.getPhysicalForm());
        sbFilePath.append('-');
        sbFilePath.append(critEvalId.getSpectrum());
        sbFilePath.append('-');
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critEvalId.getNumericId()), 3, '0'));
        sbFilePath.append('-');
        sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critCaseId.getNumber()), 3, '0'));
        // The S goes after the case number and before .sdf.zip, so a name ending -001-001.sdf.zip
        // becomes -001-001S.sdf.zip for the simplified variant.
        if (simplifiedModel)
        {
            sbFilePath.append("S");
        }
        sbFilePath.append(".sdf");
        sbFilePath.append(".zip");

        // Unlike NeaTsunami3DFiles, there is no per-material subfolder here.
        return new File(this.tsunami1DFolder, sbFilePath.toString());
    }

    @Override
    public boolean exists(CritCaseId critCaseId)
    {
        // The original comes first; the simplified name is tried only when the original is absent
        // from the cached listing.
        File f = getFile(critCaseId, false);
        if (fileExist(f))
        {
            return true;
        }
        f = getFile(critCaseId, true);
        return fileExist(f);
    }

    public Tsunami1DFile parse(CritCaseId critCaseId) throws IOException, SensitivityFormatException
    {
        // Use original file if available
        File f = getFile(critCaseId, false);
        // This check reads the disk at call time rather than the cache used by exists, so the two
        // can disagree if files change after the first lookup. If neither file exists, the parser
        // still receives the simplified path.
        if (f.exists() && f.canRead())
        {
            return Tsunami1DFileParser.parse(f);
        }
        // Else open simplified version
        f = getFile(critCaseId, true);
        return Tsunami1DFileParser.parse(f);
    }
}
