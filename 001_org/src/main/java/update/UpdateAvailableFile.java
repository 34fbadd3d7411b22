/*
 * Pairs a download URL with the path, relative to the application folder, where the file is
 * installed; UpdateInformations builds one for each changed file.
 */
package update;

import java.net.URL;

/**
 * A file of an update : where to download it, and where to install it.
 */
public class UpdateAvailableFile {

	private URL url;

	private String filePath;

	/**
	 * @param url where the file is downloaded from
	 * @param filePath the path of the file, relative to the application folder
	 */
	public UpdateAvailableFile(URL url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	public URL getURL() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}
}
