/*
 * Copies a URL into a file in 8 KB chunks. Its byte count spans every download made by the same
 * instance, so the progress handler sees one growing total across an update's files. A failed,
 * short, long or interrupted download deletes the destination file. A call to interrupt, which may
 * come from another thread, makes the running download and all later downloads of this instance
 * fail.
 */
package update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import update.updater.UpdateProgressHandler;

/**
 * Downloads files into local files, telling the progress handler, if any, 
 * how many bytes all its downloads have received so far.
 */
public class Downloader {

	private static final int BUFFER_SIZE = 8192;

	private UpdateProgressHandler progressHandler;

	/** Bytes received by all the downloads of this downloader */
	private long totalBytes = 0;

	/**
	 * Volatile so that a flag set by interrupt on another thread is seen by the copying loop.
	 */
	private volatile boolean interrupted = false;

	/**
	 * @param progressHandler told of the bytes received, may be null
	 */
	public Downloader(UpdateProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}

	/**
	 * Downloads a file, creating its folders. An incomplete file is deleted.
	 * @param url the file to download
	 * @param destFile where to write it
	 * @param expectedSize the size of the file, -1 if unknown
	 * @throws DownloadException when the download fails, is interrupted or is shorter or
	 * longer than expected
	 */
	public void download(URL url, File destFile, long expectedSize) throws DownloadException {
		long fileBytes = 0;
		boolean complete = false;
		try {
			InputStream in = url.openStream();
			try {
				destFile.getAbsoluteFile().getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(destFile);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int nbRead;
					while ((nbRead = in.read(buffer)) >= 0) {
						// The flag is checked after each read and before the write, so an
						// interrupted download stops within one buffer.
						if (interrupted) {
							throw new DownloadException("Interrupted");
						}
						out.write(buffer, 0, nbRead);
						fileBytes += nbRead;
						totalBytes += nbRead;
						if (progressHandler != null) {
							progressHandler.bytesDownloaded(totalBytes);
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// Example: with expectedSize 1000 and 998 bytes read, this throws and the finally
			// block below deletes the partial file; an expectedSize of -1 skips the check.
			if (expectedSize >= 0 && fileBytes != expectedSize) {
				throw new DownloadException("Received " + fileBytes + " bytes instead of " + expectedSize);
			}
			complete = true;
		} catch (IOException e) {
			throw new DownloadException(e.toString());
		} finally {
			if (!complete) {
				destFile.delete();
			}
		}
	}

	/**
	 * Stops the running download, and makes the next ones fail
	 */
	public void interrupt() {
		interrupted = true;
	}
}
