package org.brametro.sens.domain.sensitivity.tsunami1d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import org.brametro.sens.domain.sensitivity.SensitivityFormatException;

/**
 * Parses a Tsunami1D file.
 *
 */
public class Tsunami1DFileParser {


	/**
	 * The header and numeric blocks use fixed columns, with numbers in 14-character fields, five
	 * per line. A line that is too short or a bad number becomes a SensitivityFormatException
	 * carrying the current line number.
	 */
	public static Tsunami1DFile parse(File f) throws IOException,SensitivityFormatException{
		Tsunami1DFile result = new Tsunami1DFile();

		LineNumberReader r = new LineNumberReader( new BufferedReader( new FileReader(f) ) );
		try{

			// line 1 : title
			result.setTitle(r.readLine().trim());

			String line;
			// line 2
			line = r.readLine();
			int nbNeutronGroups = Integer.parseInt( line.substring(0,10).trim() );
			// line 3
			line = r.readLine();
			int nbSensitivityProfiles = Integer.parseInt( line.substring(0,10).trim() );
			int numHighestEnergyGroup = Integer.parseInt( line.substring(45,55).trim() );
			// line 4
			line = r.readLine();
			result.setKeff( Double.parseDouble( line.substring(0,10).trim() ) );
			// one skipped line, then energy boundaries, five per line
			line = r.readLine();
			double[] eValues = new double[nbNeutronGroups+1];
			// There are one more bound than groups. For example, 44 groups give 45 bounds, which
			// take 9 lines, the last holding 5.
			for(int iGroup=0;iGroup<nbNeutronGroups+1;iGroup++){
				if( iGroup%5==0 ) {
					line = r.readLine();
				}
				int iLine = (iGroup%5)*14;
				eValues[iGroup]=Double.parseDouble( line.substring(iLine,iLine+14).trim() );
				// Equal neighbouring bounds are rejected too. This is reported as an IOException,
				// not a format error.
				if( iGroup>0 && eValues[iGroup]>=eValues[iGroup-1] ){
					throw new IOException("Energy bounds not ordered in decreasing energy");
				}
			}
			result.setEValues(eValues);

			for(int iProfile=0;iProfile<nbSensitivityProfiles;iProfile++){
				// profile line
				line = r.readLine();
				// The line must start with the isotope name. Leading whitespace would produce an
				// empty first field and shift the count.
				String[] fields = line.split("\\s+");
				if( fields.length<5 || fields.length>6 ){
					throw new SensitivityFormatException("Cannot parse line "+r.getLineNumber()+
							": 5 or 6 fields expected, but was "+fields.length);
				}
				String isotopeName = fields[0];
				String sensitivityName = fields[1];
				int nuclideId = Integer.parseInt( fields[2] );
				int mt = Integer.parseInt( fields[3] );
				int zoneOrMaterialNumber = Integer.parseInt( fields[4] );
				// The volume field is optional. When it is absent, the value defaults to 0.
				double zoneVolume = fields.length==6 ? Double.parseDouble( fields[5] ) : 0;

				Tsunami1DFile.ProfileId profileId = new Tsunami1DFile.ProfileId(isotopeName,sensitivityName,zoneOrMaterialNumber);
				Tsunami1DFile.Profile profile = new Tsunami1DFile.Profile(profileId);
				profile.setNuclideId(nuclideId);
				profile.setMt(mt);

				// first value line
				line = r.readLine();
				double energyIntegralSensCoeff = Double.parseDouble(line.substring(0,14).trim());
				double sumAbsValueGroupwiseSens = Double.parseDouble(line.substring(14,28).trim());
				double sensitivitiesFirstMoment = Double.parseDouble(line.substring(28,42).trim());
				profile.setEnergyIntegratedSensCoeff(energyIntegralSensCoeff);
				profile.setSumAbsValueGroupwiseSens(sumAbsValueGroupwiseSens);

				// sensitivities
				double[] sensitivities = new double[nbNeutronGroups];
				// For example, 44 groups take 9 lines, the last holding 4 values.
				for(int iGroup = 0;iGroup<nbNeutronGroups;iGroup++){
					if( iGroup%5==0 ) {
						line = r.readLine();
					}
					int iLine = (iGroup%5)*14;
					sensitivities[iGroup]=Double.parseDouble( line.substring(iLine,iLine+14).trim() );
				}

				profile.setSensitivities(sensitivities);

				result.addProfile(profile);
			}
		}catch( IndexOutOfBoundsException e ){
			throw new SensitivityFormatException("Cannot parse line "+r.getLineNumber(),e);
		}catch( NumberFormatException e ){
			throw new SensitivityFormatException("Cannot parse line "+r.getLineNumber(),e);
		}finally{
			// Closes the reader on success and on every failure path.
			if( r!=null ) r.close();
		}
		return result;
	}

}
