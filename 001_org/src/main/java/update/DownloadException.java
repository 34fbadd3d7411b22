/*
 * Checked exception that carries only a message; Downloader turns I/O failures into it as text.
 */
package update;

/**
 * Raised by {@link Downloader} when a file can't be downloaded completely.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}
}
