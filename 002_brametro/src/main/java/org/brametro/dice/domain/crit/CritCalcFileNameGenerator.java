package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.tools.FileToolbox;

public class CritCalcFileNameGenerator {

  private CritCalcFileNameGenerator() {
    // Empty constructor in private as it is not meant to be instantiated
  }

  /**
   * Generate the file name with the proper extension
   * 
   * @param calcFileId
   * @return
   */
  public static String buildFilenameWithExt(CritCalcFileId calcFileId) {
    // The base name ends with the file type's short code, and the extension is chosen from that
    // same type.
    return buildFilenameNoExt(calcFileId) + chooseExtension(calcFileId);
  }

  /**
   * Generate the file name without extension
   * 
   * @param calcFileId
   * @return
   */
  public static String buildFilenameNoExt(CritCalcFileId calcFileId) {
    CalculationId calcId = calcFileId.getCalcId();
    CalcFileType calcFileType = calcFileId.getFileType();

    StringBuilder sb = new StringBuilder();
    // Each part is cleaned on its own before joining, so the '_' separators are never altered.
    sb.append(safeFilename(calcFileId.getCaseId().toString()));
    sb.append('_').append(safeFilename(calcId.getCodeName().getDescr()));
    sb.append('_').append(safeFilename(calcId.getDataLibrary().getDescr()));
    sb.append('_').append(safeFilename(calcFileType.getShortCode()));

    return sb.toString();
  }

  private static String safeFilename(String text) {
    // Passes "-" and the characters space, '+', '/' and '\' to FileToolbox.safeFilename.
    return FileToolbox.safeFilename(text, "-", new char[] { ' ', '+', '/', '\\' });
  }

  /**
   * 
   * Determine the proper extension according to the file type
   * 
   * @param calcFileId
   * @return
   */
  public static String chooseExtension(CritCalcFileId calcFileId) {
    // Text file types get ".txt" and the binary sensitivity type gets ".bin". Any type not listed
    // gets ".dat".
    switch (calcFileId.getFileType()) {
    case INPUT:
    case BALANCE:
    case SENSITIVITY:
    case SPECTRA:
      return ".txt";
    case SENSITIVITY_BINARY:
      return ".bin";
    default:
      return ".dat";
    }
  }

}
