/*
 * Reading takes only the first line, trims it and parses it as an int, returning 0 when the file
 * is absent. Writing replaces the file with the bare number and no line ending. update.conf is
 * decoded as UTF-8 and parsed by UpdateInformations. Every I/O or number failure becomes an
 * UpdateException that names the file involved.
 */
package update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * What the update starter (in the application) and the updater (in Updater.jar) share : 
 * the local version record and the reading of update.conf.
 * <p>
 * The local version is kept in the application folder, in the file appName.version, 
 * which holds one line : the version number. Without this file the installed version is 0.
 */
public abstract class UpdateCommon {

	private static final String FILE_EXT_VERSION = ".version";

	private static final String UPDATE_CONF_ENCODING = "UTF-8";

	public UpdateCommon() {
		super();
	}

	/**
	 * @param currentDir the application folder
	 * @param appName the application name
	 * @return the installed version, 0 if none was recorded
	 * @throws UpdateException when the version file can't be read
	 */
	protected int getLocalCurrentVersion(String currentDir, String appName) throws UpdateException {
		File versionFile = getVersionFile(currentDir, appName);
		if (!versionFile.exists()) {
			return 0;
		}
		// Declared outside the try so the number-format message can show the text that was read.
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(versionFile));
			try {
				line = reader.readLine();
			} finally {
				reader.close();
			}
			// A file that exists but is empty is an error, unlike a missing file, which means
			// version 0.
			if (line == null) {
				throw new UpdateException("Can't read version from [" + versionFile + "] : file is empty");
			}
			// Surrounding spaces are tolerated, so " 12 " gives 12; anything else, such as "12a",
			// fails to parse.
			return Integer.parseInt(line.trim());
		} catch (IOException e) {
			throw new UpdateException("Can't read [" + versionFile + "] -> " + e.toString());
		} catch (NumberFormatException e) {
			throw new UpdateException("Can't interpret [" + versionFile + "] -> read [" + line + "]");
		}
	}

	/**
	 * Records the installed version
	 * @param currentDir the application folder
	 * @param appName the application name
	 * @param version the installed version
	 * @throws UpdateException when the version file can't be written
	 */
	protected void setLocalCurrentVersion(String currentDir, String appName, int version) 
		throws UpdateException {

		File versionFile = getVersionFile(currentDir, appName);
		try {
			// FileWriter truncates an existing file, so the new number replaces the old one; no
			// folders are created here, so the application folder must already exist.
			FileWriter writer = new FileWriter(versionFile);
			try {
				writer.write(Integer.toString(version));
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Can't write [" + versionFile + "] -> " + e.toString());
		}
	}

	/**
	 * Downloads and reads update.conf
	 * @param updateConfFileUrl the URL of update.conf
	 * @return its content
	 * @throws UpdateException when it can't be downloaded or understood
	 */
	protected UpdateInformations getUpdateInformations(URL updateConfFileUrl) throws UpdateException {
		try {
			BufferedReader reader = new BufferedReader(
				new InputStreamReader(updateConfFileUrl.openStream(), UPDATE_CONF_ENCODING));
			try {
				// The whole content is parsed before the finally closes the stream, so the
				// returned object holds no open reader; a parse error passes through unchanged.
				return new UpdateInformations(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Can't read [" + updateConfFileUrl + "] -> " + e.toString());
		}
	}

	private File getVersionFile(String currentDir, String appName) {
		return new File(currentDir, appName + FILE_EXT_VERSION);
	}
}
