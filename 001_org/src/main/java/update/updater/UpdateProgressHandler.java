package update.updater;

/**
 * Shows the progress of the Updater to the user.
 */
public interface UpdateProgressHandler {

	/**
	 * Shows one more message line
	 */
	void message(String message);

	/**
	 * Tells how many bytes all the downloads of the update hold
	 */
	void setBytesToDownload(long bytesToDownload);

	/**
	 * Tells how many bytes have been downloaded since the first download of the update
	 */
	void bytesDownloaded(long nbBytes);

	/**
	 * Tells that the update is over
	 */
	void terminated(String message);
}
