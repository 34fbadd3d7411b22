/*
 * Parses update.conf into the last version and two lists, file versions and file paths, that stay
 * aligned by index because each file line appends to both. getFilesToDownload walks these lists in
 * file order. For each path it keeps the first entry whose version is newer than the installed one
 * and resolves that path against the update.conf URL.
 */
package update;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of an update.conf file.
 * <p>
 * Format, one entry a line; empty lines and lines starting with # are skipped :
 * <pre>
 * version &lt;last available version&gt;
 * file &lt;version&gt; &lt;path&gt;
 * </pre>
 * A "file" line tells that the given version changed the file at path. The path is relative to
 * the application folder, with / as separator, and the file is downloaded from the same path
 * relative to the update.conf URL.
 */
public class UpdateInformations {

	private static final String KEY_VERSION = "version";

	private static final String KEY_FILE = "file";

	/**
	 * Stays -1 when no version line appears; a later version line overrides an earlier one.
	 */
	private int lastVersion = -1;

	/** Versions that changed each file, in the order of the "file" lines */
	private List<Integer> fileVersions = new ArrayList<Integer>();

	private List<String> filePaths = new ArrayList<String>();

	/**
	 * Reads an update.conf content
	 * @param reader the update.conf content
	 * @throws IOException when reading fails
	 * @throws UpdateException when a line can't be understood
	 */
	UpdateInformations(BufferedReader reader) throws IOException, UpdateException {
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// The limit of 3 keeps spaces inside a path in the third field: "file 4 lib/my
			// app.jar" gives file, 4 and "lib/my app.jar".
			String[] fields = line.split("\\s+", 3);
			try {
				if (fields[0].equals(KEY_VERSION) && fields.length == 2) {
					lastVersion = Integer.parseInt(fields[1]);
				} else if (fields[0].equals(KEY_FILE) && fields.length == 3) {
					fileVersions.add(Integer.valueOf(fields[1]));
					filePaths.add(fields[2]);
				} else {
					throw new UpdateException("Can't understand line " + lineNumber 
						+ " of update.conf : [" + line + "]");
				}
			} catch (NumberFormatException e) {
				throw new UpdateException("Bad version at line " + lineNumber 
					+ " of update.conf : [" + line + "]");
			}
		}
	}

	/**
	 * @return the last available version, -1 if update.conf doesn't tell it
	 */
	public int getLastVersion() {
		return lastVersion;
	}

	/**
	 * Lists the files changed since a version, each file once.
	 * @param updateConfUrl the URL update.conf was read from, the file URLs are relative to it
	 * @param localVersion the installed version
	 * @return the files changed by the versions after localVersion
	 * @throws UpdateException when a file URL can't be built
	 */
	public UpdateAvailableFile[] getFilesToDownload(URL updateConfUrl, int localVersion) 
		throws UpdateException {

		Map<String, UpdateAvailableFile> files = new LinkedHashMap<String, UpdateAvailableFile>();
		for (int i = 0; i < filePaths.size(); i++) {
			int version = fileVersions.get(i).intValue();
			String path = filePaths.get(i);
			// Example with installed version 3 and lines (2, a.jar), (4, b.jar), (5, b.jar): a.jar
			// is skipped as already installed, and b.jar is taken once, from its first line.
			if (version <= localVersion || files.containsKey(path)) {
				continue;
			}
			try {
				// The path is resolved relative to update.conf's URL, so with a conf at
				// base/update.conf the path lib/x.jar becomes base/lib/x.jar.
				files.put(path, new UpdateAvailableFile(new URL(updateConfUrl, path), path));
			} catch (MalformedURLException e) {
				throw new UpdateException("Can't build URL of [" + path + "] -> " + e.getMessage());
			}
		}
		return files.values().toArray(new UpdateAvailableFile[files.size()]);
	}
}
