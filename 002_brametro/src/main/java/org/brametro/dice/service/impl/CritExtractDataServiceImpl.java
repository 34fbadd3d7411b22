package org.brametro.dice.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.ExtractDataException;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3Groups;
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3GroupsTableValues;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.dice.service.CritExtractDataService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.math.JMath;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.domain.crit.sensitivity.ESensitivitiesSortOrder;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile.ESensitivityData;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.springframework.beans.factory.annotation.Required;

/**
 * Turns TSUNAMI 1D, TSUNAMI 3D and ABBN sensitivity files into three-group sensitivities, keyed by
 * handbook isotopes and DICE reactions.
 */
public class CritExtractDataServiceImpl implements CritExtractDataService
{
  private DICELookupsService lookupsService;
  private CritCalcFilesServiceR critCalcFilesService;

  @Required
  public void setLookupsService(DICELookupsService lookupsService)
  {
    this.lookupsService = lookupsService;
  }

  @Required
  public void setCritCalcFilesService(CritCalcFilesServiceR critCalcFilesService)
  {
    this.critCalcFilesService = critCalcFilesService;
  }

  /**
   * Four descending bounds give three groups: index 0 is between 20000000 and 100000, index 1
   * between 100000 and 0.625, and index 2 between 0.625 and 0.00001. A new array is built on each
   * call, so a caller cannot alter the bounds seen by the next one.
   */
  private double[] get3GroupsStructure()
  {
    return new double[]
    {
      20000000., 100000., 0.625, 0.00001
    };
  }

  @Override
  public CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(
          HandbookFile<CritCalcFileId> sensitivityCalcFile) throws ExtractDataException
  {
    CritCalcFileId cfId = sensitivityCalcFile.getFileId();
    // try-with-resources closes the download whether parsing succeeds or throws.
    try (InputStream is = critCalcFilesService.download(sensitivityCalcFile))
    {
      // Stored files are always read as TSUNAMI 3D, whatever the calculation, and are passed on to
      // the Tsunami3DFile overload.
      Tsunami3DFile tsunami3D = Tsunami3DFileParser.parse(is);
      CodeName code = cfId.getCalcId().getCodeName();
      DataLibrary library = cfId.getCalcId().getDataLibrary();
      return extract3GSensitivitiesFromSensitivityFile(tsunami3D, code, library);
    }
    catch (IOException ex)
    {
      // Each checked failure becomes an ExtractDataException with its own message prefix and keeps
      // the cause.
      throw new ExtractDataException("Cannot retrieve sensitivity file : " + ex.getMessage(), ex);
    }
    catch (HandbookFileNotFoundException ex)
    {
      throw new ExtractDataException("Sensitivity file not found : " + ex.getMessage(), ex);
    }
    catch (HandbookFileUnauthorizedException ex)
    {
      throw new ExtractDataException("Cannot access sensitivity file : " + ex.getMessage(), ex);
    }
    catch (SensitivityFormatException ex)
    {
      throw new ExtractDataException("Cannot parse sensitivity file : " + ex.getMessage(), ex);
    }
  }

  @Override
  public CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(Tsunami1DFile tsunami1D, CodeName code,
          DataLibrary library) throws ExtractDataException
  {
    CalcsSens3Groups r = new CalcsSens3Groups();

    // Get the energy structures
    double[] xs = tsunami1D.getEValues();
    double[] xs3g = get3GroupsStructure();

    // Get the isotope names
    SortedSet<String> sensIsotopes = tsunami1D.getIsotopeNames();

    // Build the map between sensitivity isotopes and HandBook instances
    Map<String, Isotope> isotopeConvMap = mapTsunamiIsotopesToHandbook(sensIsotopes);

    // Build the map between sensitivity reactions and HandBook instances
    Map<String, SensReaction> reactionConvMap = mapSensitivityReactions();

    // Loops over the isotopes
    for (Entry<String, Isotope> en : isotopeConvMap.entrySet())
    {
      String sensIsotope = en.getKey();
      Isotope idatIsotope = en.getValue();
      // Profiles come in decreasing absolute order, so rows are added in that order.
      List<Tsunami1DFile.ProfileId> profileIds = tsunami1D.getProfiles(sensIsotope,
              ESensitivitiesSortOrder.DECREASING_ABS);
      // Loops over the reactions
      for (Tsunami1DFile.ProfileId profileId : profileIds)
      {
        String sensReaction = profileId.getSensitivityName();
        SensReaction idatReaction = reactionConvMap.get(sensReaction);
        // Unknown reactions and empty profiles are skipped without error, whereas an unmapped
        // isotope aborts the whole extraction.
        if (idatReaction != null && !tsunami1D.isEmpty(profileId))
        {
          // Get the 3 Group sensitivities
          Tsunami1DFile.Profile profile = tsunami1D.getProfile(profileId);
          double[] ys = profile.getSensitivities();
          // ys3g[0] is fast, ys3g[1] intermediate and ys3g[2] thermal, following the bound order.
          double[] ys3g = EnergyGroupsToolbox.applyGroups(xs, ys, xs3g);
          // Compose the returned instance
          // NB : the sensitivity values are expressed in 4 digits following the point
          int scale = CalcsSens3GroupsTableValues.BD_SCALE;
          // Rounds half up at 4 decimals, e.g. -0.012345 * 10^4 = -123.45, which rounds to -123
          // and gives -0.0123.
          BigDecimal therm = new BigDecimal(Math.round(ys3g[2] * JMath.pow10(scale))).movePointLeft(scale);
          BigDecimal inter = new BigDecimal(Math.round(ys3g[1] * JMath.pow10(scale))).movePointLeft(scale);
          BigDecimal fast = new BigDecimal(Math.round(ys3g[0] * JMath.pow10(scale))).movePointLeft(scale);
          // The total is summed before rounding, so it can differ from therm + inter + fast. For
          // example, three groups of 0.00004 each round to 0.0000, but their sum 0.00012 rounds to
          // 0.0001.
          double sum = ys3g[0] + ys3g[1] + ys3g[2];
          BigDecimal total = new BigDecimal(Math.round(sum * JMath.pow10(scale))).movePointLeft(scale);
          r.add(true, code, library, idatIsotope, idatReaction, therm, inter, fast, total);
        }
      }
    }
    return r;
  }

  @Override
  public CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(Tsunami3DFile tsunami3D, CodeName code,
          DataLibrary library) throws ExtractDataException
  {
    CalcsSens3Groups r = new CalcsSens3Groups();

    // Get the energy structures
    double[] xs = tsunami3D.getEValues();
    double[] xs3g = get3GroupsStructure();

    // Get the isotope names
    SortedSet<String> sensIsotopes = tsunami3D.getIsotopeNames();

    // Build the map between sensitivity isotopes and HandBook instances
    Map<String, Isotope> isotopeConvMap = mapTsunamiIsotopesToHandbook(sensIsotopes);

    // Build the map between sensitivity reactions and HandBook instances
    Map<String, SensReaction> reactionConvMap = mapSensitivityReactions();

    // Loops over the isotopes
    for (Entry<String, Isotope> en : isotopeConvMap.entrySet())
    {
      String sensIsotope = en.getKey();
      Isotope idatIsotope = en.getValue();
      // Get the profile ids
      Set<Tsunami3DFile.ProfileId> profileIds = tsunami3D.getProfiles(sensIsotope, true);
      // Loops over the reactions
      for (Tsunami3DFile.ProfileId profileId : profileIds)
      {
        String sensReaction = profileId.getSensitivityName();
        SensReaction idatReaction = reactionConvMap.get(sensReaction);
        if (idatReaction != null && !tsunami3D.isEmpty(profileId))
        {
          // Get the 3 Group sensitivities
          Tsunami3DFile.Profile profile = tsunami3D.getProfile(profileId);
          double[] ys = profile.getSensitivities();
          // Same grouping as the 1D case: index 0 fast, 1 intermediate, 2 thermal.
          double[] ys3g = EnergyGroupsToolbox.applyGroups(xs, ys, xs3g);
          // Compose the returned instance
          // NB : the sensitivity values are expressed in 4 digits following the point
          int scale = CalcsSens3GroupsTableValues.BD_SCALE;
          BigDecimal therm = new BigDecimal(Math.round(ys3g[2] * JMath.pow10(scale))).movePointLeft(scale);
          BigDecimal inter = new BigDecimal(Math.round(ys3g[1] * JMath.pow10(scale))).movePointLeft(scale);
          BigDecimal fast = new BigDecimal(Math.round(ys3g[0] * JMath.pow10(scale))).movePointLeft(scale);
          // The total is rounded from the unrounded sum, as in the 1D case.
          double sum = ys3g[0] + ys3g[1] + ys3g[2];
          BigDecimal total = new BigDecimal(Math.round(sum * JMath.pow10(scale))).movePointLeft(scale);
          r.add(true, code, library, idatIsotope, idatReaction, therm, inter, fast, total);
        }
      }
    }
    return r;
  }

  @Override
  public CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(AbbnSensitivityFile sensitivityFile, CodeName code,
          DataLibrary library) throws ExtractDataException
  {
    CalcsSens3Groups r = new CalcsSens3Groups();

    // Get the energy structures
    // We assume the same structure is used for each isotope
    double[] xs = sensitivityFile.getEnergyGroups().getBounds();
    double[] xs3g = get3GroupsStructure();

    // Get the isotope names
    List<String> sensIsotopes = sensitivityFile.getIsotopes();

    // Build the map between sensitivity isotopes and HandBook instances
    Map<String, Isotope> isotopeConvMap = mapAbbnIsotopesToHandbook(sensIsotopes);

    // Build the map between sensitivity reactions and HandBook instances
    EnumMap<ESensitivityData, SensReaction> reactionConvMap = mapAbbnSensitivityReactions();

    // Loops over the isotopes
    for (Entry<String, Isotope> en : isotopeConvMap.entrySet())
    {
      String sensIsotope = en.getKey();
      Isotope idatIsotope = en.getValue();

      // Loops over the reactions
      for (Entry<ESensitivityData, SensReaction> enReaction : reactionConvMap.entrySet())
      {
        SensReaction idatReaction = enReaction.getValue();
        // Get the 3 Group sensitivities
        double[] ys = sensitivityFile.getSensitivities(sensIsotope, enReaction.getKey());
        double[] ys3g = EnergyGroupsToolbox.applyGroups(xs, ys, xs3g);
        // Compose the returned instance
        // NB : the sensitivity values are expressed in 4 digits following the point
        int scale = CalcsSens3GroupsTableValues.BD_SCALE;
        BigDecimal therm = new BigDecimal(Math.round(ys3g[2] * JMath.pow10(scale))).movePointLeft(scale);
        BigDecimal inter = new BigDecimal(Math.round(ys3g[1] * JMath.pow10(scale))).movePointLeft(scale);
        BigDecimal fast = new BigDecimal(Math.round(ys3g[0] * JMath.pow10(scale))).movePointLeft(scale);
        // The total is rounded from the unrounded sum, as in the TSUNAMI cases.
        double sum = ys3g[0] + ys3g[1] + ys3g[2];
        BigDecimal total = new BigDecimal(Math.round(sum * JMath.pow10(scale))).movePointLeft(scale);
        r.add(true, code, library, idatIsotope, idatReaction, therm, inter, fast, total);
      }
    }
    return r;
  }

  /**
   * Any name that cannot be mapped throws, so one unknown isotope fails the whole file. The result
   * is a HashMap, so iteration does not follow the file's sorted order.
   */
  private Map<String, Isotope> mapTsunamiIsotopesToHandbook(Set<String> sensIsotopes) throws ExtractDataException
  {
    Map<String, Isotope> r = new HashMap<>();

    // Regular expressions used to decide what to do with isotope names from the generated sensitivity file
    Pattern patIsotope = Pattern.compile("([a-z]+)-([0-9]+|poly)");
    Pattern patElement = Pattern.compile("([a-z]+)");

    // Loops over the isotopes used in the sensitivity file
    for (String sensIsotope : sensIsotopes)
    {
      Matcher matIsotope = patIsotope.matcher(sensIsotope);
      Matcher matElement = patElement.matcher(sensIsotope);

      String handbookIsotope;
      // The fixed names must be tested before the generic patterns, because "hfreegas" and
      // "bebound" also match the element pattern. These fixed targets are not checked with
      // existsIsotope.
      if ("h-poly".equals(sensIsotope))
      {
        handbookIsotope = "H1";
      }
      else if ("hfreegas".equals(sensIsotope))
      {
        handbookIsotope = "H1";
      }
      else if ("dfreegas".equals(sensIsotope))
      {
        handbookIsotope = "H2";
      }
      else if ("be-beo".equals(sensIsotope))
      {
        handbookIsotope = "Be0";
      }
      else if ("bebound".equals(sensIsotope))
      {
        handbookIsotope = "Be0";
      }
      else if ("c-graphite".equals(sensIsotope))
      {
        handbookIsotope = "C0";
      }
      else if ("o-beo".equals(sensIsotope))
      {
        handbookIsotope = "O0";
      }
      else if (sensIsotope.matches("zr9[0-9]-zr5h8"))
      {
        handbookIsotope = "Zr9"+sensIsotope.charAt(3);
      }
      else if (matIsotope.matches())
      {
        // The format in the output file is like " sss-aaa ", sss being a symbol like " u " or " cl "
        // The Handbook format is like " Sssa ", like " U235 ", " U0 " or " Cl3 "
        // Do the conversion.
        String symbol = matIsotope.group(1);
        // Examples: "u-235" becomes "U235" and "u-0235" also becomes "U235". A digit run too long
        // for int makes parseInt throw NumberFormatException rather than ExtractDataException.
        String aStr = matIsotope.group(2);
        int a;
        if ("poly".equalsIgnoreCase(aStr))
        {
          a = 1;
        }
        else
        {
          a = Integer.parseInt(aStr);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(symbol.charAt(0)));
        sb.append(symbol.substring(1));
        sb.append(a);
        handbookIsotope = sb.toString();
        // A built name missing from the handbook becomes null and leads to the exception below.
        if (!lookupsService.existsIsotope(handbookIsotope))
        {
          handbookIsotope = null;
        }
      }
      // Element names without a mass number
      else if (matElement.matches())
      {
        // The format in the output file is like " sss ", sss being a symbol like " u " or " cl "
        // The Handbook format is like " Sss0 ", like " U0 "
        // Do the conversion.
        String symbol = matElement.group(1);
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(symbol.charAt(0)));
        sb.append(symbol.substring(1));
        sb.append('0');
        handbookIsotope = sb.toString();
        if (!lookupsService.existsIsotope(handbookIsotope))
        {
          handbookIsotope = null;
        }
      }
      else
      {
        handbookIsotope = null;
      }
      if (handbookIsotope != null)
      {
        r.put(sensIsotope, lookupsService.getIsotope(handbookIsotope));
      }
      else
      {
        throw new ExtractDataException("TSUNAMI Sensitivity isotope not mapped : [" + sensIsotope + "]");
      }
    }
    return r;
  }

  /**
   * ABBN names are uppercase, e.g. "CL35" becomes "Cl35" and "FE" becomes "Fe0". "D-SC" is the
   * only name left out without error.
   */
  private Map<String, Isotope> mapAbbnIsotopesToHandbook(List<String> sensIsotopes) throws ExtractDataException
  {
    Map<String, Isotope> r = new HashMap<>();

    // Loops over the isotopes used in the sensitivity file
    for (String sensIsotope : sensIsotopes)
    {
      // Regular expressions used to decide what to do with isotope names from the generated sensitivity file
      Pattern patIsotope = Pattern.compile("([A-Z][A-Z]?)([0-9]*)");
      Matcher matIsotope = patIsotope.matcher(sensIsotope);

      String handbookIsotope;
      // Bare "H" is mapped to H1 rather than to the element entry H0.
      if ("H".equals(sensIsotope))
      {
        handbookIsotope = "H1";
      }
      else if ("B-10".equals(sensIsotope))
      {
        handbookIsotope = "B10";
      }
      else if ("D-SC".equals(sensIsotope))
      {
        // Not mapped, skipped
        continue;
      }
      else if (matIsotope.matches())
      {
        // The format in the output file is like "SSAAA", SS being a symbol like "U" or "CL", AAA being an optional number.
        // The Handbook format is like " Ssa ", like " U235 ", " U0 " or " Cl3 "
        // Do the conversion.
        String symbol = matIsotope.group(1);
        // A missing number gives 0, so a bare "PU" becomes 200 below and maps to "Pu200".
        String aStr = matIsotope.group(2);
        int a;
        if (aStr.length() > 0)
        {
          a = Integer.parseInt(aStr);
        }
        else
        {
          a = 0;
        }
        // Plutonium and americium mass numbers may be given without the leading "2"
        if (a < 200 && "PU".equals(symbol))
        {
          a += 200;
        }
        if (a < 200 && "AM".equals(symbol))
        {
          a += 200;
        }
        StringBuilder sb = new StringBuilder();
        // The pattern has already made the first letter uppercase; only a second letter needs
        // lowering.
        sb.append(symbol.charAt(0));
        if (symbol.length() == 2)
        {
          sb.append(Character.toLowerCase(symbol.charAt(1)));
        }
        sb.append(a);
        handbookIsotope = sb.toString();
        if (!lookupsService.existsIsotope(handbookIsotope))
        {
          handbookIsotope = null;
        }
      }
      else
      {
        handbookIsotope = null;
      }
      if (handbookIsotope != null)
      {
        r.put(sensIsotope, lookupsService.getIsotope(handbookIsotope));
      }
      else
      {
        throw new ExtractDataException("ABBN Sensitivity isotope not mapped : [" + sensIsotope + "]");
      }
    }
    return r;
  }

  /**
   * Keys are TSUNAMI profile names; "n,n'" and "inelastic" both lead to the same reaction. If two
   * DICE reactions share a description, ignoring case, the later one in getSensReactions order
   * replaces the earlier.
   */
  private Map<String, SensReaction> mapSensitivityReactions()
  {
    Map<String, SensReaction> r = new HashMap<>();
    // Loops over the sensitivity reactions recorded in DICE
    for (SensReaction diceReaction : this.lookupsService.getSensReactions())
    {
      if ("total".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("total", diceReaction);
      }
      else if ("inelastic".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("n,n'", diceReaction);
        r.put("inelastic", diceReaction);
      }
      else if ("elastic".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("elastic", diceReaction);
      }
      else if ("elastic-P1".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("elastic-P1", diceReaction);
      }
      else if ("capture".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("capture", diceReaction);
      }
      else if ("fission".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("fission", diceReaction);
      }
      else if ("nubar".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put("nubar", diceReaction);
      }
    }
    return r;
  }

  /**
   * ABBN has no total or elastic-P1 entry. EnumMap iterates in ESensitivityData declaration order,
   * and a later duplicate description overwrites an earlier one.
   */
  private EnumMap<ESensitivityData, SensReaction> mapAbbnSensitivityReactions()
  {
    EnumMap<ESensitivityData, SensReaction> r = new EnumMap<>(ESensitivityData.class);
    // Loops over the sensitivity reactions recorded in DICE
    for (SensReaction diceReaction : this.lookupsService.getSensReactions())
    {
      if ("inelastic".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put(ESensitivityData.INELASTIC, diceReaction);
      }
      else if ("elastic".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put(ESensitivityData.ELASTIC, diceReaction);
      }
      else if ("capture".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put(ESensitivityData.CAPTURE, diceReaction);
      }
      else if ("fission".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put(ESensitivityData.FISSION, diceReaction);
      }
      else if ("nubar".equalsIgnoreCase(diceReaction.getDescr()))
      {
        r.put(ESensitivityData.NU_BAR, diceReaction);
      }
    }
    return r;
  }
}
