/*
 * Checked exception with only a message; callers put the failing file or line into the message.
 */
package update;

/**
 * Raised when a live update step fails: reading the local version, reading update.conf,
 * downloading or installing files.
 */
public class UpdateException extends Exception {

	public UpdateException(String message) {
		super(message);
	}
}
